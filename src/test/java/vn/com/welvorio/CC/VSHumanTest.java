/*
 * Plays two-player games on one device through the real screens. open() saves options, then enters
 * Co tuong or Co up. point() turns board coordinates into screen taps using the screen's private
 * left, top and square sizes. move() waits until the move list and state show the move was taken.
 * Board state is read through Steps.field, and replay() builds the exact bytes a saved replay file
 * must hold, so saveReplay's file is compared byte for byte. Preferences such as CCReplay are
 * saved before a game or read after it to show which saves a game touches.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import vn.com.welvorio.CC.Screen_VSHuman_Capsize.CapsizeState;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.SaveLoadData;

/**
 * Two players on one device, from the main menu: Offline, Co tuong or Co up, two players. Moves are
 * two taps on the board; the pause menu, the popups and the dialogs are clicked as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppDriver.Display.class, qualifiers = "w480dp-h800dp-mdpi")
public class VSHumanTest {
	AppDriver app;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}


	/** Main menu (the first-run form skipped by saved options), Offline, then the given game. */
	void open(int game) {
		save("CCOptions", "0000");
		app = AppDriver.start();
		app.waitScreen(Screen_Mainmenu.class);
		app.click(R.id.btnOffline);
		// game is the view id of the game button, clicked between Offline and the two-player
		// button.
		app.click(game);
		app.click(R.id.btnVSPLAYER);
	}

	static void save(String key, String value) {
		SaveLoadData.Save(RuntimeEnvironment.getApplication(), key, value);
	}

	static String load(String key) {
		return SaveLoadData.Load(RuntimeEnvironment.getApplication(), key, null);
	}

	/** Taps the board point (x, y), x 0..8 from the left, y 0..9 from the top, and waits until the screen had it. */
	void point(Object screen, int x, int y) {
		// The tap goes to the top-left corner of the square's cell. For example, with left 20 and
		// squareWidth 50, x 4 is tapped at 20 + 4 * 50 = 220.
		app.tap((Integer) Steps.field(screen, "left") + x * (Integer) Steps.field(screen, "squareWidth"),
				(Integer) Steps.field(screen, "top") + y * (Integer) Steps.field(screen, "squareHeight"));
		// The tap is queued in m_lstTouchEvent of Game.s_input, and the wait ends once the screen
		// has consumed the list.
		app.runUntil("the tap", () -> ((List<?>) Steps.field(Game.s_input, "m_lstTouchEvent")).isEmpty(), 5000);
	}

	void move(Screen_VSHuman s, int x1, int y1, int x2, int y2, int n) {
		point(s, x1, y1);
		point(s, x2, y2);
		// n is the move count expected after the move. Passing the unchanged count for a refused
		// move lets the wait pass at once, and the board is then checked. The next tap waits for
		// phase 1 and a cleared moveFlag.
		app.runUntil("move " + n, () -> moves(s).size() == n && s.getPhase() == 1 && !(Boolean) Steps.field(s, "moveFlag"), 10000);
	}

	void move(Screen_VSHuman_Capsize s, int x1, int y1, int x2, int y2, int n) {
		point(s, x1, y1);
		point(s, x2, y2);
		app.runUntil("move " + n, () -> s.m_Pos.m_MoveList.size() == n && s.m_State == CapsizeState.PLAYING, 15000);
	}

	static List<?> moves(Screen_VSHuman s) {
		return (List<?>) Steps.field(s, "m_MoveList");
	}

	static byte[] squares(Screen_VSHuman s) {
		// The board bytes come from the screen's Search position, the same array the engine works
		// on.
		return ((Search) Steps.field(s, "search")).pos.squares;
	}

	static int sq(int x, int y) {
		// Board x and y are shifted by 3 on each axis, so (0, 0) is COORD_XY(3, 3).
		return Position.COORD_XY(x + 3, y + 3);
	}

	/** The pause menu's items: 0 help, 1 restart, 2 save replay now, 3 end. */
	void menu(int item) {
		app.click(R.id.imgMenu);
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((LinearLayout) w.getContentView()).getChildAt(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	Dialog dialogWith(int id) {
		app.runUntil("dialog view " + id, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null;
		}, 15000);
		return ShadowDialog.getLatestDialog();
	}

	/** Both player names, OK, then the file name, OK; returns the file written in that folder. */
	File saveReplay(String folder, String file) {
		((EditText) dialogWith(R.id.edtHostNameInput).findViewById(R.id.edtHostNameInput)).setText("An");
		((EditText) dialogWith(R.id.edtOppNameInput).findViewById(R.id.edtOppNameInput)).setText("Binh");
		app.clickInDialog(R.id.btnOK);
		((EditText) dialogWith(R.id.edtInput).findViewById(R.id.edtInput)).setText(file);
		app.clickInDialog(R.id.btnOK);
		// The file is expected under WelvoRioChess/Replays/<folder> in external storage, named as
		// typed in the input popup.
		return new File(Environment.getExternalStorageDirectory(), "WelvoRioChess/Replays/" + folder + "/" + file);
	}

	/** The replay file: header, both names each ended by the separator, then 16-bit values low byte first. */
	static byte[] replay(String header, int[]... values) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The header is written as bytes in the default charset with no length or end mark, and
		// the names follow directly.
		b.write(header.getBytes());
		b.write("An".getBytes("UTF-16LE"));
		b.write("!@#):>".getBytes());
		b.write("Binh".getBytes("UTF-16LE"));
		b.write("!@#):>".getBytes());
		for (int[] list : values)
			for (int v : list) {
				// Each value takes two bytes, low byte first; for example, 0x1234 is written as
				// 0x34 then 0x12. Bits above 16 are dropped.
				b.write(v & 255);
				b.write((v >> 8) & 255);
			}
		return b.toByteArray();
	}

	static int mv(int x1, int y1, int x2, int y2) {
		// mv uses the same shifted squares as sq(). cmv below uses CapsizeChess's own COORD_XY
		// with no shift.
		return Position.MOVE(sq(x1, y1), sq(x2, y2));
	}

	static int cmv(int x1, int y1, int x2, int y2) {
		return CapsizeChess.MOVE(CapsizeChess.COORD_XY(x1, y1), CapsizeChess.COORD_XY(x2, y2));
	}

	@Test
	public void coTuongMovesUndoSaveReplayLeaveAndContinue() throws Exception {
		open(R.id.btnCoTuong);
		Screen_VSHuman s = app.waitScreen(Screen_VSHuman.class);
		app.runUntil("the board", () -> s.getPhase() == 1, 10000);
		move(s, 1, 7, 4, 7, 1);
		// an advisor goes only diagonally: the straight step is refused
		move(s, 3, 0, 3, 1, 1);
		move(s, 3, 0, 4, 1, 2);
		assertEquals(0, squares(s)[sq(3, 1)]);
		assertEquals(16 + 2, squares(s)[sq(4, 1)]);
		// The piece from (4,7) goes to (4,3) and gives check. The undo then removes only this
		// move, putting 16 + 7 back on (4,3) and 8 + 6 back on (4,7).
		move(s, 4, 7, 4, 3, 3);
		assertTrue(((Search) Steps.field(s, "search")).pos.inCheck());
		app.click(R.id.imgUndo);
		app.runUntil("the undo", () -> moves(s).size() == 2, 5000);
		assertEquals(16 + 7, squares(s)[sq(4, 3)]);
		assertEquals(8 + 6, squares(s)[sq(4, 7)]);
		menu(0);
		app.clickInDialog(R.id.btnOK);
		menu(2);
		File f = saveReplay("CoTuong", "t1.lv");
		// The replay holds only the two moves left after the undo, not the move that was taken
		// back.
		byte[] want = replay("LVClassicReplay", new int[] { mv(1, 7, 4, 7), mv(3, 0, 4, 1) });
		app.runUntil("the replay file", () -> f.length() == want.length, 5000);
		assertArrayEquals(want, Files.readAllBytes(f.toPath()));
		app.clickInDialog(R.id.btnOK);
		// End, confirmed: the game is kept, and offered again
		menu(3);
		app.clickInDialog(R.id.btnOK);
		app.waitScreen(Screen_OfflineCotuong.class);
		app.click(R.id.btnVSPLAYER);
		// OK accepts the offer to continue the kept game, whose moves and board must match the
		// first screen's exactly.
		app.clickInDialog(R.id.btnOK);
		Screen_VSHuman s2 = app.waitScreen(Screen_VSHuman.class);
		app.runUntil("the board", () -> s2.getPhase() == 1, 10000);
		assertEquals(moves(s), moves(s2));
		assertArrayEquals(squares(s), squares(s2));
		move(s2, 4, 7, 4, 3, 3);
		menu(1);
		// Restart empties the move list and sets up the start again: 8 + 6 on (1,7) and 16 + 7 on
		// (4,3).
		app.runUntil("a new game", () -> moves(s2).isEmpty() && s2.getPhase() == 1, 5000);
		assertEquals(8 + 6, squares(s2)[sq(1, 7)]);
		assertEquals(16 + 7, squares(s2)[sq(4, 3)]);
	}

	@Test
	public void coTuongMateShowsTheResultSavesAndIsNotOfferedAgain() throws Exception {
		// CCData and CCReplay are saved before the game. CCReplay still reads "2|" afterwards, so
		// this game leaves that save untouched.
		save("CCData", "1|");
		save("CCReplay", "2|");
		open(R.id.btnCoTuong);
		Screen_VSHuman s = app.waitScreen(Screen_VSHuman.class);
		app.runUntil("the board", () -> s.getPhase() == 1, 10000);
		move(s, 1, 7, 1, 4, 1);
		move(s, 0, 0, 0, 1, 2);
		move(s, 1, 4, 2, 4, 3);
		move(s, 5, 0, 4, 1, 4);
		// The mating move is tapped directly instead of through move(), since the result dialog
		// ends the game and move() waits for phase 1.
		point(s, 2, 4);
		point(s, 2, 0);
		Dialog result = dialogWith(R.id.txtResult);
		assertEquals(Text.pool[1], ((TextView) result.findViewById(R.id.txtResult)).getText().toString());
		app.clickInDialog(R.id.btnSave);
		File f = saveReplay("CoTuong", "mate.lv");
		byte[] want = replay("LVClassicReplay", new int[] { mv(1, 7, 1, 4), mv(0, 0, 0, 1), mv(1, 4, 2, 4), mv(5, 0, 4, 1), mv(2, 4, 2, 0) });
		app.runUntil("the replay file", () -> f.length() == want.length, 5000);
		assertArrayEquals(want, Files.readAllBytes(f.toPath()));
		app.clickInDialog(R.id.btnOK);
		// After one save, btnSave is GONE, so a finished game can be saved only once.
		assertEquals(View.GONE, result.findViewById(R.id.btnSave).getVisibility());
		// the game against the computer keeps its save
		assertEquals("2|", load("CCReplay"));
		result.findViewById(R.id.btnOK).performClick();
		menu(3);
		app.clickInDialog(R.id.btnOK);
		app.waitScreen(Screen_OfflineCotuong.class);
		app.click(R.id.btnVSPLAYER);
		Screen_VSHuman s2 = app.waitScreen(Screen_VSHuman.class);
		// After a finished game, the two-player button starts a new game with no moves and no
		// offer to continue.
		assertEquals(0, moves(s2).size());
	}

	@Test
	public void coUpHiddenPiecesTurnUpUndoLeaveAndContinue() throws Exception {
		open(R.id.btnCoUp);
		Screen_VSHuman_Capsize s = app.waitScreen(Screen_VSHuman_Capsize.class);
		app.runUntil("the board", () -> s.m_State == CapsizeState.PLAYING, 10000);
		CapsizeChess c = s.m_Pos;
		// red's hidden cannon takes black's hidden horse over the hidden cannon: the captured piece is shown
		point(s, 1, 7);
		point(s, 1, 0);
		// The state passes through SHOW_CAPSIZED_PIECE before it returns to PLAYING with one move
		// recorded.
		app.runUntil("the captured piece shown", () -> s.m_State == CapsizeState.SHOW_CAPSIZED_PIECE, 10000);
		app.runUntil("the board", () -> c.m_MoveList.size() == 1 && s.m_State == CapsizeState.PLAYING, 10000);
		// m_RandomPos is read at row * 9 + column: the piece hidden on (1,7) is entry 7 * 9 + 1 =
		// 64, and it now stands face up on square[0][1], indexed [y][x].
		assertEquals((int) c.m_RandomPos.get(7 * 9 + 1), c.square[0][1]);
		assertFalse(c.isCapsized[0][1]);
		// a hidden pawn goes only forward on its side of the river: the step aside is refused
		move(s, 0, 3, 1, 3, 1);
		assertEquals(0, c.square[3][1]);
		// a hidden pawn turns face up on its first move
		move(s, 0, 3, 0, 4, 2);
		// The pawn from (0,3) now holds entry 3 * 9 = 27 of m_RandomPos on square[4][0], face up.
		assertEquals((int) c.m_RandomPos.get(3 * 9), c.square[4][0]);
		assertFalse(c.isCapsized[4][0]);
		app.click(R.id.imgUndo);
		app.runUntil("the undo", () -> c.m_MoveList.size() == 1, 5000);
		// The undo puts the value -7 back on (0,3) and hides the piece again.
		assertEquals(-7, c.square[3][0]);
		assertTrue(c.isCapsized[3][0]);
		move(s, 0, 3, 0, 4, 2);
		menu(0);
		app.clickInDialog(R.id.btnOK);
		menu(3);
		app.clickInDialog(R.id.btnOK);
		app.waitScreen(Screen_OfflineCoup.class);
		app.click(R.id.btnVSPLAYER);
		app.clickInDialog(R.id.btnOK);
		Screen_VSHuman_Capsize s2 = app.waitScreen(Screen_VSHuman_Capsize.class);
		app.runUntil("the board", () -> s2.m_State == CapsizeState.PLAYING, 10000);
		// The continued game must restore the hidden order, the moves, the board and the hidden
		// flags exactly.
		assertEquals(c.m_RandomPos, s2.m_Pos.m_RandomPos);
		assertEquals(c.m_MoveList, s2.m_Pos.m_MoveList);
		assertArrayEquals(c.square, s2.m_Pos.square);
		assertArrayEquals(c.isCapsized, s2.m_Pos.isCapsized);
	}

	@Test
	public void coUpContinuedGameEndsShowsTheResultAndSaves() throws Exception {
		// a saved game: the hidden pieces, then red's pawn turned up as a cannon and black's advisor as a pawn
		int[] hidden = { -3, -4, -4, -7, -7, -7, -2, -6, -3, -7, -7, -6, -5, -2, -5, 5, 6, 2, 4, 7, 3, 2, 7, 7, 6, 5, 7, 4, 3, 7 };
		// The saved value is built as the 30 hidden values, then the moves, each followed by "|".
		String saved = "";
		for (int p : hidden)
			saved += p + "|";
		saved += cmv(2, 6, 2, 5) + "|" + cmv(5, 0, 4, 1) + "|";
		save("CCVSHumanCapsizeReplay", saved);
		save("CCReplay", "2|");
		open(R.id.btnCoUp);
		// OK accepts the offer to continue the saved game.
		app.clickInDialog(R.id.btnOK);
		Screen_VSHuman_Capsize s = app.waitScreen(Screen_VSHuman_Capsize.class);
		app.runUntil("the board", () -> s.m_State == CapsizeState.PLAYING, 10000);
		// the cannon takes the hidden elephant over a hidden pawn: mate
		point(s, 2, 5);
		point(s, 2, 0);
		Dialog result = dialogWith(R.id.txtResult);
		assertEquals(CapsizeState.SHOW_RESULT, s.m_State);
		assertEquals(Text.pool[1], ((TextView) result.findViewById(R.id.txtResult)).getText().toString());
		app.clickInDialog(R.id.btnSave);
		File f = saveReplay("CoUp", "up.lv");
		// The capsize replay holds the hidden values first, then the three moves.
		byte[] want = replay("LVCapsizeReplay", hidden, new int[] { cmv(2, 6, 2, 5), cmv(5, 0, 4, 1), cmv(2, 5, 2, 0) });
		app.runUntil("the replay file", () -> f.length() == want.length, 5000);
		assertArrayEquals(want, Files.readAllBytes(f.toPath()));
		app.clickInDialog(R.id.btnOK);
		assertEquals("2|", load("CCReplay"));
		result.findViewById(R.id.btnOK).performClick();
		menu(1);
		app.runUntil("a new game", () -> s.m_Pos.m_MoveList.isEmpty() && s.m_State == CapsizeState.PLAYING, 5000);
		// Restart after the result puts CapsizeChess.STARTUP_BOARD back and empties the move list.
		assertArrayEquals(CapsizeChess.STARTUP_BOARD, s.m_Pos.square);
	}
}
