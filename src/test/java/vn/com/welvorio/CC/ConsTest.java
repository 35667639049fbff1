/*
 * Checks the CC enums against the source tree and against their wire values. The first test reads
 * the screen classes' source files. It requires every literal Assets.pool index they read to be in
 * that screen's LoadingScript, and every script id to index Res.k_strFileName. The second test
 * pins enum ordinals to the numbers they are decoded from.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ConsTest {
	/**
	 * Resolved against the working directory, so the test must run from the module root.
	 */
	static final String SRC = "src/main/java/vn/com/welvorio/CC/";

	/** The Assets.pool ids that the screen's source files read. */
	static Set<Integer> poolIdsRead(String classPrefix) throws Exception {
		Set<Integer> ids = new HashSet<Integer>();
		// Only literal indexes are counted; a read through a variable, such as Assets.pool[id], is
		// not seen.
		Pattern p = Pattern.compile("Assets\\.pool\\[(\\d+)\\]");
		for (File f : new File(SRC).listFiles()) {
			String name = f.getName();
			// Matches the class file and its numbered companions, such as Screen_Game.java and
			// Screen_Game.1.java, but not Screen_GameOver.java. Quoting keeps the prefix literal.
			if (name.equals(classPrefix + ".java") || name.matches(Pattern.quote(classPrefix) + "\\.\\d+\\.java")) {
				Matcher m = p.matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
				while (m.find())
					ids.add(Integer.parseInt(m.group(1)));
			}
		}
		return ids;
	}

	@Test
	public void loadingScriptsLoadWhatEachScreenReads() throws Exception {
		for (Cons.SCREEN s : Cons.SCREEN.values())
			for (int id : s.LoadingScript())
				assertTrue(s + " loads " + id, id >= 0 && id < Res.k_strFileName.length);

		Object[][] boards = {
				{ Cons.SCREEN.GAME, "Screen_Game" }, { Cons.SCREEN.VS_HUMAN, "Screen_VSHuman" },
				{ Cons.SCREEN.VS_HUMAN_CAPSIZE, "Screen_VSHuman_Capsize" },
				{ Cons.SCREEN.ONLINE_GAME, "Screen_OnlineGame" },
				{ Cons.SCREEN.ONLINE_CAPSIZEGAME, "Screen_OnlineCapsizeGame" },
				{ Cons.SCREEN.ONLINE_REPLAY, "Screen_OnlineReplay" },
				{ Cons.SCREEN.SOLVE_CHALLENGING_REPLAY, "Screen_SolveChallengingReplay" },
				{ Cons.SCREEN.CREATE_CHALLENGING_REPLAY, "Screen_CreateChallengingReplay" },
				{ Cons.SCREEN.REPLAY, "Screen_Replay" }, { Cons.SCREEN.CAPSIZE_REPLAY, "Screen_CapsizeReplay" },
				{ Cons.SCREEN.MAINMENU, "Screen_Mainmenu" } };
		for (Object[] b : boards) {
			Set<Integer> loaded = new HashSet<Integer>();
			for (int id : ((Cons.SCREEN) b[0]).LoadingScript())
				loaded.add(id);
			Set<Integer> read = poolIdsRead((String) b[1]);
			// An empty set would let containsAll pass with nothing checked, so each listed screen
			// must read at least one slot.
			assertTrue(b[1] + " reads the pool", !read.isEmpty());
			assertTrue(b[1] + " reads " + read + ", loads " + loaded, loaded.containsAll(read));
		}
	}

	@Test
	public void wireValuesDecodeToTheirEnums() {
		assertEquals(Cons.PosInTable.OPP, Cons.PosInTable.values()[1]);
		assertEquals(Cons.Turn.HOST, Cons.Turn.values()[0]);
		assertEquals(Cons.Result.DRAW, Cons.Result.values()[2]);
		assertEquals(Cons.Reason.REQUEST_LOSE, Cons.Reason.values()[3]);
		// ReplayType's wire values start at 1, so value n decodes to values()[n - 1]. For example,
		// 2 gives CAPSIZE.
		int classic = 1, capsize = 2, challenging = 3;
		assertEquals(Cons.ReplayType.CLASSIC, Cons.ReplayType.values()[classic - 1]);
		assertEquals(Cons.ReplayType.CAPSIZE, Cons.ReplayType.values()[capsize - 1]);
		assertEquals(Cons.ReplayType.CHALLENGING, Cons.ReplayType.values()[challenging - 1]);
		assertEquals(Cons.Order.MOST_COMMENTED, Cons.Order.values()[3]);
	}
}
