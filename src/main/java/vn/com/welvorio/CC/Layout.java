package vn.com.welvorio.CC;

import android.graphics.Rect;

/**
 * Per-screen-size layout values kept in static fields. Every subclass writes the same fields, so
 * the layout constructed last wins for all instances.
 */
public abstract class Layout implements Cons {
	
	/** Main menu frame */ 
	protected static int s_iMENU_BORDER_FRAME_W = 0;
	/**
	 * Every field starts at 0 or null until a subclass's init runs; a layout that never sets one,
	 * such as the zoom values here, keeps returning 0.
	 */
	protected static int s_iMENU_BORDER_FRAME_H = 0;
	
	/** Menu button */ 
	protected static int s_iBTN_LINE_SPACE = 0;
	protected static int s_iBTN_MENU_W = 0;
	protected static int s_iBTN_MENU_H = 0;
	protected static int s_iCLIP_MENU_SPEED = 0;
	protected static int s_iBTN_MENU_POS_LEFT = 0;
	protected static int s_iBTN_MENU_POS_TOP = 0;
	protected static int s_iBTN_MENU_POS_RIGHT = 0;
	protected static int s_iBTN_MENU_POS_BOTTOM = 0;
	
	/** Loading screen */
	protected static int s_iLOADING_FRAME_POS_X = 0;
	protected static int s_iLOADING_FRAME_POS_Y = 0;
	protected static int s_iLOADING_LINE_POS_X = 0;
	protected static int s_iLOADING_LINE_POS_Y = 0;
	
	/** Pieces */
	protected static int s_iPIECE_SIZE = 0;
	protected static int s_iPIECE_SIZE_ZOOM = 0;
	
	/** Background on Game Screen */
	protected static int s_iSQUARE_W = 0;
	protected static int s_iSQUARE_H = 0;
	protected static int s_iSQUARE_W_ZOOM = 0;
	protected static int s_iSQUARE_H_ZOOM = 0;
	protected static int s_iBOARD_LEFT = 0;
	protected static int s_iBOARD_TOP = 0;
	protected static int s_iBOARD_LEFT_ZOOM = 0;
	protected static int s_iBOARD_TOP_ZOOM = 0;
	protected static int s_iBOARD_OFFSET_Y = 0;
	/**
	 * Touch areas for the two game mode buttons in screen pixels.
	 */
	protected static Rect s_rctVSCOM = null;				// VS_COM button scope 
	protected static Rect s_rctVSHUMAN = null;				// VS_HUMAN button scope
	protected static int s_iCLOCK_TOP = 0;
	protected static int s_iCLOCK_LEFT = 0;
	protected static int s_iTITLE_W = 0;
	protected static int s_iTITLE_H = 0;
	protected static int s_iTITLE_OFFSET_Y = 0;	
	protected static int s_iSELECT_FRAME_W = 0;
	protected static int s_iSELECT_FRAME_H = 0;
	protected static int s_iSELECT_OFFSET_X = 0;
	protected static int s_iSELECT_OFFSET_Y = 0;
	protected static int s_iCURR_POS_OFFSET_X = 0;
	protected static int s_iCURR_POS_OFFSET_Y  = 0;
	protected static int s_iPRE_POS_OFFSET_X = 0;
	protected static int s_iPRE_POS_OFFSET_Y = 0;
	
	
	/**
	 * Subclasses set every static field here; it depends on the screen size already being stored
	 * in Game.
	 */
	protected abstract void init();
	
	/** Get BTN_MENU_W */
	public int GetBtnMenuW() { return s_iBTN_MENU_W; }
	
	/** Get BTN_MENU_H */
	public int GetBtnMenuH() { return s_iBTN_MENU_H; }
	
	/** Get BTN_LINE_SPACE */
	public int GetBtnLineSpace() { return s_iBTN_LINE_SPACE; }
	
	/** Get CLIP_MENU_SPEED */
	public int GetClipMenuSpeed() { return s_iCLIP_MENU_SPEED; }
	
	/** Get MENU_BORDER_FRAME_W */
	public int GetMenuBorderFrameW() { return s_iMENU_BORDER_FRAME_W; }
	
	/** Get MENU_BORDER_FRAME_H */
	public int GetMenuBorderFrameH() { return s_iMENU_BORDER_FRAME_H; }
	
	/** Get BTN_MENU_POS_LEFT */
	public int GetBtnMenuPosLeft() { return s_iBTN_MENU_POS_LEFT; }
	
	/** Get BTN_MENU_POS_TOP */
	public int GetBtnMenuPosTop() { return s_iBTN_MENU_POS_TOP; }
	
	/** Get BTN_MENU_POS_RIGHT */
	public int GetBtnMenuPosRight() { return s_iBTN_MENU_POS_RIGHT; }
	
	/** Get BTN_MENU_POS_BOTTOM */
	public int GetBtnMenuPosBottom() { return s_iBTN_MENU_POS_BOTTOM; }
	
	/** Get LOADING_FRAME_POS_X */
	public int GetLoadingFramePosX() { return s_iLOADING_FRAME_POS_X; }
	
	/** Get LOADING_FRAME_POS_Y */
	public int GetLoadingFramePosY() { return s_iLOADING_FRAME_POS_Y; }
	
	/** Get LOADING_LINE_POS_X */
	public int GetLoadingLinePosX() { return s_iLOADING_LINE_POS_X; }
	
	/** Get LOADING_LINE_POS_Y */
	public int GetLoadingLinePosY() { return s_iLOADING_LINE_POS_Y; }

	/** Get PIECE_SIZE */
	public int GetPieceSize() { return s_iPIECE_SIZE; }
	
	/** Get PIECE_SIZE_ZOOM */
	public int GetPieceSizeZoom() { return s_iPIECE_SIZE_ZOOM; }
	
	/** Get SQUARE_W */
	public int GetSquareWidth() { return s_iSQUARE_W; }
	
	/** Get SQUARE_H */
	public int GetSquareHeight() { return s_iSQUARE_H; }
	
	/** Get SQUARE_W_ZOOM */
	public int GetSquareWidthZoom() { return s_iSQUARE_W_ZOOM; }
	
	/** Get SQUARE_H_ZOOM */
	public int GetSquareHeightZoom() { return s_iSQUARE_H_ZOOM; }
	
	/** Get BOARD_LEFT */
	public int GetBoardLeft() { return s_iBOARD_LEFT; }
	
	/** Get BOARD_TOP */
	public int GetBoardTop() { return s_iBOARD_TOP; }
	
	/** Get BOARD_LEFT_ZOOM */
	public int GetBoardLeftZoom() { return s_iBOARD_LEFT_ZOOM; }
	
	/** Get BOARD_TOP_ZOOM */
	public int GetBoardTopZoom() { return s_iBOARD_TOP_ZOOM; }
	
	/** Get VS_COM button scope */
	public Rect GetVSCOMRect() { return s_rctVSCOM; }
	
	/** Get VS_HUMAN button scope */
	public Rect GetVSHUMANRect() { return s_rctVSHUMAN; }
	
	/** Get CLOCK_TOP */
	public int GetClockTop() { return s_iCLOCK_TOP; }
	
	/** Get CLOCK_LEFT */
	public int GetClockLeft() { return s_iCLOCK_LEFT; }
	
	/** Get TITLE_W */
	public int GetTitleWidth() { return s_iTITLE_W; }
	
	/** Get TITLE_H */
	public int GetTitleHeight() { return s_iTITLE_H; }
	
	/** Get TITLE_OFFSET_Y */
	public int GetTitleOffsetY() { return s_iTITLE_OFFSET_Y; }
	
	/** Get SELECT_FRAME_W */
	public int GetSelectFrameW() { return s_iSELECT_FRAME_W; }
	
	/** Get SELECT_FRAME_H */
	public int GetSelectFrameH() { return s_iSELECT_FRAME_H; }
	
	/** Get SELECT_OFFSET_X of selection frame */
	public int GetSelectOffsetX() { return s_iSELECT_OFFSET_X; }
	
	/** Get SELECT_OFFSET_Y of selection frame */
	public int GetSelectOffsetY() { return s_iSELECT_OFFSET_Y; }
	
	/** Get CURR_POS_OFFSET_X of current move effect */
	public int GetCurrPosOffsetX() { return s_iCURR_POS_OFFSET_X; }
	
	/** Get CURR_POS_OFFSET_Y of current move effect */
	public int GetCurrPosOffsetY() { return s_iCURR_POS_OFFSET_Y; }
	
	/** Get PRE_POS_OFFSET_X */
	public int GetPrePosOffsetX() { return s_iPRE_POS_OFFSET_X; }
	
	/** Get PRE_POS_OFFSET_Y */
	public int GetPrePosOffsetY() { return s_iPRE_POS_OFFSET_Y; }
	
	/**
	 * Vertical shift for the board; the HD layout sets -80.
	 */
	public int GetBoardOffsetY() { return s_iBOARD_OFFSET_Y; }
}
