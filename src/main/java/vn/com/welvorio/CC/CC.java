/*
 * Game entry point. init picks one Layout subclass for the detected screen-size class and stores
 * it in s_layout. getStartScreen returns a loading screen set to load SPLASH first.
 */
package vn.com.welvorio.CC;

import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Screen;

public class CC extends Game implements Cons {
	
	/**
	 * Shared by all code through the static field. It stays null if s_iScreenSize matches no case,
	 * because the switch has no default.
	 */
	static Layout s_layout;
	
	@Override
	public void init() {
		// Pick the layout matching the detected screen size class
		switch (s_iScreenSize) {
		case k_iTINY_SIZE:
			s_layout = new Layout_TinyScreen();
			break;
		case k_iSMALL_SIZE:
			s_layout = new Layout_SmallScreen();
			break;
		case k_iNORMAL_SIZE:
			s_layout = new Layout_NormalScreen();
			break;
		case k_iLARGE_SIZE:
			s_layout = new Layout_LargeScreen();
			break;
		case k_iHD_SIZE:
			s_layout = new Layout_HDScreen();
			break;
		case k_ifullHD_SIZE:
			s_layout = new Layout_fullHDScreen();
			break;
		}
	}

	@Override
	public Screen getStartScreen() {
		Screen_Loading res = new Screen_Loading();
		res.initLoading(SCREEN.SPLASH, false); 
		return res;
	}
	
}
