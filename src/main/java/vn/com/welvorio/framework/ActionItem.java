/*
 * An immutable menu entry: the id QuickAction reports on click, the title it shows, and an icon
 * that may be null.
 */
package vn.com.welvorio.framework;

import android.graphics.drawable.Drawable;

/** One row of a QuickAction. */
public class ActionItem {
	final int m_iActionId;
	final String m_strTitle;
	final Drawable m_Icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		m_iActionId = actionId;
		m_strTitle = title;
		m_Icon = icon;
	}

	public ActionItem(int actionId, String title) {
		this(actionId, title, null);
	}
}
