/*
 * Layout values for the HD size class. The constructor runs init, which writes the static fields
 * shared by every Layout, so the layout built last sets what all getters return. Fields not
 * assigned here, such as the zoom sizes, keep their earlier values.
 */
package vn.com.welvorio.CC;

import android.graphics.Rect;

import vn.com.welvorio.framework.Game;

public class Layout_HDScreen extends Layout {
	
	public Layout_HDScreen() {
		init();
	}

	@Override
	protected void init() {		
		/** Buttons in main menu */
		s_iBTN_MENU_W = 300;
		s_iBTN_MENU_H = 50;
		s_iBTN_LINE_SPACE = 20;
		s_iCLIP_MENU_SPEED = 40;
		
		/** Main menu frame */
		s_iMENU_BORDER_FRAME_W = 100;
		s_iMENU_BORDER_FRAME_H = 70;
		// Centres the button column. On a 720-wide screen, left is 360 - 150 = 210 and right is
		// 510. Game's screen size must be set before this class is constructed.
		s_iBTN_MENU_POS_LEFT = Game.s_iSCREEN_W / 2 - s_iBTN_MENU_W / 2;
		s_iBTN_MENU_POS_TOP = Game.s_iSCREEN_H / 2;
		s_iBTN_MENU_POS_RIGHT = Game.s_iSCREEN_W / 2 + s_iBTN_MENU_W / 2;
		s_iBTN_MENU_POS_BOTTOM = 0;
		
		/** Loading screen */
		s_iLOADING_FRAME_POS_X = Game.s_iSCREEN_W - 150;
		s_iLOADING_FRAME_POS_Y = Game.s_iSCREEN_H - 150;
		s_iLOADING_LINE_POS_X = Game.s_iSCREEN_W - 84;
		s_iLOADING_LINE_POS_Y = Game.s_iSCREEN_H - 82;
		
		/** Pieces */
		s_iPIECE_SIZE = 72;
		
		/** Background in Game Screen */
		s_iSQUARE_W = 75;
		s_iSQUARE_H = 77;
		s_iBOARD_LEFT = 65;
		s_iBOARD_TOP = 88;
		s_iCLOCK_LEFT = 125;
		s_iCLOCK_TOP = 61;
				
		/** Buttons in main menu */
		s_rctVSCOM = new Rect(40, Game.s_iSCREEN_H / 2 - 50, Game.s_iSCREEN_W - 40, Game.s_iSCREEN_H / 2 - 10);
		// Two bands 40 pixels tall, each inset 40 pixels from both sides. VS_COM ends 10 pixels
		// above the screen middle, and this one starts 10 pixels below it.
		s_rctVSHUMAN = new Rect(40, Game.s_iSCREEN_H / 2 + 10, Game.s_iSCREEN_W - 40, Game.s_iSCREEN_H / 2 + 50);
		
		/** Title image size */
		s_iTITLE_W = 600;
		s_iTITLE_H = 450;
		s_iTITLE_OFFSET_Y = 0;
		
		s_iBOARD_OFFSET_Y = -80;
		
		s_iSELECT_FRAME_W = 98;
		s_iSELECT_FRAME_H = 98;
		s_iSELECT_OFFSET_X = -1;
		s_iSELECT_OFFSET_Y = -7;
		s_iCURR_POS_OFFSET_X = 0;
		s_iCURR_POS_OFFSET_Y = -7;
		s_iPRE_POS_OFFSET_X = 2;
		s_iPRE_POS_OFFSET_Y = 3;
	}

}
