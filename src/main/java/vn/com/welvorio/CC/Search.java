/*
 * Runs search on pos at depth 1, 2 and so on up to LIMIT, and every makeMove is undone, so each
 * pass leaves pos as it found it. A root move that raises alpha goes straight into mvResult.
 * Deepening ends on a score past BAN, on end_thread, or on the deadline, which counts only once
 * mvResult is set.
 */
package vn.com.welvorio.CC;

/**
 * The computer opponent: alpha-beta with iterative deepening and a capture search, moves ordered
 * by the previous best move, captures (most valuable victim first) and a history table.
 */
public class Search {
	private static final int LIMIT = 64, MATE = Position.MATE;
	/** Set from another thread to stop searchMain; the caller clears it. */
	public static volatile boolean end_thread;
	public Position pos;
	public int mvResult;
	private final int[][] mvs = new int[LIMIT][256], scores = new int[LIMIT][256];
	private int[] history;
	private long deadline;
	private boolean stop;

	/** Finds mvResult for the side to move, thinking for about budget * 100 ms. */
	public void searchMain(int budget) {
		history = new int[65536];
		mvResult = 0;
		stop = false;
		deadline = System.currentTimeMillis() + budget * 100L;
		for (int depth = 1; depth < LIMIT && !stop; depth++) {
			int vl = search(-MATE, MATE, depth, 0);
			if (vl > Position.BAN || vl < -Position.BAN)
				break;
		}
	}

	private int search(int alpha, int beta, int depth, int ply) {
		if (ply > 0) {
			int rep = pos.repStatus(1);
			if (rep > 0)
				return pos.repValue(rep);
		}
		boolean quiet = depth <= 0, chk = pos.inCheck();
		// Starting at -MATE + ply makes a side with no legal move score a mate at this ply, so
		// shorter mates rank higher.
		int best = -MATE + ply, mvBest = 0;
		if (end_thread || mvResult != 0 && System.currentTimeMillis() > deadline)
			stop = true;
		if (stop || ply == LIMIT - 1)
			return pos.evaluate();
		if (quiet && !chk) {
			best = pos.evaluate();
			if (best >= beta)
				return best;
			alpha = Math.max(alpha, best);
		}
		int[] mv = mvs[ply], sc = scores[ply];
		int n = pos.genMoves(mv, quiet && !chk);
		for (int i = 0; i < n; i++) {
			int cap = pos.squares[Position.DST(mv[i])];
			// Order: the previous best root move first, then captures by 16 times the victim's
			// value less the attacker's type, then quiet moves by history score.
			sc[i] = mv[i] == mvResult && ply == 0 ? 1 << 30
					: cap != 0 ? (1 << 24) + Math.abs(Position.VAL[cap][Position.DST(mv[i])]) * 16
							- (pos.squares[Position.SRC(mv[i])] & 7) : history[mv[i]];
		}
		for (int i = 0; i < n; i++) {
			// Picks the best remaining move just before playing it, so a cutoff leaves the rest
			// unsorted.
			for (int j = i + 1; j < n; j++)
				if (sc[j] > sc[i]) {
					int t = sc[i]; sc[i] = sc[j]; sc[j] = t;
					t = mv[i]; mv[i] = mv[j]; mv[j] = t;
				}
			if (!pos.makeMove(mv[i]))
				continue;
			int vl = -search(-beta, -alpha, depth - 1, ply + 1);
			pos.undoMakeMove();
			if (stop)
				return best;
			if (vl > best) {
				best = vl;
				if (vl > alpha) {
					alpha = vl;
					mvBest = mv[i];
					if (ply == 0)
						mvResult = mvBest;
					if (vl >= beta)
						break;
				}
			}
		}
		if (mvBest != 0 && !quiet)
			history[mvBest] += depth * depth;
		return best;
	}
}
