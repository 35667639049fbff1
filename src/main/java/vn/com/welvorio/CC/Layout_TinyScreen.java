/*
 * Sets the layout metrics for tiny screens. Besides the fields that every screen size sets, init
 * also assigns zoomed piece, square and board-origin values, so drawing code can switch to a
 * larger board scale. All screen-relative positions are computed once, in the constructor.
 */
package vn.com.welvorio.CC;

import android.graphics.Rect;

import vn.com.welvorio.framework.Game;

public class Layout_TinyScreen extends Layout {

	public Layout_TinyScreen() {
		init();
	}

	@Override
	protected void init() {
		s_iBTN_LINE_SPACE = 10;
		s_iBTN_MENU_W = 170;
		s_iBTN_MENU_H = 25;
		s_iCLIP_MENU_SPEED = 15;
		s_iMENU_BORDER_FRAME_W = 20;
		s_iMENU_BORDER_FRAME_H = 20;
		
		s_iBTN_MENU_POS_LEFT = Game.s_iSCREEN_W / 2 - s_iBTN_MENU_W / 2;
		s_iBTN_MENU_POS_TOP = Game.s_iSCREEN_H / 2;;
		s_iBTN_MENU_POS_RIGHT = Game.s_iSCREEN_W / 2 + s_iBTN_MENU_W / 2;
		s_iBTN_MENU_POS_BOTTOM = 0;
		
		s_iLOADING_FRAME_POS_X = Game.s_iSCREEN_W - 60;
		s_iLOADING_FRAME_POS_Y = Game.s_iSCREEN_H - 60;
		s_iLOADING_LINE_POS_X = Game.s_iSCREEN_W - 30;
		s_iLOADING_LINE_POS_Y = Game.s_iSCREEN_H - 22;
		
		s_iPIECE_SIZE = 20;
		// These zoom variants are assigned only in this layout. The zoomed square is 25 by 26 px
		// against 21 by 21 px normally, with the board origin shifted to 21, 28.
		s_iPIECE_SIZE_ZOOM = 24;
		s_iSQUARE_W = 21;
		s_iSQUARE_H = 21;
		s_iSQUARE_W_ZOOM = 25;
		s_iSQUARE_H_ZOOM = 26;
		s_iBOARD_LEFT = 17;
		s_iBOARD_TOP = 26;
		s_iBOARD_LEFT_ZOOM = 21;
		s_iBOARD_TOP_ZOOM = 28;
		s_iCLOCK_LEFT = 46;
		s_iCLOCK_TOP = 19;
		
		s_rctVSCOM = new Rect(40, Game.s_iSCREEN_H / 2 - 50, Game.s_iSCREEN_W - 40, Game.s_iSCREEN_H / 2 - 10);
		s_rctVSHUMAN = new Rect(40, Game.s_iSCREEN_H / 2 + 10, Game.s_iSCREEN_W - 40, Game.s_iSCREEN_H / 2 + 50);
		
		s_iTITLE_W = 240;
		s_iTITLE_H = 170;
		
		s_iTITLE_OFFSET_Y = -25;
		s_iBOARD_OFFSET_Y = -40;
		
		s_iSELECT_FRAME_W = 26;
		s_iSELECT_FRAME_H = 26;
		
		s_iSELECT_OFFSET_X = 0;
		s_iSELECT_OFFSET_Y = -2;
		
		s_iCURR_POS_OFFSET_X = 0;
		s_iCURR_POS_OFFSET_Y = -2;
		s_iPRE_POS_OFFSET_X = 0;
		s_iPRE_POS_OFFSET_Y = 0;
	}
}
