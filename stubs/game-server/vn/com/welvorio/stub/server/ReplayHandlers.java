package vn.com.welvorio.stub.server;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import vn.com.welvorio.protocolutil.Protocol;

/** Replays players upload (1 classic, 2 capsize, 3 puzzle), lists, search, bookmarks, likes, comments. */
final class ReplayHandlers {
    static final int PAGE = 10;

    private static final class Replay {
        final int id, type, date = date();
        final String name, desc, details, name1, name2;
        final Account uploader;
        final int[] content;
        int views;
        final Set<Integer> likers = new HashSet<>(), bookmarkers = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();

        Replay(int id, Account uploader, Codec.Msg m) {
            this.id = id;
            this.uploader = uploader;
            type = m.i("replaytype");
            desc = m.s("desc");
            details = m.s("details");
            name1 = m.s("name1");
            name2 = m.s("name2");
            content = (int[]) m.get("content");
            // a puzzle has one name; name2 is its default description
            name = type == 3 ? name1 : name1 + " vs " + name2;
        }
    }

    private static final class Comment {
        final int id, date = date();
        final Account by;
        final String content;
        /** pairs of bytes low, high: the move it starts from, then the suggested moves */
        final int[] moves;
        final Set<Integer> likers = new HashSet<>();

        Comment(int id, Account by, String content, int[] moves) {
            this.id = id;
            this.by = by;
            this.content = content;
            this.moves = moves;
        }
    }

    /** Cons.Order: NEWEST, MOST_VIEWED, MOST_LIKED, MOST_COMMENTED */
    private static final List<ToIntFunction<Replay>> ORDER = List.of(r -> r.id, r -> r.views, r -> r.likers.size(),
            r -> r.comments.size());

    private ReplayHandlers() {}

    static void register(GameServer srv) {
        List<Replay> replays = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();

        srv.on(Protocol.UPLOAD_REPLAY, (s, m) -> {
            int n = ((int[]) m.get("content")).length, type = m.i("replaytype");
            boolean ok = type >= 1 && type <= 3 && n > 0 && n <= 1024;
            if (ok) replays.add(new Replay(replays.size() + 1, s.acc, m));
            s.send(Protocol.UPLOAD_REPLAY_RESULT, ok ? 1 : 0);
        });

        srv.on(Protocol.GET_REPLAY_LIST, (s, m) ->
                list(s, Protocol.REPLAY_LIST, replays, r -> true, m.i("page"), m.i("order")));

        // " " (or empty) leaves a field out; type 0 = any; a player's name may be either side
        srv.on(Protocol.SEARCH_REPLAY, (s, m) -> {
            int type = m.i("replaytype");
            String p1 = m.s("name1"), p2 = m.s("name2");
            list(s, Protocol.SEARCH_REPLAY_RESULT, replays, r -> (type == 0 || r.type == type)
                    && (has(r.name1, p1) || has(r.name2, p1)) && (has(r.name1, p2) || has(r.name2, p2))
                    && has(r.uploader.name, m.s("uploadername"))
                    && (has(r.desc, m.s("contentinfo")) || has(r.details, m.s("contentinfo"))), m.i("page"), m.i("order"));
        });

        srv.on(Protocol.REQUEST_BOOKMARK_REPLAY_LIST, (s, m) ->
                list(s, Protocol.BOOKMARK_REPLAY_LIST, replays, r -> r.bookmarkers.contains(s.acc.id), m.i("page"), -1));

        srv.on(Protocol.GET_REPLAY_INFO, (s, m) -> {
            Replay r = find(replays, m.i("replayid"));
            if (r == null) return;
            r.views++;
            s.send(Protocol.REPLAY_INFO, r.id, r.type, r.name, r.uploader.name, r.date, r.details, r.views, r.likers.size(),
                    r.comments.size(), r.content, r.bookmarkers.contains(s.acc.id), r.likers.contains(s.acc.id));
        });

        // the like / bookmark of this user on, then off
        for (boolean on : new boolean[]{true, false}) {
            srv.on(on ? Protocol.REQUEST_LIKE_REPLAY : Protocol.REQUEST_DISLIKE_REPLAY, (s, m) -> {
                Replay r = find(replays, m.i("replayid"));
                if (r != null) s.send(Protocol.LIKE_REPLAY_RESULT, r.id, mark(r.likers, s, on), r.likers.size());
            });
            srv.on(on ? Protocol.REQUEST_BOOKMARK_REPLAY : Protocol.REQUEST_REMOVE_BOOKMARK_REPLAY, (s, m) -> {
                Replay r = find(replays, m.i("replayid"));
                if (r != null) s.send(Protocol.BOOKMARK_REPLAY_RESULT, r.id, mark(r.bookmarkers, s, on));
            });
            srv.on(on ? Protocol.REQUEST_LIKE_COMMENT : Protocol.REQUEST_DISLIKE_COMMENT, (s, m) -> {
                int id = m.i("commentid");
                Comment c = id >= 1 && id <= comments.size() ? comments.get(id - 1) : null;
                if (c != null) s.send(Protocol.LIKE_COMMENT_RESULT, c.id, mark(c.likers, s, on), c.likers.size());
            });
        }

        // the client reloads the list itself after posting
        srv.on(Protocol.POST_REPLAY_COMMENT, (s, m) -> {
            Replay r = find(replays, m.i("replayid"));
            if (r == null) return;
            Comment c = new Comment(comments.size() + 1, s.acc, m.s("content"), (int[]) m.get("attached_move_list"));
            comments.add(c);
            r.comments.add(c);
        });

        // newest first; an empty page ends the list
        srv.on(Protocol.GET_REPLAY_COMMENT_LIST, (s, m) -> {
            Replay r = find(replays, m.i("replayid"));
            if (r == null) return;
            int page = m.i("page");
            List<Object> ids = new ArrayList<>(), users = new ArrayList<>(), names = new ArrayList<>(), text = new ArrayList<>(),
                    dates = new ArrayList<>(), moves = new ArrayList<>(), likes = new ArrayList<>(), liked = new ArrayList<>();
            int n = r.comments.size();
            for (int i = Math.max(0, (page - 1) * PAGE); i < Math.min(n, page * PAGE); i++) {
                Comment c = r.comments.get(n - 1 - i);
                ids.add(c.id);
                users.add(c.by.id);
                names.add(c.by.name);
                text.add(c.content);
                dates.add(c.date);
                moves.add(c.moves.length > 0);
                likes.add(c.likers.size());
                liked.add(c.likers.contains(s.acc.id));
            }
            s.send(Protocol.REPLAY_COMMENT_LIST, page, ids, users, names, text, dates, moves, likes, liked, page * PAGE >= n);
        });

        srv.on(Protocol.GET_ATTACHED_MOVES, (s, m) -> {
            int id = m.i("commentid");
            if (id >= 1 && id <= comments.size()) s.send(Protocol.ATTACHED_MOVES, id, comments.get(id - 1).moves);
        });
    }

    /** minute | hour << 11 | (year − 2000) << 16 | month << 23 | day << 27 */
    private static int date() {
        LocalDateTime t = LocalDateTime.now();
        return t.getMinute() | t.getHour() << 11 | (t.getYear() - 2000) << 16 | t.getMonthValue() << 23
                | t.getDayOfMonth() << 27;
    }

    private static boolean has(String field, String q) {
        return q.isBlank() || field.toLowerCase().contains(q.trim().toLowerCase());
    }

    private static Replay find(List<Replay> replays, int id) {
        return id >= 1 && id <= replays.size() ? replays.get(id - 1) : null;
    }

    /** A page (from 1) of the replays that pass, in the order asked (order -1: the list has none, newest first). */
    private static void list(Session s, Protocol p, List<Replay> replays, Predicate<Replay> pass, int page, int order) {
        int by = order < 0 || order >= ORDER.size() ? 0 : order;
        List<Replay> all = new ArrayList<>();
        for (Replay r : replays) if (pass.test(r)) all.add(r);
        // newest first among equals
        all.sort(Comparator.comparingInt(ORDER.get(by)).thenComparingInt(r -> r.id).reversed());
        List<Object> v = new ArrayList<>();
        v.add(page);
        if (order >= 0) v.add(by);
        List<Object> ids = new ArrayList<>(), names = new ArrayList<>(), desc = new ArrayList<>(), uploaders = new ArrayList<>(),
                dates = new ArrayList<>(), views = new ArrayList<>(), types = new ArrayList<>(), likes = new ArrayList<>(),
                count = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * PAGE); i < Math.min(all.size(), page * PAGE); i++) {
            Replay r = all.get(i);
            ids.add(r.id);
            names.add(r.name);
            desc.add(r.desc);
            uploaders.add(r.uploader.name);
            dates.add(r.date);
            views.add(r.views);
            types.add(r.type);
            likes.add(r.likers.size());
            count.add(r.comments.size());
        }
        v.addAll(List.of(ids, names, desc, uploaders, dates, views, types, likes, count));
        s.send(p, v.toArray());
    }

    private static boolean mark(Set<Integer> ids, Session s, boolean on) {
        if (on) ids.add(s.acc.id);
        else ids.remove(s.acc.id);
        return on;
    }
}
