/*
 * Checks Spinner_Adapter on a list of two strings. getCount gives one row per string. getView and
 * getDropDownView each return a TextView that holds the string at that position, built with a null
 * convertView under a plain FrameLayout parent.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Spinner_AdapterTest {
	@Test
	public void showsOneRowPerString() {
		Spinner_Adapter adapter = new Spinner_Adapter(Arrays.asList("Easy", "Hard"));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		assertEquals(2, adapter.getCount());
		assertEquals("Hard", ((TextView) adapter.getView(1, null, parent)).getText().toString());
		assertEquals("Easy", ((TextView) adapter.getDropDownView(0, null, parent)).getText().toString());
	}
}
