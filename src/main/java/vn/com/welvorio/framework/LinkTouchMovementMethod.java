/*
 * On a finger lift it maps the touch to a character offset and hands the event to the first
 * TouchableSpan there; other events, and lifts off a span, go to LinkMovementMethod.
 */
package vn.com.welvorio.framework;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/** Gives a release on a TouchableSpan to that span, once. */
public class LinkTouchMovementMethod extends LinkMovementMethod {
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Layout layout = widget.getLayout();
			// View coordinates become layout coordinates by removing the padding and adding the
			// scroll.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			TouchableSpan[] spans = buffer.getSpans(offset, offset, TouchableSpan.class);
			// The span's answer is returned and super is skipped.
			if (spans.length > 0)
				return spans[0].onTouch(widget, event);
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
