/*
 * Runs the online replay tube through Robolectric against OnlineDriver's local server. A replay
 * file is written to external storage in the viewers' format, uploaded through the tube's browser
 * and form, and opened from the list in Screen_OnlineReplay. upload, open and step chain these
 * stages, and idle waits until the tube has no request of its own outstanding before the next tap.
 * The tests then check stepping, search, saving, comments with moves, likes, bookmarks, a dropped
 * connection and a capsize replay's face-down pieces.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import vn.com.welvorio.CC.Screen_OnlineReplay.CapsizeState;
import vn.com.welvorio.CC.Screen_ReplayTube.ReplayTubeState;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.network.Connector;

/**
 * Screen_ReplayTube and Screen_OnlineReplay against the stand-in: a replay file
 * saved on the device is uploaded from the tube's file browser, listed, found, watched, commented,
 * liked and bookmarked. The app is "ann"; the files are ann's games against "bob".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppDriver.Display.class, SocialTest.RealTabHost.class, SocialTest.RealTabSpec.class},
		qualifiers = "w480dp-h800dp-mdpi")
public class ReplayTubeTest {
	/** Classic moves: cannon h2-e2, horse h10-g8, horse h1-g3 (square = file + rank * 16). */
	static final int[] CLASSIC = {0xA7AA, 0x593A, 0xA9CA};

	// A new OnlineDriver per test, so uploads, likes and bookmarks never carry over.
	OnlineDriver on;
	// The driver's AppDriver, kept as a shortcut for clicks and waits.
	AppDriver app;

	@Before
	public void start() throws Exception {
		// as on a device, a spinner set to the item it shows calls no listener (the search result's
		// order would search again for ever)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Storage is mounted before the app starts, so saveFile's folder and the tube's browser
		// see the same files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		on = OnlineDriver.start();
		app = on.app;
	}

	@After
	public void stop() throws Exception {
		// Cleared after each test so the property does not reach other test classes run in the
		// same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		on.stop();
	}

	/** A replay file as the game screens save one: tag, the two names, then 16-bit values. */
	static void saveFile(String folder, String tag, int[]... values) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag.getBytes());
		for (String name : new String[]{"ann", "bob"}) {
			// Names are UTF-16LE, each followed by the separator bytes, as in ReplayTest.write.
			out.write(name.getBytes("UTF-16LE"));
			out.write("!@#):>".getBytes());
		}
		for (int[] v : values)
			for (int x : v) {
				// Every value becomes two bytes, low first. x >> 8 & 255 reduces a negative value
				// to its two's-complement high byte, so -5 becomes 0xFB, 0xFF.
				out.write(x & 255);
				out.write(x >> 8 & 255);
			}
		File dir = new File(Environment.getExternalStorageDirectory(), "WelvoRioChess/Replays/" + folder);
		dir.mkdirs();
		// The file is named after its folder, so "CoTuong" gives CoTuong/CoTuong.lv, the two names
		// upload taps.
		Files.write(new File(dir, folder + ".lv").toPath(), out.toByteArray());
	}

	Screen_ReplayTube toTube() {
		on.toHall("ann");
		app.click(R.id.imgReplayTube);
		Screen_ReplayTube tube = app.waitScreen(Screen_ReplayTube.class);
		idle(tube);
		return tube;
	}

	/** Waits until the tube has its list and no request of its own is waiting for an answer. */
	void idle(Screen_ReplayTube tube) {
		// m_State NONE means no request of the tube's own is waiting, and the list and its adapter
		// must exist before rows are read.
		app.runUntil("the tube's answer", () -> tube.m_State == ReplayTubeState.NONE
				&& list(R.id.lstReplayList) != null && list(R.id.lstReplayList).getAdapter() != null, 15000);
	}

	/** From the hall: the tube's upload button, the file in the browser, the form, the list refreshed. */
	Screen_ReplayTube upload(String folder) {
		Screen_ReplayTube tube = toTube();
		app.click(R.id.imgUploadReplay);
		// Taps the game folder's row, then the file's row, each in the newest browser dialog.
		for (String name : new String[]{folder, folder + ".lv"})
			Steps.tapRow(app, (ListView) Steps.dialogWith(app, R.id.FriendList).findViewById(R.id.FriendList),
					R.id.txt_rankName, name);
		// Takes Text.pool[310] on the file, then fills the form's short and long descriptions.
		Steps.choose(app, Text.pool[310]);
		Dialog form = Steps.dialogWith(app, R.id.editShortDesc);
		Steps.type(form, R.id.editShortDesc, "opening");
		Steps.type(form, R.id.editLongDesc, "short game");
		form.findViewById(R.id.btnOK).performClick();
		// The upload answers with the popup Text.pool[343], and the list shows the replay only
		// after a refresh.
		on.popup(Text.pool[343]);
		app.clickInDialog(R.id.btnOK);
		app.click(R.id.imgRefresh);
		app.runUntil("the replay listed", () -> Steps.row(list(R.id.lstReplayList), 0, R.id.txtReplayName).equals("ann vs bob"), 15000);
		return tube;
	}

	ListView list(int id) {
		return (ListView) app.app.findViewById(id);
	}

	/** Taps the replay in the list; the replay screen once its REPLAY_INFO is shown. */
	Screen_OnlineReplay open(int listId) {
		Steps.tapRow(app, list(listId), R.id.txtReplayName, "ann vs bob");
		Screen_OnlineReplay replay = app.waitScreen(Screen_OnlineReplay.class);
		app.runUntil("the replay", () -> app.app.findViewById(R.id.txtView) != null
				&& Steps.text(app, R.id.txtView).length() > 0, 15000);
		return replay;
	}

	void step(int button, String index) {
		app.click(button);
		// The counter text is compared exactly, so "3" is the index after three moves.
		app.runUntil("move " + index, () -> Steps.text(app, R.id.txtMoveIndex).equals(index), 5000);
	}

	@Test
	public void uploadedReplayIsListedFoundByItsUploaderAndSteppedToItsLastMove() throws Exception {
		saveFile("CoTuong", "LVClassicReplay", CLASSIC);
		Screen_ReplayTube tube = upload("CoTuong");
		Steps.tab(app, "SearchReplay");
		// On the search tab the same upload button opens the search dialog.
		app.click(R.id.imgUploadReplay);
		Dialog search = Steps.dialogWith(app, R.id.edtUploaderNameSearch);
		Steps.type(search, R.id.edtUploaderNameSearch, "ann");
		search.findViewById(R.id.btnOK).performClick();
		app.runUntil("the search", () -> Steps.row(list(R.id.lstSearchReplayList), 0, R.id.txtReplayName).equals("ann vs bob"), 15000);
		// Waits for the tube to be idle again, so no request of its own is outstanding when the
		// replay is opened.
		idle(tube);
		Screen_OnlineReplay replay = open(R.id.lstSearchReplayList);
		Position board = (Position) Steps.field(replay, "m_Pos");
		// After the last move each move's source is empty and its destination occupied. As the
		// index 2 check shows, 0xA9CA runs from 0xCA to 0xA9, with the destination in the high
		// byte.
		step(R.id.imgLastMove, "3");
		for (int mv : CLASSIC) {
			assertEquals(0, board.squares[Position.SRC(mv)]);
			assertNotEquals(0, board.squares[Position.DST(mv)]);
		}
		// One step back the third move is undone: 0xA9 is empty again and 0xCA holds the horse.
		step(R.id.imgPreMove, "2");
		assertEquals(0, board.squares[0xA9]);
		assertNotEquals(0, board.squares[0xCA]);
		// saved to storage, it keeps both names
		app.click(R.id.imgSaveReplay);
		app.clickInDialog(R.id.btnOK);
		on.popup(Text.pool[415]);
		// The saved copy's name starts with "ann vs bob". After the header is skipped, the two
		// names read back in order.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "WelvoRioChess/Replays/CoTuong")
				.listFiles((dir, name) -> name.startsWith("ann vs bob"));
		FileInputStream in = new FileInputStream(saved[0]);
		in.skip("LVClassicReplay".length());
		assertEquals(Arrays.asList("ann", "bob"), Arrays.asList(Utils.ReadStringFromFile(in), Utils.ReadStringFromFile(in)));
		in.close();
	}

	@Test
	public void ownMovesGoWithACommentAndAreWatchedThereLikeAndBookmarkCount() throws Exception {
		saveFile("CoTuong", "LVClassicReplay", CLASSIC);
		upload("CoTuong");
		Screen_OnlineReplay replay = open(R.id.lstReplayList);
		// try a move of my own from the start: chariot i1-i2, then review it
		app.click(R.id.imgRecord);
		int left = (Integer) Steps.field(replay, "left"), top = (Integer) Steps.field(replay, "top");
		int w = (Integer) Steps.field(replay, "squareWidth"), h = (Integer) Steps.field(replay, "squareHeight");
		// Board point (x, y) is tapped at left + x·w, top + y·h. Square is (y + 3)·16 + x + 3, so
		// (8, 9) is 0xCB, (8, 8) is 0xBB, and the move is 0xBBCB.
		app.tap(left + 8 * w, top + 9 * h);
		app.tap(left + 8 * w, top + 8 * h);
		app.runUntil("my move", () -> Steps.field(replay, "mvLast").equals(0xBBCB), 5000);
		// Leaving record mode and switching mode, the next-move button steps the recorded move to
		// index 1.
		app.click(R.id.imgRecord);
		app.click(R.id.imgMode);
		step(R.id.imgNextMove, "1");
		// back to the replay, and a comment with that move
		app.click(R.id.imgRecord);
		Steps.tab(app, "Comment");
		app.click(R.id.btnPostComment);
		Dialog post = Steps.dialogWith(app, R.id.editContent);
		Steps.type(post, R.id.editContent, "try this");
		// The attach button adds the recorded move to the comment, and its row then shows the
		// attached-moves icon.
		post.findViewById(R.id.btnAttachMoveList).performClick();
		post.findViewById(R.id.btnPostComment).performClick();
		ListView comments = list(R.id.lstCommentList);
		app.runUntil("the comment", () -> Steps.row(comments, 0, R.id.txtCommentContent).equals("try this"), 15000);
		assertEquals(View.VISIBLE, comments.getChildAt(0).findViewById(R.id.imgAttachedMoves).getVisibility());
		// its moves are watched on the board
		Steps.tapRow(app, comments, R.id.txtCommentContent, "try this");
		// Text.pool[358] on the comment loads its attached moves into m_MoveList, and stepping one
		// move fills 0xBB.
		Steps.choose(app, Text.pool[358]);
		app.runUntil("the attached moves", () -> Steps.field(replay, "m_MoveList").equals(Arrays.asList(0xBBCB)), 15000);
		Position board = (Position) Steps.field(replay, "m_Pos");
		step(R.id.imgNextMove, "1");
		assertNotEquals(0, board.squares[0xBB]);
		Steps.tab(app, "Comment");
		Steps.tapRow(app, comments, R.id.txtCommentContent, "try this");
		// Text.pool[359] likes the comment, raising its count to 1.
		Steps.choose(app, Text.pool[359]);
		app.runUntil("the comment's like", () -> Steps.row(comments, 0, R.id.txtCommentLike).equals("1"), 10000);
		Steps.tab(app, "Info");
		app.click(R.id.imgLikeReplay);
		app.runUntil("the like", () -> Steps.text(app, R.id.txtLikeReplay).equals("1"), 10000);
		app.click(R.id.imgBookmark);
		app.runUntil("the bookmark", () -> (Boolean) Steps.field(replay, "m_isBookmarked"), 10000);
		// Text.pool[233] in the options menu goes back to the tube. The bookmark row then carries
		// the replay's one like and one comment.
		Steps.option(app, Text.pool[233]);
		idle(app.waitScreen(Screen_ReplayTube.class));
		Steps.tab(app, "Bookmark");
		ListView bookmarks = list(R.id.lstBookmarkReplayList);
		app.runUntil("the bookmarks", () -> Steps.row(bookmarks, 0, R.id.txtReplayName).equals("ann vs bob"), 15000);
		assertEquals("1", Steps.row(bookmarks, 0, R.id.txtLike));
		assertEquals("1", Steps.row(bookmarks, 0, R.id.txtComment));
	}

	@Test
	public void anEmptyListsRowOpensNothing() {
		Screen_ReplayTube tube = toTube();
		// The empty list's single row shows Text.pool[328], and tapping it keeps the tube as the
		// current screen.
		Steps.tapRow(app, list(R.id.lstReplayList), R.id.txtReplayName, Text.pool[328]);
		assertSame(tube, app.app.getCurrentScreen());
	}

	@Test
	public void connectionClosedByTheServerComesBackOnTheSameScreen() throws Exception {
		Screen_ReplayTube tube = toTube();
		// The session object is kept so a new one can be told apart after the reconnect.
		Object session = Connector.m_Session;
		// the stand-in's side of the app's socket, closed without DISCONNECT
		synchronized (on.server) {
			for (Object s : (Set<?>) Steps.field(on.server, "sockets"))
				((Socket) s).close();
		}
		// A new session that is connected with s_isLag false shows the client reconnected on its
		// own.
		app.runUntil("the session back", () -> Connector.m_Session != session && Connector.IsConnected() && !Client.s_isLag, 15000);
		assertSame(tube, app.app.getCurrentScreen());
		// the resumed session answers
		app.click(R.id.imgRefresh);
		idle(tube);
	}

	/** A capsize replay's content gives its face-down pieces, turned as they move. */
	@Test
	public void capsizeReplayStepsAndTurnsItsHiddenPieces() throws Exception {
		int[] black = {-5, -4, -3, -2, -2, -3, -4, -5, -6, -6, -4, -7, -7, -7, -7};
		int[] red = {6, 4, 3, 2, 2, 3, 4, 5, 5, 6, 7, 7, 7, 7, 7};
		// red's face-down soldier a4-a5, black's a7-a6 (square = x + y * 16)
		saveFile("CoUp", "LVCapsizeReplay", black, red, new int[]{0x5060, 0x4030});
		upload("CoUp");
		Screen_OnlineReplay replay = open(R.id.lstReplayList);
		CapsizeChess board = (CapsizeChess) Steps.field(replay, "m_CapsizePos");
		for (String index : new String[]{"1", "2"}) {
			app.click(R.id.imgNextMove);
			app.runUntil("move " + index + " slid", () -> Steps.text(app, R.id.txtMoveIndex).equals(index)
					&& Steps.field(replay, "m_CapsizeState") == CapsizeState.PLAYING, 10000);
		}
		// After both moves, red's first hidden value stands on row 5 and black's eleventh on row
		// 4, both face up.
		assertEquals(red[0], board.square[5][0]);
		assertEquals(black[10], board.square[4][0]);
		assertFalse(board.isCapsized[5][0] || board.isCapsized[4][0]);
		step(R.id.imgPreMove, "1");
		// One step back, black's moved piece is face down again on row 3.
		assertTrue(board.isCapsized[3][0]);
	}
}
