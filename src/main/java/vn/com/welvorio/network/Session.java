/*
 * Connects over TCP in the constructor and, on success, starts a background thread running run(),
 * which reads length-prefixed frames and wraps each in a Package. Send packs an IMessage into a
 * new Package through ProtocolHandler.Pack and writes the framed bytes. Frames whose leading int
 * selects DISCONNECT set Client.s_isEndSession, and all others are queued on
 * Connector.s_lstMessage for another consumer. m_isConnected gates both Send and the read loop,
 * and EndSession clears it under a lock.
 */
package vn.com.welvorio.network;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import vn.com.welvorio.CC.Utils;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.protocolutil.Protocol;
import vn.com.welvorio.protocolutil.ProtocolHandler;

class Session implements ISession, Runnable {

    public boolean IsConnected() {
        return m_isConnected;
    }


    /**
     * Connects here, blocking. On any failure the error is logged, IsConnected stays false and no
     * reader thread is started.
     */
    public Session(String hostIP, int port) {
        try {
            m_ClientSocket = new Socket(hostIP, port);
            // Turns off Nagle's algorithm so small packets go out immediately instead of being
            // batched.
            m_ClientSocket.setTcpNoDelay(true);

            //Connected
            m_isConnected = true;
            // Starts only after m_isConnected is true, because run loops only while it is set.
            m_receiveThread = new Thread(this);
            m_receiveThread.start();

        } catch (Exception e) {
            Utils.Debug(e.toString());
            m_isConnected = false;
            return;
        }
    }

    public void Send(IMessage msg) {
        // Messages sent while disconnected are dropped without notice.
        if (!m_isConnected) {
            return;
        }

        IPackage pkg = new Package(this);

        try {
            // Pack throws when a required parameter is missing. The exception is logged below and
            // nothing reaches the socket.
            ProtocolHandler.Pack(msg, pkg);
            OutputStream out = m_ClientSocket.getOutputStream();
            out.write(pkg.GetBytes(), 0, pkg.GetBytes().length);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CC-Exception-SendMessage", e.toString());
        }
    }

    public void run() {
        InputStream in = null;
        try {
            in = m_ClientSocket.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CC", e.toString());
        }

        while (m_isConnected) {
            try {

                //Doc chieu dai cua goi tin
                byte[] b = new byte[4];
                int recv = 0;
                int head_sum = 0;
                // read may return fewer bytes than asked, so this loops until all 4 header bytes
                // arrive. A -1 means the peer closed the stream.
                while (head_sum < b.length && (recv = in.read(b, head_sum, b.length - head_sum)) != -1)
                    head_sum += recv;
                if (recv == -1)
                    break;

                // The length excludes the 4 header bytes, as produced by Package.GetBytes.
                int length = BitConverter.ToInt32(b, 0);

                //Doc noi dung cua goi tin
                byte[] data = new byte[length];
                int recv_sum = 0;
                while (recv_sum < length) {
                    recv = in.read(data, recv_sum, data.length - recv_sum);
                    if (recv == 0) break;
                    recv_sum += recv;
                }

                if (recv == 0)
                    break;

                Package newPackage = new Package(data, this);

                // Peeks at the protocol ordinal, then rewinds so ProtocolHandler.UnPack can read
                // it again from the start.
                Protocol p = Protocol.values()[newPackage.ReadInt()];
                newPackage.MovePointerToHead();

                if (p == Protocol.DISCONNECT) {
                    Utils.Debug("Disconnected");
                    Client.s_isEndSession = true;
                } else {
                    Connector.s_lstMessage.add(newPackage);
                }
            } catch (Exception e) {
                Log.d("CC", e.toString());
                e.printStackTrace();
                // Any exception, including an out-of-range protocol ordinal, ends the read loop
                // and leads to EndSession.
                break;
            }
        }

        try {
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CC", e.toString());
        }

        // Runs however the loop ended, closing the socket and notifying Client once.
        EndSession();
    }

    public void EndSession() {
        // The lock is static, so it serialises EndSession across all sessions. Together with the
        // m_isConnected check, it ensures OnDisconnected runs at most once per session, even when
        // the reader thread and another thread both call this.
        synchronized (s_EndSessionLock) {
            try {
                if (m_isConnected && m_ClientSocket != null) {
                    Utils.Debug("close");
                    m_ClientSocket.close();
                    m_ClientSocket = null;
                    m_isConnected = false;

                    Client.OnDisconnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("CC", e.toString());
            }
        }
    }

    private Thread m_receiveThread;

    private Socket m_ClientSocket;
    private boolean m_isConnected;
    private static Object s_EndSessionLock = new Object();
}
