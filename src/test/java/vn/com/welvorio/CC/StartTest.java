/*
 * Starts the app through AppDriver and follows its first screens: the splash with its first-run
 * form, the main menu, and the option, about and help entries. The CCOptions value saved through
 * SaveLoadData is checked after each choice, and a test can save it before start to skip the form.
 * restart() stops the app and starts it again to show that the saved value is read back. The
 * @After hook stops the app even when an assertion fails partway through a test.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.SaveLoadData;

/**
 * The program as its host starts it: loading, splash, main menu. It is also the start command
 * (README): it saves what the screen shows at the splash and at the main menu in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppDriver.Display.class, qualifiers = "w480dp-h800dp-mdpi")
public class StartTest {
	AppDriver app;

	@After
	public void stop() {
		if (app != null)
			app.stop();
	}

	String offlineLabel() {
		return ((Button) app.app.findViewById(R.id.btnOffline)).getText().toString();
	}

	void waitMainMenu() {
		app.waitScreen(Screen_Mainmenu.class);
		app.runUntil("the main menu's buttons", () -> app.app.findViewById(R.id.btnOffline) != null
				&& app.app.findViewById(R.id.btnOffline).isShown(), 15000);
	}

	/**
	 * The running app is stopped before a new one starts, so only one instance is ever live. The
	 * new start is expected to reach the main menu directly.
	 */
	void restart() {
		app.stop();
		app = AppDriver.start();
		waitMainMenu();
	}

	@Test
	public void firstRunFormIsSavedAndTheNextStartSkipsIt() throws Exception {
		app = AppDriver.start();
		app.waitScreen(Screen_Splash.class);
		app.runUntil("the first-run form", () -> app.app.findViewById(R.id.btnOK) != null
				&& app.app.findViewById(R.id.btnOK).isShown(), 15000);
		app.saveScreen("splash");
		app.click(R.id.btnOK);
		// OK on the form saves "0010" in CCOptions, and the Offline button then reads pool[153].
		assertEquals("0010", Game.s_instance.LoadGame("CCOptions", ""));
		waitMainMenu();
		app.saveScreen("mainmenu");
		assertEquals(Text.pool[153], offlineLabel());

		restart();
		// After the restart the options layout is absent or hidden, since the saved options skip
		// the form.
		assertTrue(app.app.findViewById(R.id.ll_option) == null || !app.app.findViewById(R.id.ll_option).isShown());
		app.click(R.id.btnOffline);
		app.waitScreen(Screen_OfflineOption.class);
	}

	@Test
	public void languageOptionRelabelsTheMenuAndSurvivesARestart() {
		// Saving "0001" before start skips the form. Item 1 of the option popup then turns the
		// value into "1001" and relabels Offline at once, without a restart.
		SaveLoadData.Save(RuntimeEnvironment.getApplication(), "CCOptions", "0001");
		app = AppDriver.start();
		waitMainMenu();
		String vietnamese = offlineLabel();
		app.click(R.id.imgOption);
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.getChildAt(1).performClick();
		assertEquals("1001", Game.s_instance.LoadGame("CCOptions", ""));
		assertNotEquals(vietnamese, offlineLabel());
		String english = offlineLabel();

		restart();
		assertEquals(english, offlineLabel());
	}

	@Test
	public void aboutAndHowToPlayGoBackToTheMenu() {
		SaveLoadData.Save(RuntimeEnvironment.getApplication(), "CCOptions", "0000");
		app = AppDriver.start();
		waitMainMenu();
		app.click(R.id.imgAbout);
		app.waitScreen(Screen_About.class);
		// Back is sent through onKeyDown, as a hardware key press would be, and it must lead back
		// to the main menu.
		app.app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitMainMenu();
		app.click(R.id.imgHelp);
		app.waitScreen(Screen_GameDesc.class);
		app.app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitMainMenu();
	}
}
