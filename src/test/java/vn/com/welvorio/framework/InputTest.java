/*
 * Sends a down, a move and an up touch to a View that Input listens on. It checks that the events
 * come back in order with the codes 0, 2 and 1, shifted by the 10 and 20 passed to Input, and that
 * they are returned only once.
 */
package vn.com.welvorio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	@Test
	public void touchesOnTheViewComeBackOnceInFrameBufferCoordinates() {
		View view = new View(RuntimeEnvironment.getApplication());
		Input input = new Input(view.getContext(), view, 10, 20);
		int[][] touches = { { MotionEvent.ACTION_DOWN, 1, 2 }, { MotionEvent.ACTION_MOVE, 30, 40 }, { MotionEvent.ACTION_UP, 50, 60 } };
		for (int[] t : touches)
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, t[0], t[1], t[2], 0));

		List<Input.TouchEvent> events = input.getTouchEvents();
		int[] types = { 0, 2, 1 };
		assertEquals(3, events.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(types[i], events.get(i).type);
			// For example, the down touch at (1,2) must come back as (11,22), and the up touch at
			// (50,60) as (60,80).
			assertEquals(touches[i][1] + 10, events.get(i).x);
			assertEquals(touches[i][2] + 20, events.get(i).y);
		}
		// Reading the events empties the buffer, so a second call straight after returns nothing.
		assertTrue(input.getTouchEvents().isEmpty());
	}
}
