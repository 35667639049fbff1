/*
 * Once EnableEmotion has run on a view, every setText on it goes through AddEmotion, which lays
 * image spans over the "_#n_" markers using a list shared by all instances.
 */
package vn.com.welvorio.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView whose text shows the "_#n_" emoticon markers as images once EnableEmotion has run;
 * setMaxLines with TruncateAt.END ends its last line with "...".
 */
public class EllipsizingTextView extends TextView {
	private static final Pattern k_EMOTION = Pattern.compile("_#(\\d+)_");
	/** All screens give the same list (Chat.GetEmotionList), so it is shared with the message bubble. */
	private static Drawable[] s_emotionList;
	private boolean m_isEmotion;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void EnableEmotion(Drawable[] emotionList) {
		// A later call on any view replaces the list for all of them.
		s_emotionList = emotionList;
		m_isEmotion = true;
		// Setting the current text again makes it pass through AddEmotion now that the flag is on.
		setText(getText());
	}

	/** Turns each "_#n_" into emoticon n, when there is one. */
	public SpannableStringBuilder AddEmotion(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher m = k_EMOTION.matcher(text);
		while (m.find()) {
			int n = Integer.parseInt(m.group(1));
			// n is 1-based, so "_#1_" shows list[0]; markers out of range or with a null image
			// stay as text.
			if (s_emotionList == null || n < 1 || n > s_emotionList.length || s_emotionList[n - 1] == null)
				continue;
			Drawable d = s_emotionList[n - 1];
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			builder.setSpan(new ImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// toString drops any spans the incoming text carried.
		super.setText(m_isEmotion && text != null ? AddEmotion(text.toString()) : text, type);
	}
}
