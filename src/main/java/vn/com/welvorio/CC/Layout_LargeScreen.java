/*
 * Sets the layout metrics for large screens. The constructor calls init, which fills every
 * inherited size, offset and rectangle used for drawing the menu, loading indicator, board, clock,
 * title and selection marks. Values tied to the screen read Game.s_iSCREEN_W and s_iSCREEN_H at
 * construction, so the screen size must already be set.
 */
package vn.com.welvorio.CC;

import android.graphics.Rect;

import vn.com.welvorio.framework.Game;

public class Layout_LargeScreen extends Layout {
	public Layout_LargeScreen() {
		init();
	}

	@Override
	protected void init() {
		s_iBTN_MENU_W = 300;
		s_iBTN_MENU_H = 50;
		s_iBTN_LINE_SPACE = 20;
		s_iCLIP_MENU_SPEED = 40;
		s_iMENU_BORDER_FRAME_W = 100;
		s_iMENU_BORDER_FRAME_H = 70;
		// This centers the button column. On an 800 px wide screen with 300 px buttons, left is
		// 400 - 150 = 250 and right is 400 + 150 = 550.
		s_iBTN_MENU_POS_LEFT = Game.s_iSCREEN_W / 2 - s_iBTN_MENU_W / 2;
		s_iBTN_MENU_POS_TOP = Game.s_iSCREEN_H / 2;;
		s_iBTN_MENU_POS_RIGHT = Game.s_iSCREEN_W / 2 + s_iBTN_MENU_W / 2;
		s_iBTN_MENU_POS_BOTTOM = 0;
		s_iLOADING_FRAME_POS_X = Game.s_iSCREEN_W - 150;
		s_iLOADING_FRAME_POS_Y = Game.s_iSCREEN_H - 150;
		s_iLOADING_LINE_POS_X = Game.s_iSCREEN_W - 84;
		s_iLOADING_LINE_POS_Y = Game.s_iSCREEN_H - 82;
		
		s_iPIECE_SIZE = 58;
		s_iSQUARE_W = 62;
		s_iSQUARE_H = 64;
		s_iBOARD_LEFT = 54;
		s_iBOARD_TOP = 73;
		s_iCLOCK_LEFT = 104;
		s_iCLOCK_TOP = 52;
		
		s_rctVSCOM = new Rect(40, Game.s_iSCREEN_H / 2 - 50, Game.s_iSCREEN_W - 40, Game.s_iSCREEN_H / 2 - 10);
		s_rctVSHUMAN = new Rect(40, Game.s_iSCREEN_H / 2 + 10, Game.s_iSCREEN_W - 40, Game.s_iSCREEN_H / 2 + 50);
		
		s_iTITLE_W = 600;
		s_iTITLE_H = 450;
		
		s_iTITLE_OFFSET_Y = 0;
		s_iBOARD_OFFSET_Y = -80;
		
		s_iSELECT_FRAME_W = 80;
		s_iSELECT_FRAME_H = 80;
		
		s_iSELECT_OFFSET_X = 0;
		s_iSELECT_OFFSET_Y = -5;
		
		s_iCURR_POS_OFFSET_X = 0;
		s_iCURR_POS_OFFSET_Y = -5;
		s_iPRE_POS_OFFSET_X = 2;
		s_iPRE_POS_OFFSET_Y = 3;
	}
}
