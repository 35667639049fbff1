/*
 * Writes replay files straight to external storage in the byte layout the offline viewers read,
 * then opens them through the offline menus. Each test checks the board the viewer shows as it
 * steps forward and back. write builds a file and openReplay reaches the viewer. names, chooseFile
 * and action drive the file browser dialog and the quick-action popup, and waitIndex waits for the
 * move counter. PuzzleTest reuses the browser helpers through an instance whose app field it sets.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Offline replay viewers: Offline, Co tuong or Co up, watch replay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppDriver.Display.class, qualifiers = "w480dp-h800dp-mdpi")
public class ReplayTest {
	/**
	 * Null until openReplay, or set from outside by PuzzleTest; stop closes it only when it is
	 * set.
	 */
	AppDriver app;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}

	/** Writes a replay as the games do: header, names each followed by the separator, 16-bit moves. */
	static File write(String folder, String name, String header, byte[] middle, int... moves) throws Exception {
		// The folder is created when missing, and a path such as "CoTuong/old" makes a subfolder.
		File dir = new File(Environment.getExternalStorageDirectory(), "WelvoRioChess/Replays/" + folder);
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(header.getBytes());
		for (String s : new String[] { "Red", "Black" }) {
			// Each name is UTF-16LE with no length before it, so the separator bytes are what mark
			// its end.
			out.write(s.getBytes("UTF-16LE"));
			out.write("!@#):>".getBytes());
		}
		out.write(middle);
		// Moves are stored little-endian: 0x593A is written as 0x3A then 0x59, because write keeps
		// only the low eight bits of each int.
		for (int mv : moves) {
			out.write(mv & 0xff);
			out.write(mv >> 8);
		}
		out.close();
		return file;
	}

	/** From the main menu: Offline, the game (its button id), watch replay. */
	void openReplay(int game) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = AppDriver.start();
		app.click(R.id.btnOK);
		app.click(R.id.btnOffline);
		app.click(game);
		app.click(R.id.btnWatchReplay);
	}

	/** The names the newest file browser shows. */
	List<String> names() {
		// Waits up to 15 s for the newest dialog's list to show at least one row. Only rows laid
		// out as children are read, so names past the visible rows are not returned.
		app.runUntil("the browser", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.FriendList) != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.FriendList)).getChildCount() > 0, 15000);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.FriendList);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_rankName)).getText().toString());
		return names;
	}

	/** Clicks the row of the browser list that shows name. */
	void chooseFile(String name) {
		int i = names().indexOf(name);
		// Fails with the missing name instead of clicking row -1.
		assertTrue(name + " not in the browser", i >= 0);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.FriendList);
		// Passes the row index as both the position and the id of the click.
		list.performItemClick(list.getChildAt(i), i, i);
	}

	/** Clicks the item at index i of the newest quick-action menu. */
	void action(int i) {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) w.getContentView()).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}


	String text(int id) {
		return ((TextView) app.app.findViewById(id)).getText().toString();
	}

	void waitIndex(String index) {
		app.runUntil("move index " + index, () -> index.equals(text(R.id.txtMoveIndex)), 5000);
	}

	/** The viewer's menu: Help, Load (the browser again, up to the storage root), End. */
	void menuHelpLoadEnd(Class<?> back) {
		app.click(R.id.imgMenu);
		action(0);
		app.clickInDialog(R.id.btnOK);
		app.click(R.id.imgMenu);
		action(1);
		// Three Ups climb from Replays/<game> through Replays and WelvoRioChess to the storage
		// root.
		chooseFile("Up");
		chooseFile("Up");
		chooseFile("Up");
		// The storage root lists the replay folder and no way up.
		assertEquals(Arrays.asList("WelvoRioChess"), names());
		app.click(R.id.imgMenu);
		action(2);
		app.clickInDialog(R.id.btnOK);
		app.waitScreen(back);
	}

	@Test
	public void classicReplayLoadsAndSteps() throws Exception {
		// Red cannon takes the horse over the cannon screen, the black chariot takes the cannon.
		int m1 = Position.MOVE(Position.COORD_XY(4, 10), Position.COORD_XY(4, 3));
		int m2 = Position.MOVE(Position.COORD_XY(3, 3), Position.COORD_XY(4, 3));
		write("CoTuong", "game.lv", "LVClassicReplay", new byte[0], m1, m2);
		openReplay(R.id.btnCoTuong);
		Screen_Replay screen = app.waitScreen(Screen_Replay.class);
		chooseFile("game.lv");
		action(0);
		// The two names written into the file are shown joined as "Red vs Black".
		app.runUntil("the players", () -> "Red vs Black".equals(text(R.id.txtPlayer)), 5000);
		waitIndex("0");
		Position pos = (Position) Steps.field(screen, "m_Pos");
		// The start board is kept as text so the return to move 0 can be compared as a whole.
		String start = Arrays.toString(pos.squares);
		app.click(R.id.imgLastMove);
		waitIndex("2");
		// After both moves b9 holds code 16 + 5 and a9 is empty. One step back, b9 holds 8 + 6,
		// the piece that took first.
		assertEquals(16 + 5, pos.squares[Position.COORD_XY(4, 3)]);
		assertEquals(0, pos.squares[Position.COORD_XY(3, 3)]);
		app.click(R.id.imgPreMove);
		waitIndex("1");
		assertEquals(8 + 6, pos.squares[Position.COORD_XY(4, 3)]);
		app.click(R.id.imgFirstMove);
		waitIndex("0");
		assertEquals(start, Arrays.toString(pos.squares));
		app.click(R.id.imgNextMove);
		waitIndex("1");
		menuHelpLoadEnd(Screen_OfflineCotuong.class);
	}

	@Test
	public void capsizeReplayTurnsPiecesOverAndMenuWorks() throws Exception {
		// The hidden pieces, row by row over the face-down squares: black's 15, then red's 15.
		int[] hidden = { -7, -4, -3, -2, -2, -3, -5, -5, -6, -6, -7, -4, -7, -7, -7,
				5, 7, 7, 7, 7, 6, 6, 5, 4, 3, 2, 2, 3, 4, 7 };
		// Each of the 30 hidden values takes two bytes, low first, and the high byte carries the
		// sign, so -7 is written as 0xF9, 0xFF.
		byte[] middle = new byte[60];
		for (int i = 0; i < 30; i++) {
			middle[2 * i] = (byte) hidden[i];
			middle[2 * i + 1] = (byte) (hidden[i] >> 8);
		}
		// A face-down red pawn turns into a chariot, a black one into a horse, the chariot takes a
		// face-down piece.
		int m1 = CapsizeChess.MOVE(CapsizeChess.COORD_XY(0, 6), CapsizeChess.COORD_XY(0, 5));
		int m2 = CapsizeChess.MOVE(CapsizeChess.COORD_XY(2, 3), CapsizeChess.COORD_XY(2, 4));
		int m3 = CapsizeChess.MOVE(CapsizeChess.COORD_XY(0, 5), CapsizeChess.COORD_XY(0, 3));
		write("CoUp", "capsize.lv", "LVCapsizeReplay", middle, m1, m2, m3);
		openReplay(R.id.btnCoUp);
		Screen_CapsizeReplay screen = app.waitScreen(Screen_CapsizeReplay.class);
		chooseFile("capsize.lv");
		action(0);
		app.runUntil("the players", () -> "Red vs Black".equals(text(R.id.txtPlayer)), 5000);
		CapsizeChess pos = (CapsizeChess) Steps.field(screen, "m_Pos");
		// After each step the viewer animates, so the assertions wait for m_CapsizeState to be
		// PLAYING, when the piece has landed.
		Runnable shown = () -> app.runUntil("the move shown", () -> Steps.field(screen, "m_CapsizeState") == Screen_CapsizeReplay.CapsizeState.PLAYING, 5000);
		app.click(R.id.imgNextMove);
		waitIndex("1");
		shown.run();
		// The moved red piece now shows its hidden value, 5, face up.
		assertEquals(5, pos.square[5][0]);
		assertFalse(pos.isCapsized[5][0]);
		app.click(R.id.imgLastMove);
		waitIndex("3");
		assertEquals(-4, pos.square[4][2]);
		assertEquals(5, pos.square[3][0]);
		assertFalse(pos.isCapsized[3][0]);
		app.click(R.id.imgPreMove);
		waitIndex("2");
		// One step back, the taken piece is face down again on its square with hidden value -7.
		assertEquals(-7, pos.square[3][0]);
		assertTrue(pos.isCapsized[3][0]);
		// The face-down piece taken turns over before the chariot lands on it.
		app.click(R.id.imgNextMove);
		waitIndex("3");
		shown.run();
		// Stepping forward again leaves the chariot's value on the square, not the taken piece's.
		assertEquals(5, pos.square[3][0]);
		app.click(R.id.imgFirstMove);
		waitIndex("0");
		// Move 0 restores both the startup pieces and their face-down flags.
		assertTrue(Arrays.deepEquals(CapsizeChess.STARTUP_BOARD, pos.square));
		assertTrue(Arrays.deepEquals(CapsizeChess.STARTUP_CAPSIZE_STATE, pos.isCapsized));

		menuHelpLoadEnd(Screen_OfflineCoup.class);
	}

	@Test
	public void browserMovesThroughFoldersDeletesAndRefusesOtherHeaders() throws Exception {
		// A capsize-format file placed in the classic folder, which the classic viewer refuses by
		// its header.
		write("CoTuong", "capsize.lv", "LVCapsizeReplay", new byte[60]);
		File old = write("CoTuong/old", "old.lv", "LVClassicReplay", new byte[0]);
		openReplay(R.id.btnCoTuong);
		app.waitScreen(Screen_Replay.class);
		chooseFile("old");
		chooseFile("old.lv");
		// On a file, quick-action item 1 deletes it, leaving the folder with only its Up row.
		action(1);
		assertFalse(old.exists());
		assertEquals(Arrays.asList("Up"), names());
		chooseFile("Up");
		chooseFile("capsize.lv");
		action(0);
		// Opening the capsize file from the classic viewer shows the popup Text.pool[124].
		app.runUntil("the refusal", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txtInfo) != null
				&& Text.pool[124].equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtInfo)).getText().toString()), 5000);
	}
}
