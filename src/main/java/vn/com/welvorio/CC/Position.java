/*
 * Keeps a xiangqi position in a padded 256-square array, together with a hash key and a
 * red-minus-black score. addPiece updates both on every change, so they stay in step with squares
 * as long as squares is changed only through addPiece. fromFen builds a position; makeMove plays a
 * move, takes it back at once if it leaves the mover's king in check, and otherwise pushes an undo
 * record and the pre-move key, which undoMakeMove pops. repStatus reads those records, and Search
 * calls genMoves, makeMove, undoMakeMove and evaluate in make/undo pairs.
 */
package vn.com.welvorio.CC;

import java.util.Arrays;
import java.util.Random;

/**
 * The xiangqi board and its rules. The board is 16x16 (sq = x + (y << 4)); the 9x10 playable part
 * is x 3..11, y 3..12 with black at the top. Pieces: red 8 + t, black 16 + t, where t is 1 king,
 * 2 advisor, 3 elephant, 4 horse, 5 chariot, 6 cannon, 7 pawn.
 */
public class Position {
	public static final int FILE_LEFT = 3, RANK_TOP = 3;
	public static final String[] STARTUP_FEN = { "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w - - 0 1" };
	/**
	 * BAN is 9900: repValue returns plus or minus BAN for perpetual check, and Search stops
	 * deepening once a score passes it.
	 */
	static final int MATE = 10000, BAN = MATE - 100;
	private static final int[] ORTH = { -16, 16, -1, 1 }, DIAG = { -17, -15, 15, 17 };
	// Horse targets behind each orthogonal leg (ORTH order), and horses that attack past each
	// diagonal square next to a king (DIAG order).
	private static final int[][] HORSE = { { -33, -31 }, { 31, 33 }, { -18, 14 }, { -14, 18 } };
	/**
	 * Worked case: DIAG[0] is -17 and pairs with -18 and -33; a horse on sq-33 reaches sq by +33
	 * with its leg on sq-17, so it checks only if that square is empty.
	 */
	private static final int[][] HORSE_CHECK = { { -18, -33 }, { -14, -31 }, { 14, 31 }, { 18, 33 } };
	// VAL: material + place of each piece on each square, red positive; ZOB: hash keys.
	static final int[][] VAL = new int[24][256];
	private static final long[][] ZOB = new long[24][256];
	private static final long ZOB_SIDE;

	static {
		Random r = new Random(20240501L);
		// Only pieces 9-15 and 17-23 get entries; every row below 9 and row 16 stay zero, so an
		// empty square adds nothing to key or vl.
		for (int pc = 9; pc < 24; pc++) {
			if ((pc & 7) == 0)
				continue;
			for (int sq = 0; sq < 256; sq++) {
				ZOB[pc][sq] = r.nextLong();
				// A black piece scores the negated red value of the mirrored square; SQUARE_FLIP
				// sends (3,3), square 51, to 203, which is (11,12).
				VAL[pc][sq] = pc < 16 ? value(pc & 7, sq) : -value(pc & 7, SQUARE_FLIP(sq));
			}
		}
		ZOB_SIDE = r.nextLong();
	}

	/** Worth of a red piece of type t on sq: c is the closeness to the middle file, a the advance. */
	private static int value(int t, int sq) {
		// c runs from 4 on the middle file x 7 down to 0 on files 3 and 11; a runs from 0 on red's
		// back rank y 12 up to 9 on y 3. A pawn on y 7 with c 4 scores 18 + 8 + 5 = 31, a pawn not
		// yet across (a < 5) scores 10, and a king falls through to 0.
		int c = 4 - Math.abs(FILE_X(sq) - 7), a = 12 - RANK_Y(sq);
		switch (t) {
		case 2: case 3: return 20;
		case 4: return 38 + c + Math.min(a, 6);
		case 5: return 90 + Math.min(a, 5);
		case 6: return 45 + (c == 4 ? 3 : 0);
		case 7: return a < 5 ? 10 : 18 + 2 * c + (a < 9 ? a : 3);
		}
		return 0;
	}

	public byte[] squares = new byte[256];
	public int sdPlayer, moveNum;
	int vl; // red minus black
	long key;
	// Undo history, one entry per ply: move | captured << 16 | gave check << 21 | moveNum << 32.
	private long[] hist = new long[1024], keys = new long[1024];
	/**
	 * n counts the used entries of hist and keys; keys[i] is the hash before move i was made, side
	 * to move included.
	 */
	private int n;

	public static boolean IN_BOARD(int sq) {
		int x = sq & 15, y = sq >> 4;
		return x >= 3 && x <= 11 && y >= 3 && y <= 12;
	}

	private static boolean IN_FORT(int sq) {
		int x = sq & 15, y = sq >> 4;
		return x >= 6 && x <= 8 && (y >= 3 && y <= 5 || y >= 10 && y <= 12);
	}

	/** True if sq is in the half of the board where side sd starts. */
	private static boolean HOME_HALF(int sq, int sd) {
		return ((sq & 0x80) != 0) == (sd == 0);
	}

	public static int COORD_XY(int x, int y) { return x + (y << 4); }
	public static int FILE_X(int sq) { return sq & 15; }
	public static int RANK_Y(int sq) { return sq >> 4; }
	public static int SQUARE_FLIP(int sq) { return 254 - sq; }
	public static int SIDE_TAG(int sd) { return 8 + (sd << 3); }
	public static int SRC(int mv) { return mv & 255; }
	public static int DST(int mv) { return mv >> 8; }
	/**
	 * src sits in the low byte; square 0 is off the board, so 0 never names a move, and Search
	 * uses it to mean none found.
	 */
	public static int MOVE(int src, int dst) { return src + (dst << 8); }

	public void clearBoard() {
		Arrays.fill(squares, (byte) 0);
		sdPlayer = moveNum = vl = n = 0;
		key = 0;
	}

	/** Puts pc (0 clears) on sq, replacing whatever stood there. */
	public void addPiece(int sq, int pc) {
		int old = squares[sq];
		squares[sq] = (byte) pc;
		key ^= ZOB[old][sq] ^ ZOB[pc][sq];
		vl += VAL[pc][sq] - VAL[old][sq];
	}

	public void changeSide() {
		sdPlayer ^= 1;
		key ^= ZOB_SIDE;
	}

	/** Starts a new window for repetition and moveNum; the undo history stays. */
	public void setIrrev() {
		moveNum = 0;
	}

	/** Reads "board w|b" with or without the " - - 0 1" tail. */
	public void fromFen(String fen) {
		clearBoard();
		int x = FILE_LEFT, y = RANK_TOP, i = 0;
		for (; i < fen.length() && fen.charAt(i) != ' '; i++) {
			char c = fen.charAt(i);
			// Characters outside KABNRCP give t 0 and are ignored; a piece beyond file 11 or rank
			// 12 is dropped rather than wrapped.
			int t = "KABNRCP".indexOf(Character.toUpperCase(c)) + 1;
			if (c == '/') {
				x = FILE_LEFT;
				y++;
			} else if (c >= '1' && c <= '9') {
				x += c - '0';
			} else if (t > 0 && x <= 11 && y <= 12) {
				addPiece(COORD_XY(x++, y), t + SIDE_TAG(Character.isUpperCase(c) ? 0 : 1));
			}
		}
		if (i + 1 < fen.length() && fen.charAt(i + 1) == 'b')
			changeSide();
	}

	private int add(int[] mvs, int n, int src, int dst, boolean capOnly) {
		int pc = squares[dst];
		if (IN_BOARD(dst) && (pc & SIDE_TAG(sdPlayer)) == 0 && (!capOnly || pc != 0))
			mvs[n++] = MOVE(src, dst);
		return n;
	}

	/** Adds the moves of the piece on sq by its pattern alone (own king safety not tested). */
	private int genFrom(int sq, int[] mvs, int n, boolean capOnly) {
		int t = squares[sq] & 7, sd = sdPlayer, s;
		for (int i = 0; i < 4; i++) {
			switch (t) {
			case 1: case 2:
				s = sq + (t == 1 ? ORTH[i] : DIAG[i]);
				if (IN_FORT(s))
					n = add(mvs, n, sq, s, capOnly);
				break;
			case 3:
				s = sq + DIAG[i];
				if (IN_BOARD(s) && squares[s] == 0 && HOME_HALF(s + DIAG[i], sd))
					n = add(mvs, n, sq, s + DIAG[i], capOnly);
				break;
			case 4:
				// The leg square must be empty; HORSE[i] holds the two targets past it, so for leg
				// -16 they are -33 and -31.
				if (squares[sq + ORTH[i]] == 0)
					for (int d : HORSE[i])
						n = add(mvs, n, sq, sq + d, capOnly);
				break;
			case 5: case 6:
				int d = ORTH[i];
				// Every empty square is a move for both pieces. Where the scan stops, a chariot
				// captures if that square holds an enemy; for a cannon the second scan jumps that
				// screen and stops on the next piece, which add accepts only if it is an enemy.
				for (s = sq + d; IN_BOARD(s) && squares[s] == 0; s += d)
					n = add(mvs, n, sq, s, capOnly);
				if (t == 6)
					for (s += d; IN_BOARD(s) && squares[s] == 0; s += d);
				n = add(mvs, n, sq, s, capOnly);
				break;
			case 7:
				// Forward is -16 for red and +16 for black; i 1 and 2 add the sideways steps only
				// once the pawn has left its own half, and i 3 adds nothing.
				if (i == 0)
					n = add(mvs, n, sq, sq - 16 + (sd << 5), capOnly);
				else if (i < 3 && !HOME_HALF(sq, sd))
					n = add(mvs, n, sq, sq + (i == 1 ? -1 : 1), capOnly);
				break;
			}
		}
		return n;
	}

	/** Pseudo-legal moves of the side to move; captures only if capOnly. */
	int genMoves(int[] mvs, boolean capOnly) {
		int n = 0;
		for (int sq = 0; sq < 256; sq++)
			if ((squares[sq] & SIDE_TAG(sdPlayer)) != 0)
				n = genFrom(sq, mvs, n, capOnly);
		return n;
	}

	/** The move fits its piece's pattern; it may still leave the mover in check. */
	public boolean legalMove(int mv) {
		int src = SRC(mv), n;
		if ((squares[src] & SIDE_TAG(sdPlayer)) == 0)
			return false;
		int[] mvs = new int[32];
		n = genFrom(src, mvs, 0, false);
		while (--n >= 0)
			if (mvs[n] == mv)
				return true;
		return false;
	}

	/** The side to move's king is attacked or faces the other king. */
	public boolean inCheck() {
		// opp is 16 when red moves and 8 when black does; the king is self + 1, and with no king
		// of the mover there is no check.
		int self = SIDE_TAG(sdPlayer), opp = 24 - self, sq = 0, s;
		while (sq < 256 && squares[sq] != self + 1)
			sq++;
		if (sq == 256)
			return false;
		if (squares[sq - 16 + (sdPlayer << 5)] == opp + 7
				|| HOME_HALF(sq, sdPlayer) && (squares[sq - 1] == opp + 7 || squares[sq + 1] == opp + 7))
			return true;
		for (int i = 0; i < 4; i++) {
			if (squares[sq + DIAG[i]] == 0)
				for (int d : HORSE_CHECK[i])
					if (squares[sq + d] == opp + 4)
						return true;
			int d = ORTH[i];
			for (s = sq + d; IN_BOARD(s) && squares[s] == 0; s += d);
			// The first piece on each line checks if it is an enemy chariot, or the enemy king
			// along a file ((d & 15) == 0 holds only for -16 and 16).
			if (IN_BOARD(s) && (squares[s] == opp + 5 || squares[s] == opp + 1 && (d & 15) == 0))
				return true;
			for (s += d; IN_BOARD(s) && squares[s] == 0; s += d);
			if (IN_BOARD(s) && squares[s] == opp + 6)
				return true;
		}
		return false;
	}

	/** Plays mv unless it leaves the mover's own king in check (or kings facing). */
	public boolean makeMove(int mv) {
		int src = SRC(mv), dst = DST(mv), pc = squares[src], cap = squares[dst];
		long k = key;
		addPiece(src, 0);
		addPiece(dst, pc);
		if (inCheck()) {
			unmove(mv, cap);
			return false;
		}
		changeSide();
		if (n == hist.length) {
			hist = Arrays.copyOf(hist, n * 2);
			keys = Arrays.copyOf(keys, n * 2);
		}
		keys[n] = k;
		// After changeSide, inCheck tests the opponent, so bit 21 records whether this move gave
		// check; moveNum is saved before it counts up.
		hist[n++] = mv & 0xffff | cap << 16 | (inCheck() ? 1 << 21 : 0) | (long) moveNum++ << 32;
		return true;
	}

	private void unmove(int mv, int cap) {
		int pc = squares[DST(mv)];
		addPiece(DST(mv), cap);
		addPiece(SRC(mv), pc);
	}

	/** Takes back the last move, captured piece included. */
	public void undoMakeMove() {
		if (n == 0)
			return;
		long h = hist[--n];
		changeSide();
		unmove((int) h & 0xffff, (int) (h >> 16) & 31);
		moveNum = (int) (h >>> 32);
	}

	/**
	 * 0 if the position was not seen recur times before since the last irreversible move, else
	 * 1 + 2 if the side to move checked with every move since + 4 if the other side did.
	 */
	public int repStatus(int recur) {
		boolean self = false, selfChk = true, oppChk = true;
		// Starts at the latest move and goes back at most moveNum plies, stopping at the first
		// capture. keys[n - 1] has the other side to move, so only every second entry (self true)
		// can equal key: after A1 B1 A2 B2 with A to move, entries 3 and 1 feed oppChk, and
		// entries 2 and 0 are compared.
		for (int i = n - 1; i >= n - moveNum && i >= 0 && (hist[i] >> 16 & 31) == 0; i--) {
			boolean chk = (hist[i] & 1 << 21) != 0;
			if (self) {
				selfChk &= chk;
				if (keys[i] == key && --recur == 0)
					return 1 + (selfChk ? 2 : 0) + (oppChk ? 4 : 0);
			} else
				oppChk &= chk;
			self = !self;
		}
		return 0;
	}

	/** Score of a repetition for the side to move: perpetual check loses, else a draw (0). */
	public int repValue(int vlRep) {
		// Bits 2 and 4 together cancel to 0; only the mover's perpetual check gives -9900, and
		// only the other side's gives 9900.
		return ((vlRep & 2) != 0 ? -BAN : 0) + ((vlRep & 4) != 0 ? BAN : 0);
	}

	/** The side to move has no legal move (mate, or stalemate, which also loses). */
	public boolean isMate() {
		int[] mvs = new int[256];
		for (int i = genMoves(mvs, false) - 1; i >= 0; i--)
			if (makeMove(mvs[i])) {
				undoMakeMove();
				return false;
			}
		return true;
	}

	/** Material and place for the side to move. */
	int evaluate() {
		return (sdPlayer == 0 ? vl : -vl) + 3;
	}
}
