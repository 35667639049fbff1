/*
 * Loads the text pool from the app's assets in English and then in Vietnamese, keeping a reference
 * to each array. It checks that both hold entries 0 to 497, compares one title in each language,
 * and fills the Vietnamese draw-request template with one name through Font.replaceWithValue.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;

@RunWith(RobolectricTestRunner.class)
public class TextTest {

	@Test
	public void loadsAllTextsInBothLanguagesAndFillsATemplate() {
		Game.s_assets = RuntimeEnvironment.getApplication().getAssets();
		Text.SetCurrLanguage(Text.k_iEN_LANGUAGE);
		String[] en = Text.pool;
		Text.SetCurrLanguage(Text.k_iVN_LANGUAGE);
		// The two title asserts below can only pass if each SetCurrLanguage call leaves Text.pool
		// pointing at a different array, so en still holds the English texts after the switch.
		String[] vn = Text.pool;

		for (int i = 0; i < 498; i++) {
			assertNotNull("VN " + i, vn[i]);
			assertNotNull("EN " + i, en[i]);
		}
		assertEquals("Cờ tướng", vn[Res.k_iTEXT_CHESS_TUONG_ID]);
		assertEquals("Xiangqi", en[Res.k_iTEXT_CHESS_TUONG_ID]);
		assertEquals("<b>Lan</b> xin hòa. Bạn có đồng ý?",
				Font.replaceWithValue(vn[Res.k_iTEXT_ASK_REQUEST_DRAW_ID], new String[] { "Lan" }));
	}
}
