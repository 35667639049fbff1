/*
 * Feeds a list of strings to a spinner, with getView serving both the closed face and the
 * drop-down rows; the list is held, not copied, so later changes to it show up.
 */
package vn.com.welvorio.CC;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** One text row per string, in the spinner and in its drop-down. */
public class Spinner_Adapter extends BaseAdapter {
	private final List<String> m_lstItem;

	public Spinner_Adapter(List<String> items) {
		m_lstItem = items;
	}

	@Override
	public int getCount() {
		return m_lstItem.size();
	}

	@Override
	public Object getItem(int position) {
		return m_lstItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView; padding and colour are set every
		// time either way.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		row.setPadding(12, 12, 12, 12);
		// Dark text: the spinner's face and its drop-down are both light.
		row.setTextColor(Color.BLACK);
		row.setText(m_lstItem.get(position));
		return row;
	}
}
