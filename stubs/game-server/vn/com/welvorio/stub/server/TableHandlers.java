package vn.com.welvorio.stub.server;

import static vn.com.welvorio.stub.server.LobbyHandlers.each;

import java.util.ArrayList;
import java.util.List;

import vn.com.welvorio.logic.Section;
import vn.com.welvorio.protocolutil.Protocol;

/** Coming to a table, seats, ready state, the host's options, kick, invite, leaving. */
final class TableHandlers {
    private TableHandlers() {}

    static void register(GameServer srv) {
        srv.on(Protocol.GET_TABLE_INFO_FOR_COMING_PLAYER, (s, m) -> {
            Table t = s.table;
            if (t == null) return;
            s.send(Protocol.TABLE_INFO, t.info());
            for (Session p : t.seat) if (p != null) s.send(Protocol.PLAYER_INFO, p.acc.playerInfo());
            s.send(Protocol.TABLE_READY_STATE, t.ready[0], t.ready[1]);
            s.send(Protocol.TABLE_BET_MONEY, t.bet());
            s.send(Protocol.TIME_PER_GAME, t.timePerGame);
            s.send(Protocol.TIME_PER_MOVE, Table.TIME_PER_MOVE);
            s.send(Protocol.GAME_TYPE, t.type);
            if (t.play != null) GameHandlers.status(s, t);
        });

        srv.on(Protocol.REQUEST_CHANGE_POSITION_IN_TABLE, (s, m) -> {
            Table t = s.table;
            int to = m.i("position");
            if (t == null || t.play != null || to < 0 || to > 2 || to == t.seatOf(s)
                    || (to < 2 ? t.seat[to] != null : t.observers.size() >= Table.MAX_OBSERVERS))
                return;
            remove(t, s);
            if (to < 2) t.seat[to] = s;
            else t.observers.add(s);
            seatsChanged(t, s);
        });

        srv.on(Protocol.REQUEST_READY_STATE, (s, m) -> {
            Table t = s.table;
            if (t == null || t.play != null || t.seatOf(s) > 1) return;
            t.ready[t.seatOf(s)] = m.b("readystate");
            t.sendAll(Protocol.TABLE_READY_STATE, t.ready[0], t.ready[1]);
        });

        srv.on(Protocol.REQUEST_TIME_PER_GAME, (s, m) -> {
            Table t = s.table;
            if (t == null || t.seat[0] != s || t.play != null || m.i("timepergame") <= 0) return;
            t.timePerGame = m.i("timepergame");
            t.sendAll(Protocol.TIME_PER_GAME, t.timePerGame);
        });

        srv.on(Protocol.REQUEST_GAME_TYPE, (s, m) -> {
            Table t = s.table;
            if (t == null || t.seat[0] != s || t.play != null || (m.i("gametype") & ~1) != 0) return;
            t.type = m.i("gametype");
            t.sendAll(Protocol.GAME_TYPE, t.type);
            roomPush(t);
        });

        srv.on(Protocol.REQUEST_BET_MONEY, (s, m) -> {
            Table t = s.table;
            if (t == null || t.seat[0] != s || t.play != null || m.l("betmoney") < 0) return;
            t.bet = m.l("betmoney");
            t.sendAll(Protocol.TABLE_BET_MONEY, t.bet);
            roomPush(t);
        });

        srv.on(Protocol.REQUEST_KICK, (s, m) -> {
            Table t = s.table;
            if (t == null || t.seat[0] != s) return;
            for (Session u : t.members())
                if (u.acc.id == m.i("userid") && u != s && (t.play == null || t.seatOf(u) == 2)) {
                    u.send(Protocol.HAS_BEEN_KICKED);
                    leave(u);
                    u.moveTo(Section.ROOM, t.room());
                }
        });

        srv.on(Protocol.GET_FREE_USERS_IN_ROOM, (s, m) -> {
            List<Session> free = new ArrayList<>();
            for (Session u : srv.inRoom(m.i("roomid"))) if (u.table == null) free.add(u);
            s.send(Protocol.FREE_USERS_IN_ROOM, each(free, u -> u.acc.id), each(free, u -> u.acc.name),
                    each(free, u -> u.acc.level()), each(free, u -> u.acc.emotion));
        });

        srv.on(Protocol.INVITE, (s, m) -> {
            Session to = srv.online.get(m.i("toid"));
            if (to != null) to.send(Protocol.INVITE, s.acc.id, s.acc.name, to.acc.id, m.i("tableid"));
        });
    }

    /** REQUEST_MOVE_SECTION(TABLE): a free seat (host first), else a place among the observers. */
    static void enter(GameServer srv, Session s, Table t) {
        if (t == null) return;
        if (t.seatOf(s) < 0) {
            int seat = t.play != null ? 2 : t.seat[0] == null ? 0 : t.seat[1] == null ? 1 : 2;
            if (seat == 2 && t.observers.size() >= Table.MAX_OBSERVERS) return;
            leave(s);
            s.room = t.room();
            s.table = t;
            if (seat < 2) t.seat[seat] = s;
            else t.observers.add(s);
        }
        s.moveTo(Section.TABLE, t.id * 10 + t.type);
        seatsChanged(t, s);
    }

    /** Leaves the table (if any); a player leaving a running game loses it. */
    static void leave(Session s) {
        Table t = s.table;
        if (t == null) return;
        int seat = t.seatOf(s);
        remove(t, s);
        s.table = null;
        if (seat < 2 && t.play != null) GameHandlers.end(t, 1 - seat, GameHandlers.GO_OUT_OF_GAME);
        t.sendAll(Protocol.USER_OUT, s.acc.id);
        seatsChanged(t, null);
    }

    private static void remove(Table t, Session s) {
        int seat = t.seatOf(s);
        if (seat == 2) {
            t.observers.remove(s);
        } else {
            t.seat[seat] = null;
            t.ready[seat] = false;
        }
    }

    private static void seatsChanged(Table t, Session who) {
        t.sendAll(Protocol.TABLE_INFO, t.info());
        if (who != null) t.sendAll(Protocol.PLAYER_INFO, who.acc.playerInfo());
        t.sendAll(Protocol.TABLE_READY_STATE, t.ready[0], t.ready[1]);
        roomPush(t);
    }

    /** keeps the grid of the room's table list live */
    static void roomPush(Table t) {
        for (Session u : t.srv.inRoom(t.room()))
            if (u.section == Section.ROOM) {
                u.send(Protocol.TABLE_USER_INFO, t.id, t.level(0), t.level(1), t.observers.size());
                u.send(Protocol.TABLE_STATE, t.id, t.play == null ? 0 : 1, t.type, t.bet());
            }
    }
}
