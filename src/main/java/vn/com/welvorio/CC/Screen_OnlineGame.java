package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.CC.Cons.PosInTable;
import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.Audio;
import vn.com.welvorio.framework.EllipsizingTextView;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Graphics;
import vn.com.welvorio.framework.Input;
import vn.com.welvorio.framework.Music;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.SaveLoadData;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;
import vn.com.welvorio.framework.Timer;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.FriendInfo;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * Fields here are written by paint, update and OnTouch, by HandleMessage, and by runnables posted
 * with runOnUiThread; phase is the one volatile field, and in this class update is the one method
 * that takes the m_State lock.
 */
public class Screen_OnlineGame extends OnlineScreen
{
    public int level;
    /**
     * When true the board is drawn rotated: drawSquare, drawSquarebyFrame, paint_move_piece and
     * clickSquare pass squares through Position.SQUARE_FLIP, so screen cells and engine squares
     * stay in step. HandleFlags, the READY case and TABLE_PLAYING_STATUS decide it from the seat
     * and the side to move.
     */
    public boolean flipped;
    /**
     * Set by HAS_BEEN_KICKED only in PHASE_EXITTING or PHASE_SHOWRESULT; the result and vote
     * dialogs check it when they close and, when set, clear it and pass m_DelayedMessage to the
     * current screen instead of loading the table screen.
     */
    public boolean m_HasbeenKicked;
    public boolean m_isShow;
    private Search search;
    /**
     * Destination square picked in two-step mode, waiting for the move button; -1 means none, and
     * both the button handler and paint test it with > 0.
     */
    private int sqAim;
    /**
     * Result text that ShowResult passes through Html.fromHtml, so it may carry tags such as the
     * bold name END_GAME puts in front of a reason.
     */
    private String message;
    /**
     * Money and experience changes read from END_GAME and printed by ShowResult with a plus sign
     * when zero or positive, for example +15 or -8.
     */
    private long host_money_change;
    private long opp_money_change;
    private long host_exp_change;
    private long opp_exp_change;

    HashMap<Integer, Integer> m_CaptureMove;
    /**
     * Moves applied to search.pos by addMove, the MOVE case and Move, in the order applied;
     * SaveReplay writes two bytes per entry and LoadGame appends entries read back from storage.
     */
    private ArrayList<Integer> m_MoveList;
    /**
     * Touched column 0..8 and row 0..9 of the grid; clickSquare adds 3 to each before
     * Position.COORD_XY, so the grid sits inside the engine's larger square numbering.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Column and row where the current piece was selected; getResult passes them to undo.add with
     * each snapshot.
     */
    private int cursorX2;
    private int cursorY2;
    /**
     * Pixel position of the centre of column 0 and row 0: initVar, Zoom and UnZoom centre the
     * board image in width by height and then add layout offsets.
     */
    private int left;
    private int top;
    /**
     * Drawing area; height adds CC.s_layout.GetBoardOffsetY() to the screen height, so with an
     * 800-pixel screen, an offset of 40 and a 700-pixel board the board's top edge lands at 70
     * instead of 50.
     */
    private int width;
    private int height;
    /**
     * Parallel arrays with one slot per user at the table, matched by index; USERS_IN_TABLE fills
     * all four, HandleFlags and TABLE_INFO fill only ids and names, and UserAdapter reads them by
     * list position.
     */
    private String[] usernamelist;
    private int[] useridlist;
    private int[] userlevellist;
    private int[] useremotionlist;

    private String s_sound;
    private String s_vibrate;

    /**
     * Percent of game time left for each player and percent of the per-move time left, each
     * 0..100; a newly computed value is compared with the stored one so the bars are touched only
     * when the number changes.
     */
    private int m_iHostProgress;
    private int m_iOppProgress;
    private int m_iMoveProgress;
    /**
     * paint puts this back to -1 at the end of each full frame; in PHASE_THINKING a value of -1
     * makes paint draw nothing.
     */
    private short flag;

    private int m_iCurrMoveIndex;

    /**
     * This user's seat, HOST, OPP or OBSERVERS; it picks which panel shows whom, whether touches
     * count and which menu items appear.
     */
    public Cons.PosInTable m_MyPos;
    /**
     * Side to move; the MOVE case toggles it for each move message it accepts, and
     * TABLE_PLAYING_STATUS and the observer READY path take it from the server.
     */
    private Cons.Turn m_Turn;

    /**
     * Pixel centre of the piece being animated; -1 tells paint_move_piece to start at the source
     * cell, and it goes back to -1 when the piece lands.
     */
    private int currX;
    private int currY;

    /**
     * An opponent MOVE that arrived while moveFlag was set; paint_move_piece passes it back to
     * HandleMessage once the running animation ends, so two moves do not animate at the same time.
     */
    private IMessage m_msgOppMove;

    /**
     * User ids of the two seated players, compared against ids in messages to route levels,
     * emotions, ratings and kick eligibility.
     */
    private int m_iOppID;

    private int m_iHostID;

    /**
     * Square of the piece picked to move; 0 means nothing picked, and addMove, reset and a change
     * of move mode return it to 0.
     */
    private int sqSelected;
    /**
     * When set, the next update rebuilds state through initVar and reloads the starting position
     * instead of running the move clock.
     */
    private boolean isReset;
    /**
     * Guards inflating online_game: the START_GAME, TABLE_PLAYING_STATUS and update paths inflate
     * and add the layout only while it is false, then set it.
     */
    private boolean isAddButton;
    /**
     * True while a move is being animated: paint draws only the animation, OnTouch ignores input
     * and an incoming opponent MOVE is parked in m_msgOppMove.
     */
    private boolean moveFlag;

    /**
     * Last move as a Position.MOVE value, 0 when none; while non-zero paint marks its source and
     * destination instead of the selection and target.
     */
    private int mvLast;
    /**
     * Pending move code, -999 for none; addMove stores 2, 4 or 6, equal to RESP_MOVE, RESP_CAPTURE
     * and RESP_CHECK, and paint runs the end-of-game test once the animation leaves one of those
     * values in place.
     */
    private int responseSound;

    /**
     * Game time already used by each player as last reported by the server, in the unit of
     * m_iTimePerGame; progress is 100 * (m_iTimePerGame - used) / m_iTimePerGame, so a limit of
     * 600 with 150 used shows 75.
     */
    private int m_iHostTime;
    private int m_iOppTime;

    /**
     * False until game data is known; while false HandleMessage swallows MOVE, chat, emotion and
     * user-out messages.
     */
    private boolean m_isHaveInfo;
    private int m_iHostEmotion;
    private int m_iOppEmotion;
    private String m_strHostName;
    private String m_strOppName;
    private int m_iHostLevel;
    private int m_iOppLevel;
    /**
     * Average star rating between 1 and 5, computed from five counts in PLAYER_INFO or handed over
     * directly by HandleFlags.
     */
    private float m_fHostRatingPoint;
    private float m_fOppRatingPoint;
    /**
     * Game time limit and per-move limit; update measures the current move in whole seconds from
     * the start stamps and compares that with m_iTimePerMove.
     */
    private int m_iTimePerGame;
    private int m_iTimePerMove;
    /**
     * Millisecond clock readings; MOVE and START_GAME set both to now, while TABLE_PLAYING_STATUS
     * moves m_lStartTimePerMove back by the seconds already spent on the current move.
     */
    private long m_lStartTimePerMove;
    private long m_lStartTimeMove;
    /**
     * True while this player may ask for a draw: set when an opponent move arrives or when
     * HandleFlags finds it is this seat's turn, cleared after an own move or a sent request.
     */
    private boolean m_isCanRequestDraw;

    private Music m_sndEndGame;
    private Sound m_sndNewGame;
    private Sound m_sndMove;
    private Sound m_sndSelect;
    private Sound m_sndCheck;

    /**
     * Frames and piece sheet in use; they point at the normal statics or, after Zoom, at the ZOOM_
     * ones, and each swap restarts their scripts.
     */
    private FrameImage frSelect;
    private FrameImage frAim;
    private FrameImage frCheckEff;
    private FrameImage pcFrame;

    /**
     * Built once when the class loads and shared by all instances; the ZOOM_ variants exist only
     * when Game.s_iScreenSize is 0 and are null otherwise, which matches init wiring the zoom
     * button only for that size.
     */
    private static final FrameImage PIECES = new FrameImage((Pixmap) Assets.pool[17], CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
    private static final FrameImage ZOOM_PIECES = Game.s_iScreenSize == 0 ? new FrameImage((Pixmap) Assets.pool[18],
            CC.s_layout.GetPieceSizeZoom(), CC.s_layout.GetPieceSizeZoom()) : null;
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

    /**
     * Board image plus the two markers paint draws on the last move's source and destination
     * cells.
     */
    private Pixmap imgBoard;
    private Pixmap imgCurr;
    private Pixmap imgPre;

    private int length_username;
    /**
     * Log of board snapshots; reset seeds it and getResult adds to it after each opponent move.
     */
    private Undo undo;
    private boolean m_isZoom;
    /**
     * Volatile, so a phase change made on one thread is seen at once by another. It holds one of
     * the PHASE_ values below.
     * OnTouch reads it without taking the m_State lock.
     */
    private volatile int phase;
    /**
     * Pixel size of one grid cell, switched between normal and zoom values together with left and
     * top.
     */
    private int squareHeight;
    private int squareWidth;
    private View m_OnlineGameView;
    private QuickAction m_QuickAction;
    /**
     * 256-byte copy of search.pos.squares taken just before a move; paint_move_piece draws the
     * board from it so everything but the mover shows the pre-move state, and paint reads it
     * instead of the live position in PHASE_THINKING.
     */
    private byte[] temp;
    /**
     * Dialogs kept in fields so CloseDialog can dismiss any that are still showing.
     */
    private Dialog m_List_User;
    private Dialog m_dlgEmotion;
    private Dialog m_dlgResult;
    private Dialog m_dlgVote;

    /**
     * Static flag raised by endGame and shared by every instance.
     */
    public static boolean end_thread = false;

    /**
     * True for one-tap moving, where tapping a legal target moves at once; false for two-step
     * moving through sqAim and the move button. initVar reads it as the stored value "1" under
     * "CCHowToMove", and the settings menu saves it.
     */
    private boolean m_isFastMove;

    /**
     * Static as well, so all instances share a single buffer.
     * LoadGame and initVar both replace it.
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

    /**
     * True while the user list dialog is up; USERS_IN_TABLE then refreshes that dialog instead of
     * building a new one, and the join, leave and emotion cases request a fresh list so it stays
     * current.
     */
    private boolean m_isShowDialog = false;

    /**
     * Phase values, normally passed through in the order READY or GETINFO, STARTING, WAITING, then
     * EXITTING and SHOWRESULT at the end; NULL is the value init assigns first.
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
     * Overlay kinds passed to drawSquare; SELECTED, PRE_POS, CURR_POS and AIM each select one case
     * of its switch.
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

	/**
	 * Keys of the parameter maps carried by server messages, as read in HandleMessage.
	 */
	private static final String			HOST_EXP_CHANGE		= "host_exp_change";
	private static final String			HOST_MONEY_CHANGE	= "host_money_change";
	private static final String			OPP_EXP_CHANGE		= "opp_exp_change";
	private static final String			OPP_MONEY_CHANGE	= "opp_money_change";
	private static final String			EMOTION				= "emotion";
	private static final String			HOSTTIME			= "hosttime";
	private static final String			OPPTIME				= "opptime";
	private static final String			POSINTABLE			= "posintable";
	private static final String			RESULT				= "result";
	private static final String			USERNAMELIST		= "usernamelist";
	private static final String			USERLEVELLIST		= "userlevellist";
	private static final String			USERIDLIST			= "useridlist";
	private static final String			TABLEID				= "tableid";
	private static final String			USERNAME			= "username";
	private static final String			LEVEL				= "level";
	private static final String			USERID				= "userid";
	private static final String			CONTENT				= "content";
	private static final String			FROMNAME			= "fromname";
	private static final String			MOVE_TIME			= "movetime";
	private static final String			MOVE_LIST			= "movelist";
	private static final String			USER_EMOTION_LIST	= "useremotionlist";
	private static final String			RATING				= "rating";
	private static final String			REASON				= "reason";
	private static final String			FROM_POS			= "frompos";
	private static final String			TO_POS				= "topos";

	/**
	 * Single state whose only job is to give m_State a value; update synchronizes on m_State, and
	 * synchronizing on null throws, so init must assign it before update runs.
	 */
	enum OnlineGameState implements Screen.State {
		NONE;
	}

	/**
	 * Builds the screen: variables and sounds first, then the online_game layout and its button
	 * handlers on the UI thread, then the chat, message and friend panels and the state.
	 * runOnUiThread runs the block at once only when already on the UI thread, so the handlers may
	 * not exist yet when init returns.
	 */
	@Override
	public void init() {
		super.init();

		// initVar, called just below, sets PHASE_STARTING, so this value does not outlast init.
		phase = PHASE_NULL;
		isAddButton = false;
		isReset = false;

		// initialize variables
		initVar();

		// load sound files
		initSound();

		// Tells the base screen that initialisation has finished.
		m_iInitState = k_iINIT_DONE;

		if (Game.s_iSCREEN_W < 320) {
			length_username = 8;
		} else if (Game.s_iSCREEN_W < 480) {
			length_username = 8;
		} else if (Game.s_iSCREEN_W < 600) {
			length_username = 8;
		} else {
			length_username = 11;
		}

		Game.s_instance.runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
				// m_OnlineView is set to the inflated view because getQuickAction_Options takes
				// its context from it.
				m_OnlineGameView = Game.s_instance.getLayoutInflater().inflate(R.layout.online_game, null);
				Game.s_instance.AddLayout(m_OnlineGameView);
				m_OnlineView = m_OnlineGameView;
				
				ImageView imgOption = (ImageView) Game.s_instance.findViewById(R.id.imgOption);
				final ImageView imgChat = (ImageView)  Game.s_instance.findViewById(R.id.imgChat);
				final ImageView imgFriend = (ImageView)  Game.s_instance.findViewById(R.id.imgFriend);
				final ImageView imgPlayerInTable = (ImageView) Game.s_instance.findViewById(R.id.imgPlayerInTable);
				
				EllipsizingTextView txtMessage = (EllipsizingTextView) Game.s_instance.findViewById(R.id.txtMessage);
				// Incoming messages show at most two lines, cut with an ellipsis at the end, and
				// emotion codes render as images.
				txtMessage.setMaxLines(2);
				txtMessage.setEllipsize(TextUtils.TruncateAt.END);
				txtMessage.EnableEmotion(Chat.GetEmotionList());
				
				imgOption.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						getQuickAction_Options().show(v);	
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
						// A first entry whose id is -1 is treated as an empty list, so a status
						// refresh is requested only for a real list; the panel opens either way.
						if (Client.s_FriendList != null	&& Client.s_FriendList[0].id != -1) {
							Client.SendMessage(Protocol.GET_FRIEND_STATUS);
							Client.s_FriendState = Client.FriendState.UPDATING;
							m_Friend.notifyFriendListUpdated();
						}
						m_Friend.Show();
					}
				});
				
				imgPlayerInTable.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						imgPlayerInTable.startAnimation(Utils.GetFlashAnimation());
						// Only a request is sent here; the USERS_IN_TABLE reply fills the arrays
						// and opens or refreshes the list dialog.
						Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {

							public static final long serialVersionUID = 1L;

						{
							put("tableid", Client.s_ThisUser.m_iSectionID);
						}});
					}
				});
				
				final ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);
				// Hidden until clickSquare finds a legal target in two-step mode.
				imgMove.setVisibility(View.INVISIBLE);
				imgMove.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Acts only with a piece picked, and sends the move only if a target was
						// picked as well; otherwise the tap just flashes the button.
						if (sqSelected > 0) {
							v.startAnimation(Utils.GetFlashAnimation());
							((ImageView)v).setImageResource(R.drawable.move1);
							// If select the piece for moving -> move
	                        if ((sqSelected > 0) && (sqAim > 0)) {
	                        	addMove(Position.MOVE(sqSelected, sqAim));
	                        }
						}
					}
				});
				
				// Zooming uses the ZOOM_ statics, which exist only for screen size 0, and the
				// layout may lack imgZoom, hence the null check.
				if (Game.s_iScreenSize == 0) {
					ImageView imgZoom = (ImageView) Game.s_instance.findViewById(R.id.imgZoom);
					if (imgZoom != null) {
						imgZoom.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								v.startAnimation(Utils.GetFlashAnimation());
								// Zooming hides both player panels and swaps in the large assets;
								// the next tap restores the panels and the normal assets.
								if (m_isZoom == false) {
									HideGUI();
									Zoom();
									m_isZoom = true;
								} else {
									ShowGUI();
									UnZoom();
									m_isZoom = false;
								}
							}
						});
					}
				}
				
				final ImageView imgConnect = (ImageView)  Game.s_instance.findViewById(R.id.imgConnect);
				// Icon colour follows the category Utils.GetPingType returns; any other value
				// leaves the layout's default image.
				switch (Utils.GetPingType(Client.GetPingTime())) {
					case Color.GREEN:
						imgConnect.setImageResource(R.drawable.ketnoi_xanh);
						break;
					case Color.RED:
						imgConnect.setImageResource(R.drawable.ketnoi_do);
						break;
					case Color.YELLOW:
						imgConnect.setImageResource(R.drawable.ketnoi_vang);
						break;
				}
				// Remembered so update redraws the icon only when the ping category changes.
				m_iCurrPingTime = Client.s_iPingTime;
				
				imgConnect.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						get_quickAction_Message(v, m_iCurrPingTime + " ms", Cons.MessageType.INFO);
					}
				});
				
				
				
				
			}
		});

		// The friend panel is given the chat and send-message panels so it can open them.
		m_Chat = new Chat();
		m_SendMessage = new SendMessage();
		m_Friend = new Friend(m_Chat, m_SendMessage);

		m_State = OnlineGameState.NONE;
		// No draw requests until HandleFlags or an opponent move allows one.
		m_isCanRequestDraw = false;
	}

	/**
	 * Builds and shows the full-screen list of users at the table, counting usernamelist for the
	 * title, so it needs the arrays that USERS_IN_TABLE stores; that case calls it on the UI
	 * thread when no list dialog is showing.
	 */
	public void create_ListUser_Dialog() {
		m_List_User = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		m_List_User.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_List_User.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		Rect displayRectangle = new Rect();
		Window window = Game.s_instance.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		m_List_User.setContentView(R.layout.friend_list);

		ListView UserList = (ListView) m_List_User.findViewById(R.id.FriendList);
		final UserAdapter adapter = new UserAdapter();
		UserList.setAdapter(adapter);
		UserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				v.startAnimation(Utils.GetFlashAnimation());
				// getItem returns null past the end of the name list, so such rows open no menu;
				// otherwise the menu gets the name and the id from getItemId.
				if ((String) adapter.getItem(position) != null) {
					get_quickAction(v, (String) adapter.getItem(position), (int) adapter.getItemId(position));
				}
			}
		});

		TextView txtUserListTitle = (TextView) m_List_User.findViewById(R.id.txtFriendListTitle);
		txtUserListTitle.setText(Text.pool[170] + " (" + usernamelist.length + ")");

		ImageView ListIcon = (ImageView) m_List_User.findViewById(R.id.imageView1);
		ListIcon.setImageResource(R.drawable.icon_list_player);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(m_List_User.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		// m_isShowDialog goes true with the show, so later USERS_IN_TABLE messages refresh this
		// dialog; the cancel listener below clears it again.
		if (m_List_User.isShowing() == false) {
			m_List_User.show();
			m_isShowDialog = true;
		}

		m_List_User.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				m_isShowDialog = false;
			}
		});

		// Closes the pending popup before the list takes the screen.
		Game.s_instance.EndPopUp();
		// Size and full-screen flags are applied to the dialog window after show.
		m_List_User.getWindow().setAttributes(lp);
		m_List_User.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	/**
	 * Applies the table data handed over when the screen opens. A -1 in slot 0 marks an observer
	 * arriving without data, who then asks the server for it; otherwise slots 0 to 11 and 13 to 15
	 * hold host and opponent id, name, level, emotion and rating, the side to move, the time
	 * limits and the user ids and names.
	 */
	public void HandleFlags(ArrayList<Object> flags) {
		if ((Integer) flags.get(0) == -1) {
			m_MyPos = Cons.PosInTable.OBSERVERS;

			// reset sets PHASE_READY, so the PHASE_GETINFO assignment must stay after it.
			reset();

			// Observers start in PHASE_GETINFO with no info; the info request follows.
			phase = PHASE_GETINFO;
			m_isHaveInfo = false;
			Client.SendMessage(Protocol.GET_TABLE_INFO_FOR_COMING_PLAYER);

		} else {
			m_isHaveInfo = true;

			m_iHostID = (Integer) flags.get(0);
			m_strHostName = (String) flags.get(1);
			m_iHostLevel = (Integer) flags.get(2);
			m_iHostEmotion = (Integer) flags.get(3);
			m_fHostRatingPoint = (Float) flags.get(4);
			m_iOppID = (Integer) flags.get(5);
			m_strOppName = (String) flags.get(6);
			m_iOppLevel = (Integer) flags.get(7);
			m_iOppEmotion = (Integer) flags.get(8);
			m_fOppRatingPoint = (Float) flags.get(9);
			m_Turn = (Cons.Turn) flags.get(10);
			m_iTimePerGame = (Integer) flags.get(11);

			// Both game clocks start full until the server reports used time.
			m_iHostProgress = 100;
			m_iOppProgress = 100;
			useridlist = (int[]) flags.get(13);
			usernamelist = (String[]) flags.get(14);
			m_iTimePerMove = (Integer) (flags.get(15));

			// The seat is found by comparing this user's id with the host and opponent ids; any
			// other id makes this user an observer.
			if (Client.s_ThisUser.m_Info.ID == m_iHostID) {
				m_MyPos = Cons.PosInTable.HOST;
			} else if (Client.s_ThisUser.m_Info.ID == m_iOppID) {
				m_MyPos = Cons.PosInTable.OPP;
			} else {
				m_MyPos = Cons.PosInTable.OBSERVERS;
			}

			// The board is flipped when the side to move is not this seat, with observers treated
			// like the host; for example Turn HOST with seat OPP flips. A draw request is allowed
			// only when not flipped, that is when it is this seat's turn.
			if (m_Turn == Cons.Turn.OPP && m_MyPos == Cons.PosInTable.HOST || m_Turn == Cons.Turn.HOST
					&& m_MyPos == Cons.PosInTable.OPP || m_Turn == Cons.Turn.OPP && m_MyPos == Cons.PosInTable.OBSERVERS) {
				flipped = true;
				
				m_isCanRequestDraw = false;
			} else {

				flipped = false;

				m_isCanRequestDraw = true;
			}
			// reset comes last so the position and undo log start clean and a seated player
			// reports IS_READY.
			reset();

		
		}
	}

	/**
	 * Builds a new options menu on each call and stores it in m_QuickAction so CloseDialog
	 * dismisses the latest one. Item ids are Cons.OnlineGameOption ordinals, which the listener
	 * maps back with values()[actionId].
	 */
	private QuickAction getQuickAction_Options()
	{
		m_QuickAction = new QuickAction(m_OnlineView.getContext(), 1, true);
		
		m_QuickAction
				.addActionItem(new ActionItem(Cons.OnlineGameOption.HELP.ordinal(), Text.pool[232], Game.s_instance.getResources().getDrawable(
						R.drawable.daucham)));

		// Seated players get draw, resign and settings; observers get a sound toggle and leave;
		// help comes first and disconnect last for both.
		if (m_MyPos != Cons.PosInTable.OBSERVERS)
		{
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.DRAW.ordinal(), Text.pool[201], Game.s_instance.getResources().getDrawable(
							R.drawable.daucham)));
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.LOSE.ordinal(), Text.pool[198], Game.s_instance.getResources()
					.getDrawable(R.drawable.daucham)));
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.CONFIG.ordinal(), Text.pool[455] + " >>", Game.s_instance.getResources()
					.getDrawable(R.drawable.daucham)));
		}
		else
		{
			if (Audio.s_isSoundOn)
				s_sound = Text.pool[162];
			else
				s_sound = Text.pool[163];
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance
					.getResources().getDrawable(R.drawable.daucham)));
			
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.GOOUT.ordinal(), Text.pool[199], Game.s_instance.getResources()
					.getDrawable(R.drawable.daucham)));
		}
		m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.DISCONNECT.ordinal(), Text.pool[202], Game.s_instance.getResources()
				.getDrawable(R.drawable.daucham)));

		m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId)
			{
				switch (Cons.OnlineGameOption.values()[actionId])
				{
					case HELP:
						quickAction.dismiss();
						ShowHelpDialog();
						break;
					case DISCONNECT:
						quickAction.dismiss();
						// Disconnect and leave only ask here; OnPopUpEnd acts on the "disconnect"
						// and "goout" tags when OK is chosen.
						Game.s_instance.ShowPopUp(Text.pool[202], Text.pool[203], PopUpType.DIALOG, PopUpTitle.DIALOG, "disconnect");
						break;
					case LOSE:
						quickAction.dismiss();
						// Resigning is sent at once, with no confirmation popup.
						Client.SendMessage(Protocol.REQUEST_LOSE);
						break;
					case DRAW:
						quickAction.dismiss();
						// One draw request per opponent move: the flag is cleared on sending and
						// set again when the next opponent move arrives.
						if(!m_isCanRequestDraw)
						{
							Game.s_instance.ShowPopUp(Text.pool[201], Text.pool[429], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
						}
						else
						{
							Client.SendMessage(Protocol.REQUEST_DRAW);
							m_isCanRequestDraw=false;
						}
						break;
					case GOOUT:
						quickAction.dismiss();
						Game.s_instance.ShowPopUp(Text.pool[199], Text.pool[200], PopUpType.DIALOG, PopUpTitle.DIALOG, "goout");
						break;
					case SOUND:
					{
						// Sound toggles straight from the menu; turning it off also stops the main
						// menu intro if it is playing.
						Audio.s_isSoundOn = !Audio.s_isSoundOn;
						if (Audio.s_isSoundOn)
							s_sound = Text.pool[162];
						else
						{
							if (Screen_Mainmenu.m_SoundIntro != null && Screen_Mainmenu.m_SoundIntro.isPlaying())
								Screen_Mainmenu.m_SoundIntro.stop();
							s_sound = Text.pool[163];
						}
						// CCOptions keeps one flag per character, and index 1 holds sound, '0'
						// meaning on. All four characters are kept.
						String str_options = Game.s_instance.LoadGame("CCOptions", null);
						// The stored string must hold at least four characters, or charAt throws;
						// for example "0000" with sound just turned off becomes "0100".
						String newOption = "" + str_options.charAt(0);
						newOption += (Audio.s_isSoundOn == true) ? '0' : '1';
						newOption += "" + str_options.charAt(2) + str_options.charAt(3);
						Game.s_instance.SaveGame("CCOptions", newOption);
						// Index 1 is the sound item's place in the observer menu, right after
						// help.
						quickAction.changeActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance
								.getResources().getDrawable(R.drawable.daucham)), 1);
						break;
					}
					case CONFIG:
						quickAction.dismiss();

						// Settings open as a second menu anchored to the options icon; its three
						// items sit at indexes 0, 1 and 2, which the changeActionItem calls below
						// rely on.
						m_QuickAction = new QuickAction(m_OnlineView.getContext(), 1, true);

						if (Audio.s_isSoundOn)
							s_sound = Text.pool[162];
						else
							s_sound = Text.pool[163];

						if (Screen.s_isVibrate)
							s_vibrate = Text.pool[162];
						else
							s_vibrate = Text.pool[163];

						m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.HOW_TO_MOVE.ordinal(), Text.pool[432] + " " + ((m_isFastMove == true) ? Text.pool[433] : Text.pool[434]), Game.s_instance
								.getResources().getDrawable(R.drawable.daucham)));
						m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance
								.getResources().getDrawable(R.drawable.daucham)));

						m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.VIBRATE.ordinal(), Text.pool[451] + ": " + s_vibrate, Game.s_instance
								.getResources().getDrawable(R.drawable.daucham)));

						m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
						{
							@Override
							public void onItemClick(QuickAction quickAction, int pos, int actionId)
							{
								switch (Cons.OnlineGameOption.values()[actionId])
								{
									case HOW_TO_MOVE:
										// Changing mode drops any half-made selection and hides
										// the move button, so a target picked in two-step mode
										// cannot carry over into one-tap mode.
										m_isFastMove = !m_isFastMove;
										sqSelected=0;
										sqAim =-1;
										((ImageView) Game.s_instance.findViewById(R.id.imgMove)).setVisibility(View.INVISIBLE);
										Game.s_instance.SaveGame("CCHowToMove", (m_isFastMove == true) ? "1"
												: "0");
										m_QuickAction.changeActionItem(new ActionItem(Cons.OnlineGameOption.HOW_TO_MOVE.ordinal(), Text.pool[432] + " " + ((m_isFastMove) ? Text.pool[433] : Text.pool[434]), Game.s_instance
												.getResources().getDrawable(R.drawable.daucham)), 0);
										break;
									case SOUND:
									{
										Audio.s_isSoundOn = !Audio.s_isSoundOn;
										if (Audio.s_isSoundOn)
											s_sound = Text.pool[162];
										else
										{
											if (Screen_Mainmenu.m_SoundIntro != null && Screen_Mainmenu.m_SoundIntro.isPlaying())
												Screen_Mainmenu.m_SoundIntro.stop();
											s_sound = Text.pool[163];
										}
										String str_options = Game.s_instance.LoadGame("CCOptions", null);
										String newOption = "" + str_options.charAt(0);
										newOption += (Audio.s_isSoundOn == true) ? '0' : '1';
										newOption += "" + str_options.charAt(2) + str_options.charAt(3);
										Game.s_instance.SaveGame("CCOptions", newOption);
										quickAction.changeActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance
												.getResources().getDrawable(R.drawable.daucham)), 1);
										break;
									}
									case VIBRATE:
									{
										// Vibration is the fourth character of "CCOptions", '0'
										// meaning on as for sound; the first three characters are
										// copied unchanged.
										s_isVibrate=!s_isVibrate;
										if(s_isVibrate)
											s_vibrate = Text.pool[162];
										else
											s_vibrate = Text.pool[163];
										String str_options = Game.s_instance.LoadGame("CCOptions", null);
										String newOption = "" +str_options.charAt(0);
										newOption+=""+str_options.charAt(1);
										newOption+=""+str_options.charAt(2);
										newOption+=(s_isVibrate==true)?'0':'1';
										Game.s_instance.SaveGame("CCOptions", newOption);
										m_QuickAction.changeActionItem(new ActionItem(Cons.OnlineGameOption.VIBRATE.ordinal(), Text.pool[451] + ": " + s_vibrate, Game.s_instance
												.getResources().getDrawable(R.drawable.daucham)), 2);
									    break;
									}
									default:
										break;
								}
							}
						});

						m_QuickAction.show((ImageView) Game.s_instance.findViewById(R.id.imgOption));
						break;
					default:
						break;
				}
			}
		});

		return m_QuickAction;
	}

	/**
	 * Restores a saved game: the "CCData" string is removed from storage once read, its bytes
	 * become the shared rsData, and the "CCReplay" moves are appended to m_MoveList. Both keys
	 * must hold strings and m_MoveList must exist, which initVar ensures.
	 */
	public void LoadGame() {
		String s = Game.s_instance.LoadGame("CCData", null);
		Game.s_instance.Clear("CCData", SaveLoadData.Type.STRING);

		rsData = s.getBytes();
		// Byte 16 gives the orientation and byte 18 the level, clamped into 0..2, so a stored 5
		// gives 2 and -1 gives 0; the data must be at least 19 bytes long.
		flipped = rsData[16] != 0;
		level = Math.min(Math.max(0, rsData[18]), 2);

		// Load replay
		s = Game.s_instance.LoadGame("CCReplay", null);
		// Moves are decimal numbers each ended by '|': "4660|13107|" yields 4660 and 13107, and
		// any text after the last '|' is dropped.
		String token = "";
		for (char c : s.toCharArray())
			if (c == '|') {
				m_MoveList.add(Integer.parseInt(token));
				token = "";
			} else {
				token += c;
			}
	}

	/**
	 * Resets per-game fields and loads assets; imgBoard is loaded before left and top because both
	 * depend on its size.
	 */
	private void initVar() {
		m_isZoom = false;

		String how_to_move = Game.s_instance.LoadGame("CCHowToMove", null);
		if (how_to_move != null && how_to_move.equals("1"))
			m_isFastMove = true;
		else
			m_isFastMove = false;

		// Starts unzoomed, with the board image chosen for this user through Download.
		pcFrame = PIECES;

		imgBoard = Download.GetBoard(Client.s_ThisUser.m_Info.Board);
		imgPre = (Pixmap) Assets.pool[19];
		imgCurr = (Pixmap) Assets.pool[11];

		frSelect = SELECT;
		// The selection marker cycles eight frames, the target marker two and the check effect
		// four.
		frSelect.setScript(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 0, 120, 0);

		frAim = AIM_FRAME;
		frAim.setScript(new int[] { 0, 1 }, 0, 240, 0);

		frCheckEff = CHECK_EFF;
		frCheckEff.setScript(new int[] { 0, 1, 2, 3 }, 0, 120, 0);

		width = Game.s_iSCREEN_W;
		height = Game.s_iSCREEN_H + CC.s_layout.GetBoardOffsetY();

		squareWidth = CC.s_layout.GetSquareWidth();
		squareHeight = CC.s_layout.GetSquareHeight();

		// For example a 480-pixel width, a 440-pixel board and a layout offset of 15 give left =
		// 20 + 15 = 35.
		left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeft();
		top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTop();

		responseSound = -999;
		moveFlag = false;

		currY = -1;
		currX = -1;
		flag = -1;

		// temp and a fresh engine position are created here, before reset loads the startup
		// position into search.pos.
		temp = new byte[256];
		search = new Search();
		search.pos = new Position();
		// HandleFlags later replaces this phase through reset.
		phase = PHASE_STARTING;
		undo = new Undo();

		m_MoveList = new ArrayList<Integer>();
		m_iCurrMoveIndex = -1;

		m_CaptureMove = new HashMap<Integer, Integer>();

		// rsData is static, so this new buffer replaces it for every instance.
		rsData = new byte[512];
		level = 0;
		flipped = false;
		m_strHostName = "";
		m_strOppName = "";
		m_HasbeenKicked = false;

		m_msgOppMove = null;
	}

	/**
	 * Swaps in the zoomed board, markers and piece sheet and recomputes the cell size and origin;
	 * the ZOOM_ statics are non-null only for screen size 0.
	 */
	public void Zoom() {
		pcFrame = ZOOM_PIECES;

		imgBoard = (Pixmap) Assets.pool[3];
		imgPre = (Pixmap) Assets.pool[20];
		imgCurr = (Pixmap) Assets.pool[12];

		frSelect = ZOOM_SELECT;
		frSelect.setScript(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 0, 120, 0);

		frAim = ZOOM_AIM_FRAME;
		frAim.setScript(new int[] { 0, 1 }, 0, 240, 0);

		frCheckEff = ZOOM_CHECK_EFF;
		frCheckEff.setScript(new int[] { 0, 1, 2, 3 }, 0, 120, 0);

		squareWidth = CC.s_layout.GetSquareWidthZoom();
		squareHeight = CC.s_layout.GetSquareHeightZoom();

		left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeftZoom();
		top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTopZoom();
	}

	public void UnZoom() {
		// Restores the normal piece sheet, board, markers, cell size and origin.
		pcFrame = PIECES;

		imgBoard = (Pixmap) Assets.pool[2];
		imgPre = (Pixmap) Assets.pool[19];
		imgCurr = (Pixmap) Assets.pool[11];

		frSelect = SELECT;
		frSelect.setScript(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 0, 120, 0);

		frAim = AIM_FRAME;
		frAim.setScript(new int[] { 0, 1 }, 0, 240, 0);

		frCheckEff = CHECK_EFF;
		frCheckEff.setScript(new int[] { 0, 1, 2, 3 }, 0, 120, 0);

		squareWidth = CC.s_layout.GetSquareWidth();
		squareHeight = CC.s_layout.GetSquareHeight();

		left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeft();
		top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTop();
	}

	/**
	 * Hides both player panels; the views exist only once online_game has been inflated, so this
	 * runs on the UI thread like the inflating code.
	 */
	public void HideGUI() {
		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout ll_opp = (LinearLayout) Game.s_instance.findViewById(R.id.ll_opp1);
				ll_opp.setVisibility(View.INVISIBLE);

				LinearLayout ll_host = (LinearLayout) Game.s_instance.findViewById(R.id.ll_host);
				ll_host.setVisibility(View.INVISIBLE);
			}
		});

	}

	public void ShowGUI() {
		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout ll_opp = (LinearLayout) Game.s_instance.findViewById(R.id.ll_opp1);
				ll_opp.setVisibility(View.VISIBLE);

				LinearLayout ll_host = (LinearLayout) Game.s_instance.findViewById(R.id.ll_host);
				ll_host.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Takes the short sounds from Assets and builds a fresh end-game Music, stopping any that is
	 * still playing first; if building fails the field is null, and ShowResult and dispose check
	 * for that.
	 */
	private void initSound() {
		m_sndNewGame = (Sound) Assets.pool[28];
		m_sndSelect = (Sound) Assets.pool[29];
		m_sndMove = (Sound) Assets.pool[27];
		m_sndCheck = (Sound) Assets.pool[26];

		if (m_sndEndGame != null && m_sndEndGame.isPlaying())
			m_sndEndGame.stop();

		try {
			m_sndEndGame = new Music((AssetFileDescriptor) Assets.pool[24]);
		} catch (Exception e) {
			m_sndEndGame = null;
		}
	}

	private void playSound(int sndID) {
	}

	/**
	 * Clears selection, animation and undo state, loads the startup position and seeds the undo
	 * log with one 512-byte snapshot: bytes 0..255 from rsData and bytes 256..511 the startup
	 * squares. A seated player then sends IS_READY.
	 */
	public void reset() {
		responseSound = -999;
		moveFlag = false;

		currY = -1;
		currX = -1;
		cursorY = 7;
		cursorX = 7;
		mvLast = 0;
		sqSelected = 0;
		sqAim = -1;

		undo.refresh();
		search.pos.fromFen(Position.STARTUP_FEN[0]);
		// This local array shadows the field temp, so the animation snapshot is left as it was.
		byte[] temp = new byte[512];
		for (int i = 0; i < 512; ++i)
			if (i < 256)
				temp[i] = rsData[i];
			else
				temp[i] = search.pos.squares[(i - 256)];
		undo.add(temp, 0, 0);

		if (m_MyPos != Cons.PosInTable.OBSERVERS)
			Client.SendMessage(Protocol.IS_READY);

		// PHASE_READY is a waiting state in which paint shows only the board and the animated
		// marker.
		phase = PHASE_READY;
	}

	/**
	 * Draws one frame. In PHASE_READY and PHASE_GETINFO only the board and a waiting marker show;
	 * while moveFlag is set the frame belongs to paint_move_piece; otherwise it settles a finished
	 * move, handles PHASE_STARTING, draws pieces and markers, and may add a touch crosshair.
	 */
	@Override
	public void paint(Canvas canvas, float deltaTime) {
		Utils.DrawBackground();

		if (phase == PHASE_READY || phase == PHASE_GETINFO) {
			Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
					(height - imgBoard.getHeight()) / 2, 0);
			// The marker is centred across and midway down the gap above the board: a 100-pixel
			// gap and a 40-pixel frame put y at 30.
			int x = (width - frSelect.GetFrameWidth(0)) / 2;
			int y = ((height - imgBoard.getHeight()) / 2 - frSelect.GetFrameHeight(0)) / 2;
			frSelect.GetCurrFrame();
			frSelect.playScript(canvas, x, y);

			// Observers get a second marker in the gap below the board.
			if (m_MyPos == Cons.PosInTable.OBSERVERS) {
				y = imgBoard.getHeight() + (height - imgBoard.getHeight()) / 2
						+ ((height - imgBoard.getHeight()) / 2 - frSelect.GetFrameHeight(0)) / 2;
				frSelect.playScript(canvas, x, y);
			}

			return;
		}

		// Di chuyen quan co
		if (moveFlag == true)

		{
			paint_move_piece(canvas);
			return;
		}

		// A move code that survived the animation is settled here, one frame after the piece
		// lands: responseMove runs the game-end test and the code is cleared.
		if (responseSound == RESP_MOVE || responseSound == RESP_CAPTURE
				|| responseSound == RESP_CHECK)

		{
			responseMove();
			responseSound = -999;
		}

		// In PHASE_THINKING nothing is drawn until flag is set.
		if (phase == PHASE_THINKING && flag == -1) {
			return;
		}

		// PHASE_STARTING plays the start sound and moves to PHASE_WAITING once. If the side to
		// move in search.pos does not match the orientation, for example sdPlayer 0 with flipped
		// true, the end test runs and this frame draws nothing more.
		if (phase == PHASE_STARTING) {
			m_sndNewGame.play();
			phase = PHASE_WAITING;
			if (search.pos.sdPlayer == 0 ? flipped : !flipped) {
				responseMove();
				return;
			}
		}
		if (phase == PHASE_THINKING) {
		}

		Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);

		int pc, sq;
		// Only squares Position.IN_BOARD accepts are drawn. Codes 9..15 map to frames 0..6 and
		// codes above 16 to frame pc - 10, so 17 gives frame 7.
		for (sq = 0; sq < 256; ++sq) {
			if (!Position.IN_BOARD(sq)) {
				continue;
			}
			// PHASE_THINKING draws from temp rather than the live position.
			pc = (phase != PHASE_THINKING ? search.pos.squares[sq] : temp[sq]);
			if (pc > 0) {
				if (pc > 8 && pc < 16)
					drawSquarebyFrame(pc - 9, sq, canvas);
				if (pc > 16)
					drawSquarebyFrame(pc - 10, sq, canvas);
			}
		}

		// A last-move mark replaces the selection and target marks; clickSquare clears mvLast when
		// a new piece is picked.
		if (mvLast > 0) {
			int sqSrc = Position.SRC(mvLast);
			int sqDst = Position.DST(mvLast);
			drawSquare(canvas, PRE_POS, sqSrc);
			drawSquare(canvas, CURR_POS, sqDst);
		} else {
			if (sqSelected > 0)
				drawSquare(canvas, SELECTED, sqSelected);
			if (sqAim > 0)
				drawSquare(canvas, AIM, sqAim);
		}
		sq = Position.COORD_XY(cursorX + 3, cursorY + 3);

		if (flipped)
			if (undo.get_flag())
			{}
			else
				sq = Position.SQUARE_FLIP(sq);
		undo.clear_flag();
		flag = -1;

		// With visual assist on, a drag in PHASE_WAITING draws a crosshair through the touch point
		// while it maps into the 9-by-10 grid.
		if (Screen.s_isTouchVisualAssist == true && m_TouchEvent != null
				&& phase == PHASE_WAITING && m_TouchEvent.type == 2) {
			// Adding half a cell before dividing rounds to the nearest centre: left 35, cell 50
			// and x 100 give (100 - 35 + 25) / 50 = 1. Java division truncates toward zero, so a
			// touch up to one and a half cells before the grid origin still yields 0.
			int cursorX1 = (m_TouchEvent.x - left + squareWidth / 2) / squareWidth;
			int cursorY1 = (m_TouchEvent.y - top + squareHeight / 2) / squareHeight;
			if (cursorX1 >= 0 && cursorY1 >= 0 && cursorX1 <= 8 && cursorY1 <= 9) {
				Graphics.drawLine(canvas, m_TouchEvent.x, 0, m_TouchEvent.x, Game.s_iSCREEN_H, -16711936);
				Graphics.drawLine(canvas, 0, m_TouchEvent.y, Game.s_iSCREEN_W, m_TouchEvent.y, -16711936);
			}
		}
	}

	/**
	 * Turns the touched cell into an engine square and acts on it. A piece of the side to move
	 * becomes the selection; otherwise a legal target either moves at once in one-tap mode or, in
	 * two-step mode, becomes sqAim and shows the animated move button.
	 */
	private void clickSquare() {
		undo.clear_flag();
		// The +3 offset places grid cell (0,0) at file and rank 3 of Position's numbering, and
		// flipping maps the rotated screen back to engine squares.
		int sq = Position.COORD_XY(cursorX + 3, cursorY + 3);
		if (flipped) {
			sq = Position.SQUARE_FLIP(sq);
		}

		int pc = search.pos.squares[sq];
		// SIDE_TAG for the side to move, masked with the piece code, is non-zero for that side's
		// pieces, so tapping another own piece simply moves the selection.
		if ((Position.SIDE_TAG(search.pos.sdPlayer) & pc) != 0) {
			playSound(RESP_CLICK);
			m_sndSelect.play();
			// Picking a piece clears the last-move mark and any target, and remembers the cell for
			// the undo log.
			mvLast = 0;
			sqAim = -1;
			sqSelected = sq;
			cursorX2 = cursorX;
			cursorY2 = cursorY;
		} else if (m_isFastMove) {
			// One-tap mode moves straight away when the selected piece can legally reach the
			// tapped square; an illegal tap does nothing.
			if (sqSelected > 0 && search.pos.legalMove(Position.MOVE(sqSelected, sq))) {
				addMove(Position.MOVE(sqSelected, sq));
			}
		} else {
			if (sqSelected > 0 && search.pos.legalMove(Position.MOVE(sqSelected, sq))) {
				// Two-step mode only records the target and starts the button animation; the move
				// is sent when the button is pressed.
				sqAim = sq;
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);
						imgMove.setVisibility(View.VISIBLE);
						AnimationDrawable drawable = (AnimationDrawable) Game.s_instance.getResources().getDrawable(
								R.anim.amin_list);
						imgMove.setImageDrawable(drawable);
						drawable.start();
					}
				});

			} else if (sqAim < 0) {
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);
						imgMove.setVisibility(View.INVISIBLE);
					}
				});

			}
		}
	}

	/**
	 * Draws one overlay centred on a square's cell, flipping first when the board is rotated; x
	 * and y are the cell centre before each image's half-size and layout offsets are applied.
	 */
	private void drawSquare(Canvas g, short type, int sq)
	{
		int x, y;

		if (flipped)
			sq = Position.SQUARE_FLIP(sq);

		x = left + (Position.FILE_X(sq) - 3) * squareWidth;
		y = top + (Position.RANK_Y(sq) - 3) * squareHeight;

		switch (type)
		{

		case SELECTED:
			frSelect
					.playScript(
							g,
							x
									- frSelect.GetFrameWidth(0)
									/ 2 + CC.s_layout.GetSelectOffsetX(),
							y
									- frSelect.GetFrameHeight(0)
									/ 2 + CC.s_layout.GetSelectOffsetY());
			break;

		case PRE_POS:
			Graphics.drawPixmap(g, imgPre, x
					- imgPre.getWidth() / 2 + CC.s_layout.GetPrePosOffsetX(), y
					- imgPre.getHeight() / 2, 0);
			break;

		case CURR_POS:
			Graphics.drawPixmap(g, imgCurr, x
					- imgCurr.getWidth() / 2 + CC.s_layout.GetCurrPosOffsetX(), y
					- imgCurr.getHeight() / 2 + CC.s_layout.GetCurrPosOffsetY(), 0);
			break;

		case AIM:
			frAim.playScript(g,
					x
							- frAim.GetFrameWidth(0)
							/ 2 + CC.s_layout.GetSelectOffsetX(),
					y
							- frAim.GetFrameHeight(0)
							/ 2 + CC.s_layout.GetSelectOffsetY());
			break;
		}

	}
	
	/**
	 * Draws the piece frame centred on the square's cell, then the check effect over frames 0 and
	 * 7 when search.pos is in check and the piece on the unflipped square belongs to the side to
	 * move.
	 */
	private void drawSquarebyFrame(int frame, int sq, Canvas g)
	{
		int x, y;
		int sqLocal = sq;

		if (flipped)
			sqLocal = Position.SQUARE_FLIP(sq);

		x = left + (Position.FILE_X(sqLocal) - 3) * squareWidth;
		y = top + (Position.RANK_Y(sqLocal) - 3) * squareHeight;

		// piece

		pcFrame
				.drawFrame(g, frame, x
										- pcFrame.GetFrameWidth(frame)
										/ 2, y
										- pcFrame.GetFrameHeight(frame)
										/ 2, 0, 0);

		// check effect
		int pc = search.pos.squares[sq];
		if (search.pos.inCheck() && (Position.SIDE_TAG(search.pos.sdPlayer) & pc) != 0
				&& ((frame == 0) || (frame == 7)))
		{
			frCheckEff.playScript(g, x
					- frCheckEff.GetFrameWidth(0) / 2, y
					- frCheckEff.GetFrameWidth(0) / 2);
		}
	}

	/**
	 * Game-end test with response -1, the value responseMove uses after an own move or at the
	 * start.
	 */
	private boolean getResult()
	{
		return getResult(-1);
	}

	/**
	 * Returns true and sets PHASE_EXITTING when the game is over. A negative response uses the
	 * repetition value as is; otherwise it is negated.
	 */
	private boolean getResult(int response)
	{
		// Tests run in order mate, repetition, move count; the first one that hits ends the game
		// and the rest are skipped.
		if (search.pos.isMate())
		{
			playSound(response < 0 ? RESP_WIN : RESP_LOSS);
			message = response < 0 ? Text.pool[1] : Text.pool[2];
			rsData[0] = 0;
			phase = PHASE_EXITTING;
			Utils.Debug("end");
			return true;
		}

		// repStatus(3) is non-zero when a repetition is found; repValue turns it into a score,
		// negated on the opponent-move path, and a score above 9800 or below -9800 picks a result
		// text while anything between picks the draw text. For example response -1 with a value of
		// 9900 gives Text.pool[2].
		int vlRep = search.pos.repStatus(3);
		if (vlRep > 0)
		{

			if (response < 0)
				vlRep = search.pos.repValue(vlRep);
			else
				vlRep = -search.pos.repValue(vlRep);

			playSound(vlRep > 9800 ? RESP_LOSS : vlRep < -9800 ? RESP_WIN : RESP_DRAW);
			message = vlRep > 9800 ? Text.pool[2]
					: vlRep < -9800 ? Text.pool[1] : Text.pool[3];

			rsData[0] = 0;
			phase = PHASE_EXITTING;
			Utils.Debug("end");
			return true;

		}

		// Only a count of exactly 100 ends the game here.
		if (search.pos.moveNum == 100)
		{
			playSound(RESP_DRAW);
			message = Text.pool[3];

			rsData[0] = 0;
			phase = PHASE_EXITTING;
			Utils.Debug("end");
			return true;
		}

		// The opponent-move path keeps the code for paint, marks rsData as in play and logs the
		// post-move board, together with the selection cell, to undo.
		if (response >= 0)
		{
			responseSound = response;
			rsData[0] = 1;
			// store the board after the move for undo
			System.arraycopy(search.pos.squares, 0, rsData, 256, 256);
			undo.add(rsData, cursorX2, cursorY2);
		}

		return false;
	}

	/**
	 * Plays an own move: snapshots the board into temp for the animation, applies it with
	 * search.pos.makeMove and on success logs it, sends REQUEST_MOVE with source and destination,
	 * starts the animation and sets the last-move mark. pc is read before makeMove because it is
	 * the piece being captured.
	 */
	private void addMove(final int mv)
	{
		int pc = search.pos.squares[Position.DST(mv)];

		System.arraycopy(search.pos.squares, 0, temp, 0, 256);

		if (search.pos.makeMove(mv))
		{
			m_MoveList.add(mv);
			Client.SendMessage(Protocol.REQUEST_MOVE,new HashMap<String,Object>(){
				public static final long serialVersionUID = 1L;

			{
				put("frompos",Position.SRC(mv));
				put("topos",Position.DST(mv));
			}});
			m_isCanRequestDraw = false;
			if (pc > 0)
			{
				search.pos.setIrrev();
			}
			moveFlag = true;

			// Check outranks capture: 6, 4 and 2 equal RESP_CHECK, RESP_CAPTURE and RESP_MOVE, so
			// a capture that gives check yields 6.
			responseSound = search.pos.inCheck() ? 6 : (pc > 0 ? 4 : 2);

			sqSelected = 0;
			sqAim = -1;
			mvLast = mv;
			
			Game.s_instance.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					ImageView imgMove=(ImageView) Game.s_instance.findViewById(R.id.imgMove);
					imgMove.setVisibility(View.VISIBLE);
					imgMove.setImageResource(R.drawable.move);
					
				}});
				
		}
		else
		{
			playSound(RESP_ILLEGAL);
		}
	}
	
	/**
	 * Switches to PHASE_WAITING unless getResult has ended the game.
	 */
	private void responseMove()
	{
		if (!getResult())
			phase = PHASE_WAITING;
	}
	public static void endGame()
	{
		end_thread = true;
	}
	
	public int getPhase()
	{
		return phase;
	}
		
	/**
	 * Advances the animated piece one step and redraws: a quarter cell per frame on each axis that
	 * still differs, snapping to the target when the next step would reach or pass it. It returns
	 * true on the frame the piece lands, after the sounds and any parked opponent move.
	 */
	public boolean paint_move_piece(Canvas g)
	{
		int dx, dy, sq, c;
		byte pc;
		int sqSrc = Position.SRC(mvLast);
		int sqDst = Position.DST(mvLast);

		sq = flipped ? Position.SQUARE_FLIP(sqSrc) : sqSrc;
		// Pixel centres of the source and destination cells, after flipping for a rotated board.
		int sqX1 = left + (Position.FILE_X(sq) - 3)
				* squareWidth;
		int sqY1 = top
				+ (Position.RANK_Y(sq) - 3)
				* squareHeight;

		sq = flipped ? Position.SQUARE_FLIP(sqDst) : sqDst;
		int sqX2 = left + (Position.FILE_X(sq) - 3)
				* squareWidth;
		int sqY2 = top
				+ (Position.RANK_Y(sq) - 3)
				* squareHeight;

		if(currX == -1){
			currX = sqX1;
			currY = sqY1;
		}

		// The mover is read at its destination, since makeMove has already run, and both sides'
		// codes fold into types 0..6: 9 and 17 both give 0.
		pc = search.pos.squares[sqDst];
		if (pc > (byte) 8 && pc < (byte) 16)
			pc = (byte) (pc - (byte) 9);
		if (pc > (byte) 16)
			pc = (byte) (pc - (byte) 17);

		dx = squareWidth / 4;
		dy = squareHeight / 4;

		// With a 48-pixel cell dx is 12, so a two-column slide of 96 pixels takes eight frames:
		// seven steps of 12 and a final snap.
		switch (pc)
		{
		case 0: // king
		case 1: // adv
		case 2: // elephant
		case 4: // rock
		case 5: // cannon
		case 6: // pawn
			if (sqX1 < sqX2)
			{
				if (currX + dx < sqX2)
					currX += dx;
				else
					currX = sqX2;
			}
			else if (sqX1 > sqX2)
			{
				if (currX - dx > sqX2)
					currX -= dx;
				else
					currX = sqX2;
			}

			if (sqY1 < sqY2)
			{
				if (currY + dy < sqY2)
					currY += dy;
				else
					currY = sqY2;
			}
			else if (sqY1 > sqY2)
			{
				if (currY - dy > sqY2)
					currY -= dy;
				else
					currY = sqY2;
			}
			break;

		// The axis with the longer distance takes double steps so both axes finish together: one
		// column and two rows with a 48-pixel cell take four frames each, at 12 and 24 pixels.
		case 3: // cavalry
			if (Math.abs(sqX2 - sqX1) < Math.abs(sqY2 - sqY1))
			{
				if (sqX1 < sqX2)
				{
					if (currX + dx < sqX2)
						currX += dx;
					else
						currX = sqX2;
				}
				else if (sqX1 > sqX2)
				{
					if (currX - dx > sqX2)
						currX -= dx;
					else
						currX = sqX2;
				}

				if (sqY1 < sqY2)
				{
					if (currY + dy < sqY2)
						currY += dy * 2;
					else
						currY = sqY2;
				}
				else if (sqY1 > sqY2)
				{
					if (currY - dy > sqY2)
						currY -= dy * 2;
					else
						currY = sqY2;
				}
			}
			else
			{
				if (sqX1 < sqX2)
				{
					if (currX + dx < sqX2)
						currX += dx * 2;
					else
						currX = sqX2;
				}
				else if (sqX1 > sqX2)
				{
					if (currX - dx > sqX2)
						currX -= dx * 2;
					else
						currX = sqX2;
				}

				if (sqY1 < sqY2)
				{
					if (currY + dy < sqY2)
						currY += dy;
					else
						currY = sqY2;
				}
				else if (sqY1 > sqY2)
				{
					if (currY - dy > sqY2)
						currY -= dy;
					else
						currY = sqY2;
				}
			}
			break;
		}
		// Board and pieces come from temp with the source square skipped, so a captured piece
		// stays visible until the mover lands on it.
		Graphics.drawPixmap(g, imgBoard, (width - imgBoard.getWidth()) / 2, (height - imgBoard
				.getHeight()) / 2, 0);
		for (sq = 0; sq < 256; sq++)
		{
			if (!Position.IN_BOARD(sq) || sq == sqSrc)
				continue;

			pc = temp[sq];
			if (pc > 0)
			{
				if (pc > (byte) 8 && pc < (byte) 16)
				{
					drawSquarebyFrame(pc - 9, sq, g);
				}

				if (pc > (byte) 16)
				{
					drawSquarebyFrame(pc - 10, sq, g);
				}
			}
		}
		// The mover's frame uses the same code-to-frame rule as paint, applied to its pre-move
		// code in temp.
		c = temp[sqSrc];
		if (c > 0)
		{
			if (c > (byte) 8 && c < (byte) 16)
				c = (byte) (c - (byte) 9);
			if (c > (byte) 16)
				c = (byte) (c - (byte) 10);
		}

		pcFrame.drawFrame(g, c, currX - pcFrame.GetFrameWidth(c)
				/ 2, currY - pcFrame.GetFrameHeight(c) / 2, 0, 0);

		// On landing the move code is kept for paint only if it is a move, capture or check code,
		// and the check or move sound plays from the live position.
		if (currX == sqX2 && currY == sqY2)
		{
			if ((phase != PHASE_EXITTING))
				playSound(responseSound);
			
			if (responseSound != RESP_MOVE && responseSound != RESP_CAPTURE && responseSound != RESP_CHECK) responseSound = -999;
			
			if (search.pos.inCheck())
				m_sndCheck.play();
			else
				m_sndMove.play();
			currX = -1;
			currY = -1;
			moveFlag = false;
			// The parked message re-enters HandleMessage now that moveFlag is false, so it
			// animates in its turn.
			if(m_msgOppMove != null)
			{
				HandleMessage(m_msgOppMove);
				m_msgOppMove = null;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Handles one server message after the base class declines it, returning true when it is
	 * consumed. MOVE applies or acknowledges a move and updates the clocks; other cases store
	 * seat, player and time data, update panels, show chat and popups, and END_GAME leads to
	 * ShowResult.
	 */
	public boolean HandleMessage(IMessage msg) {
		if (super.HandleMessage(msg))
			return true;
		final Protocol pt = msg.GetProtocol();
		final HashMap<String, Object> params = msg.GetParam();
		// Until TABLE_PLAYING_STATUS sets m_isHaveInfo, moves, chats, emotion changes and user-out notices
		// are swallowed. Other protocols, HAS_BEEN_KICKED included, still pass.
		if (!m_isHaveInfo && (pt == Protocol.MOVE || pt == Protocol.PRIVATE_CHAT || pt == Protocol.PUBLIC_CHAT || pt == Protocol.CHANGE_EMOTION || pt == Protocol.USER_OUT)) return true;
		switch (pt) {
			case MOVE:
				// Nearly every case drops its message while phase is 4. PUBLIC_CHAT, PRIVATE_CHAT
				// and HAS_BEEN_KICKED are the exceptions.
				if( phase == PHASE_SHOWRESULT ) return true;
				
				// The seat that moved, sent as an ordinal of Cons.PosInTable.
				Cons.PosInTable	movePos = Cons.PosInTable.values()[(Integer)params.get(POSINTABLE)];
				int fromPos = (Integer) params.get(FROM_POS);
				int toPos = (Integer) params.get(TO_POS);
				
				// Clock values are stored before the deferral check, so a parked move has already
				// updated them when it is replayed.
				m_iHostTime = (Integer) params.get(HOSTTIME);
				m_iOppTime = (Integer) params.get(OPPTIME);
				
				// Our own move echoed back only changes the move button; an opponent move is
				// applied to the board.
				if( movePos != m_MyPos ) {
					if (moveFlag) {
						m_msgOppMove = msg;
						return true;
					}
				
					m_isCanRequestDraw = true;
					
					// squares arrive as signed bytes
					if( fromPos < 0 ) {
						// For example -77 becomes 179.
						fromPos += 256;
					}
					
					if( toPos < 0 ) {
						toPos += 256;
					}
					
					// temp gets the pre-move board for the animation, and pc the captured piece,
					// both before makeMove runs.
					int move = Position.MOVE(fromPos,toPos);
					int pc = search.pos.squares[Position.DST(move)];
					System.arraycopy(search.pos.squares, 0, temp, 0, 256);
					m_MoveList.add(move);
					search.pos.makeMove(move);
					int response;
					if (pc > 0) {
						// A capture marks the position irreversible and selects RESP_CAPTURE2.
						// Otherwise the response is RESP_MOVE2.
						search.pos.setIrrev();
						response = RESP_CAPTURE2;
					} else {
						response = RESP_MOVE2;
					}
					// Check is tested after the capture, so RESP_CHECK2 overrides the other two.
					if (search.pos.inCheck()) {
						response = RESP_CHECK2;
					}
					// The phase is set to PHASE_WAITING before getResult so a finished game can
					// overwrite it with PHASE_EXITTING.
					mvLast = move;
					phase = PHASE_WAITING;						
					getResult(response);
					
					if (phase == PHASE_EXITTING) {
						currY = 0;
					}
					moveFlag = true;				
					
					
					Game.s_instance.runOnUiThread(new Runnable() {
						public void run() {
							ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);
							
							imgMove.setVisibility(View.INVISIBLE);
						}
					});
					// Seated players get a 300 ms vibration on an opponent move when vibration is
					// on.
					if (s_isVibrate && (m_MyPos != Cons.PosInTable.OBSERVERS)) {
						Vibrator v = (Vibrator) Game.s_instance.getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(300);
					}

				}
				else {
					Game.s_instance.runOnUiThread(new Runnable() {
						public void run() {
							ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);
							
							imgMove.setVisibility(View.VISIBLE);
							imgMove.setImageResource(R.drawable.moved);
						}
					});
				}
				
				// The turn flips for our echo and for opponent moves alike, and both move clocks
				// restart.
				m_Turn = m_Turn == Cons.Turn.HOST ? Cons.Turn.OPP : Cons.Turn.HOST;
				
				m_lStartTimeMove = System.currentTimeMillis();
				m_lStartTimePerMove = System.currentTimeMillis();
				
				// Recomputes the game-time percentages on the UI thread; a limit of 900 with 300
				// used gives 66. HOST and observers see the host on the host bars, while OPP sees
				// the sides swapped so their own clock is on the host bar.
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {				
						
						int progress = 0;
						if( m_iTimePerGame-m_iHostTime > 0 )
							progress = 100* ( m_iTimePerGame-m_iHostTime ) / m_iTimePerGame;
						if( progress != m_iHostProgress ) {
							m_iHostProgress = progress;
							if( m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
								ProgressBar Timer = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
								if( Timer != null )
									Timer.setProgress(m_iHostProgress);
							} else {
								ProgressBar Timer = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
								if( Timer != null )
									Timer.setProgress(m_iHostProgress);
							}
						}
												
						progress = 0;
						if( m_iTimePerGame-m_iOppTime > 0 )
							progress = 100* ( m_iTimePerGame-m_iOppTime ) / m_iTimePerGame;
						if( progress != m_iOppProgress ) {
							m_iOppProgress = progress;
							if( m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
								ProgressBar Timer = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
								if( Timer != null )
									Timer.setProgress(m_iOppProgress);
							} else {
								ProgressBar Timer = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
								if( Timer != null )
									Timer.setProgress(m_iOppProgress);
							}
						}									
							
						
						
						if( m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
							ProgressBar hostTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimerPerTurn);
							ProgressBar hostTimerInGame = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
							
							ProgressBar oppTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimerPerTurn);
							ProgressBar oppTimerInGame = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
							
							ImageView img_host_time = (ImageView)Game.s_instance.findViewById(R.id.img_host_time);
							ImageView img_opp_time = (ImageView)Game.s_instance.findViewById(R.id.img_opp_time);
							
							// The old bounds are saved and applied to the new drawables. The
							// mover's bar gets custom_progressbar2 and the time_active icon, and
							// the per-turn bars show 100 for the mover and 0 for the other player.
							Rect bounds = hostTimerInGame.getProgressDrawable().getBounds();
							if( m_Turn == Cons.Turn.HOST ) {								
								hostTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);
								
								hostTimer.setProgress(100);
								oppTimer.setProgress(0);
							}
							else {
								hostTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);

								hostTimer.setProgress(0);
								oppTimer.setProgress(100);
								
							}
							
							hostTimerInGame.getProgressDrawable().setBounds(bounds);
							oppTimerInGame.getProgressDrawable().setBounds(bounds);
							
							hostTimerInGame.setProgress(m_iHostProgress+1);
							hostTimerInGame.setProgress(m_iHostProgress-1);
							
							oppTimerInGame.setProgress(m_iOppProgress+1);
							oppTimerInGame.setProgress(m_iOppProgress-1);
							
						} else {
							ProgressBar hostTimerInGame = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
							ProgressBar oppTimerPerTurn = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimerPerTurn);
							ProgressBar oppTimerInGame = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
							ProgressBar hostTimerPerTurn = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimerPerTurn);
							
							ImageView img_host_time = (ImageView)Game.s_instance.findViewById(R.id.img_opp_time);
							ImageView img_opp_time = (ImageView)Game.s_instance.findViewById(R.id.img_host_time);

							
							Rect bounds = hostTimerInGame.getProgressDrawable().getBounds();
							if( m_Turn == Cons.Turn.HOST ) {
								hostTimerPerTurn.setProgress(100);
								oppTimerPerTurn.setProgress(0);
								
								hostTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);
								
							}
							else {
								hostTimerPerTurn.setProgress(0);
								oppTimerPerTurn.setProgress(100);
								
								hostTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);								
							}

							hostTimerInGame.getProgressDrawable().setBounds(bounds);
							oppTimerInGame.getProgressDrawable().setBounds(bounds);
							
							hostTimerInGame.setProgress(m_iHostProgress+1);
							hostTimerInGame.setProgress(m_iHostProgress-1);
							
							oppTimerInGame.setProgress(m_iOppProgress+1);
							oppTimerInGame.setProgress(m_iOppProgress-1);
						}
					}
				});					
				return true;
			// Fills the player panels and clocks on the UI thread and sets PHASE_STARTING at the
			// end of that block, so paint starts the game only after the views are set.
			case START_GAME:
				if( phase == PHASE_SHOWRESULT ) return true;
				
				m_lStartTimeMove = System.currentTimeMillis();
				m_lStartTimePerMove = System.currentTimeMillis();
				
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {					
						
						// isAddButton ensures the online_game layout is inflated and added only
						// once, whether START_GAME or TABLE_PLAYING_STATUS arrives first.
						if( !isAddButton ) {
							m_OnlineGameView = Game.s_instance.getLayoutInflater().inflate(R.layout.online_game, null);
							Game.s_instance.AddLayout(m_OnlineGameView);
							if( m_MyPos != PosInTable.OBSERVERS ) {
								LinearLayout ll_host = (LinearLayout)Game.s_instance.findViewById(R.id.ll_host);
								ll_host.setVisibility(View.VISIBLE);
								TextView txtNameHost = (TextView)Game.s_instance.findViewById(R.id.name_host);
								txtNameHost.setBackgroundResource(R.drawable.bg_text);
								ImageView imgLevelHost = (ImageView)Game.s_instance.findViewById(R.id.img_host_level);
								ImageView imgIconHost = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
								RatingBar rtVote_host = (RatingBar)Game.s_instance.findViewById(R.id.rtVote_host);
								Utils.Debug("my name: " + Client.s_ThisUser.m_Info.Username);
								// The ll_host panel belongs to this player: the host sees host
								// data and the opponent sees opponent data; a name equal to this
								// user's is shown in yellow.
								if(m_MyPos == PosInTable.HOST){
									imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,"table"));
									
									if( m_strHostName == null ) m_strHostName = "";
									txtNameHost.setText(m_strHostName);
									if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username)) txtNameHost.setTextColor(Color.YELLOW);
									else txtNameHost.setTextColor(Color.WHITE);
									
									imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
									
									imgIconHost.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											v.startAnimation(Utils.GetFlashAnimation());
											get_quickAction(v,m_strHostName,m_iHostID);
										}
									});

									rtVote_host.setRating(m_fHostRatingPoint);
								}else{
									imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel,"table"));
									
									if( m_strOppName == null ) m_strOppName = "";
									txtNameHost.setText(m_strOppName);
									if (m_strOppName.equals(Client.s_ThisUser.m_Info.Username)) txtNameHost.setTextColor(Color.YELLOW);
									else txtNameHost.setTextColor(Color.WHITE);
									imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
									
									imgIconHost.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											v.startAnimation(Utils.GetFlashAnimation());
											get_quickAction(v,m_strOppName,m_iOppID);
										}
									});

									rtVote_host.setRating(m_fOppRatingPoint);
									
								}
							}
							isAddButton = true;
						}
						// Observers see the real host in ll_host.
						if( m_MyPos == PosInTable.OBSERVERS ){
							LinearLayout ll_host = (LinearLayout)Game.s_instance.findViewById(R.id.ll_host);
							ll_host.setVisibility(View.VISIBLE);
							TextView txtNameHost = (TextView)Game.s_instance.findViewById(R.id.name_host);
							txtNameHost.setBackgroundResource(R.drawable.bg_text);
							ImageView imgLevelHost = (ImageView)Game.s_instance.findViewById(R.id.img_host_level);
							ImageView imgIconHost = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
							RatingBar rtVote_host = (RatingBar)Game.s_instance.findViewById(R.id.rtVote_host);
							
							imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,"table"));
							
							if ( m_strHostName == null ) m_strHostName = "";
							txtNameHost.setText(m_strHostName);
							if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username)) txtNameHost.setTextColor(Color.YELLOW);
							else txtNameHost.setTextColor(Color.WHITE);
							imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
							
							imgIconHost.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v,m_strHostName,m_iHostID);
								}
							});
							rtVote_host.setRating(m_fHostRatingPoint);
						}
						LinearLayout ll_opp = (LinearLayout)Game.s_instance.findViewById(R.id.ll_opp1);
						ll_opp.setVisibility(View.VISIBLE);
						TextView txtNameOpp = (TextView)Game.s_instance.findViewById(R.id.name_opp);
						txtNameOpp.setBackgroundResource(R.drawable.bg_text);
						txtNameOpp.setTextColor(Color.WHITE);
						ImageView imgLevelOpp = (ImageView)Game.s_instance.findViewById(R.id.img_opp_level);
						ImageView imgIconOpp = (ImageView)Game.s_instance.findViewById(R.id.icon_opp);
						RatingBar rtVote_opp = (RatingBar)Game.s_instance.findViewById(R.id.rtVote_opp);
						// ll_opp1 shows the other seated player: the opponent for HOST and
						// observers, the host for OPP.
						if( m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS){
							if ( m_strOppName == null ) m_strOppName = "";
							txtNameOpp.setText(m_strOppName);
							imgLevelOpp.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel,"table"));
							imgIconOpp.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
							imgIconOpp.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v,m_strOppName,m_iOppID);
								}
							});
							rtVote_opp.setRating(m_fOppRatingPoint);
						}else{
							if ( m_strHostName == null ) m_strHostName = "";
							txtNameOpp.setText(m_strHostName);
							imgLevelOpp.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,"table"));
							imgIconOpp.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
							imgIconOpp.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v,m_strHostName,m_iHostID);
								}
							});
							rtVote_opp.setRating(m_fHostRatingPoint);
							
						}
						
						// Clock bars follow the same seat swap as in the MOVE case, with the
						// mover's bar and icon marked active.
						if( m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
							ProgressBar hostTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
							ProgressBar oppTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
							
							ImageView img_host_time = (ImageView)Game.s_instance.findViewById(R.id.img_host_time);
							ImageView img_opp_time = (ImageView)Game.s_instance.findViewById(R.id.img_opp_time);
							
							Rect bounds = hostTimer.getProgressDrawable().getBounds();
							if( m_Turn == Cons.Turn.HOST ) {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);
								
							}
							else {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);
							}
							
							hostTimer.getProgressDrawable().setBounds(bounds);
							oppTimer.getProgressDrawable().setBounds(bounds);
							
							hostTimer.setProgress(0);
							hostTimer.setProgress(m_iHostProgress);
							
							oppTimer.setProgress(0);
							oppTimer.setProgress(m_iOppProgress);
						} else {
							ProgressBar hostTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
							ProgressBar oppTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
							
							ImageView img_host_time = (ImageView)Game.s_instance.findViewById(R.id.img_opp_time);
							ImageView img_opp_time = (ImageView)Game.s_instance.findViewById(R.id.img_host_time);
							
							Rect bounds = oppTimer.getProgressDrawable().getBounds();
							if( m_Turn == Cons.Turn.HOST ) {								
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);
								
							}
								
							else {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);									
							}

							
							hostTimer.getProgressDrawable().setBounds(bounds);
							oppTimer.getProgressDrawable().setBounds(bounds);
							
							hostTimer.setProgress(m_iHostProgress-1);
							hostTimer.setProgress(m_iHostProgress+1);
							
							oppTimer.setProgress(m_iOppProgress-1);
							oppTimer.setProgress(m_iOppProgress+1);
						}
						
						phase = PHASE_STARTING;
					}
				});
				break;
			case PLAYER_INFO:
				if( phase == PHASE_SHOWRESULT ) return true;
				
				int id = (Integer) params.get("id");
				int level = (Integer) params.get(LEVEL);
				int[] user_rating = (int[]) params.get(RATING);
				final String username = (String) params.get(USERNAME);
				int useremotion = (Integer) params.get(EMOTION);
				
				if( id == m_iHostID ) {
					m_iHostLevel = level;
					m_iHostEmotion = useremotion;
					
					// Weighted average of star counts: counts [0, 0, 1, 2, 1] give (3 + 8 + 5) / 4
					// = 4.0; with all five counts zero the float division yields NaN.
					m_fHostRatingPoint = (user_rating[0]+user_rating[1]*2+user_rating[2]*3+user_rating[3]*4+user_rating[4]*5)/((user_rating[0]+user_rating[1]+user_rating[2]+user_rating[3]+user_rating[4])*1.0f);
				} else if( id == m_iOppID ) {
					m_iOppLevel = level;
					m_iOppEmotion = useremotion;
					
					m_fOppRatingPoint = (user_rating[0]+user_rating[1]*2+user_rating[2]*3+user_rating[3]*4+user_rating[4]*5)/((user_rating[0]+user_rating[1]+user_rating[2]+user_rating[3]+user_rating[4])*1.0f);
				} else {
					// Any other user id means someone joined: a note goes to the chat log, shown
					// as a popup outside PHASE_GETINFO and PHASE_SHOWRESULT, and a fresh list is
					// requested if the list dialog is open.
					if( id != Client.s_ThisUser.m_Info.ID ) {
						Game.s_instance.runOnUiThread(new Runnable() {
							public void run() {
								// The popup is suppressed in PHASE_GETINFO and PHASE_SHOWRESULT. The
								// chat log entry is added regardless.
								if( phase != PHASE_GETINFO && phase != PHASE_SHOWRESULT ) {
									ImageView img_chat = (ImageView)Game.s_instance.findViewById(R.id.imgChat);
									get_quickAction_Message(img_chat, username+" "+Text.pool[192],Cons.MessageType.INFO);
								}
								
								m_Chat.AddMessage(username+" "+Text.pool[192], null, Cons.MessageType.INFO);
								
								if(m_isShowDialog)
									Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
										public static final long	serialVersionUID	= 1L;
										{
											put(TABLEID, Client.s_ThisUser.m_iSectionID);
										}});
								
							}
						});
					}
				}
								
				return true;
			case CHANGE_EMOTION:
				if( phase == PHASE_SHOWRESULT ) return true;
				
				final int user_id = (Integer) params.get(USERID);
				final int emotion = (Integer) params.get(EMOTION);
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						if(m_isShowDialog)
							Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
								public static final long	serialVersionUID	= 1L;
								{
									put(TABLEID, Client.s_ThisUser.m_iSectionID);
								}});
						
						// Emotion icons follow the same seat swap as the panels: for OPP the
						// host's icon is icon_opp.
						if( m_MyPos == PosInTable.OBSERVERS || m_MyPos == PosInTable.HOST) {
							if( user_id == m_iHostID ) {
								ImageView icon_host = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
								icon_host.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							}else if( user_id == m_iOppID ) {
								ImageView icon_opp = (ImageView)Game.s_instance.findViewById(R.id.icon_opp);
								icon_opp.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							}
						} else {
							if( user_id == m_iHostID ) {
								ImageView icon_host = (ImageView)Game.s_instance.findViewById(R.id.icon_opp);
								icon_host.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							}else if( user_id == m_iOppID ) {
								ImageView icon_opp = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
								icon_opp.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							}
						}						
					}
				});
				return true;
			case PUBLIC_CHAT:
				final String chat_content = (String) params.get(CONTENT);
				final String chat_fromname = (String) params.get(FROMNAME);
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						ImageView icon_host = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
						ImageView icon_opp = (ImageView)Game.s_instance.findViewById(R.id.icon_opp);
						
						// Chat from a seated player pops out of that player's icon, allowing for
						// the OPP swap; anyone else's shows at the chat icon with the sender's
						// name in front.
						if( chat_fromname.equals(m_strHostName )) {						
							if( m_MyPos == PosInTable.OPP )
								get_quickAction_Message(icon_opp,Preprocess(chat_content),Cons.MessageType.PUBLIC);
							else
								get_quickAction_Message(icon_host,Preprocess(chat_content),Cons.MessageType.PUBLIC);
						} else if( chat_fromname.equals(m_strOppName)) {
							if( m_MyPos == PosInTable.OPP )
								get_quickAction_Message(icon_host,Preprocess(chat_content),Cons.MessageType.PUBLIC);
							else
								get_quickAction_Message(icon_opp,Preprocess(chat_content),Cons.MessageType.PUBLIC);
						} else {
							ImageView img_chat = (ImageView)Game.s_instance.findViewById(R.id.imgChat);
							get_quickAction_Message(img_chat,Preprocess("["+chat_fromname+"]: "+chat_content),Cons.MessageType.PUBLIC);
						}
					}
				});
				
				return true;
			case PRIVATE_CHAT:
				final String content = (String) params.get(CONTENT);
				final String fromname = (String) params.get(FROMNAME);
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						ImageView icon_host = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
						ImageView icon_opp = (ImageView)Game.s_instance.findViewById(R.id.icon_opp);
						
						if( fromname.equals(m_strHostName )) {	
							if( m_MyPos == PosInTable.OPP )
								get_quickAction_Message(icon_opp,Preprocess(content),Cons.MessageType.PRIVATE);
							else
								get_quickAction_Message(icon_host,Preprocess(content),Cons.MessageType.PRIVATE);
						} else if( fromname.equals(m_strOppName)) {
							if( m_MyPos == PosInTable.OPP )
								get_quickAction_Message(icon_host,Preprocess(content),Cons.MessageType.PRIVATE);
							else
								get_quickAction_Message(icon_opp,Preprocess(content),Cons.MessageType.PRIVATE);
						} else {
							ImageView img_chat = (ImageView)Game.s_instance.findViewById(R.id.imgChat);
							get_quickAction_Message(img_chat,Preprocess("["+fromname+"]: "+content),Cons.MessageType.PRIVATE);
						}
					}
				});
				
				return true;
			case USERS_IN_TABLE:
				if( phase == PHASE_SHOWRESULT ) return true;
				
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						// The arrays are replaced on the UI thread, where the adapter reads them.
						useridlist = (int[])params.get(USERIDLIST);
						usernamelist = (String[])params.get(USERNAMELIST);
						userlevellist = (int[])params.get(USERLEVELLIST);
						useremotionlist = (int[])params.get(USER_EMOTION_LIST);
						if( m_isShowDialog ) {
							TextView txtUserListTitle = (TextView)m_List_User.findViewById(R.id.txtFriendListTitle);
							ListView UserList = (ListView)m_List_User.findViewById(R.id.FriendList);
							if( UserList != null ) {
								UserAdapter adapter = (UserAdapter)UserList.getAdapter();
								if( adapter != null ) {
									adapter.notifyDataSetChanged();
									txtUserListTitle.setText(Text.pool[170]+" ("+adapter.getCount()+")");
								}
							}
						} else {
							create_ListUser_Dialog();
						}
					}
				});
				return true;
			case TABLE_INFO:
				if( phase == PHASE_SHOWRESULT ) return true;
				
				useridlist = (int[])params.get(USERIDLIST);
				usernamelist = (String[])params.get(USERNAMELIST);
				
				// The first two entries are taken as host and opponent; names are filled only
				// where still empty.
				m_iHostID = useridlist[0];
				m_iOppID = useridlist[1];
				
				if( m_strHostName.equals( "" )) m_strHostName = usernamelist[0];
				if( m_strOppName.equals( "" )) m_strOppName = usernamelist[1];
				
				return true;
			case TIME_PER_GAME:
				if( phase == PHASE_SHOWRESULT ) return true;
				
				m_iTimePerGame = (Integer)params.get("timepergame");
				
				return true;
			case TIME_PER_MOVE:
				if( phase == PHASE_SHOWRESULT ) return true;
				
				m_iTimePerMove = (Integer)params.get("timepermove");
				
				return true;
			case USER_OUT: {
				if( phase == PHASE_SHOWRESULT ) return true;
				// Without a user list from USERS_IN_TABLE or TABLE_INFO there is nothing to
				// look the id up in.
				if( useridlist == null ) return true;
				
				int user_out_id = (Integer)params.get("userid");
				
				int i;
				// Finds the leaving user's index; an id missing from the list shows nothing.
				for(i=0; i<useridlist.length; i++) {
					if( user_out_id == useridlist[i] ) break;
				}
				if(i<useridlist.length) {				
					final String username1 = usernamelist[i];
					if( user_out_id != Client.s_ThisUser.m_Info.ID ) {
						Game.s_instance.runOnUiThread(new Runnable() {
							public void run() {
								// The popup waits until the game layout exists (isAddButton) and
								// is skipped in PHASE_GETINFO and PHASE_SHOWRESULT.
								if( isAddButton && phase != PHASE_GETINFO && phase != PHASE_SHOWRESULT) {
									Utils.Debug(phase+"");
									ImageView img_chat = (ImageView)Game.s_instance.findViewById(R.id.imgChat);
									get_quickAction_Message(img_chat,username1+" "+Text.pool[193],Cons.MessageType.INFO);
								}
								m_Chat.AddMessage(username1+" "+Text.pool[193], null, Cons.MessageType.INFO);
								if(m_isShowDialog)
									Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
										public static final long	serialVersionUID	= 1L;
										{
											put(TABLEID, Client.s_ThisUser.m_iSectionID);
										}});
							}
						});
					}
				}
				return true;
			}
			case READY:
				if( phase == PHASE_SHOWRESULT ) return true;
				
				// Only observers take the side to move and orientation from READY; seated players
				// keep theirs. The case breaks rather than returning, so the method returns false.
				if( m_MyPos == PosInTable.OBSERVERS ) {
					m_Turn = Cons.Turn.values()[(Integer)params.get("turn")];
					m_iHostProgress = 100;
					m_iOppProgress = 100;
					if( (m_Turn == Cons.Turn.OPP && m_MyPos == PosInTable.HOST) ||
						(m_Turn == Cons.Turn.HOST && m_MyPos == PosInTable.OPP) ||
						(m_Turn == Cons.Turn.OPP && m_MyPos == PosInTable.OBSERVERS)) {
						flipped = true;
					} else {
						flipped = false;
					}
				}
				break;
			case HAS_BEEN_KICKED:
				// Only PHASE_EXITTING and PHASE_SHOWRESULT mark the user as kicked. The HAS_BEEN_KICKED
				// message is consumed in every phase.
				if( phase == PHASE_EXITTING || phase == PHASE_SHOWRESULT )
					m_HasbeenKicked = true;
				return true;
			case END_GAME:
				if( phase == PHASE_SHOWRESULT ) return true;
				
				// The user list closes so the result has the screen.
				if( m_isShowDialog)
					m_List_User.cancel();
				// In PHASE_GETINFO a fixed popup with the "gameover" tag replaces the result. No
				// result fields are read.
				if( phase == PHASE_GETINFO ) {
					
					Game.s_instance.ShowPopUp(Text.pool[127], Text.pool[136],PopUpType.SHOW_INFO,PopUpTitle.INFO,"gameover");
					return true;
				}
					
				// Result and reason arrive as ordinals and the changes as Long values; a reason,
				// when present, is placed before the result line next to the name of the player
				// who did not win.
				Cons.Result result = Cons.Result.values()[(Integer)params.get(RESULT)];
				
				host_money_change = (Long)params.get(HOST_MONEY_CHANGE);
				host_exp_change = (Long)params.get(HOST_EXP_CHANGE);
				
				
				
				opp_money_change = (Long)params.get(OPP_MONEY_CHANGE);
				opp_exp_change = (Long)params.get(OPP_EXP_CHANGE);
				
				String stReason = "";
				
				if( params.containsKey(REASON)) {
					Cons.Reason reason = Cons.Reason.values()[(Integer)params.get(REASON)];
					stReason = Utils.GetReasonText(reason);
				}
				
				switch (result) {
				case HOST_WIN:
					message = Font.replaceWithValue(Text.pool[125], new String[]{m_strHostName});
					if( !stReason.equals("") )
						message = "<b>"+m_strOppName+"</b> "+stReason+"<br><br>"+message;
					break;
				case OPP_WIN:
					message = Font.replaceWithValue(Text.pool[125], new String[]{m_strOppName});
					if( !stReason.equals("") )
						message = "<b>"+m_strHostName+"</b> "+stReason+"<br><br>"+message;					
					break;
				case DRAW:
					message = Text.pool[3];					
					break;
				default:
					break;
				}
				ShowResult();
				return true;
			case REQUEST_DRAW:
				if( phase == PHASE_SHOWRESULT ) return true;
				
				String oppName;
				if( m_MyPos == Cons.PosInTable.HOST )
					oppName = m_strOppName;
				else
					oppName = m_strHostName;
				// Popup tagged "draw_request"; OnPopUpEnd answers with REPLY_DRAW_REQUEST and the
				// choice.
				Game.s_instance.ShowPopUp(Text.pool[201],Font.replaceWithValue(Text.pool[134], new String[]{oppName}), PopUpType.DIALOG,PopUpTitle.DIALOG,"draw_request");
				return true;
			case REPLY_DRAW_REQUEST:
				if( phase == PHASE_SHOWRESULT ) return true;
				
				String name = (m_MyPos == Cons.PosInTable.HOST ? m_strOppName : m_strHostName);
				Game.s_instance.ShowPopUp(Text.pool[201],Font.replaceWithValue(Text.pool[135], new String[]{name}),PopUpType.SHOW_INFO,PopUpTitle.INFO,null);
				return true;
			case TABLE_PLAYING_STATUS: {
				// Set before the phase check, so even in PHASE_SHOWRESULT this message lifts the
				// m_isHaveInfo gate.
				m_isHaveInfo = true;
				if( phase == PHASE_SHOWRESULT ) return true;
				
				// Catches up a game already in progress. m_iTimePerGame must already be non-zero,
				// or the percentage divisions below throw.
				m_Turn = Cons.Turn.values()[(Integer)params.get("turn")];
				
				m_iHostTime = (Integer)params.get(HOSTTIME);
				m_iOppTime = (Integer)params.get(OPPTIME);
				
				int movetime = (Integer) params.get(MOVE_TIME);
				
				m_iHostProgress = 100* ( m_iTimePerGame-m_iHostTime ) / m_iTimePerGame;
				m_iOppProgress = 100* ( m_iTimePerGame-m_iOppTime ) / m_iTimePerGame;
				
				m_lStartTimeMove = System.currentTimeMillis();
				// The per-move clock is backdated by the seconds the current move has already
				// taken, so 12 seconds makes update count from 12.
				m_lStartTimePerMove = System.currentTimeMillis()-movetime*1000;
				
				int[] moveList = (int[])params.get(MOVE_LIST);
				// Orientation comes from move-count parity and turn: an empty or even list with
				// OPP to move flips, and an odd list with HOST to move flips; this path sets
				// flipped only to true.
				if( moveList == null || moveList.length%2==0) {
					if( m_Turn == Cons.Turn.OPP ) {
						flipped = true;
					}
				} else {
					if( m_Turn == Cons.Turn.HOST ) {
						flipped = true;
					}
				}
				
				if( moveList != null ) {
					for( int i : moveList ) {
						// Moves arrive as signed 16-bit values, so -30000 becomes 35536; Move
						// checks legality before applying each one.
						if( i < 0 ) i += 65536;
						Move(i);
					}
				}
				
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						// Adds the layout if no earlier path did, then fills both panels and
						// clocks and starts the game with PHASE_STARTING and the start sound.
						if( !isAddButton ) {
							Utils.Debug("step2");
							m_OnlineGameView = Game.s_instance.getLayoutInflater().inflate(R.layout.online_game, null);
							Game.s_instance.AddLayout(m_OnlineGameView);
							
							LinearLayout ll_opp = (LinearLayout)Game.s_instance.findViewById(R.id.ll_opp1);
							ll_opp.setVisibility(View.VISIBLE);
							isAddButton = true;
						}	
						if( m_MyPos == PosInTable.OBSERVERS ) {
							LinearLayout ll_host = (LinearLayout)Game.s_instance.findViewById(R.id.ll_host);
							ll_host.setVisibility(View.VISIBLE);
							TextView txtNameHost = (TextView)Game.s_instance.findViewById(R.id.name_host);
							txtNameHost.setBackgroundResource(R.drawable.bg_text);
							
							ImageView imgLevelHost = (ImageView)Game.s_instance.findViewById(R.id.img_host_level);
							ImageView imgIconHost = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
							
							imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,"table"));
							
							txtNameHost.setText(m_strHostName);
							if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username)) txtNameHost.setTextColor(Color.YELLOW);
							else txtNameHost.setTextColor(Color.WHITE);
							imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
							
							imgIconHost.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v,m_strHostName,m_iHostID);
								}
							});
							RatingBar rtVote_host = (RatingBar)Game.s_instance.findViewById(R.id.rtVote_host);
							rtVote_host.setRating(m_fHostRatingPoint);
						}
						LinearLayout ll_opp = (LinearLayout)Game.s_instance.findViewById(R.id.ll_opp1);
						ll_opp.setVisibility(View.VISIBLE);
						TextView txtNameOpp = (TextView)Game.s_instance.findViewById(R.id.name_opp);
						txtNameOpp.setBackgroundResource(R.drawable.bg_text);
						txtNameOpp.setTextColor(Color.WHITE);
						ImageView imgLevelOpp = (ImageView)Game.s_instance.findViewById(R.id.img_opp_level);
						ImageView imgIconOpp = (ImageView)Game.s_instance.findViewById(R.id.icon_opp);
						
						RatingBar rtVote_opp = (RatingBar)Game.s_instance.findViewById(R.id.rtVote_opp);
						
						txtNameOpp.setText(m_strOppName);
						imgLevelOpp.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel,"table"));
						imgIconOpp.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
						imgIconOpp.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								v.startAnimation(Utils.GetFlashAnimation());
								get_quickAction(v,m_strOppName,m_iOppID);
							}
						});
						rtVote_opp.setRating(m_fOppRatingPoint);
						
						ProgressBar hostTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
						ProgressBar oppTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
						
						ImageView img_host_time = (ImageView)Game.s_instance.findViewById(R.id.img_host_time);
						ImageView img_opp_time = (ImageView)Game.s_instance.findViewById(R.id.img_opp_time);
						
						Rect bounds = hostTimer.getProgressDrawable().getBounds();
						if( m_Turn == Cons.Turn.HOST ) {
							hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
							oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
							img_host_time.setBackgroundResource(R.drawable.time_active);
							img_opp_time.setBackgroundResource(R.drawable.time);
						}
						else {
							hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
							oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
							img_host_time.setBackgroundResource(R.drawable.time);
							img_opp_time.setBackgroundResource(R.drawable.time_active);
						}
						
						hostTimer.getProgressDrawable().setBounds(bounds);
						oppTimer.getProgressDrawable().setBounds(bounds);
						
						hostTimer.setProgress(m_iHostProgress-1);
						hostTimer.setProgress(m_iHostProgress+1);
						
						oppTimer.setProgress(m_iOppProgress-1);
						oppTimer.setProgress(m_iOppProgress+1);
						
						phase = PHASE_STARTING;
						m_sndNewGame.play();
					}
				});
				
				return true;
			}
			default:
				break;
		}
		return false;		
	}

	/**
	 * Builds a menu for the player given by name and id: other users get chat and, unless already
	 * a friend, add friend; this user, when seated, gets emotion; everyone gets info; the host
	 * also gets kick for anyone but the opponent and himself.
	 */
	private void get_quickAction(View v, final String name, final int id) {
		m_QuickAction = new QuickAction(m_OnlineGameView.getContext(), 1);

		if (!Client.s_ThisUser.m_Info.Username.equals(name)) {
			m_QuickAction
					.addActionItem(new ActionItem(
							Screen_Table.PlayerAction.CHAT.ordinal(),
							Text.pool[59],
							Game.s_instance.getResources().getDrawable(
									R.drawable.chat_friend)));
			FriendInfo[] friends = Client.s_FriendList;
			boolean isFriend = false;
			if (friends != null) {
				for (int i = 0; i < friends.length; i++) {
					if (id == friends[i].id) {
						isFriend = true;
						break;
					}
				}
			}
			if (isFriend == false) {
				m_QuickAction
						.addActionItem(new ActionItem(
								Screen_Table.PlayerAction.ADD_FRIEND.ordinal(),
								Text.pool[61],
								Game.s_instance.getResources().getDrawable(
										R.drawable.add_friend)));
			}
		}else if(Client.s_ThisUser.m_Info.Username.equals(name) && m_MyPos != Cons.PosInTable.OBSERVERS){
			m_QuickAction
			.addActionItem(new ActionItem(
					Screen_Table.PlayerAction.EMOTION.ordinal(),
					Text.pool[191],
					Game.s_instance.getResources().getDrawable(
							R.drawable.popo67)));
		}

		m_QuickAction.addActionItem(new ActionItem(Screen_Table.PlayerAction.INFO.ordinal(),
				Text.pool[62], Game.s_instance.getResources().getDrawable(
						R.drawable.user_online)));

		if (m_MyPos == Cons.PosInTable.HOST && id != m_iOppID && !Client.s_ThisUser.m_Info.Username.equals(name)) {
			m_QuickAction.addActionItem(new ActionItem(
					Screen_Table.PlayerAction.KICK.ordinal(), Text.pool[174], Game.s_instance
							.getResources().getDrawable(R.drawable.del_friend)));
		}

		m_QuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction quickAction, int pos,
							int actionId) {

						// Action ids are Screen_Table.PlayerAction ordinals.
						switch (Screen_Table.PlayerAction.values()[actionId]) {
						case INFO:
							// m_isPlayerInfo marks that an info reply is awaited, and a status
							// popup waits with it.
							m_isPlayerInfo = true;
							Game.s_instance.ShowPopUp(null,
									Font.replaceWithValue(Text.pool[65],
											new String[] { name }),
									PopUpType.SHOW_STATUS, null,
									"GetPlayerInTableInfo");
							Client.SendMessage(Protocol.GET_PLAYER_INFO,
									new HashMap<String, Object>() {
										public static final long serialVersionUID = 1L;

										{
											put("userid", id);
										}
									});
							break;

						case CHAT:
							m_Chat.Show(name);
							break;
						case KICK:
							Client.SendMessage(
									Protocol.REQUEST_KICK,
									new HashMap<String, Object>() {
										public static final long serialVersionUID = 1L;

										{
											put("userid", id);
										}
									});
							break;
						case EMOTION:
							Game.s_instance.runOnUiThread(new Runnable() {
								public void run() {
									m_dlgEmotion = new Dialog(Game.s_instance,
											R.style.DialogSlideAnim);
									m_dlgEmotion
											.requestWindowFeature(Window.FEATURE_NO_TITLE);
									m_dlgEmotion
											.getWindow()
											.setBackgroundDrawable(
													new ColorDrawable(
															android.graphics.Color.TRANSPARENT));
									m_dlgEmotion.setContentView(R.layout.emotion);

									GridView gridView = (GridView) m_dlgEmotion
											.findViewById(R.id.gridView1);
									// Forty-eight labels "#1" to "#48"; the tapped grid position
									// is sent as the emotion number.
									String[] text = new String[48];
									for (int i = 0; i < 48; i++) {
										text[i] = "#" + (i + 1);
									}
									gridView.setAdapter(new Chat.ImageAdapter(Game.s_instance, text));
									gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View v,
												final int position, long id) {
											Client.SendMessage(
													Protocol.REQUEST_CHANGE_EMOTION,
													new HashMap<String, Object>() {
														public static final long serialVersionUID = 1L;

														{
															put("emotion",
																	position);
														}
													});
											m_dlgEmotion.cancel();
										}
									});
									m_dlgEmotion.show();

								}
							});

							break;
						case ADD_FRIEND:
							// A repeat request to the same id as the last one shows an error
							// instead of being sent again.
							if (id_of_add_friend == id)
								Game.s_instance.ShowPopUp(Text.pool[61],
										Text.pool[496], PopUpType.SHOW_INFO,
										PopUpTitle.ERROR, "cancel");
							else {
								id_of_add_friend = id;
								Game.s_instance
										.ShowPopUp(
												Text.pool[61],
												Font.replaceWithValue(
														Text.pool[194],
														new String[] { name }),
												PopUpType.SHOW_INFO,
												PopUpTitle.INFO,
												"waitingfeedback");
								Utils.Sleep(1000);
								Client.SendMessage(
										Protocol.REQUEST_ADD_FRIEND,
										new HashMap<String, Object>() {
											public static final long serialVersionUID = 1L;

											{
												put("friendid", id);
												put("friendname", name);
											}

										});
							}
							break;
						default:
							break;
						}

					}
				});

		m_QuickAction.show(v);
	}

	/**
	 * Applies a move with no animation or network traffic, used to replay TABLE_PLAYING_STATUS;
	 * returns false when the move is illegal or makeMove refuses it.
	 */
	public boolean Move(int mv) {
		if (search.pos.legalMove(mv)) {
			// piece on the destination square before the move (non-zero means a capture)
			int pc = search.pos.squares[Position.DST(mv)];

			if (search.pos.makeMove(mv)) {
				if (pc > 0)
					search.pos.setIrrev();

				m_MoveList.add(mv);
				return true;
			}
		}

		return false;
	}

	@Override
	public void OnTouch(Input.TouchEvent touchEvent) {
		super.OnTouch(touchEvent);
		// Touches are ignored while a move is pending, for observers, when it is not this seat's
		// turn, and in PHASE_EXITTING and PHASE_SHOWRESULT.
		if (moveFlag || m_MyPos == Cons.PosInTable.OBSERVERS || (m_Turn == Cons.Turn.HOST && m_MyPos != Cons.PosInTable.HOST) || (m_Turn == Cons.Turn.OPP && m_MyPos != Cons.PosInTable.OPP) || phase == PHASE_EXITTING || phase == PHASE_SHOWRESULT)
			return;
		if (touchEvent.type == 1) {
			// Only type 1 events reach here, rounded to the nearest cell as for the crosshair;
			// cells outside 0..8 by 0..9 are ignored, but m_TouchEvent is still cleared.
			int x = (touchEvent.x - left + squareWidth / 2) / squareWidth;
			int y = (touchEvent.y - top + squareHeight / 2) / squareHeight;
			if (x >= 0 && y >= 0 && x <= 8 && y <= 9) {
				cursorX = x;
				cursorY = y;
				clickSquare();
			}

			m_TouchEvent = null;

		}

	}

	/**
	 * Per-frame logic under the m_State lock: refresh the ping icon when its category changes, add
	 * the layout on the first frame, and on later frames either rebuild after isReset or run the
	 * per-move clock in PHASE_WAITING.
	 */
	@Override
	public void update(float deltaTime) {
		synchronized (m_State) {
			super.update(deltaTime);

			if (Utils.GetPingType(Client.GetPingTime())
					!= Utils.GetPingType(m_iCurrPingTime)) {
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						ImageView imgConnect = (ImageView) Game.s_instance
								.findViewById(R.id.imgConnect);
						if (imgConnect != null) {
							switch (Utils.GetPingType(Client.GetPingTime())) {
							case android.graphics.Color.GREEN:
								imgConnect
										.setImageResource(R.drawable.ketnoi_xanh);
								break;

							case android.graphics.Color.YELLOW:
								imgConnect
										.setImageResource(R.drawable.ketnoi_vang);
								break;

							case android.graphics.Color.RED:
								imgConnect
										.setImageResource(R.drawable.ketnoi_do);
								break;
							}
						}
					}
				});
			}
			m_iCurrPingTime = Client.s_iPingTime;
			// The layout is inflated once, before any reset or timer handling; the else branch runs
			// from the next frame.
			if (!isAddButton) {
				// The flag is set before posting, so later frames take the else branch even if the
				// runnable has not run yet.
				isAddButton = true;
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						m_OnlineGameView = Game.s_instance.getLayoutInflater()
								.inflate(R.layout.online_game, null);
						Game.s_instance.AddLayout(m_OnlineGameView);
						// Only seated players get the ll_host panel, and it shows their own name,
						// level, emotion and rating.
						if (m_MyPos != Cons.PosInTable.OBSERVERS) {
							((LinearLayout) Game.s_instance
									.findViewById(R.id.ll_host))
									.setVisibility(View.VISIBLE);
							TextView txtNameHost = (TextView) Game.s_instance
									.findViewById(R.id.name_host);
							txtNameHost.setBackgroundResource(R.drawable.bg_text);
							ImageView imgLevelHost = ((ImageView) Game.s_instance
									.findViewById(R.id.img_host_level));
							ImageView imgIconHost = ((ImageView) Game.s_instance
									.findViewById(R.id.icon_host));
							RatingBar rtVote_host = (RatingBar) Game.s_instance
									.findViewById(R.id.rtVote_host);
							if (m_MyPos == Cons.PosInTable.HOST) {
								imgLevelHost.setBackgroundResource(Utils
										.GetLevelImageResourceId(m_iHostLevel,
												"table"));
								txtNameHost.setText(m_strHostName);
								if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username))
									txtNameHost
											.setTextColor(android.graphics.Color.YELLOW);
								else
									txtNameHost
											.setTextColor(android.graphics.Color.WHITE);
								imgIconHost.setImageDrawable(Chat
										.GetEmotionDrawable(m_iHostEmotion));
								imgIconHost
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												v.startAnimation(Utils
														.GetFlashAnimation());

												get_quickAction(v,
														m_strHostName,
														m_iHostID);
											}
										});
								rtVote_host.setRating(m_fHostRatingPoint);
							} else {
								imgLevelHost.setBackgroundResource(Utils
										.GetLevelImageResourceId(m_iOppLevel,
												"table"));
								txtNameHost.setText(m_strOppName);
								if (m_strOppName.equals(Client.s_ThisUser.m_Info.Username))
									txtNameHost
											.setTextColor(android.graphics.Color.YELLOW);
								else
									txtNameHost
											.setTextColor(android.graphics.Color.WHITE);
								imgIconHost.setImageDrawable(Chat
										.GetEmotionDrawable(m_iOppEmotion));
								imgIconHost
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												v.startAnimation(Utils
														.GetFlashAnimation());

												get_quickAction(v,
														m_strOppName, m_iOppID);
											}
										});
								rtVote_host.setRating(m_fOppRatingPoint);
							}
							isAddButton = true;
						}
					}
				});
			} else {
				if (isReset) {
					isReset = false;
					// Repeats reset's steps without sending IS_READY and without touching phase,
					// which initVar sets to PHASE_STARTING.
					initVar();
					responseSound = -999;
					moveFlag = false;
					currY = -1;
					currX = -1;
					cursorY = 7;
					cursorX = 7;
					mvLast = 0;
					sqSelected = 0;
					undo.refresh();

					search.pos.fromFen(Position.STARTUP_FEN[0]);
					byte[] data = new byte[512];
					for (int i = 0; i < 512; i++) {
						if (i < 256)
							data[i] = rsData[i];
						else
							data[i] = search.pos.squares[i - 256];
					}

					undo.add(data, 0, 0);

				} else if (phase == PHASE_WAITING) {
					// Remaining per-move percent: a 60-second limit with 15 seconds spent gives 45
					// * 100 / 60 = 75; once the time is used up it stays at 0.
					int movetimeMax = (int)((System.currentTimeMillis() - m_lStartTimeMove) / 1000);
					int movetime = (int)((System.currentTimeMillis() - m_lStartTimePerMove) / 1000);
					int movetimeRemain = m_iTimePerMove - movetime;
					int progress = 0;
					if (movetimeRemain > 0)
					{	
						progress = movetimeRemain * 100 / m_iTimePerMove;
					}
					
					if (progress != m_iMoveProgress)
					{
						m_iMoveProgress = progress;
						// The mover's per-turn bar is updated, with the same host and opponent
						// swap for OPP as elsewhere.
						Game.s_instance.runOnUiThread(new Runnable() {
							public void run() {
								if (m_Turn == Cons.Turn.HOST) {
									if (m_MyPos == Cons.PosInTable.HOST || m_MyPos == Cons.PosInTable.OBSERVERS) {
										ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgHostTimerPerTurn);
										if (Timer != null) {
											Timer.setProgress(m_iMoveProgress);
										}
									} else {
										ProgressBar Timer  = (ProgressBar) Game.s_instance.findViewById(R.id.pgOppTimerPerTurn);
										if (Timer != null) {
											Timer.setProgress(m_iMoveProgress);
										}
									}
								} else {
									if (m_MyPos == Cons.PosInTable.HOST || m_MyPos == Cons.PosInTable.OBSERVERS) {
										ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgOppTimerPerTurn);
										if (Timer != null) {
											Timer.setProgress(m_iMoveProgress);
										}
									} else {
										ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgHostTimerPerTurn);
										if (Timer != null) {
											Timer.setProgress(m_iMoveProgress);
										}
									}
								}
							}
						});	
					}							
				}
			}
			}
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	/**
	 * Stops the end-game music, frees this screen's assets, removes the layout and closes dialogs
	 * on the UI thread.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if(m_sndEndGame != null && m_sndEndGame.isPlaying())
			m_sndEndGame.stop();
		
		Assets.FreeResource(Cons.SCREEN.ONLINE_GAME);
		Game.s_instance.RemoveLayout();
		
		Game.s_renderView.setZOrderOnTop(false);
		CloseDialog();
	}
	
	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) {
		// Back asks to leave through a popup tagged "end".
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Game.s_instance.ShowPopUp(
						Text.pool[167],
						Text.pool[200],
						PopUpType.DIALOG, PopUpTitle.DIALOG,
						"end");
				break;
		}
	}
	
	/**
	 * Khử popup
	 */
	@Override
	public void OnPopUpEnd(PopUpResult res) {
		// Routes popup answers by the caller tag set when each popup was shown.
		super.OnPopUpEnd(res);
		if (res == null || res.getCallerName() == null)
			return;

		// Leaving asks the server to move to the room section; the room id is the table id divided
		// by 100, so 1205 gives 12. Without a connection the login screen loads instead.
		if (res.getCallerName() == "end") {
			if (res.getChosenIcon() == PopUpIcon.OK) {
				if (!Connector.IsConnected()) {
					Screen_Loading loadingScreen = new Screen_Loading();
					loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
					Game.s_instance.setScreen(loadingScreen);
				} else {
					Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
						private static final long serialVersionUID = 1L;
						{
							put("section", Section.ROOM.ordinal());
							put("sectionID", Client.s_ThisUser.m_iSectionID / 100);
						}
					});
					Game.s_instance.show_ad();
				}
			}
		} else if (res.getCallerName() == "goout") {
			if (res.getChosenIcon() == PopUpIcon.OK) {
				if (!Connector.IsConnected()) {
					Screen_Loading loadingScreen = new Screen_Loading();
					loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
					Game.s_instance.setScreen(loadingScreen);
				} else {
					Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
						private static final long serialVersionUID = 1L;
						{
							put("section", Section.ROOM.ordinal());
							put("sectionID", Client.s_ThisUser.m_iSectionID / 100);
						}
					});
					Game.s_instance.show_ad();
				}
			}
		} else if (res.getCallerName() == "disconnect") {
			// Disconnects if still connected and loads the login screen.
			if (res.getChosenIcon() == PopUpIcon.OK) {
				if (Connector.IsConnected()) {
					Connector.Disconnect();
				}

				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
				Game.s_instance.setScreen(loadingScreen);
			}
		} else if (res.getCallerName() == "inputfilename") {
			if (res.getChosenIcon() == PopUpIcon.OK) {
				SaveReplay(res.getInput());
			}
		} else if (res.getCallerName().equals("cancel_load_userintable")) {
			// This runs whatever icon was chosen. When connected it needs m_List_User to have been
			// created; cancel also clears m_isShowDialog.
			if (!Connector.IsConnected()) {
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
				Game.s_instance.setScreen(loadingScreen);
			} else {
				m_List_User.cancel();
			}
		} else if (res.getCallerName().equals("draw_request")) {
			if (res.getChosenIcon() == PopUpIcon.OK) {// Neu dông ý
				Client.SendMessage(Protocol.REPLY_DRAW_REQUEST, new HashMap<String, Object>() {
					private static final long serialVersionUID = 1L;
					{
						put("isaccepted", true);
					}
				});
			} else {// Neu không
					// đồng ý
				Client.SendMessage(Protocol.REPLY_DRAW_REQUEST, new HashMap<String, Object>() {
					private static final long serialVersionUID = 1L;
					{
						put("isaccepted", false);
					}
				});
			}
		} else if (res.getCallerName().equals("gameover")) {
			// After the game-over notice the table screen loads, whatever icon was chosen.
			Screen_Loading loadingScreen = new Screen_Loading();
			loadingScreen.initLoading(Cons.SCREEN.TABLE, false);
			Game.s_instance.setScreen(loadingScreen);
		}
	}
	
	/**
	 * Writes m_MoveList to a file under external storage, ordering the two names by how the board
	 * was shown; on success the save button is hidden, and any exception shows an error popup.
	 */
	public void SaveReplay(String filename) {
		
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File (sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoTuong");
		dir.mkdirs();
		File file = new File(dir, filename);
		
		String hostname;
		String oppname;
		
		if(m_MyPos == Cons.PosInTable.HOST || m_MyPos ==  Cons.PosInTable.OBSERVERS) {
			if(!flipped) {
				hostname = m_strHostName;
				oppname = m_strOppName;
			}
			else {
				hostname = m_strOppName;
				oppname = m_strHostName;
			}
		} else {
			if(flipped) {
				hostname = m_strHostName;
				oppname = m_strOppName;
			}
			else {
				hostname = m_strOppName;
				oppname = m_strHostName;
			}
		}
		
		try {
			// The canonical path must stay inside the replay folder, so a name such as "../x"
			// throws and ends in the error popup.
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
				throw new IOException(filename);
			FileOutputStream out =  new FileOutputStream(file);
			// Magic string | RED_NAME | "!@#):>" | BLACK_NAME | "!@#):>" | MOVE_LOG
			// names in UTF-16LE, 2 bytes per move (low byte first)
			out.write("LVClassicReplay".getBytes());
			out.write(hostname.getBytes("UTF-16LE"));
			out.write('!');
			out.write('@');
			out.write('#');
			out.write(')');
			out.write(':');
			out.write('>');
			out.write(oppname.getBytes("UTF-16LE"));
			out.write('!');
			out.write('@');
			out.write('#');
			out.write(')');
			out.write(':');
			out.write('>');
			
			// Each move takes two bytes, low byte first: 0x1A35 writes 0x35 then 0x1A, and bits
			// above the low 16 are dropped.
			for(int move : m_MoveList) {
				int low_byte = move & 0xFF;
				out.write(low_byte);
				int high_byte = move >> 8 & 0xFF;
				out.write(high_byte);
			}
			
			out.close();
			Game.s_instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Button btnSave = (Button)m_dlgResult.findViewById(R.id.btnSave);
					btnSave.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			Game.s_instance.ShowPopUp(
					Text.pool[120],
					Text.pool[121],
					PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
			e.printStackTrace();
		}	
	}
	
	/**
	 * Plays the end music, enters PHASE_SHOWRESULT, clears the saved replay and builds the result
	 * dialog on the UI thread. Closing it sends observers to the table screen, or replays
	 * m_DelayedMessage if they were kicked, and takes seated players to the vote dialog.
	 */
	private void ShowResult() {
					
		if(m_sndEndGame != null)
			m_sndEndGame.play();
			
		phase = PHASE_SHOWRESULT;
		Game.s_instance.Clear("CCReplay", SaveLoadData.Type.STRING);
		Game.s_instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				m_dlgResult = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
	    		m_dlgResult.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		m_dlgResult.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    		Rect displayRectangle = new Rect();
	            Window window = Game.s_instance.getWindow();
	            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
	    		m_dlgResult.setContentView(R.layout.online_game_result);
	    		
	    		m_dlgResult.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						m_dlgResult.dismiss();
						
						if(m_MyPos == Cons.PosInTable.OBSERVERS) {
							if(m_HasbeenKicked) {
								m_HasbeenKicked = false;
								((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
							}	
							else {
								Screen_Loading loadingScreen = new Screen_Loading();
						    	loadingScreen.initLoading(Cons.SCREEN.TABLE, false);
						    	Game.s_instance.setScreen(loadingScreen);
						    	Game.s_instance.show_ad();
							}
						} else {
							ShowVoteDialog();
						}					
					}
				});
	    		
	    		TextView txtResultTitle = (TextView)m_dlgResult.findViewById(R.id.txtTitle);
	    		txtResultTitle.setText(Text.pool[127]);
	    		
	    		TextView txtResult = (TextView)m_dlgResult.findViewById(R.id.txtResult);
	    		txtResult.setText(Html.fromHtml(message));
	    		
	    		// Exp and money changes get a + when zero or more, so 0 shows as +0 and -20 as
	    		// -20.
	    		String statisticsResult = Font.replaceWithValue(Text.pool[126], new Object[] {
	    				m_strHostName, 
	    				host_exp_change >= 0 ? "+" + host_exp_change : host_exp_change,
	    				host_money_change >= 0 ? "+" + host_money_change : host_money_change,
	    				m_strOppName, 
	    				opp_exp_change >= 0 ? "+" + opp_exp_change : opp_exp_change,
	    				opp_money_change >= 0 ? "+" + opp_money_change : opp_money_change });
	    		TextView txtStatisticsResult = (TextView)m_dlgResult.findViewById(R.id.txtStatisticsResult);
	    		txtStatisticsResult.setText(Html.fromHtml(statisticsResult));
	    		
	    		Button btnSave = (Button)m_dlgResult.findViewById(R.id.btnSave);
	    		btnSave.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						String fileName;
						// Default file name: the two names in on-screen order, then a timestamp
						// and ".lv".
						if(m_MyPos == Cons.PosInTable.HOST || m_MyPos ==  Cons.PosInTable.OBSERVERS) {
							if(flipped)
								fileName = m_strOppName + " vs " + m_strHostName + Utils.getCurrentTimeStamp() +  ".lv";
							else
								fileName = m_strHostName + " vs " + m_strOppName + Utils.getCurrentTimeStamp() +  ".lv";
						}
						else {
							if(flipped)
								fileName = m_strHostName + " vs " + m_strOppName + Utils.getCurrentTimeStamp() +  ".lv";
							else
								fileName = m_strOppName + " vs " + m_strHostName + Utils.getCurrentTimeStamp() +  ".lv";
						}
						
						// The chosen name comes back through OnPopUpEnd with the tag
						// "inputfilename".
						Game.s_instance.ShowInputPopUp(
								Text.pool[132],
								Text.pool[133], 
								fileName,
								PopUpTitle.DIALOG,
								"inputfilename");	
					}
	    		});
	    		
	    		Button btnOK = (Button)m_dlgResult.findViewById(R.id.btnOK);
	    		btnOK.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						m_dlgResult.dismiss();
						if(m_MyPos == Cons.PosInTable.OBSERVERS) {
							if(m_HasbeenKicked) {
								m_HasbeenKicked = false;
								((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
							}
							else {
								Screen_Loading loadingScreen = new Screen_Loading();
						    	loadingScreen.initLoading(Cons.SCREEN.TABLE, false);
						    	Game.s_instance.setScreen(loadingScreen);
						    	Game.s_instance.show_ad();
							}
						} else {
							ShowVoteDialog();
						}
					}
	    		});
	    		
	    		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(m_dlgResult.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

	    		m_dlgResult.show();
	    		m_dlgResult.getWindow().setAttributes(lp);
	    		m_dlgResult.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    		m_dlgResult.getWindow().setGravity(Gravity.BOTTOM);
			}
		});

	}
	
	@Override
	protected void ShowMessage(String message, Cons.MessageType type) {
		// Shows a message strip fading in over one second and coloured by type, unless a chat,
		// friend or send panel is open; m_ShowMessageTimer is restarted with 10000 and EndMessage
		// hides the strip.
		if (m_Chat.m_isShow || m_Friend.m_isShow || m_SendMessage.m_isShow)
			return;
		
		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(1000);
				animation.setInterpolator(new LinearInterpolator());
				
				LinearLayout msgLayout = (LinearLayout)Game.s_instance.findViewById(R.id.MessageLayout);
		    	TextView txtMessage = (TextView)Game.s_instance.findViewById(R.id.txtMessage);
		    	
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
		
		m_ShowMessageTimer = new Timer(10000);
	}

	/**
	 * Undo log made of a baseline snapshot plus deltas. For each byte that differs from the last
	 * snapshot, add stores its old value, its index and a turn tag, then cursorY and cursorX; undo
	 * walks these back.
	 */
	class Undo {
		private int curX, curY;
		private byte[] rsData;
		private final int SIZE = 512;

		private boolean flag = false;

		private int count = -1;

		private short MAX_BUFFSIZE = 256;
		private short buffer[];

		/**
		 * Turn tag alternating between 46 and 54 through 100 - turn, so undo can tell one move's
		 * entries from the previous move's.
		 */
		private byte turn = 46;

		public Undo() {

			buffer = new short[MAX_BUFFSIZE];
			for (int i = 0; i < MAX_BUFFSIZE; i++)
				buffer[i] = -1;
		}

		public void set_flag() {
			flag = true;
		}

		public boolean get_flag() {
			return flag;
		}

		public void clear_flag() {
			flag = false;
		}

		/**
		 * The first call after refresh only stores the baseline. Later calls compare all 512
		 * bytes; for example two differing bytes add two triples plus the cursor pair, 8 entries.
		 */
		public void add(byte[] _rsData, int cursorX, int cursorY) {

			if (rsData != null) {
				// check if there is a change on rsData
				for (short i = 0; i < SIZE; i++) {
					// Grows the buffer while fewer than five free slots remain, enough for one
					// triple plus the cursor pair.
					if (count + 5 > MAX_BUFFSIZE)
						inc_buff();
					if (_rsData[i] != rsData[i]) {
						buffer[++count] = rsData[i];
						buffer[++count] = i;
						buffer[++count] = turn;
					}
				}
				if (count + 5 > MAX_BUFFSIZE)
					inc_buff();
				buffer[++count] = (byte) cursorY;
				buffer[++count] = (byte) cursorX;

				System.arraycopy(_rsData, 0, rsData, 0, SIZE);

				turn = (byte) (100 - turn);
			} else {
				rsData = new byte[SIZE];
				System.arraycopy(_rsData, 0, rsData, 0, SIZE);
				count = -1;
			}
			System.out.println("done");
		}

		/**
		 * Adds 50 slots, copying the old contents across.
		 */
		public void inc_buff() {
			short[] new_buffer = new short[MAX_BUFFSIZE + 50];
			System.arraycopy(buffer, 0, new_buffer, 0, MAX_BUFFSIZE);
			MAX_BUFFSIZE += 50;
			buffer = new_buffer;
		}

		/**
		 * Reads the cursor pair at the top, restores the triples tagged 100 - turn into rsData,
		 * copies it to sqr and flips the tag. reset() here is the enclosing screen's, which calls
		 * refresh and reseeds the log from the screen's rsData.
		 */
		public void undo(byte[] sqr) {
			if (count > -1) {

				// store the position
				curX = buffer[count];
				curY = buffer[count - 1];
				count -= 2;
				while (count > -1 && buffer[count] == 100 - turn) {
					rsData[buffer[count - 1]] = (byte) buffer[count - 2];
					count -= 3;
				}
				System.arraycopy(rsData, 0, sqr, 0, SIZE);
				turn = (byte) (100 - turn);
				rsData[0] = 1;

				// set position
				reset();
				cursorX = curX;
				cursorY = curY;
				cursorX2 = curX;
				cursorY2 = curY;

			}
		}

		/**
		 * Empties the log and drops the baseline, so the next add starts over.
		 */
		public void refresh() {
			flag = false;
			count = -1;
			MAX_BUFFSIZE = 256;
			buffer = new short[MAX_BUFFSIZE];
			turn = 46;
			for (int i = 0; i < MAX_BUFFSIZE; i++)
				buffer[i] = -1;
			rsData = null;
		}
	}

	/**
	 * Asks for a star rating of the other seated player; a rating that rounds to 0 sends nothing,
	 * and each exit loads the table screen or replays m_DelayedMessage if kicked. Its window
	 * copies m_dlgResult's attributes, so it must run after ShowResult has built that dialog.
	 */
	private void ShowVoteDialog() {
		m_dlgVote = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		m_dlgVote.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dlgVote.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		Rect displayRectangle = new Rect();

		Window window = Game.s_instance.getWindow();

		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		m_dlgVote.setContentView(R.layout.vote);
		m_dlgVote.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				m_dlgVote.dismiss();
				if (m_HasbeenKicked) {
					m_HasbeenKicked = false;
					((OnlineScreen) Game.s_instance.getCurrentScreen())
							.HandleMessage(m_DelayedMessage);
				} else {
					Screen_Loading loadingScreen2 = new Screen_Loading();
					loadingScreen2.initLoading(Cons.SCREEN.TABLE, false);
					Game.s_instance.setScreen(loadingScreen2);
				}
			}
		});
		TextView txtVoteTitle = (TextView) m_dlgVote.findViewById(R.id.txtTitle);
		txtVoteTitle.setText(Text.pool[129]);
		TextView txtVoteMsg = (TextView) m_dlgVote.findViewById(R.id.txtInfo);
		txtVoteMsg
				.setText(Html.fromHtml(m_MyPos == Cons.PosInTable.HOST ? Font.replaceWithValue(Text.pool[128],
						new String[] { m_strOppName }) : Font
						.replaceWithValue(Text.pool[128],
								new String[] { m_strHostName })));
		Button btnOK = (Button) m_dlgVote.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RatingBar rtVote = (RatingBar) m_dlgVote
						.findViewById(R.id.rtVote);
				// The bar's value rounds to a whole star, so 3.5 gives 4.
				final int vote = Math.round(rtVote.getRating());
				if (vote != 0)
					Client.SendMessage(Protocol.RATE,
							new HashMap<String, Object>() {

								public static final long serialVersionUID = 1L;

								{
									put("userid",
											m_MyPos == Cons.PosInTable.HOST ? m_iOppID
													: m_iHostID);
									put("rating", vote);
								}
							});
				m_dlgVote.dismiss();
				if (m_HasbeenKicked) {
					m_HasbeenKicked = false;
					((OnlineScreen) Game.s_instance.getCurrentScreen())
							.HandleMessage(m_DelayedMessage);
				} else {
					Screen_Loading loadingScreen2 = new Screen_Loading();
					loadingScreen2.initLoading(Cons.SCREEN.TABLE, false);
					Game.s_instance.setScreen(loadingScreen2);
				}
			}
		});
		Button btnCancel = (Button) m_dlgVote.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_dlgVote.dismiss();
				if (m_HasbeenKicked) {
					m_HasbeenKicked = false;
					((OnlineScreen) Game.s_instance.getCurrentScreen())
							.HandleMessage(m_DelayedMessage);
				} else {
					Screen_Loading loadingScreen2 = new Screen_Loading();
					loadingScreen2.initLoading(Cons.SCREEN.TABLE, false);
					Game.s_instance.setScreen(loadingScreen2);
				}
			}
		});
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(m_dlgResult.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		m_dlgVote.show();
		m_dlgVote.getWindow().setAttributes(lp);
		m_dlgVote.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_dlgVote.getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void EndMessage() {
		Game.s_instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LinearLayout msgLayout = (LinearLayout) Game.s_instance
						.findViewById(R.id.MessageLayout);
				if (msgLayout != null)
					msgLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Feeds the user list dialog from the parallel arrays; with no id list it shows a single
	 * placeholder row.
	 */
	public class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return useridlist == null ? 1 : useridlist.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = Game.s_instance.getLayoutInflater().inflate(
						R.layout.user_item, null);
			}
			TextView txt_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			TextView txt_userlevel = (TextView) convertView
					.findViewById(R.id.tv_userlevel);
			ImageView img_emotion = (ImageView) convertView
					.findViewById(R.id.imgPlayerStatus);
			ImageView img_level = (ImageView) convertView
					.findViewById(R.id.img_Level);
			// Views are reused through convertView, so both branches set background, text colour
			// and visibility again.
			if (useridlist == null) {
				convertView.setBackgroundDrawable(null);
				txt_username.setText(Text.pool[46]);
				txt_username.setTextColor(Color.BLACK);
				txt_userlevel.setVisibility(View.GONE);
				img_emotion.setVisibility(View.GONE);
				img_level.setVisibility(View.GONE);
			} else {
				convertView.setBackgroundResource(R.drawable.button);
				txt_username.setText(usernamelist[position]);
				txt_username.setTextColor(Color.WHITE);
				img_emotion.setVisibility(View.VISIBLE);
				img_emotion.setImageDrawable(Chat
						.GetEmotionDrawable(useremotionlist[position]));
				txt_userlevel.setVisibility(View.VISIBLE);
				txt_userlevel
						.setText(Utils.GetLevelTitle(userlevellist[position]));
				img_level.setVisibility(View.VISIBLE);
				img_level.setBackgroundResource(Utils
						.GetLevelImageResourceId(userlevellist[position], ""));
			}
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end yield null or -1, which the dialog's click handler skips.
			return position >= usernamelist.length ? null : usernamelist[position];
		}

		@Override
		public long getItemId(int position) {
			return position >= useridlist.length ? -1 : useridlist[position];
		}

	}

	/**
	 * Dismisses the dialogs, menu and panels that are still open, on the UI thread.
	 */
	@Override
	public void CloseDialog() {
		Game.s_instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (m_dlgResult != null && m_dlgResult.isShowing())
					m_dlgResult.dismiss();
				if (m_dlgVote != null && m_dlgVote.isShowing())
					m_dlgVote.dismiss();
				if (m_dlgEmotion != null && m_dlgEmotion.isShowing())
					m_dlgEmotion.dismiss();
				if (m_List_User != null && m_List_User.isShowing())
					m_List_User.dismiss();
				if (m_QuickAction != null)
					m_QuickAction.dismiss();
				if (m_dlgHelp != null && m_dlgHelp.isShowing())
					m_dlgHelp.dismiss();
				if (m_Chat != null && m_Chat.m_isShow)
					m_Chat.Close();
				if (m_Friend != null && m_Friend.m_isShow)
					m_Friend.Close();
				if(m_SendMessage != null && m_SendMessage.m_isShow)
					m_SendMessage.Close();
			}
		});
	}
}
