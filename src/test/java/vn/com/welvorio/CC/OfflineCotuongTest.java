/*
 * End-to-end tests of offline co tuong against the computer, and of where replay files land. Each
 * test drives the app through AppDriver and reads the game screen's private state through
 * Steps.field: the search position, the move list, the phase flags and the board geometry. That
 * state is used to wait for the player's turn and to turn shown columns and rows into tap
 * positions. The games covered are a move with its reply undone, a computer-first game ended and
 * continued, a saved mate-in-two played to its result and replay file, and a challenging replay
 * saved and listed.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;

/**
 * Offline co tuong against the computer, from the main menu through Screen_OfflineCotuong,
 * Screen_OptionNewGame and Screen_Game; and where the two replay writers put their files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppDriver.Display.class, qualifiers = "w480dp-h800dp-mdpi")
public class OfflineCotuongTest {
	/**
	 * Set by toCotuong or by the challenging test. stop skips it when a test failed before
	 * starting the app.
	 */
	AppDriver app;
	Screen_Game game;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}


	/**
	 * Read fresh on each call, so it reflects every move made since the last read.
	 */
	Position pos() {
		return ((Search) Steps.field(game, "search")).pos;
	}

	@SuppressWarnings("unchecked")
	List<Integer> moves() {
		// A copy, so a list the caller holds does not change as the game goes on.
		return new ArrayList<Integer>((List<Integer>) Steps.field(game, "m_MoveList"));
	}

	/** Waits until n moves are played and the player may move: no animation, no search. */
	void waitPlayer(int n) {
		app.runUntil("the player's turn", () -> moves().size() == n && (Integer) Steps.field(game, "phase") == 1
				&& !(Boolean) Steps.field(game, "moveFlag") && (Integer) Steps.field(game, "responseSound") < 0, 30000);
	}

	/** Taps the point at column x 0..8, row y 0..9 as the board shows them. */
	void tapPoint(int x, int y) {
		// Points are grid crossings: point (x, y) is at left + x * squareWidth, top + y *
		// squareHeight, so column 0 lies on left itself.
		app.tap((Integer) Steps.field(game, "left") + x * (Integer) Steps.field(game, "squareWidth"),
				(Integer) Steps.field(game, "top") + y * (Integer) Steps.field(game, "squareHeight"));
	}

	/** From the first-run form and the main menu to Offline, Co tuong. */
	void toCotuong() {
		app = AppDriver.start();
		// btnOK closes the first-run form; Offline and then Co tuong follow.
		app.click(R.id.btnOK);
		app.click(R.id.btnOffline);
		app.click(R.id.btnCoTuong);
	}

	void newGame(int first, int level) {
		toCotuong();
		app.click(R.id.btnVSCOM);
		app.waitScreen(Screen_OptionNewGame.class);
		// The option screen's spinners are waited for before use. A first of 0 lets the player
		// start; a first of 1 lets the computer start.
		app.runUntil("the spinners", () -> app.app.findViewById(R.id.spinner_level) != null, 15000);
		((Spinner) app.app.findViewById(R.id.spinner_playbefore)).setSelection(first);
		((Spinner) app.app.findViewById(R.id.spinner_level)).setSelection(level);
		app.click(R.id.btnPlay);
		game = app.waitScreen(Screen_Game.class);
	}

	/** Against the computer, then OK to continue the saved game. */
	void continueGame(int moves) {
		app.click(R.id.btnVSCOM);
		app.clickInDialog(R.id.btnOK);
		game = app.waitScreen(Screen_Game.class);
		waitPlayer(moves);
	}

	void pauseMenu(int item) {
		app.click(R.id.imgMenu);
		// The menu is the latest PopupWindow, and its LinearLayout children are the items in
		// order. Item 0 shows the help, 1 restarts, and 2 ends the game after an OK.
		PopupWindow menu = Shadows.shadowOf(app.app.getApplication()).getLatestPopupWindow();
		((LinearLayout) menu.getContentView()).getChildAt(item).performClick();
	}

	/** The file names the newest dialog's list (a replay viewer's browser) shows. */
	List<String> listed() {
		app.runUntil("the file list", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.FriendList) != null, 15000);
		// Rows are built through the adapter's getView, so they are read whether or not the list
		// has laid them out.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.FriendList);
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.txt_rankName)).getText().toString());
		return names;
	}

	@Test
	public void movesAndReplyThenUndoBackToTheStart() throws Exception {
		newGame(0, 2);
		waitPlayer(0);
		pauseMenu(0);
		app.runUntil("the help", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txtGameHelp) != null, 15000);
		app.clickInDialog(R.id.btnOK);
		// A copy of the start board, compared with the board after Undo.
		byte[] start = pos().squares.clone();
		tapPoint(1, 7); // the left cannon
		tapPoint(2, 5); // not on its lines: refused
		tapPoint(4, 7); // to the middle file
		waitPlayer(2);
		app.saveScreen("game-reply");
		// Tapping shown column 1, row 7 and then column 4, row 7 recorded the move from
		// COORD_XY(4, 10) to COORD_XY(7, 10). Board coordinates are the shown ones plus 3 on each
		// axis.
		assertEquals(Position.MOVE(Position.COORD_XY(4, 10), Position.COORD_XY(7, 10)), (int) moves().get(0));
		int reply = moves().get(1);
		assertEquals(14, pos().squares[Position.COORD_XY(7, 10)]);
		// Piece codes above 16 are black, as the codes in the mate test show. So the reply moved a
		// black piece and left its source square empty.
		assertTrue(pos().squares[Position.DST(reply)] > 16);
		assertEquals(0, pos().squares[Position.SRC(reply)]);
		// Level 2 thinks for 1.6 s: the clock shows it.
		assertTrue((Long) Steps.field(game, "time1") >= 1);

		app.click(R.id.imgUndo);
		waitPlayer(0);
		// Undo takes back both the player's move and the reply, so the board equals the start and
		// the list is empty.
		assertArrayEquals(start, pos().squares);
		assertEquals(0, moves().size());
	}

	@Test
	public void computerFirstThenEndAndContinueTheSamePosition() throws Exception {
		newGame(1, 0);
		// The computer opened, so one move is played before the player's turn.
		waitPlayer(1);
		// Black plays from the bottom: its left cannon (as shown) to the middle file.
		tapPoint(7, 7);
		tapPoint(4, 7);
		// Three moves by now: the computer's, the player's, and the computer's again.
		waitPlayer(3);
		byte[] board = pos().squares.clone();
		List<Integer> played = moves();

		// Item 2 ends the game once its dialog is confirmed, and leads back to the Co tuong
		// screen, from which the game is continued.
		pauseMenu(2);
		app.clickInDialog(R.id.btnOK);
		app.waitScreen(Screen_OfflineCotuong.class);
		continueGame(3);
		// The player is black, so the continued board is still flipped and side 1 is to move.
		assertTrue(game.flipped);
		assertArrayEquals(board, pos().squares);
		assertEquals(1, pos().sdPlayer);
		assertEquals(played, moves());
		// Nothing played since it went on: Undo has nothing to take back, the moves stay for the replay.
		app.click(R.id.imgUndo);
		assertEquals(played, moves());

		// Restart: the computer opens again from the start position.
		pauseMenu(1);
		// After Restart the computer opens again, so one move is awaited. The board must equal the
		// start position with that move applied.
		waitPlayer(1);
		Position start = new Position();
		start.fromFen(Position.STARTUP_FEN[0]);
		start.makeMove(moves().get(0));
		assertArrayEquals(start.squares, pos().squares);
	}

	@Test
	public void mateShowsTheResultAndItsReplayIsSavedWhereTheViewerLooks() throws Exception {
		// A game in progress saved as the program saves it: red to move, mate in two.
		byte[] data = new byte[512];
		data[0] = 1;
		data[256 + Position.COORD_XY(6, 3)] = 17; // black king
		data[256 + Position.COORD_XY(6, 9)] = 23; // black pawn
		data[256 + Position.COORD_XY(5, 4)] = 13; // red chariots
		data[256 + Position.COORD_XY(8, 4)] = 13;
		data[256 + Position.COORD_XY(7, 4)] = 15; // red pawn
		data[256 + Position.COORD_XY(6, 11)] = 9; // red king
		StringBuilder saved = new StringBuilder();
		for (byte b : data)
			saved.append(b).append('|');
		toCotuong();
		// Written after toCotuong, so Game.s_instance exists; continueGame then waits for zero
		// moves.
		Game.s_instance.SaveGame("CCData", saved.toString());
		Game.s_instance.SaveGame("CCReplay", "");
		continueGame(0);

		// The chariot at shown (2, 1), which is square COORD_XY(5, 4), goes down to row 7.
		tapPoint(2, 1);
		tapPoint(2, 7);
		waitPlayer(2);
		// Black's one legal move, the pawn forward, checks: the check is shown.
		assertEquals(Position.MOVE(Position.COORD_XY(6, 9), Position.COORD_XY(6, 10)), (int) moves().get(1));
		assertTrue((Boolean) Steps.field(game, "m_isCheck"));
		// The same chariot moves from (2, 7) across to (3, 7), where the pawn now stands after its
		// move to COORD_XY(6, 10).
		tapPoint(2, 7);
		tapPoint(3, 7); // takes the pawn: mate
		app.runUntil("the result", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txtResult) != null, 15000);
		app.saveScreen("game-result");
		assertEquals(Text.pool[1], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtResult)).getText().toString());

		app.clickInDialog(R.id.btnSave);
		app.runUntil("the file name", () -> ShadowDialog.getLatestDialog().findViewById(R.id.edtInput) != null, 15000);
		// The file name the prompt offers is kept, to find the file afterwards.
		String name = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtInput)).getText().toString();
		app.clickInDialog(R.id.btnOK);
		app.runUntil("replay saved", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txtInfo) != null, 15000);
		assertEquals(Text.pool[415], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtInfo)).getText().toString());
		pauseMenu(2);
		app.clickInDialog(R.id.btnOK);
		// Storage is reported mounted before the viewer opens. The file is then read from under
		// the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.click(R.id.btnWatchReplay);
		app.waitScreen(Screen_Replay.class);
		assertTrue(listed().contains(name));
		byte[] file = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "WelvoRioChess/Replays/CoTuong/" + name).toPath());
		// Player names are written as UTF-16LE bytes. Reading them as ISO-8859-1 turns each byte
		// into one char, so the header is 15 + 12 + 6 + 6 + 6 = 45 chars and bytes.
		String header = "LVClassicReplay" + new String("Player".getBytes("UTF-16LE"), "ISO-8859-1") + "!@#):>"
				+ new String("COM".getBytes("UTF-16LE"), "ISO-8859-1") + "!@#):>";
		assertEquals(header, new String(file, 0, header.length(), "ISO-8859-1"));
		// Three moves of two bytes each follow, for 51 bytes in all.
		assertEquals(header.length() + 3 * 2, file.length);
		int last = moves().get(2);
		// Each move is stored low byte first. For example, a move 0x1234 would end the file with
		// 0x34 and then 0x12.
		assertEquals(last & 255, file[file.length - 2] & 255);
		assertEquals(last >> 8, file[file.length - 1] & 255);
	}

	@Test
	public void aChallengingReplaySavedIsListedByTheSolveScreen() throws Exception {
		// Storage is reported mounted from the start, before anything is saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = AppDriver.start();
		app.click(R.id.btnOK);
		app.click(R.id.btnOffline);
		app.click(R.id.btnCoThe);
		app.click(R.id.btnVSPLAYER);
		Screen_CreateChallengingReplay create = app.waitScreen(Screen_CreateChallengingReplay.class);
		// What the save dialog keeps, then the file name prompt's OK.
		for (String[] f : new String[][] { { "m_strReplayName", "Puzzle" }, { "m_strDetails", "Red mates" },
				{ "m_strStartupFen", "4k4/9/9/9/9/9/9/9/4R4/3K5 w" } }) {
			Field field = Screen_CreateChallengingReplay.class.getDeclaredField(f[0]);
			field.setAccessible(true);
			field.set(create, f[1]);
		}
		// OnPopUpEnd is called directly with what the file name prompt would return: the caller
		// inputfilename, OK, and the name. The dialog it then opens is confirmed.
		PopUpResult res = new PopUpResult();
		res.setCallerName("inputfilename");
		res.setChosenIcon(PopUpIcon.OK);
		res.setInput("puzzle1.lv");
		create.OnPopUpEnd(res);
		app.clickInDialog(R.id.btnOK);

		// The back key here gets a null KeyEvent. Its dialog's OK leads back to the screen holding
		// btnWatchReplay.
		app.app.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		app.clickInDialog(R.id.btnOK);
		app.click(R.id.btnWatchReplay);
		app.waitScreen(Screen_SolveChallengingReplay.class);
		assertTrue(listed().contains("puzzle1.lv"));
	}
}
