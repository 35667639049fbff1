package vn.com.welvorio.stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import vn.com.welvorio.logic.Section;
import vn.com.welvorio.protocolutil.Protocol;

/** The hall, rooms, table lists, moving between sections, quick play. */
final class LobbyHandlers {
    private LobbyHandlers() {}

    static void register(GameServer srv) {
        srv.on(Protocol.GET_ROOM_LIST, (s, m) -> {
            int[] users = new int[Table.ROOMS], full = new int[Table.ROOMS];
            for (int r = 0; r < Table.ROOMS; r++) {
                users[r] = srv.inRoom(r).size();
                full[r] = users[r] < Table.MAX_IN_ROOM / 2 ? 0 : users[r] < Table.MAX_IN_ROOM ? 1 : 2;
            }
            s.send(Protocol.ROOM_LIST, Table.MAX_IN_ROOM, users, full);
        });

        srv.on(Protocol.GET_SYSTEM_INFO, (s, m) ->
                s.send(Protocol.SYSTEM_INFO, "<b>" + srv.online.size() + "</b> online"));

        srv.on(Protocol.GET_PLAYER_INFO, (s, m) -> {
            Account a = srv.accounts.get(m.i("userid"));
            if (a != null) s.send(Protocol.PLAYER_INFO, a.playerInfo());
        });

        srv.on(Protocol.REQUEST_MOVE_SECTION, (s, m) -> {
            int id = m.i("sectionID");
            Section to = Section.values()[m.i("section")];
            switch (to) {
                case NULL:
                    return;
                case ROOM:
                    if (id < 0 || id >= Table.ROOMS || s.room != id && srv.inRoom(id).size() >= Table.MAX_IN_ROOM)
                        return;
                    TableHandlers.leave(s);
                    s.room = id;
                    s.moveTo(Section.ROOM, id);
                    return;
                case TABLE:
                    TableHandlers.enter(srv, s, srv.table(id));
                    return;
                default:
                    // the login screen may ask for the hall again and again: answer once
                    if (to == Section.HALL && s.section == Section.HALL) return;
                    leaveRoom(s);
                    s.moveTo(to, 255);
            }
        });

        srv.on(Protocol.GET_TABLE_LIST, (s, m) -> {
            int room = m.i("roomid");
            if (room < 0 || room >= Table.ROOMS) return;
            List<Integer> ids = new ArrayList<>(), host = new ArrayList<>(), opp = new ArrayList<>(),
                    obs = new ArrayList<>(), state = new ArrayList<>(), types = new ArrayList<>();
            List<Long> bets = new ArrayList<>();
            for (int i = 0; i < Table.TABLES; i++) {
                Table t = srv.table(room * 100 + i);
                types.add(t.type);
                bets.add(t.bet());
                if (t.members().isEmpty()) continue;
                ids.add(t.id);
                host.add(t.level(0));
                opp.add(t.level(1));
                obs.add(t.observers.size());
                state.add(t.play == null ? 0 : 1);
            }
            s.send(Protocol.TABLE_LIST, 2 + Table.MAX_OBSERVERS, Table.TABLES, ids, host, opp, obs, state, types,
                    bets, Table.BET[room], Table.WIN_EXP[room]);
        });

        srv.on(Protocol.GET_USERS_IN_ROOM, (s, m) -> {
            List<Session> in = srv.inRoom(m.i("roomid"));
            s.send(Protocol.USERS_IN_ROOM, each(in, u -> u.acc.id), each(in, u -> u.acc.name), each(in, u -> u.acc.level()),
                    each(in, u -> u.acc.emotion), each(in, u -> u.table == null ? -1 : u.table.id));
        });

        // a waiting table with one player, of the type (3 = any) and room (0 = any) asked for
        srv.on(Protocol.FIND_TABLE, (s, m) -> {
            int type = m.i("chess_type"), room = m.i("room_level"), found = -1;
            for (Table t : srv.tables)
                if (t.play == null && (t.seat[0] == null) != (t.seat[1] == null) && (type == 3 || t.type == type)
                        && (room == 0 || t.room() == room) && t.seatOf(s) < 0) {
                    found = t.id;
                    break;
                }
            s.send(Protocol.FIND_TABLE_RESULT, found);
        });
    }

    static void leaveRoom(Session s) {
        TableHandlers.leave(s);
        s.room = -1;
    }

    /** one value per session, e.g. each(list, u -> u.acc.id) */
    static <T> List<T> each(List<Session> l, Function<Session, T> f) {
        List<T> r = new ArrayList<>();
        for (Session s : l) r.add(f.apply(s));
        return r;
    }
}
