/*
 * Checks chat, friends and mail between the app, signed up as ann, and bob, a Peer that speaks the
 * protocol directly to a server started inside the test. Each test calls start itself, so stop
 * checks for null in case a test fails before start finishes. RealTabHost and RealTabSpec are
 * registered as shadows but declare no methods, so TabHost switches its content with the
 * framework's own code. ProfileTest registers them too. The helpers wait by polling app.runUntil.
 * After a click they idle the main looper, so work the click posted runs before the next step.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import vn.com.welvorio.framework.Font;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.network.Peer;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * The online screens' chat, friends and mail with a second player (a {@link Peer} on the stand-in):
 * the Chat dialog and the message banner, the Friends dialog and the player's menu, SendMessage and
 * the Inbox/Outbox tabs of Screen_EditInfo. The app is "ann", the other player "bob".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppDriver.Display.class, SocialTest.RealTabHost.class, SocialTest.RealTabSpec.class},
		qualifiers = "w480dp-h800dp-mdpi")
public class SocialTest {
	/** The real TabHost: Robolectric's own shadow puts the tab buttons in the host and never switches the content. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Declares no methods, so TabSpec's calls fall through to the framework's code, just as they
	// do for RealTabHost.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Null until start runs; stop relies on that to skip closing what was never made.
	OnlineDriver online;
	AppDriver app;
	Peer bob;

	// Closes bob before the server, so his connection ends while the server is still running.
	@After
	public void stop() throws Exception {
		if (bob != null)
			bob.close();
		if (online != null)
			online.stop();
	}

	/** The stand-in, bob signed up (in the hall), the app signed up as ann in the hall. */
	void start() throws Exception {
		// bob is created before ann enters the hall, so he is already signed up when the app
		// arrives.
		online = OnlineDriver.start();
		app = online.app;
		bob = new Peer("bob", false);
		online.toHall("ann");
	}

	/** From the hall into room 1 ("Sơ cấp"), where bob is. */
	void toRoom() throws Exception {
		// bob moves to room 1 by protocol, with section id 1, before the app taps item 1 of its
		// room list.
		bob.send(Protocol.REQUEST_MOVE_SECTION, "section", Section.ROOM.ordinal(), "sectionID", 1);
		online.item(R.id.RoomList, 1);
		app.waitScreen(Screen_Room.class);
		online.shown(R.id.imgChat);
	}

	void tapRow(AbsListView list, int pos) {
		// Waits until the list has an adapter and more than pos laid-out children, since
		// getChildAt returns only views on screen. Idling afterwards runs whatever the click
		// posted.
		app.runUntil("row " + pos, () -> list.getAdapter() != null && list.getChildCount() > pos, 15000);
		list.performItemClick(list.getChildAt(pos), pos, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest dialog, once it is shown and holds the view. */
	Dialog dialogWith(int id) {
		// Polls until the latest dialog is both showing and holds the view, so a dialog that is
		// still opening or already dismissed does not count.
		app.runUntil("a dialog with " + id, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null;
		}, 15000);
		return ShadowDialog.getLatestDialog();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	String banner() {
		// A hidden banner reads as "", so an earlier message still sitting in the view never
		// matches.
		View banner = app.app.findViewById(R.id.MessageLayout);
		return banner.isShown() ? text(banner, R.id.txtMessage) : "";
	}

	/** Types into the chat or message dialog and presses its send button. */
	void send(Dialog d, String toName, String content, int button) {
		// Waits until the dialog shows, then sets the fields directly rather than typing key by
		// key.
		app.runUntil("the dialog", d::isShowing, 5000);
		((EditText) d.findViewById(R.id.editToName)).setText(toName);
		((EditText) d.findViewById(R.id.editContent)).setText(content);
		d.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String html(String s) {
		// Converts to the plain text Html would render, so popups built from pool strings with
		// markup can be compared with what the dialog shows.
		return Html.fromHtml(s).toString();
	}

	/** The Chat dialog with its larger log shown. */
	TextView chatLog() {
		// Opens the larger log and waits for a Layout, because tapName needs one to turn a text
		// offset into coordinates.
		Dialog chat = dialogWith(R.id.txtChatLog);
		app.clickInDialog(R.id.extra_chat_dialog);
		TextView log = (TextView) chat.findViewById(R.id.txtChatLog);
		app.runUntil("the chat log", () -> log.isShown() && log.getLayout() != null, 5000);
		return log;
	}

	/** A touch on the log's text at the name. */
	void tapName(TextView log, String name) {
		// One character into the name, so the touch lands inside it. If the name is absent,
		// indexOf gives −1 and the offset becomes 0, the start of the text.
		int at = log.getText().toString().indexOf(name) + 1;
		Layout l = log.getLayout();
		float x = l.getPrimaryHorizontal(at) + log.getTotalPaddingLeft();
		// The top of that line plus padding plus 2 pixels, so the point falls inside the line
		// rather than on its top edge.
		float y = l.getLineTop(l.getLineForOffset(at)) + log.getTotalPaddingTop() + 2;
		// A down and an up at the same point with time 0 make one tap on the span there.
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			log.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chatInARoomTakesPublicLinesAndAddressesANameTapped() throws Exception {
		start();
		toRoom();
		// "#1" shows as "_#1_" in the banner but as "#" in the log, where one ImageSpan draws the
		// smiley.
		bob.send(Protocol.REQUEST_PUBLIC_CHAT, "content", "hi #1");
		app.runUntil("the banner", () -> banner().equals("[bob]: hi _#1_"), 10000);
		app.click(R.id.imgChat);
		TextView log = chatLog();
		assertEquals("[bob]: hi #", log.getText().toString());
		assertEquals(1, ((Spanned) log.getText()).getSpans(0, log.length(), ImageSpan.class).length);
		// Tapping the name fills the chat's To field with bob.
		tapName(log, "bob");
		Dialog chat = ShadowDialog.getLatestDialog();
		assertEquals("bob", text(chat.getWindow().getDecorView(), R.id.editToName));
		((EditText) chat.findViewById(R.id.editContent)).setText("psst ");
		app.clickInDialog(R.id.btnSmiley);
		// Smiley cell 4 appends "#5", so the content becomes "psst #5" as bob receives it.
		tapRow(dialogWith(R.id.gridView1).findViewById(R.id.gridView1), 4);
		ShadowDialog.getLatestDialog().dismiss();
		chat.findViewById(R.id.btnSend).performClick();
		HashMap<String, Object> got = bob.expect(Protocol.PRIVATE_CHAT);
		assertEquals("ann psst #5", got.get("fromname") + " " + got.get("content"));
		// An empty To field sends a public chat instead of a private one.
		send(chat, "", "all", R.id.btnSend);
		assertEquals("all", bob.expect(Protocol.PUBLIC_CHAT).get("content"));
		// The log marks the private line with ">" before the recipient, and a public line with the
		// sender's name.
		assertEquals("[bob]: hi #\n[>bob]: psst #\n[ann]: all", log.getText().toString());
	}

	@Test
	public void hallRefusesAnUnknownNameSendsFeedbackAndShowsNotices() throws Exception {
		start();
		app.click(R.id.imgChat);
		Dialog chat = dialogWith(R.id.btnSend);
		// The hall refuses an unknown name with pool[49], yet the log still keeps the line that
		// was sent.
		send(chat, "nobody", "psst", R.id.btnSend);
		app.click(R.id.imgChat);
		TextView log = chatLog();
		app.runUntil("the refusal", () -> log.getText().toString().contains(Text.pool[49]), 10000);
		assertTrue(log.getText().toString().contains("[>nobody]: psst"));
		// In the hall a public chat adds nothing to the log.
		send(chat, "", "all", R.id.btnSend);
		assertFalse("no public chat in the hall", log.getText().toString().contains("all"));
		chat.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// A server announcement shows its text as the banner.
		online.server.announce("Restart at 10");
		app.runUntil("the notice", () -> banner().equals("Restart at 10"), 10000);
		app.click(R.id.imgOption);
		Steps.choose(app, Text.pool[222]);
		// The option menu's pool[222] opens the send dialog, and sending it gets the pool[224]
		// popup.
		send(dialogWith(R.id.btnSendMessage), "", "nice", R.id.btnSendMessage);
		online.popup(html(Text.pool[224]));
	}

	@Test
	public void friendAddedFromThePlayersMenuIsInEachListIsWrittenToAndDeleted() throws Exception {
		start();
		toRoom();
		app.click(R.id.imgPlayerInRoom);
		Dialog players = dialogWith(R.id.FriendList);
		ListView users = players.findViewById(R.id.FriendList);
		app.runUntil("two players", () -> users.getAdapter().getCount() == 2, 5000);
		// The player list's order is not fixed, so the test picks whichever row is bob's.
		tapRow(users, users.getAdapter().getItem(0).equals("bob") ? 0 : 1);
		Steps.choose(app, Text.pool[61]);
		// The app sends the request with ann's id. bob accepts, and his friend list then holds
		// only that id.
		int ann = (Integer) bob.expect(Protocol.REQUEST_ADD_FRIEND).get("friendid");
		bob.send(Protocol.ACCEPT_FRIEND, "friendid", ann);
		assertArrayEquals(new int[]{ann}, (int[]) bob.expect(Protocol.FRIEND_LIST).get("friendid"));
		online.popup(html(Font.replaceWithValue(Text.pool[195], new Object[]{"bob"})));
		app.clickInDialog(R.id.btnOK);
		players.cancel();
		app.click(R.id.imgFriend);
		Dialog friends = dialogWith(R.id.FriendList);
		ListView list = friends.findViewById(R.id.FriendList);
		app.runUntil("bob in room 1", () -> list.getChildCount() == 1
				&& text(list.getChildAt(0), R.id.txtFriendLocation).equals(Text.pool[45] + " " + Text.pool[458]), 10000);
		// The title counts bob as one of one, with the list holding his single row.
		assertEquals(Text.pool[57] + " (1/1)", text(friends.getWindow().getDecorView(), R.id.txtFriendListTitle));
		tapRow(list, 0);
		Steps.choose(app, Text.pool[62]);
		assertEquals(": bob", text(dialogWith(R.id.btnFriendInfoOK).getWindow().getDecorView(), R.id.txtFriendName));
		app.clickInDialog(R.id.btnFriendInfoOK);
		tapRow(list, 0);
		Steps.choose(app, Text.pool[216]);
		// A sent message is confirmed with pool[219], addressed to bob.
		send(dialogWith(R.id.btnSendMessage), "bob", "hi", R.id.btnSendMessage);
		online.popup(html(Font.replaceWithValue(Text.pool[219], new Object[]{"bob"})));
		app.clickInDialog(R.id.btnOK);
		app.click(R.id.imgFriend);
		tapRow(list, 0);
		// After deletion bob's friend list has no ids, and the app's static list goes back to
		// null.
		Steps.choose(app, Text.pool[60]);
		app.clickInDialog(R.id.btnOK);
		assertNull(bob.expect(Protocol.FRIEND_LIST).get("friendid"));
		app.runUntil("no friends", () -> Client.s_FriendList == null, 5000);
	}

	@Test
	public void requestAnsweredMakesFriendsWhoAreAnnouncedInvitedAndChattedTo() throws Exception {
		start();
		// The first request is cancelled, so bob gets errorcode −15; the second is accepted and he
		// gets 1.
		bob.send(Protocol.REQUEST_ADD_FRIEND, "friendid", Client.s_ThisUser.m_Info.ID, "friendname", "ann");
		online.popup(html(Font.replaceWithValue(Text.pool[197], new Object[]{"bob"})));
		app.clickInDialog(R.id.btnCancel);
		assertEquals(-15, bob.expect(Protocol.ADD_FRIEND_RESULT).get("errorcode"));
		bob.send(Protocol.REQUEST_ADD_FRIEND, "friendid", Client.s_ThisUser.m_Info.ID, "friendname", "ann");
		online.popup(html(Font.replaceWithValue(Text.pool[197], new Object[]{"bob"})));
		app.clickInDialog(R.id.btnOK);
		assertEquals(1, bob.expect(Protocol.ADD_FRIEND_RESULT).get("errorcode"));
		bob.close();
		// bob's leaving and coming back show the banners pool[48] and pool[47], with his name in
		// front.
		app.runUntil("bob offline", () -> banner().equals("bob " + Text.pool[48]), 10000);
		bob = new Peer("bob", true);
		app.runUntil("bob online", () -> banner().equals("bob " + Text.pool[47]), 10000);
		toRoom();
		online.item(R.id.gridView_tablelist, 2);
		app.waitScreen(Screen_Table.class);
		app.click(R.id.imgFriend);
		ListView list = dialogWith(R.id.FriendList).findViewById(R.id.FriendList);
		// Waits until the friend state is UPDATED and bob shows online before his menu is used.
		app.runUntil("bob's status", () -> Client.s_FriendState == Client.FriendState.UPDATED && Client.s_FriendList[0].isOnline, 10000);
		tapRow(list, 0);
		Steps.choose(app, Text.pool[204]);
		// The invite carries the table the app sits at: grid item 2 of room 1 is table id 102.
		assertEquals(102, bob.expect(Protocol.INVITE).get("tableid"));
		tapRow(list, 0);
		Steps.choose(app, Text.pool[59]);
		Dialog chat = dialogWith(R.id.btnSend);
		assertEquals("bob", text(chat.getWindow().getDecorView(), R.id.editToName));
		send(chat, "bob", "come", R.id.btnSend);
		assertEquals("come", bob.expect(Protocol.PRIVATE_CHAT).get("content"));
	}

	/** bob writes to ann, who opens her inbox (Screen_EditInfo's tab 1) and has it there. */
	ListView inboxWith(String content) throws Exception {
		// bob writes first and the send is confirmed (errorcode 1) before ann opens
		// Screen_EditInfo.
		bob.send(Protocol.REQUEST_SEND_MESSAGE, "toname", "ann", "content", content);
		assertEquals(1, bob.expect(Protocol.SEND_MESSAGE_RESULT).get("errorcode"));
		app.click(R.id.imgEditInfo);
		app.waitScreen(Screen_EditInfo.class);
		online.shown(R.id.tabhost);
		// Tab 1 is the inbox; tab 2, used below, is the outbox.
		tab(1);
		ListView inbox = (ListView) online.shown(R.id.MessagesInList);
		app.runUntil("bob's message", () -> inbox.getChildCount() == 1 && text(inbox.getChildAt(0), R.id.txtName).equals("bob"), 10000);
		return inbox;
	}

	/** Touches a tab of Screen_EditInfo, with nothing else run before it. */
	void tab(int i) {
		((TabHost) app.app.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(i).performClick();
	}

	@Test
	public void messageIsInTheInboxReadRepliedToAndDeleted() throws Exception {
		start();
		ListView inbox = inboxWith("hello #48");
		// The unread marker is visible until the message is opened, and becomes INVISIBLE once it
		// has been read.
		View unread = inbox.getChildAt(0).findViewById(R.id.img_isread);
		assertEquals(View.VISIBLE, unread.getVisibility());
		tapRow(inbox, 0);
		TextView content = (TextView) app.app.findViewById(R.id.txtMessagesInContent);
		app.runUntil("the message", () -> content.getText().toString().endsWith("hello _#48_"), 10000);
		assertEquals("the smiley", 1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
		app.runUntil("read", () -> inbox.getChildAt(0).findViewById(R.id.img_isread).getVisibility() == View.INVISIBLE, 5000);
		app.click(R.id.btnReply);
		Dialog reply = dialogWith(R.id.btnSendMessage);
		assertEquals("bob", text(reply.getWindow().getDecorView(), R.id.editToName));
		send(reply, "bob", "thanks", R.id.btnSendMessage);
		online.popup(html(Font.replaceWithValue(Text.pool[219], new Object[]{"bob"})));
		app.clickInDialog(R.id.btnOK);
		// bob asks for his own inbox, which now holds ann's reply.
		bob.send(Protocol.GET_INBOX_MESSAGE_LIST);
		assertArrayEquals(new String[]{"ann"}, (String[]) bob.expect(Protocol.INBOX_MESSAGE_LIST).get("fromnamelist"));
		app.click(R.id.btnReply);
		// An unknown recipient gets pool[220] instead of the sent popup.
		send(reply, "nobody", "thanks", R.id.btnSendMessage);
		online.popup(html(Text.pool[220]));
		app.clickInDialog(R.id.btnOK);
		app.click(R.id.btnDelete_In);
		app.clickInDialog(R.id.btnOK);
		app.runUntil("an empty inbox", () -> inbox.getAdapter().getCount() == 0, 10000);
		// The outbox's first row is the reply sent above.
		tab(2);
		ListView outbox = (ListView) online.shown(R.id.MessagesOutList);
		tapRow(outbox, 0);
		app.runUntil("the reply", () -> text(app.app.getWindow().getDecorView(), R.id.txtMessagesOutContent).endsWith("thanks"), 10000);
	}

	@Test
	public void answersGoToTheBoxAskedFromWhenTheTabChangesBeforeThem() throws Exception {
		start();
		ListView inbox = inboxWith("hello");
		// the message is asked for, then the outbox opened before it comes
		inbox.performItemClick(inbox.getChildAt(0), 0, 0);
		tab(2);
		TextView content = (TextView) app.app.findViewById(R.id.txtMessagesInContent);
		app.runUntil("the message", () -> content.getText().toString().endsWith("hello"), 10000);
		tab(1);
		// the delete is confirmed, then the outbox opened before its result
		app.click(R.id.btnDelete_In);
		Steps.dialogWith(app, R.id.btnOK).findViewById(R.id.btnOK).performClick();
		tab(2);
		app.runUntil("an empty inbox", () -> inbox.getAdapter().getCount() == 0, 10000);
	}
}
