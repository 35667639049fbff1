package vn.com.welvorio.stub.server;

import static vn.com.welvorio.stub.server.LobbyHandlers.each;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;

import vn.com.welvorio.CC.CapsizeChess;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * A game between the two seated players, watched by the observers. The server relays the moves
 * of the side to move (it does not judge them), keeps both clocks, and ends the game on resign, an
 * accepted draw, a player leaving or a clock running out, applying money and experience.
 */
final class GameHandlers {
    /** Cons.Result and Cons.Reason ordinals */
    static final int DRAW = 2;
    static final int RUN_OUT_OF_MOVE_TIME = 0, RUN_OUT_OF_GAME_TIME = 1, GO_OUT_OF_GAME = 2, REQUEST_LOSE = 3;
    /** how long START_GAME waits for the players' IS_READY */
    static final long READY_WAIT_MS = 10_000;

    static final class Play {
        final Account[] acc = new Account[2];
        /** seat that plays red and moves first; side = seat to move */
        final int red;
        int side, drawOffer = -1;
        /** clock used per seat, and when the current move began (ms) */
        final long[] used = new long[2];
        long turnStart;
        /** moves so far: from | to << 8 */
        final List<Integer> moves = new ArrayList<>();
        /** co up: the hidden pieces, row-major over CapsizeChess.RANDOM_POS; null for co tuong */
        final int[] layout;
        final boolean[] isReady = new boolean[2];
        boolean started;
        ScheduledFuture<?> timer;

        Play(Table t) {
            acc[0] = t.seat[0].acc;
            acc[1] = t.seat[1].acc;
            side = red = t.games++ % 2;
            layout = t.type == 1 ? new TreeMap<>(CapsizeChess.RandomPiecesPos()).values().stream()
                    .mapToInt(Integer::intValue).toArray() : null;
        }
    }

    private GameHandlers() {}

    static void register(GameServer srv) {
        srv.on(Protocol.REQUEST_START_GAME, (s, m) -> {
            Table t = s.table;
            if (t == null || t.seat[0] != s || t.play != null) return;
            if (t.seat[1] == null || !t.ready[0] || !t.ready[1]) {
                s.send(Protocol.CANNOT_START_GAME, -11);
                return;
            }
            for (Session p : t.seat)
                if (p.acc.money < t.bet() + t.fee()) {
                    s.send(Protocol.CANNOT_START_GAME, -10);
                    return;
                }
            Play p = t.play = new Play(t);
            // both players' PLAYER_INFO must come before READY
            for (Session u : t.members()) {
                u.send(Protocol.PLAYER_INFO, p.acc[0].playerInfo());
                u.send(Protocol.PLAYER_INFO, p.acc[1].playerInfo());
                u.send(Protocol.READY, p.red, Table.TIME_PER_MOVE);
            }
            TableHandlers.roomPush(t);
            p.timer = srv.later(() -> {
                if (t.play == p && !p.started) begin(t);
            }, READY_WAIT_MS);
        });

        srv.on(Protocol.IS_READY, (s, m) -> {
            Table t = s.table;
            if (t == null || t.play == null || t.play.started || t.seatOf(s) > 1) return;
            t.play.isReady[t.seatOf(s)] = true;
            if (t.play.isReady[0] && t.play.isReady[1]) begin(t);
        });

        srv.on(Protocol.REQUEST_MOVE, (s, m) -> {
            Table t = s.table;
            Play p = t == null ? null : t.play;
            if (p == null || !p.started || t.seatOf(s) != p.side) return;
            long now = System.currentTimeMillis(), spent = now - p.turnStart;
            if (spent > Table.TIME_PER_MOVE * 1000L || p.used[p.side] + spent > t.timePerGame * 1000L) {
                timeUp(t);
                return;
            }
            p.used[p.side] += spent;
            p.turnStart = now;
            int from = m.i("frompos"), to = m.i("topos");
            p.moves.add((from & 255) | (to & 255) << 8);
            // to everyone at the table, the mover included
            t.sendAll(Protocol.MOVE, p.side, from, to, (int) (p.used[0] / 1000), (int) (p.used[1] / 1000));
            p.side ^= 1;
            p.drawOffer = -1;
            arm(t);
        });

        srv.on(Protocol.REQUEST_LOSE, (s, m) -> {
            Table t = s.table;
            if (t != null && t.play != null && t.seatOf(s) < 2) end(t, 1 - t.seatOf(s), REQUEST_LOSE);
        });

        srv.on(Protocol.REQUEST_DRAW, (s, m) -> {
            Table t = s.table;
            if (t == null || t.play == null || !t.play.started || t.seatOf(s) > 1) return;
            t.play.drawOffer = t.seatOf(s);
            t.seat[1 - t.seatOf(s)].send(Protocol.REQUEST_DRAW);
        });

        srv.on(Protocol.REPLY_DRAW_REQUEST, (s, m) -> {
            Table t = s.table;
            if (t == null || t.play == null || t.seatOf(s) > 1 || t.play.drawOffer != 1 - t.seatOf(s)) return;
            if (m.b("isaccepted")) {
                // Cons.Reason has no value for an agreed draw; the client shows none for a draw
                end(t, DRAW, REQUEST_LOSE);
            } else {
                t.play.drawOffer = -1;
                t.seat[1 - t.seatOf(s)].send(Protocol.REPLY_DRAW_REQUEST, false);
            }
        });

        srv.on(Protocol.RATE, (s, m) -> {
            Account a = srv.accounts.get(m.i("userid"));
            int stars = m.i("rating");
            if (a != null && a != s.acc && stars >= 1 && stars <= 5) a.rating[stars - 1]++;
        });

        srv.on(Protocol.GET_USERS_IN_TABLE, (s, m) -> {
            Table t = srv.table(m.i("tableid"));
            if (t == null) return;
            List<Session> in = t.members();
            s.send(Protocol.USERS_IN_TABLE, each(in, u -> u.acc.id), each(in, u -> u.acc.name),
                    each(in, u -> u.acc.level()), each(in, u -> u.acc.emotion));
        });
    }

    /** Both players are ready (or the wait is over): the layout for co up, START_GAME, clocks run. */
    private static void begin(Table t) {
        Play p = t.play;
        p.started = true;
        if (p.layout != null) t.sendAll(Protocol.CAPSIZE_RANDOME_POS, p.layout);
        t.sendAll(Protocol.START_GAME);
        p.turnStart = System.currentTimeMillis();
        arm(t);
    }

    /** Sets the timer for the side to move: its move limit or what is left of its game time. */
    private static void arm(Table t) {
        Play p = t.play;
        if (p.timer != null) p.timer.cancel(false);
        long left = Math.min(Table.TIME_PER_MOVE * 1000L, t.timePerGame * 1000L - p.used[p.side]);
        int moves = p.moves.size();
        p.timer = t.srv.later(() -> {
            if (t.play == p && p.moves.size() == moves) timeUp(t);
        }, Math.max(0, left));
    }

    private static void timeUp(Table t) {
        Play p = t.play;
        long now = System.currentTimeMillis();
        p.used[p.side] += now - p.turnStart;
        p.turnStart = now;
        end(t, 1 - p.side, p.used[p.side] >= t.timePerGame * 1000L ? RUN_OUT_OF_GAME_TIME : RUN_OUT_OF_MOVE_TIME);
    }

    /** For one who comes to a running table: [co up layout], then TABLE_PLAYING_STATUS. */
    static void status(Session s, Table t) {
        Play p = t.play;
        if (p.layout != null) s.send(Protocol.CAPSIZE_RANDOME_POS, p.layout);
        long moveTime = p.started ? System.currentTimeMillis() - p.turnStart : 0;
        s.send(Protocol.TABLE_PLAYING_STATUS, p.side, (int) (p.used[0] / 1000), (int) (p.used[1] / 1000),
                (int) (moveTime / 1000), p.moves);
    }

    /** result: 0 host wins, 1 opponent wins, 2 draw. Winner takes the bet; each pays the fee. */
    static void end(Table t, int result, int reason) {
        Play p = t.play;
        t.play = null;
        if (p.timer != null) p.timer.cancel(false);
        long[] money = new long[2], exp = new long[2];
        for (int i = 0; i < 2; i++) {
            Account a = p.acc[i];
            if (result == DRAW) {
                money[i] = -t.fee();
                exp[i] = Table.WIN_EXP[t.room()] / 2;
                a.draw++;
            } else if (result == i) {
                money[i] = t.bet() - t.fee();
                exp[i] = Table.WIN_EXP[t.room()];
                a.win++;
            } else {
                money[i] = -t.bet() - t.fee();
                a.lose++;
            }
            a.money += money[i];
            a.exp += exp[i];
        }
        t.ready[0] = t.ready[1] = false;
        t.sendAll(Protocol.END_GAME, result, money[0], exp[0], money[1], exp[1], reason);
        TableHandlers.roomPush(t);
    }
}
