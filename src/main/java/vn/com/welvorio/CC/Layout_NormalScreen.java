/*
 * Sets the layout metrics for normal screens, using the same fields and the same
 * init-from-constructor pattern as the other screen sizes. Any position derived from
 * Game.s_iSCREEN_W or s_iSCREEN_H is fixed once, when the object is built.
 */
package vn.com.welvorio.CC;

import android.graphics.Rect;

import vn.com.welvorio.framework.Game;

public class Layout_NormalScreen extends Layout {
	public Layout_NormalScreen() {
		init();
	}

	protected void init() {
		s_iBTN_MENU_W = 260;
		s_iBTN_MENU_H = 40;
		s_iBTN_LINE_SPACE = 20;
		s_iCLIP_MENU_SPEED = 20;
		s_iMENU_BORDER_FRAME_W = 70;
		s_iMENU_BORDER_FRAME_H = 40;
		
		s_iBTN_MENU_POS_LEFT = Game.s_iSCREEN_W / 2 - s_iBTN_MENU_W / 2;
		s_iBTN_MENU_POS_TOP = Game.s_iSCREEN_H / 2;;
		s_iBTN_MENU_POS_RIGHT = Game.s_iSCREEN_W / 2 + s_iBTN_MENU_W / 2;
		s_iBTN_MENU_POS_BOTTOM = 0;
		
		s_iLOADING_FRAME_POS_X = Game.s_iSCREEN_W - 120;
		s_iLOADING_FRAME_POS_Y = Game.s_iSCREEN_H - 120;
		// The loading line is placed relative to the frame, 1 px right and 7 px down, so moving
		// the frame also moves the line.
		s_iLOADING_LINE_POS_X = s_iLOADING_FRAME_POS_X + 1;
		s_iLOADING_LINE_POS_Y = s_iLOADING_FRAME_POS_Y + 7;
		
		s_iPIECE_SIZE = 48;
		s_iSQUARE_W = 49;
		s_iSQUARE_H = 51;
		s_iBOARD_LEFT = 45;
		s_iBOARD_TOP = 60;
		s_iCLOCK_LEFT = 104;
		s_iCLOCK_TOP = 52;
		
		// Both rectangles span the width minus 40 px on each side and are 40 px tall. They sit 10
		// px above and 10 px below the vertical center, which leaves a 20 px gap between them.
		s_rctVSCOM = new Rect(40, Game.s_iSCREEN_H / 2 - 50, Game.s_iSCREEN_W - 40, Game.s_iSCREEN_H / 2 - 10);
		s_rctVSHUMAN = new Rect(40, Game.s_iSCREEN_H / 2 + 10, Game.s_iSCREEN_W - 40, Game.s_iSCREEN_H / 2 + 50);
		
		s_iTITLE_W = 480;
		s_iTITLE_H = 350;
		
		s_iTITLE_OFFSET_Y = 0;
		s_iBOARD_OFFSET_Y = -64;
		
		s_iSELECT_FRAME_W = 64;
		s_iSELECT_FRAME_H = 64;
		
		s_iSELECT_OFFSET_X = 0;
		s_iSELECT_OFFSET_Y = -4;
		
		s_iCURR_POS_OFFSET_X = 0;
		s_iCURR_POS_OFFSET_Y = -4;
		s_iPRE_POS_OFFSET_X = 2;
		s_iPRE_POS_OFFSET_Y = 0;
	}
}
