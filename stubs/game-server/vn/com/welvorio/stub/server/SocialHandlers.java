package vn.com.welvorio.stub.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vn.com.welvorio.protocolutil.Protocol;

/** Chat, friends (requests, list, online status), the mailbox and feedback. */
final class SocialHandlers {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

    private static final class Mail {
        final int id;
        final Account from, to;
        final String date, content;
        boolean read, delFrom, delTo;

        Mail(int id, Account from, Account to, String content) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.content = content;
            date = LocalDateTime.now().format(DATE);
        }
    }

    private SocialHandlers() {}

    static void register(GameServer srv) {
        // the sender echoes its own line: everyone else at its table, or in its room away from tables
        srv.on(Protocol.REQUEST_PUBLIC_CHAT, (s, m) -> {
            List<Session> to = s.table != null ? s.table.members() : s.room >= 0 ? srv.inRoom(s.room) : List.of();
            for (Session u : to)
                if (u != s && u.table == s.table) u.send(Protocol.PUBLIC_CHAT, s.acc.name, m.s("content"));
        });

        srv.on(Protocol.REQUEST_PRIVATE_CHAT, (s, m) -> {
            Account a = srv.byName(m.s("toname"));
            Session to = a == null ? null : srv.online.get(a.id);
            if (a == null) s.send(Protocol.USER_NOT_FOUND, -4);
            else if (to == null) s.send(Protocol.USER_NOT_ONLINE);
            else to.send(Protocol.PRIVATE_CHAT, s.acc.name, m.s("content"));
        });

        // pending requests: requester id << 32 | target id
        Set<Long> asked = new HashSet<>();
        srv.on(Protocol.REQUEST_ADD_FRIEND, (s, m) -> {
            Account a = srv.accounts.get(m.i("friendid"));
            Session to = a == null ? null : srv.online.get(a.id);
            if (to == null || a == s.acc || s.acc.friends.contains(a.id)) {
                s.send(Protocol.ADD_FRIEND_RESULT, 0, m.s("friendname"));
                return;
            }
            asked.add((long) s.acc.id << 32 | a.id);
            to.send(Protocol.REQUEST_ADD_FRIEND, s.acc.id, s.acc.name);
        });

        // a negative id declines
        srv.on(Protocol.ACCEPT_FRIEND, (s, m) -> {
            Account a = srv.accounts.get(Math.abs(m.i("friendid")));
            if (a == null || !asked.remove((long) a.id << 32 | s.acc.id)) return;
            Session from = srv.online.get(a.id);
            if (m.i("friendid") < 0) {
                if (from != null) from.send(Protocol.ADD_FRIEND_RESULT, -15, s.acc.name);
                return;
            }
            if (!a.friends.contains(s.acc.id)) {
                a.friends.add(s.acc.id);
                s.acc.friends.add(a.id);
            }
            if (from != null) from.send(Protocol.ADD_FRIEND_RESULT, 1, s.acc.name);
            friendsChanged(srv, s.acc, a);
        });

        srv.on(Protocol.REQUEST_DEL_FRIEND, (s, m) -> {
            Account a = srv.accounts.get(m.i("friendid"));
            if (a == null || !s.acc.friends.remove((Integer) a.id)) return;
            a.friends.remove((Integer) s.acc.id);
            friendsChanged(srv, s.acc, a);
        });

        srv.on(Protocol.GET_FRIEND_STATUS, (s, m) -> friendStatus(srv, s));

        List<Mail> mails = new ArrayList<>();
        srv.on(Protocol.REQUEST_SEND_MESSAGE, (s, m) -> {
            Account to = srv.byName(m.s("toname"));
            if (to != null) mails.add(new Mail(mails.size() + 1, s.acc, to, m.s("content")));
            s.send(Protocol.SEND_MESSAGE_RESULT, to != null ? 1 : -4, m.s("toname"));
        });

        srv.on(Protocol.GET_UNREAD_MESSAGE_NUM, (s, m) -> {
            int n = 0;
            for (Mail x : mails) if (x.to == s.acc && !x.delTo && !x.read) n++;
            s.send(Protocol.UNREAD_MESSAGE_NUM, n);
        });

        // both boxes oldest first (the client reverses them)
        srv.on(Protocol.GET_INBOX_MESSAGE_LIST, (s, m) -> {
            List<Object> ids = new ArrayList<>(), names = new ArrayList<>(), dates = new ArrayList<>(), read = new ArrayList<>();
            for (Mail x : mails)
                if (x.to == s.acc && !x.delTo) {
                    ids.add(x.id);
                    names.add(x.from.name);
                    dates.add(x.date);
                    read.add(x.read);
                }
            s.send(Protocol.INBOX_MESSAGE_LIST, ids, names, dates, read);
        });

        srv.on(Protocol.GET_OUTBOX_MESSAGE_LIST, (s, m) -> {
            List<Object> ids = new ArrayList<>(), names = new ArrayList<>(), dates = new ArrayList<>();
            for (Mail x : mails)
                if (x.from == s.acc && !x.delFrom) {
                    ids.add(x.id);
                    names.add(x.to.name);
                    dates.add(x.date);
                }
            s.send(Protocol.OUTBOX_MESSAGE_LIST, ids, names, dates);
        });

        srv.on(Protocol.GET_MESSAGE_CONTENT, (s, m) -> {
            Mail x = mine(mails, s, m.i("messageid"));
            if (x == null) return;
            if (x.to == s.acc) x.read = true;
            s.send(Protocol.MESSAGE_CONTENT, x.id, x.content);
        });

        // hidden for the side that deletes it only
        srv.on(Protocol.REQUEST_DELETE_MESSAGE, (s, m) -> {
            Mail x = mine(mails, s, m.i("messageid"));
            if (x != null) {
                if (x.to == s.acc) x.delTo = true;
                if (x.from == s.acc) x.delFrom = true;
            }
            s.send(Protocol.DELETE_MESSAGE_RESULT, x != null ? 1 : 0);
        });

        // a stand-in has no one to read it: it goes to the console
        srv.on(Protocol.REQUEST_FEEDBACK, (s, m) -> {
            System.out.println("game-server stand-in: feedback from " + s.acc.name + ": " + m.s("content"));
            s.send(Protocol.FEEDBACK_RESULT, 1);
        });
    }

    private static Mail mine(List<Mail> mails, Session s, int id) {
        Mail x = id < 1 || id > mails.size() ? null : mails.get(id - 1);
        return x != null && (x.to == s.acc && !x.delTo || x.from == s.acc && !x.delFrom) ? x : null;
    }

    static void friendList(GameServer srv, Session s) {
        List<String> names = new ArrayList<>();
        for (int id : s.acc.friends) names.add(srv.accounts.get(id).name);
        s.send(Protocol.FRIEND_LIST, s.acc.friends, names);
    }

    private static void friendsChanged(GameServer srv, Account... both) {
        for (Account a : both) {
            Session u = srv.online.get(a.id);
            if (u == null) continue;
            friendList(srv, u);
            friendStatus(srv, u);
        }
    }

    /** One isonline per friend (FRIEND_LIST order); section, its id and emotion per online friend. */
    static void friendStatus(GameServer srv, Session s) {
        List<Object> on = new ArrayList<>(), section = new ArrayList<>(), id = new ArrayList<>(), emotion = new ArrayList<>();
        for (int f : s.acc.friends) {
            Session u = srv.online.get(f);
            on.add(u != null);
            if (u == null) continue;
            section.add(u.section.ordinal());
            id.add(u.table != null ? u.table.id : u.room >= 0 ? u.room * 100 : 255);
            emotion.add(u.acc.emotion);
        }
        s.send(Protocol.FRIEND_STATUS, on, section, id, emotion);
    }

    /** a's place, emotion or presence changed: its online friends are told (note = FRIEND_ONLINE/OFFLINE). */
    static void changed(GameServer srv, Account a, Protocol note) {
        for (int f : a.friends) {
            Session u = srv.online.get(f);
            if (u == null) continue;
            if (note != null) u.send(note, a.name);
            friendStatus(srv, u);
        }
    }
}
