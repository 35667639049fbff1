/*
 * Runs Search on positions built from FEN strings and checks both the move it picks and what it
 * leaves behind. at() gives the shared Search a new Position before each run. searchMain(n) fills
 * mvResult, and the tests then play that move on the same Position. The static end_thread flag
 * stops a running search from another thread, and reset() clears it after every test.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class SearchTest {
	Search search = new Search();

	/**
	 * Only the position is replaced, not the Search, so a test that calls at() twice keeps working
	 * on the same Search object.
	 */
	Search at(String fen) {
		search.pos = new Position();
		search.pos.fromFen(fen);
		return search;
	}

	@After
	public void reset() {
		// end_thread is static, so a true left behind by endThreadStopsSearch would stop every
		// later search in the same run as soon as it starts.
		Search.end_thread = false;
	}

	@Test
	public void findsMateInOne() {
		at("4k4/R8/9/9/8R/9/9/9/9/3K5 w").searchMain(1);
		assertTrue(search.pos.makeMove(search.mvResult));
		assertTrue(search.pos.isMate());
	}

	@Test
	public void legalOpeningMoveAtLevel2LeavesPosition() {
		Position p = at(Position.STARTUP_FEN[0]).pos;
		p.makeMove(PositionTest.mv("h2e2"));
		// The search makes and unmakes moves on this same Position, so board, side to move and
		// move number are compared after it returns.
		byte[] before = p.squares.clone();
		long t = System.currentTimeMillis();
		search.searchMain(16);
		assertTrue(System.currentTimeMillis() - t < 5000);
		assertArrayEquals(before, p.squares);
		assertEquals(1, p.sdPlayer);
		assertEquals(1, p.moveNum);
		assertTrue(p.legalMove(search.mvResult));
		assertTrue(p.makeMove(search.mvResult));
		p.undoMakeMove();
		p.undoMakeMove(); // the history under the search is intact
		assertArrayEquals(at(Position.STARTUP_FEN[0]).pos.squares, p.squares);
	}

	@Test
	public void endThreadStopsSearch() throws Exception {
		Position p = at(Position.STARTUP_FEN[0]).pos;
		byte[] before = p.squares.clone();
		long key = p.key;
		// After 200 ms this thread raises the flag. The test relies on the flag, not on the 1 <<
		// 20 argument, to end the search within the 1.5 s asserted below.
		new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			Search.end_thread = true;
		}).start();
		long t = System.currentTimeMillis();
		search.searchMain(1 << 20);
		assertTrue(System.currentTimeMillis() - t < 1500);
		assertTrue(Search.end_thread);
		assertArrayEquals(before, p.squares);
		assertEquals(key, p.key);
		assertEquals(0, p.sdPlayer);
	}
}
