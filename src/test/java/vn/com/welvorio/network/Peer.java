/*
 * Connects as a second user to the game server on port 9999 through GameServerTest.Client,
 * authenticates with a signature from SecureInfo, then signs up or signs in and keeps the id from
 * the accepted reply. A test drives this user with send and expect, which pass straight to that
 * client, and ends it with close.
 */
package vn.com.welvorio.network;

import java.net.Socket;
import java.util.HashMap;

import vn.com.welvorio.authenticator.SecureInfo;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.protocolutil.Protocol;

/** A second user beside the app: GameServerTest's client on the stand-in at port 9999, in the hall. */
public final class Peer {
	private final GameServerTest.Client c;
	public final int id;

	/** Signs up name (password "pw-" + name), or signs in when it exists already. */
	public Peer(String name, boolean exists) throws Exception {
		c = new GameServerTest.Client(new Socket("game-server.example", 9999));
		String otv = "ABCDEFGHI";
		send(Protocol.AUTHENTICATE, "otv", otv, "accesscode", "chess", "signature",
				new SecureInfo().GenSignature("111111", "chess", otv, "222222"), "version", 1);
		if (exists) {
			send(Protocol.SIGN_IN, "username", name, "password", "pw-" + name, "imei", "");
			// Only sign-in asks for the hall, yet both branches wait for MOVE_TO_SECTION, so a
			// sign-up must bring that message unasked.
			send(Protocol.REQUEST_MOVE_SECTION, "section", Section.HALL.ordinal(), "sectionID", 255);
		} else
			send(Protocol.SIGN_UP, "username", name, "password", "pw-" + name, "email", name + "@mail.example",
					"sex", true, "imei", "", "pid", "", "address", "");
		id = (Integer) expect(exists ? Protocol.SIGN_IN_ACCEPTED : Protocol.SIGN_UP_ACCEPTED).get("id");
		expect(Protocol.MOVE_TO_SECTION);
	}

	public void send(Protocol p, Object... keysAndValues) throws Exception {
		c.send(p, keysAndValues);
	}

	public HashMap<String, Object> expect(Protocol p) throws Exception {
		return c.expect(p);
	}

	/** Signs out. */
	public void close() throws Exception {
		c.send(Protocol.DISCONNECT);
		c.close();
	}
}
