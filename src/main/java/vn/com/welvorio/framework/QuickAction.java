/*
 * Builds a PopupWindow around a vertical list of rows and shows it below an anchor view. Menu rows
 * are clickable TextViews tagged with their ActionItem; bubble rows are emoticon-aware text with
 * no click handling. Both kinds sit in the same list, so a menu row's reported position counts any
 * bubble rows before it. Rows can be added or replaced at any time, and the listener may be set
 * before or after.
 */
package vn.com.welvorio.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import vn.com.welvorio.CC.Cons;

/**
 * Pop-up list of ActionItems under a view: a menu (orientation 1) or a message bubble (2). A click
 * reports (position, action id); a menu that isn't sticky then closes.
 */
public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final PopupWindow m_Window;
	private final LinearLayout m_Track;
	private final boolean m_isSticky;
	private OnActionItemClickListener m_Listener;

	public QuickAction(Context context, int orientation) {
		this(context, orientation, false);
	}

	public QuickAction(Context context, int orientation, boolean sticky) {
		m_isSticky = sticky;
		m_Track = new LinearLayout(context);
		m_Track.setOrientation(LinearLayout.VERTICAL);
		// Only the menu takes the focus; the bubble leaves the screen under it usable.
		m_Window = new PopupWindow(m_Track, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, orientation == 1);
		m_Window.setBackgroundDrawable(new ColorDrawable(0xFFFFF8DC));
		m_Window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		TextView row = new TextView(m_Track.getContext());
		row.setPadding(16, 12, 16, 12);
		row.setTextColor(Color.BLACK);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFFFA500));
		row.setBackground(background);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is looked up at click time and the id comes from the tag, so a
				// changeActionItem takes effect for later clicks.
				if (m_Listener != null)
					m_Listener.onItemClick(QuickAction.this, m_Track.indexOfChild(v), ((ActionItem) v.getTag()).m_iActionId);
				if (!m_isSticky)
					dismiss();
			}
		});
		m_Track.addView(row);
		// Filling the new last row through changeActionItem sets the tag that the click handler
		// reads.
		changeActionItem(item, m_Track.getChildCount() - 1);
	}

	/** A bubble row coloured by the message type, as the message banner is. */
	public void addActionItem(ActionItem item, Cons.MessageType type) {
		EllipsizingTextView row = new EllipsizingTextView(m_Track.getContext());
		row.setPadding(16, 12, 16, 12);
		// AddEmotion reads the list shared by all EllipsizingTextViews, so emoticons show only if
		// one of them has run EnableEmotion; otherwise the markers stay as text.
		row.setText(row.AddEmotion(item.m_strTitle));
		// PUBLIC is brown, PRIVATE blue, SYSTEM red and INFO dark grey, which is also set in
		// italic.
		row.setTextColor(type == Cons.MessageType.PUBLIC ? 0xFF8B4513 : type == Cons.MessageType.PRIVATE ? Color.BLUE
				: type == Cons.MessageType.SYSTEM ? Color.RED : Color.DKGRAY);
		if (type == Cons.MessageType.INFO)
			row.setTypeface(null, Typeface.ITALIC);
		m_Track.addView(row);
	}

	/** Puts item in the menu row at pos, in place of the one there. */
	public void changeActionItem(ActionItem item, int pos) {
		// pos must name an existing row; the cast holds for bubble rows too, since
		// EllipsizingTextView is a TextView.
		TextView row = (TextView) m_Track.getChildAt(pos);
		row.setTag(item);
		row.setText(item.m_strTitle);
		row.setCompoundDrawablesWithIntrinsicBounds(item.m_Icon, null, null, null);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		m_Listener = listener;
	}

	public void show(View anchor) {
		showHigher(anchor, 0);
	}

	/** Shows the pop-up h pixels higher than show does. */
	public void showHigher(View anchor, int h) {
		// A negative vertical offset raises the drop-down by h pixels; h 0 gives plain show.
		m_Window.showAsDropDown(anchor, 0, -h);
	}

	public void dismiss() {
		m_Window.dismiss();
	}
}
