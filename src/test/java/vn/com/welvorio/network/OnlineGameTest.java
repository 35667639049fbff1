package vn.com.welvorio.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import vn.com.welvorio.CC.AppDriver;
import vn.com.welvorio.CC.CapsizeChess;
import vn.com.welvorio.CC.OnlineDriver;
import vn.com.welvorio.CC.Position;
import vn.com.welvorio.CC.R;
import vn.com.welvorio.CC.Screen_OnlineCapsizeGame;
import vn.com.welvorio.CC.Screen_OnlineGame;
import vn.com.welvorio.CC.Screen_Room;
import vn.com.welvorio.CC.Screen_Table;
import vn.com.welvorio.CC.Search;
import vn.com.welvorio.CC.Text;
import vn.com.welvorio.authenticator.SecureInfo;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * Online games from the program's start (issues 19, 6 and 7): the app signs up as ann and comes to
 * table 1 of room 1, where bob, a client of GameServerTest's speaking the protocol through Package
 * and ProtocolHandler, is host. The stand-in server runs in the test (OnlineDriver).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = OnlineGameTest.Vsync.class, qualifiers = "w480dp-h800dp-mdpi")
public class OnlineGameTest {
	/** AppDriver's display, drawing at most 60 frames a second as a device's does. */
	@Implements(SurfaceView.class)
	public static class Vsync extends AppDriver.Display {
		@Implementation
		protected SurfaceHolder getHolder() {
			SurfaceHolder h = super.getHolder();
			return (SurfaceHolder) Proxy.newProxyInstance(h.getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class }, (p, m, a) -> {
				if (m.getName().equals("lockCanvas"))
					Thread.sleep(16);
				return m.invoke(h, a);
			});
		}
	}

	OnlineDriver on;
	AppDriver app;
	GameServerTest.Client bob;
	PopupWindow menu;

	@Before
	public void start() throws Exception {
		on = OnlineDriver.start();
		app = on.app;
		bob = seat("bob");
	}

	@After
	public void stop() throws Exception {
		bob.close();
		on.stop();
	}

	@Test
	public void coTuongMovesInBothStylesThenResignShowsResultRatesAndSavesReplay() throws Exception {
		play();
		Thread.sleep(1000);
		bob.send(Protocol.REQUEST_MOVE, "frompos", 0xA4, "topos", 0xA7);
		waitPiece(0xA7, 14);
		// ann's turn: her move clock runs, bob's game clock shows the second he used
		app.runUntil("the clocks", () -> progress(R.id.pgHostTimerPerTurn) > 90 && progress(R.id.pgOppTimerPerTurn) == 0
				&& progress(R.id.pgOppTimer) < progress(R.id.pgHostTimer), 5000);
		tapSquare(0x54);
		tapSquare(0x57);
		app.click(R.id.imgMove);
		assertEquals(Arrays.asList(0x54, 0x57), annsMove());
		bob.send(Protocol.REQUEST_MOVE, "frompos", 0xC4, "topos", 0xA5);
		waitPiece(0xA5, 12);
		// the settings submenu: fast moves
		menu(3);
		menu(0);
		vibrateTwice();
		tapSquare(0x3A);
		tapSquare(0x59);
		assertEquals(Arrays.asList(0x3A, 0x59), annsMove());
		menu(2);
		Dialog result = result();
		assertEquals(Html.fromHtml(Font.replaceWithValue(Text.pool[126], new Object[] { "bob", "+10", "+90", "ann", "+0", "-110" })).toString(),
				((TextView) result.findViewById(R.id.txtStatisticsResult)).getText().toString());
		app.clickInDialog(R.id.btnSave);
		app.runUntil("the file name", () -> ShadowDialog.getLatestDialog().findViewById(R.id.edtInput) != null, 10000);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtInput)).setText("ann.lv");
		app.clickInDialog(R.id.btnOK);
		File saved = new File(Environment.getExternalStorageDirectory(), "WelvoRioChess/Replays/CoTuong/ann.lv");
		app.runUntil("the replay", saved::exists, 10000);
		byte[] replay = Files.readAllBytes(saved.toPath());
		assertArrayEquals(new byte[] { (byte) 0xA4, (byte) 0xA7, 0x54, 0x57, (byte) 0xC4, (byte) 0xA5, 0x3A, 0x59 },
				Arrays.copyOfRange(replay, replay.length - 8, replay.length));
		result.findViewById(R.id.btnOK).performClick();
		app.runUntil("the vote", () -> ShadowDialog.getLatestDialog().findViewById(R.id.rtVote) != null, 10000);
		((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rtVote)).setRating(4);
		app.clickInDialog(R.id.btnOK);
		app.waitScreen(Screen_Table.class);
		bob.send(Protocol.GET_PLAYER_INFO, "userid", bob.id);
		assertEquals(1, ((int[]) bob.expect(Protocol.PLAYER_INFO).get("rating"))[3]);
	}

	@Test
	public void drawOfferRefusedThenOneAcceptedEndsDrawn() throws Exception {
		play();
		bob.send(Protocol.REQUEST_MOVE, "frompos", 0xA4, "topos", 0xA7);
		waitPiece(0xA7, 14);
		menu(1);
		bob.expect(Protocol.REQUEST_DRAW);
		bob.send(Protocol.REPLY_DRAW_REQUEST, "isaccepted", false);
		on.popup(Html.fromHtml(Font.replaceWithValue(Text.pool[135], new String[] { "bob" })).toString());
		app.clickInDialog(R.id.btnOK);
		bob.send(Protocol.REQUEST_DRAW);
		on.popup(Html.fromHtml(Font.replaceWithValue(Text.pool[134], new String[] { "bob" })).toString());
		app.clickInDialog(R.id.btnOK);
		assertEquals(2, bob.expect(Protocol.END_GAME).get("result"));
		assertEquals(Text.pool[3], ((TextView) result().findViewById(R.id.txtResult)).getText().toString());
	}

	@Test
	public void coUpFirstMovesTurnHiddenPiecesOnBothClients() throws Exception {
		bob.send(Protocol.REQUEST_GAME_TYPE, "gametype", 1);
		int[] layout = play();
		bob.send(Protocol.REQUEST_MOVE, "frompos", 0x60, "topos", 0x50);
		waitCell(5, 0);
		assertEquals(layout[15], pos().square[5][0]);
		// ann picks her soldier, then changes to fast moves: a stray tap moves nothing
		tapCell(0x30);
		menu(4);
		menu(0);
		vibrateTwice();
		tapCell(0x10);
		tapCell(0x30);
		tapCell(0x40);
		assertEquals(Arrays.asList(0x30, 0x40), annsMove());
		waitCell(4, 0);
		assertEquals(layout[10], pos().square[4][0]);
		bob.send(Protocol.REQUEST_LOSE);
		assertEquals(resigned("bob", "ann"), ((TextView) result().findViewById(R.id.txtResult)).getText().toString());
	}

	@Test
	public void observerJoiningARunningGameSeesTheMovesSoFar() throws Exception {
		GameServerTest.Client cleo = seat("cleo");
		for (GameServerTest.Client c : new GameServerTest.Client[] { bob, cleo })
			c.send(Protocol.REQUEST_READY_STATE, "readystate", true);
		while (!(Boolean) bob.expect(Protocol.TABLE_READY_STATE).get("isoppready")) continue;
		bob.send(Protocol.REQUEST_START_GAME);
		for (GameServerTest.Client c : new GameServerTest.Client[] { bob, cleo })
			c.send(Protocol.IS_READY);
		bob.expect(Protocol.START_GAME);
		bob.send(Protocol.REQUEST_MOVE, "frompos", 0xA4, "topos", 0xA7);
		cleo.expect(Protocol.MOVE);
		cleo.send(Protocol.REQUEST_MOVE, "frompos", 0x54, "topos", 0x57);
		cleo.expect(Protocol.MOVE);
		toTable();
		app.waitScreen(Screen_OnlineGame.class);
		app.runUntil("the game", this::playing, 15000);
		assertEquals(Arrays.asList(14, 22), Arrays.asList((int) board()[0xA7], (int) board()[0x57]));
		bob.send(Protocol.REQUEST_MOVE, "frompos", 0xC4, "topos", 0xA5);
		waitPiece(0xA5, 12);
		cleo.send(Protocol.REQUEST_LOSE);
		assertEquals(resigned("cleo", "bob"), ((TextView) result().findViewById(R.id.txtResult)).getText().toString());
		app.clickInDialog(R.id.btnOK);
		app.waitScreen(Screen_Table.class);
		cleo.close();
	}

	/** ann from the main menu to bob's table. */
	void toTable() {
		on.toHall("ann");
		on.item(R.id.RoomList, 1);
		app.waitScreen(Screen_Room.class);
		on.item(R.id.gridView_tablelist, 0);
	}

	/** ann sits at bob's table and gets ready; bob starts the game. Returns the co up layout (null for co tuong). */
	int[] play() throws Exception {
		toTable();
		app.waitScreen(Screen_Table.class);
		app.click(R.id.img_opp_ready);
		bob.send(Protocol.REQUEST_READY_STATE, "readystate", true);
		while (!(Boolean) bob.expect(Protocol.TABLE_READY_STATE).get("isoppready")) continue;
		bob.send(Protocol.REQUEST_START_GAME);
		bob.expect(Protocol.READY);
		bob.send(Protocol.IS_READY);
		int[] layout = null;
		while (bob.next() != null && bob.last != Protocol.START_GAME)
			if (bob.last == Protocol.CAPSIZE_RANDOME_POS)
				layout = (int[]) bob.GetParam().get("randompos");
		app.runUntil("the game", () -> playing() && on.shown(R.id.imgOption) != null, 15000);
		return layout;
	}

	/** ann's move as bob gets it: from, to. */
	List<Object> annsMove() throws Exception {
		HashMap<String, Object> m;
		do m = bob.expect(Protocol.MOVE); while (!m.get("posintable").equals(1));
		return Arrays.asList(m.get("frompos"), m.get("topos"));
	}

	Dialog result() {
		app.runUntil("the result", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtStatisticsResult) != null, 10000);
		return ShadowDialog.getLatestDialog();
	}

	/** The result's text when loser resigned. */
	static String resigned(String loser, String winner) {
		return Html.fromHtml("<b>" + loser + "</b> " + Text.pool[424] + "<br><br>" + Font.replaceWithValue(Text.pool[125], new String[] { winner })).toString();
	}

	int progress(int id) {
		return ((ProgressBar) app.app.findViewById(id)).getProgress();
	}

	/** The game screen waits for moves. */
	boolean playing() {
		Object g = game();
		return g instanceof Screen_OnlineGame ? (Integer) field(g, "phase") == 1
				: g != null && "PLAYING".equals(field(g, "m_CapsizeState").toString());
	}

	Object game() {
		Object s = Game.s_instance.getCurrentScreen();
		return s instanceof Screen_OnlineGame || s instanceof Screen_OnlineCapsizeGame ? s : null;
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	byte[] board() {
		return ((Search) field(game(), "search")).pos.squares;
	}

	CapsizeChess pos() {
		return (CapsizeChess) field(game(), "m_Pos");
	}

	/** Waits until the co tuong screen shows pc on sq, its move drawn. */
	void waitPiece(int sq, int pc) {
		app.runUntil("piece " + pc + " on " + sq, () -> board()[sq] == pc && !(Boolean) field(game(), "moveFlag"), 10000);
	}

	/** Waits until the co up screen has a piece on cell (x, y) and has drawn its move. */
	void waitCell(int y, int x) {
		app.runUntil("a piece on " + x + "," + y, () -> pos().square[y][x] != 0 && playing(), 10000);
	}

	/** Taps the co tuong board where the screen draws square sq. */
	void tapSquare(int sq) {
		if ((Boolean) field(game(), "flipped"))
			sq = Position.SQUARE_FLIP(sq);
		tap(Position.FILE_X(sq) - Position.FILE_LEFT, Position.RANK_Y(sq) - Position.RANK_TOP);
	}

	/** Taps the co up board where the screen draws cell sq (x + y << 4). */
	void tapCell(int sq) {
		if ((Boolean) field(game(), "flipped"))
			sq = CapsizeChess.SQUARE_FLIP(sq);
		tap(CapsizeChess.GET_X(sq), CapsizeChess.GET_Y(sq));
	}

	void tap(int x, int y) {
		Object g = game();
		app.tap((Integer) field(g, "left") + x * (Integer) field(g, "squareWidth"), (Integer) field(g, "top") + y * (Integer) field(g, "squareHeight"));
	}

	/** Clicks an item of the options menu, or of its submenu while that is open. */
	void menu(int item) {
		if (menu == null || !menu.isShowing())
			app.click(R.id.imgOption);
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** In the open settings submenu: vibration off and on again; the submenu closed. */
	void vibrateTwice() {
		boolean vibrate = Screen.s_isVibrate;
		menu(2);
		menu(2);
		menu.dismiss();
		assertEquals(vibrate, Screen.s_isVibrate);
		assertEquals(vibrate ? '0' : '1', Game.s_instance.LoadGame("CCOptions", "").charAt(3));
	}

	/** A new account at table 1 of room 1 (its host if it is the first there). */
	static GameServerTest.Client seat(String name) throws Exception {
		GameServerTest.Client c = new GameServerTest.Client(new Socket("game-server.example", 9999));
		c.send(Protocol.AUTHENTICATE, "otv", "ABCDEFGHI", "accesscode", "chess", "signature",
				new SecureInfo().GenSignature("111111", "chess", "ABCDEFGHI", "222222"), "version", 1);
		c.send(Protocol.SIGN_UP, "username", name, "password", "pw-" + name, "email", name + "@mail.example",
				"sex", true, "imei", "", "pid", "", "address", "");
		c.id = (Integer) c.expect(Protocol.SIGN_UP_ACCEPTED).get("id");
		c.send(Protocol.REQUEST_MOVE_SECTION, "section", Section.TABLE.ordinal(), "sectionID", 100);
		c.expect(Protocol.MOVE_TO_SECTION);
		c.expect(Protocol.MOVE_TO_SECTION);
		return c;
	}
}
