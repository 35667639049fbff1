/*
 * Checks that every screen's LoadingScript resource loads from each screen-size asset folder, and
 * that key images have the sizes the layout expects. For each size index it sets the static Game
 * fields and runs init, then empties Assets.pool so each slot asserted was loaded in that round.
 * Finally it compares image dimensions with CC.s_layout's measures.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.com.welvorio.framework.Audio;
import vn.com.welvorio.framework.FileIO;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Pixmap;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
	@Test
	public void everyScreenScriptLoadsFromEverySizeFolderAtTheLayoutSizes() {
		CC game = Robolectric.buildActivity(CC.class).get();
		Game.s_assets = game.getAssets();
		Game.s_fileIO = new FileIO();
		Game.s_audio = new Audio(game);
		Game.s_iSCREEN_W = 720;
		Game.s_iSCREEN_H = 1280;
		// Size indexes 3, 4 and 5 all read the large folder; the index itself goes to
		// Game.s_iScreenSize.
		String[] folders = { "img_tiny_size/", "img_small_size/", "img_normal_size/", "img_large_size/", "img_large_size/", "img_large_size/" };
		for (int size = 0; size < folders.length; size++) {
			Game.s_strAssetPath = folders[size];
			Game.s_iScreenSize = size;
			game.init();
			// Without this clearing, an image left from the previous size would pass the null
			// check.
			Arrays.fill(Assets.pool, null);
			for (Cons.SCREEN screen : Cons.SCREEN.values())
				for (int id : screen.LoadingScript()) {
					Assets.LoadResource(id);
					assertNotNull(size + " " + Res.k_strFileName[id], Assets.pool[id]);
				}
			Layout layout = CC.s_layout;
			int piece = layout.GetPieceSize();
			assertEquals(piece, ((Pixmap) Assets.pool[17]).getWidth());
			// One image must be a strip one piece wide and 14 pieces high; at a piece size of 40
			// that is 40 by 560.
			assertEquals(14 * piece, ((Pixmap) Assets.pool[17]).getHeight());
			assertEquals(8 * layout.GetSelectFrameH(), ((Pixmap) Assets.pool[21]).getHeight());
			assertEquals(2 * layout.GetSelectFrameH(), ((Pixmap) Assets.pool[0]).getHeight());
			assertEquals(7 * layout.GetTitleHeight(), ((Pixmap) Assets.pool[23]).getHeight());
			assertEquals(11, ((FrameImage) Assets.pool[10]).GetFrameNum());
			// The zoomed-piece image is checked only for size index 0.
			if (size == 0)
				assertEquals(14 * layout.GetPieceSizeZoom(), ((Pixmap) Assets.pool[18]).getHeight());
		}
	}
}
