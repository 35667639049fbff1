/*
 * Sets the layout metrics for full-HD screens. Menu, loading and title values match the large
 * layout, while the board, piece and selection sizes are roughly doubled. Everything is computed
 * once, in the constructor, from the screen size held by Game.
 */
package vn.com.welvorio.CC;

import android.graphics.Rect;

import vn.com.welvorio.framework.Game;

public class Layout_fullHDScreen extends Layout {

	public Layout_fullHDScreen() {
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
		s_iBTN_MENU_POS_LEFT = Game.s_iSCREEN_W / 2 - s_iBTN_MENU_W / 2;
		s_iBTN_MENU_POS_TOP = Game.s_iSCREEN_H / 2;;
		s_iBTN_MENU_POS_RIGHT = Game.s_iSCREEN_W / 2 + s_iBTN_MENU_W / 2;
		s_iBTN_MENU_POS_BOTTOM = 0;
		// The loading indicator uses the same distances from the screen edge as the large layout,
		// 150 px for the frame and 84 by 82 px for the line.
		s_iLOADING_FRAME_POS_X = Game.s_iSCREEN_W - 150;
		s_iLOADING_FRAME_POS_Y = Game.s_iSCREEN_H - 150;
		s_iLOADING_LINE_POS_X = Game.s_iSCREEN_W - 84;
		s_iLOADING_LINE_POS_Y = Game.s_iSCREEN_H - 82;
		s_iPIECE_SIZE = 104;
		s_iSQUARE_W = 112;
		s_iSQUARE_H = 115;
		s_iBOARD_LEFT = 97;
		s_iBOARD_TOP = 131;
		s_iCLOCK_LEFT = 187;
		s_iCLOCK_TOP = 94;
		s_rctVSCOM = new Rect(40, Game.s_iSCREEN_H / 2 - 50,
				Game.s_iSCREEN_W - 40, Game.s_iSCREEN_H / 2 - 10);
		s_rctVSHUMAN = new Rect(40, Game.s_iSCREEN_H / 2 + 10,
				Game.s_iSCREEN_W - 40, Game.s_iSCREEN_H / 2 + 50);
		s_iTITLE_W = 600;
		s_iTITLE_H = 450;
		s_iTITLE_OFFSET_Y = 0;
		s_iBOARD_OFFSET_Y = -80;
		// The selection frame is 144 px square, which is larger than the 112 by 115 px square it
		// marks, and the offsets shift it slightly up and left.
		s_iSELECT_FRAME_W = 144;
		s_iSELECT_FRAME_H = 144;
		s_iSELECT_OFFSET_X = -2;
		s_iSELECT_OFFSET_Y = -9;
		s_iCURR_POS_OFFSET_X = 0;
		s_iCURR_POS_OFFSET_Y = -9;
		s_iPRE_POS_OFFSET_X = 2;
		s_iPRE_POS_OFFSET_Y = 3;
	}
}
