/*
 * Runs the app under Robolectric against a server that OnlineDriver starts inside the test, and
 * checks the hall's profile, shop and ranking screens from end to end. start builds a fresh server
 * and app driver before each test, and stop shuts them down after it. Tests either reach the hall
 * at once with toHall or sign in by hand. changePassword fills the password dialog. message hands
 * a screen a built message with no server in between. time and line read a grid cell's time text
 * or a ranking row as one string for the asserts.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.network.Peer;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * The hall's EditInfo, Rank and Shop screens against the stand-in: the Info tab's
 * password change, the shop's purchase and my items, the ranking by money and its search.
 * Accounts start with 5000 LV; the stand-in's shop sells a board for 3000 and a badge for 8000.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppDriver.Display.class, SocialTest.RealTabHost.class, SocialTest.RealTabSpec.class},
		qualifiers = "w480dp-h800dp-mdpi")
public class ProfileTest {
	// The server driver for one test; app is taken from it, so both belong to the same run.
	OnlineDriver on;
	AppDriver app;

	@Before
	public void start() throws Exception {
		on = OnlineDriver.start();
		app = on.app;
	}

	@After
	public void stop() throws Exception {
		on.stop();
	}

	// Types the same new password into both new-password fields, so only the old-password check
	// can fail. It presses OK without waiting, so the caller must wait for the popup that answers
	// it.
	void changePassword(String oldPass, String newPass) {
		app.click(R.id.btnChangePassword);
		Dialog d = Steps.dialogWith(app, R.id.edtOldPassword);
		Steps.type(d, R.id.edtOldPassword, oldPass);
		Steps.type(d, R.id.edtNewPassword, newPass);
		Steps.type(d, R.id.edtRetypeNewPassword, newPass);
		d.findViewById(R.id.btnChangePasswordOK).performClick();
	}

	@Test
	public void passwordChangeWantsTheOldOneAndTheNextSignInTakesTheNew() {
		on.toHall("amy");
		app.click(R.id.imgEditInfo);
		app.waitScreen(Screen_EditInfo.class);
		on.shown(R.id.layoutInfo);
		// A wrong old password is refused with pool[112], and the password stays pw-amy for the
		// sign-in below.
		changePassword("not-hers", "new-pw");
		on.popup(Text.pool[112]);
		app.clickInDialog(R.id.btnOK);
		changePassword("pw-amy", "new-pw");
		on.popup(Text.pool[114]);
		app.clickInDialog(R.id.btnOK);
		// the options menu's Disconnect goes back to sign-in
		Steps.option(app, Text.pool[202]);
		app.clickInDialog(R.id.btnOK);
		app.waitScreen(Screen_LogIn.class);
		on.shown(R.id.btnSignIn);
		// After the change the old password is refused with pool[10], and only the new one reaches
		// the hall.
		on.signIn("amy", "pw-amy");
		on.popup(Text.pool[10]);
		app.clickInDialog(R.id.btnOK);
		on.signIn("amy", "new-pw");
		app.waitScreen(Screen_Hall.class);
	}

	@Test
	public void buyingWantsEnoughMoneyThenLowersItAndTheItemIsInMyItems() throws Exception {
		// Creating and closing a Peer for ben makes the account exist first, so the sign-in below
		// goes through signIn and not toHall.
		new Peer("ben", false).close();
		// the sign-in's data check fetches the item file whose picture the shop reads
		on.logIn();
		on.signIn("ben", "pw-ben");
		app.waitScreen(Screen_Hall.class);
		app.click(R.id.imgShop);
		app.waitScreen(Screen_Shop.class);
		on.shown(R.id.img_gold);
		GridView shop = (GridView) app.app.findViewById(R.id.gridView_avatalist);
		// Two cells, one each for the board and the badge this server sells.
		app.runUntil("the items", () -> shop.getChildCount() == 2, 10000);
		assertEquals("5000", Steps.text(app, R.id.txtLV));
		// an empty cart shows one blank cell, which holds no item
		Steps.tab(app, "User_cart");
		GridView mine = (GridView) app.app.findViewById(R.id.gridView_usercartlist);
		app.runUntil("the empty cart", () -> mine.getChildCount() == 1, 10000);
		// Taps the blank cell. Nothing is asserted, but the purchases below must still work after
		// it.
		mine.performItemClick(mine.getChildAt(0), 0, 0);
		Steps.tab(app, "Avata");
		// The badge costs 8000 against 5000 held, so it is refused with pool[478] and the money
		// stays 5000.
		Steps.tapRow(app, shop, R.id.txt_name, "Badge");
		app.clickInDialog(R.id.btnOK);
		on.popup(Text.pool[478]);
		app.clickInDialog(R.id.btnOK);
		assertEquals("5000", Steps.text(app, R.id.txtLV));
		// The board costs 3000: 5000 − 3000 = 2000, with pool[476] as the success popup.
		Steps.tapRow(app, shop, R.id.txt_name, "Board");
		app.clickInDialog(R.id.btnOK);
		on.popup(Text.pool[476]);
		app.clickInDialog(R.id.btnOK);
		assertEquals("2000", Steps.text(app, R.id.txtLV));
		Steps.tab(app, "User_cart");
		app.runUntil("my items", () -> Steps.row(mine, 0, R.id.txt_name).equals("Board"), 10000);
		// Exactly one entry, so the blank cell an empty cart shows is gone once an item is there.
		assertEquals(1, mine.getAdapter().getCount());
		// the stand-in's item file holds no picture: the code's own not_found shows
		ImageView picture = (ImageView) mine.getChildAt(0).findViewById(R.id.img_avata);
		assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(app.app.getResources(), R.drawable.not_found)));
	}

	@Test
	public void cartHoldsTheShopsItemsWithTheirTimeLeft() throws Exception {
		on.toHall("cat");
		// an item file shorter than its header shows not_found
		File data = new File(Environment.getExternalStorageDirectory(), "WelvoRioChess/Data");
		// The empty file is made before the shop opens, so the shop finds it when it reads that
		// item's picture.
		data.mkdirs();
		new File(data, "board_1.lvs").createNewFile();
		app.click(R.id.imgShop);
		Screen_Shop screen = app.waitScreen(Screen_Shop.class);
		on.shown(R.id.gridView_avatalist);
		// a cart that comes before the shop's list
		screen.HandleMessage(message(Protocol.USER_CART, "item_list", new int[] { 2 }, "remaining", new int[] { 5 }));
		GridView shop = (GridView) app.app.findViewById(R.id.gridView_avatalist);
		app.runUntil("the items", () -> shop.getChildCount() == 2, 10000);
		// an item the shop no longer sells is left out
		screen.HandleMessage(message(Protocol.USER_CART, "item_list", new int[] { 2, 99 }, "remaining", new int[] { 5, 1 }));
		GridView mine = (GridView) app.app.findViewById(R.id.gridView_usercartlist);
		assertEquals(1, mine.getAdapter().getCount());
		// The cart shows the remaining count it was sent (5), while the shop's row 1 shows its own
		// term (30).
		assertEquals("5 " + Text.pool[486], time(mine, 0));
		assertEquals("30 " + Text.pool[486], time(shop, 1));
	}

	// Builds a fresh row from the adapter with a null convertView, so it works for rows whether or
	// not they are laid out on screen.
	static String time(GridView grid, int pos) {
		return ((TextView) grid.getAdapter().getView(pos, null, grid).findViewById(R.id.txt_time)).getText().toString();
	}

	/** A message as the server's would reach the screen. */
	static IMessage message(Protocol protocol, Object... keysAndValues) {
		// Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException
		// when it reads the missing value.
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		// Its setters ignore what they are given and newMessage returns null, so only GetProtocol
		// and GetParam carry data.
		return new IMessage() {
			public Protocol GetProtocol() { return protocol; }
			public void SetProtocol(Protocol p) {}
			public HashMap<String, Object> GetParam() { return params; }
			public void SetParam(HashMap<String, Object> p) {}
			public IMessage newMessage() { return null; }
		};
	}

	@Test
	public void rankingListsPlayersByMoneyAndFindsOne() throws Exception {
		new Peer("bob", false).close();
		// The code adds 1500 to ann's money: 5000 + 1500 = 6500, which puts her above bob.
		on.server.addTopUpCode("C-1500", 1500);
		on.toHall("ann");
		// the hall's top-up button
		app.click(R.id.btnAddLV);
		Steps.input(app, "C-1500");
		// Polls the client's static user record rather than the screen, then closes the result
		// dialog.
		app.runUntil("the top-up", () -> Client.s_ThisUser.m_Info.Money == 6500, 10000);
		app.clickInDialog(R.id.btnOK);
		app.click(R.id.imgRank);
		app.waitScreen(Screen_Rank.class);
		on.shown(R.id.listRank);
		Steps.tab(app, "Rank_Money");
		ListView list = (ListView) app.app.findViewById(R.id.listRankMoney);
		// Waits until bob is row 1; with 6500 against 5000, ann is row 0.
		app.runUntil("the money ranking", () -> Steps.row(list, 1, R.id.txt_rankName).equals("bob"), 10000);
		assertEquals("1 ann 6500 LV", line(list, 0));
		assertEquals("2 bob 5000 LV", line(list, 1));
		app.click(R.id.imgNextPageMoney);
		app.runUntil("page 2", () -> Steps.text(app, R.id.txtPageIndexMoney).equals("2"), 10000);
		// a search shows the page that holds the player
		app.click(R.id.btnSearchRankMoney);
		Steps.input(app, "bob");
		app.runUntil("bob's page", () -> Steps.text(app, R.id.txtPageIndexMoney).equals("1")
				&& line(list, 1).equals("2 bob 5000 LV"), 10000);
		app.click(R.id.btnSearchRankMoney);
		// An unknown name gets the pool[369] popup and leaves the list as it was, so the row
		// tapped below is still bob's.
		Steps.input(app, "nobody");
		on.popup(Text.pool[369]);
		app.clickInDialog(R.id.btnOK);
		// the rows shown still tell their player
		Steps.tapRow(app, list, R.id.txt_rankName, "bob");
		Steps.choose(app, Text.pool[62]);
		Dialog info = Steps.dialogWith(app, R.id.txtFriendName);
		assertEquals(": bob", ((android.widget.TextView) info.findViewById(R.id.txtFriendName)).getText().toString());
	}

	// Joins the rank text and the name directly, then adds one space before the money text, giving
	// strings such as "1 ann 6500 LV".
	static String line(ListView list, int pos) {
		return Steps.row(list, pos, R.id.txt_rank) + Steps.row(list, pos, R.id.txt_rankName) + " "
				+ Steps.row(list, pos, R.id.txt_rankExp);
	}
}
