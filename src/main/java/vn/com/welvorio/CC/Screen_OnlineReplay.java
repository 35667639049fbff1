/*
 * Shows one recorded online game and lets the user step through it, play their own moves from any
 * point, and read, post and like comments. init loads the board images and builds the tabbed
 * Android layout. HandleFlags stores the replay id and sets the INIT state, and update then sends
 * the info request, whose REPLAY_INFO answer HandleMessage decodes into m_MoveList, a start FEN or
 * a hidden-piece layout. Navigation and touch change m_MoveList, m_iCurrMoveIndex and the position
 * objects that paint reads. View work is posted to the UI thread with runOnUiThread. Comment pages
 * load lazily, because the adapter asks for the next page when it renders the trailing loading
 * row.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.EllipsizingTextView;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Graphics;
import vn.com.welvorio.framework.Input;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;
import vn.com.welvorio.framework.Timer;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * Online replay screen: board, replay, move lists, comments and sounds.
 * <p>
 * Replay screen that draws a recorded game one move at a time, in Chinese chess or capsize
 * (hidden-piece) variants, and animates each capsize move.
 * <p>
 * Replay viewing screen. It posts comments with optional attached move lists, pages the comment
 * list, and saves the replay to external storage in one of three binary layouts chosen by replay
 * type.
 */
public class Screen_OnlineReplay extends OnlineScreen implements Cons
{

        /**
         * NULL is an ordinary constant of this enum, not a Java null, so a field set to it still
         * holds a value.
         * Animation phases for a capsize move; paint() advances through them frame by frame and
         * PLAYING means no animation is running. Navigation is only accepted while the state is
         * PLAYING.
         */
        public enum CapsizeState implements Screen.State {
                /**
                 * paint draws only the empty board image in this state, with no pieces.
                 */
                NULL,
                PLAYING,
                /**
                 * update moves currX and currY toward the destination square on every frame. On
                 * arrival, the state becomes FLIP_PIECE if the moving piece was face down, and
                 * PLAYING otherwise.
                 */
                MOVE_PIECE,
                /**
                 * Entered when the destination held a face-down piece. frFlip plays once over the
                 * destination, then a 500 ms timer starts and the state moves to
                 * SHOW_CAPSIZED_PIECE.
                 */
                FLIP_CAPTURED_PIECE,
                /**
                 * Shows the revealed identity of the captured piece until the timer from the flip
                 * step expires. Then it seeds currX and currY from the source square and starts
                 * MOVE_PIECE.
                 */
                SHOW_CAPSIZED_PIECE,
                /**
                 * Plays the flip frames at currX and currY. When the script ends it resets both to
                 * -1 and returns to PLAYING.
                 */
                FLIP_PIECE,
        }
        
        /**
         * Loading phase of the replay info. HandleFlags sets INIT, and update turns INIT into a
         * GET_INFO request. The REPLAY_INFO and ATTACHED_MOVES handlers set NONE again. update
         * also locks on whichever constant m_State holds.
         */
        enum OnlineReplayState implements Screen.State {
            NONE,
            INIT,
            GET_INFO,
        }
    //--------------------------------------------------------------------------
    // Member fields

    public static final int k_iWATCH_TAB = 0;
    /**
     * Tab indexes follow the order in which init adds the tabs. OnTouch, update and paint only
     * draw or react while m_iTab equals k_iWATCH_TAB, so the board is idle behind the info and
     * comment tabs.
     */
    public static final int k_iINFO_TAB = 1;
    public static final int k_iCOMMENT_TAB = 2;
    
    /**
     * Moves being viewed, each packed as low byte plus high byte shifted left 8, as decoded from
     * the server content. The whole list is swapped out when switching to attached or suggested
     * moves, so callers must not keep old references.
     */
    private ArrayList<Integer> m_MoveList;
    /**
     * Full copy of the replay's own moves, saved before m_MoveList is cut and extended with
     * attached or suggested moves. Leaving WATCH_MOVES on a classic replay puts this list back
     * into m_MoveList.
     */
    private ArrayList<Integer> m_AttachedMoveList;
    /**
     * Moves the user makes in PLAY mode, created empty by InitToPlay. It is undone from m_Pos when
     * leaving PLAY, spliced in for watching, and encoded into the attached list of a posted
     * comment.
     */
    private ArrayList<Integer> m_SuggestedMoveList;
    /**
     * Set when the server reports no further comment pages. The adapter then stops requesting
     * pages and renders the last row as a comment, or as the empty-list text.
     */
    private boolean m_isEnd;

    
    private int             m_iTab;
    private int     m_iReplayID;
    private String  m_strReplayName;
    /**
     * Starting position of a CHALLENGING replay, built one character per content value. " - - 0 1"
     * is appended before each fromFen call.
     */
    private String  m_strStartUpFen;
    private String  m_strUploaderName;
    private String  m_strDetails;
    /**
     * Drives which bookmark icon is shown and whether a click sends a bookmark or a remove
     * request. It is only changed by server replies.
     */
    private boolean m_isBookmarked;
    private String  m_strDate;
    /**
     * Whether the next posted comment carries the suggested moves. ShowPostCommentDialog resets it
     * to false each time it opens.
     */
    private boolean m_isAttach;
    private int             m_iViewCount;
    private boolean m_isLiked;
    private int             m_iLikeCount;
    private int     m_iCommentCount;
    /**
     * Last comment page received. The adapter asks for this value plus one, so the first request
     * after a reset is page 1.
     */
    private int             m_iCommentPage;
    /**
     * Index of the last replay move kept before the attached moves start; -1 means the attached
     * moves start from the opening position. The suggested-move path copies it from
     * m_iStartSuggestedMove.
     */
    private int             m_iStartAttachedMove;
    /**
     * Value of m_iCurrMoveIndex when PLAY mode began. It becomes the first two bytes of an
     * attached move list, so the server knows where the suggestion branches off.
     */
    private int             m_iStartSuggestedMove;
    /**
     * Root view inflated in init. It is also stored in m_OnlineView, whose context the comment
     * QuickAction uses.
     */
    private View m_OnlineReplayView;
    
    /**
     * Post-comment dialog. ShowEmotionList's click handler writes into its edit box, so the
     * emotion picker only works while this dialog exists.
     */
    private Dialog m_dlgPostComment;
    private Dialog m_dlgEmotion;
    private QuickAction m_QuickAction;
    /**
     * Index in m_MoveList of the last move applied to the board; -1 means the starting position.
     * The on-screen counter shows this value plus one, so 0 is shown at the start.
     */
    private int m_iCurrMoveIndex;
    
    /**
     * Sentinel row with id -1, kept as the last element of m_lstComment while more pages may
     * exist. The same instance is removed and re-added, so adapter checks compare positions and
     * ids, not new objects.
     */
    private final CommentInfo LOADING_ITEM = new CommentInfo();
    /**
     * Rows for the comment ListView. Index 0 may hold a pinned top comment. Almost all changes are
     * posted to the UI thread, before notifyDataSetChanged.
     */
    private ArrayList<CommentInfo> m_lstComment;

    /**
     * True from sending a page request until its reply arrives. This stops repeated getView calls
     * on the loading row from sending duplicate requests.
     */
    private boolean m_isLoadMore;
    /**
     * Null until REPLAY_INFO arrives. OnTouch, update, paint and every navigation click check it
     * first, so nothing is drawn or stepped before the content is decoded.
     */
    private ReplayType m_ReplayType; 
    
    /**
     * drawSquare codes: 2 plays the animated selection frame, 3 marks the source of the last move
     * and 4 its destination. paint passes the same numbers as literals.
     */
    private final static short        SELECTED = 2;
    private final static short      PRE_POS  = 3;
    private final static short        CURR_POS = 4;
    
    /**
     * Holds the same suffix that is appended to m_strStartUpFen before Position.fromFen parses it.
     */
    private static final String k_strFEN_TAIL = " - - 0 1";
        
    /**
     * Current interaction mode. The record button and the imgMode button move between the modes,
     * and OnTouch only accepts board touches in PLAY.
     */
    private Mode m_Mode;
    
    /**
     * Sounds taken from the shared asset pool by initSound. They are played on replay load, on
     * piece selection and on every move made or replayed.
     */
    private Sound m_sndNewGame;
    private Sound m_sndSelect;
    private Sound m_sndMove;

    // Board and piece rendering
    private Pixmap imgBoard;
    /**
     * Face-down piece image. Each draw centres it by subtracting half its width from both x and y.
     */
    private Pixmap imgCapsizePiece;
    private Pixmap imgCurr;
    private Pixmap imgPre;
    /**
     * Flip animation sized to the face-down image. Each capsize flip restarts it with frames 0 to
     * 3 and the same script arguments.
     */
    private FrameImage frFlip;
    /**
     * Selection highlight in PLAY mode, looping through eight frames.
     */
    private FrameImage frSelect;
    /**
     * Piece sprite sheet. drawSquarebyFrame and DrawPiece pick the frame from the piece code.
     */
    private FrameImage pcFrame;
    /**
     * Screen position of the board's top-left intersection. Any file and rank map to left + file *
     * squareWidth and top + rank * squareHeight, and touches are mapped back the same way.
     */
    private int left;
    private int top;
    /**
     * Screen size used to centre the board. height adds the layout's vertical board offset, so the
     * board and top shift together.
     */
    private int width;
    private int height;
    /**
     * Pixel distance between neighbouring intersections, from the layout. It is also the unit for
     * touch snapping and animation steps.
     */
    private int squareWidth;
    private int squareHeight;
    /**
     * Animated screen position of a moving capsize piece; -1 means no animation is active. The
     * capsize navigation only seeds currX and currY from the source square when currX is -1.
     */
    private int currX;
    private int currY;
    /**
     * File 0 to 8 and rank 0 to 9 of the last accepted touch, read by clickSquare.
     */
    private int cursorX;
    private int cursorY;

    // Game position and move state
    private Position m_Pos;
    /**
     * Capsize board: square and isCapsized are indexed [rank][file], and m_RandomPos maps rank * 9
     * + file to a hidden piece's real identity. It is filled from REPLAY_INFO content.
     */
    private CapsizeChess m_CapsizePos;
    /**
     * Null until a capsize replay is loaded. paint and the next-move button lock on the constant
     * it holds, and navigation is refused unless it is PLAYING.
     */
    private CapsizeState m_CapsizeState;
    /**
     * Map from move index in m_MoveList to the piece code that move captured. GoPreviousMove puts
     * that piece back after undoMakeMove. It is recreated whenever the list restarts from the
     * opening position.
     */
    HashMap<Integer, Integer> m_CaptureMove;
    /**
     * Same as m_CaptureMove, but keyed by index in m_SuggestedMoveList. It is used by the PLAY
     * undo button and by UndoSuggestedMove.
     */
    HashMap<Integer, Integer> m_CaptureMove2;
    /**
     * Snapshot of the capsize board taken just before the latest move, in the same [rank][file]
     * layout. The animation states paint from it, because m_CapsizePos already holds the position
     * after the move.
     */
    boolean[][] m_abLastCapsizedState;
    int[][] m_aiLastSquareState;
    /**
     * Raw content values from REPLAY_INFO. Values may arrive as signed bytes, so every decoder
     * adds 256 to negatives before combining them.
     */
    private int[] m_abContent;
    /**
     * Scratch buffer of 256 entries that addMove fills with m_Pos.squares before trying a
     * suggested move.
     */
    private byte[] temp;
    private boolean moveFlag;
    /**
     * Last suggested move, highlighted at both ends by paint in PLAY mode; 0 means none, and the
     * selection highlight is shown instead.
     */
    private int mvLast;
    /**
     * Selected square in Position's 256-slot indexing; 0 means nothing is selected. clickSquare
     * only tries a move when it is positive.
     */
    private int sqSelected;
    
    enum Mode
    {
        /**
         * The user enters suggested moves by touching the board, starting from the viewed
         * position.
         */
        PLAY,
        /**
         * Plain navigation through the replay's own moves.
         */
        WATCH_REPLAY,
        /**
         * Navigation through a list where attached or suggested moves replace the replay's tail.
         */
        WATCH_MOVES
    }
	/**
	 * Turns "#n" codes into emoticon images for n from 1 to 47, and copies all other text through.
	 * Each image sits on a single "#" character with an ImageSpan. Example "ab#12c": a and b are
	 * copied, "#" moves to state 1, "1" moves to state 2, "2" completes 12 and adds image index
	 * 11, and "c" is copied. "#99" stays text because 99 is not below 48.
	 */
	private SpannableStringBuilder AddEmotion(String string) {
		// State 0 is plain text, 1 means a "#" was just seen, and 2 means "#" plus one digit from
		// 1 to 9 waiting for a possible second digit.
		int state = 0;
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		for (int i = 0; i < string.length(); i++) {
			char ch = string.charAt(i);
			switch (state) {
				case 0:
					if (ch == '#') {
						// A "#" as the last character can start no code, so it is kept as literal
						// text.
						if (i + 1 == string.length())
							ssb.append(ch);
						else
							state = 1;
					} else {
						ssb.append(ch);
					}
					break;
				case 1:
					if (ch >= '1' && ch <= '9') {
						// Another character follows, so the decision waits for a possible second
						// digit. Nothing is appended yet, and state 2 reads this digit again with
						// charAt(i - 1).
						if (i+1 < string.length()) {
							state = 2;
						} else {
							// A single digit at the end of the string, as in "#5", becomes image
							// index 4, because the code is one-based and the drawable list is
							// zero-based.
							int a = Integer.parseInt(new StringBuilder().append(ch).toString());
							int start = ssb.length();
							// The placeholder "#" is the one character the ImageSpan covers, from
							// start to start+1.
							ssb.append("#");
							Drawable d = (Chat.GetEmotionDrawable(a-1));
							ssb.setSpan(new ImageSpan(d), start, start+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					} else if (ch == '#') {
						// With "##5", the second "#" is appended as text and the state stays 1, so
						// "5" still becomes an image.
						ssb.append(ch);
					} else {
						// Any other character after "#", such as "0" or a letter, puts the "#"
						// back as text together with that character.
						ssb.append("#" + ch);
						state = 0;
					}
					break;
				case 2:
					if (ch >= '0' && ch <= '9') {
						// Two digits are read as one number from the previous digit and this one,
						// for example "#47" gives 47.
						String st = new StringBuilder().append(string.charAt(i - 1)).append(ch).toString();
						int a = Integer.parseInt(st);
						// Only numbers below 48 become images, matching the 48 labels built in
						// ShowEmotionList. "#47" uses drawable 46, and "#48" is copied as text.
						if (a < 48) {
							int start = ssb.length();
							ssb.append("#");
							Drawable d = (Chat.GetEmotionDrawable(a -1));
							ssb.setSpan(new ImageSpan(d), start, start+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							ssb.append(new StringBuilder().append('#').append(st).toString());
						}
						state = 0;
					} else {
						// A non-digit after one digit ends a one-digit code, so "#7x" gives image
						// 6 for the digit before. The current character is then handled as in
						// state 0, including starting a new code if it is "#".
						int a = Integer.parseInt(new StringBuilder()
								.append(string.charAt(i - 1)).toString());
						int start = ssb.length();
						ssb.append("#");
						Drawable d = (Chat.GetEmotionDrawable(a-1));
						ssb.setSpan(new ImageSpan(d), start, start+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						if (ch == '#') {
							if (i + 1 == string.length())
								ssb.append(ch);
							else
								state = 1;
						} else {
							ssb.append(ch);
							state = 0;
						}
					}
					break;
				default:
					break;
			}
		}
		return ssb;
	}
	/**
	 * Takes the three sounds from fixed slots of the asset pool. init calls it before any
	 * navigation, because GoNextMove, addMove and the REPLAY_INFO handler play them without null
	 * checks.
	 */
	private void initSound()
	{
		m_sndNewGame = (Sound)Assets.pool[28];
		m_sndSelect	= (Sound)Assets.pool[29];
		m_sndMove	= (Sound)Assets.pool[27];
	}
	/** Show emotion list  */
	public void ShowEmotionList() {
		// The dialog is built inside a UI-thread runnable, so it can be called from the
		// post-comment dialog's button handler.
		Game.s_instance.runOnUiThread(new Runnable() {
			public void run() {
				m_dlgEmotion	= new Dialog(Game.s_instance,R.style.DialogSlideAnim);
				m_dlgEmotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_dlgEmotion.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				m_dlgEmotion.setContentView(R.layout.emotion);
				GridView gridView = (GridView) m_dlgEmotion.findViewById(R.id.gridView1);
				// Labels "#1" to "#48" have the same form that AddEmotion turns back into images
				// when the comment is displayed.
				final String[] mThumbIds = new String[48];
				for (int j=0; j< mThumbIds.length; j++) {
					mThumbIds[j] = "#" + (j+1);
				}
				gridView.setAdapter(new Chat.ImageAdapter(Game.s_instance, mThumbIds));
				gridView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						final TextView emotionItem = ((TextView) v.findViewById(R.id.grid_item_label));
						Game.s_instance.runOnUiThread(new Runnable() {
							public void run() {
								// The chosen label is appended as plain text to the open
								// post-comment dialog's edit box. The image only appears later,
								// when the comment is shown through AddEmotion.
								EditText edtContent = (EditText) m_dlgPostComment.findViewById(R.id.editContent);
								edtContent.append(emotionItem.getText());
							}
						});
					}
				});



				m_dlgEmotion.show();
			}
		});
	}
    
    @Override
    public void init()
    {
    	super.init();
    	// The piece sheet is cut into square frames of the layout's piece size. drawSquarebyFrame
    	// and DrawPiece choose frames by index.
    	pcFrame = new FrameImage((Pixmap) Assets.pool[17], CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
        
    	imgBoard = (Pixmap) Assets.pool[2];
        imgCapsizePiece = (Pixmap) Assets.pool[4];
        imgPre =  (Pixmap) Assets.pool[19];
        imgCurr =  (Pixmap) Assets.pool[11];
        
        frSelect = new FrameImage((Pixmap) Assets.pool[21], CC.s_layout.GetSelectFrameW(), CC.s_layout.GetSelectFrameH());
        // The selection highlight loops through frames 0 to 7.
        frSelect.setScript(new int[]{0, 1, 2, 3, 4, 5, 6, 7}, 0, 120, 0);
        
        // Flip frames have the face-down piece's size, so the flip covers that image exactly.
        frFlip = new FrameImage((Pixmap) Assets.pool[13], imgCapsizePiece.getWidth(), imgCapsizePiece.getHeight());
        
        width = Game.s_iSCREEN_W;
        height = Game.s_iSCREEN_H + CC.s_layout.GetBoardOffsetY();
        
        squareWidth = CC.s_layout.GetSquareWidth();
        squareHeight = CC.s_layout.GetSquareHeight();
        
        // left-top corner of the board
        left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeft();
        // Centring uses the board image size, and the layout adds its offset to the playable grid.
        top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTop();
        // -1 marks that no capsize animation is active, which the capsize navigation checks before
        // seeding a start position.
        currX = -1;
        currY = -1;
        
        m_Pos = new Position();
        m_CapsizePos = new CapsizeChess();
        m_MoveList = new ArrayList<Integer>();
        // -1 is the opening position; the first GoNextMove applies index 0.
        m_iCurrMoveIndex = -1;
        m_CaptureMove = new HashMap<Integer, Integer>();
        // Board snapshots are 10 ranks by 9 files, matching m_CapsizePos.square and the paint
        // loops.
        m_aiLastSquareState = new int[10][9];
        m_abLastCapsizedState = new boolean[10][9];
        temp = new byte[256];
        // A newly opened replay starts in plain watch mode, and the record button moves it on from
        // there.
        m_Mode = Mode.WATCH_REPLAY;
        
        initSound();
        
		// Everything below touches Android views, so it runs on the UI thread. update and paint
		// check m_ReplayType and m_iTab before using this state.
		Game.s_instance.runOnUiThread(new Runnable() {
			 public void run() {
				m_isEnd = false;
				m_isLoadMore = false;

        		// The list starts with only the loading row. The adapter's first getView of that
        		// row therefore sends the request for page 1.
        		m_lstComment = new ArrayList<Cons.CommentInfo>();
        		LOADING_ITEM.id = -1;
				m_lstComment.add(LOADING_ITEM);
				m_iCommentPage = 0;
        		
				 // create the layout
				 m_OnlineReplayView =  Game.s_instance.getLayoutInflater().inflate(R.layout.online_replay, null);
                 Game.s_instance.AddLayout(m_OnlineReplayView);
                 m_OnlineView = m_OnlineReplayView;
                 
                 // get button
        		 final ImageView imgChat = (ImageView) Game.s_instance.findViewById(R.id.imgChat);
        		 final ImageView imgFriend = (ImageView) Game.s_instance.findViewById(R.id.imgFriend);
        		 final EllipsizingTextView txtMessage = (EllipsizingTextView) Game.s_instance
        				 														.findViewById(R.id.txtMessage);
        		 
        		 // The message bar shows at most two lines and adds an ellipsis at the end.
        		 // EnableEmotion lets it render emoticon codes.
        		 txtMessage.setMaxLines(2);
        		 txtMessage.setEllipsize(TextUtils.TruncateAt.END);
                 txtMessage.EnableEmotion(Chat.GetEmotionList());
        		 
        		 ImageView imgOption = (ImageView) Game.s_instance.findViewById(R.id.imgOption);
        		 
        		 imgOption.setOnClickListener(new View.OnClickListener() {				
            			@Override
            			public void onClick(View v) {
            				v.startAnimation(Utils.GetFlashAnimation());
            				getQuickAction_Options(v);
            			}
            	     });
            		
        		 imgChat.setOnClickListener(new View.OnClickListener() {				
            			@Override
            			public void onClick(View v) {
            				imgChat.startAnimation(Utils.GetFlashAnimation());
            				m_Chat.Show();
            			}
            		});
            	 
            	 imgFriend.setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			imgFriend.startAnimation(Utils.GetFlashAnimation());
            			
            			// request the newest list before show
            			if(Client.s_FriendList != null)
            				if(Client.s_FriendList[0].id != -1)
            				{
            					Client.SendMessage(Protocol.GET_FRIEND_STATUS);
            					Client.s_FriendState = Client.FriendState.UPDATING;
    				        	m_Friend.notifyFriendListUpdated();
            				}
            			m_Friend.Show();
            		}
            	 });
            	 
            	 final ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
	 		 	 // The connection icon colour follows the ping category. A category outside red,
	 		 	 // green and yellow leaves the layout's default image.
	 		 	 switch(Utils.GetPingType(Client.GetPingTime()))
	 		 	 {
	 		 	 	case Color.RED:
	 		 	 		imgConnect.setImageResource(R.drawable.ketnoi_do);
	 		 	 		break;
	 		 	 	case Color.GREEN:
	 		 	 		imgConnect.setImageResource(R.drawable.ketnoi_xanh);
	 		 	 		break;
	 		 	 	case Color.YELLOW:
	 		 	 		imgConnect.setImageResource(R.drawable.ketnoi_vang);
	 		 	 		break;	
	 		 	 }
	 		 	 
	 		 	 // Keeps the ping value so update can redraw the icon only when the category
	 		 	 // changes. Tapping the icon shows this value in milliseconds.
	 		 	 m_iCurrPingTime = Client.s_iPingTime;
	 		 	 imgConnect.setOnClickListener(new View.OnClickListener() {				
		        	@Override
					public void onClick(View v) {
		        		v.startAnimation(Utils.GetFlashAnimation());
		        		get_quickAction_Message(v, m_iCurrPingTime + " ms", Cons.MessageType.INFO);
					}
				 });
		
		        ImageView imgSaveReplay = (ImageView) Game.s_instance.findViewById(R.id.imgSaveReplay);
		        imgSaveReplay.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View v) {
		        		v.startAnimation(Utils.GetFlashAnimation());

		        		// The suggested file name is the replay name, a timestamp and ".lv". The
		        		// dialog's result comes back to OnPopUpEnd under the caller name
		        		// "inputfilename", which writes the file.
		        		String replayName = m_strReplayName + Utils.getCurrentTimeStamp() +".lv";
						Game.s_instance.ShowInputPopUp(Text.pool[132], Text.pool[133], replayName, 
								PopUpTitle.DIALOG, "inputfilename");
		        	}
		        });
		        
		        TabHost tabHost = (TabHost) Game.s_instance.findViewById(R.id.tabhost);
		        // TabHost.setup() must run before addTab when the host comes from a layout rather
		        // than a TabActivity.
		        tabHost.setup();
		        	
		        // Each tab needs its own indicator view, so tabs_bg is inflated again for every
		        // tab.
		        View tab_indicator  = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);
		        ImageView iv1  = (ImageView)tab_indicator.findViewById(R.id.iview);
		        iv1.setVisibility(View.GONE);
		        
		        TextView txtTabName = (TextView)tab_indicator.findViewById(R.id.tabsText);
		        txtTabName.setText(Text.pool[350]);
				txtTabName.setTextColor(Color.WHITE);
		        
				TabHost.TabSpec tabSpec_ReplayContent =  tabHost.newTabSpec("Replay").setIndicator(tab_indicator).setContent(R.id.watchreplay);
		        
				tab_indicator  = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);
		        ImageView iv2  = (ImageView)tab_indicator.findViewById(R.id.iview);
		        iv2.setVisibility(View.GONE);
		        
		        txtTabName = (TextView)tab_indicator.findViewById(R.id.tabsText);
		        txtTabName.setText(Text.pool[351]);
		        txtTabName.setTextColor(Color.WHITE);
		        
				TabHost.TabSpec tabSpec_ReplayInfo =  tabHost.newTabSpec("Info").setIndicator(tab_indicator).setContent(R.id.replayinfo);
						
				tab_indicator  = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);
		        ImageView iv3  = (ImageView)tab_indicator.findViewById(R.id.iview);
		        iv3.setVisibility(View.GONE);
		        
		        txtTabName = (TextView)tab_indicator.findViewById(R.id.tabsText);
		        txtTabName.setText(Text.pool[353]);
		        txtTabName.setTextColor(Color.WHITE);
				TabHost.TabSpec tabSpec_ReplayComment =  tabHost.newTabSpec("Comment").setIndicator(tab_indicator).setContent(R.id.replaycomment);
									
				tabHost.addTab(tabSpec_ReplayContent);
				tabHost.addTab(tabSpec_ReplayInfo);
				tabHost.addTab(tabSpec_ReplayComment);
				
				// Tab 0 is shown first and m_iTab is set to match, because setCurrentTab(0) on the
				// first tab does not fire the listener.
				tabHost.setCurrentTab(0);	
				m_iTab = k_iWATCH_TAB;
				tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener () {				
					@Override
					public void onTabChanged(String tabId) {
						// m_iTab mirrors the selected tab, in the order in which the tabs are added.
						if(tabId.equals("Replay"))
							m_iTab = k_iWATCH_TAB;
						else if (tabId.equals("Info"))
							m_iTab = k_iINFO_TAB;
						else if (tabId.equals("Comment"))
							m_iTab = k_iCOMMENT_TAB;
					}
		        });
				
				// The adapter reads m_lstComment at render time, so later handlers only change the
				// list and call notifyDataSetChanged.
				ListView lstCommentList = (ListView) Game.s_instance.findViewById(R.id.lstCommentList);
				CommentAdapter commentAdapter = new CommentAdapter();
				lstCommentList.setAdapter(commentAdapter);
				lstCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
						v.startAnimation(Utils.GetFlashAnimation());
						
						// Action ids are CommentOption ordinals, which lets the click handler map
						// them back through CommentOption.values()[actionId].
						m_QuickAction = new QuickAction(m_OnlineView.getContext(), 1);
						m_QuickAction.addActionItem(new ActionItem(CommentOption.INFO.ordinal(), Text.pool[357],
								Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						
						// Watch is only offered for comments whose server record has attached
						// moves. The moves themselves are fetched on first use.
						if(m_lstComment.get(pos).isHaveAttachedMoves)
						{
							m_QuickAction.addActionItem(new ActionItem(CommentOption.WATCH_MOVE.ordinal(), Text.pool[358], 
									Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						}
						
						if(m_lstComment.get(pos).isLiked)
							m_QuickAction.addActionItem(new ActionItem(CommentOption.DISLIKE.ordinal(), Text.pool[361], 
									Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						else
							m_QuickAction.addActionItem(new ActionItem(CommentOption.LIKE.ordinal(), Text.pool[359], 
									Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						
						// Capture pos
						final int commentPos = pos;
						
						m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
							
							@Override
							public void onItemClick(QuickAction source, int pos, int actionId) {
								switch(CommentOption.values()[actionId])
								{
								case INFO:
									// Marks the player-info request so the base class can route
									// the reply. A status popup stays up while the request is out.
									m_isPlayerInfo = true;
									Game.s_instance.ShowPopUp(null,	Font.replaceWithValue(Text.pool[65],
										new String[] {m_lstComment.get(commentPos).commentatorName}), PopUpType.SHOW_STATUS, 
											null, "GetPlayerInTableInfo");
									Client.SendMessage(Protocol.GET_PLAYER_INFO, new HashMap<String, Object>() {
								    	public static final long serialVersionUID = 1L;
								    	{
								            put("userid", m_lstComment.get(commentPos).commentatorID);
								        }});
									break;
								case WATCH_MOVE:
									// Shows the navigation buttons and switches to watch-moves
									// mode before the moves are known. The board only changes once
									// InitToWatchAttachedMoves runs.
									InitButtonToWatch();
									m_Mode = Mode.WATCH_MOVES;
									
									TabHost tabHost = (TabHost) Game.s_instance.findViewById(R.id.tabhost);
									
									ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
									imgMode.setImageResource(R.drawable.icon_eye);
									imgMode.setVisibility(View.VISIBLE);
									
									// current record mode
									ImageView imgRecord = (ImageView) Game.s_instance.
																	findViewById(R.id.imgRecord);
									imgRecord.setImageResource(R.drawable.pause_to);
									tabHost.setCurrentTab(0);
									
									// Attached moves are cached on the CommentInfo by the
									// ATTACHED_MOVES handler. The first watch sends a request, and
									// later watches reuse the cache without a server round trip.
									if(m_lstComment.get(commentPos).attachedMoves == null)
									{
										// request the comment's attached moves from the server
						                Game.s_instance.ShowPopUp(null, Text.pool[46] , PopUpType.SHOW_STATUS, null, "GetPlayerInTableInfo");
										Client.SendMessage(Protocol.GET_ATTACHED_MOVES, new HashMap<String, Object>() {
									    	public static final long serialVersionUID = 1L;

									    	{
												put("commentid", m_lstComment.get(commentPos).id);
									        }});
										
										// GET_INFO marks that a reply is awaited. The
										// ATTACHED_MOVES handler sets NONE again after rebuilding
										// the move list.
										m_State = OnlineReplayState.GET_INFO;	
									}
									else
									{
										InitToWatchAttachedMoves(m_lstComment.get(commentPos).attachedMoves);
									}
									break;
								case LIKE:
									// Only the request is sent here; the row's like count and
									// state change when LIKE_COMMENT_RESULT arrives.
									Client.SendMessage(Protocol.REQUEST_LIKE_COMMENT, new HashMap<String, Object>() {
								    	public static final long serialVersionUID = 1L;
								    	{
								            put("replayid", m_iReplayID);
								            put("commentid", m_lstComment.get(commentPos).id);
								        }});
									break;
								case DISLIKE:
									Client.SendMessage(Protocol.REQUEST_DISLIKE_COMMENT, new HashMap<String, Object>() {
								    	public static final long serialVersionUID = 1L;
								    	{
								            put("replayid", m_iReplayID);
								            put("commentid", m_lstComment.get(commentPos).id);
								        }});
									break;
								}
							}
						});
						
						// Vertical offset for the popup menu, chosen by Game.s_iScreenSize. Sizes
						// outside 0 to 5 keep 0.
						int h = 0;
						switch(Game.s_iScreenSize)
		        		{
		        			case 0:
		        				h = 24;
		        				break;
		        			case 1:
		        				h = 48;
		        				break;
		        			case 2:
		        				h = 48;
		        				break;
		        			case 3:
		        				h = 64;
		        				break;	
		        			case 4:
		        				h = 72;
		        				break;	
		        			case 5:
		        				h = 108;
		        				break;
		        		}
						
						m_QuickAction.showHigher(v, h);
					}  
				});
				
				 // switch to watching the suggested moves
        		ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
        		// The mode button only acts in WATCH_REPLAY with a non-empty suggestion list. It
        		// shows the user's own moves spliced into the replay, from where play began.
        		imgMode.setOnClickListener(new View.OnClickListener() {				
	    			@Override
	    			public void onClick(View v) {
	    				if(m_Mode == Mode.WATCH_REPLAY)
	    					if(m_SuggestedMoveList != null && m_SuggestedMoveList.size() > 0)
	    					{
	    						v.startAnimation(Utils.GetFlashAnimation());
	    						InitButtonToWatch();
	
	    						TabHost tabHost = (TabHost) Game.s_instance.findViewById(R.id.tabhost);
	    						tabHost.setCurrentTab(0);
	    						
	    						m_Mode = Mode.WATCH_MOVES;
	    						
	    						ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
	    						imgMode.setImageResource(R.drawable.icon_eye);
	    						imgMode.setVisibility(View.VISIBLE);
	    						
	    						// current record mode
	    						ImageView imgRecord = (ImageView) Game.s_instance.
	    																findViewById(R.id.imgRecord);
	    						imgRecord.setImageResource(R.drawable.pause_to);
								
	    						// join the two move list together
	    						m_iStartAttachedMove = m_iStartSuggestedMove;
	    						
	    						// classic rplay
	    						if(m_ReplayType == ReplayType.CLASSIC)
	    						{
	    							// copy the list for later use
	    							m_AttachedMoveList = new ArrayList<Integer>();
	    							// The full replay is saved before cutting, so the record
	    							// button's WATCH_MOVES branch can restore it.
	    							for(int i = 0 ; i < m_MoveList.size(); i++)
	    							{
	    								m_AttachedMoveList.add(m_MoveList.get(i));
	    							}
	    							
	    							while(m_iStartAttachedMove + 1 < m_MoveList.size()) 
	    								m_MoveList.remove(m_iStartAttachedMove + 1);
	    							
	    							for(int i = 0 ; i < m_SuggestedMoveList.size(); i++)
	    							{
	    								m_MoveList.add(m_SuggestedMoveList.get(i));
	    							}
	    							// The board is rebuilt from the opening position, because the
	    							// capture map and index must match the new list from move 0.
	    							m_Pos.fromFen(Position.STARTUP_FEN[0]);
	    							m_iCurrMoveIndex = -1;
	        						m_CaptureMove = new HashMap<Integer, Integer>();
	        						
	        						// init state
	        						GoToMove(m_iStartAttachedMove + 1);
	    						}
	    						else if(m_ReplayType == ReplayType.CHALLENGING)
	    						{
	    							// A CHALLENGING replay has no recorded moves, so the list
	    							// becomes only the suggestions. The board is reset to the
	    							// puzzle start without stepping forward.
	    							m_MoveList = new ArrayList<Integer>();
	    							for(int i = 0 ; i < m_SuggestedMoveList.size(); i++)
	    							{
	    								m_MoveList.add(m_SuggestedMoveList.get(i));
	    							}
			        				
	    							m_Pos.fromFen(m_strStartUpFen + " - - 0 1");
	    							m_iCurrMoveIndex = -1;
	        						m_CaptureMove = new HashMap<Integer, Integer>();
	    						}
	    					}
	    			}
        		});
            }
		});
		
		// The chat, message and friend panels are created on the calling thread. The UI listeners
		// above only use them when clicked.
		m_Chat = new Chat();
		m_SendMessage = new SendMessage();
		m_Friend = new Friend(m_Chat, m_SendMessage);
        
        // The screen starts with no pending request; m_iInitState is set to k_iINIT_DONE at the end
        // of setup.
        m_State = OnlineReplayState.NONE;
        m_isClosing = false;
        // Marks setup as done. Drawing and the info request proceed after this.
        m_iInitState = k_iINIT_DONE;
    }
	
	/**
	 * Rebuilds m_MoveList from a byte list: two bytes hold the start index (low byte first), then
	 * two bytes per move. Example: [9, 0, 0x34, 0x12] means start index 9 and one move 0x1234.
	 * Negative values are signed bytes and get 256 added.
	 */
	private void InitToWatchAttachedMoves(int[] byteData)
	{
		int u1, u2;
		if(byteData[0] < 0)
		{
			u1 = byteData[0] + 256;
		}
		else
		{
			u1 = byteData[0];
		}
		if(byteData[1] < 0)
		{
			u2 = byteData[1] + 256;
		}
		else
		{
			u2 = byteData[1];
		}
		
		// Little-endian join: low byte plus high byte shifted left 8, so (u1 = 9, u2 = 0) gives 9.
		m_iStartAttachedMove = (u2 << 8) + u1;
		// 65535 is how a start of -1 arrives, because the sender writes -1 as bytes 255 and 255.
		// It is mapped back to -1, which keeps no replay moves.
		if(m_iStartAttachedMove == 65535)
		{
			m_iStartAttachedMove = -1;
		}
		
		if(m_ReplayType == ReplayType.CLASSIC)
		{
			// The full move list is copied before it is cut, so m_AttachedMoveList keeps the moves
			// past the start index.
			// While already watching attached moves, the saved original is restored instead.
			if(m_AttachedMoveList == null || m_AttachedMoveList == m_MoveList)
			{
				// Saved once, on first use. Later calls rebuild from this saved list, so several
				// attached lists can be watched in turn without losing the original.
				m_AttachedMoveList = new ArrayList<Integer>();
				for(int i = 0; i < m_MoveList.size(); ++i)
				{
					m_AttachedMoveList.add(m_MoveList.get(i));
				}
			}
			else
			{
				// A copy of the saved list, so trimming m_MoveList below leaves m_AttachedMoveList
				// whole.
				m_MoveList = new ArrayList<Integer>(m_AttachedMoveList);
			}
			
			// Keeps m_iStartAttachedMove + 1 entries: a start of 9 keeps indices 0 to 9, and a
			// start of -1 empties the list.
			while(m_iStartAttachedMove + 1 < m_MoveList.size())
			{
				m_MoveList.remove(m_iStartAttachedMove + 1);
			}
			
			// Moves follow the two start bytes in pairs, so the loop reads byteData[i + 1] for
			// every even i from 2.
			for(int i = 2; i < byteData.length; i += 2)
			{
				if(byteData[i] < 0)
				{
					u1 = byteData[i] + 256;
				}
				else
				{
					u1 = byteData[i];
				}
				if(byteData[i + 1] < 0)
				{
					u2 = byteData[i + 1] + 256;
				}
				else
				{
					u2 = byteData[i + 1];
				}
				
				m_MoveList.add((u2 << 8) + u1);
			}
			
			// Replays from the opening position with a fresh capture map, so that undoing later
			// restores the right pieces.
			m_Pos.fromFen(Position.STARTUP_FEN[0]);
			m_iCurrMoveIndex = -1;
			m_CaptureMove = new HashMap<Integer, Integer>();
			// GoToMove takes a move count, so start + 1 applies the kept prefix. A start of -1
			// gives GoToMove(0), which does nothing and leaves the board at the opening.
			GoToMove(m_iStartAttachedMove + 1);
		}
		else if(m_ReplayType == ReplayType.CHALLENGING)
		{
			// For CHALLENGING the start index is read but not used: the list holds only the
			// attached moves, played from the puzzle's FEN.
			m_MoveList = new ArrayList<Integer>();
			for(int i = 2; i < byteData.length; i += 2)
			{
				if(byteData[i] < 0)
				{
					u1 = byteData[i] + 256;
				}
				else
				{
					u1 = byteData[i];
				}
				if(byteData[i + 1] < 0)
				{
					u2 = byteData[i + 1] + 256;
				}
				else
				{
					u2 = byteData[i + 1];
				}
				
				m_MoveList.add((u2 << 8) + u1);
			}
			
			m_Pos.fromFen(m_strStartUpFen + " - - 0 1");
			m_iCurrMoveIndex = -1;
			m_CaptureMove = new HashMap<Integer, Integer>();
		}
	}
	
	/**
	 * @param flags holds one argument: replay id -> int
	 */
	public void HandleFlags(ArrayList<Object> flags) 
	{
		// The replay id is the first flag. Setting INIT makes the next update send the info
		// request.
		m_iReplayID = (Integer) flags.get(0);
		m_State = OnlineReplayState.INIT;
	}

	/**
	 * Starts a new, empty suggestion branch at the viewed position. m_Pos is left as it is, so
	 * PLAY continues from exactly what is on screen.
	 */
	private void InitToPlay()
	{
		m_SuggestedMoveList = new ArrayList<Integer>();
		m_iStartSuggestedMove = m_iCurrMoveIndex;
		m_CaptureMove2 = new HashMap<Integer, Integer>();
		// Clears the highlights, so a new PLAY session starts with nothing selected.
		mvLast = 0;
		sqSelected = 0;
	}

	@Override
	public void OnTouch(Input.TouchEvent touchEvent) 
	{
		// Touches only count on the board tab after the replay type is known. Outside PLAY mode
		// they are ignored.
		if(m_iTab == k_iWATCH_TAB && m_ReplayType != null)
		{
			if (m_Mode == Mode.PLAY)
			{
				// Only touch type 0 is handled. Other touch types are ignored.
				if(touchEvent.type == 0)
				{
					// Adding half a square before dividing snaps to the nearest intersection. With
					// squareWidth 50, a touch 70 px right of left gives (70 + 25) / 50 = 1. Java
					// division truncates toward zero, so points slightly left of or above the grid
					// also give 0.
					int x = (touchEvent.x - left + squareWidth/2) / squareWidth;
			        int y = (touchEvent.y - top + squareHeight/2) / squareHeight;
			        // Nine files (0 to 8) and ten ranks (0 to 9). Anything else is outside the
			        // board.
			        if(x >= 0 && y >= 0 && x <= 8 && y <= 9)
			        {
			        	cursorX = x;
			        	cursorY = y;
			            clickSquare();
			        }
				}
			}
		}
	}
	
	private void clickSquare()
	{
		// Board coordinates are shifted by Position.FILE_LEFT and RANK_TOP into Position's
		// 256-slot square index before the piece is read.
		int sq = Position.COORD_XY(cursorX + Position.FILE_LEFT, cursorY + Position.RANK_TOP), pc = m_Pos.squares[sq];
		
		// A piece of the side to move becomes the selection, replacing any earlier one and
		// clearing the last-move highlight.
		if ((pc & Position.SIDE_TAG(m_Pos.sdPlayer)) != 0)
	    {
			m_sndSelect.play();
	        mvLast = 0;
	        sqSelected = sq;
	    } 
	    else if (sqSelected > 0)
	    {
	        // Any other square is tried as the destination of the selected piece. A click with
	        // nothing selected, or on an illegal target, changes nothing.
	        addMove(Position.MOVE(sqSelected, sq));
	    }
	}
	
	/**
	 * Applies a touched move to m_Pos and records it as a suggestion. It returns false and records
	 * nothing when the move is illegal or makeMove rejects it, so the selection stays.
	 */
	private boolean addMove(int mv)
    {
        boolean result = false;
        if(m_Pos.legalMove(mv))
        {
            // The destination is read before the move, because afterwards it holds the moving
            // piece. A positive code means a capture.
            int pc = m_Pos.squares[Position.DST(mv)];
            
            System.arraycopy(m_Pos.squares, 0, temp, 0, 256);
            
            if(m_Pos.makeMove(mv))
            {
            	m_SuggestedMoveList.add(mv);
            	if (pc > 0)
            	{
            		// The capture is keyed by the move's index in m_SuggestedMoveList, so the undo
            		// handlers can put the piece back.
            		m_CaptureMove2.put(m_SuggestedMoveList.size() - 1, pc);
            	}
            	
            	m_sndMove.play();

            	sqSelected = 0;
                mvLast = mv;
                result = true;
            }
        }
        
        return result;
    }

	@Override
	public void update(float deltaTime) 
	{
		// Locks the enum constant currently held in m_State. The INIT case replaces m_State inside
		// the block.
		synchronized (m_State)
		{
			super.update(deltaTime);
			
			// Ping time
			if (Utils.GetPingType(Client.GetPingTime()) != Utils.GetPingType(m_iCurrPingTime))
			{
				Game.s_instance.runOnUiThread(new Runnable()
				{

					@Override
					public void run() 
					{
						ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
						if (imgConnect != null)
						{
							switch (Utils.GetPingType(Client.GetPingTime()))
							{
							case Color.RED:
								imgConnect.setImageResource(R.drawable.ketnoi_do);
								break;
							case Color.YELLOW:
								imgConnect.setImageResource(R.drawable.ketnoi_vang);
								break;
							case Color.GREEN:
								imgConnect.setImageResource(R.drawable.ketnoi_xanh);
								break;
							default:
								break;
							}
						}
					}
				});
			}
			
			m_iCurrPingTime = Client.s_iPingTime;
			
			switch((OnlineReplayState) m_State)
			{
			case INIT:
				// Shows a status popup, waits one second on this thread, then sets GET_INFO before
				// sending. The next frame therefore does not send the request again.
				Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "CancelLoadReplayInfo");
				Utils.Sleep(1000);
				m_State = OnlineReplayState.GET_INFO;
				Client.SendMessage(Protocol.GET_REPLAY_INFO, new HashMap<String, Object>()
				{
		            public static final long serialVersionUID = 1L;
		            {
		        		put("replayid", m_iReplayID);
		            }
		        });
				break;
			case GET_INFO:
				break;
			}
			
			// Only capsize replays animate here. Classic and challenging moves are applied
			// instantly by navigation.
			if(m_iTab == k_iWATCH_TAB && m_ReplayType != null)
			{
		        switch(m_ReplayType)
		        {
		        case CLASSIC:
		        	break;
		        case CAPSIZE:
		        	if(m_CapsizeState != null)
		        	{
		        		switch(m_CapsizeState)
		        		{
		        		case MOVE_PIECE:
		        			// Source and destination screen positions are rebuilt from the current
		        			// move on every frame, so the animation follows m_MoveList at
		        			// m_iCurrMoveIndex.
		        			int mv = m_MoveList.get(m_iCurrMoveIndex), sqSrc = CapsizeChess.SRC(mv), sqDst = CapsizeChess.DST(mv), sqLocal, sqX1, sqY1, sqX2, sqY2, t, dx, dy;
		        			sqLocal = sqSrc;
		        			sqX1 = left + CapsizeChess.GET_X(sqLocal) * squareWidth;
		        			sqY1 = top + CapsizeChess.GET_Y(sqLocal) * squareHeight;
		        			sqLocal = sqDst;
		        			sqX2 = left + CapsizeChess.GET_X(sqLocal) * squareWidth;
		        			sqY2 = top + CapsizeChess.GET_Y(sqLocal) * squareHeight;
		        			
		        			// The moving piece's code is taken from the pre-move snapshot. Its
		        			// sign marks the side, so the absolute value selects the step pattern.
		        			t = m_aiLastSquareState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)];
		        			if (t < 0)
		        			{
		        				t = -t;
		        			}
		        			
		        			// Each frame moves a quarter square per axis. With squareWidth 40, a
		        			// move from x 100 to 180 passes 110 to 170 and then snaps to 180 on
		        			// the eighth frame.
		        			dx = squareWidth / 4;
		        			dy = squareHeight / 4;
		        			switch (t)
		        			{
		        			// For piece code 4, the axis with the longer distance moves two
		        			// quarter-squares per frame, so diagonal-like jumps arrive on both
		        			// axes at about the same time.
		        			case 4:
		        				// Moves twice as fast along the longer axis
		        				if (Math.abs(sqX2 - sqX1) < Math.abs(sqY2 - sqY1))
		        				{
		        					if (sqX1 < sqX2)
				        			{
				        				if (currX + dx < sqX2)
				        				{
				        					currX += dx;
				        				}
				        				else
				        				{
				        					currX = sqX2;
				        				}
				        			}
				        			else if (sqX1 > sqX2)
				        			{
				        				if (currX - dx > sqX2)
				        				{
				        					currX -= dx;
				        				}
				        				else
				        				{
				        					currX = sqX2;
				        				}
				        			}
		        					
		        					if (sqY1 < sqY2)
				        			{
				        				if (currY + dy < sqY2)
				        				{
				        					currY += dy * 2;
				        				}
				        				else
				        				{
				        					currY = sqY2;
				        				}
				        			}
				        			else if (sqY1 > sqY2)
				        			{
				        				if (currY - dy > sqY2)
				        				{
				        					currY -= dy * 2;
				        				}
				        				else
				        				{
				        					currY = sqY2;
				        				}
				        			}
		        				}
		        				else
		        				{
		        					if (sqX1 < sqX2)
				        			{
				        				if (currX + dx < sqX2)
				        				{
				        					currX += dx * 2;
				        				}
				        				else
				        				{
				        					currX = sqX2;
				        				}
				        			}
				        			else if (sqX1 > sqX2)
				        			{
				        				if (currX - dx > sqX2)
				        				{
				        					currX -= dx * 2;
				        				}
				        				else
				        				{
				        					currX = sqX2;
				        				}
				        			}
		        					
		        					if (sqY1 < sqY2)
				        			{
				        				if (currY + dy < sqY2)
				        				{
				        					currY += dy;
				        				}
				        				else
				        				{
				        					currY = sqY2;
				        				}
				        			}
				        			else if (sqY1 > sqY2)
				        			{
				        				if (currY - dy > sqY2)
				        				{
				        					currY -= dy;
				        				}
				        				else
				        				{
				        					currY = sqY2;
				        				}
				        			}
		        				}
		        				break;
		        			case 1:
		        			case 2:
		        			case 3:
			        			if (sqX1 < sqX2)
				        			{
				        				if (currX + dx < sqX2)
				        				{
				        					currX += dx;
				        				}
				        				else
				        				{
				        					currX = sqX2;
				        				}
				        			}
				        			else if (sqX1 > sqX2)
				        			{
				        				if (currX - dx > sqX2)
				        				{
				        					currX -= dx;
				        				}
				        				else
				        				{
				        					currX = sqX2;
				        				}
				        			}
				        			
				        			if (sqY1 < sqY2)
				        			{
				        				if (currY + dy < sqY2)
				        				{
				        					currY += dy;
				        				}
				        				else
				        				{
				        					currY = sqY2;
				        				}
				        			}
				        			else if (sqY1 > sqY2)
				        			{
				        				if (currY - dy > sqY2)
				        				{
				        					currY -= dy;
				        				}
				        				else
				        				{
				        					currY = sqY2;
				        				}
				        			}
				        			
			        			break;
		        			case 5:
		        			case 6:
		        			case 7:
			        			if (sqX1 < sqX2)
			        			{
			        				if (currX + dx < sqX2)
			        				{
			        					currX += dx;
			        				}
			        				else
			        				{
			        					currX = sqX2;
			        				}
			        			}
			        			else if (sqX1 > sqX2)
			        			{
			        				if (currX - dx > sqX2)
			        				{
			        					currX -= dx;
			        				}
			        				else
			        				{
			        					currX = sqX2;
			        				}
			        			}
			        			
			        			if (sqY1 < sqY2)
			        			{
			        				if (currY + dy < sqY2)
			        				{
			        					currY += dy;
			        				}
			        				else
			        				{
			        					currY = sqY2;
			        				}
			        			}
			        			else if (sqY1 > sqY2)
			        			{
			        				if (currY - dy > sqY2)
			        				{
			        					currY -= dy;
			        				}
			        				else
			        				{
			        					currY = sqY2;
			        				}
			        			}
			        			break;
		        			}
		        			
		        			// Arrival is exact equality with the destination. Each axis either
		        			// steps or is set to the target.
		        			if (currX == sqX2 && currY == sqY2)
		        			{
		        				// A piece that was face down on its source square is flipped where
		        				// it lands.
		        				if (m_abLastCapsizedState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)] == true)
		        				{
		        					frFlip.setScript(new int[]{0, 1, 2, 3}, 0, 60, 1);
		        					m_CapsizeState = CapsizeState.FLIP_PIECE;
		        				}
		        				else
		        				{
		        					// No flip is needed, so the animation marker is cleared and
		        					// navigation is accepted again.
		        					currX = -1;
		        					currX = -1;
		        					m_CapsizeState = CapsizeState.PLAYING;
		        				}
		        			}
		        			break;
		        		}
		        	}
		        	break;
		        }
			}
		}
	}
		
	/**
	 * Appends a move. When the view is at the end of the list and the move is legal, it is also
	 * applied and the index advances. Otherwise it is only appended, and false means the move was
	 * not applied.
	 */
	public boolean Move(int mv)
	{
		boolean result = true;
		if(m_iCurrMoveIndex == m_MoveList.size() - 1)
		{
			if(m_Pos.legalMove(mv))
	        {
	            int pc = m_Pos.squares[Position.DST(mv)];
	            
	            if(m_Pos.makeMove(mv))
	            {
	            	m_sndMove.play();
	            	// A capture calls setIrrev on the position, and is kept so a step back restores it.
	            	if (pc > 0)
	            	{
	            		m_Pos.setIrrev(); // Point ZERO
	            		// Keyed by the index the move will have once it is appended, which is what
	            		// GoPreviousMove looks up.
	            		m_CaptureMove.put(m_iCurrMoveIndex + 1, pc);
	            	}
	                m_MoveList.add(mv);
	                m_iCurrMoveIndex++;
	            }
	            else
	            {
	            	result = false;
	            }
	        }
	        else
	        {
	            result = false;
	        }
		}
		else
		{
			m_MoveList.add(mv);
		}
		
		return result;
	}
	
	/**
	 * Takes every suggested move back out of m_Pos, newest first, restoring captured pieces. The
	 * list and capture map are kept, so the suggestions can still be watched or attached to a
	 * comment.
	 */
	public void UndoSuggestedMove()
	{
		// Starts from the last suggestion, because undoMakeMove takes back the most recent move
		// first.
		int currIndex = m_SuggestedMoveList.size() - 1;
		if (m_SuggestedMoveList != null)
		{
	        while (currIndex > -1)
	        {
	            m_Pos.undoMakeMove();
	            if (m_CaptureMove2.containsKey(currIndex))
	            {
	                int mv = m_SuggestedMoveList.get(currIndex);
	                m_Pos.addPiece(Position.DST(mv), m_CaptureMove2.get(currIndex));
	            }
	            currIndex--;
	        }
		}
	}
	
	/**
	 * moveIndex counts moves, so the target list index is moveIndex - 1. Example: GoToMove(5)
	 * targets index 4, and from index 1 it calls GoNextMove three times. GoToMove(0) returns false
	 * and changes nothing.
	 */
	public boolean GoToMove(int moveIndex)
	{
		boolean result = false;
		int index = moveIndex - 1;
		
		if (index > -1 && index < m_MoveList.size())
	    {
	        // GoNextMove raises m_iCurrMoveIndex before it tries makeMove, so this loop always
	        // ends even if a move is rejected.
	        while (index > m_iCurrMoveIndex)
	        {
	            GoNextMove();
	        }
	
	        while (index < m_iCurrMoveIndex)
	        {
	            GoPreviousMove();
	        }
	        
	        result = true;
	    }
		
		return result;
	}
	
	/**
	 * Takes back the current move and puts back any piece recorded as captured at this index on
	 * the move's destination square. It returns false at the opening position.
	 */
	public boolean GoPreviousMove()
	{
		boolean result = false;
		if(m_MoveList != null)
		{
	        if(m_iCurrMoveIndex > -1)
	        {
	            m_Pos.undoMakeMove();
	            if (m_CaptureMove.containsKey(m_iCurrMoveIndex))
                {
                    int mv = m_MoveList.get(m_iCurrMoveIndex);
                    m_Pos.addPiece(Position.DST(mv), m_CaptureMove.get(m_iCurrMoveIndex));
                }
	            m_iCurrMoveIndex--;
	            // The move counter is a view, so its text is set on the UI thread after the index
	            // has already changed.
	            Game.s_instance.runOnUiThread(new Runnable() 
	    		{
					@Override
					public void run()
					{
						TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
						txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
					}
	    		});
	            result = true;
	        }
		}
		
		return result;
	}
	
	/**
	 * Applies the next list move and records any capture for a later step back. It returns false
	 * at the end of the list or when makeMove rejects the move.
	 */
	public boolean GoNextMove()
	{
		if(m_MoveList != null)
		{
	        if(m_iCurrMoveIndex < m_MoveList.size() - 1)
	        {
	        	// The index is raised before makeMove, so a rejected move still counts as passed.
	        	int mv = m_MoveList.get(++m_iCurrMoveIndex);
	            // Read before the move, because afterwards the destination holds the moving piece.
	            int pc = m_Pos.squares[Position.DST(mv)];
	            if(m_Pos.makeMove(mv))
	            {
	            	m_sndMove.play();
	            	if (pc > 0)
	            	{
	            		// Only the first capture seen at an index is kept, so stepping forward
	            		// again after a step back adds no duplicate.
	            		if (!m_CaptureMove.containsKey(m_iCurrMoveIndex))
	            		{
	            			m_CaptureMove.put(m_iCurrMoveIndex, pc);
	            		}
	            	}	
	            	
	            	Game.s_instance.runOnUiThread(new Runnable() 
		    		{
						@Override
						public void run()
						{
							TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
							txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
						}
		    		});
	            
	            	return true;
	            }
	        }
		}
		
		return false;
	}
	
	/**
	 * Steps back until GoPreviousMove reports the opening position. It returns true whenever a
	 * list exists, even if the board was already at the start.
	 */
	public boolean GoFirstMove()
	{
		boolean result = false;
		if(m_MoveList != null)
		{
			while(GoPreviousMove())
			{
				
			}
			
	    	Game.s_instance.runOnUiThread(new Runnable() 
    		{
				@Override
				public void run()
				{
					TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
					txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
				}
    		});
		
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns false when the view is already at the last move, and true after stepping to the end.
	 */
	public boolean GoLastMove()
	{
		boolean result = false;
		if(m_MoveList != null)
		{
			if(m_iCurrMoveIndex < m_MoveList.size() - 1)
	        {   	            	
	            while(GoNextMove())
				{
					
				}
				
		    	Game.s_instance.runOnUiThread(new Runnable() 
	    		{
					@Override
					public void run()
					{
						TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
						txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
					}
	    		});
            	
	            result = true;	            
	        }
		}
		
		return result;
	}
	
	/**
	 * Jumps without animation by passing false to GoNextCapsizeMove. The counter text is only
	 * updated by the backward steps.
	 */
	public boolean GoToCapsizeMove(int moveIndex)
	{
		boolean result = false;
		int index = moveIndex - 1;
		
		if (index > -1 && index < m_MoveList.size())
	    {
	        while (index > m_iCurrMoveIndex)
	        {
	            GoNextCapsizeMove(false);
	        }
	
	        while (index < m_iCurrMoveIndex)
	        {
	            GoPreviousCapsizeMove();
	        }
	        
	        result = true;
	    }
		
		return result;
	}
	
	/**
	 * CapsizeChess.UndoMakeMove does all the restoring here; no capture map is used for capsize
	 * replays.
	 */
	public boolean GoPreviousCapsizeMove()
	{
		boolean result = false;
		if(m_MoveList != null)
		{
	        if(m_iCurrMoveIndex > -1)
	        {
	            m_CapsizePos.UndoMakeMove();
	            m_iCurrMoveIndex--;
	            Game.s_instance.runOnUiThread(new Runnable() 
	    		{
					@Override
					public void run()
					{
						TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
						txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
					}
	    		});
	            result = true;
	        }
		}
		
		return result;
	}

	/**
	 * Advances one capsize move. With isDrawEffect it starts the flip or move animation and
	 * updates the counter. Without it, only the board model and the pre-move snapshot change, and
	 * the state stays as it was.
	 */
	public boolean GoNextCapsizeMove(boolean isDrawEffect)
	{
		if (m_MoveList != null && m_iCurrMoveIndex < m_MoveList.size() - 1)
		{
			int iMove = m_MoveList.get(++m_iCurrMoveIndex);
			// remember the board before the move so the animation can draw it
			for (int i = 0; i < 10; i++)
			{
				for (int j = 0; j < 9; j++)
				{
					m_aiLastSquareState[i][j] = m_CapsizePos.square[i][j];
					m_abLastCapsizedState[i][j] = m_CapsizePos.isCapsized[i][j];
				}
			}
			m_CapsizePos.MakeMove(iMove);
			m_sndMove.play();
			if (isDrawEffect)
			{
				int sqDst = CapsizeChess.DST(iMove);
				// The destination was face down, so the captured piece's identity is revealed
				// first and the move animation follows.
				if (m_abLastCapsizedState[CapsizeChess.GET_Y(sqDst)][CapsizeChess.GET_X(sqDst)])
				{
					frFlip.setScript(new int[] { 0, 1, 2, 3 }, 0, 60, 1);
					m_CapsizeState = CapsizeState.FLIP_CAPTURED_PIECE;
				}
				else
				{
					// This local mvLast hides the field of the same name, which stays unchanged.
					int mvLast = m_MoveList.get(m_iCurrMoveIndex);
					int sqSrc = CapsizeChess.SRC(mvLast);
					int srcX = left + CapsizeChess.GET_X(sqSrc) * squareWidth;
					int srcY = top + CapsizeChess.GET_Y(sqSrc) * squareHeight;
					// The start position is only seeded when no animation is active, as marked by
					// currX -1.
					if (currX == -1)
					{
						currX = srcX;
						currY = srcY;
					}
					m_CapsizeState = CapsizeState.MOVE_PIECE;
				}
				Game.s_instance.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
						txtMoveIndex.setText(String.valueOf(m_iCurrMoveIndex + 1));
					}
				});
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Steps back to the opening and refreshes the counter. It returns true whenever a list exists.
	 */
	public boolean GoFirstCapsizeMove()
	{
		if (m_MoveList != null)
		{
			while (GoPreviousCapsizeMove()) {}
			Game.s_instance.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
					txtMoveIndex.setText(String.valueOf(m_iCurrMoveIndex + 1));
				}
			});
			return true;
		}
		return false;
	}
	
	/**
	 * Skips every animation by passing false, and returns false when already at the end.
	 */
	public boolean GoLastCapsizeMove()
	{
		if (m_MoveList != null && m_iCurrMoveIndex < m_MoveList.size() - 1)
		{
			while (GoNextCapsizeMove(false)) {}
			Game.s_instance.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
					txtMoveIndex.setText(String.valueOf(m_iCurrMoveIndex + 1));
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Draws the watch tab only: classic and challenging boards come from m_Pos, and capsize boards
	 * follow m_CapsizeState. Other tabs get only the background.
	 */
	@Override
	public void paint(Canvas canvas, float deltaTime)
	{
		Utils.DrawBackground();
		if (m_iTab == k_iWATCH_TAB && m_ReplayType != null)
		{
			switch (m_ReplayType)
			{
			case CLASSIC:
				Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
						(height - imgBoard.getHeight()) / 2, 0);
							 
				// Walks all 256 slots and draws those on the board. Codes 9 to 15 use frames 0 to
				// 6 and codes above 16 use pc - 10, so code 9 is frame 0 and code 17 is frame 7.
				for (int i = 0; i < 256; i++)	{
					if (Position.IN_BOARD(i))	{
						int pc = m_Pos.squares[i];
						if (pc > 0)	{
							if (pc > 8 && pc < 16) 		drawSquarebyFrame( pc - 9, i,  canvas);
							if (pc > 16)		drawSquarebyFrame( pc - 10, i,  canvas);
						}
					}
				}
				
				// Highlights belong to the user's own moves, so they only appear in PLAY. After a
				// move, both ends are marked instead of the selection.
				if (m_Mode == Mode.PLAY)	{
					if (mvLast > 0)	{
						int sqSrc = Position.SRC(mvLast);
						int sqDst = Position.DST(mvLast);
						drawSquare(canvas,(short)3,  sqSrc);
						drawSquare(canvas, (short)4,  sqDst);
					}
					else if (sqSelected > 0)	{
						drawSquare(canvas,  (short)2, sqSelected);
					}
				}
				break;
			case CAPSIZE:
				if (m_CapsizeState != null)
				{
					// Locks the current state constant, the same lock the next-move button takes,
					// so a click cannot start a move while a frame is drawn.
					synchronized (m_CapsizeState)
					{
						switch (m_CapsizeState)
						{
						case PLAYING:
							DrawBoard(canvas); 
							break;
						case NULL:
							Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
									(height - imgBoard.getHeight()) / 2, 0);
							break;
						case MOVE_PIECE:
							paint_move_piece(canvas);
							break;
						case FLIP_CAPTURED_PIECE:
						{
							int iMove = m_MoveList.get(m_iCurrMoveIndex);
							int sqSrc = CapsizeChess.SRC(iMove);
							int sqDst = CapsizeChess.DST(iMove);
							Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
									(height - imgBoard.getHeight()) / 2, 0);
							for (int i = 0; i < 10; i++)
							{
								for (int j = 0; j < 9; j++)
								{
									if (m_aiLastSquareState[i][j] == 0)
										continue;
									
									// The destination is skipped while the flip frames play over
									// it.
									if (CapsizeChess.COORD_XY(j, i) == sqDst)
										continue;

									int file = j, rank = i;
									int x = left + file * squareWidth;
									int y = top + rank * squareHeight;

									int nState = m_aiLastSquareState[i][j];
									
									if (m_abLastCapsizedState[i][j])
									{
										Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2, y - imgCapsizePiece.getWidth() / 2,
												0);
									}
									else
									{
										DrawPiece(canvas, nState, x, y);
									}
								}
							}
							

							int dstX = left + CapsizeChess.GET_X(sqDst) * squareWidth;
							int dstY = top + CapsizeChess.GET_Y(sqDst) * squareHeight;
							
							// When playScript returns false, the flip is treated as finished. The
							// revealed piece is then held for 500 ms.
							if (!frFlip.playScript(canvas,
									      	dstX - frFlip.GetFrameWidth(0)/ 2,
									      	dstY - frFlip.GetFrameWidth(0)/ 2))
							{
								Utils.SetTimer(500);
								m_CapsizeState = CapsizeState.SHOW_CAPSIZED_PIECE;
							}
							break;
						}
						case SHOW_CAPSIZED_PIECE:
						{
							// after a short pause, start moving the piece onto the revealed square
							if (Utils.GetTimer().TimerExpired())
							{
								int nextMove = m_MoveList.get(m_iCurrMoveIndex);
								int sqStart = CapsizeChess.SRC(nextMove);
								int srcX = left + CapsizeChess.GET_X(sqStart) * squareWidth;
								int srcY = top + CapsizeChess.GET_Y(sqStart) * squareHeight;
								if (currX == -1)
								{
									currX = srcX;
									currY = srcY;
								}
								m_CapsizeState = CapsizeState.MOVE_PIECE;
							}
							int iMove = m_MoveList.get(m_iCurrMoveIndex);
							int sqDst = CapsizeChess.DST(iMove);
							Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
									(height - imgBoard.getHeight()) / 2, 0);
							for (int i = 0; i < 10; i++)
							{
								for (int j = 0; j < 9; j++)
								{
									if (m_aiLastSquareState[i][j] == 0)
										continue;

									int file = j, rank = i;
									int x = left + file * squareWidth;
									int y = top + rank * squareHeight;

									int nState = m_aiLastSquareState[i][j];
									
									if (m_abLastCapsizedState[i][j])
									{
										if (CapsizeChess.COORD_XY(j, i) == sqDst)
										{
											// The revealed identity comes from m_RandomPos at rank
											// * 9 + file. For rank 3, file 2 the key is 29.
											int nPieceState = m_CapsizePos.m_RandomPos.get(i * 9 + j);
											DrawPiece(canvas, nPieceState, x, y);
										}
										else
										{
											Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2, y - imgCapsizePiece.getWidth() / 2,
													0);
										}
									}
									else
									{
										DrawPiece(canvas, nState, x, y);
									}
								}
							}
							break;
						}
						case FLIP_PIECE:
						{
							int iMove = m_MoveList.get(m_iCurrMoveIndex);
							int sqSrc = CapsizeChess.SRC(iMove);
							int sqDst = CapsizeChess.DST(iMove);
							Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
									(height - imgBoard.getHeight()) / 2, 0);
							for (int i = 0; i < 10; i++)
							{
								for (int j = 0; j < 9; j++)
								{
									if (m_aiLastSquareState[i][j] == 0)
										continue;
									
									// Both ends are skipped: the flip animation at currX and currY
									// stands for the moved piece, and the captured one is gone.
									if (CapsizeChess.COORD_XY(j, i) == sqDst || CapsizeChess.COORD_XY(j, i) == sqSrc)
										continue;

									int file = j, rank = i;
									int x = left + file * squareWidth;
									int y = top + rank * squareHeight;

									int nState = m_aiLastSquareState[i][j];
									
									if (m_abLastCapsizedState[i][j])
									{
										Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2, y - imgCapsizePiece.getWidth() / 2,
												0);
									}
									else
									{
										DrawPiece(canvas, nState, x, y);
									}
								}
							}
							
							if (!frFlip.playScript(canvas,
									      	currX - frFlip.GetFrameWidth(0)/ 2,
									      	currY - frFlip.GetFrameWidth(0)/ 2))
							{
								// The animation is over. Clearing both coordinates lets the next
								// move seed from its own source.
								currX = -1;
								currY = -1;
								m_CapsizeState = CapsizeState.PLAYING;
							}
							break;
						}
						default:
							break;
						}
					}
				}
				break;
			// Drawn the same way as CLASSIC, from m_Pos, including the PLAY highlights.
			case CHALLENGING:
				Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
						(height - imgBoard.getHeight()) / 2, 0);
				for (int i = 0; i < 256; i++) {
					if (Position.IN_BOARD(i)) {
						int pc = m_Pos.squares[i];
						if (pc > 0) {
							if (pc > 8 && pc < 16) drawSquarebyFrame(pc - 9,
									i, canvas);
							if (pc > 16)	drawSquarebyFrame(pc - 10,
									i, canvas);
						}
					}
				}

				if (m_Mode == Mode.PLAY)
				{
					if (mvLast > 0)
					{
						int sqSrc = Position.SRC(mvLast);
						int sqDst = Position.DST(mvLast);
						drawSquare(canvas, (short) 3, sqSrc);
						drawSquare(canvas, (short) 4, sqDst);
					} else if (sqSelected > 0)
					{
						drawSquare(canvas, (short) 2, sqSelected);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Draws the settled capsize position from m_CapsizePos. Face-down pieces show the hidden
	 * image, and the others use DrawPiece.
	 */
	private void DrawBoard(Canvas canvas)
	{
		Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);
		
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 9; j++) {
				if (m_CapsizePos.square[i][j] == 0)
					continue;

				int file = j, rank = i;
				int x = left + file * squareWidth;
				int y = top + rank * squareHeight;

				int nState = m_CapsizePos.square[i][j];
				
				if (m_CapsizePos.isCapsized[i][j])
				{
					Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2, y - imgCapsizePiece.getWidth() / 2,
							0);
				}
				else
				{
					DrawPiece(canvas, nState, x, y);
				}
			}
		}
	}
	
	/**
	 * Positive codes use frame nState - 1 and negative codes use 7 - nState - 1. Example: 3 gives
	 * frame 2, and -3 gives 7 + 3 - 1 = 9.
	 */
	private void DrawPiece(Canvas canvas, int nState, int x, int y)
	{
		if (nState > 0)
		{
			pcFrame.drawFrame(canvas, nState - 1,
					x - pcFrame.GetFrameWidth(0) / 2, y - pcFrame.GetFrameHeight(0) / 2,
					0, 0);
		}
		else
		{
			pcFrame.drawFrame(canvas, 7 - nState - 1,
					x - pcFrame.GetFrameWidth(0) / 2, y - pcFrame.GetFrameHeight(0) / 2,
					0, 0);
		}
	}
	
	/**
	 * Draws the pre-move snapshot without the source square, revealing the destination if it was
	 * face down. The moving piece is drawn last at currX and currY, so it appears above the
	 * others.
	 */
	public void paint_move_piece(Canvas canvas)
	{
		int iMove = m_MoveList.get(m_iCurrMoveIndex);
		int sqSrc = CapsizeChess.SRC(iMove);
		int sqDst = CapsizeChess.DST(iMove);
		Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);
		int nState = 0;
		for (int i = 0; i < 10; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				if (m_aiLastSquareState[i][j] == 0)
					continue;
				
				if (CapsizeChess.COORD_XY(j, i) == sqSrc)
					continue;

				int file = j, rank = i;
				int x = left + file * squareWidth;
				int y = top + rank * squareHeight;

				nState = m_aiLastSquareState[i][j];
				
				if (m_abLastCapsizedState[i][j])
				{
					if (CapsizeChess.COORD_XY(j, i) == sqDst)
					{
						int nPieceState = m_CapsizePos.m_RandomPos.get(i * 9 + j);
						DrawPiece(canvas, nPieceState, x, y);
					}
					else
					{
						Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2, y - imgCapsizePiece.getWidth() / 2,
								0);
					}
				}
				else
				{
					DrawPiece(canvas, nState, x, y);
				}
			}
		}
		
		// The moving piece is looked up on its source square in the snapshot, because m_CapsizePos
		// has already moved it.
		nState = m_aiLastSquareState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)];
		
		// the moving piece is drawn at its current animated position
		if (m_abLastCapsizedState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)])
		{
			Graphics.drawPixmap(canvas, imgCapsizePiece, currX - imgCapsizePiece.getWidth() / 2, currY - imgCapsizePiece.getWidth() / 2,
					0);
		}
		else
		{
			DrawPiece(canvas, nState, currX, currY);
		}
	}
	/**
	 * Subtracting 3 from Position's file and rank gives 0-based board columns and rows, which are
	 * then placed like any intersection. The offsets from the layout align each highlight image.
	 */
	private void drawSquare(Canvas canvas, short code, int square) {
		int squareX = left + (Position.FILE_X(square) - 3) * squareWidth;
		int squareY = top + (Position.RANK_Y(square) - 3) * squareHeight;
		
		switch (code)
		{
		case 2:
			frSelect.playScript(canvas,
					squareX - frSelect.GetFrameWidth(0) / 2 + CC.s_layout.GetSelectOffsetX(),
					squareY - frSelect.GetFrameHeight(0) / 2 + CC.s_layout.GetSelectOffsetY()); break;
		case 3:	
			Graphics.drawPixmap(canvas, imgPre,
					squareX - imgPre.getWidth() / 2 + CC.s_layout.GetPrePosOffsetX(),
					squareY - imgPre.getHeight() / 2 + CC.s_layout.GetPrePosOffsetY(),
					0);
			break;
		case 4:
			Graphics.drawPixmap(canvas, imgCurr,
				squareX - imgCurr.getWidth() / 2 + CC.s_layout.GetCurrPosOffsetX(),
				squareY - imgCurr.getHeight() / 2 + CC.s_layout.GetCurrPosOffsetY(),
				0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same square-to-pixel mapping as drawSquare. The frame's own size centres it on the
	 * intersection.
	 */
	private void drawSquarebyFrame(int index, int sq, Canvas canvas)
	{
		int squareX = left + (Position.FILE_X(sq) - 3) * squareWidth;
		int squareY = top + (Position.RANK_Y(sq) - 3) * squareHeight;
		pcFrame.drawFrame(canvas, index,
				squareX - pcFrame.GetFrameWidth(index) / 2, squareY - pcFrame.GetFrameHeight(index) / 2,
				0, 0);
	}
	
	@Override
	public void pause()
	{
	}
	
	@Override
	public void resume()
	{
	}

	/**
	 * The base class gets first chance. Any message it handles is not seen here, and protocols not
	 * listed return false.
	 */
	@Override
	public boolean HandleMessage(IMessage msg) {
		if (super.HandleMessage(msg)) {
			return true;
		}
		
		final Protocol protocol = msg.GetProtocol();

		HashMap<String, Object> params = msg.GetParam();
		switch (protocol) {
            case REPLAY_INFO:
                Game.s_instance.EndPopUp();
                
                // The info request has been answered, so the next update will not ask again.
                m_State = OnlineReplayState.NONE;

                m_iReplayID = (Integer) params.get("replayid");
                // The server numbers replay types from 1, so a value of 1 maps to the first
                // ReplayType constant.
                m_ReplayType = Cons.ReplayType.values()[(Integer) params.get("replaytype") - 1];
                m_strReplayName = (String) params.get("name");
                m_strUploaderName = (String) params.get("uploadername");
                m_strDate = Utils.ConvertIntToDateString((Integer) params.get("date"));
                m_strDetails = (String) params.get("details");
                m_iViewCount = (Integer) params.get("viewcount");
                m_iLikeCount = (Integer) params.get("likecount");
                m_iCommentCount = (Integer) params.get("commentcount");
                m_abContent = (int[]) params.get("content");
                m_isBookmarked = (Boolean) params.get("isbookmarked");
                m_isLiked = (Boolean) params.get("isliked");
            	// The new-game sound plays before the content is decoded, for every replay type.
            	m_sndNewGame.play();
            	
                /************************** TẠO THẾ VÁN ĐẤU **************************/
                // Khởi tạo nội dung ván đấu
                switch (m_ReplayType) {

                    // Capsize content begins with 30 two-byte values holding the hidden
                    // identities, 60 entries in all. The remaining pairs are the moves.
                    case CAPSIZE:
                        // Random Pos for Capsize Mode
                        int[] tmppos = new int[30];

                        //Tạo thế cờ từ nội dung
                        for (int i = 0; i < 30 * 2; i = i + 2) {
                            int q = (m_abContent[i] < 0) ? m_abContent[i] + 256
                                    : m_abContent[i];
                            int c = (m_abContent[i + 1] < 0) ? m_abContent[i + 1] + 256
                                    : m_abContent[i + 1];
                            // Same little-endian join as elsewhere: low byte plus high byte
                            // shifted left 8.
                            tmppos[i / 2] = (c << 8) + q;
                        }

                        // Lấy nước đi
                        ArrayList<Integer> ldtmpmvList = new ArrayList<Integer>();
                        for (int i = 30 * 2; i < m_abContent.length; i = i + 2) {
                            int q = (m_abContent[i] < 0) ? m_abContent[i] + 256
                                    : m_abContent[i];
                            int c = (m_abContent[i + 1] < 0) ? m_abContent[i + 1] + 256
                                    : m_abContent[i + 1];
                            ldtmpmvList.add((c << 8) + q);
                        }

                        // NewGame resets the capsize board before the hidden identities are filled
                        // in.
                        m_CapsizePos.NewGame();

                        // Xếp lại bàn cờ random
                        int k = 0;
                        m_CapsizePos.m_RandomPos.clear();
                        for (int i = 0; i < 10; i++) {
                            for (int j = 0; j < 9; j++) {
                                int sq = 9 * i + j;
                                // Squares marked in RANDOM_POS take the 30 values in rank-major
                                // order. Their keys are rank * 9 + file, the same keys paint and
                                // the save code use.
                                if (CapsizeChess.RANDOM_POS[i][j] == 1)
                                    if (tmppos[k] < 10) {
                                        m_CapsizePos.m_RandomPos.put(sq, tmppos[k++]);
                                    }
                                    else m_CapsizePos.m_RandomPos.put(sq, tmppos[k++] - 0x10000);
                            }
                        }

                        m_MoveList = ldtmpmvList;
                        m_iCurrMoveIndex = -1;
                        // PLAYING allows navigation and makes paint draw the settled board.
                        m_CapsizeState = CapsizeState.PLAYING;
                        break;
                    // Challenge content is the FEN itself, one value per character, and the replay
                    // carries no moves, so the list starts empty.
                    case CHALLENGING:
                        m_MoveList = new ArrayList<Integer>();
                        m_strStartUpFen = "";
                        for (int i = 0; i < m_abContent.length; i++) {
                            m_strStartUpFen += (char) m_abContent[i];
                        }
                        m_Pos.fromFen(m_strStartUpFen + " - - 0 1");
                        break;
                    case CLASSIC:
                        // Classic content is nothing but two-byte moves, played from the standard
                        // opening position.
                        m_MoveList = new ArrayList<Integer>();
                        for (int i = 0; i < m_abContent.length; i = i + 2) {
                            int q = (m_abContent[i] < 0) ? m_abContent[i] + 256
                                    : m_abContent[i];
                            int c = (m_abContent[i + 1] < 0) ? m_abContent[i + 1] + 256
                                    : m_abContent[i + 1];
                            m_MoveList.add((c << 8) + q);
                        }
                        m_Pos.fromFen(Position.STARTUP_FEN[0]);
                        m_iCurrMoveIndex = -1;
                        m_CaptureMove = new HashMap<Integer, Integer>();
                        break;
                }

                /*********************************************************************/

                Game.s_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /************************** TEXT VIEW TỶ LỆ: **************************/
                        TextView txtInfo = (TextView) Game.s_instance.findViewById(R.id.txtInfo);

                        String type = "";

                        switch (m_ReplayType) {
                            case CLASSIC: type = Text.pool[183]; break;
                            case CAPSIZE: type = Text.pool[184]; break;
                            case CHALLENGING: type = Text.pool[327]; break;
                        }

                        txtInfo.setText(Html.fromHtml("<b>" + m_strReplayName + "</b><br>"
                                + type + "<br>"
                                + Text.pool[326] + " " + m_strUploaderName + "<br>"
                                + m_strDate + "<br><br><b>"
                                + Text.pool[341] + "</b><br>"));

                        // The details are appended as a span, so emoticon codes in them render as
                        // images after the HTML header.
                        txtInfo.append(AddEmotion(m_strDetails));

                        /************************** MỤC LIKE **************************/
                        TextView txtView = (TextView) Game.s_instance.findViewById(R.id.txtView);
                        ImageView imgLikeReplay = (ImageView) Game.s_instance
                                .findViewById(R.id.imgLikeReplay);

                        if (m_isLiked) {
                            imgLikeReplay.setImageResource(R.drawable.btnunlike);
                        } else {
                            imgLikeReplay.setImageResource(R.drawable.btnlike);
                        }


                        // The listener reads m_isLiked at click time, so after LIKE_REPLAY_RESULT
                        // updates it the same listener sends the opposite request.
                        imgLikeReplay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.startAnimation(Utils.GetFlashAnimation());

                                // Only a request is sent here; m_isLiked and the icon change when
                                // LIKE_REPLAY_RESULT comes back.
                                if (m_isLiked) {
                                    Client.SendMessage(Protocol.REQUEST_DISLIKE_REPLAY, new HashMap<String, Object>() {
                                        public static final long serialVersionUID = 1L;
                                        {
                                            put("replayid", m_iReplayID);
                                        }
                                    });
                                } else {
                                    Client.SendMessage(Protocol.REQUEST_LIKE_REPLAY, new HashMap<String, Object>() {
                                        public static final long serialVersionUID = 1L;
                                        {
                                            put("replayid", m_iReplayID);
                                        }
                                    });
                                }
                            }
                        });

                        /*************************** BOOK MARK  ****************************/
                        ImageView imgBookmark = (ImageView) Game.s_instance
                                .findViewById(R.id.imgBookmark);

                        if (m_isBookmarked) {
                            imgBookmark.setImageResource(R.drawable.icon_removebookmark);
                        } else {
                            imgBookmark.setImageResource(R.drawable.icon_bookmark);
                        }

                        // Reads m_isBookmarked at click time. BOOKMARK_REPLAY_RESULT updates it
                        // and the icon.
                        imgBookmark.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.startAnimation(Utils.GetFlashAnimation());

                                if (m_isBookmarked) {
                                    Client.SendMessage(Protocol.REQUEST_REMOVE_BOOKMARK_REPLAY, new HashMap<String, Object>() {
                                        public static final long serialVersionUID = 1L;
                                        {
                                            put("replayid", m_iReplayID);
                                        }
                                    });
                                } else {
                                    Client.SendMessage(Protocol.REQUEST_BOOKMARK_REPLAY, new HashMap<String, Object>() {
                                        public static final long serialVersionUID = 1L;
                                        {
                                            put("replayid", m_iReplayID);
                                        }
                                    });
                                }
                            }
                        });

						/*************************** COMMENT ****************************/
                        TextView txtLike = (TextView) Game.s_instance.findViewById(R.id.txtLikeReplay);
                        TextView txtComment = (TextView) Game.s_instance.findViewById(R.id.txtComment);

                        txtView.setText(m_iViewCount + "");
                        txtView.setTextColor(Color.RED);
                        txtLike.setText(m_iLikeCount + "");
                        txtLike.setTextColor(Color.RED);
                        txtComment.setText(m_iCommentCount + "");
                        txtComment.setTextColor(Color.RED);

                        Button btnPostComment = (Button) Game.s_instance.findViewById(R.id.btnPostComment);
                        btnPostComment.setText(Text.pool[345]);
                        btnPostComment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShowPostCommentDialog();
                            }
                        });

                        // CLASSIC has no break, so it falls into the CAPSIZE block and also gets
                        // InitButtonToWatch there. The GONE check inside only hides the record
                        // button for CAPSIZE.
                        switch (m_ReplayType) {
                            case CLASSIC: {
                                //Khi nhấn vào nút này là chuyển sang chế độ Record với quân cờ
                                final ImageView imgRecord = (ImageView) Game.s_instance
                                        .findViewById(R.id.imgRecord);
                                imgRecord.setVisibility(View.VISIBLE);
                                imgRecord.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        v.startAnimation(Utils.GetFlashAnimation());
                                        // The record button moves between modes: PLAY goes back to
                                        // watching, WATCH_REPLAY starts PLAY, and WATCH_MOVES
                                        // restores the full replay.
                                        switch (m_Mode) {
                                            case PLAY: {
                                                // Đang ở chế độ Play thì chuyển sang chế độ Watch_Replay.
                                                ((ImageView) Game.s_instance.findViewById(R.id.imgRecord)).setImageResource(R.drawable.play_to);

                                                // Nút quay lại
                                                ImageView imgLastMove = (ImageView) Game.s_instance.findViewById(R.id.imgLastMove);
                                                imgLastMove.setVisibility(View.VISIBLE);
                                                imgLastMove.setImageResource(R.drawable.icon_prev);
                                                imgLastMove.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        v.startAnimation(Utils.GetFlashAnimation());

                                                        //Xác nhận quay lại nước đi trước
                                                        if (m_ReplayType != null)
                                                            switch (m_ReplayType) {
                                                                case CLASSIC:
                                                                    GoLastMove();
                                                                    break;
                                                                case CAPSIZE:
                                                                    if (m_CapsizeState == CapsizeState.PLAYING) {
                                                                        GoLastCapsizeMove();
                                                                    }
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                    }
                                                });

                                                // Đổi hình ảnh của imgMode
                                                ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
                                                // The save-style mode icon appears only when
                                                // suggestions exist. UndoSuggestedMove returns the
                                                // board to where PLAY began while keeping the
                                                // suggestions for watching or attaching.
                                                if (m_SuggestedMoveList != null && m_SuggestedMoveList.size() > 0) {
                                                    imgMode.setImageResource(R.drawable.save);
                                                    imgMode.setVisibility(View.VISIBLE);
                                                    // Hủy các nước đang đi lên tạm thời để xem lại bàn chơi ban đầu
                                                    UndoSuggestedMove();
                                                } else {
                                                    imgMode.setVisibility(View.INVISIBLE);
                                                }

                                                InitButtonToWatch();

                                                m_Mode = Mode.WATCH_REPLAY;
                                                break;
                                            }
                                            case WATCH_REPLAY: {
                                                // Đang ở chế độ Watch_Replay thì chuyển sang chế độ Play.
                                                ((ImageView) Game.s_instance.findViewById(R.id.imgRecord)).setImageResource(R.drawable.pause_to);

                                                // Khôi phục lại thế cờ đang xem
                                                InitToPlay();

                                                m_Mode = Mode.PLAY;

                                                // Đổi hình ảnh của imgMode
                                                ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
                                                imgMode.setImageResource(R.drawable.record);
                                                imgMode.setVisibility(View.VISIBLE);

                                                // Ẩn các nút quay bàn cờ
                                                HideButton();

                                                ImageView imgLastMove = (ImageView) Game.s_instance.findViewById(R.id.imgLastMove);
                                                imgLastMove.setVisibility(View.VISIBLE);
                                                imgLastMove.setImageResource(R.drawable.icon_prev);
                                                imgLastMove.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        v.startAnimation(Utils.GetFlashAnimation());

                                                        // In PLAY this button takes back only the newest
                                                        // suggestion: it undoes it in m_Pos, restores its
                                                        // capture and removes both records.
                                                        int ply = m_SuggestedMoveList.size() - 1;
                                                        if (ply > -1) {
                                                            m_Pos.undoMakeMove();
                                                            if (m_CaptureMove2.containsKey(ply)) {
                                                                int mv = m_SuggestedMoveList.get(ply);
                                                                m_Pos.addPiece(Position.DST(mv),
                                                                        (int) m_CaptureMove2.get(ply));
                                                                m_CaptureMove2.remove(ply);
                                                            }
                                                            m_SuggestedMoveList.remove(m_SuggestedMoveList.size() - 1);
                                                        }
                                                        // Chained assignment: both highlights are cleared,
                                                        // so paint shows neither a selection nor a last
                                                        // move.
                                                        sqSelected = mvLast = 0;
                                                    }
                                                });
                                                break;
                                            }
                                            case WATCH_MOVES: {
                                                m_Mode = Mode.WATCH_REPLAY;

                                                // Phục hồi bàn cờ
                                                m_MoveList = m_AttachedMoveList;
                                                m_Pos.fromFen(Position.STARTUP_FEN[0]);
                                                m_iCurrMoveIndex = -1;
                                                TextView txtMoveIndex = (TextView) Game.s_instance
                                                        .findViewById(R.id.txtMoveIndex);
                                                txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
                                                m_CaptureMove = new HashMap<Integer, Integer>();

                                                // Đổi hình ảnh của imgRecord
                                                ((ImageView) Game.s_instance.findViewById(R.id.imgRecord))
                                                        .setImageResource(R.drawable.play_to);

                                                // Đổi hình ảnh của imgMode
                                                ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
                                                if (m_SuggestedMoveList != null && m_SuggestedMoveList.size() > 0) {
                                                    imgMode.setImageResource(R.drawable.save);
                                                    imgMode.setVisibility(View.VISIBLE);
                                                } else {
                                                    imgMode.setVisibility(View.INVISIBLE);
                                                }

                                                InitButtonToWatch();
                                                break;
                                            }
                                        }
                                    }
                                });
                            }
                            /*****************************/
                            case CAPSIZE: {
                                // Reached by CAPSIZE directly and by CLASSIC through fall-through.
                                // Only CAPSIZE hides the record button.
                                ImageView imgRecord = (ImageView) Game.s_instance.findViewById(R.id.imgRecord);

                                if (m_ReplayType == ReplayType.CAPSIZE)
                                    imgRecord.setVisibility(View.GONE);

                                InitButtonToWatch();
                                break;
                            }
                            /*****************************/
                            case CHALLENGING:
                                /* Cổ thế */
                                final ImageView imgRecord2 = (ImageView) Game.s_instance
                                        .findViewById(R.id.imgRecord);
                                imgRecord2.setVisibility(View.VISIBLE);
                                // Same mode cycle as CLASSIC. Restoring from WATCH_MOVES empties
                                // the list and resets to the puzzle FEN, because a challenge has
                                // no recorded moves.
                                imgRecord2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        v.startAnimation(Utils.GetFlashAnimation());

                                        switch (m_Mode) {
                                            case PLAY:
                                                // Đang ở chế độ Play thì chuyển sang chế độ Watch_Replay.
                                                ImageView imgRecord = (ImageView) Game.s_instance
                                                        .findViewById(R.id.imgRecord);
                                                imgRecord.setImageResource(R.drawable.play_to);

                                                // Đổi hình ảnh của imgMode
                                                ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
                                                if (m_SuggestedMoveList != null && m_SuggestedMoveList.size() > 0) {
                                                    imgMode.setImageResource(R.drawable.save);
                                                    imgMode.setVisibility(View.VISIBLE);
                                                    // Hủy các nước đang đi lên tạm thời để xem lại bàn chơi ban đầu
                                                    UndoSuggestedMove();
                                                } else {
                                                    imgMode.setVisibility(View.INVISIBLE);
                                                }

                                                // Ẩn các nút quay bàn cờ
                                                HideButton();

                                                m_Mode = Mode.WATCH_REPLAY;
                                                break;
                                            case WATCH_REPLAY:
                                                // Đang ở chế độ Watch_Replay thì chuyển sang chế độ Play.
                                                ((ImageView) Game.s_instance.findViewById(R.id.imgRecord)).setImageResource(R.drawable.pause_to);

                                                // Ẩn các nút quay bàn cờ
                                                HideButton();

                                                // Nút quay lại
                                                ImageView imgLastMove = (ImageView) Game.s_instance.findViewById(R.id.imgLastMove);
                                                imgLastMove.setVisibility(View.VISIBLE);
                                                imgLastMove.setImageResource(R.drawable.icon_prev);
                                                imgLastMove.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        v.startAnimation(Utils.GetFlashAnimation());
                                                        // Same single-step undo as the CLASSIC PLAY button,
                                                        // on m_Pos and the suggestion records.
                                                        int ply = m_SuggestedMoveList.size() - 1;
                                                        if (ply > -1) {
                                                            m_Pos.undoMakeMove();
                                                            if (m_CaptureMove2.containsKey(ply)) {
                                                                int mv = m_SuggestedMoveList.get(ply);
                                                                m_Pos.addPiece(Position.DST(mv),
                                                                        (int) m_CaptureMove2.get(ply));
                                                                m_CaptureMove2.remove(ply);
                                                            }
                                                            m_SuggestedMoveList.remove(m_SuggestedMoveList.size() - 1);
                                                        }
                                                        sqSelected = mvLast = 0;
                                                    }
                                                });

                                                // Khôi phục lại thế cờ đang xem
                                                InitToPlay();

                                                m_Mode = Mode.PLAY;

                                                // Đổi hình ảnh của imgMode
                                                ImageView imgMode2 = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
                                                imgMode2.setImageResource(R.drawable.record);
                                                imgMode2.setVisibility(View.VISIBLE);
                                                break;
                                            case WATCH_MOVES:
                                                // Ẩn các nút quay bàn cờ
                                                HideButton();

                                                m_Mode = Mode.WATCH_REPLAY;

                                                // Phục hồi bàn cờ
                                                m_MoveList = new ArrayList<Integer>();
                                                m_Pos.fromFen(m_strStartUpFen + " - - 0 1");
                                                m_iCurrMoveIndex = -1;
                                                m_CaptureMove = new HashMap<Integer, Integer>();

                                                // Đổi hình ảnh của imgRecord
                                                ImageView imgRecord2 = (ImageView) Game.s_instance
                                                        .findViewById(R.id.imgRecord);
                                                imgRecord2.setImageResource(R.drawable.play_to);

                                                // Đổi hình ảnh của imgMode
                                                ImageView imgMode3 = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
                                                if (m_SuggestedMoveList != null
                                                        && m_SuggestedMoveList.size() > 0) {
                                                    imgMode3.setImageResource(R.drawable.save);
                                                    imgMode3.setVisibility(View.VISIBLE);
                                                } else {
                                                    imgMode3.setVisibility(View.INVISIBLE);
                                                }
                                                break;
                                        }
                                    }
                                });

                                break;
                        }
						/*************************** CHUYỂN QUA LẠI CÁC TAB *****************************/
                        TabHost tabHost = (TabHost) Game.s_instance.findViewById(R.id.tabhost);
                        // Switching to tab 1 and back fires onTabChanged twice and leaves m_iTab
                        // at k_iWATCH_TAB, with the board tab showing.
                        tabHost.setCurrentTab(1);
                        tabHost.setCurrentTab(0);
                    }
                });
                
                return true;
            case REPLAY_COMMENT_LIST:
                // The reply arrived, so the adapter may ask again if the loading row is still
                // last.
                m_isLoadMore = false;

                // Nếu nội dung nhận về rỗng
				final int[] noComment = (int[]) params.get("commentid");
                // A missing id array means there are no more comments. It also arrives when the
                // replay has no comments at all.
                if (noComment == null) {
                    m_isEnd = true;

                    // With real rows present the trailing loading row is removed. With only the
                    // loading row left, it stays, and the adapter renders it as the empty-list
                    // text because m_isEnd is true.
                    if (m_lstComment.size() > 1) {
                        Game.s_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_lstComment.remove(m_lstComment.size() - 1);

                                ListView lstCommentList = (ListView) Game.s_instance
                                        .findViewById(R.id.lstCommentList);

                                if (lstCommentList != null) {
                                    CommentAdapter commentAdapter = (CommentAdapter) lstCommentList
                                            .getAdapter();
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        Game.s_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ListView lstCommentList = (ListView) Game.s_instance
                                        .findViewById(R.id.lstCommentList);

                                if (lstCommentList != null) {
                                    CommentAdapter commentAdapter = (CommentAdapter) lstCommentList
                                            .getAdapter();
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
				// Tạo dữ liệu và đổ vào giao diện
                else {
                    m_iCommentPage = (Integer) params.get("page");
					final int[] userid = (int[]) params.get("userid");
					final String[] username = (String[]) params.get("username");
					final String[] content = (String[]) params.get("content");
					final int[] date = (int[]) params.get("date");
					final boolean[] is_have_attached_move_list = (boolean[]) params.get("is_have_attached_move_list");
					final int[] likecount = (int[]) params.get("likecount");
					final boolean[] isliked = (boolean[]) params.get("isliked");
					// When more pages exist, the loading row is re-added after the new rows.
					// Rendering it later sends the next page request.
					m_isEnd = (Boolean) params.get("isend");
					
					Game.s_instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Removes the loading row, which is the last element while a request
							// is pending, before appending the page.
							m_lstComment.remove(m_lstComment.size() - 1);

							// Create data
							for (int i = 0; i < noComment.length; i++) {
								Cons.CommentInfo commentInfo = new Cons.CommentInfo();

								commentInfo.id = noComment[i];
								commentInfo.commentatorID = userid[i];
								commentInfo.commentatorName = username[i];
								commentInfo.content = content[i];
								commentInfo.date = Utils.ConvertIntToDateString(date[i]);
								commentInfo.isHaveAttachedMoves = is_have_attached_move_list[i];
								commentInfo.isLiked = isliked[i];
								commentInfo.likeCount = likecount[i];

								m_lstComment.add(commentInfo);
							}

							// add loading item
							if (!m_isEnd) {
								m_lstComment.add(LOADING_ITEM);
							}

							// Update UI
							ListView lstCommentList = (ListView) Game.s_instance
									.findViewById(R.id.lstCommentList);
							if (lstCommentList != null) {
								CommentAdapter commentAdapter = (CommentAdapter) lstCommentList
										.getAdapter();
								commentAdapter.notifyDataSetChanged();
							}
						}
					});

                }
                
                return true;
            case TOP_REPLAY_COMMENT:
                final int topcommentid = (Integer) params.get("commentid");
                final int userid = (Integer) params.get("userid");
                final String username = (String) params.get("username");
                final String content = (String) params.get("content");
                final int date = (Integer) params.get("date");
                final boolean is_have_attached_move_list = (Boolean) params.get("is_have_attached_move_list");
                final int likecount = (Integer) params.get("likecount");
                final boolean isliked = (Boolean) params.get("isliked");

                Game.s_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // -1 means there is no top comment. Slot 0 is only dropped when its id
                        // appears again later, which shows it was a pinned copy.
                        if (topcommentid == -1) {
                            boolean isSame = false;

                            for (int i = 1; i < m_lstComment.size(); i++) {
                                if (m_lstComment.get(i).id == m_lstComment.get(0).id) {
                                    isSame = true;
                                    break;
                                }
                            }

                            if (isSame) {
                                m_lstComment.remove(0);
                            }

                        } else {
                            // If slot 0's id does not appear later, slot 0 is an ordinary comment
                            // and the top comment is inserted before it. Otherwise slot 0 is
                            // already the pinned copy and is overwritten in place.
                            boolean isHaveTopComment = false;

                            for (int i = 1; i < m_lstComment.size(); i++) {
                                if (m_lstComment.get(i).id == m_lstComment.get(0).id) {
                                    isHaveTopComment = true;
                                    break;
                                }
                            }

                            if (!isHaveTopComment) {
                                Cons.CommentInfo newTopComment = new Cons.CommentInfo();

                                newTopComment.id = topcommentid;
                                newTopComment.commentatorID = userid;
                                newTopComment.commentatorName = username;
                                newTopComment.content = content;
                                newTopComment.date = Utils.ConvertIntToDateString(date);
                                newTopComment.isHaveAttachedMoves = is_have_attached_move_list;
                                newTopComment.likeCount = likecount;
                                newTopComment.isLiked = isliked;

                                m_lstComment.add(0, newTopComment);
                            } else {
                                m_lstComment.get(0).id = topcommentid;
                                m_lstComment.get(0).commentatorID = userid;
                                m_lstComment.get(0).commentatorName = username;
                                m_lstComment.get(0).content = content;
                                m_lstComment.get(0).date = Utils.ConvertIntToDateString(date);
                                m_lstComment.get(0).isHaveAttachedMoves = is_have_attached_move_list;
                                m_lstComment.get(0).likeCount = likecount;
                                m_lstComment.get(0).isLiked = isliked;
                            }

                        }

                        ListView lstCommentList = (ListView) Game.s_instance
                                .findViewById(R.id.lstCommentList);
                        if (lstCommentList != null) {
                            CommentAdapter commentAdapter = (CommentAdapter) lstCommentList.getAdapter();
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                });

                return true;
            // Runs on the calling thread, not through runOnUiThread. It caches the moves on every
            // row with that id, so later watches need no request.
            case ATTACHED_MOVES:
                Game.s_instance.EndPopUp();

                int id = (Integer) params.get("commentid");
                final int[] attachedMoves = (int[]) params.get("attached_moves");

                for (int i = 0; i < m_lstComment.size(); i++) {
                    if (m_lstComment.get(i).id == id) {
                        m_lstComment.get(i).attachedMoves = attachedMoves;
                    }
                }

                InitToWatchAttachedMoves(attachedMoves);

                m_State = OnlineReplayState.NONE;

                return true;
            case LIKE_COMMENT_RESULT:
                // Every row with the matching id is updated, including a pinned copy at index 0
                // and its duplicate further down.
                final int likeCount = (Integer) params.get("likecount");
                final boolean isLiked = (Boolean) params.get("isliked");
                final int likecommentid = (Integer) params.get("commentid");

                Game.s_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < m_lstComment.size(); i++) {
                            if (likecommentid == m_lstComment.get(i).id) {
                                m_lstComment.get(i).likeCount = likeCount;
                                m_lstComment.get(i).isLiked = isLiked;
                            }
                        }

                        ListView lstCommentList = (ListView) Game.s_instance
                                .findViewById(R.id.lstCommentList);
                        if (lstCommentList != null) {
                            CommentAdapter commentAdapter = (CommentAdapter) lstCommentList.getAdapter();
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                });

                return true;
            case LIKE_REPLAY_RESULT:
				m_isLiked = (Boolean) params.get("isliked");
				// The count is stored here too, because the bookmark result handler also writes it
				// back to the like label.
				m_iLikeCount =(Integer) params.get("likecount");

				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView imgLikeReplay = (ImageView) Game.s_instance
								.findViewById(R.id.imgLikeReplay);

						if (m_isLiked) {
							imgLikeReplay.setImageResource(R.drawable.btnunlike);
						} else {
							imgLikeReplay.setImageResource(R.drawable.btnlike);
						}

						TextView txtLike = (TextView) Game.s_instance.findViewById(R.id.txtLikeReplay);
						txtLike.setText(m_iLikeCount + "");
					}
				});

                return true;
            case BOOKMARK_REPLAY_RESULT:
                // Refreshes the bookmark icon from the server's answer. The like label is
                // rewritten with the stored count.
                m_isBookmarked = (Boolean) params.get("isbookmarked");
                Game.s_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imgBookmarked = (ImageView) Game.s_instance
                                .findViewById(R.id.imgBookmark);

                        if (m_isBookmarked) {
                            imgBookmarked.setImageResource(R.drawable.icon_removebookmark);
                        } else {
                            imgBookmarked.setImageResource(R.drawable.icon_bookmark);
                        }

                        TextView txtLike = (TextView) Game.s_instance.findViewById(R.id.txtLikeReplay);
                        txtLike.setText(m_iLikeCount + "");
                    }
                });

                return true;

        }
		
		return false;
	}


	/**
	 * Builds and shows the comment dialog. It must run on the UI thread, and it is only called
	 * from the post button's click handler.
	 */
	private void ShowPostCommentDialog()
	{

	    m_dlgPostComment = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
	    m_dlgPostComment.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    m_dlgPostComment.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    
	    Rect displayRectangle = new Rect();
	    Window window = Game.s_instance.getWindow();
	    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
	    m_dlgPostComment.setContentView(R.layout.comment_dialog);
		
		m_dlgPostComment.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			    			}
		});		
		
		// Each dialog starts unattached, whatever the previous dialog had chosen.
		m_isAttach = false;

		// Set title
		final TextView txtPostCommentTittle = (TextView) m_dlgPostComment.findViewById(R.id.txtPostCommentTitle);
		txtPostCommentTittle.setText(Text.pool[345]);
		

		
		final EditText text = (EditText) m_dlgPostComment.findViewById(R.id.editContent);
		
		final Button btnAttachMoveList = (Button) m_dlgPostComment.findViewById(R.id.btnAttachMoveList);
		
		// With no suggested moves there is nothing to attach, so the button is hidden.
		if(m_SuggestedMoveList == null || m_SuggestedMoveList.size() == 0){
			btnAttachMoveList.setVisibility(View.GONE);
		}
		else{
			btnAttachMoveList.setText(Text.pool[355]);
			btnAttachMoveList.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(m_isAttach){
						Button btnAttachMoveList = (Button) m_dlgPostComment.findViewById(R.id.btnAttachMoveList);
						btnAttachMoveList.setText(Text.pool[355]);
						ImageView imgAttach = (ImageView) m_dlgPostComment.findViewById(R.id.imgAttach);
						imgAttach.setVisibility(View.INVISIBLE);
						m_isAttach = false;
					}
					else{
						Button btnAttachMoveList = (Button) m_dlgPostComment.findViewById(R.id.btnAttachMoveList);
						btnAttachMoveList.setText(Text.pool[356]);
						ImageView imgAttach = (ImageView) m_dlgPostComment.findViewById(R.id.imgAttach);
						imgAttach.setVisibility(View.VISIBLE);
						m_isAttach = true;
					}
				}
			});
		}
			
		Button btnEmotion = (Button) m_dlgPostComment.findViewById(R.id.btnSmiley);
		btnEmotion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				v.startAnimation(Utils.GetFlashAnimation());
				ShowEmotionList();				
			}
		});

		
		// Cancel button
		Button btnCancel = (Button) m_dlgPostComment.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				
				
				v.startAnimation(Utils.GetFlashAnimation());
				m_dlgPostComment.dismiss();
			}
		});
		
		// Post comment button
		Button btnPostComment = (Button) m_dlgPostComment.findViewById(R.id.btnPostComment);
		btnPostComment.setText(Text.pool[345]);
		btnPostComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(Utils.GetFlashAnimation());
				// Dismissing first is fine, because the dialog's views can still be read after it
				// is closed.
				m_dlgPostComment.dismiss();	
				
				EditText edtContent = (EditText) m_dlgPostComment.findViewById(R.id.editContent);
				final String content = edtContent.getText().toString();
				
				
				// Empty text sends nothing and leaves the comment list as it is.
				if(content.length() > 0){
					
					int[] attach_moves = null;
					// Get the move list
					if(m_isAttach){					
						// Same layout InitToWatchAttachedMoves reads: two start bytes, then two
						// per move. A start of 9 with move 0x1234 gives [9, 0, 0x34, 0x12]. A
						// start of -1 becomes 255, 255, which the reader maps back to -1.
						attach_moves = new int[m_SuggestedMoveList.size() * 2 + 2];
						int count = 0;
						int low, hi;
						
						low = (m_iStartSuggestedMove) & 0xFF;
						hi = (m_iStartSuggestedMove >> 8) & 0xFF;
						attach_moves[count++] = low;			
						attach_moves[count++] = hi;
						
		
						for (int i : m_SuggestedMoveList) {
							low = (i) & 0xFF;
							hi = (i >> 8) & 0xFF;
							attach_moves[count++] = low;
							attach_moves[count++] = hi;
						}
					}
					
					final int[] temp = attach_moves;
					
					// Post comment
					Client.SendMessage(Protocol.POST_REPLAY_COMMENT, new HashMap<String, Object>() {
						
						public static final long serialVersionUID = 1L;
											
						{					
							put("replayid", m_iReplayID);
							put("content",content);
							// null when nothing is attached. Otherwise it holds the encoded list.
							put("attached_move_list", temp);
						}
					});
					
					
					// reset and reload comment list
					m_isEnd = false;
					m_isLoadMore = false;
					m_lstComment = new ArrayList<CommentInfo>();
					LOADING_ITEM.id = -1;
					m_lstComment.add(LOADING_ITEM);
					m_iCommentPage = 0;
					
					ListView lstCommentList = (ListView) Game.s_instance.findViewById(R.id.lstCommentList);
					CommentAdapter commentAdapter = (CommentAdapter) lstCommentList.getAdapter();
					commentAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// The dialog is widened to full width and anchored to the bottom. Its window attributes
		// are set after show().
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(m_dlgPostComment.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		m_dlgPostComment.show();
		m_dlgPostComment.getWindow().setAttributes(lp);
		m_dlgPostComment.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_dlgPostComment.getWindow().setGravity(Gravity.BOTTOM);	
		
	}

	
	

	@Override
	public void OnPopUpEnd(PopUpResult res) {

		super.OnPopUpEnd(res);

		if (res == null || res.getCallerName() == null)
			return;

		// Cancelling the info popup leaves the screen: to login when disconnected, otherwise back
		// to the replay list.
		if (res.getCallerName().equals("CancelLoadReplayInfo")) {

			if (!Connector.IsConnected()) {
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(SCREEN.LOGIN, false);
				Game.s_instance.setScreen(loadingScreen);
			} else {
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(SCREEN.REPLAYTUBE, false);
				Game.s_instance.setScreen(loadingScreen);
			}
		}
		else if(res.getCallerName() == "inputfilename"){
			// Only OK writes a file. The entered name is used as-is inside a folder that depends
			// on the replay type.
			if(res.getChosenIcon() == PopUpIcon.OK)
			{
							
				boolean ok = true;

				// One case per replay type. Any other value writes nothing and shows no popup.
				switch (m_ReplayType) {
					case CLASSIC:
					{
						File sdCard = Environment.getExternalStorageDirectory();
						File dir = new File(sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoTuong");
						dir.mkdirs();
						File file = new File(dir, res.getInput());
						
						// The name is split at the last " vs ", so "A vs B" gives host "A" and
						// opponent "B".
						int pos = m_strReplayName.lastIndexOf(" vs ");
						String hostName = m_strReplayName.substring(0, pos);
						String oppName = m_strReplayName.substring(pos + 4, m_strReplayName.length());
						try {
							// Layout: ASCII tag, host in UTF-16LE, six-byte separator "!@#):>",
							// opponent in UTF-16LE, the same separator, then every move as low
							// byte and high byte.
							FileOutputStream out = new FileOutputStream(file);
							// Write classic replay header
							out.write("LVClassicReplay".getBytes());
							
							//Write host name
							out.write(hostName.getBytes("UTF-16LE"));
							
							//Write stop sequence
							out.write('!');
							// Each write(int) stores only the low eight bits, so the separator
							// takes one byte per character.
							out.write('@');
							out.write('#');
							out.write(')');
							out.write(':');
							out.write('>');
							
							
							//Write opponent name
							out.write(oppName.getBytes("UTF-16LE"));
							
							//Write stop sequence
							out.write('!');
							out.write('@');
							out.write('#');
							out.write(')');
							out.write(':');
							out.write('>');
							
							
							//Write moves
							for (int i : m_MoveList)
							{
								int low = (i) & 0xFF;
								int hi = (i >> 8) & 0xFF;
								out.write(low);
								out.write(hi);
							}
							
							out.close();
							
						} catch (Exception e) {
							// Failure shows an error popup and skips the success popup.
							ok = false;
							Game.s_instance.ShowPopUp(Text.pool[120],
									Text.pool[121], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
							e.printStackTrace();
						}
						
						if(ok)
							Game.s_instance.ShowPopUp(Text.pool[120],
									Text.pool[415], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
					
						break;
					}
					// Capsize layout: tag, names and separators as for classic, then two bytes per
					// hidden identity in RANDOM_POS order, then the moves from
					// m_CapsizePos.m_MoveList.
					case CAPSIZE:
					{
						File sdCard = Environment.getExternalStorageDirectory();
						File dir = new File(sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoUp");
						dir.mkdirs();
						File file = new File(dir, res.getInput());
						
						int pos = m_strReplayName.lastIndexOf(" vs ");
						String hostName = m_strReplayName.substring(0, pos);
						String oppName = m_strReplayName.substring(pos + 4, m_strReplayName.length());
						try {
							FileOutputStream out = new FileOutputStream(file);
							// Write capsize replay header
							out.write("LVCapsizeReplay".getBytes());
							
							//Write host name
							out.write(hostName.getBytes("UTF-16LE"));
							
							//Write stop sequence
							out.write('!');
							out.write('@');
							out.write('#');
							out.write(')');
							out.write(':');
							out.write('>');
							
							
							//Write opponent name
							out.write(oppName.getBytes("UTF-16LE"));
							
							//Write stop sequence
							out.write('!');
							out.write('@');
							out.write('#');
							out.write(')');
							out.write(':');
							out.write('>');
							
							//Write capsize pos		
							for (int i = 0; i < 10; i++)
								for (int j = 0; j < 9; j++)					
									if(CapsizeChess.RANDOM_POS[i][j] == 1){
										int index = i * 9 + j;
										int pos2 = m_CapsizePos.m_RandomPos.get(index);
										// Masking writes -3 as 0xFD, 0xFF, which the loader reads
										// as 0xFFFD and turns back into -3 by subtracting 0x10000.
										int low = (pos2) & 0xFF;
										int hi = (pos2 >> 8) & 0xFF;
										out.write(low);
										out.write(hi);
									}		
												
							//Write moves
							for (int i : m_CapsizePos.m_MoveList)
							{
								int low = (i) & 0xFF;
								int hi = (i >> 8) & 0xFF;
								out.write(low);
								out.write(hi);
							}
							
							out.close();
							
						} catch (Exception e) {
							ok = false;
							Game.s_instance.ShowPopUp(Text.pool[120],
									Text.pool[121], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
							e.printStackTrace();
						}
						
						if(ok)
							Game.s_instance.ShowPopUp(Text.pool[120],
									Text.pool[415], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
					
						break;
					}
					// Challenge layout: tag, replay name and details in UTF-16LE with separators,
					// then the FEN in the default charset. No moves are stored.
					case CHALLENGING:
					{
						File sdCard = Environment.getExternalStorageDirectory();
						File dir = new File(sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoThe");
						dir.mkdirs();
						File file = new File(dir, res.getInput());
						
						try {
							FileOutputStream out = new FileOutputStream(file);
							// Write challenging replay header
							out.write("LVChallengingReplay".getBytes());
							
							//Write replay name
							out.write(m_strReplayName.getBytes("UTF-16LE"));	
							
							//Write stop sequence
							out.write('!');
							out.write('@');
							out.write('#');
							out.write(')');
							out.write(':');
							out.write('>');
							
								
							//Write replay detail
							out.write(m_strDetails.getBytes("UTF-16LE"));

							
							//Write stop sequence
							out.write('!');
							out.write('@');
							out.write('#');
							out.write(')');
							out.write(':');
							out.write('>');
							
													
							//Write fen
							out.write(m_strStartUpFen.getBytes());
					
							
							
							out.close();
							
						} catch (Exception e) {
							ok = false;
							Game.s_instance.ShowPopUp(Text.pool[120],
									Text.pool[121], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
							e.printStackTrace();
						}
						
						if(ok)
							Game.s_instance.ShowPopUp(Text.pool[132],
									Text.pool[415], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
					
						break;
					}
					default:
						break;
				}
			
				
				
			}
		}
	}

	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) {

		// Back leaves through a loading screen to login when disconnected, otherwise to the replay
		// list, the same way as cancelling the info popup.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Go back

			if (!Connector.IsConnected()) {
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(SCREEN.LOGIN, false);
				Game.s_instance.setScreen(loadingScreen);
			} else {
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(SCREEN.REPLAYTUBE, false);
				Game.s_instance.setScreen(loadingScreen);
			}
		}

	}

	@Override
	protected void ShowMessage(final String message, final MessageType type) {

		// Messages only appear when no chat, friend or send panel is open. Otherwise they are
		// dropped without showing.
		if (!m_Chat.m_isShow && !m_Friend.m_isShow && !m_SendMessage.m_isShow) {
			Game.s_instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					float fromXDelta = 0.0f;
					float toXDelta = 1.0f;
					Animation animation;

					// The message bar fades in over one second. The colour and style depend on the
					// message type.
					animation = new AlphaAnimation(fromXDelta, toXDelta);
					animation.setDuration(1000);
					animation.setInterpolator(new LinearInterpolator());
					LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);

					TextView txtMessage = (TextView) Game.s_instance.findViewById(R.id.txtMessage);
					txtMessage.setTypeface(null, Typeface.NORMAL);

					switch (type) {
						case PUBLIC:
							txtMessage.setTextColor(Game.s_instance.getResources().getColor(R.color.saddle_brown));
							break;
						case PRIVATE:
							txtMessage.setTextColor(Color.BLUE);
							break;
						case SYSTEM:
							txtMessage.setTextColor(Color.RED);
							break;
						case INFO:
							txtMessage.setTextColor(Color.DKGRAY);
							txtMessage.setTypeface(null, Typeface.ITALIC);
							break;
						default:
							break;
					}

					txtMessage.setText(message);

					msgLayout.setVisibility(View.VISIBLE);
					msgLayout.startAnimation(animation);
				}
			});

			// The timer is started only when the message is shown.
			m_ShowMessageTimer = new Timer(10 * 1000);
		}

	}
	
	/**
	 * Renders m_lstComment: real comments, the trailing loading row that asks for the next page,
	 * or the empty-list text.
	 */
	public class CommentAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return m_lstComment.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Items are not served through the adapter. The click handler in init reads
			// m_lstComment by position.
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Recycled rows keep their old visibility and typeface, so every branch below sets all
			// of them again.
			if(convertView == null)
				convertView = Game.s_instance.getLayoutInflater().inflate(R.layout.comment_item, null);
			TextView txtCommentatorName = (TextView) convertView.findViewById(R.id.txtCommentatorName);
			TextView txtCommentContent = (TextView) convertView.findViewById(R.id.txtCommentContent);
			TextView txtCommentDate = (TextView) convertView.findViewById(R.id.txtCommentDate);
			TextView txtCommentLike = (TextView) convertView.findViewById(R.id.txtCommentLike);
			ImageView imgAttachedMoves = (ImageView) convertView.findViewById(R.id.imgAttachedMoves);			
			LinearLayout llCommentItem = (LinearLayout) convertView.findViewById(R.id.llCommentItem);
			
			// A row is a normal comment if it is not last, or if it is the only row and is a real
			// comment (id not -1).
			if(position < m_lstComment.size() - 1 || (m_lstComment.size() == 1 && m_lstComment.get(0).id != -1))
			{
				txtCommentatorName.setTypeface(null, Typeface.BOLD);
				txtCommentatorName.setGravity(Gravity.LEFT);
				txtCommentDate.setVisibility(View.VISIBLE);
				txtCommentContent.setVisibility(View.VISIBLE);
				txtCommentLike.setVisibility(View.VISIBLE);
				imgAttachedMoves.setVisibility(View.VISIBLE);
				((ImageView)convertView.findViewById(R.id.imgLike)).setVisibility(View.VISIBLE);
				llCommentItem.setBackgroundDrawable(Game.s_instance.getResources().getDrawable(R.drawable.text_box));
				
				CommentInfo commentInfo = m_lstComment.get(position);					
				txtCommentatorName.setText(commentInfo.commentatorName);
				// A first row with likes gets an extra bold label under its date, marking the
				// pinned top comment.
				if(position == 0 && commentInfo.likeCount > 0)
					txtCommentDate.setText(Html.fromHtml(commentInfo.date + "<br><b>-" + Text.pool[354] + "-</b>"));
				else
					txtCommentDate.setText(commentInfo.date);
				txtCommentContent.setText(AddEmotion(commentInfo.content));
				txtCommentLike.setText(commentInfo.likeCount + "");
				txtCommentLike.setTextColor(Color.RED);
				if(commentInfo.isHaveAttachedMoves)
					imgAttachedMoves.setVisibility(View.VISIBLE);
				else
					imgAttachedMoves.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Last row: once the server reports the end, it is either the empty-list text or a
				// real comment.
				if(m_isEnd)
				{
					// Only one row and no more pages means there are no comments, so the row shows
					// only a centred message.
					if(m_lstComment.size() == 1)
					{
						txtCommentatorName.setText(Text.pool[352]);
						txtCommentatorName.setTypeface(Typeface.DEFAULT);
						txtCommentatorName.setGravity(Gravity.CENTER);
						txtCommentDate.setVisibility(View.GONE);
						txtCommentContent.setVisibility(View.GONE);
						txtCommentLike.setVisibility(View.GONE);
						imgAttachedMoves.setVisibility(View.GONE);
						((ImageView)convertView.findViewById(R.id.imgLike)).setVisibility(View.GONE);
						convertView.setBackgroundDrawable(null);
					}
					else
					{
						txtCommentatorName.setTypeface(null, Typeface.BOLD);
						txtCommentatorName.setGravity(Gravity.LEFT);
						txtCommentDate.setVisibility(View.VISIBLE);
						txtCommentContent.setVisibility(View.VISIBLE);
						txtCommentLike.setVisibility(View.VISIBLE);
						imgAttachedMoves.setVisibility(View.VISIBLE);
						((ImageView)convertView.findViewById(R.id.imgLike)).setVisibility(View.VISIBLE);
						llCommentItem.setBackgroundDrawable(Game.s_instance.getResources().getDrawable(R.drawable.text_box));
						
						CommentInfo commentInfo = m_lstComment.get(position);					
						txtCommentatorName.setText(commentInfo.commentatorName);
						txtCommentDate.setText(commentInfo.date);					
						txtCommentContent.setText(AddEmotion(commentInfo.content));
						txtCommentLike.setText(commentInfo.likeCount + "");
						txtCommentLike.setTextColor(Color.RED);
						if(commentInfo.isHaveAttachedMoves)
							imgAttachedMoves.setVisibility(View.VISIBLE);
						else
							imgAttachedMoves.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					// Loading row: a centred status text with every comment field hidden.
					txtCommentatorName.setText(Text.pool[46]);
					txtCommentatorName.setTypeface(Typeface.DEFAULT);
					txtCommentatorName.setGravity(Gravity.CENTER);
					txtCommentDate.setVisibility(View.GONE);
					txtCommentContent.setVisibility(View.GONE);
					txtCommentLike.setVisibility(View.GONE);
					imgAttachedMoves.setVisibility(View.GONE);
					((ImageView)convertView.findViewById(R.id.imgLike)).setVisibility(View.GONE);
					llCommentItem.setBackgroundDrawable(null);
					
					// Requests the next page once. m_isLoadMore stays true until
					// REPLAY_COMMENT_LIST resets it.
					if(!m_isEnd && !m_isLoadMore)
					{
						Client.SendMessage(Protocol.GET_REPLAY_COMMENT_LIST, new HashMap<String, Object>(){
							public static final long serialVersionUID = 1L;
						{
							put("replayid", m_iReplayID);
							put("page", m_iCommentPage + 1);
						}});
						m_isLoadMore = true;
					}
				}
			}
			
			return convertView;
		}
	}
	
	/**
	 * Shows the four navigation buttons and binds them to the classic or capsize stepping methods.
	 * Capsize steps are refused unless the state is PLAYING, so a running animation cannot be
	 * interrupted.
	 */
	private void InitButtonToWatch()
	{
		ImageView imgNextMove = (ImageView) Game.s_instance.findViewById(R.id.imgNextMove);
		imgNextMove.setVisibility(View.VISIBLE);
		imgNextMove.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				v.startAnimation(Utils.GetFlashAnimation());
				if(m_ReplayType == null) 
					return;
				
				switch (m_ReplayType) 
				{
				case CLASSIC:
				case CHALLENGING:
					GoNextMove();
					break;
				case CAPSIZE:
					// Locks the same state constant as paint, so starting a move cannot overlap
					// the drawing of a frame.
					synchronized (m_CapsizeState) 
					{
						if(m_CapsizeState == CapsizeState.PLAYING)
							GoNextCapsizeMove(true);
					}
					break;

				default:
					break;
				}				
			}
		});
		
		ImageView imgPreMove = (ImageView) Game.s_instance.findViewById(R.id.imgPreMove);
		imgPreMove.setVisibility(View.VISIBLE);
		imgPreMove.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				v.startAnimation(Utils.GetFlashAnimation());
				if(m_ReplayType == null)
					return;
				
				switch (m_ReplayType) 
				{
				case CLASSIC:
				case CHALLENGING:
					GoPreviousMove();
					break;
				case CAPSIZE:				
					if(m_CapsizeState == CapsizeState.PLAYING)
						GoPreviousCapsizeMove();
					break;

				default:
					break;
				}
			}
		});
		
		ImageView imgLastMove = (ImageView) Game.s_instance.findViewById(R.id.imgLastMove);
		imgLastMove.setVisibility(View.VISIBLE);
		imgLastMove.setImageResource(R.drawable.icon_toicuoi);
		imgLastMove.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				v.startAnimation(Utils.GetFlashAnimation());
				if(m_ReplayType == null)
					return;
				
				switch (m_ReplayType) 
				{
				case CLASSIC:
				case CHALLENGING:
					GoLastMove();
					break;
				case CAPSIZE:				
					if(m_CapsizeState == CapsizeState.PLAYING)
						GoLastCapsizeMove();
					break;

				default:
					break;
				}
			}
		});
		
		ImageView imgFirstMove = (ImageView) Game.s_instance.findViewById(R.id.imgFirstMove);
		imgFirstMove.setVisibility(View.VISIBLE);
		imgFirstMove.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				v.startAnimation(Utils.GetFlashAnimation());
				if(m_ReplayType == null)
					return;
				
				switch (m_ReplayType) 
				{
				case CLASSIC:
				case CHALLENGING:
					GoFirstMove();
					break;
				case CAPSIZE:				
					if(m_CapsizeState == CapsizeState.PLAYING)
						GoFirstCapsizeMove();
					break;

				default:
					break;
				}
			}
		});
		
		TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
		txtMoveIndex.setVisibility(View.VISIBLE);
		// The counter is cleared, not set to 0. It shows a number again after the first step.
		txtMoveIndex.setText("");
	}
	
	/**
	 * Hides the navigation controls while the user enters moves in PLAY.
	 */
	private void HideButton()
	{
		ImageView imgNextMove = (ImageView) Game.s_instance.findViewById(R.id.imgNextMove);
		imgNextMove.setVisibility(View.INVISIBLE);
		
		ImageView imgPreMove = (ImageView) Game.s_instance.findViewById(R.id.imgPreMove);
		imgPreMove.setVisibility(View.INVISIBLE);
		
		ImageView imgLastMove = (ImageView) Game.s_instance.findViewById(R.id.imgLastMove);
		imgLastMove.setVisibility(View.INVISIBLE);
		
		ImageView imgFirstMove = (ImageView) Game.s_instance.findViewById(R.id.imgFirstMove);
		imgFirstMove.setVisibility(View.INVISIBLE);
		
		TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
		txtMoveIndex.setVisibility(View.INVISIBLE);
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// Dialogs and the popup menu are dismissed when the screen is disposed, not only when it
		// is replaced.
		CloseDialog();
	}
	
	@Override
	public void CloseDialog()
	{
		// Dismissing runs on the UI thread, and each dialog and the menu are checked for null
		// first.
		super.CloseDialog();
		
		Game.s_instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				if(m_dlgPostComment != null && m_dlgPostComment.isShowing())
					m_dlgPostComment.dismiss();
				if(m_dlgEmotion != null && m_dlgEmotion.isShowing())
					m_dlgEmotion.dismiss();
				if(m_QuickAction != null)
					m_QuickAction.dismiss();
			}
		});
	}

	@Override
	protected void EndMessage()
	{
		Game.s_instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The layout may already be gone when this runs, hence the null check.
				LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
				if(msgLayout != null) msgLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Actions in a comment's popup menu. Ordinals are used as action ids, so reordering the
	 * constants changes which handler a menu item reaches.
	 */
	public enum CommentOption
	{
		INFO,
		WATCH_MOVE,
		LIKE,
		DISLIKE
	}
}
