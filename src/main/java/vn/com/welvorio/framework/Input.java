/*
 * onTouch runs on the UI thread and turns each down, move, up or cancel into a TouchEvent shifted
 * by the padding. It queues that event and records the latest touch state, and the game loop
 * drains the queue with getTouchEvents. Every access is synchronized on the Input, so the two
 * threads never see the list half-changed.
 */
package vn.com.welvorio.framework;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the touches on the game view (UI thread) for the render loop; coordinates are in the
 * frame buffer, which is the view shifted by the padding.
 */
public class Input implements TouchHandler {
	/** type: 0 down, 1 up, 2 drag. */
	public static class TouchEvent {
		public int type, x, y;
	}

	public static class KeyEvent {
	}

	private final int m_iPaddingWidth, m_iPaddingHeight;
	private boolean m_isTouched;
	private int m_iTouchX, m_iTouchY;
	private List<TouchEvent> m_lstTouchEvent = new ArrayList<TouchEvent>();

	public Input(Context context, View view, int paddingWidth, int paddingHeight) {
		m_iPaddingWidth = paddingWidth;
		m_iPaddingHeight = paddingHeight;
		view.setOnTouchListener(this);
	}

	@Override
	public synchronized boolean onTouch(View v, MotionEvent event) {
		TouchEvent touchEvent = new TouchEvent();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchEvent.type = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			touchEvent.type = 2;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchEvent.type = 1;
			break;
		default:
			// Other actions, extra fingers included, are consumed but not queued.
			return true;
		}
		// A cancel counts as a lift, so no touch stays marked down.
		m_isTouched = touchEvent.type != 1;
		touchEvent.x = m_iTouchX = (int) event.getX() + m_iPaddingWidth;
		touchEvent.y = m_iTouchY = (int) event.getY() + m_iPaddingHeight;
		m_lstTouchEvent.add(touchEvent);
		return true;
	}

	@Override
	public synchronized boolean isTouchDown(int pointer) {
		// Only pointer 0 is tracked; getX and getY read the first pointer.
		return pointer == 0 && m_isTouched;
	}

	@Override
	public synchronized int getTouchX(int pointer) {
		return m_iTouchX;
	}

	@Override
	public synchronized int getTouchY(int pointer) {
		return m_iTouchY;
	}

	/** The touches since the last call, oldest first. */
	@Override
	public synchronized List<TouchEvent> getTouchEvents() {
		List<TouchEvent> events = m_lstTouchEvent;
		// A fresh list is swapped in rather than cleared, so later touches leave the returned one
		// unchanged.
		m_lstTouchEvent = new ArrayList<TouchEvent>();
		return events;
	}

	/** Keys go to Game.onKeyDown, so none is queued here. */
	public List<KeyEvent> getKeyEvents() {
		return new ArrayList<KeyEvent>();
	}
}
