package vn.com.welvorio.stub.server;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import vn.com.welvorio.protocolutil.Protocol;

/**
 * Stand-in for the game server (game-server.example / chess-server.example, port 9999), which is
 * not part of this project. Plain Java, listening on 127.0.0.1. It speaks the client's wire format
 * (Codec) with the project's own Protocol and Field enums and does the work on the state it keeps in
 * memory: accounts, rooms, tables and games; nothing is saved.
 *
 * Core: sessions (PING/ACK, DISCONNECT, RECONNECT/RESUME) and a dispatcher from Protocol to handler.
 * Each feature group registers its handlers from its own class (AuthHandlers, LobbyHandlers,
 * TableHandlers, GameHandlers, SocialHandlers, ProfileHandlers, ReplayHandlers).
 * Every handler runs under the server's lock.
 *
 * Start: GameServer.start(port) in-process (close() stops it), or main() on port 9999. SMS top-up
 * codes are only those given with addTopUpCode (main: arguments CODE=AMOUNT).
 */
public final class GameServer implements Closeable {
    interface Handler {
        void handle(Session s, Codec.Msg m);
    }

    /** how long a session whose socket dropped keeps its seat, waiting for RECONNECT */
    static final long LAG_GRACE_MS = 45_000;

    private final Map<Protocol, Handler> handlers = new EnumMap<>(Protocol.class);
    /** messages handled before sign-in */
    private final Set<Protocol> open = EnumSet.noneOf(Protocol.class);
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<Integer, Session> online = new HashMap<>();
    final Table[] tables = new Table[Table.ROOMS * Table.TABLES];
    /** item files the login's data check asks for */
    final List<Item> items = new ArrayList<>();
    /** SMS code -> amount, each usable once */
    final Map<String, Long> topUpCodes = new HashMap<>();
    private final Set<Socket> sockets = new HashSet<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "game-server-timer");
        t.setDaemon(true);
        return t;
    });
    private final ServerSocket server;

    static final class Item {
        final int id, folder;
        final String file;
        /** the file as served: 20-byte header, then the content */
        final byte[] bytes;

        Item(int id, String file, int folder, byte[] bytes) {
            this.id = id;
            this.file = file;
            this.folder = folder;
            this.bytes = bytes;
        }
    }

    private GameServer(int port) throws IOException {
        for (int i = 0; i < tables.length; i++)
            tables[i] = new Table(this, i / Table.TABLES * 100 + i % Table.TABLES);
        AuthHandlers.register(this);
        LobbyHandlers.register(this);
        TableHandlers.register(this);
        GameHandlers.register(this);
        SocialHandlers.register(this);
        ProfileHandlers.register(this);
        ReplayHandlers.register(this);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::accept, "game-server");
        t.setDaemon(true);
        t.start();
    }

    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public int port() {
        return server.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        GameServer s = start(9999);
        for (String a : args) s.addTopUpCode(a.substring(0, a.indexOf('=')), Long.parseLong(a.substring(a.indexOf('=') + 1)));
        System.out.println("game-server stand-in listening on 127.0.0.1:" + s.port());
        Thread.sleep(Long.MAX_VALUE);
    }

    public synchronized void addTopUpCode(String code, long amount) {
        topUpCodes.put(code, amount);
    }

    /** A system notice to everyone online (the real server's administrators send these). */
    public synchronized void announce(String content) {
        for (Session s : online.values()) s.send(Protocol.SYSTEM_ANNOUNCEMENT, content);
    }

    @Override
    public synchronized void close() throws IOException {
        server.close();
        timer.shutdownNow();
        for (Socket s : sockets) s.close();
    }

    void on(Protocol p, Handler h) {
        handlers.put(p, h);
    }

    void onOpen(Protocol p, Handler h) {
        open.add(p);
        handlers.put(p, h);
    }

    /** Runs r under the server's lock after ms milliseconds. */
    ScheduledFuture<?> later(Runnable r, long ms) {
        return timer.schedule(() -> {
            synchronized (this) {
                r.run();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    Table table(int id) {
        int room = id / 100, i = id % 100;
        return id < 0 || room >= Table.ROOMS || i >= Table.TABLES ? null : tables[room * Table.TABLES + i];
    }

    Account byName(String name) {
        for (Account a : accounts.values()) if (a.name.equalsIgnoreCase(name)) return a;
        return null;
    }

    List<Session> inRoom(int room) {
        List<Session> r = new ArrayList<>();
        for (Session s : online.values()) if (s.room == room) r.add(s);
        return r;
    }

    /** Binds the session to the account; an older session of the same user is told and dropped. */
    void signIn(Session s, Account a) {
        Session old = online.get(a.id);
        if (old != null && old != s) {
            old.send(Protocol.SIGN_IN_ON_ANOTHER_LOCATION);
            logout(old);
            old.drop();
        }
        s.acc = a;
        online.put(a.id, s);
        s.send(Protocol.USER_INFO, a.userInfo());
        SocialHandlers.friendList(this, s);
        SocialHandlers.changed(this, a, Protocol.FRIEND_ONLINE);
    }

    void logout(Session s) {
        if (s.acc == null || online.get(s.acc.id) != s) return;
        LobbyHandlers.leaveRoom(s);
        online.remove(s.acc.id);
        SocialHandlers.changed(this, s.acc, Protocol.FRIEND_OFFLINE);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket sock = server.accept();
                sock.setTcpNoDelay(true);
                synchronized (this) {
                    sockets.add(sock);
                }
                Thread t = new Thread(() -> serve(sock), "game-server-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /**
     * Reads one socket until it ends. An abandoned socket (its session moved to a newer socket by
     * RECONNECT) is neither written to nor closed: the client's old connection acts on its current one.
     */
    private void serve(Socket sock) {
        Session s = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            s = new Session(this, sock);
            while (true) {
                Codec.Msg m = Codec.read(in);
                synchronized (this) {
                    if (m.p == Protocol.RECONNECT) {
                        Session old = online.get(m.i("userid"));
                        if (old == null) {
                            s.drop();
                            return;
                        }
                        if (old.lag != null) old.lag.cancel(false);
                        old.attach(sock);
                        old.resume(m.i("recvid"));
                        s = old;
                        continue;
                    }
                    if (s.sock != sock) continue;
                    s.recv++;
                    if (m.p == Protocol.PING) {
                        s.confirm(m.i("recvid"));
                        s.send(Protocol.ACK, s.recv);
                    } else if (m.p == Protocol.DISCONNECT) {
                        logout(s);
                        sock.close();
                        return;
                    } else {
                        Handler h = handlers.get(m.p);
                        if (h != null && (s.acc != null || open.contains(m.p))) {
                            try {
                                h.handle(s, m);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            synchronized (this) {
                Session lost = s;
                if (!server.isClosed() && lost != null && lost.sock == sock && lost.acc != null
                        && online.get(lost.acc.id) == lost)
                    lost.lag = later(() -> {
                        if (lost.sock == sock) logout(lost);
                    }, LAG_GRACE_MS);
            }
        } finally {
            synchronized (this) {
                sockets.remove(sock);
            }
            try {
                sock.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
