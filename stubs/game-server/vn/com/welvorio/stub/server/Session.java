package vn.com.welvorio.stub.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.concurrent.ScheduledFuture;

import vn.com.welvorio.logic.Section;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * One client session. It mirrors the client's numbering: recv = index of the last message received
 * (all but RECONNECT), sent = index of the last message sent (all but DISCONNECT). Sent frames stay
 * in the log until a PING or RECONNECT confirms them, so a RECONNECT on a new socket can resend them.
 */
final class Session {
    final GameServer srv;
    Socket sock;
    private OutputStream out;
    int recv = -1, sent = -1;
    private final ArrayDeque<byte[]> log = new ArrayDeque<>();
    /** id of the log's first frame */
    private int logFirst;

    Account acc;
    Section section = Section.NULL;
    int room = -1;
    Table table;
    /** pending logout of a session whose socket dropped without DISCONNECT */
    ScheduledFuture<?> lag;

    Session(GameServer srv, Socket sock) throws IOException {
        this.srv = srv;
        attach(sock);
    }

    void attach(Socket sock) throws IOException {
        this.sock = sock;
        out = sock.getOutputStream();
    }

    void send(Protocol p, Object... v) {
        byte[] f = Codec.frame(p, v);
        if (p != Protocol.DISCONNECT) {
            sent++;
            log.add(f);
        }
        write(f);
    }

    private void write(byte[] frame) {
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            // the reader sees the broken socket and handles it
        }
    }

    /** Drops the frames the client confirms it has processed (ids up to recvid). */
    void confirm(int recvid) {
        for (; logFirst <= recvid && !log.isEmpty(); logFirst++) log.poll();
    }

    /** After RECONNECT(recvid): resend what the client lacks with the same ids, then RESUME. */
    void resume(int recvid) {
        confirm(recvid);
        for (byte[] f : log) write(f);
        send(Protocol.RESUME, recv);
    }

    void moveTo(Section s, int id) {
        section = s;
        send(Protocol.MOVE_TO_SECTION, s.ordinal(), id);
        SocialHandlers.changed(srv, acc, null);
    }

    /** Ends the session from the server side: DISCONNECT, then close. */
    void drop() {
        send(Protocol.DISCONNECT);
        try {
            sock.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
