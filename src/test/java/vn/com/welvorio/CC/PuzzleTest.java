/*
 * Plays the offline puzzle screens through the UI, tapping pixel positions worked out from the
 * screen's own layout fields, which are read by reflection. open walks the menus to the create or
 * solve screen, and place and point turn tray slots and board points into taps. tap, computerMoved
 * and popup wait on the render thread's tick or the newest dialog, so assertions see settled
 * state. The file browser and quick-action helpers come from a ReplayTest instance sharing this
 * AppDriver, and a puzzle saved on the create screen is loaded in the solver.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import vn.com.welvorio.framework.RenderView;

/** Offline puzzles (co the): create and solve. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppDriver.Display.class, qualifiers = "w480dp-h800dp-mdpi")
public class PuzzleTest {
	/**
	 * Null until open runs, so stop skips tests that failed before starting the app.
	 */
	AppDriver app;
	/**
	 * Used only for its browser and menu helpers; open hands it the same AppDriver.
	 */
	ReplayTest browser = new ReplayTest();
	/**
	 * The screen whose fields get reads. It must point at the current screen before place, point
	 * or get is used there.
	 */
	Object screen;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}

	/** From the main menu: Offline, Co the, then create or solve. */
	void open(int button) {
		// External storage is marked mounted before the app starts, so puzzles can be saved to it
		// and listed from it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		browser.app = app = AppDriver.start();
		app.click(R.id.btnOK);
		app.click(R.id.btnOffline);
		app.click(R.id.btnCoThe);
		app.click(button);
	}

	int get(String name) {
		// Throws if the field does not hold an Integer; only int layout fields are read this way.
		return (Integer) Steps.field(screen, name);
	}

	/** Takes the piece of the tray (red or black) slot and puts it on the board point x, y. */
	void place(boolean red, int slot, int x, int y) {
		int sw = get("squareWidth"), sh = get("squareHeight");
		// Taps the centre of the tray cell. With squares 40 wide, slot 2 lies at the tray's x plus
		// 2·40 + 20 = 100.
		tap(get(red ? "m_iRedTrayX" : "m_iBlackTrayX") + slot * sw + sw / 2, get(red ? "m_iRedTrayY" : "m_iBlackTrayY") + sh / 2);
		point(x, y);
	}

	void point(int x, int y) {
		// Board points are intersections, so the tap lands exactly at left + x squares and top + y
		// squares, not on a cell centre. Row y 0 is black's back rank.
		tap(get("left") + x * get("squareWidth"), get("top") + y * get("squareHeight"));
	}

	/** A tap the screen takes: each touch waits until the render thread has run a frame with it. */
	void tap(int x, int y) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			app.touch(action, x, y);
			// Both down and up wait for the tick to pass its value by two, not one. A frame that
			// was already running when the touch came cannot satisfy the wait alone.
			int tick = RenderView.GetTick();
			app.runUntil("a frame", () -> RenderView.GetTick() >= tick + 2, 5000);
		}
	}

	/** Waits until the computer has played and n moves stand. */
	void computerMoved(Screen_SolveChallengingReplay solve, int n) {
		// The search thread adds the move before it sets the rest, so the state must hold for two frames.
		int[] since = { -1 };
		// The settled state is: n moves in the list, phase 1, moveFlag false and responseSound
		// back at -999.
		app.runUntil("the computer's move", () -> {
			boolean shown = ((List<?>) Steps.field(solve, "m_MoveList")).size() == n && solve.getPhase() == 1
					&& !(Boolean) Steps.field(solve, "moveFlag") && (Integer) Steps.field(solve, "responseSound") == -999;
			// since keeps the tick at which the state was first seen and resets to -1 whenever the
			// state breaks, so a flicker restarts the two-frame count.
			since[0] = !shown ? -1 : since[0] < 0 ? RenderView.GetTick() : since[0];
			return shown && RenderView.GetTick() >= since[0] + 2;
		}, 15000);
	}

	/** The text of the newest popup, once it shows. */
	String popup() {
		// Waits until the newest dialog is showing and contains txtInfo, then returns that view's
		// text.
		app.runUntil("a popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txtInfo) != null, 5000);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtInfo)).getText().toString();
	}

	@Test
	public void builtPuzzleIsSavedAndLoadsInTheSolver() throws Exception {
		open(R.id.btnVSPLAYER);
		screen = app.waitScreen(Screen_CreateChallengingReplay.class);
		// A king outside its palace is refused.
		place(true, Screen_CreateChallengingReplay.RED_GENERAL, 4, 5);
		place(true, Screen_CreateChallengingReplay.RED_GENERAL, 4, 9);
		// Black tray slots are numbered by the piece constant minus 7.
		place(false, Screen_CreateChallengingReplay.BLACK_GENERAL - 7, 3, 0);
		place(true, Screen_CreateChallengingReplay.RED_CHARIOT, 0, 9);
		// Tapping a placed piece and then another point moves it: the chariot goes from (0, 9) to
		// (0, 5).
		point(0, 9);
		point(0, 5);
		place(false, Screen_CreateChallengingReplay.BLACK_HORSE - 7, 6, 2);
		// The black horse is selected and then removed, leaving only the two generals and the
		// chariot.
		point(6, 2);
		app.click(R.id.imgRemove);
		app.click(R.id.imgSave);
		app.runUntil("the save form", () -> ShadowDialog.getLatestDialog().findViewById(R.id.edtChallengingReplayName) != null, 5000);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtChallengingReplayName)).setText("Rook");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editLongDesc)).setText("Black to move");
		// Black is chosen to move first. The file name dialog that follows is accepted as offered,
		// so the file is named after the puzzle, "Rook".
		ShadowDialog.getLatestDialog().findViewById(R.id.rdBlackMoveFirst).performClick();
		app.clickInDialog(R.id.btnOK);
		app.runUntil("the file name", () -> ShadowDialog.getLatestDialog().findViewById(R.id.edtInput) != null, 5000);
		app.clickInDialog(R.id.btnOK);
		File file = new File(Environment.getExternalStorageDirectory(), "WelvoRioChess/Replays/CoThe/Rook.lv");
		app.runUntil("the file", () -> file.exists(), 5000);

		app.click(R.id.imgMenu);
		// Menu item 1 on the create screen opens the solver with its file browser.
		browser.action(1);
		Screen_SolveChallengingReplay solve = app.waitScreen(Screen_SolveChallengingReplay.class);
		browser.chooseFile("Rook.lv");
		browser.action(0);
		assertEquals("Black to move", popup());
		app.clickInDialog(R.id.btnOK);
		// Black moves first: the computer answers at once.
		Search search = (Search) Steps.field(solve, "search");
		// With black to move first, the computer plays at once, giving one move.
		computerMoved(solve, 1);
		// Undo after the computer's reply takes back the player's move too: red is to move again.
		screen = solve;
		// Red's chariot moves from (0, 5) to (0, 6) and the computer answers, three moves in all.
		point(0, 5);
		point(0, 6);
		computerMoved(solve, 3);
		// The first undo takes back two moves, leaving one with red to move. The second also takes
		// back the computer's opening move and restores the built position with black, side 1, to
		// move.
		app.click(R.id.imgUndo);
		assertEquals(1, ((List<?>) Steps.field(solve, "m_MoveList")).size());
		assertEquals(0, search.pos.sdPlayer);
		app.click(R.id.imgUndo);
		Position built = new Position();
		built.fromFen("3k5/9/9/9/9/R8/9/9/9/4K4 b");
		assertEquals(Arrays.toString(built.squares), Arrays.toString(search.pos.squares));
		assertEquals(1, search.pos.sdPlayer);
		// After Choose opponent a second person plays black: no answer from the computer.
		app.click(R.id.imgMenu);
		// After menu item 3, black is moved by hand: the black general from (3, 0) to (3, 1), then
		// the chariot. That makes two moves with no reply.
		browser.action(3);
		screen = solve;
		point(3, 0);
		point(3, 1);
		point(0, 5);
		point(0, 6);
		app.runUntil("the moves", () -> !(Boolean) Steps.field(solve, "moveFlag") && get("responseSound") == -999, 5000);
		assertEquals(2, ((List<?>) Steps.field(solve, "m_MoveList")).size());
		assertEquals(1, solve.getPhase());
		assertEquals(1, search.pos.sdPlayer);
		// Restart goes back to the puzzle.
		browser.action(2);
		app.runUntil("the start again", () -> solve.getPhase() == 1, 5000);
		assertEquals(Arrays.toString(built.squares), Arrays.toString(search.pos.squares));
		assertEquals(1, search.pos.sdPlayer);
	}

	@Test
	public void saveRefusesMissingOrFacingKingsAndMate() throws Exception {
		open(R.id.btnVSPLAYER);
		screen = app.waitScreen(Screen_CreateChallengingReplay.class);
		// Generals on the same file with nothing between them: the save is refused with
		// Text.pool[335].
		place(true, Screen_CreateChallengingReplay.RED_GENERAL, 4, 9);
		place(false, Screen_CreateChallengingReplay.BLACK_GENERAL - 7, 4, 0);
		app.click(R.id.imgSave);
		assertEquals(Text.pool[335], popup());
		app.clickInDialog(R.id.btnOK);
		// After reset the board is empty, and saving gives Text.pool[336].
		app.click(R.id.imgReset);
		app.click(R.id.imgSave);
		assertEquals(Text.pool[336], popup());
		app.clickInDialog(R.id.btnOK);
		// Red to move, in check from a chariot on the king's file, every way out covered.
		place(true, Screen_CreateChallengingReplay.RED_GENERAL, 4, 9);
		place(false, Screen_CreateChallengingReplay.BLACK_GENERAL - 7, 3, 0);
		place(false, Screen_CreateChallengingReplay.BLACK_CHARIOT - 7, 4, 2);
		place(false, Screen_CreateChallengingReplay.BLACK_CHARIOT - 7, 5, 1);
		app.click(R.id.imgSave);
		app.runUntil("the save form", () -> ShadowDialog.getLatestDialog().findViewById(R.id.edtChallengingReplayName) != null, 5000);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtChallengingReplayName)).setText("Mate");
		// The form's default side is kept, so the position is saved with red to move while mated,
		// and the save is refused with Text.pool[136].
		app.clickInDialog(R.id.btnOK);
		assertEquals(Text.pool[136], popup());
		app.clickInDialog(R.id.btnOK);
		// Menu item 0, then item 2, each confirmed, lead back to Screen_OfflineCothe.
		app.click(R.id.imgMenu);
		browser.action(0);
		app.clickInDialog(R.id.btnOK);
		app.click(R.id.imgMenu);
		browser.action(2);
		app.clickInDialog(R.id.btnOK);
		app.waitScreen(Screen_OfflineCothe.class);
	}

	@Test
	public void mateInOneShowsTheWin() throws Exception {
		// The puzzle file carries its FEN as raw bytes after write's two names, with no moves.
		ReplayTest.write("CoThe", "mate.lv", "LVChallengingReplay", "4k4/8R/9/9/9/R8/9/9/9/3K5 w".getBytes());
		open(R.id.btnWatchReplay);
		Screen_SolveChallengingReplay solve = app.waitScreen(Screen_SolveChallengingReplay.class);
		browser.chooseFile("mate.lv");
		browser.action(0);
		screen = solve;
		// The opening popup shows the second name that write puts in the file, "Black".
		assertEquals("Black", popup());
		app.clickInDialog(R.id.btnOK);
		Position start = new Position();
		start.fromFen("4k4/8R/9/9/9/R8/9/9/9/3K5 w");
		Search search = (Search) Steps.field(solve, "search");
		mate();
		// The same puzzle again from the menu: Undo after the mate goes back to its start.
		app.clickInDialog(R.id.btnOK);
		// The same file is loaded again through the solver's menu item 1.
		app.click(R.id.imgMenu);
		browser.action(1);
		browser.chooseFile("mate.lv");
		browser.action(0);
		app.clickInDialog(R.id.btnOK);
		mate();
		app.clickInDialog(R.id.btnOK);
		// One undo after the mate restores the file's starting position.
		app.click(R.id.imgUndo);
		assertEquals(Arrays.toString(start.squares), Arrays.toString(search.pos.squares));
		app.click(R.id.imgMenu);
		browser.action(1);
		// Three Up rows climb from CoThe to the storage root, which lists only WelvoRioChess.
		browser.chooseFile("Up");
		browser.chooseFile("Up");
		browser.chooseFile("Up");
		assertEquals(Arrays.asList("WelvoRioChess"), browser.names());
	}

	/** The red chariot mates on the back rank and the result dialog shows the win. */
	void mate() {
		// The chariot at (0, 5) goes to (0, 0), the black general's rank, while the other chariot
		// on (8, 1) holds the rank below.
		point(0, 5);
		point(0, 0);
		app.runUntil("the result", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txtResult) != null
				&& ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals(Text.pool[1], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtResult)).getText().toString());
	}
}
