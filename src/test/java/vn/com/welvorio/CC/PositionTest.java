/*
 * Exercises the Xiangqi rules engine Position directly, with no Android screens. Positions come
 * from FEN strings, and moves are written in ICCS text that sq and mv turn into packed move
 * numbers. Each test checks one of these: board codes, legality, check and mate detection, or
 * repetition scoring. The last one checks that a long run of makeMove calls, undone with
 * undoMakeMove, restores the board, side, move count and key.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PositionTest {
	/** Square from ICCS notation: file a..i, rank 0 (red's back rank) .. 9. */
	static int sq(String s, int i) {
		// Maps the two-character square at offset i to board coordinates. The file letter becomes
		// x = index + 3 and the rank digit becomes y = 12 - rank, so "e0" gives x 7, y 12 and "e9"
		// gives x 7, y 3.
		return Position.COORD_XY(s.charAt(i) - 'a' + 3, 12 - (s.charAt(i + 1) - '0'));
	}

	static int mv(String s) {
		// Reads the from-square at characters 0 and 1 and the to-square at characters 2 and 3, so
		// "b0c2" packs sq of b0 and sq of c2.
		return Position.MOVE(sq(s, 0), sq(s, 2));
	}

	static Position fen(String fen) {
		Position p = new Position();
		p.fromFen(fen);
		return p;
	}

	static void play(Position p, String... moves) {
		// Every move must be accepted. The move text is the failure message, and the loop stops at
		// the first refusal.
		for (String m : moves)
			assertTrue(m, p.makeMove(mv(m)));
	}

	static void legal(Position p, String yes, String no) {
		// Both lists are split on single spaces, so every entry must be a four-character move. An
		// empty list or a double space yields an empty string, and sq then throws.
		for (String m : yes.split(" "))
			assertTrue(m, p.legalMove(mv(m)));
		for (String m : no.split(" "))
			assertFalse(m, p.legalMove(mv(m)));
	}

	@Test
	public void startupFen() {
		Position p = fen(Position.STARTUP_FEN[0]);
		assertEquals(0, p.sdPlayer);
		assertEquals(9, p.squares[sq("e0", 0)]);
		assertEquals(17, p.squares[sq("e9", 0)]);
		assertEquals(13, p.squares[sq("a0", 0)]);
		assertEquals(22, p.squares[sq("h7", 0)]);
		assertEquals(15, p.squares[sq("i3", 0)]);
		int n = 0;
		// Scans all 256 cells of the padded board: every occupied cell must lie in the playing
		// area, and exactly 32 must be occupied.
		for (int s = 0; s < 256; s++)
			if (p.squares[s] != 0) {
				assertTrue(Position.IN_BOARD(s));
				n++;
			}
		assertEquals(32, n);
		// A "b" side field makes black, side 1, the player to move.
		assertEquals(1, fen("4k4/9/9/9/9/9/9/9/9/3K5 b").sdPlayer);
	}

	@Test
	public void pieceMoves() {
		// horse leg, cannon screen, pawn before the river, advisor and king in the palace, rook
		legal(fen(Position.STARTUP_FEN[0]), "b0a2 b0c2 b2b9 b2b6 b2e2 a3a4 d0e1 e0e1 a0a2",
				"b0d1 b2b7 b2b8 a3b3 a3a2 d0c1 e0d0 a0a3 b9a7");
		// elephant eye and river, crossed pawn, king on the palace edge
		legal(fen("4k4/9/9/9/2P6/6B2/3n5/4B4/3K5/9 w"), "e2g0 g4i2 c5b5 c5d5 c5c6 d1d2 d1e1 d1d0",
				"e2c4 e2c0 e2g4 g4i6 g4e6 c5c4 d1c1 d1c2");
	}

	@Test
	public void checkAndMate() {
		Position p = fen("4k4/9/9/9/2P6/6B2/3n5/4B4/3K5/9 w");
		// The copy taken before the refused move proves that makeMove leaves the board and side
		// untouched when it returns false.
		byte[] before = p.squares.clone();
		assertFalse(p.makeMove(mv("d1e1"))); // the horse on d3 covers e1
		assertArrayEquals(before, p.squares);
		assertEquals(0, p.sdPlayer);
		p = fen("4k4/9/9/9/9/9/9/9/4N4/4K4 w");
		assertFalse(p.makeMove(mv("e1c2"))); // kings would face
		assertTrue(fen("4k4/9/9/9/9/9/9/4n4/9/3K5 w").inCheck()); // horse
		assertFalse(fen("4k4/9/9/9/9/9/9/4n4/4p4/3K5 w").inCheck()); // horse leg blocked
		assertTrue(fen("3k5/9/9/9/9/3c5/9/3P5/9/3K5 w").inCheck()); // cannon over a screen
		p = fen("4k3R/R8/9/9/9/9/9/9/9/3K5 b");
		assertTrue(p.inCheck());
		assertTrue(p.isMate());
		p = fen("3k5/R8/9/9/9/9/9/9/9/4K4 b"); // stalemate also ends the game
		assertFalse(p.inCheck());
		assertTrue(p.isMate());
		assertFalse(fen(Position.STARTUP_FEN[0]).isMate());
	}

	@Test
	public void perpetualCheckRepetition() {
		Position p = fen("R3k4/9/9/9/9/9/9/9/9/3K5 b");
		// Two rounds of the same four plies bring the start position back, yet repStatus(3) still
		// reports 0. A third round makes it nonzero.
		for (int i = 0; i < 2; i++)
			play(p, "e9e8", "a9a8", "e8e9", "a8a9");
		assertEquals(0, p.repStatus(3));
		play(p, "e9e8", "a9a8", "e8e9", "a8a9");
		int rep = p.repStatus(3);
		assertTrue(rep > 0);
		assertTrue(p.repValue(rep) > 9800); // red checked every move, so black wins
	}

	@Test
	public void undoThroughLongGameWithCaptures() {
		Position start = fen(Position.STARTUP_FEN[0]), p = fen(Position.STARTUP_FEN[0]);
		// The first four plies are two captures, each recaptured. Then 300 rounds of a horse going
		// out and back while the black rook steps away and back add 1200 quiet plies, 1204 in all.
		List<String> moves = new ArrayList<>(List.of("b2b9", "a9b9", "h2h9", "i9h9"));
		for (int i = 0; i < 300; i++)
			moves.addAll(List.of("b0c2", "b9b8", "c2b0", "b8b9"));
		List<Integer> caps = new ArrayList<>();
		for (String m : moves) {
			// The code on the destination is recorded before the move, so a nonzero entry marks a
			// capture whose piece is put back after its undo.
			caps.add((int) p.squares[sq(m, 2)]);
			play(p, m);
			if (caps.get(caps.size() - 1) > 0)
				p.setIrrev();
		}
		// Undoing in reverse order must end with red to move, moveNum 0 and the same key as a
		// freshly parsed start. This means the incremental key survives 1204 make and undo pairs.
		for (int i = moves.size() - 1; i >= 0; i--) {
			p.undoMakeMove();
			if (caps.get(i) > 0) // what the replay screens do after each undo
				p.addPiece(sq(moves.get(i), 2), caps.get(i));
		}
		assertArrayEquals(start.squares, p.squares);
		assertEquals(0, p.sdPlayer);
		assertEquals(0, p.moveNum);
		assertEquals(start.key, p.key);
	}
}
