/*
 * Shows a two-item QuickAction popup under an anchor, clicks its second row, and checks that the
 * listener gets that row's position and action id. It runs once with sticky set and once without,
 * and checks that only the sticky menu is still showing afterwards.
 */
package vn.com.welvorio.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class QuickActionTest {
	@Test
	public void stickyMenuStaysOpenAfterAClickAndAPlainOneCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout anchor = new LinearLayout(activity);
		activity.setContentView(anchor);
		for (boolean sticky : new boolean[] { true, false }) {
			final int[] clicked = new int[2];
			QuickAction menu = new QuickAction(activity, 1, sticky);
			menu.addActionItem(new ActionItem(5, "Help"));
			menu.addActionItem(new ActionItem(8, "Back"));
			menu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				public void onItemClick(QuickAction source, int pos, int actionId) {
					clicked[0] = pos;
					clicked[1] = actionId;
				}
			});
			menu.show(anchor);
			// Robolectric records the most recent popup, which gives the window that show just
			// opened. Its content view holds the item rows in the order they were added.
			PopupWindow window = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
			((LinearLayout) window.getContentView()).getChildAt(1).performClick();

			// Row 1 is the second item added, so the listener must see position 1 and its id 8,
			// not the first item's 5.
			assertArrayEquals(new int[] { 1, 8 }, clicked);
			assertEquals(sticky, window.isShowing());
		}
	}
}
