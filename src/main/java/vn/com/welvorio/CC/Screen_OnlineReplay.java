package vn.com.welvorio.CC;

import android.app.Dialog;
import android.view.View;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;

/**
 * Online replay screen: board, replay, move lists, comments and sounds.
 */
public class Screen_OnlineReplay extends OnlineScreen implements Cons
{

        /**
         * NULL is an ordinary constant of this enum, not a Java null, so a field set to it still
         * holds a value.
         */
        public enum CapsizeState implements Screen.State {
                NULL,
                PLAYING,
                MOVE_PIECE,
                FLIP_CAPTURED_PIECE,
                SHOW_CAPSIZED_PIECE,
                FLIP_PIECE,
        }
        
        enum OnlineReplayState implements Screen.State {
            NONE,
            INIT,
            GET_INFO,
        }
    //--------------------------------------------------------------------------
    // Member fields

    public static final int k_iWATCH_TAB = 0;
    public static final int k_iINFO_TAB = 1;
    public static final int k_iCOMMENT_TAB = 2;
    
    private ArrayList<Integer> m_MoveList;
    private ArrayList<Integer> m_AttachedMoveList;
    private ArrayList<Integer> m_SuggestedMoveList;
    private boolean m_isEnd;

    
    private int             m_iTab;
    private int     m_iReplayID;
    private String  m_strReplayName;
    private String  m_strStartUpFen;
    private String  m_strUploaderName;
    private String  m_strDetails;
    private boolean m_isBookmarked;
    private String  m_strDate;
    private boolean m_isAttach;
    private int             m_iViewCount;
    private boolean m_isLiked;
    private int             m_iLikeCount;
    private int     m_iCommentCount;
    private int             m_iCommentPage;
    /**
     * Kept in a separate field from m_iStartSuggestedMove so each list can keep its own starting
     * move.
     */
    private int             m_iStartAttachedMove;
    private int             m_iStartSuggestedMove;
    private View m_OnlineReplayView;
    
    private Dialog m_dlgPostComment;
    private Dialog m_dlgEmotion;
    private QuickAction m_QuickAction;
    private int m_iCurrMoveIndex;
    
    /**
     * One fixed instance, so it can be found in or removed from m_lstComment by identity rather
     * than by content.
     */
    private final CommentInfo LOADING_ITEM = new CommentInfo();
    private ArrayList<CommentInfo> m_lstComment;

    private boolean m_isLoadMore;
    private ReplayType m_ReplayType; 
    
    /**
     * These three values are distinct from one another, so a square can be marked as selected,
     * previous or current without ambiguity.
     */
    private final static short        SELECTED = 2;
    private final static short      PRE_POS  = 3;
    private final static short        CURR_POS = 4;
    
    /**
     * Supplies the last four FEN fields (castling, en passant, halfmove clock, fullmove number),
     * so a string ending in this must hold only the placement and side-to-move fields.
     */
    private static final String k_strFEN_TAIL = " - - 0 1";
        
    private Mode m_Mode;
    
    private Sound m_sndNewGame;
    private Sound m_sndSelect;
    private Sound m_sndMove;

    // Board and piece rendering
    private Pixmap imgBoard;
    private Pixmap imgCapsizePiece;
    private Pixmap imgCurr;
    private Pixmap imgPre;
    private FrameImage frFlip;
    private FrameImage frSelect;
    private FrameImage pcFrame;
    private int left;
    private int top;
    private int width;
    private int height;
    private int squareWidth;
    private int squareHeight;
    private int currX;
    private int currY;
    private int cursorX;
    private int cursorY;

    // Game position and move state
    private Position m_Pos;
    private CapsizeChess m_CapsizePos;
    private CapsizeState m_CapsizeState;
    HashMap<Integer, Integer> m_CaptureMove;
    HashMap<Integer, Integer> m_CaptureMove2;
    boolean[][] m_abLastCapsizedState;
    int[][] m_aiLastSquareState;
    private int[] m_abContent;
    /**
     * Declared as bytes, unlike the int array m_abContent, so any value placed here must fit in a
     * signed byte.
     */
    private byte[] temp;
    private boolean moveFlag;
    private int mvLast;
    private int sqSelected;
    
    enum Mode
    {
        PLAY,
        WATCH_REPLAY,
        WATCH_MOVES
    }
}
