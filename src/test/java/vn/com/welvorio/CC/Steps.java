/*
 * Stands in for user gestures on the online screens. Each helper waits through AppDriver.runUntil
 * for its target, acts, and then idles the main looper so the next step sees the result. Menus are
 * found as the latest PopupWindow and dialogs as the latest ShadowDialog, so a helper always acts
 * on the newest one. field() reads private screen state by reflection.
 */
package vn.com.welvorio.CC;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the online screens beside a click: menus, input popups, tabs, list rows. */
final class Steps {
	private Steps() {}

	/** Picks the item with this title in the menu shown (a QuickAction). */
	static void choose(AppDriver app, String title) {
		// Waits up to 5 s for a popup that is showing. Every child of its content view is cast to
		// TextView, so a child of another type fails the cast.
		app.runUntil("a menu with " + title, () -> menu() != null && menu().isShowing(), 5000);
		ViewGroup items = (ViewGroup) menu().getContentView();
		for (int i = 0; i < items.getChildCount(); i++)
			if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
				items.getChildAt(i).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		// The failure names the title, which shows what the menu lacked.
		throw new AssertionError("no menu item " + title);
	}

	private static PopupWindow menu() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The options menu of the top bar. */
	static void option(AppDriver app, String title) {
		app.click(R.id.imgOption);
		choose(app, title);
	}

	/** The newest dialog, once it is shown and holds the view. */
	static Dialog dialogWith(AppDriver app, int id) {
		app.runUntil("a dialog with " + id, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null;
		}, 15000);
		return ShadowDialog.getLatestDialog();
	}

	/** Types into the newest input popup and presses its OK. */
	static void input(AppDriver app, String text) {
		((EditText) dialogWith(app, R.id.edtInput).findViewById(R.id.edtInput)).setText(text);
		app.clickInDialog(R.id.btnOK);
	}

	static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static void tab(AppDriver app, String tag) {
		((TabHost) app.app.findViewById(R.id.tabhost)).setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(AppDriver app, int id) {
		return ((TextView) app.app.findViewById(id)).getText().toString();
	}

	/** The text of a view of the list's row pos, "" while the row is not there. */
	static String row(AbsListView list, int pos, int id) {
		// Only rows that are laid out count. A row scrolled away reads "" just as a row not yet
		// created does.
		return list.getChildCount() > pos ? ((TextView) list.getChildAt(pos).findViewById(id)).getText().toString() : "";
	}

	/** Taps the row that shows this text in the view id. */
	static void tapRow(AppDriver app, AbsListView list, int id, String text) {
		app.runUntil("the row " + text, () -> indexOf(list, id, text) >= 0, 15000);
		// The wait keeps no result, so the row is searched for again. The wait has just found it,
		// so pos is not -1 here.
		int pos = indexOf(list, id, text);
		list.performItemClick(list.getChildAt(pos), pos, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int indexOf(AbsListView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (row(list, i, id).equals(text))
				return i;
		return -1;
	}

	/** A screen's own state that no view shows (the board, a mode). */
	static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so a field declared in a
			// superclass is not found and ends in the AssertionError below.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// Wrapping the exception spares callers a checked exception, and the failure surfaces
			// as a test failure.
			throw new AssertionError(e);
		}
	}
}
