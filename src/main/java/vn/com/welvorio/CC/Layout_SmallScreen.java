/*
 * Sets the layout metrics for small screens. The constructor calls init, which writes each
 * inherited field once. Positions use the screen size held by Game at that moment.
 */
package vn.com.welvorio.CC;

import android.graphics.Rect;

import vn.com.welvorio.framework.Game;

public class Layout_SmallScreen extends Layout {
	public Layout_SmallScreen() {
		init();
	}

	protected void init() {
		s_iBTN_LINE_SPACE = 10;
		s_iBTN_MENU_W = 170;
		s_iBTN_MENU_H = 25;
		s_iCLIP_MENU_SPEED = 15;
		s_iMENU_BORDER_FRAME_W = 40;
		s_iMENU_BORDER_FRAME_H = 20;
		
		// The centering uses integer division. On a 481 px wide screen, left is 240 - 85 = 155 and
		// right is 240 + 85 = 325, so the button keeps its 170 px width.
		s_iBTN_MENU_POS_LEFT = Game.s_iSCREEN_W / 2 - s_iBTN_MENU_W / 2;
		s_iBTN_MENU_POS_TOP = Game.s_iSCREEN_H / 2;;
		s_iBTN_MENU_POS_RIGHT = Game.s_iSCREEN_W / 2 + s_iBTN_MENU_W / 2;
		s_iBTN_MENU_POS_BOTTOM = 0;
		
		s_iLOADING_FRAME_POS_X = Game.s_iSCREEN_W - 100;
		s_iLOADING_FRAME_POS_Y = Game.s_iSCREEN_H - 100;
		s_iLOADING_LINE_POS_X = Game.s_iSCREEN_W - 39;
		s_iLOADING_LINE_POS_Y = Game.s_iSCREEN_H - 40;
		
		// The 29 px pieces fit inside 31 by 32 px squares, leaving a 2 to 3 px margin per cell.
		s_iPIECE_SIZE = 29;
		s_iSQUARE_W = 31;
		s_iSQUARE_H = 32;
		s_iBOARD_LEFT = 27;
		s_iBOARD_TOP = 36;
		s_iCLOCK_LEFT = 56;
		s_iCLOCK_TOP = 26;
		
		s_rctVSCOM = new Rect(40, Game.s_iSCREEN_H / 2 - 50, Game.s_iSCREEN_W - 40, Game.s_iSCREEN_H / 2 - 10);
		s_rctVSHUMAN = new Rect(40, Game.s_iSCREEN_H / 2 + 10, Game.s_iSCREEN_W - 40, Game.s_iSCREEN_H / 2 + 50);
		
		s_iTITLE_W = 320;
		s_iTITLE_H = 240;
		
		s_iTITLE_OFFSET_Y = -20;
		s_iBOARD_OFFSET_Y = -56;
		
		s_iSELECT_FRAME_W = 37;
		s_iSELECT_FRAME_H = 37;
		
		s_iSELECT_OFFSET_X = 0;
		s_iSELECT_OFFSET_Y = -3;
		
		s_iCURR_POS_OFFSET_X = 0;
		s_iCURR_POS_OFFSET_Y = -3;
		s_iPRE_POS_OFFSET_X = 0;
		s_iPRE_POS_OFFSET_Y = 0;
	}
}
