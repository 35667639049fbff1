package vn.com.welvorio.CC;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import vn.com.welvorio.framework.Game;

/**
 * The program as its host starts it: loading, splash, main menu. Also the start command (README):
 * it saves what the screen shows at the splash and at the main menu in target/screens.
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

	@Test
	public void firstRunFormThenMainMenu() throws Exception {
		app = AppDriver.start();
		app.waitScreen(Screen_Splash.class);
		app.runUntil("the first-run form", () -> app.app.findViewById(R.id.btnOK) != null && app.app.findViewById(R.id.btnOK).isShown(), 15000);
		app.saveScreen("splash");
		app.click(R.id.btnOK);
		assertEquals(4, Game.s_instance.LoadGame("CCOptions", "").length());
		app.waitScreen(Screen_Mainmenu.class);
		app.runUntil("the main menu", () -> app.app.findViewById(R.id.btnOffline) != null && app.app.findViewById(R.id.btnOffline).isShown(), 15000);
		app.saveScreen("mainmenu");
		assertEquals(Text.pool[153], ((Button) app.app.findViewById(R.id.btnOffline)).getText().toString());
		app.click(R.id.btnOffline);
		app.waitScreen(Screen_OfflineOption.class);
	}
}
