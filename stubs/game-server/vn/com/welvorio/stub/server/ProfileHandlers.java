package vn.com.welvorio.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import vn.com.welvorio.protocolutil.Protocol;

/** Ranking; shop, cart and SMS top-up; edit info (password, email, emotion). */
final class ProfileHandlers {
    static final int PAGE = 10;
    private static final long DAY_MS = 86_400_000L;

    /** type 1 = for term days (used by itself), other types last and are put in use (2 = board) */
    record Ware(int id, String name, String info, int price, int term, int type, String file) {}

    /** the shop; files are those of the item-file list (AuthHandlers) */
    static final List<Ware> SHOP = List.of(
            new Ware(1, "Board", "A board for your games", 3000, 0, 2, "board_1.lvs"),
            new Ware(2, "Badge", "Shown beside your name", 8000, 30, 1, "board_1.lvs"));

    private ProfileHandlers() {}

    static void register(GameServer srv) {
        srv.on(Protocol.GET_PLAYER_RANK_LIST, (s, m) -> rank(srv, s, false, m.i("page")));
        srv.on(Protocol.GET_PLAYER_MONEY_RANK_LIST, (s, m) -> rank(srv, s, true, m.i("page")));
        // the page holding that player; an unknown name gets an empty page
        srv.on(Protocol.GET_PLAYER_RANK, (s, m) -> rank(srv, s, false, pageOf(srv, false, m.s("username"))));
        srv.on(Protocol.GET_PLAYER_MONEY_RANK, (s, m) -> rank(srv, s, true, pageOf(srv, true, m.s("username"))));

        srv.on(Protocol.REQUEST_SHOP_INFO, (s, m) -> {
            List<Object> ids = new ArrayList<>(), names = new ArrayList<>(), info = new ArrayList<>(), price = new ArrayList<>(),
                    term = new ArrayList<>(), type = new ArrayList<>(), file = new ArrayList<>();
            for (Ware w : SHOP) {
                ids.add(w.id);
                names.add(w.name);
                info.add(w.info);
                price.add(w.price);
                term.add(w.term);
                type.add(w.type);
                file.add(w.file);
            }
            s.send(Protocol.SHOP_INFO, ids, names, info, price, term, type, file);
        });

        // days left (0 for what lasts); what has run out is gone
        srv.on(Protocol.GET_USER_CART, (s, m) -> {
            long now = System.currentTimeMillis();
            s.acc.cart.values().removeIf(end -> end < now);
            List<Object> ids = new ArrayList<>(), left = new ArrayList<>();
            s.acc.cart.forEach((id, end) -> {
                ids.add(id);
                left.add(end == Long.MAX_VALUE ? 0 : (int) ((end - now + DAY_MS - 1) / DAY_MS));
            });
            s.send(Protocol.USER_CART, ids, left);
        });

        // 1 bought, -1 already owned, -2 not enough money, 0 no such item; with the balance
        srv.on(Protocol.REQUEST_BUY_ITEM, (s, m) -> {
            Ware w = ware(m.i("itemid"));
            Account a = s.acc;
            int r = w == null ? 0 : a.cart.containsKey(w.id) ? -1 : a.money < w.price ? -2 : 1;
            if (r == 1) {
                a.money -= w.price;
                a.cart.put(w.id, w.type == 1 ? System.currentTimeMillis() + w.term * DAY_MS : Long.MAX_VALUE);
            }
            s.send(Protocol.BUY_ITEM_RESULT, r, a.money);
        });

        srv.on(Protocol.REQUEST_USE_ITEM, (s, m) -> {
            Ware w = ware(m.i("itemid"));
            boolean ok = w != null && w.type != 1 && s.acc.cart.containsKey(w.id);
            if (ok) s.acc.board = w.id;
            s.send(Protocol.USE_ITEM_RESULT, ok ? 1 : -1);
            if (ok) s.send(Protocol.USER_INFO, s.acc.userInfo());
        });

        // back to the default item while one of item_type is in use
        srv.on(Protocol.REQUEST_STOP_USING_ITEM, (s, m) -> {
            Ware w = ware(s.acc.board);
            boolean ok = w != null && w.type == m.i("item_type");
            if (ok) s.acc.board = m.i("default_itemid");
            s.send(Protocol.STOP_USING_ITEM_RESULT, ok ? 1 : -1);
            if (ok) s.send(Protocol.USER_INFO, s.acc.userInfo());
        });

        // a code the stand-in was given (GameServer.addTopUpCode) adds its amount once
        srv.on(Protocol.ACTIVATE_SMS_CODE, (s, m) -> {
            Long amount = srv.topUpCodes.remove(m.s("code"));
            if (amount != null) s.acc.money += amount;
            s.send(Protocol.ACTIVATE_SMS_CODE_RESULT, amount != null ? 1 : 0, s.acc.money);
        });

        srv.on(Protocol.REQUEST_CHANGE_PASSWORD, (s, m) -> {
            boolean ok = s.acc.password.equals(m.s("oldpass"));
            if (ok) s.acc.password = m.s("newpass");
            s.send(Protocol.CHANGE_PASSWORD_RESULT, ok ? 1 : -14);
        });

        srv.on(Protocol.REQUEST_CHANGE_EMAIL, (s, m) -> {
            Account other = AuthHandlers.byEmail(srv, m.s("newemail"));
            boolean ok = other == null || other == s.acc;
            if (ok) s.acc.email = m.s("newemail");
            s.send(Protocol.CHANGE_EMAIL_RESULT, ok ? 1 : -2);
        });

        // to the user and everyone in its room (its table included); friends see it in their status
        srv.on(Protocol.REQUEST_CHANGE_EMOTION, (s, m) -> {
            int e = m.i("emotion");
            if (e < 0 || e > 47) return;
            s.acc.emotion = e;
            List<Session> to = s.room >= 0 ? srv.inRoom(s.room) : List.of(s);
            for (Session u : to) u.send(Protocol.CHANGE_EMOTION, s.acc.id, e);
            SocialHandlers.changed(srv, s.acc, null);
        });
    }

    private static Ware ware(int id) {
        for (Ware w : SHOP) if (w.id == id) return w;
        return null;
    }

    /** all accounts, by experience or money, highest first */
    private static List<Account> ranked(GameServer srv, boolean money) {
        List<Account> all = new ArrayList<>(srv.accounts.values());
        all.sort(Comparator.comparingLong((Account a) -> money ? a.money : a.exp).reversed());
        return all;
    }

    private static int pageOf(GameServer srv, boolean money, String name) {
        int i = ranked(srv, money).indexOf(srv.byName(name));
        return i < 0 ? 0 : i / PAGE + 1;
    }

    /** pages from 1 */
    private static void rank(GameServer srv, Session s, boolean money, int page) {
        List<Account> all = ranked(srv, money);
        List<Object> rank = new ArrayList<>(), ids = new ArrayList<>(), names = new ArrayList<>(), level = new ArrayList<>(),
                value = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * PAGE); i < Math.min(all.size(), page * PAGE); i++) {
            Account a = all.get(i);
            rank.add(i + 1L);
            ids.add(a.id);
            names.add(a.name);
            level.add(a.level());
            value.add(money ? a.money : a.exp);
        }
        s.send(money ? Protocol.PLAYER_MONEY_RANK_LIST : Protocol.PLAYER_RANK_LIST, page, rank, ids, names, level, value);
    }
}
