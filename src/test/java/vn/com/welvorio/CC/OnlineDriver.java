/*
 * Runs a GameServer on port 9999 beside the app and drives the app's online screens. start binds
 * the server, saves the options, clears leftover messages and brings the app to its main menu.
 * logIn, signUpForm, signIn and toHall then walk the log-in and sign-up screens. They are built
 * from type, link, item, popup and shown, each of which waits through AppDriver.runUntil before
 * touching a view. stop disconnects, ends the client session, then shuts down the server and the
 * app, and it must follow every start.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.BindException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.com.welvorio.framework.PrefsItem;
import vn.com.welvorio.framework.TouchableSpan;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.stub.server.GameServer;

/**
 * The game-server stand-in on port 9999 and the app at its main menu; signs up or in through the
 * app's own screens, from the main menu's Online button. Accounts made here have the password
 * "pw-" + name and the e-mail name + "@mail.example". Call {@link #stop()} in @After.
 */
public class OnlineDriver {
	public final GameServer server;
	public final AppDriver app;

	private OnlineDriver(GameServer server, AppDriver app) {
		this.server = server;
		this.app = app;
	}

	/** Options saved, so the splash goes on to the main menu without its first-run form. */
	public static OnlineDriver start() throws Exception {
		GameServer server = null;
		// another run of the tests on this machine may hold the port for a while
		for (long end = System.currentTimeMillis() + 300000; server == null; Thread.sleep(200))
			try {
				server = GameServer.start(9999);
			} catch (BindException e) {
				// Past the deadline the BindException is rethrown; any other failure from start
				// ends the loop at once.
				if (System.currentTimeMillis() > end)
					throw e;
			}
		RuntimeEnvironment.getApplication().getSharedPreferences(PrefsItem.PrefsName, Context.MODE_PRIVATE)
				.edit().putString("CCOptions", "0000").commit();
		// messages a former test's session left unread
		Connector.s_lstMessage.clear();
		try {
			OnlineDriver d = new OnlineDriver(server, AppDriver.start());
			d.app.waitScreen(Screen_Mainmenu.class);
			return d;
		} catch (Throwable e) {
			// The server is closed if the app fails to reach the main menu, so the port is free
			// for the next test.
			server.close();
			throw e;
		}
	}

	/** Main menu → Online: the log-in screen with its form shown. */
	public Screen_LogIn logIn() {
		app.click(R.id.btnOnline);
		Screen_LogIn s = app.waitScreen(Screen_LogIn.class);
		// Waits for the sign-in button too, not only for the screen.
		shown(R.id.btnSignIn);
		return s;
	}

	public void signIn(String name, String password) {
		type(R.id.txtUsername, name);
		type(R.id.txtPassword, password);
		app.click(R.id.btnSignIn);
	}

	/** From the log-in screen: the sign-up link, the terms popup, the form filled in. */
	public void signUpForm(String name) {
		link(R.id.lblHaveNoAccount);
		app.waitScreen(Screen_SignUp.class);
		// The terms popup's OK is pressed before any field is filled.
		app.clickInDialog(R.id.btnOK);
		type(R.id.txtUsername, name);
		type(R.id.txtPassword, "pw-" + name);
		type(R.id.txtRetypePassword, "pw-" + name);
		type(R.id.txtEmail, name + "@mail.example");
		type(R.id.txtPID, "012345678");
		type(R.id.txtAddress, "Ha Noi");
		((CheckBox) app.app.findViewById(R.id.chkAgreeTOU)).setChecked(true);
	}

	/** A new account made through the sign-up screen, which the stand-in takes to the hall. */
	public Screen_Hall toHall(String name) {
		logIn();
		signUpForm(name);
		app.click(R.id.btnSignUp);
		Screen_Hall hall = app.waitScreen(Screen_Hall.class);
		shown(R.id.RoomList);
		return hall;
	}

	public void type(int id, String text) {
		((EditText) shown(id)).setText(text);
	}

	/** Touches the link span of a label (the sign-up and forgotten-password links). */
	public void link(int id) {
		TextView v = (TextView) shown(id);
		Spanned text = (Spanned) v.getText();
		// The first TouchableSpan's onTouch is called directly with a null event. A label without
		// such a span fails with an index error.
		text.getSpans(0, text.length(), TouchableSpan.class)[0].onTouch(v, null);
	}

	/** Clicks the row (or grid cell) of a list once the list holds it and more than its loading row. */
	public void item(int listId, int position) {
		app.runUntil("item " + position + " of " + listId, () -> {
			AdapterView<?> a = (AdapterView<?>) app.app.findViewById(listId);
			// A count above one rules out a list showing only its loading row. The child count
			// makes sure the row at position has a view to pass to performItemClick.
			return a != null && a.getAdapter() != null && a.getAdapter().getCount() > 1 && a.getChildCount() > position;
		}, 15000);
		AdapterView<?> a = (AdapterView<?>) app.app.findViewById(listId);
		a.performItemClick(a.getChildAt(position), position, 0);
	}

	/** Waits until the newest popup shows this text. */
	public void popup(String text) {
		app.runUntil("the popup " + text, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only the txtInfo of a showing dialog counts, and its text must match exactly.
			TextView info = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.txtInfo);
			return info != null && text.equals(info.getText().toString());
		}, 15000);
	}

	public View shown(int id) {
		app.runUntil("view " + id, () -> {
			View v = app.app.findViewById(id);
			return v != null && v.isShown();
		}, 15000);
		return app.app.findViewById(id);
	}

	/** Ends the app's session as its Disconnect does, then the app and the stand-in. */
	public void stop() throws IOException {
		try {
			if (Connector.IsConnected()) {
				Connector.Disconnect();
				// Waits up to 5 seconds for the disconnect to take effect. The finally block runs
				// the rest of the cleanup even if this wait times out.
				app.runUntil("the session's end", () -> !Connector.IsConnected(), 5000);
			}
		} finally {
			// sessions the app left open end with the stand-in: no reconnecting then
			Client.s_isEndSession = true;
			Client.CleanUp();
			// The server is closed before the activity is taken down.
			server.close();
			app.stop();
		}
	}
}
