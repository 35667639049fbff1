/*
 * Tests the client's message packing in three ways. Every Protocol entry is filled with a sample
 * value per field type, packed by ProtocolHandler.Pack and unpacked again to compare. Over
 * loopback, two packages are written with their length prefix split across writes, and Session
 * must frame both into Connector.s_lstMessage. Pack must also throw when a parameter is missing.
 * Msg is a minimal IMessage that only holds the protocol and parameters for these round trips.
 */
package vn.com.welvorio.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.protocolutil.Field;
import vn.com.welvorio.protocolutil.Protocol;
import vn.com.welvorio.protocolutil.ProtocolHandler;

public class ProtocolPackTest {
	static class Msg implements IMessage {
		Protocol protocol;
		HashMap<String, Object> params = new HashMap<String, Object>();
		public Protocol GetProtocol() { return protocol; }
		public void SetProtocol(Protocol p) { protocol = p; }
		public HashMap<String, Object> GetParam() { return params; }
		public void SetParam(HashMap<String, Object> p) { params = p; }
		public IMessage newMessage() { return new Msg(); }
	}

	/** A value of each field type, as the screens put it in a message and UnPack gives it back. */
	static Object sample(Field f, int i) {
		// Values depend on i, so two fields packed in the wrong order unpack to different text.
		// BYTE stays within -128..127 for i up to 125, and SHORT stays within the short range, so
		// a correct packer loses nothing. INT starts at 70000, which a 16-bit encoding could not
		// carry.
		switch (f) {
		case BYTE: return -3 - i;
		case SHORT: return -300 - i;
		case INT: return 70000 + i;
		case LONG: return 5000000000L + i;
		case STRING: return "Tướng-" + i;
		case DOUBLE: return 1.5 + i;
		case BOOL: return i % 2 == 0;
		case INT_ARRAY: return new int[] { 1, -70000, i };
		case STRING_ARRAY: return new String[] { "a", "", "Xe" + i };
		case BOOL_ARRAY: return new boolean[] { true, false };
		case SHORT_ARRAY: return new int[] { -2, 30000, i };
		case BYTE_ARRAY: return new int[] { 0, 127, -5 };
		// Every other field type gets a long array; 1L << 40 needs more than 32 bits, so a
		// narrowed element would show.
		default: return new long[] { -1L, 1L << 40 };
		}
	}

	/**
	 * Arrays compare by content through their text form. Other values compare by String.valueOf,
	 * so a Short 5 and an Integer 5 would also count as equal.
	 */
	static String show(Object o) {
		if (o instanceof int[]) return Arrays.toString((int[]) o);
		if (o instanceof long[]) return Arrays.toString((long[]) o);
		if (o instanceof boolean[]) return Arrays.toString((boolean[]) o);
		if (o instanceof String[]) return Arrays.toString((String[]) o);
		return String.valueOf(o);
	}

	@Test
	public void everyProtocolPacksAndUnpacksToTheSameParameters() throws Exception {
		for (Protocol p : Protocol.values()) {
			Msg out = new Msg();
			out.SetProtocol(p);
			Field[] fields = p.GetPackageStruct();
			String[] names = p.GetParamName();
			// A null struct means the protocol takes no parameters; only the ordinal is packed and
			// checked.
			for (int i = 0; fields != null && i < fields.length; i++)
				out.GetParam().put(names[i], sample(fields[i], i));
			Package sent = new Package(null);
			ProtocolHandler.Pack(out, sent);

			byte[] wire = sent.GetBytes();
			// The first four bytes are the length prefix, and UnPack is given only what follows
			// it.
			byte[] body = Arrays.copyOfRange(wire, 4, wire.length);
			assertEquals(p + " length prefix", body.length, BitConverter.ToInt32(wire, 0));
			Msg in = new Msg();
			ProtocolHandler.UnPack(new Package(body, null), in);
			assertEquals(p, in.GetProtocol());
			for (int i = 0; fields != null && i < fields.length; i++)
				assertEquals(p + "." + names[i], show(out.GetParam().get(names[i])), show(in.GetParam().get(names[i])));
		}
	}

	/** The session frames each package by its length, also when the length comes in pieces, as a slow network gives it. */
	@Test
	public void sessionReadsALengthThatArrivesInPieces() throws Exception {
		// Session appends to this shared static list, so a message left from another test would
		// break the count of 2 below.
		Connector.s_lstMessage.clear();
		// Port 0 lets the system pick a free port, and the backlog of 1 suffices for the single
		// Session.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Session session = new Session(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort());
			// accept returns once the Session constructor has connected to the server socket.
			try (Socket peer = server.accept()) {
				// Without Nagle's delay, the one-byte write leaves as its own segment instead of
				// being merged with the rest.
				peer.setTcpNoDelay(true);
				OutputStream out = peer.getOutputStream();
				for (int code : new int[] { -4, -5 }) {
					Msg m = new Msg();
					m.SetProtocol(Protocol.USER_NOT_FOUND);
					m.GetParam().put("errorcode", code);
					Package p = new Package(null);
					ProtocolHandler.Pack(m, p);
					// One byte, then a flush and a 100 ms pause, then the rest. The reader
					// therefore sees a partial length prefix first and must wait for the remaining
					// bytes.
					out.write(p.GetBytes(), 0, 1);
					out.flush();
					Thread.sleep(100);
					out.write(p.GetBytes(), 1, p.GetBytes().length - 1);
				}
				// Polls for up to 5 s until both packages have arrived.
				for (long end = System.currentTimeMillis() + 5000; Connector.s_lstMessage.size() < 2 && System.currentTimeMillis() < end;)
					Thread.sleep(20);
				assertEquals(2, Connector.s_lstMessage.size());
				for (int i = 0; i < 2; i++) {
					Msg in = new Msg();
					ProtocolHandler.UnPack(Connector.s_lstMessage.get(i), in);
					assertEquals(Protocol.USER_NOT_FOUND, in.GetProtocol());
					// The first package carries -4 and the second -5, so this also checks that
					// arrival order is kept.
					assertEquals(-4 - i, in.GetParam().get("errorcode"));
				}
				// closed here, the session ends without telling the app
				java.lang.reflect.Field connected = Session.class.getDeclaredField("m_isConnected");
				connected.setAccessible(true);
				connected.set(session, false);
			}
		}
	}

	/**
	 * Peer signs in with username, password and imei; here only username is set, so Pack must
	 * throw.
	 */
	@Test(expected = Exception.class)
	public void packRefusesAMissingParameter() throws Exception {
		Msg out = new Msg();
		out.SetProtocol(Protocol.SIGN_IN);
		out.GetParam().put("username", "u");
		ProtocolHandler.Pack(out, new Package(null));
	}
}
