package vn.com.welvorio.CC;

import android.app.Dialog;
import android.view.View;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Music;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Sound;
import vn.com.welvorio.logic.IMessage;

public class Screen_OnlineGame extends OnlineScreen
{
    public int level;
    public boolean flipped;
    public boolean m_HasbeenKicked;
    public boolean m_isShow;
    private Search search;
    private int sqAim;
    private String message;
    private long host_money_change;
    private long opp_money_change;
    private long host_exp_change;
    private long opp_exp_change;

    HashMap<Integer, Integer> m_CaptureMove;
    private ArrayList<Integer> m_MoveList;
    private int cursorX;
    private int cursorY;
    private int cursorX2;
    private int cursorY2;
    private int left;
    private int top;
    private int width;
    private int height;
    private String[] usernamelist;
    private int[] useridlist;
    private int[] userlevellist;
    private int[] useremotionlist;

    private String s_sound;
    private String s_vibrate;

    private int m_iHostProgress;
    private int m_iOppProgress;
    private int m_iMoveProgress;
    private short flag;

    private int m_iCurrMoveIndex;

    public Cons.PosInTable m_MyPos;
    private Cons.Turn m_Turn;

    private int currX;
    private int currY;

    private IMessage m_msgOppMove;

    private int m_iOppID;

    private int m_iHostID;

    private int sqSelected;
    private boolean isReset;
    private boolean isAddButton;
    private boolean moveFlag;

    private int mvLast;
    private int responseSound;

    private int m_iHostTime;
    private int m_iOppTime;

    private boolean m_isHaveInfo;
    private int m_iHostEmotion;
    private int m_iOppEmotion;
    private String m_strHostName;
    private String m_strOppName;
    private int m_iHostLevel;
    private int m_iOppLevel;
    private float m_fHostRatingPoint;
    private float m_fOppRatingPoint;
    private int m_iTimePerGame;
    private int m_iTimePerMove;
    private long m_lStartTimePerMove;
    private long m_lStartTimeMove;
    private boolean m_isCanRequestDraw;

    private Music m_sndEndGame;
    private Sound m_sndNewGame;
    private Sound m_sndMove;
    private Sound m_sndSelect;
    private Sound m_sndCheck;

    private FrameImage frSelect;
    private FrameImage frAim;
    private FrameImage frCheckEff;
    private FrameImage pcFrame;

    /**
     * These images are built once, when the class is first loaded, and are shared by every
     * instance. Assets.pool and CC.s_layout must already be filled before this screen class is
     * first touched.
     */
    private static final FrameImage PIECES = new FrameImage((Pixmap) Assets.pool[17], CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
    /**
     * The zoomed variants exist only when Game.s_iScreenSize is 0 and are null for every other
     * screen size, so each use must check that first.
     */
    private static final FrameImage ZOOM_PIECES = Game.s_iScreenSize == 0 ? new FrameImage((Pixmap) Assets.pool[18],
            CC.s_layout.GetPieceSizeZoom(), CC.s_layout.GetPieceSizeZoom()) : null;
    /**
     * The select and aim frames are cut with the same frame width and height, so both pixmaps must
     * hold frames of that size.
     */
    private static final FrameImage SELECT = new FrameImage((Pixmap) Assets.pool[21], CC.s_layout.GetSelectFrameW(),
            CC.s_layout.GetSelectFrameH());
    private static final FrameImage ZOOM_SELECT = Game.s_iScreenSize == 0 ? new FrameImage((Pixmap) Assets.pool[22])
            : null;
    private static final FrameImage AIM_FRAME = new FrameImage((Pixmap) Assets.pool[0], CC.s_layout.GetSelectFrameW(),
            CC.s_layout.GetSelectFrameH());
    private static final FrameImage ZOOM_AIM_FRAME = Game.s_iScreenSize == 0 ? new FrameImage((Pixmap) Assets.pool[1])
            : null;
    private static final FrameImage CHECK_EFF = new FrameImage((Pixmap) Assets.pool[6]);
    private static final FrameImage ZOOM_CHECK_EFF = Game.s_iScreenSize == 0 ? new FrameImage((Pixmap) Assets.pool[7])
            : null;

    private Pixmap imgBoard;
    private Pixmap imgCurr;
    private Pixmap imgPre;

    private int length_username;
    private Undo undo;
    private boolean m_isZoom;
    /**
     * Volatile, so a phase change made on one thread is seen at once by another. It holds one of
     * the PHASE_ values below.
     */
    private volatile int phase;
    private int squareHeight;
    private int squareWidth;
    private View m_OnlineGameView;
    private QuickAction m_QuickAction;
    private byte[] temp;
    private Dialog m_List_User;
    private Dialog m_dlgEmotion;
    private Dialog m_dlgResult;
    private Dialog m_dlgVote;

    /**
     * Static, so this one flag is shared by every instance of the screen rather than kept per
     * game.
     */
    public static boolean end_thread = false;

    private boolean m_isFastMove;

    /**
     * Static as well, so all instances share a single buffer.
     */
    private static byte[] rsData;

    /**
     * just move response code
     */
    private static final int RESP_MOVE2 = 3;

    /**
     * capture response code 2
     */
    private static final int RESP_CAPTURE2 = 5;

    /**
     * check response code 2
     */
    private static final int RESP_CHECK2 = 7;

    private boolean m_isShowDialog = false;

    /**
     * Phase values are distinct ints from -1 to 6. A new phase needs a number not already taken.
     */
    private static final int PHASE_NULL = -1;
    private static final int PHASE_STARTING = 0;
    private static final int PHASE_WAITING = 1;
    private static final int PHASE_THINKING = 2;
    private static final int PHASE_EXITTING = 3;
    private static final int PHASE_SHOWRESULT = 4;
    private static final int PHASE_READY = 5;
    private static final int PHASE_GETINFO = 6;

    /**
     * Distinct short values 0 to 5. Any value added here must not reuse one of them.
     */
    private static final short POINTER = 0;
    private static final short POINTER2 = 1;
    private static final short SELECTED = 2;
    private static final short PRE_POS = 3;
    private static final short CURR_POS = 4;
    private static final short AIM = 5;

    /** just click response code */
    private static final int RESP_CLICK = 0x00000000;
    /** illegal move response code */
    private static final int RESP_ILLEGAL = 0x00000001;
    /** just move response code */
    private static final int RESP_MOVE = 0x00000002;
    /** capture response code 1 */
    private static final int RESP_CAPTURE = 0x00000004;
    /** check response code 1 */
    private static final int RESP_CHECK = 0x00000006;
    /** win response code */
    private static final int RESP_WIN = 0x00000008;
    /** draw response code */
    private static final int RESP_DRAW = 0x00000009;
    /** loss response code */
    private static final int RESP_LOSS = 0x0000000A;
}
