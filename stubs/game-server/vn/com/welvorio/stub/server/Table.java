package vn.com.welvorio.stub.server;

import java.util.ArrayList;
import java.util.List;

import vn.com.welvorio.protocolutil.Protocol;

/** A table: two seats (0 = host, 1 = opponent), up to 8 observers, the host's options, a game. */
final class Table {
    static final int ROOMS = 6, TABLES = 20, MAX_IN_ROOM = 100, MAX_OBSERVERS = 8, TIME_PER_MOVE = 120;
    /** room 0 is the training room */
    static final long[] BET = {0, 100, 500, 2000, 10000, 50000};
    static final int[] WIN_EXP = {5, 10, 20, 30, 40, 50};

    /** room·100 + index */
    final int id;
    final GameServer srv;
    final Session[] seat = new Session[2];
    final List<Session> observers = new ArrayList<>();
    final boolean[] ready = new boolean[2];
    int type, timePerGame = 900, games;
    /** the host's bet, starting at the room's */
    long bet;
    /** the running game, null while waiting */
    GameHandlers.Play play;

    Table(GameServer srv, int id) {
        this.srv = srv;
        this.id = id;
        bet = BET[room()];
    }

    int room() { return id / 100; }
    long bet() { return bet; }
    long fee() { return bet() / 10; }

    /** 0 host, 1 opponent, 2 observer, -1 not here */
    int seatOf(Session s) {
        return seat[0] == s ? 0 : seat[1] == s ? 1 : observers.contains(s) ? 2 : -1;
    }

    int level(int i) {
        return seat[i] == null ? -1 : seat[i].acc.level();
    }

    List<Session> members() {
        List<Session> all = new ArrayList<>();
        for (Session s : seat) if (s != null) all.add(s);
        all.addAll(observers);
        return all;
    }

    void sendAll(Protocol p, Object... v) {
        for (Session s : members()) s.send(p, v);
    }

    /** TABLE_INFO: host, opponent (-1 / "" when empty), then the observers */
    Object[] info() {
        List<Integer> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Session s : seat) {
            ids.add(s == null ? -1 : s.acc.id);
            names.add(s == null ? "" : s.acc.name);
        }
        for (Session s : observers) {
            ids.add(s.acc.id);
            names.add(s.acc.name);
        }
        return new Object[]{2 + MAX_OBSERVERS, ids, names, play == null ? 0 : 1};
    }
}
