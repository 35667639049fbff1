/*
 * End-to-end tests of the online lobby. Each test starts an OnlineDriver, which runs a local
 * GameServer and brings the app to its main menu. The test then walks sign-up, sign-in, the hall's
 * room list, a room's table grid and a seat through the app's own screens. After each test, the
 * driver stops both the app and the server.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import vn.com.welvorio.network.Connector;

/**
 * The online lobby from the main menu's Online button against the game-server stand-in: sign-up,
 * sign-in, the hall's rooms, a room's tables, a seat at a table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppDriver.Display.class, qualifiers = "w480dp-h800dp-mdpi")
public class LobbyTest {
	OnlineDriver on;

	@Before
	public void start() throws Exception {
		on = OnlineDriver.start();
	}

	@After
	public void stop() throws Exception {
		on.stop();
	}

	@Test
	public void signUpThenSignInReachesTheHall() {
		on.toHall("alice");
		// the hall's back key ends the session and goes back to the log-in screen
		on.app.app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		on.app.waitScreen(Screen_LogIn.class);
		// The log-in screen's popup is awaited before the form is used again.
		on.popup(Text.pool[44]);
		on.signIn("alice", "pw-alice");
		on.app.waitScreen(Screen_Hall.class);
		// The info text fills in after the hall appears, so the name is polled for rather than
		// read at once.
		on.app.runUntil("the welcome", () -> text(R.id.txtInfo).contains("alice"), 15000);
		// the sign-in's data check fetched the item file it lacked
		assertEquals(1, Download.getImageFile().length);
	}

	@Test
	public void deniedSignInShowsWrongNameOrPassword() {
		on.logIn();
		on.signIn("alice", "not-hers");
		on.popup(Text.pool[10]);
	}

	@Test
	public void blankSignUpFieldIsRefusedBeforeConnecting() {
		on.logIn();
		on.signUpForm("bob");
		on.type(R.id.txtAddress, "");
		on.app.click(R.id.btnSignUp);
		// The refusal's popup text is the message with a full stop appended. The connection check
		// that follows shows that nothing was opened.
		on.popup(Text.pool[185] + ".");
		assertFalse(Connector.IsConnected());
	}

	@Test
	public void hallListsTheRoomsAndARoomListsItsTables() {
		on.toHall("carol");
		// The server offers six rooms. Row 2 is opened, and its name must be Text.pool[45] and
		// Text.pool[459] joined by one space.
		on.app.runUntil("the rooms", () -> count(R.id.RoomList) == 6, 15000);
		on.item(R.id.RoomList, 2);
		on.app.waitScreen(Screen_Room.class);
		on.app.runUntil("the tables", () -> count(R.id.gridView_tablelist) == 20, 15000);
		assertEquals(Text.pool[45] + " " + Text.pool[459], text(R.id.tv_roomname));
	}

	@Test
	public void takingASeatShowsYouThere() {
		on.toHall("dave");
		on.item(R.id.RoomList, 1);
		on.app.waitScreen(Screen_Room.class);
		on.item(R.id.gridView_tablelist, 3);
		on.app.waitScreen(Screen_Table.class);
		// the stand-in seats a newcomer as host; the empty opponent's seat is taken by a tap
		on.app.runUntil("dave as host", () -> "dave".equals(text(R.id.name_host)), 15000);
		on.app.click(R.id.icon_opp);
		on.app.runUntil("dave as opponent", () -> "dave".equals(text(R.id.name_opp)), 15000);
		assertTrue(on.app.app.findViewById(R.id.name_host).getVisibility() != View.VISIBLE);
		// Grid position 3 is the fourth cell, whose table number reads 4.
		assertEquals("4", text(R.id.table_value));
	}

	/**
	 * A missing view reads as empty text, so runUntil can poll before the view exists without
	 * throwing.
	 */
	private String text(int id) {
		TextView v = (TextView) on.app.app.findViewById(id);
		return v == null ? "" : v.getText().toString();
	}

	/**
	 * Returns zero while the list or its adapter is not there yet.
	 */
	private int count(int id) {
		AdapterView<?> a = (AdapterView<?>) on.app.app.findViewById(id);
		return a == null || a.getAdapter() == null ? 0 : a.getAdapter().getCount();
	}
}
