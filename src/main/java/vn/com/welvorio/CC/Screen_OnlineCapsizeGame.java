package vn.com.welvorio.CC;

import android.app.Dialog;
import android.view.View;
import java.util.ArrayList;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Music;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;
import vn.com.welvorio.logic.IMessage;

/**
 * Online Capsize game screen.
 */
public class Screen_OnlineCapsizeGame extends OnlineScreen{
	
	private View m_OnlineGameView;
	private Cons.Turn m_Turn;
	private ArrayList<Integer> m_lstCapturedPiece;
	private String m_strHostName;
	private String m_strOppName;
	private float m_fHostRatingPoint;
	private float m_fOppRatingPoint;
	private int m_iOppLevel;
	private int m_iOppProgress;
	private int m_iHostLevel;
	private int m_iHostProgress;
	private int m_iHostID;
	private int m_iOppID;
	private int m_iMoveProgress;
	private int m_iTimePerGame;
	private int m_iTimePerMove;
	private boolean m_isZoom;
	private boolean m_isHaveInfo;
	private long m_lStartTimeMove;
	private int m_iOppEmotion;
	private int m_iHostEmotion;
	private byte[] temp;
	/**
	 * Layer codes used when drawing the board overlays; each must stay distinct.
	 */
	private static final short CURR_POS = 4;
	private static final short PRE_POS = 3;
	private static final short AIM = 5;
	private static final short SELECTED = 2;
	private static final short POINTER2 = 1;
	private static final short POINTER = 0;
	private Dialog m_dlgResult;
	private Dialog m_dlgEmotion;
	private Dialog m_dlgVote;
	/**
	 * Starts false so no dialog counts as open until one is shown.
	 */
	private boolean m_isShowDialog = false;
	private int m_iOppTime;
	private int m_iHostTime;
	private int responseSound;
	private IMessage m_msgOppMove;
	private FrameImage pcFrame;
	private QuickAction m_QuickAction;
	private boolean isReset;
	private boolean isAddButton;
	private int	result;
	private String message;		
	private long host_money_change, opp_money_change, host_exp_change, opp_exp_change;	
	
	/**
	 * Index of the sound to play for a move response; RESP_WIN, RESP_DRAW and RESP_LOSS mark the
	 * end-of-game results.
	 */
	private static final int RESP_CLICK					= 0,
							RESP_ILLEGAL				= 1,
							RESP_MOVE					= 2,
							RESP_MOVE2					= 3,
							RESP_CAPTURE				= 4,
							RESP_CAPTURE2				= 5,
							RESP_CHECK					= 6,
							RESP_CHECK2					= 7,

							RESP_WIN					= 8,
							RESP_DRAW					= 9,
							RESP_LOSS					= 10;
	private static final int PHASE_STARTING = 0;		
	private static final int PHASE_WAITING = 1;		
	private static final int PHASE_THINKING = 2;				
	private static final int PHASE_SHOWRESULT = 4;
	private static final int PHASE_READY = 5;
	private static final int PHASE_GETINFO = 6;
	/**
	 * Volatile because the phase is read and changed from more than one thread; holds one of the
	 * PHASE_ constants.
	 */
	private volatile int phase;
		
	/**
	 * Steps of a capsize turn, from fetching info through moving, flipping and showing capsized
	 * pieces to the end of the game.
	 */
	public enum CapsizeState implements Screen.State
	{
		NULL ,
		GET_INFO,
		PLAYING,
		MOVE_PIECE,
		FLIP_CAPTURED_PIECE,
		SHOW_CAPSIZED_PIECE,
		FLIP_PIECE,
		SHOW_RESULT,
		WAIT_FOR_END_GAME
	}	
	
	private String s_sound;
	private String s_vibrate;
	public  boolean m_HasbeenKicked;
	public  Cons.PosInTable m_MyPos;
	private FrameImage frAim;
	public  boolean flipped;
	private int  cursorX,cursorY,cursorX2,cursorY2;

	/**
	 * Shared by all instances and start as null, so they must be loaded before they are played.
	 */
	private	static	Sound			s_sndClick		= null,
									s_sndIllegal		= null,
									s_sndMove		= null,
									s_sndMove2		= null,
									s_sndCapture		= null,
									s_sndCapture2	= null,
									s_sndCheck		= null,
									s_sndCheck2		= null,
									s_sndLose		= null,
									s_sndWin			= null,
									s_sndDraw		= null;
	private	Music		m_sndEndGame			= null;
	/**
	 * Board state from the last update, kept so the next update can be compared against it.
	 */
	boolean[][] m_abLastCapsizedState;
	int[][] m_aiLastSquareState;
		
	private Sound m_sndNewGame, m_sndMove, m_sndSelect, m_sndCheck;
	private Undo  undo;
	private int width, height, left, top;
	private Pixmap imgBoard, imgCurr, imgPre, imgCapsizePiece;
	public int level;
	private boolean moveFlag;
	private int mvLast;
	private short flag;
	private static byte[] rsData;
	/**
	 * Static, so it is shared by every instance of this screen.
	 */
	public static boolean end_thread = false;
	private String[] usernamelist;
	private int[] useremotionlist, userlevellist, useridlist ;
	private CapsizeChess m_Pos;
	private FrameImage frSelect;
	private FrameImage frCheckEff;
	private FrameImage frFlip;
	public boolean m_isShow;
	private int sqSelected, sqAim, squareWidth, squareHeight, currX, currY;
	private long m_lStartTimePerMove;
	private boolean m_isCanRequestDraw;
	private int length_username;
	/**
	 * Takes the unused value 3 between PHASE_THINKING and PHASE_SHOWRESULT, so all phase codes
	 * stay distinct.
	 */
	private static final int PHASE_EXITTING = 3;
	
	private Dialog				m_List_User; 

	/**
	 * Built once when the class loads, so Assets.pool and CC.s_layout must already be filled
	 * before this class is first touched; each frame is cut to the layout's piece size.
	 */
	private final static FrameImage PIECES = new FrameImage((Pixmap) Assets.pool[17], CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
	/**
	 * The zoomed variants exist only when Game.s_iScreenSize is 0; on other screen sizes they are
	 * null and must not be drawn.
	 */
	private final static FrameImage ZOOM_PIECES = (Game.s_iScreenSize == 0) ? new FrameImage((Pixmap) Assets.pool[18], CC.s_layout.GetPieceSizeZoom(), CC.s_layout.GetPieceSizeZoom()) : null;	
	private final static FrameImage SELECT = new FrameImage((Pixmap) Assets.pool[21], CC.s_layout.GetSelectFrameW(), CC.s_layout.GetSelectFrameH());
	private final static FrameImage ZOOM_SELECT = (Game.s_iScreenSize == 0) ? new FrameImage((Pixmap) Assets.pool[22]) : null;
	private final static FrameImage AIM_FRAME = new FrameImage((Pixmap) Assets.pool[0], CC.s_layout.GetSelectFrameW(), CC.s_layout.GetSelectFrameH());
	private final static FrameImage ZOOM_AIM_FRAME = (Game.s_iScreenSize == 0) ? new FrameImage((Pixmap) Assets.pool[1]) : null;
	private final static FrameImage CHECK_EFF = new FrameImage((Pixmap) Assets.pool[6]);
	private final static FrameImage ZOOM_CHECK_EFF = (Game.s_iScreenSize == 0) ? new FrameImage((Pixmap) Assets.pool[7]) : null;
	private final static FrameImage FLIP = new FrameImage((Pixmap) Assets.pool[13]);
	private final static FrameImage ZOOM_FLIP = (Game.s_iScreenSize == 0) ? new FrameImage((Pixmap) Assets.pool[14]) : null;
	
	private CapsizeState m_CapsizeState;
	private boolean m_isFastMove;
		
}
