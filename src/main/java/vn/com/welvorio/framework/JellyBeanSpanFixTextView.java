/*
 * Measures as usual; if that throws IndexOutOfBoundsException, it swaps the text for its plain
 * string, dropping all spans, and measures again, letting a second failure propagate.
 */
package vn.com.welvorio.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView that falls back to its plain text when measuring its spans fails. */
public class JellyBeanSpanFixTextView extends TextView {
	public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (IndexOutOfBoundsException e) {
			setText(getText().toString());
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
