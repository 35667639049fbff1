package vn.com.welvorio.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import vn.com.welvorio.authenticator.SecureInfo;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.protocolutil.Protocol;

/** The version handshake, sign-up, sign-in, the login's data check, the password request. */
final class AuthHandlers {
    private AuthHandlers() {}

    static void register(GameServer srv) {
        // sample item file: the 20-byte header the list's tags give, then any fixed bytes
        byte[] item = new byte[36];
        System.arraycopy("LVS1 board_1 0000001".getBytes(StandardCharsets.US_ASCII), 0, item, 0, 20);
        for (int i = 20; i < item.length; i++) item[i] = (byte) i;
        srv.items.add(new GameServer.Item(1, "board_1.lvs", 2, item));

        // signed as Screen_LogIn and Screen_SignUp sign it; any version is current
        srv.onOpen(Protocol.AUTHENTICATE, (s, m) -> {
            String sig = new SecureInfo().GenSignature("111111", m.s("accesscode"), m.s("otv"), "222222");
            if (sig.equals(m.s("signature"))) s.send(Protocol.UPDATE_REQUIRED, -1);
            else s.drop();
        });

        srv.onOpen(Protocol.SIGN_UP, (s, m) -> {
            if (srv.byName(m.s("username")) != null) {
                s.send(Protocol.SIGN_UP_DENIED, -3);
            } else if (byEmail(srv, m.s("email")) != null) {
                s.send(Protocol.SIGN_UP_DENIED, -2);
            } else {
                Account a = new Account(srv.accounts.size() + 1, m);
                srv.accounts.put(a.id, a);
                s.send(Protocol.SIGN_UP_ACCEPTED, a.id);
                // the sign-up screen has no next step of its own: the new user goes to the hall
                srv.signIn(s, a);
                s.moveTo(Section.HALL, 255);
            }
        });

        // the client sends the password as typed
        srv.onOpen(Protocol.SIGN_IN, (s, m) -> {
            Account a = srv.byName(m.s("username"));
            if (a == null || !a.password.equals(m.s("password"))) {
                s.send(Protocol.SIGN_IN_DENIED, -1);
                return;
            }
            s.send(Protocol.SIGN_IN_ACCEPTED, a.id);
            srv.signIn(s, a);
        });

        srv.onOpen(Protocol.REQUEST_PASSWORD, (s, m) -> {
            Account a = byEmail(srv, m.s("email"));
            if (a != null) // a stand-in sends no mail
                System.out.println("game-server stand-in: password of " + a.name + " is " + a.password);
            s.send(Protocol.REPLY_PASSWORD_REQUEST, a != null ? 1 : -12);
        });

        srv.on(Protocol.GET_SHOP_ITEM_LIST, (s, m) -> {
            List<Integer> ids = new ArrayList<>(), tags = new ArrayList<>(), folders = new ArrayList<>();
            List<String> files = new ArrayList<>();
            for (GameServer.Item i : srv.items) {
                ids.add(i.id);
                files.add(i.file);
                folders.add(i.folder);
                for (int k = 0; k < 20; k++) tags.add((int) i.bytes[k]);
            }
            s.send(Protocol.SHOP_ITEM_LIST, ids, files, tags, folders);
        });

        srv.on(Protocol.REQUEST_SHOP_ITEM, (s, m) -> {
            for (GameServer.Item i : srv.items)
                if (i.file.equals(m.s("file_name"))) s.send(Protocol.SHOP_ITEM, i.file, i.bytes);
        });
    }

    static Account byEmail(GameServer srv, String email) {
        for (Account a : srv.accounts.values()) if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }
}
