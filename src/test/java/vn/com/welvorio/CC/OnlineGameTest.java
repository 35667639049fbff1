package vn.com.welvorio.CC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Proxy;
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

import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.network.Peer;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * Online games from the program's start: the app signs up as ann and comes to
 * table 1 of room 1, where bob, a {@link Peer} speaking the protocol through Package and
 * ProtocolHandler, is host. The stand-in server runs in the test (OnlineDriver).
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
	Peer bob;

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
		play(0);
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
		settings();
		tapSquare(0x3A);
		tapSquare(0x59);
		assertEquals(Arrays.asList(0x3A, 0x59), annsMove());
		Steps.option(app, Text.pool[198]);
		Dialog result = result();
		assertEquals(Html.fromHtml(Font.replaceWithValue(Text.pool[126], new Object[] { "bob", "+10", "+90", "ann", "+0", "-110" })).toString(),
				((TextView) result.findViewById(R.id.txtStatisticsResult)).getText().toString());
		app.clickInDialog(R.id.btnSave);
		Steps.input(app, "ann.lv");
		File saved = new File(Environment.getExternalStorageDirectory(), "WelvoRioChess/Replays/CoTuong/ann.lv");
		app.runUntil("the replay", saved::exists, 10000);
		byte[] replay = Files.readAllBytes(saved.toPath());
		assertArrayEquals(new byte[] { (byte) 0xA4, (byte) 0xA7, 0x54, 0x57, (byte) 0xC4, (byte) 0xA5, 0x3A, 0x59 },
				Arrays.copyOfRange(replay, replay.length - 8, replay.length));
		result.findViewById(R.id.btnOK).performClick();
		((RatingBar) Steps.dialogWith(app, R.id.rtVote).findViewById(R.id.rtVote)).setRating(4);
		app.clickInDialog(R.id.btnOK);
		app.waitScreen(Screen_Table.class);
		bob.send(Protocol.GET_PLAYER_INFO, "userid", bob.id);
		assertEquals(1, ((int[]) bob.expect(Protocol.PLAYER_INFO).get("rating"))[3]);
	}

	@Test
	public void drawOfferRefusedThenOneAcceptedEndsDrawn() throws Exception {
		play(0);
		bob.send(Protocol.REQUEST_MOVE, "frompos", 0xA4, "topos", 0xA7);
		waitPiece(0xA7, 14);
		Steps.option(app, Text.pool[201]);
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
		int[] layout = play(1);
		bob.send(Protocol.REQUEST_MOVE, "frompos", 0x60, "topos", 0x50);
		waitCell(5, 0);
		assertEquals(layout[15], pos().square[5][0]);
		// ann picks her soldier, then changes to fast moves: a stray tap moves nothing
		tapCell(0x30);
		settings();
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
		Peer cleo = seat("cleo");
		for (Peer c : new Peer[] { bob, cleo })
			c.send(Protocol.REQUEST_READY_STATE, "readystate", true);
		while (!(Boolean) bob.expect(Protocol.TABLE_READY_STATE).get("isoppready")) continue;
		bob.send(Protocol.REQUEST_START_GAME);
		for (Peer c : new Peer[] { bob, cleo }) {
			c.expect(Protocol.READY);
			c.send(Protocol.IS_READY);
		}
		bob.expect(Protocol.START_GAME);
		bob.send(Protocol.REQUEST_MOVE, "frompos", 0xA4, "topos", 0xA7);
		cleo.expect(Protocol.MOVE);
		cleo.send(Protocol.REQUEST_MOVE, "frompos", 0x54, "topos", 0x57);
		cleo.expect(Protocol.MOVE);
		toTable();
		app.waitScreen(Screen_OnlineGame.class);
		app.runUntil("the game", this::playing, 15000);
		assertEquals(Arrays.asList(14, 22), Arrays.asList((int) board()[0xA7], (int) board()[0x57]));
		// the screen's layout and the game's, as a seated player has them: none more for the frames before the game came
		assertEquals(2, ((ViewGroup) app.app.findViewById(R.id.WrapperLayout)).getChildCount());
		bob.send(Protocol.REQUEST_MOVE, "frompos", 0xC4, "topos", 0xA5);
		waitPiece(0xA5, 12);
		cleo.send(Protocol.REQUEST_LOSE);
		assertEquals(resigned("cleo", "bob"), ((TextView) result().findViewById(R.id.txtResult)).getText().toString());
		app.clickInDialog(R.id.btnOK);
		app.waitScreen(Screen_Table.class);
		cleo.close();
	}

	@Test
	public void hostsBetFromTheOptionsIsToldToTheOtherSeatAndMovesTheResultsMoney() throws Exception {
		// bob takes the opponent's seat, so ann comes in as host
		bob.send(Protocol.REQUEST_CHANGE_POSITION_IN_TABLE, "position", 1);
		toTable();
		app.waitScreen(Screen_Table.class);
		// the options dialog starts from the table's values: its time comes after its bet
		app.runUntil("the table's time", () -> Steps.text(app, R.id.time_per_game_value).equals("15 " + Text.pool[177]), 15000);
		app.click(R.id.img_hostoptionsset);
		Dialog options = Steps.dialogWith(app, R.id.et_bet_money);
		// a bet too long for a number is refused as one that is not there
		Steps.type(options, R.id.et_bet_money, "99999999999999999999");
		app.clickInDialog(R.id.bt_ok);
		assertEquals(Text.pool[185], ((TextView) options.findViewById(R.id.tv_error)).getText().toString());
		Steps.type(options, R.id.et_bet_money, "300");
		app.clickInDialog(R.id.bt_ok);
		assertEquals(300L, bob.expect(Protocol.TABLE_BET_MONEY).get("betmoney"));
		app.click(R.id.img_host_ready);
		bob.send(Protocol.REQUEST_READY_STATE, "readystate", true);
		app.click(R.id.img_startgame);
		bob.expect(Protocol.READY);
		bob.send(Protocol.IS_READY);
		bob.expect(Protocol.START_GAME);
		app.runUntil("the game", this::playing, 15000);
		bob.send(Protocol.REQUEST_LOSE);
		assertEquals(Html.fromHtml(Font.replaceWithValue(Text.pool[126], new Object[] { "ann", "+10", "+270", "bob", "+0", "-330" })).toString(),
				((TextView) result().findViewById(R.id.txtStatisticsResult)).getText().toString());
	}

	@Test
	public void observersKeepTheirPlacesWhenOneLeaves() throws Exception {
		toTable();
		app.waitScreen(Screen_Table.class);
		app.runUntil("ann seated", () -> Steps.text(app, R.id.name_opp).equals("ann"), 15000);
		Peer cleo = seat("cleo");
		app.runUntil("cleo", () -> Steps.text(app, R.id.name_ob1).equals("cleo"), 15000);
		Peer dan = seat("dan");
		app.runUntil("dan", () -> Steps.text(app, R.id.name_ob2).equals("dan"), 15000);
		cleo.close();
		app.runUntil("cleo gone", () -> !Steps.text(app, R.id.name_ob1).equals("cleo"), 15000);
		assertEquals("dan", Steps.text(app, R.id.name_ob2));
		dan.close();
	}

	/** ann from the main menu to bob's table. */
	void toTable() {
		on.toHall("ann");
		on.item(R.id.RoomList, 1);
		app.waitScreen(Screen_Room.class);
		on.item(R.id.gridView_tablelist, 0);
	}

	/** ann sits at bob's table and gets ready; bob starts a co tuong (0) or co up (1) game. Returns the co up layout. */
	int[] play(int gameType) throws Exception {
		bob.send(Protocol.REQUEST_GAME_TYPE, "gametype", gameType);
		toTable();
		app.waitScreen(Screen_Table.class);
		// the button shows with the table's info and answers once the seats' PLAYER_INFO came
		app.runUntil("the ready button", () -> app.app.findViewById(R.id.img_opp_ready) != null
				&& app.app.findViewById(R.id.img_opp_ready).hasOnClickListeners(), 15000);
		app.click(R.id.img_opp_ready);
		bob.send(Protocol.REQUEST_READY_STATE, "readystate", true);
		while (!(Boolean) bob.expect(Protocol.TABLE_READY_STATE).get("isoppready")) continue;
		bob.send(Protocol.REQUEST_START_GAME);
		bob.expect(Protocol.READY);
		bob.send(Protocol.IS_READY);
		int[] layout = gameType == 1 ? (int[]) bob.expect(Protocol.CAPSIZE_RANDOME_POS).get("randompos") : null;
		bob.expect(Protocol.START_GAME);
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
		return Steps.dialogWith(app, R.id.txtStatisticsResult);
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
		return g instanceof Screen_OnlineGame ? (Integer) Steps.field(g, "phase") == 1
				: g != null && "PLAYING".equals(Steps.field(g, "m_CapsizeState").toString());
	}

	Object game() {
		Object s = Game.s_instance.getCurrentScreen();
		return s instanceof Screen_OnlineGame || s instanceof Screen_OnlineCapsizeGame ? s : null;
	}


	byte[] board() {
		return ((Search) Steps.field(game(), "search")).pos.squares;
	}

	CapsizeChess pos() {
		return (CapsizeChess) Steps.field(game(), "m_Pos");
	}

	/** Waits until the co tuong screen shows pc on sq, its move drawn. */
	void waitPiece(int sq, int pc) {
		app.runUntil("piece " + pc + " on " + sq, () -> board()[sq] == pc && !(Boolean) Steps.field(game(), "moveFlag"), 10000);
	}

	/** Waits until the co up screen has a piece on cell (x, y) and has drawn its move. */
	void waitCell(int y, int x) {
		app.runUntil("a piece on " + x + "," + y, () -> pos().square[y][x] != 0 && playing(), 10000);
	}

	/** Taps the co tuong board where the screen draws square sq. */
	void tapSquare(int sq) {
		if ((Boolean) Steps.field(game(), "flipped"))
			sq = Position.SQUARE_FLIP(sq);
		tap(Position.FILE_X(sq) - Position.FILE_LEFT, Position.RANK_Y(sq) - Position.RANK_TOP);
	}

	/** Taps the co up board where the screen draws cell sq (x + y << 4). */
	void tapCell(int sq) {
		if ((Boolean) Steps.field(game(), "flipped"))
			sq = CapsizeChess.SQUARE_FLIP(sq);
		tap(CapsizeChess.GET_X(sq), CapsizeChess.GET_Y(sq));
	}

	void tap(int x, int y) {
		Object g = game();
		app.tap((Integer) Steps.field(g, "left") + x * (Integer) Steps.field(g, "squareWidth"), (Integer) Steps.field(g, "top") + y * (Integer) Steps.field(g, "squareHeight"));
	}

	/** The settings submenu: fast moves; vibration off and on again (it is on at first). */
	void settings() {
		Steps.option(app, Text.pool[455] + " >>");
		Steps.choose(app, Text.pool[432] + " " + Text.pool[434]);
		Steps.choose(app, Text.pool[451] + ": " + Text.pool[162]);
		Steps.choose(app, Text.pool[451] + ": " + Text.pool[163]);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		assertTrue(Screen.s_isVibrate);
		assertEquals('0', Game.s_instance.LoadGame("CCOptions", "").charAt(3));
	}

	/** A new account at table 1 of room 1 (its host if it is the first there). */
	static Peer seat(String name) throws Exception {
		Peer p = new Peer(name, false);
		p.send(Protocol.REQUEST_MOVE_SECTION, "section", Section.TABLE.ordinal(), "sectionID", 100);
		p.expect(Protocol.MOVE_TO_SECTION);
		return p;
	}
}
