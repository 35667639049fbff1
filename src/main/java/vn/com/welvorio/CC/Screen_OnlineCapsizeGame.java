/*
 * Runs one online game of the capsize variant for a seated player or an observer. HandleMessage
 * applies server messages (table info, start, hidden layout, moves, clocks, chat, end of game) to
 * shared fields, while OnTouch and clickSquare turn taps into moves that addMove sends with
 * REQUEST_MOVE. update drives the clock bars and slides the moving piece, and paint draws either a
 * holding screen (by phase) or the board (by m_CapsizeState). Before each move the board is copied
 * into m_aiLastSquareState and m_abLastCapsizedState so the animation states can draw the pre-move
 * board. An opponent move that arrives mid-animation waits in m_msgOppMove and is replayed once
 * PLAYING resumes. END_GAME leads to ShowResult, then a vote dialog for seated players, then a
 * return to the table screen.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.CC.Cons.MessageType;
import vn.com.welvorio.CC.Cons.PosInTable;
import vn.com.welvorio.CC.Cons.Reason;
import vn.com.welvorio.CC.Cons.SCREEN;
import vn.com.welvorio.CC.Cons.Turn;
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
import vn.com.welvorio.protocolutil.Protocol;

/**
 * Online Capsize game screen.
 * <p>
 * Online game screen for the capsize variant. While waiting for a game, PHASE_READY or
 * PHASE_GETINFO draws a holding screen; otherwise drawing follows m_CapsizeState.
 * <p>
 * Online screen for the capsize game: it applies server messages to the board, the timers and the
 * player panels, and owns the animation state held in m_CapsizeState.
 * <p>
 * Online game screen for the capsize variant: builds and saves replays, shows the end-of-game
 * result and vote dialogs, and displays chat or system messages over the board.
 */
public class Screen_OnlineCapsizeGame extends OnlineScreen{
	
	/**
	 * Overlay layout over the board. It is inflated again by init, START_GAME,
	 * TABLE_PLAYING_STATUS or update, and each time the field points to the newest copy;
	 * get_quickAction takes its Context from it.
	 */
	private View m_OnlineGameView;
	/**
	 * Side to move. The MOVE handler toggles it once per applied move, and OnTouch ignores touches
	 * unless it names this player's seat.
	 */
	private Cons.Turn m_Turn;
	/**
	 * Piece codes taken by this player's own moves, filled by addMove; for a face-down target it
	 * holds the hidden piece from m_RandomPos rather than the board value.
	 */
	private ArrayList<Integer> m_lstCapturedPiece;
	private String m_strHostName;
	private String m_strOppName;
	/**
	 * Average star rating shown in the rating bars, computed in PLAYER_INFO as a weighted mean of
	 * five vote counts.
	 */
	private float m_fHostRatingPoint;
	private float m_fOppRatingPoint;
	private int m_iOppLevel;
	/**
	 * Percent (0 to 100) of game time left for each side; the MOVE and TABLE_PLAYING_STATUS
	 * handlers recompute it from the elapsed times.
	 */
	private int m_iOppProgress;
	private int m_iHostLevel;
	private int m_iHostProgress;
	private int m_iHostID;
	private int m_iOppID;
	/**
	 * Last per-move percentage pushed to a per-turn bar; update only posts a UI change when the
	 * newly computed value differs from this.
	 */
	private int m_iMoveProgress;
	/**
	 * Game and per-move time limits from the server; update measures elapsed move time in whole
	 * seconds against m_iTimePerMove.
	 */
	private int m_iTimePerGame;
	private int m_iTimePerMove;
	/**
	 * Toggled by the zoom button to choose between Zoom with HideGUI and UnZoom with ShowGUI.
	 */
	private boolean m_isZoom;
	/**
	 * False until table information is known; while false HandleMessage drops moves, chat, emotion
	 * changes and leave notices.
	 */
	private boolean m_isHaveInfo;
	/**
	 * Start of the current move in milliseconds, reset on START_GAME, each MOVE and
	 * TABLE_PLAYING_STATUS.
	 */
	private long m_lStartTimeMove;
	private int m_iOppEmotion;
	private int m_iHostEmotion;
	private byte[] temp;
	private static final short CURR_POS = 4;
	private static final short PRE_POS = 3;
	private static final short AIM = 5;
	private static final short SELECTED = 2;
	private static final short POINTER2 = 1;
	private static final short POINTER = 0;
	/**
	 * Dialogs created on the UI thread; CloseDialog dismisses whichever are still showing.
	 */
	private Dialog m_dlgResult;
	private Dialog m_dlgEmotion;
	private Dialog m_dlgVote;
	/**
	 * True while the in-table user list dialog is open; leave, join and emotion messages then
	 * re-request GET_USERS_IN_TABLE so the list stays current.
	 */
	private boolean m_isShowDialog = false;
	/**
	 * Elapsed game time of each side as sent by the server; remaining percentage is
	 * (m_iTimePerGame - time) * 100 / m_iTimePerGame.
	 */
	private int m_iOppTime;
	private int m_iHostTime;
	private int responseSound;
	/**
	 * An opponent MOVE that arrived while an animation was running; update or paint replays it
	 * through HandleMessage when the state returns to PLAYING, then clears it.
	 */
	private IMessage m_msgOppMove;
	/**
	 * Piece sprite sheet used by DrawPiece; Zoom and UnZoom swap it between the normal and zoomed
	 * sheets.
	 */
	private FrameImage pcFrame;
	private QuickAction m_QuickAction;
	/**
	 * When set, the next update reruns initVar and clears selection and cursor state, then skips
	 * the rest of that frame.
	 */
	private boolean isReset;
	/**
	 * Marks that the game overlay has been inflated; START_GAME, TABLE_PLAYING_STATUS and update
	 * check it so the layout is added only once.
	 */
	private boolean isAddButton;
	/**
	 * Outcome from m_Pos.GetResult; -1 means the game goes on, any other value sends the animation
	 * to WAIT_FOR_END_GAME.
	 */
	private int	result;
	/**
	 * HTML text of the outcome, built in the END_GAME case and rendered by ShowResult through
	 * Html.fromHtml.
	 */
	private String message;		
	/**
	 * Experience and money deltas from END_GAME, shown with a sign in the result dialog.
	 */
	private long host_money_change, opp_money_change, host_exp_change, opp_exp_change;	
	
	/**
	 * Response codes stored in responseSound by addMove and passed to playSound.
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
	/**
	 * Values for phase; paint shows the holding screen for PHASE_GETINFO and PHASE_READY, and
	 * END_GAME ignores repeats once PHASE_SHOWRESULT is set.
	 */
	private static final int PHASE_STARTING = 0;		
	private static final int PHASE_WAITING = 1;		
	private static final int PHASE_THINKING = 2;				
	private static final int PHASE_SHOWRESULT = 4;
	private static final int PHASE_READY = 5;
	private static final int PHASE_GETINFO = 6;
	/**
	 * Volatile because it is written inside runOnUiThread runnables and read by paint and
	 * HandleMessage on other threads.
	 */
	private volatile int phase;
		
	/**
	 * Drives paint and update. PLAYING accepts input; MOVE_PIECE slides a piece;
	 * FLIP_CAPTURED_PIECE and SHOW_CAPSIZED_PIECE reveal a face-down target before the slide;
	 * FLIP_PIECE reveals a face-down mover after it lands; WAIT_FOR_END_GAME holds the board until
	 * END_GAME switches to SHOW_RESULT.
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
	/**
	 * Set only when HAS_BEEN_KICKED arrives while the result is showing; the result and vote
	 * dialogs then pass m_DelayedMessage to the current screen instead of returning to the table.
	 */
	public  boolean m_HasbeenKicked;
	/**
	 * This client's seat, derived by matching its own user ID against the host and opponent IDs;
	 * OBSERVERS cannot move and gets a reduced options menu.
	 */
	public  Cons.PosInTable m_MyPos;
	private FrameImage frAim;
	/**
	 * When true every board coordinate is mirrored with FLIP_HORIZONAL and FLIP_VERTICAL (or
	 * SQUARE_FLIP) before drawing, and clickSquare mirrors taps back the same way.
	 */
	public  boolean flipped;
	/**
	 * Column and row of the last tap in screen orientation, before any flip; cursorX2 and cursorY2
	 * are written only by Undo.undo.
	 */
	private int  cursorX,cursorY,cursorX2,cursorY2;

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
	/**
	 * End-of-game music; it stays null when building the Music object throws, and ShowResult then
	 * plays nothing.
	 */
	private	Music		m_sndEndGame			= null;
	/**
	 * Snapshot of the board taken just before a move, indexed [row][column] over 10 rows and 9
	 * columns; the animation states draw from it instead of the already-moved m_Pos.
	 */
	boolean[][] m_abLastCapsizedState;
	int[][] m_aiLastSquareState;
		
	private Sound m_sndNewGame, m_sndMove, m_sndSelect, m_sndCheck;
	private Undo  undo;
	/**
	 * Board geometry in pixels. left and top are the screen position of column 0, row 0, so a
	 * point sits at left + column * squareWidth, top + row * squareHeight. height adds the
	 * layout's board offset to the screen height.
	 */
	private int width, height, left, top;
	private Pixmap imgBoard, imgCurr, imgPre, imgCapsizePiece;
	public int level;
	private boolean moveFlag;
	/**
	 * Encoded last move (read with SRC and DST), or -1. DrawGUI shows the from and to markers
	 * while it is set and the selection markers otherwise.
	 */
	private int mvLast;
	private short flag;
	private static byte[] rsData;
	public static boolean end_thread = false;
	/**
	 * Parallel arrays describing the users at the table, indexed alike; UserAdapter reads them by
	 * list position.
	 */
	private String[] usernamelist;
	private int[] useremotionlist, userlevellist, useridlist ;
	/**
	 * Live game position: squares, face-down flags, hidden layout (m_RandomPos), move list and
	 * side to move.
	 */
	private CapsizeChess m_Pos;
	private FrameImage frSelect;
	private FrameImage frCheckEff;
	private FrameImage frFlip;
	public boolean m_isShow;
	/**
	 * sqSelected and sqAim are square indices (-1 for none) of the picked piece and of the chosen
	 * target in two-tap mode. currX and currY are the pixel position of the sliding or flipping
	 * piece, -1 when no animation is running.
	 */
	private int sqSelected, sqAim, squareWidth, squareHeight, currX, currY;
	/**
	 * Start of the current move for the per-move bar; TABLE_PLAYING_STATUS back-dates it by the
	 * seconds already spent.
	 */
	private long m_lStartTimePerMove;
	/**
	 * Whether the DRAW option may send REQUEST_DRAW. An opponent's move sets it, and this player's
	 * move or a sent request clears it.
	 */
	private boolean m_isCanRequestDraw;
	private int length_username;
	private static final int PHASE_EXITTING = 3;
	
	private Dialog				m_List_User; 

	/**
	 * Shared sprite frames for the normal board; the ZOOM_ versions exist only when
	 * Game.s_iScreenSize is 0 and are null otherwise.
	 */
	private final static FrameImage PIECES = new FrameImage((Pixmap) Assets.pool[17], CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
	/**
	 * Created only for screen size 0, which is also the only case where init wires the zoom button
	 * that calls Zoom.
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
	
	/**
	 * Current animation and input state; starts at NULL from initVar and is read by paint, update,
	 * OnTouch and DrawPiece.
	 */
	private CapsizeState m_CapsizeState;
	/**
	 * Move input style, loaded from "CCHowToMove" ("1" means true). When true a legal tap moves at
	 * once; when false the tap only marks a target and the imgMove button confirms it.
	 */
	private boolean m_isFastMove;
		
	/**
	 * Single-value state stored in m_State; update synchronizes on it.
	 */
	enum OnlineGameState implements Screen.State
	{
		NONE
	}
	
	/**
	 * Sets up variables, marks initialization done, then posts layout creation to the UI thread;
	 * the chat, message and friend helpers are created right after posting, before the runnable is
	 * guaranteed to have run.
	 */
	@Override
	public void init()
	{
		super.init();
		isAddButton = false;
		isReset = false;
		// init var, init sound
		initVar();
		initSound();	

		// Declares initialization complete before the UI runnable below has run, so frames can
		// start without the overlay views.
		m_iInitState = k_iINIT_DONE;
		
		// Username display length by screen width: below 600 pixels it is 8 characters, otherwise
		// 11.
		if (Game.s_iSCREEN_W < 320)
		{
			length_username = 8;
		}
		else if (Game.s_iSCREEN_W < 480)
		{
			length_username = 8;
		}
		else if (Game.s_iSCREEN_W < 600)
		{
			length_username = 8;
		}
		else
		{
			length_username = 11;
		}
		
		// View inflation and listener wiring must happen on the UI thread, so the whole block is
		// posted there.
		Game.s_instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_OnlineGameView	= Game.s_instance.getLayoutInflater().inflate(R.layout.online_game, null);
				Game.s_instance.AddLayout(m_OnlineGameView);
				m_OnlineView	=	m_OnlineGameView;
				
		        // These lookups only find the views after AddLayout has attached the inflated
		        // layout.
		        final ImageView imgOption = (ImageView) Game.s_instance.findViewById(R.id.imgOption);
		        final ImageView imgChat = (ImageView) Game.s_instance.findViewById(R.id.imgChat);
		        final ImageView imgFriend = (ImageView) Game.s_instance.findViewById(R.id.imgFriend);
		        final ImageView imgPlayerInTable = (ImageView) Game.s_instance.findViewById(R.id.imgPlayerInTable);
		        EllipsizingTextView txtMessage = (EllipsizingTextView) Game.s_instance.findViewById(R.id.txtMessage);
		        txtMessage.setMaxLines(2);
		        txtMessage.setEllipsize(TextUtils.TruncateAt.END);
		        
		        // Lets the message line render chat emotion codes as images.
		        txtMessage.EnableEmotion(Chat.GetEmotionList());
		        
				// Each tap builds a fresh options menu, since its items depend on seat and current
				// settings.
				imgOption.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{			
						v.startAnimation(Utils.GetFlashAnimation());
						getQuickAction_Options().show(v);
					}
		        }); 
				
				imgChat.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						imgChat.startAnimation(Utils.GetFlashAnimation());
			    		m_Chat.Show();
					}
		        }); 
				
				imgFriend.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						imgFriend.startAnimation(Utils.GetFlashAnimation());
						// Refreshes friend status first when a real list exists (first entry's id
						// is not -1), marking the list as updating before the dialog opens.
						if (Client.s_FriendList != null)
						 {
							if(Client.s_FriendList[0].id != -1){
								Client.SendMessage(Protocol.GET_FRIEND_STATUS);
								 Client.s_FriendState = Client.FriendState.UPDATING;
								 m_Friend.notifyFriendListUpdated();
							}
						 }
			    		m_Friend.Show();
					}
		        }); 
				
				// Only sends the request; the USERS_IN_TABLE reply then opens or refreshes the
				// user list dialog.
				imgPlayerInTable.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						imgPlayerInTable.startAnimation(Utils.GetFlashAnimation());
						Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
							public static final long serialVersionUID = 1l;
							{
								put("tableid", Client.s_ThisUser.m_iSectionID);
							}
						});
					}
		        }); 
				
				// Confirm button for two-tap mode; it stays hidden until clickSquare picks a legal
				// target.
				ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);			
				imgMove.setVisibility(View.INVISIBLE);
				imgMove.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						// Nothing to confirm without a selected piece.
						if (sqSelected < 0)
							return;
						
						v.startAnimation(Utils.GetFlashAnimation());
						// Sends the chosen move. addMove has just snapshotted the board, so the
						// flag checked here tells whether the target square was face-down before
						// the move; in that case the captured piece is revealed first.
						if (sqSelected >= 0 && sqAim >= 0)
						{
							((ImageView) v).setImageResource(R.drawable.move1);
							addMove(Position.MOVE(sqSelected, sqAim));
							// Destination of the move just made, used to index the pre-move
							// snapshot.
							int sq = CapsizeChess.DST(mvLast);
							if (m_abLastCapsizedState[CapsizeChess.GET_Y(sq)][CapsizeChess.GET_X(sq)] == true)
							{
								frFlip.setScript(new int[] { 0, 1, 2, 3 }, 0,
										60, 1);
								m_CapsizeState = CapsizeState.FLIP_CAPTURED_PIECE;
							}
							else
							{
								m_CapsizeState = CapsizeState.MOVE_PIECE;
							}
						}
					}
		        });
				
				// The zoom button only works on screen size 0, where the zoom frames exist.
				if (Game.s_iScreenSize == 0)
				{
			        ImageView imgZoom = (ImageView) Game.s_instance.findViewById(R.id.imgZoom);			
					
					imgZoom.setOnClickListener(new View.OnClickListener()
			        {
						@Override
						public void onClick(View v)
						{
							v.startAnimation(Utils.GetFlashAnimation());
							if (m_isZoom == false)
							{
								HideGUI();
								Zoom();
								m_isZoom = true;
							}
							else
							{
								ShowGUI();
								UnZoom();
								m_isZoom = false;
							}
						}
			        });
				}
		        
		        // Sets the connection icon from the current ping category; update repaints it when
		        // the category changes.
		        ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
		        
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
		        }
		        
				// Remembered so update can detect a change of ping category.
				m_iCurrPingTime = Client.s_iPingTime;		        
		        
		        imgConnect.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						v.startAnimation(Utils.GetFlashAnimation());
						get_quickAction_Message(v, (m_iCurrPingTime + " ms"), Cons.MessageType.INFO);
					}
		        }); 
			}
		});
		
		// Created on the calling thread; the click handlers above read these fields only when
		// clicked.
		m_Chat = new Chat();
		m_SendMessage = new SendMessage();
		m_Friend = new Friend(m_Chat, m_SendMessage);
		
		// The screen has a single state value, used as update's lock.
		m_State = OnlineGameState.NONE;
		m_isCanRequestDraw = false;
	}
	
	/**
	 * Builds and shows the in-table user list. It is called on the UI thread from the
	 * USERS_IN_TABLE case when the list is not yet open. The adapter reads the user arrays live,
	 * so later refreshes only need notifyDataSetChanged.
	 */
	public void create_ListUser_Dialog()
	{		
		m_List_User = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		m_List_User.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		m_List_User.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Rect displayRectangle = new Rect();
        Window window = Game.s_instance.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        
		m_List_User.setContentView(R.layout.friend_list);
		
		// The friend-list layout is reused, so the view IDs are the friend ones.
		ListView UserList = (ListView) m_List_User.findViewById(R.id.FriendList);
		
		final UserAdapter adapter = new UserAdapter();
		UserList.setAdapter(adapter);
		
		UserList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				v.startAnimation(Utils.GetFlashAnimation());
				if (adapter.getItem(position) != null)
					get_quickAction(v, (String)adapter.getItem(position), (int)adapter.getItemId(position));
			}
		});
		  
		TextView txtUserListTitle = (TextView) m_List_User.findViewById(R.id.txtFriendListTitle);
		
		ImageView m_ImgUserListTitle = (ImageView) m_List_User.findViewById(R.id.imageView1);
		
		m_ImgUserListTitle.setImageResource(R.drawable.icon_list_player);
		
		// Title count is 0 when no user list has arrived yet.
		if (usernamelist == null)
		{
			txtUserListTitle.setText(Text.pool[170] + " (" + 0 + ")");
		}
		else
		{
			txtUserListTitle.setText(Text.pool[170] + " (" + usernamelist.length + ")");
		}
		
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(m_List_User.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		
        // Shows the dialog and records it as open, which makes later table changes re-request the
        // user list.
        if (! m_List_User.isShowing())
        {
        	m_List_User.show();
        	m_isShowDialog = true;
        }
        
        // Cancelling closes the list, so refresh requests stop.
        m_List_User.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				m_isShowDialog = false;
			}
		});
        
        Game.s_instance.EndPopUp();
        
        // Full-screen size is applied after show, when the dialog window has its attributes.
        m_List_User.getWindow().setAttributes(lp);
		m_List_User.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	// flags[0] == -1: no table info yet, request it from the server
	@SuppressWarnings({ "unchecked" })
	public void HandleFlags(ArrayList<Object> flags)
	{
		if ((Integer) flags.get(0) == -1)
		{
			m_MyPos = Cons.PosInTable.OBSERVERS;
			// reset runs while m_MyPos is OBSERVERS, so no IS_READY is sent, and the phase it sets
			// is replaced by PHASE_GETINFO just below.
			reset();
			
			phase = PHASE_GETINFO;
			m_CapsizeState = CapsizeState.GET_INFO;
			m_isHaveInfo = false;
			
			Client.SendMessage(Protocol.GET_TABLE_INFO_FOR_COMING_PLAYER);
		}
		else
		{
			// Otherwise the list is positional: host data at 0 to 4, opponent data at 5 to 9, turn
			// at 10, game time at 11, user IDs at 13, names at 14, per-move time at 15.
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
			m_iTimePerGame = (Integer)flags.get(11);
			m_iHostProgress = 100;
			m_iOppProgress = 100;
			
			// Index 12 is not read here.
			useridlist = (int[]) flags.get(13);
			usernamelist = (String[])flags.get(14);
			
			m_iTimePerMove = (Integer) flags.get(15);
			
			// Seat is found by matching this user's ID; anyone else watches.
			if (Client.s_ThisUser.m_Info.ID == m_iHostID)
				m_MyPos = Cons.PosInTable.HOST;
			else if (Client.s_ThisUser.m_Info.ID == m_iOppID)
				m_MyPos = Cons.PosInTable.OPP;
			else
				m_MyPos = Cons.PosInTable.OBSERVERS;
			
			// Board is flipped when the side to move is not this seat; an observer counts as host,
			// so it flips when the opponent moves. Draw requests start allowed exactly when the
			// board is not flipped.
			if (m_Turn == Cons.Turn.OPP && m_MyPos == Cons.PosInTable.HOST || m_Turn == Cons.Turn.HOST && m_MyPos == Cons.PosInTable.OPP || m_Turn == Cons.Turn.OPP && m_MyPos == Cons.PosInTable.OBSERVERS)
			{
				flipped = true;
				m_isCanRequestDraw = false;
			}
			else
			{
				flipped = false;
				m_isCanRequestDraw = true;
			}
			
			// Sends IS_READY for seated players and shows the waiting screen until START_GAME or
			// TABLE_PLAYING_STATUS arrives.
			reset();
		}		
	}
	
	/**
	 * Builds the options menu. Item IDs are OnlineGameOption ordinals, decoded back with
	 * values()[actionId]. Item order matters: changeActionItem updates items by position.
	 */
	private QuickAction getQuickAction_Options() {
		m_QuickAction = new QuickAction(m_OnlineView.getContext(), 1, true);
		m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.HELP.ordinal(), Text.pool[232] , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		
		// Seated players get draw, resign, captured pieces and settings; observers get sound and
		// leave.
		if (m_MyPos != Cons.PosInTable.OBSERVERS) {
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.DRAW.ordinal(), Text.pool[201] , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.LOSE.ordinal(), Text.pool[198] , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.CAPTURED_PIECES.ordinal(), Text.pool[443] , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.CONFIG.ordinal(), Text.pool[455] + " >>" , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));	
		}
		else {
			// Picks the label for the current sound state.
			if (Audio.s_isSoundOn)
				s_sound = Text.pool[162];
			else
				s_sound = Text.pool[163];
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.GOOUT.ordinal(), Text.pool[199] , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		}
		m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.DISCONNECT.ordinal(), Text.pool[202] , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		// HELP, DRAW, LOSE, DISCONNECT and GOOUT dismiss the menu before acting; SOUND updates its
		// own item in place.
		m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (Cons.OnlineGameOption.values()[actionId]) {
					case SOUND: {
						// Turning sound off also stops the main-menu intro music if it is playing.
						Audio.s_isSoundOn = !Audio.s_isSoundOn;
						if (Audio.s_isSoundOn)
							s_sound = Text.pool[162];
						else {
							if (Screen_Mainmenu.m_SoundIntro != null && Screen_Mainmenu.m_SoundIntro.isPlaying())
								Screen_Mainmenu.m_SoundIntro.stop();
							s_sound = Text.pool[163];
						}
						String str_options = Game.s_instance.LoadGame("CCOptions", null);
						// CCOptions is read as a fixed-position string: the sound flag is
						// character 1, stored as "0" when sound is on. Characters 0, 2 and 3 are
						// copied through unchanged, so the stored value must hold all four
						// characters or charAt throws.
						String newOption = "" + str_options.charAt(0);
						newOption += Audio.s_isSoundOn ? "0" : "1";
						newOption += "" + str_options.charAt(2) + str_options.charAt(3);
						Game.s_instance.SaveGame("CCOptions", newOption);
						// Index 1 is the SOUND item in the observer menu, right after HELP.
						source.changeActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 1);
						break;
					}
					// Replaces the menu with a settings submenu whose items are HOW_TO_MOVE, SOUND
					// and VIBRATE at positions 0, 1 and 2, matching the indices passed to
					// changeActionItem below.
					case CONFIG:
						source.dismiss();
						m_QuickAction = new QuickAction(m_OnlineView.getContext(), 1, true);
						if (Audio.s_isSoundOn)
							s_sound = Text.pool[162];
						else
							s_sound = Text.pool[163];
						if (s_isVibrate)
							s_vibrate = Text.pool[162];
						else
							s_vibrate = Text.pool[163];
						// The label shows which input mode is active.
						m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.HOW_TO_MOVE.ordinal(), Text.pool[432] + " " + (m_isFastMove ? Text.pool[433] : Text.pool[434]) , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.VIBRATE.ordinal(), Text.pool[451] + ": " + s_vibrate, Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
							@Override
							public void onItemClick(QuickAction source, int pos, int actionId) {
								switch (Cons.OnlineGameOption.values()[actionId]) {
									// Switching modes clears any selection and aim and hides the
									// confirm button, since the two modes use the selection
									// differently; the choice is saved as "1" or "0".
									case HOW_TO_MOVE:
										m_isFastMove = !m_isFastMove;
										sqSelected = -1;
										sqAim = -1;
										ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);
										imgMove.setVisibility(View.INVISIBLE);
										Game.s_instance.SaveGame("CCHowToMove", m_isFastMove ? "1" : "0");
										m_QuickAction.changeActionItem(new ActionItem(Cons.OnlineGameOption.HOW_TO_MOVE.ordinal(), Text.pool[432] + " " + (m_isFastMove ? Text.pool[433] : Text.pool[434]) , Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 0);
										break;
									case SOUND:
										Audio.s_isSoundOn = !Audio.s_isSoundOn;
										if (Audio.s_isSoundOn)
											s_sound = Text.pool[162];
										else {
											if (Screen_Mainmenu.m_SoundIntro != null && Screen_Mainmenu.m_SoundIntro.isPlaying())
												Screen_Mainmenu.m_SoundIntro.stop();
											s_sound = Text.pool[163];
										}
										String str_options = Game.s_instance.LoadGame("CCOptions", null);
										String newOption = "" + str_options.charAt(0);
										newOption += Audio.s_isSoundOn ? "0" : "1";
										newOption += "" + str_options.charAt(2) + str_options.charAt(3);
										Game.s_instance.SaveGame("CCOptions", newOption);
										source.changeActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 1);
										break;
									// Vibration is character 3 of CCOptions, stored as "0" when
									// on; characters 0 to 2 are copied through unchanged.
									case VIBRATE:
										s_isVibrate = !s_isVibrate;
										if (s_isVibrate)
											s_vibrate = Text.pool[162];
										else
											s_vibrate = Text.pool[163];
										String option = Game.s_instance.LoadGame("CCOptions", null);
										newOption = "" + option.charAt(0);
										newOption += option.charAt(1);
										newOption += option.charAt(2);
										newOption += s_isVibrate ? "0" : "1";
										Game.s_instance.SaveGame("CCOptions", newOption);
										m_QuickAction.changeActionItem(new ActionItem(Cons.OnlineGameOption.VIBRATE.ordinal(), Text.pool[451] + ": " + s_vibrate, Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 2);
										break;
								}
							}
						});
						m_QuickAction.show((ImageView) Game.s_instance.findViewById(R.id.imgOption));
						break;
					// Lists the captured pieces by name, using the absolute piece code so both
					// colours map to the same names.
					case CAPTURED_PIECES:
						String str = "";
						for (int v : m_lstCapturedPiece)
							str += Utils.GetPieceName(Math.abs(v)) + " ";
						Game.s_instance.ShowPopUp(Text.pool[443], str, PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
						break;
					case HELP:
						source.dismiss();
						ShowHelpDialog();
						break;
					// A draw can be asked at most once until the next opponent move sets the
					// permission again.
					case DRAW:
						source.dismiss();
						if (!m_isCanRequestDraw)
							Game.s_instance.ShowPopUp(Text.pool[201], Text.pool[429], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
						else {
							Client.SendMessage(Protocol.REQUEST_DRAW);
							m_isCanRequestDraw = false;
						}
						break;
					// Resigning needs no confirmation.
					case LOSE:
						source.dismiss();
						Client.SendMessage(Protocol.REQUEST_LOSE);
						break;
					// Disconnect and leave only show confirmation popups; OnPopUpEnd acts on the
					// "disconnect" and "goout" caller names.
					case DISCONNECT:
						source.dismiss();
						Game.s_instance.ShowPopUp(Text.pool[202], Text.pool[203], PopUpType.DIALOG, PopUpTitle.DIALOG, "disconnect");
						break;
					case GOOUT:
						source.dismiss();
						Game.s_instance.ShowPopUp(Text.pool[199], Text.pool[200], PopUpType.DIALOG, PopUpTitle.DIALOG, "goout");
						break;
				}
			}
		});
		return m_QuickAction;
	}

    /**
     * Resets all per-game state and loads assets. Called from init and from update when isReset is
     * set. It restores the normal (unzoomed) images but leaves m_isZoom false.
     */
    private void initVar() {
        m_isZoom = false;

        // Restores the saved input mode; anything but "1", including a missing value, means
        // two-tap mode.
        String how_to_move = Game.s_instance.LoadGame("CCHowToMove", null);
        if (how_to_move != null && how_to_move.equals("1"))
            m_isFastMove = true;
        else
            m_isFastMove = false;
        // A new piece frame is built here, while UnZoom switches to the shared PIECES frame.
        pcFrame = new FrameImage((Pixmap) Assets.pool[17],
                CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
        // Board image follows this user's chosen board.
        imgBoard = Download.GetBoard(Client.s_ThisUser.m_Info.Board);
        imgPre = (Pixmap) Assets.pool[19];
        imgCurr = (Pixmap) Assets.pool[11];
        imgCapsizePiece = (Pixmap) Assets.pool[4];

        frSelect = new FrameImage((Pixmap) Assets.pool[21],
                CC.s_layout.GetSelectFrameW(), CC.s_layout.GetSelectFrameH());
        frSelect.setScript(new int[]{0, 1, 2, 3, 4, 5, 6, 7}, 0, 120, 0);
        frAim = AIM_FRAME;
        frAim.setScript(new int[]{0, 1}, 0, 240, 0);
        frFlip = FLIP;
        Pixmap imgCheckEff = (Pixmap) Assets.pool[6];
        frCheckEff = new FrameImage(imgCheckEff, imgCheckEff.getWidth(), imgCheckEff.getWidth());
        frCheckEff.setScript(new int[]{0, 1, 2, 3}, 0, 120, 0);

        // Centers the board. For a screen 480 wide and a 400-pixel board, left is (480 - 400) / 2
        // = 40 plus the layout's board-left offset.
        width = Game.s_iSCREEN_W;
        height = Game.s_iSCREEN_H + CC.s_layout.GetBoardOffsetY();
        squareWidth = CC.s_layout.GetSquareWidth();
        squareHeight = CC.s_layout.GetSquareHeight();
        // The offsets move left and top onto the first intersection, where pieces are centered.
        left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeft();
        top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTop();

        m_sndNewGame = (Sound) Assets.pool[28];
        m_sndSelect = (Sound) Assets.pool[29];
        m_sndMove = (Sound) Assets.pool[27];
        m_sndCheck = (Sound) Assets.pool[26];
        // Stops any end music still playing from a previous game before replacing it.
        if (m_sndEndGame != null && m_sndEndGame.isPlaying()) {
            m_sndEndGame.stop();
        }
        // If the music asset cannot be opened, end music is skipped.
        try {
            m_sndEndGame = new Music((AssetFileDescriptor) Assets.pool[24]);
        } catch (Exception e) {
            m_sndEndGame = null;
        }

        // -999 marks no pending response sound.
        responseSound = -999;
        moveFlag = false;
        currY = -1;
        currX = -1;
        flag = -1;
        temp = new byte[256];
        m_Pos = new CapsizeChess();
        // Snapshots are [row][column]: 10 rows of 9 columns.
        m_aiLastSquareState = new int[10][9];
        m_abLastCapsizedState = new boolean[10][9];
        result = -1;
        // NULL with PHASE_STARTING until server messages move the screen to GET_INFO or PLAYING.
        m_CapsizeState = CapsizeState.NULL;
        phase = PHASE_STARTING;
        undo = new Undo();
        rsData = new byte[512];
        level = 0;
        flipped = false;
        m_strHostName = "";
        m_strOppName = "";
        m_HasbeenKicked = false;
        m_lstCapturedPiece = new ArrayList<Integer>();
        m_msgOppMove = null;
    }

    private void initSound() {
    }

    private void playSound(int sndID) {
    }

    /**
     * Switches every board image, frame and metric to the zoomed set and recomputes left and top
     * with the zoom offsets. Only valid on screen size 0, where the ZOOM_ frames are not null.
     */
    public void Zoom() {
        pcFrame = ZOOM_PIECES;
        imgBoard = (Pixmap) Assets.pool[3];
        imgPre = (Pixmap) Assets.pool[20];
        imgCurr = (Pixmap) Assets.pool[12];
        imgCapsizePiece = (Pixmap) Assets.pool[5];

        frSelect = ZOOM_SELECT;
        frSelect.setScript(new int[]{0, 1, 2, 3, 4, 5, 6, 7}, 0, 120, 0);
        frAim = ZOOM_AIM_FRAME;
        frAim.setScript(new int[]{0, 1}, 0, 240, 0);
        frFlip = ZOOM_FLIP;
        frCheckEff = ZOOM_CHECK_EFF;
        frCheckEff.setScript(new int[]{0, 1, 2, 3}, 0, 120, 0);
        // Square size changes too, so touch conversion and drawing stay aligned with the zoomed
        // board.
        squareWidth = CC.s_layout.GetSquareWidthZoom();
        squareHeight = CC.s_layout.GetSquareHeightZoom();
        left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeftZoom();
        top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTopZoom();
    }

    /**
     * Restores the normal images, shared frames and metrics; the inverse of Zoom.
     */
    public void UnZoom() {
        pcFrame = PIECES;
        imgBoard = (Pixmap) Assets.pool[2];
        imgPre = (Pixmap) Assets.pool[19];
        imgCurr = (Pixmap) Assets.pool[11];
        imgCapsizePiece = (Pixmap) Assets.pool[4];

        frSelect = SELECT;
        frSelect.setScript(new int[]{0, 1, 2, 3, 4, 5, 6, 7}, 0, 120, 0);
        frAim = AIM_FRAME;
        frAim.setScript(new int[]{0, 1}, 0, 240, 0);
        frFlip = FLIP;
        frCheckEff = CHECK_EFF;
        frCheckEff.setScript(new int[]{0, 1, 2, 3}, 0, 120, 0);
        squareWidth = CC.s_layout.GetSquareWidth();
        squareHeight = CC.s_layout.GetSquareHeight();
        left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeft();
        top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTop();
    }

    /**
     * Hides both player panels on the UI thread; the zoom button pairs it with Zoom.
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

    /**
     * Shows both player panels again; paired with UnZoom.
     */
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
     * Clears the selection and move state before the next game. Only seated players send IS_READY;
     * observers just wait. PHASE_READY makes paint show the waiting screen.
     */
    public void reset() {
        responseSound = -999;
        moveFlag = false;
        currY = -1;
        currX = -1;
        // Cursor starts at column 7, row 7.
        cursorY = 7;
        cursorX = 7;

        mvLast = -1;
        sqSelected = -1;
        sqAim = -1;

        if (m_MyPos != Cons.PosInTable.OBSERVERS) {
            Client.SendMessage(Protocol.IS_READY);
        }
        phase = PHASE_READY;

    }

    /**
     * Draws one frame. Before a game it shows the board with an animated frame instead of pieces.
     * Otherwise it draws by m_CapsizeState; the animation states draw from the pre-move snapshot
     * and hand control onward when their frame scripts finish.
     */
    @Override
    public void paint(Canvas canvas, float deltaTime) {
        Utils.DrawBackground();
        // Holding screen: centered board with an animated frame in the gap above it. With height
        // 800, board 600 and frame 40, the gap is 100 and the frame's y is (100 - 40) / 2 = 30.
        if (phase == PHASE_GETINFO || phase == PHASE_READY) {
            Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2, (height - imgBoard.getHeight()) / 2, 0);
            // Frame is centered horizontally.
            int x = (width - frSelect.GetFrameWidth(0)) / 2;
            int y = ((height - imgBoard.getHeight()) / 2 - frSelect.GetFrameHeight(0)) / 2;
            frSelect.GetCurrFrame();
            frSelect.playScript(canvas, x, y);
            // Observers get a second frame centered in the gap below the board.
            if (m_MyPos == Cons.PosInTable.OBSERVERS) {
                y = imgBoard.getHeight() + (height - imgBoard.getHeight()) / 2 +
                        ((height - imgBoard.getHeight()) / 2 - frSelect.GetFrameHeight(0)) / 2;
                frSelect.playScript(canvas, x, y);
            }
            return;
        }

        // After the holding screen, drawing follows the animation state.
        switch (m_CapsizeState) {
            case PLAYING:
                DrawBoard(canvas);
                DrawGUI(canvas);
                // touch type 2: finger is being dragged
                if (Screen.s_isTouchVisualAssist && m_TouchEvent != null && m_TouchEvent.type == 2) {
                    // Rounds the touch to the nearest intersection. With left 20, squareWidth 50
                    // and x 95, the column is (95 - 20 + 25) / 50 = 2.
                    int cursorX = (m_TouchEvent.x - left + squareWidth / 2) / squareWidth;
                    int cursorY = (m_TouchEvent.y - top + squareHeight / 2) / squareHeight;
                    // The crosshair appears only within the 9 by 10 grid.
                    if (cursorX >= 0 && cursorY >= 0 && cursorX <= 8 && cursorY <= 9) {
                        Graphics.drawLine(canvas, m_TouchEvent.x, 0, m_TouchEvent.x, Game.s_iSCREEN_H, (0xff00 << 16) + 0xff00);
                        Graphics.drawLine(canvas, 0, m_TouchEvent.y, Game.s_iSCREEN_W, m_TouchEvent.y, (0xff00 << 16) + 0xff00);
                    }
                }
                break;

            case MOVE_PIECE:
                paint_move_piece(canvas);
                break;

            // Reveal of a face-down target before the capturing piece moves. The snapshot board is
            // drawn without the target, and the flip animation plays over it.
            case FLIP_CAPTURED_PIECE: {
                int sqSrc = CapsizeChess.SRC(mvLast);
                int sqDst = CapsizeChess.DST(mvLast);

                Graphics.drawPixmap(canvas, imgBoard,
                        (width - imgBoard.getWidth()) / 2,
                        (height - imgBoard.getHeight()) / 2, 0);

                // Face-down squares draw the back image; others draw their piece.
                for (int j = 0; j < 10; ++j)
                    for (int i = 0; i < 9; ++i)
                        if (m_aiLastSquareState[j][i] != 0 &&
                                CapsizeChess.COORD_XY(i, j) != sqDst) {
                            // Mirrors column and row for a flipped board.
                            int sqX = flipped ? CapsizeChess.FLIP_HORIZONAL(i) : i;
                            int sqY = flipped ? CapsizeChess.FLIP_VERTICAL(j) : j;
                            int x = left + sqX * squareWidth;
                            int y = top + sqY * squareHeight;
                            int index = m_aiLastSquareState[j][i];

                            if (m_abLastCapsizedState[j][i] == true) {
                                Graphics.drawPixmap(canvas, imgCapsizePiece,
                                        x - imgCapsizePiece.getWidth() / 2,
                                        y - imgCapsizePiece.getWidth() / 2, 0);

                            } else {
                                DrawPiece(canvas, index, x, y);
                            }
                        }
                // SQUARE_FLIP mirrors a whole square index when the board is flipped.
                if (flipped) {
                    sqSrc = CapsizeChess.SQUARE_FLIP(sqSrc);
                    sqDst = CapsizeChess.SQUARE_FLIP(sqDst);
                }
                int xDst = left + CapsizeChess.GET_X(sqDst) * squareWidth;
                int yDst = top + CapsizeChess.GET_Y(sqDst) * squareHeight;

                // playScript returns false once the script has finished; the revealed piece is
                // then held for a timer of 500 before the slide.
                if (!frFlip.playScript(canvas,
                        xDst - frFlip.GetFrameWidth(0) / 2,
                        yDst - frFlip.GetFrameWidth(0) / 2)) {
                    Utils.SetTimer(500);
                    m_CapsizeState = CapsizeState.SHOW_CAPSIZED_PIECE;
                }
            }
            break;

            // Shows the revealed target until the timer ends, then moves on to MOVE_PIECE.
            case SHOW_CAPSIZED_PIECE: {

                // Checked before drawing, so this frame still draws the revealed piece and the
                // next frame runs MOVE_PIECE.
                if (Utils.GetTimer().TimerExpired())
                    m_CapsizeState = CapsizeState.MOVE_PIECE;

                int sqSrc = CapsizeChess.SRC(mvLast);
                int sqDst = CapsizeChess.DST(mvLast);

                Graphics.drawPixmap(canvas, imgBoard,
                        (width - imgBoard.getWidth()) / 2,
                        (height - imgBoard.getHeight()) / 2, 0);

                for (int j = 0; j < 10; ++j)
                    for (int i = 0; i < 9; ++i)
                        if (m_aiLastSquareState[j][i] != 0) {

                            int sqX = flipped ? CapsizeChess.FLIP_HORIZONAL(i) : i;
                            int sqY = flipped ? CapsizeChess.FLIP_VERTICAL(j) : j;
                            int x = left + sqX * squareWidth;
                            int y = top + sqY * squareHeight;
                            int index = m_aiLastSquareState[j][i];
                            if (m_abLastCapsizedState[j][i] == true) {

                                if (CapsizeChess.COORD_XY(i, j) == sqDst) {

                                    // The hidden layout is stored row-major with 9 per row; row 3,
                                    // column 4 is entry 3 * 9 + 4 = 31.
                                    int piece = m_Pos.m_RandomPos.get(j * 9 + i);
                                    DrawPiece(canvas, piece, x, y);
                                } else
                                    Graphics.drawPixmap(canvas, imgCapsizePiece,
                                            x - imgCapsizePiece.getWidth() / 2,
                                            y - imgCapsizePiece.getWidth() / 2, 0);

                            } else
                                DrawPiece(canvas, index, x, y);

                        }
            }
            break;

            // Reveal of a face-down piece after it lands (entered from update's MOVE_PIECE).
            // Source and destination are left out of the board, and the flip plays where the slide
            // stopped.
            case FLIP_PIECE: {
                int sqSrc = CapsizeChess.SRC(mvLast);
                int sqDst = CapsizeChess.DST(mvLast);

                Graphics.drawPixmap(canvas, imgBoard,
                        (width - imgBoard.getWidth()) / 2,
                        (height - imgBoard.getHeight()) / 2, 0);

                // Skips both squares involved in the move.
                for (int j = 0; j < 10; ++j)
                    for (int i = 0; i < 9; ++i)
                        if (m_aiLastSquareState[j][i] != 0 &&
                                CapsizeChess.COORD_XY(i, j) != sqDst &&
                                CapsizeChess.COORD_XY(i, j) != sqSrc) {
                            int sqX = flipped ? CapsizeChess.FLIP_HORIZONAL(i) : i;
                            int sqY = flipped ? CapsizeChess.FLIP_VERTICAL(j) : j;
                            int x = left + sqX * squareWidth;
                            int y = top + sqY * squareHeight;
                            int index = m_aiLastSquareState[j][i];

                            if (m_abLastCapsizedState[j][i] == true) {
                                Graphics.drawPixmap(canvas, imgCapsizePiece,
                                        x - imgCapsizePiece.getWidth() / 2,
                                        y - imgCapsizePiece.getWidth() / 2, 0);

                            } else {
                                DrawPiece(canvas, index, x, y);
                            }
                        }
                // currX and currY still hold the landing point from the slide.
                if (!frFlip.playScript(canvas,
                        currX - frFlip.GetFrameWidth(0) / 2,
                        currY - frFlip.GetFrameWidth(0) / 2)) {
                    currX = -1;
                    currY = -1;

                    // After the reveal the result is checked just as update does after a plain
                    // slide.
                    result = m_Pos.GetResult();

                    if (result == -1) {

                        if (m_Pos.IsCheck(m_Pos.currSide))
                            m_sndCheck.play();
                        else
                            m_sndMove.play();
                        m_CapsizeState = CapsizeState.PLAYING;

                        // A queued opponent move is replayed once input is possible again.
                        if (m_msgOppMove != null) {
                            HandleMessage(m_msgOppMove);
                            m_msgOppMove = null;
                        }
                    }
                    else {
                        // END_GAME may already have set SHOW_RESULT; it must not be overwritten.
                        if (m_CapsizeState != CapsizeState.SHOW_RESULT) {
                            m_CapsizeState = CapsizeState.WAIT_FOR_END_GAME;

                        }
                    }
                }
            }
            break;

            // Result and waiting states draw the static board with last-move markers.
            case SHOW_RESULT:

            case WAIT_FOR_END_GAME:
                DrawBoard(canvas);
                DrawGUI(canvas);
                break;
        }

        // Runs after the switch, so it checks PLAYING itself; it draws the same crosshair as the
        // PLAYING case.
        if (Screen.s_isTouchVisualAssist && m_TouchEvent != null
                && m_CapsizeState == CapsizeState.PLAYING
                && m_TouchEvent.type == 2) {
            int cursorX = (m_TouchEvent.x - left + squareWidth / 2) / squareWidth;
            int cursorY = (m_TouchEvent.y - top + squareHeight / 2) / squareHeight;
            if (cursorX >= 0 && cursorY >= 0 && cursorX <= 8 && cursorY <= 9) {
                Graphics.drawLine(canvas, m_TouchEvent.x, 0, m_TouchEvent.x, Game.s_iSCREEN_H, (0xff00 << 16) + 0xff00);
                Graphics.drawLine(canvas, 0, m_TouchEvent.y, Game.s_iSCREEN_W, m_TouchEvent.y, (0xff00 << 16) + 0xff00);
            }
        }
    }
	
	/**
	 * Lets other code see the phase without touching the volatile field directly.
	 */
	public int getPhase() {
		return phase;
	}

	private void DrawPiece(Canvas canvas, int index, int x,int y)
	{
		// Positive codes use frames index - 1 and negative codes use frames -index + 6. Code 3
		// draws frame 2 and code -3 draws frame 9; callers only pass non-zero codes.
		if (index > 0) {
			pcFrame.drawFrame(canvas, index - 1,
					x-pcFrame.GetFrameWidth(0)/2, y-pcFrame.GetFrameHeight(0)/2, 0, 0);			
			// In PLAYING, the check effect plays over the code-1 piece of side 0 when that side is
			// to move and in check.
			if (m_CapsizeState == CapsizeState.PLAYING && m_Pos.currSide == 0 && m_Pos.IsCheck(m_Pos.currSide) && Math.abs(index) == 1) {
				frCheckEff.playScript(canvas, x-frCheckEff.GetFrameWidth(0)/2, y-frCheckEff.GetFrameWidth(0)/2);
			}
		} else {
			// Negative codes belong to side 1, which gets the same check effect.
			pcFrame.drawFrame(canvas, -index + 7 - 1,
					x-pcFrame.GetFrameWidth(0)/2, y-pcFrame.GetFrameHeight(0)/2, 0, 0);
			if (m_CapsizeState == CapsizeState.PLAYING && m_Pos.currSide == 1 && m_Pos.IsCheck(m_Pos.currSide) && Math.abs(index) == 1) {
				frCheckEff.playScript(canvas, x-frCheckEff.GetFrameWidth(0)/2, y-frCheckEff.GetFrameWidth(0)/2);
			}
		} 
	}
	
	/**
	 * Draws the live board from m_Pos, used for PLAYING, SHOW_RESULT and WAIT_FOR_END_GAME.
	 */
	private void DrawBoard(Canvas canvas)
	{				
		Graphics.drawPixmap(canvas, imgBoard,
				(width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);
		
		
		// Nothing but the board image is drawn until a position exists.
		if(m_Pos!=null && m_Pos.square!=null)
		{
			for(int j=0;j<10;j++)
				for(int i=0;i<9;i++)
				{
					if(m_Pos.square[j][i]!=0)
					{
						int sqX=flipped?CapsizeChess.FLIP_HORIZONAL(i):i;
						int sqY=flipped?CapsizeChess.FLIP_VERTICAL(j):j;
					    int x = left + squareWidth * sqX;
				    	int y = top + squareHeight * sqY;
				    	int index=m_Pos.square[j][i];
				    	// Face-down pieces draw the back image, centered using its width on both
				    	// axes.
				    	if(m_Pos.isCapsized[j][i])
				    	{
				    		Graphics.drawPixmap(canvas, imgCapsizePiece, 
				    				x-imgCapsizePiece.getWidth()/2, 
				    				y-imgCapsizePiece.getWidth()/2, 0);
				    		
				    	}
				    	else
				    	{
				    		
				    		DrawPiece(canvas,index, x,y);
						
				    	}					
				    }
				}
		}
		
	}
		
	/**
	 * Last-move markers take priority; clickSquare clears mvLast when a piece is picked, so the
	 * selection and aim markers show instead.
	 */
	private void DrawGUI(Canvas canvas)
	{ 
		if (mvLast >= 0) {
	    	int sqSrc = CapsizeChess.SRC(mvLast);
	    	int sqDst = CapsizeChess.DST(mvLast);
	    	drawPointer(canvas,PRE_POS, sqSrc);
	    	drawPointer(canvas,CURR_POS, sqDst);
	    } else {
	    	// Selection and aim markers show only when set (not -1).
	    	if (sqSelected >= 0)
	    		drawPointer(canvas,SELECTED, sqSelected);

	    	if (sqAim >= 0)
	    		drawPointer(canvas,AIM, sqAim);
	    }
	}
	
	/**
	 * 
	 * @param kind
	 *            2: sqSelected, 3: previous square, 4: current square, 5: sqAim
	 */
	private void drawPointer(Canvas canvas,short kind, int sq) {
		// Square index is split into column and row, then mirrored for a flipped board.
		int posX=CapsizeChess.GET_X(sq);
		int posY=CapsizeChess.GET_Y(sq);
		if(flipped)
		{
			posX=CapsizeChess.FLIP_HORIZONAL(posX);
			posY=CapsizeChess.FLIP_VERTICAL(posY);
		}
	    // Pixel position of the intersection the marker is centered on.
	    int sqX = left + squareWidth * posX;
	    int sqY = top + squareHeight * posY;
		// Other kinds fall through to default and draw nothing.
		switch (kind) {
			case SELECTED:
				frSelect.playScript(canvas, sqX-frSelect.GetFrameWidth(0)/2 + CC.s_layout.GetSelectOffsetX(), 
						sqY-frSelect.GetFrameHeight(0)/2 + CC.s_layout.GetSelectOffsetY());
				break;
			case PRE_POS:			
				Graphics.drawPixmap(canvas, imgPre, 
						sqX-imgPre.getWidth()/2 + CC.s_layout.GetPrePosOffsetX(),
						sqY-imgPre.getHeight()/2 + CC.s_layout.GetPrePosOffsetY(), 0);
				break;
			case CURR_POS:			
				Graphics.drawPixmap(canvas, imgCurr, 
						sqX-imgCurr.getWidth()/2 + CC.s_layout.GetCurrPosOffsetX(),
						sqY-imgCurr.getHeight()/2 + CC.s_layout.GetCurrPosOffsetY(), 0);
				break;		 
			case AIM:
				frAim.playScript(canvas, sqX-frAim.GetFrameWidth(0)/2 + CC.s_layout.GetSelectOffsetX(), 
						sqY-frAim.GetFrameHeight(0)/2 + CC.s_layout.GetSelectOffsetY());
				break;
			default:
				break;
		}
	}
	
	private void clickSquare() {
		// Taps arrive in screen orientation and are mirrored back to board coordinates when
		// flipped.
		int posX=flipped?CapsizeChess.FLIP_HORIZONAL(cursorX):cursorX;
		int posY=flipped?CapsizeChess.FLIP_VERTICAL(cursorY):cursorY;
		int sq=CapsizeChess.COORD_XY(posX, posY);
	    // Tapping a piece that passes IsRightSide selects it and clears any aim and last-move
	    // markers.
	    if (m_Pos.square[posY][posX] != 0
	    	&& m_Pos.IsRightSide(posX, posY)) {	      	
	      	m_sndSelect.play();
	      	playSound(RESP_CLICK);
	      	mvLast = -1;
			sqAim = -1;
	        sqSelected = CapsizeChess.COORD_XY(posX, posY);	      	
	    } else if(m_isFastMove){
			if (sqSelected >= 0 && m_Pos.IsLegalMove(CapsizeChess.MOVE(sqSelected, sq))) {
				addMove(CapsizeChess.MOVE(sqSelected, sq));
				// Snapshot flag from addMove: a face-down target is revealed before the slide.
				if(m_abLastCapsizedState[CapsizeChess.GET_Y(sq)][CapsizeChess.GET_X(sq)])
				{
					frFlip.setScript(new int []{0,1,2,3},0,60,1);	
					m_CapsizeState = CapsizeState.FLIP_CAPTURED_PIECE;	
				}				
				else
				    m_CapsizeState = CapsizeState.MOVE_PIECE;	               				
			}
		}else {
			// Two-tap mode: a legal target is only marked, and the animated confirm button appears
			// to send it.
			if (sqSelected >= 0 && m_Pos.IsLegalMove(CapsizeChess.MOVE(sqSelected, sq))) {
				sqAim=sq;
				Utils.Debug("aim: "+sqAim);
				Game.s_instance.runOnUiThread(new Runnable()
				{
					public void run() {
						ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);
						imgMove.setVisibility(View.VISIBLE);
						AnimationDrawable drawable = (AnimationDrawable)Game.s_instance.getResources().getDrawable(R.anim.amin_list);
				    	imgMove.setImageDrawable(drawable);
				    	drawable.start();
					}
	    	    });
			} else if (sqAim < 0) {
				// With no target marked, the confirm button is hidden.
				Game.s_instance.runOnUiThread(new Runnable()
				{
					public void run() {
						ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);
						imgMove.setVisibility(View.INVISIBLE);
					}
	    	    });
			}
		}
	}

    /**
     * Applies this player's move locally and sends it. It records any capture, snapshots the board
     * for the animation, sends REQUEST_MOVE, then calls MakeMove without waiting for the server
     * echo. The caller sets the animation state afterwards.
     */
    private void addMove(final int mv) {
    	int sq=CapsizeChess.DST(mv);
    	
    	int toX=CapsizeChess.GET_X(sq);
    	int toY=CapsizeChess.GET_Y(sq);
    	
    	// A capture records the hidden piece when the target is face-down, otherwise the visible
    	// code.
    	if(m_Pos.square[toY][toX]!=0)
    	{
    		if(m_Pos.isCapsized[toY][toX])
    		{
    			m_lstCapturedPiece.add(m_Pos.m_RandomPos.get(toY*9 + toX));
    		}
    		else
    			m_lstCapturedPiece.add(m_Pos.square[toY][toX]);
    	}
    	// Snapshot must be taken before MakeMove, because the animation states draw the pre-move
    	// board.
    	for(int j=0;j<10;j++)
			for(int i=0;i<9;i++)
			{
				m_aiLastSquareState[j][i]=m_Pos.square[j][i];
				m_abLastCapsizedState[j][i]=m_Pos.isCapsized[j][i];
			}
		
		// The server gets source and destination squares as separate values.
		Client.SendMessage(Protocol.REQUEST_MOVE, new HashMap<String, Object>() {
	           public static final long serialVersionUID = 1L;

	           {    
	               put("frompos", Position.SRC(mv));
	               put("topos", Position.DST(mv));
	           }
	        });
		// Applied locally at once; the server echo only updates the move button and clocks.
		m_Pos.MakeMove(mv);
		m_isCanRequestDraw = false;
		// Chosen after the move, from check on the side to move and the destination content.
		responseSound = m_Pos.IsCheck(m_Pos.currSide) ? RESP_CHECK : (m_Pos.square[CapsizeChess.GET_Y(sq)][CapsizeChess.GET_X(sq)] != 0 ? RESP_CAPTURE
				: RESP_MOVE);
		// Selection ends; mvLast now drives the last-move markers and the animation.
		sqSelected = sqAim = -1;
		mvLast = mv;
		Game.s_instance.runOnUiThread(new Runnable()
		{
			public void run() {
				ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);
				imgMove.setVisibility(View.VISIBLE);
				imgMove.setImageResource(R.drawable.move);
			}
    	});
}

    /**
     * Sets the static end_thread flag.
     */
    public static void endGame(){
    	end_thread = true;
    }
    
	/**
	 * Frame of MOVE_PIECE. It draws the snapshot board without the source square, then the moving
	 * piece at currX, currY, which update advances.
	 */
	public void paint_move_piece(Canvas canvas)
	{
		
		int sqSrc = CapsizeChess.SRC(mvLast);
    	int sqDst = CapsizeChess.DST(mvLast);
    	Graphics.drawPixmap(canvas, imgBoard,
				(width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);
    	
    	// The source square is skipped; the piece is drawn separately at its sliding position.
    	for(int j=0;j<10;j++)
    		for(int i=0;i<9;i++)
    		{
    			if(m_aiLastSquareState[j][i]!=0 && CapsizeChess.COORD_XY(i, j)!=sqSrc )
    			{
    				int sqX=flipped?CapsizeChess.FLIP_HORIZONAL(i):i;
    				int sqY=flipped?CapsizeChess.FLIP_VERTICAL(j):j;
    			    int x = left + squareWidth * sqX;
    		    	int y = top + squareHeight * sqY;
    		    	int index=m_aiLastSquareState[j][i];
    		    	if(m_abLastCapsizedState[j][i])
    		    	{
    		    		// A face-down destination shows its hidden piece only when m_Turn names
    		    		// the other seat than this player's; observers always see the back image
    		    		// here.
    		    		if(CapsizeChess.COORD_XY(i, j) == sqDst){
    		    			if((m_Turn == Cons.Turn.HOST && m_MyPos == Cons.PosInTable.OPP) ||
    		    					(m_Turn == Cons.Turn.OPP && m_MyPos == Cons.PosInTable.HOST)){
    		    				int piece = m_Pos.m_RandomPos.get(j * 9 + i);
    		    				DrawPiece(canvas,piece, x,y);
    		    			}else
    		    				Graphics.drawPixmap(canvas, imgCapsizePiece, 
    		    						x-imgCapsizePiece.getWidth()/2, 
    		    						y-imgCapsizePiece.getWidth()/2, 0);
    		    		}else
    		    		{
    		    			Graphics.drawPixmap(canvas, imgCapsizePiece, 
    		    					x-imgCapsizePiece.getWidth()/2, 
    		    					y-imgCapsizePiece.getWidth()/2, 0);
    		    		}
    		    		
    		    	}
    		    	else
    		    	{    		    		
    		    		DrawPiece(canvas,index, x,y);
    		    	}
    			}
    		}
    	
    	{
    		// Moving piece keeps the face it had before the move: back image if it was face-down.
    		int index=m_aiLastSquareState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)];
    		if(m_abLastCapsizedState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)])
	    	{
	    		Graphics.drawPixmap(canvas, imgCapsizePiece, 
	    				currX-imgCapsizePiece.getWidth()/2, 
	    				currY-imgCapsizePiece.getWidth()/2, 0);
	    	}
	    	else 
	    	{	    		
	    		DrawPiece(canvas,index,currX,currY);   		
		    }
    	}
	}
	
	@Override
	public boolean HandleMessage(IMessage msg) {
		//for capsize
		if (super.HandleMessage(msg))
			return true;
		
		// The base class handles shared messages first; this screen only sees what it declines.
		Protocol protocol = msg.GetProtocol();		
		//get params
		final HashMap<String, Object> params = msg.GetParam();
		
		// Until TABLE_PLAYING_STATUS sets m_isHaveInfo, moves, chat, emotion changes and
		// leave notices are dropped. At that point names, IDs and the board are not set up, so
		// these messages would touch missing views or state.
		if (!m_isHaveInfo) {
			if (	protocol == Protocol.MOVE
					|| 	protocol == Protocol.PRIVATE_CHAT
					|| 	protocol == Protocol.PUBLIC_CHAT
					|| 	protocol == Protocol.CHANGE_EMOTION
					|| 	protocol == Protocol.USER_OUT	)
				return true;
		}
			
		// Most cases return true when handled; START_GAME, CAPSIZE_RANDOME_POS, READY and unknown
		// protocols return false. Many cases first return true while SHOW_RESULT is active,
		// ignoring table updates once the result is shown.
		switch (protocol)
		{
			// Announces a leaving user, found by linear search of useridlist. An unknown ID or
			// this user's own ID shows nothing.
			case USER_OUT:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				if (useridlist == null)
					return true;
				
				int userid = (Integer) params.get("userid");

				int i;
				for (i = 0; i < useridlist.length; i++) {
					if (userid == useridlist[i])
						break;
				}
				
				if (i < useridlist.length) {
					final String username1 = usernamelist[i];
					
					if (userid != Client.s_ThisUser.m_Info.ID) {
						final Runnable onMess = new Runnable() {
							@Override
							public void run() {
								// The popup bubble appears only during a game; the chat log always
								// gets the line.
								if (	m_CapsizeState != CapsizeState.NULL 
									&& 	m_CapsizeState != CapsizeState.GET_INFO
									&& 	m_CapsizeState != CapsizeState.SHOW_RESULT) {
									
									ImageView img_chat = (ImageView) Game.s_instance
											.findViewById(R.id.imgChat);			
									get_quickAction_Message(img_chat, username1 + " " + Text.pool[193], MessageType.INFO)	;	
									
								}
								m_Chat.AddMessage(username1 + " " + Text.pool[193], null,
										MessageType.INFO);
								// An open user list is refreshed.
								if (m_isShowDialog) {
									Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
										public static final long serialVersionUID = 1L;
				
										{
											put("tableid", Client.s_ThisUser.m_iSectionID);
										}
									});
								}
							}
						};
						Game.s_instance.runOnUiThread(onMess);
					}
				}

				break;
				
			// Public chat bubbles appear at the sender's panel. The host panel shows this player's
			// own seat, so an opponent-seat player sees the host's text at the opponent icon.
			// Unknown senders appear at the chat icon with their name in brackets.
			case PUBLIC_CHAT:
				
				final String chat_content = (String) params.get("content");
				final String chat_fromname = (String) params.get("fromname");
				
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView icon_host = (ImageView) Game.s_instance
								.findViewById(R.id.icon_host);
						ImageView icon_opp = (ImageView) Game.s_instance
								.findViewById(R.id.icon_opp);
						
						// the sender's icon sits on the other side when this player is the opponent
						if (chat_fromname.equals(m_strHostName)) {
							if (m_MyPos == PosInTable.OPP)
								get_quickAction_Message(icon_opp, Preprocess(chat_content), MessageType.PUBLIC);
							else
								get_quickAction_Message(icon_host, Preprocess(chat_content), MessageType.PUBLIC);
						} else if (chat_fromname.equals(m_strOppName)) {
							if (m_MyPos == PosInTable.OPP)
								get_quickAction_Message(icon_host, Preprocess(chat_content), MessageType.PUBLIC);
							else
								get_quickAction_Message(icon_opp, Preprocess(chat_content), MessageType.PUBLIC);
						} else {
							ImageView img_chat = (ImageView) Game.s_instance
									.findViewById(R.id.imgChat);
							get_quickAction_Message(img_chat,
									Preprocess("[" + chat_fromname + "]: " + chat_content), MessageType.PUBLIC);
						}
					}
				});
				
				break;
				
			// Same placement rules as public chat, with private styling.
			case PRIVATE_CHAT:
				
				final String content = (String) params.get("content");
				final String fromname = (String) params.get("fromname");
				
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView icon_host = (ImageView) Game.s_instance
								.findViewById(R.id.icon_host);
						ImageView icon_opp = (ImageView) Game.s_instance
								.findViewById(R.id.icon_opp);
						
						if (fromname.equals(m_strHostName)) {
							if (m_MyPos == PosInTable.OPP)
								get_quickAction_Message(icon_opp, Preprocess(content), MessageType.PRIVATE);
							else
								get_quickAction_Message(icon_host, Preprocess(content), MessageType.PRIVATE);
						} else if (fromname.equals(m_strOppName)) {
							if (m_MyPos == PosInTable.OPP)
								get_quickAction_Message(icon_host, Preprocess(content), MessageType.PRIVATE);
							else
								get_quickAction_Message(icon_opp, Preprocess(content), MessageType.PRIVATE);
						} else {
							ImageView img_chat = (ImageView) Game.s_instance
									.findViewById(R.id.imgChat);
							get_quickAction_Message(img_chat,
									Preprocess("[" + fromname + "]: " + content), MessageType.PRIVATE);
						}
					}
				});
				
				break;
				
			// Updates IDs from the first two entries of the user list; names are filled only when
			// still empty, so names already known are kept.
			case TABLE_INFO:
					
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				useridlist = (int[]) params.get("useridlist");
				usernamelist = (String[]) params.get("usernamelist");
				
				m_iHostID = useridlist[0];
				m_iOppID = useridlist[1];
				
				if(m_strHostName.equals(""))
					m_strHostName = usernamelist[0];
				
				if(m_strOppName.equals(""))
					m_strOppName = usernamelist[1];
				
				break;	
			// Updates level, emotion and rating of the host or opponent. Any other user except
			// this one is announced as newly arrived.
			case PLAYER_INFO:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				int id = (Integer) params.get("id");
				int level = (Integer) params.get("level");
				final int[] player_rating = (int[]) params.get("rating");
				final String username = (String) params.get("username");
				int useremotion = (Integer) params.get("emotion");
				
				if(id == m_iHostID){
					m_iHostLevel = level;
					m_iHostEmotion = useremotion;
					// Weighted mean of five vote counts. Counts [0,0,1,2,1] give (3 + 8 + 5) / 4 =
					// 4.0; all zero gives 0 / 0.0f, which is NaN.
					m_fHostRatingPoint = (player_rating[0] + player_rating[1] * 2 + player_rating[2] * 3 + player_rating[3] * 4 + player_rating[4] * 5) /
						 (1.0f * (player_rating[0] + player_rating[1] + player_rating[2] + player_rating[3] + player_rating[4]));
				}else if(id ==m_iOppID){
					m_iOppLevel = level;
					m_iOppEmotion = useremotion;
					m_fOppRatingPoint = (player_rating[0] + player_rating[1] * 2 + player_rating[2] * 3 + player_rating[3] * 4 + player_rating[4] * 5) /
							 (1.0f * (player_rating[0] + player_rating[1] + player_rating[2] + player_rating[3] + player_rating[4]));
				} else if (id != Client.s_ThisUser.m_Info.ID) {
					// The join notice uses the same popup and chat rules as the leave notice.
					Game.s_instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
	
							if (	m_CapsizeState != CapsizeState.NULL 
								&& 	m_CapsizeState != CapsizeState.GET_INFO
								&& 	m_CapsizeState != CapsizeState.SHOW_RESULT) {
								
								ImageView img_chat = (ImageView) Game.s_instance
										.findViewById(R.id.imgChat);			
								get_quickAction_Message(img_chat, username + " " + Text.pool[192], MessageType.INFO);	
								
							}
							m_Chat.AddMessage(username + " " + Text.pool[192], null,
								MessageType.INFO);

							if (m_isShowDialog) {
								Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
									public static final long serialVersionUID = 1L;
			
									{
										put("tableid", Client.s_ThisUser.m_iSectionID);
									}
								});
							}
						}
					});
				}
				
				break;
				
			// New game time limit, used in the next progress calculations.
			case TIME_PER_GAME:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				m_iTimePerGame = (Integer) params.get("timepergame");
				
				break;
				
			// New per-move limit, used by update's per-move bar.
			case TIME_PER_MOVE:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				m_iTimePerMove = (Integer) params.get("timepermove");				
				
				break;
				
			// Starts a game: resets both move timers, then on the UI thread fills the player
			// panels and clocks and enters PLAYING. Returns false after posting.
			case START_GAME:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				// Both clocks count from now.
				m_lStartTimeMove = System.currentTimeMillis();
				m_lStartTimePerMove = System.currentTimeMillis();
				
				//create game view
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Inflates the overlay only if update, START_GAME or TABLE_PLAYING_STATUS
						// has not done so yet.
						if (!isAddButton) {							
							//create game view
							m_OnlineGameView = Game.s_instance
									.getLayoutInflater().inflate(
											R.layout.online_game, null);

							Game.s_instance.AddLayout(m_OnlineGameView);					
							
							// For a seated player the host panel shows their own seat: host data
							// for HOST, opponent data for OPP. Their own name is yellow.
							if (m_MyPos != PosInTable.OBSERVERS) {
								
								LinearLayout ll_host = (LinearLayout) Game.s_instance
										.findViewById(R.id.ll_host);
								ll_host.setVisibility(android.view.View.VISIBLE);
								TextView txtNameHost = (TextView) Game.s_instance
										.findViewById(R.id.name_host);
								txtNameHost.setBackgroundResource(R.drawable.bg_text);

								ImageView imgLevelHost = (ImageView) Game.s_instance
										.findViewById(R.id.img_host_level);
								ImageView imgIconHost = (ImageView)Game.s_instance
										.findViewById(R.id.icon_host);
								RatingBar rtVote_host = (RatingBar) Game.s_instance
										.findViewById(R.id.rtVote_host);
								Utils.Debug("my name: " + Client.s_ThisUser.m_Info.Username);
								// The panel icon opens the player menu for the seat it shows.
								if (m_MyPos == PosInTable.HOST) {
									imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,
											"table") );
									if (m_strHostName == null)
										m_strHostName = "";
									txtNameHost.setText(m_strHostName);
									
									if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username)) {
										txtNameHost.setTextColor(Color.YELLOW);
									} else {
										txtNameHost.setTextColor(Color.WHITE);
									}
									
									imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
									
									imgIconHost.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											v.startAnimation(Utils.GetFlashAnimation());
											get_quickAction(v, m_strHostName, m_iHostID);
										}
									});
									
									rtVote_host.setRating(m_fHostRatingPoint);
								} else {
									imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel,
											"table") );
									if (m_strOppName == null)
										m_strOppName = "";
									txtNameHost.setText(m_strOppName);
									
									if (m_strOppName.equals(Client.s_ThisUser.m_Info.Username)) {
										txtNameHost.setTextColor(Color.YELLOW);
									} else {
										txtNameHost.setTextColor(Color.WHITE);
									}
									
									imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
									
									imgIconHost.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											v.startAnimation(Utils.GetFlashAnimation());
											get_quickAction(v, m_strOppName, m_iOppID);
										}
									});
									rtVote_host.setRating(m_fOppRatingPoint);
								}
							}
							isAddButton = true;
						} 
						
						// Observers always see the real host in the host panel.
						if (m_MyPos == PosInTable.OBSERVERS) {
							
							LinearLayout ll_host = (LinearLayout) Game.s_instance
									.findViewById(R.id.ll_host);
							ll_host.setVisibility(android.view.View.VISIBLE);
							TextView txtNameHost = (TextView) Game.s_instance
									.findViewById(R.id.name_host);
							txtNameHost.setBackgroundResource(R.drawable.bg_text);

							ImageView imgLevelHost = (ImageView) Game.s_instance
									.findViewById(R.id.img_host_level);
							ImageView imgIconHost = (ImageView)Game.s_instance
									.findViewById(R.id.icon_host);
							RatingBar rtVote_host = (RatingBar) Game.s_instance
									.findViewById(R.id.rtVote_host);
							imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,
											"table") );
							if (m_strHostName == null)
								m_strHostName = "";
							txtNameHost.setText(m_strHostName);
							
							if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username)) {
								txtNameHost.setTextColor(Color.YELLOW);
							} else {
								txtNameHost.setTextColor(Color.WHITE);
							}
							
							imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
							
							imgIconHost.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v, m_strHostName, m_iHostID);
								}
							});
							
							rtVote_host.setRating(m_fHostRatingPoint);
						}
						
						// The opponent panel shows the other seat: the opponent for HOST and
						// observers, the host for an OPP player.
						LinearLayout ll_opp = (LinearLayout) Game.s_instance
								.findViewById(R.id.ll_opp1);
						ll_opp.setVisibility(android.view.View.VISIBLE);
						
						TextView txtNameOpp = (TextView) Game.s_instance
						.findViewById(R.id.name_opp);
						txtNameOpp.setBackgroundResource(R.drawable.bg_text);
						txtNameOpp.setTextColor(Color.WHITE);
						
						ImageView imgLevelOpp = (ImageView) Game.s_instance
								.findViewById(R.id.img_opp_level);
						ImageView imgIconOpp = (ImageView)Game.s_instance
								.findViewById(R.id.icon_opp);
						RatingBar rtVote_opp = (RatingBar) Game.s_instance
								.findViewById(R.id.rtVote_opp);
						
						// Same as above, so the panel always faces this player.
						if (m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {	
							if (m_strOppName == null)
								m_strOppName = "";
							txtNameOpp.setText(m_strOppName);
							imgLevelOpp.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel,
									"table") );
							imgIconOpp.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
							imgIconOpp.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v, m_strOppName, m_iOppID);
								}
							});
							rtVote_opp.setRating(m_fOppRatingPoint);
						} else {
							if (m_strHostName == null)
								m_strHostName = "";
							txtNameOpp.setText(m_strHostName);
							imgLevelOpp.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,
									"table") );
							imgIconOpp.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
							imgIconOpp.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v, m_strHostName, m_iHostID);
								}
							});
							rtVote_opp.setRating(m_fHostRatingPoint);
						}
						
						
						
						// Host and observer layouts use the host bar for the host. The side to
						// move gets the active drawable and clock icon.
						if (m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
							
							ProgressBar hostTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimer);
							ProgressBar oppTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimer);
							ImageView img_host_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_host_time);
							ImageView img_opp_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_opp_time);
							
							
								
							// Bounds are saved and copied back because a freshly set progress
							// drawable would otherwise lack the old one's size.
							Rect bounds = hostTimer.getProgressDrawable().getBounds();
							
							// The side to move gets custom_progressbar2 and the active clock
							// image.
							if (m_Turn == Turn.HOST) {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));	
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);							
							} else {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));	
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);
							}
					    	
					    	hostTimer.getProgressDrawable().setBounds(bounds);
					    	oppTimer.getProgressDrawable().setBounds(bounds);
							
							// Setting a different value first makes the bar redraw the new
							// drawable, since ProgressBar skips a set to its current value.
							hostTimer.setProgress(0);
							hostTimer.setProgress(m_iHostProgress);
							oppTimer.setProgress(0);
							oppTimer.setProgress(m_iOppProgress);
						} else {
							// For an OPP player the lookups are swapped, so the host's clock
							// appears on the opponent bar.
							ProgressBar hostTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimer);
							ProgressBar oppTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimer);
							ImageView img_host_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_opp_time);
							ImageView img_opp_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_host_time);
							
									
							
							Rect bounds = oppTimer.getProgressDrawable().getBounds();
							
							if (m_Turn == Turn.HOST) {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));	
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);							
							} else {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));	
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);
							}
							
							hostTimer.getProgressDrawable().setBounds(bounds);
					    	oppTimer.getProgressDrawable().setBounds(bounds);
							
							// Both sides start full at this point, so each bar ends at 101 clamped
							// to its maximum.
							hostTimer.setProgress(m_iHostProgress - 1);
							hostTimer.setProgress(m_iHostProgress + 1);
							oppTimer.setProgress(m_iOppProgress - 1);
							oppTimer.setProgress(m_iOppProgress + 1);
						}
						
						
						// From here the board is drawn in play; input is allowed once PLAYING is
						// set.
						phase = PHASE_STARTING;
						m_CapsizeState = Screen_OnlineCapsizeGame.CapsizeState.PLAYING;
						m_sndNewGame.play();
					}
				});
				
				// Returned before the posted runnable has run.
				return false;
			
			// Starts a new position from the server's hidden layout for the face-down pieces.
			case CAPSIZE_RANDOME_POS:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				int[] randomPos = (int[])params.get("randompos");
				m_Pos.NewGame(randomPos);
				return false;
				
			// Observers take the turn and orientation from READY: flipped only when the opponent
			// moves first. Clocks reset to full.
			case READY:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				if (m_MyPos == Cons.PosInTable.OBSERVERS) {
					m_Turn = Cons.Turn.values()[(Integer)params.get("turn")];
					
					m_iHostProgress = 100;
					m_iOppProgress = 100;
					
					if ((m_Turn == Cons.Turn.OPP && m_MyPos == Cons.PosInTable.HOST)
							|| (m_Turn == Cons.Turn.HOST && m_MyPos == Cons.PosInTable.OPP)
							|| (m_Turn == Cons.Turn.OPP && m_MyPos == Cons.PosInTable.OBSERVERS))
						flipped = true;
					else flipped = false;
					
				} 
				
				return false;
				
			// Applies a move echoed or relayed by the server and updates both clocks. Opponent
			// moves are animated; this player's own echo only changes the move button.
			case MOVE:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				// Seat that moved, by ordinal; fromPos and topos are board squares.
				Cons.PosInTable movePos = Cons.PosInTable.values()[(Integer) (params.get("posintable"))];
				int fromPos = (Integer) params.get("frompos");
				int toPos = (Integer) params.get("topos");
				m_iHostTime = (Integer) params.get("hosttime");
				m_iOppTime = (Integer) params.get("opptime");	
				// Only another seat's move changes the board here; this player's move was applied
				// in addMove.
				if (movePos != m_MyPos) {
									
					// A move during an animation is stored and replayed later. Returning here
					// skips the turn toggle, so the toggle happens once, on replay.
					if (m_CapsizeState != CapsizeState.PLAYING) {

						m_msgOppMove = msg;
						
						return true;
					}

					// Opponent moved, so a draw may be requested again.
					m_isCanRequestDraw = true;				

					// Negative squares are shifted by 256; -56 becomes 200.
					if (fromPos < 0)
						fromPos += 256;
					if (toPos < 0)
						toPos += 256;

					final int move = CapsizeChess.MOVE(fromPos, toPos);
					
					CapsizeChess.DST(move);
					
					// Snapshot before the move so MOVE_PIECE can draw the previous board.
					for (int y = 0; y < 10; y++) {
						for (int x = 0; x < 9; x++) {
							m_aiLastSquareState[y][x] = m_Pos.square[y][x];
							m_abLastCapsizedState[y][x] = m_Pos.isCapsized[y][x];
						}
					}
					
					// Opponent moves go straight to MOVE_PIECE; a face-down target is not revealed
					// first the way addMove's caller does it.
					m_Pos.MakeMove(move);
					sqSelected = -1;
					mvLast = move;
					m_CapsizeState = Screen_OnlineCapsizeGame.CapsizeState.MOVE_PIECE;
					
					
					Game.s_instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							ImageView imgMove = (ImageView) Game.s_instance
									.findViewById(R.id.imgMove);
							imgMove.setVisibility(android.view.View.INVISIBLE);
							
						}
					});
					
					// Seated players feel a 300 ms vibration when the opponent moves, if enabled.
					if (s_isVibrate && m_MyPos != PosInTable.OBSERVERS) {
						Vibrator v = (Vibrator) Game.s_instance.getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(300);
					}
				} else {
					// This player's own echo: the move button changes to the moved image.
					Game.s_instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageView imgMove = (ImageView) Game.s_instance
									.findViewById(R.id.imgMove);
							imgMove.setVisibility(android.view.View.VISIBLE);
							imgMove.setImageResource(R.drawable.moved);
						}
					});
				}
				
				// Turn passes to the other seat after every applied move.
				m_Turn = (m_Turn == Cons.Turn.HOST) ? Cons.Turn.OPP
						: Cons.Turn.HOST;
						
		
		
				// Per-move timing restarts for the new side to move.
				m_lStartTimeMove = System.currentTimeMillis();
				m_lStartTimePerMove = System.currentTimeMillis();
			
			
				// Recomputes both remaining-time percentages and repaints only bars whose value
				// changed.
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					int progress;
			
					// With 600 game time and 150 used, progress is 450 * 100 / 600 = 75; none left
					// gives 0.
					int timeRemain = m_iTimePerGame - m_iHostTime;
					progress = 0;
					if (timeRemain > 0)
						progress = timeRemain * 100 / m_iTimePerGame;

					if (progress != m_iHostProgress) {
						m_iHostProgress = progress;
				
						// Host and observer layouts show the host on pgHostTimer; an OPP player
						// sees it on pgOppTimer.
						if (m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
							ProgressBar Timer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimer);
							if (Timer != null)
								Timer.setProgress(m_iHostProgress);
						} else {
							ProgressBar Timer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimer);
							if (Timer != null)
								Timer.setProgress(m_iHostProgress);
						}
						
					}
			
					timeRemain = m_iTimePerGame - m_iOppTime;
					progress = 0;
					if (timeRemain > 0)
						progress = timeRemain * 100 / m_iTimePerGame;

					if (progress != m_iOppProgress) {
						m_iOppProgress = progress;
						
						if (m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
							ProgressBar Timer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimer);
							if (Timer != null)
								Timer.setProgress(m_iOppProgress);
						} else{
							ProgressBar Timer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimer);
							if (Timer != null)
								Timer.setProgress(m_iOppProgress);
						}
						
					}
					// Any exception while restyling the clocks is logged and the rest of the
					// update skipped.
					try{
						// Opponent-seat layout: every lookup is swapped so this player's clock is
						// on the host side.
						if (m_MyPos != PosInTable.HOST && m_MyPos != PosInTable.OBSERVERS) {
							ProgressBar hostTimerPerTurn = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimerPerTurn);
							ProgressBar hostTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimer);
							ProgressBar oppTimerPerTurn = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimerPerTurn);
							ProgressBar oppTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimer);
							ImageView img_host_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_opp_time);
							ImageView img_opp_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_host_time);
							// Bounds are kept across the drawable swap, as in START_GAME.
							Rect bounds = hostTimer.getProgressDrawable().getBounds();
							if (m_Turn == Turn.HOST) {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));	
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);
								
								// The side to move's per-turn bar starts full and the other is
								// emptied.
								hostTimerPerTurn.setProgress(100);
								oppTimerPerTurn.setProgress(0);
								
							} else {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));	
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);
								
								hostTimerPerTurn.setProgress(0);
								oppTimerPerTurn.setProgress(100);
							}
					    	
					    	hostTimer.getProgressDrawable().setBounds(bounds);
					    	oppTimer.getProgressDrawable().setBounds(bounds);
					    	
					    	// Setting two different values forces a redraw; each bar ends one
					    	// below its percentage.
					    	hostTimer.setProgress(m_iHostProgress + 1);
							hostTimer.setProgress(m_iHostProgress - 1);
							oppTimer.setProgress(m_iOppProgress + 1);
							oppTimer.setProgress(m_iOppProgress - 1);
						} else {
							ProgressBar hostTimerPerTurn = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimerPerTurn);
							ProgressBar hostTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimer);
							ProgressBar oppTimerPerTurn = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimerPerTurn);
							ProgressBar oppTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimer);
							ImageView img_host_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_host_time);
							ImageView img_opp_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_opp_time);
							Rect bounds = hostTimer.getProgressDrawable().getBounds();
							if (m_Turn == Turn.HOST) {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));	
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);							
								
								hostTimerPerTurn.setProgress(100);
								oppTimerPerTurn.setProgress(0);
							} else {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));	
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);
								
								hostTimerPerTurn.setProgress(0);
								oppTimerPerTurn.setProgress(100);
							}
							
							hostTimer.getProgressDrawable().setBounds(bounds);
					    	oppTimer.getProgressDrawable().setBounds(bounds);
							
							hostTimer.setProgress(m_iHostProgress + 1);
							hostTimer.setProgress(m_iHostProgress - 1);
							oppTimer.setProgress(m_iOppProgress + 1);
							oppTimer.setProgress(m_iOppProgress - 1);
						}
						}
						catch (Exception e)
						{
							Log.e("Screen_OnlineCapsizeGame.HandleMessage", e.toString());
						}			
					}
				});
				
				break;
		
			// Sent to a player joining mid-game. It restores turn, clocks and the move list, then
			// enters PLAYING.
			case TABLE_PLAYING_STATUS:
				
				// Set before the SHOW_RESULT check, so gated messages flow even if the result is
				// already showing.
				m_isHaveInfo = true;
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT){					
					return true;
				}
				// The elapsed times give the starting percentages.
				m_Turn = Cons.Turn.values()[(Integer) (params.get("turn"))];
				m_iHostTime = (Integer) params.get("hosttime");
				m_iOppTime = (Integer) params.get("opptime");
				final int movetime = (Integer) params.get("movetime");
				// With 600 game time and 150 used, the host starts at 100 * 450 / 600 = 75.
				m_iHostProgress = (100 * (m_iTimePerGame - m_iHostTime) / m_iTimePerGame);
				m_iOppProgress = (100 * (m_iTimePerGame - m_iOppTime) / m_iTimePerGame);	
				m_lStartTimeMove = System.currentTimeMillis();
				// Back-dated by the seconds already spent on this move; a movetime of 12 starts
				// the bar 12000 ms in the past.
				m_lStartTimePerMove = System.currentTimeMillis() - (movetime * 1000);				
				
				int[] moveList = (int[]) params.get("movelist");
				
				// Flip rule depends on move count parity: with an even count the board flips when
				// the opponent is to move, with an odd count when the host is. This never sets
				// flipped back to false.
				if (moveList == null || moveList.length %2 == 0) {
					if (m_Turn == Turn.OPP)
						flipped = true;
				}
				else {	
					if (m_Turn == Turn.HOST)
						flipped = true;			
				}					
				
				// Replays every move so the position matches the game in progress.
				if (moveList != null) {
					for (int value : moveList) {
						// Negative values are shifted by 65536, so -32768 becomes 32768.
						if (value < 0)
							value += 256 * 256;
						m_Pos.MakeMove(value);
					}
				}
				
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Inflates the overlay once, as START_GAME does.
						if (!isAddButton) {	
							Utils.Debug("step2");
							//create game view
							m_OnlineGameView = Game.s_instance
									.getLayoutInflater().inflate(
											R.layout.online_game, null);

							Game.s_instance.AddLayout(m_OnlineGameView);	
							LinearLayout ll_opp = (LinearLayout) Game.s_instance
									.findViewById(R.id.ll_opp1);
							ll_opp.setVisibility(android.view.View.VISIBLE);
							isAddButton = true;
						}
						
						// Observers get the host panel filled; seated players keep what START_GAME
						// or update set.
						if (m_MyPos == PosInTable.OBSERVERS) {
							
							LinearLayout ll_host = (LinearLayout) Game.s_instance
									.findViewById(R.id.ll_host);
							ll_host.setVisibility(android.view.View.VISIBLE);
							TextView txtNameHost = (TextView) Game.s_instance
									.findViewById(R.id.name_host);
							txtNameHost.setBackgroundResource(R.drawable.bg_text);

							ImageView imgLevelHost = (ImageView) Game.s_instance
									.findViewById(R.id.img_host_level);
							ImageView imgIconHost = (ImageView)Game.s_instance
									.findViewById(R.id.icon_host);
						
							imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,
											"table") );
							
							txtNameHost.setText(m_strHostName);
							
							if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username)) {
								txtNameHost.setTextColor(Color.YELLOW);
							} else {
								txtNameHost.setTextColor(Color.WHITE);
							}
							
							imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
							
							imgIconHost.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v, m_strHostName, m_iHostID);
								}
							});
							
							RatingBar rtVote_host = (RatingBar) Game.s_instance
									.findViewById(R.id.rtVote_host);
							rtVote_host.setRating(m_fHostRatingPoint);
							
						} 
						
						// The opponent panel shows the opponent by name; the host and opponent
						// bars here are not swapped by seat.
						LinearLayout ll_opp = (LinearLayout) Game.s_instance
								.findViewById(R.id.ll_opp1);
						ll_opp.setVisibility(android.view.View.VISIBLE);
						
						TextView txtNameOpp = (TextView) Game.s_instance
								.findViewById(R.id.name_opp);
						txtNameOpp.setBackgroundResource(R.drawable.bg_text);
						txtNameOpp.setTextColor(Color.WHITE);
						
						ImageView imgLevelOpp = (ImageView) Game.s_instance
								.findViewById(R.id.img_opp_level);
						ImageView imgIconOpp = (ImageView)Game.s_instance
								.findViewById(R.id.icon_opp);
						
						
							
						txtNameOpp.setText(m_strOppName);
						imgLevelOpp.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel,
								"table") );
						imgIconOpp.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
						imgIconOpp.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								v.startAnimation(Utils.GetFlashAnimation());
								get_quickAction(v, m_strOppName, m_iOppID);
							}
						});
						RatingBar rtVote_opp = (RatingBar) Game.s_instance
								.findViewById(R.id.rtVote_opp);
						rtVote_opp.setRating(m_fOppRatingPoint);
						
						// The side to move is marked the same way as in START_GAME.
						ProgressBar hostTimer = (ProgressBar) Game.s_instance
								.findViewById(R.id.pgHostTimer);
						ProgressBar oppTimer = (ProgressBar) Game.s_instance
								.findViewById(R.id.pgOppTimer);
						ImageView img_host_time = (ImageView) Game.s_instance
								.findViewById(R.id.img_host_time);
						ImageView img_opp_time = (ImageView) Game.s_instance
								.findViewById(R.id.img_opp_time);
						Rect bounds = hostTimer.getProgressDrawable().getBounds();
						
						if (m_Turn == Turn.HOST) {
							hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
							oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));	
							img_host_time.setBackgroundResource(R.drawable.time_active);
							img_opp_time.setBackgroundResource(R.drawable.time);
							
						} else {
							hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
							oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));	
							img_host_time.setBackgroundResource(R.drawable.time);
							img_opp_time.setBackgroundResource(R.drawable.time_active);
							
						}
						
						hostTimer.getProgressDrawable().setBounds(bounds);
				    	oppTimer.getProgressDrawable().setBounds(bounds);
						
				    	hostTimer.setProgress(m_iHostProgress - 1);
						hostTimer.setProgress(m_iHostProgress + 1);
						oppTimer.setProgress(m_iOppProgress - 1);
						oppTimer.setProgress(m_iOppProgress + 1);
							
								
						// After the game information arrives, play state is entered directly with
						// PHASE_STARTING.
						m_CapsizeState = Screen_OnlineCapsizeGame.CapsizeState.PLAYING;
						phase = PHASE_STARTING;
						m_sndNewGame.play();
					}
				});	
				
				break;
			
			// Asks this player whether to accept a draw; the "draw_request" reply is sent from
			// OnPopUpEnd.
			case REQUEST_DRAW:	
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
					
				String name;
				
				// Names the other seat; any seat except HOST names the host.
				if (m_MyPos == PosInTable.HOST) {
					name = m_strOppName;
				} else {
					name = m_strHostName;
				}
					
				Game.s_instance.ShowPopUp(Text.pool[201], 
						Font.replaceWithValue(Text.pool[134],
								new String[] {	name	}), PopUpType.DIALOG, PopUpTitle.DIALOG, "draw_request");
				
				break;
				
			// Tells this player how the other seat answered the draw request.
			case REPLY_DRAW_REQUEST:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				String name2 = (m_MyPos == Cons.PosInTable.HOST)?m_strOppName:m_strHostName;
				
				Game.s_instance.ShowPopUp(Text.pool[201], 
						Font.replaceWithValue(Text.pool[135],
						new String[]{name2}), PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
				
				break;
			// A kick during the result dialog is only flagged; the dialogs act on it when closed.
			// Outside SHOW_RESULT this case changes nothing.
			case HAS_BEEN_KICKED:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					m_HasbeenKicked = true;
				
				break;
			// Updates an emotion icon, placed by the same host/opponent swap rule as chat.
			case CHANGE_EMOTION:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				final int user_id = (Integer) params.get("userid");
				final int emotion = (Integer) params.get("emotion");
				
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						if (m_isShowDialog) {
							Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
								public static final long serialVersionUID = 1L;
		
								{
									put("tableid", Client.s_ThisUser.m_iSectionID);
								}
							});
						}
						
						// Host and observer layouts map IDs directly; an OPP player sees the host
						// on the opponent icon.
						if (m_MyPos == PosInTable.OBSERVERS
								|| m_MyPos == PosInTable.HOST)
						{
							
							if (user_id == m_iHostID) {
								ImageView icon_host = (ImageView) Game.s_instance
										.findViewById(R.id.icon_host);
								icon_host.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							} else if (user_id == m_iOppID) {
								ImageView icon_opp = (ImageView) Game.s_instance
										.findViewById(R.id.icon_opp);
								icon_opp.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							} 
						} else {
							if (user_id == m_iHostID) {
								ImageView icon_opp = (ImageView) Game.s_instance
										.findViewById(R.id.icon_opp);
								icon_opp.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							} else if (user_id == m_iOppID) {
								ImageView icon_host = (ImageView) Game.s_instance
										.findViewById(R.id.icon_host);
								icon_host.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							}
							
						}
					}
				});
				
				break;
			// Ends the game once. A second END_GAME while the result is shown is ignored.
			case END_GAME:

				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				// Also ignored once ShowResult has set the result phase.
				if (phase == PHASE_SHOWRESULT)
					return true;
				
				// The user list is closed so the result dialog is not hidden behind it.
				if (m_isShowDialog) {
					m_List_User.cancel();
				}
				
				// An observer still waiting for table info only sees a game-over popup; its
				// "gameover" reply goes back to the table screen.
				if (m_CapsizeState == Screen_OnlineCapsizeGame.CapsizeState.GET_INFO) {
					Game.s_instance.ShowPopUp(Text.pool[127], Text.pool[136], PopUpType.SHOW_INFO, PopUpTitle.INFO, "gameover");		
					
					return true;
				} else {
					// Outcome, deltas and an optional reason, each by ordinal or key.
					Cons.Result result =  Cons.Result.values()[(Integer) params.get("result")];
					host_money_change = (Long) params.get("host_money_change");
					host_exp_change = (Long) params.get("host_exp_change");
					opp_money_change = (Long) params.get("opp_money_change");
					opp_exp_change = (Long) params.get("opp_exp_change");
					Reason reason;
					String stReason = "";
					
					// Without a reason, the message holds only the winner text.
					if (params.containsKey("reason")) {
						reason =  Reason.values()[(Integer) params.get("reason")];
						stReason = Utils.GetReasonText(reason);
					}
					
					// The winner's name fills the win text.
					switch (result) {
						case HOST_WIN:
							
							message = Font.replaceWithValue(Text.pool[125],
									new String[] {
											m_strHostName
									});
							
							// The loser's name in bold plus the reason is put above the winner
							// line, separated by two line breaks.
							if (!stReason.equals(""))
								message =  "<b>" + m_strOppName + "</b> " + stReason + "<br><br>" + message;
							break;
			
						case OPP_WIN:
							
							message = Font.replaceWithValue(Text.pool[125],
									new String[] {
											m_strOppName
									});
							
							if (!stReason.equals(""))
								message =  "<b>" + m_strHostName + "</b> " + stReason + "<br><br>" + message;
							break;
							
						// A draw uses a fixed text.
						case DRAW:
							message = Text.pool[3];
			
							break;
							
						default:
							break;
					}
			
					
					
					// Sets SHOW_RESULT at once; the dialog itself is built on the UI thread.
					ShowResult();
		
				}

				
				break;
			// Stores the user list and refreshes the open dialog or creates it.
			case USERS_IN_TABLE:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				// The arrays are replaced on the UI thread, where the adapter reads them.
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						useridlist = (int[]) params.get("useridlist");
						usernamelist = (String[]) params.get("usernamelist");
						userlevellist = (int[]) params.get("userlevellist");
						useremotionlist = (int[]) params.get("useremotionlist");
						
						// An open list is redrawn with the new data and count.
						if (m_isShowDialog) {
							TextView txtUserListTitle = (TextView) m_List_User.findViewById(R.id.txtFriendListTitle);
							ListView UserList = (ListView) m_List_User
									.findViewById(R.id.FriendList);	
							if (UserList != null) {
								UserAdapter adapter = (UserAdapter) UserList.getAdapter();	
								if (adapter != null) {
									adapter.notifyDataSetChanged();
									txtUserListTitle.setText(Text.pool[170] + " (" + adapter.getCount() + ")");
								}
							}
						} else {
							create_ListUser_Dialog();
						}
					}
				});
				
				break;
			// Unknown protocols report false.
			default:
				return false;
		}
		
		return true;		
	}
    // endregion

    // region Popup
    private void get_quickAction(final View v, final String name, final int id) {
        // Builds the action menu for a player icon or list row. Others get chat and, if not in the
        // friend list, add-friend. This player gets emotion when seated. Everyone gets info, and
        // the host may kick anyone but the opponent.
        m_QuickAction = new QuickAction(m_OnlineGameView.getContext(), 1);
        // The check uses the displayed name, not the ID.
        if (!Client.s_ThisUser.m_Info.Username.equals(name)) {
            m_QuickAction.addActionItem(new ActionItem(Screen_Table.PlayerAction.CHAT.ordinal(),
                    Text.pool[59], Game.s_instance.getResources().getDrawable(R.drawable.chat_friend)));

            // The friend list is searched by ID.
            FriendInfo[] friendlist = Client.s_FriendList;
            boolean is_friend = false;
            if (friendlist != null) {
                for (int i = 0; i < friendlist.length; i++) {
                    if (id == friendlist[i].id) {
                        is_friend = true;
                        break;
                    }
                }
            }
            if (!is_friend) {
                String add_friend = Text.pool[61];
                m_QuickAction.addActionItem(new ActionItem(Screen_Table.PlayerAction.ADD_FRIEND.ordinal(),
                        add_friend, Game.s_instance.getResources().getDrawable(R.drawable.add_friend)));
            }
        } else if (Client.s_ThisUser.m_Info.Username.equals(name) && m_MyPos != Cons.PosInTable.OBSERVERS) {
            // Only a seated player can change their emotion.
            m_QuickAction.addActionItem(new ActionItem(Screen_Table.PlayerAction.EMOTION.ordinal(),
                    Text.pool[191], Game.s_instance.getResources().getDrawable(R.drawable.popo67)));
        }

        // Player info is always available.
        m_QuickAction.addActionItem(new ActionItem(Screen_Table.PlayerAction.INFO.ordinal(),
                Text.pool[62],
                Game.s_instance.getResources().getDrawable(R.drawable.user_online)));

        // The host may kick other users, but not the opponent.
        if (m_MyPos == Cons.PosInTable.HOST && id != m_iOppID && !Client.s_ThisUser.m_Info.Username.equals(name)){
            m_QuickAction.addActionItem(new ActionItem(Screen_Table.PlayerAction.KICK.ordinal(),
                    Text.pool[174], Game.s_instance.getResources().getDrawable(R.drawable.del_friend)));
        }

        // Action IDs are PlayerAction ordinals.
        m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int position, int SubmitID) {
                // The chosen action is decoded by ordinal.
                Screen_Table.PlayerAction eAction = Screen_Table.PlayerAction.values()[SubmitID];
                switch (eAction) {
                    case INFO:
                        // Shows a waiting status popup and requests the player's details from the
                        // server.
                        m_isPlayerInfo = true;
                        Game.s_instance.ShowPopUp(null, Font.replaceWithValue(
                                Text.pool[65], new String[]{name}),
                                PopUpType.SHOW_STATUS, null,
                                "GetPlayerInTableInfo"
                        );
                        Client.SendMessage(Protocol.GET_PLAYER_INFO, new HashMap<String, Object>() {
                            public static final long serialVersionUID = 1L;
                            {
                                put("userid", id);
                            }
                        });
                        break;
                    case CHAT:
                        m_Chat.Show(name);
                        break;
                    // The server decides whether the kick applies.
                    case KICK:
                        Client.SendMessage(Protocol.REQUEST_KICK, new HashMap<String, Object>() {
                            public static final long serialVersionUID = 1L;
                            {
                                put("userid", id);
                            }
                        });
                        break;
                    // Shows a grid of 48 emotions; the zero-based grid position is sent as the new
                    // emotion.
                    case EMOTION:
                        Game.s_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_dlgEmotion = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
                                m_dlgEmotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                m_dlgEmotion.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                m_dlgEmotion.setContentView(R.layout.emotion);

                                GridView gridView = (GridView) m_dlgEmotion.findViewById(R.id.gridView1);
                                // The grid labels are "#1" to "#48".
                                String[] smileyText = new String[48];
                                for (int i = 0; i < 48; i++) {
                                    smileyText[i] = "#" + (i + 1);
                                }
                                gridView.setAdapter(new Chat.ImageAdapter(Game.s_instance, smileyText));
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                                        // The server's CHANGE_EMOTION reply updates the icons.
                                        Client.SendMessage(Protocol.REQUEST_CHANGE_EMOTION, new HashMap<String, Object>() {
                                            public static final long serialVersionUID = 1L;
                                            {
                                                put("emotion", position);
                                            }
                                        });

                                        m_dlgEmotion.cancel();
                                    }
                                });

                                m_dlgEmotion.show();
                            }
                        });

                        break;
                    // A second request for the same ID is refused until id_of_add_friend changes.
                    case ADD_FRIEND:
                        if (id_of_add_friend == id) {
                            Game.s_instance.ShowPopUp(Text.pool[61], Text.pool[496], PopUpType.SHOW_INFO, PopUpTitle.ERROR, "cancel");
                            return;
                        }
                        id_of_add_friend = id;
                        Game.s_instance.ShowPopUp(Text.pool[61], Font.replaceWithValue(Text.pool[194], new String[]{name}), PopUpType.SHOW_INFO, PopUpTitle.INFO, "waitingfeedback");
                        // Blocks the calling thread for Utils.Sleep(1000) after the popup, before
                        // sending the request.
                        Utils.Sleep(1000);

                        Client.SendMessage(Protocol.REQUEST_ADD_FRIEND, new HashMap<String, Object>() {
                            public static final long serialVersionUID = 1L;

                            {
                                put("friendid", id);
                                put("friendname", name);
                            }
                        });
                        break;
                }
            }
        });
        m_QuickAction.show(v);
    }
    // endregion

    // region Events Handler
    @Override
    public void OnTouch(Input.TouchEvent touchEvent) {
        // The base class records the event; this screen only acts on taps during this seat's own
        // turn.
        super.OnTouch(touchEvent);
        // Only a seated player may move, and only on their own turn
        if (m_MyPos == Cons.PosInTable.OBSERVERS
                || (m_Turn == Cons.Turn.HOST && m_MyPos != Cons.PosInTable.HOST)
                || (m_Turn == Cons.Turn.OPP && m_MyPos != Cons.PosInTable.OPP))
            return;

        // Taps count only in PLAYING, not during animations or after the game.
        if (m_CapsizeState == CapsizeState.PLAYING) {
            if (touchEvent.type == 1) {
                // Same nearest-intersection rounding as the crosshair in paint.
                int c = (touchEvent.x - left + squareWidth / 2) / squareWidth;
                int r = (touchEvent.y - top + squareHeight / 2) / squareHeight;
                if (c >= 0 && r >= 0 && c <= 8 && r <= 9) {
                    cursorX = c;
                    cursorY = r;

                    clickSquare();
                }
                // The stored event is cleared so the crosshair stops after a tap.
                m_TouchEvent = null;
            }
        }
    }

	
	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation; the "end" reply in OnPopUpEnd leaves the table.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String inputString = Text.pool[167];
			Game.s_instance.ShowPopUp(inputString,
					Text.pool[200], PopUpType.DIALOG, PopUpTitle.DIALOG, "end");
		}
	}

	@Override
	public void dispose()
	{
		// Stops end music, frees this screen's assets, removes the overlay and closes all dialogs.
		super.dispose();
		
		if (m_sndEndGame != null && m_sndEndGame.isPlaying())
			m_sndEndGame.stop();
		
		Assets.FreeResource(Cons.SCREEN.ONLINE_CAPSIZEGAME);
		
		Game.s_instance.RemoveLayout();
		Game.s_renderView.setZOrderOnTop(false);
		CloseDialog();
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void update(float deltatime)
	{
		// The per-frame bookkeeping runs under the screen state's lock; the animation step below
		// runs outside it.
		synchronized (m_State) {
			super.update(deltatime);
			
			// The connection icon is repainted only when the ping category changes.
			if (Utils.GetPingType(Client.GetPingTime()) != Utils.GetPingType(m_iCurrPingTime))
			{
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
						
						if (imgConnect != null) {
							switch (Utils.GetPingType(Client.GetPingTime())) {
							case -65536: // red
								imgConnect.setImageResource(R.drawable.ketnoi_do);
								break;
							case -256: // yellow
								imgConnect.setImageResource(R.drawable.ketnoi_vang);
								break;
							case -16711936: // green
								imgConnect.setImageResource(R.drawable.ketnoi_xanh);
								break;
							}
						}
					}
				});
			}
			// Keeps the latest ping for the next comparison and for the ping popup.
			m_iCurrPingTime = Client.s_iPingTime;
			
			// The overlay is built here if no message has built it yet. The flag is set before
			// posting so it is posted only once, and the frame ends early.
			if (!isAddButton)
			{
				isAddButton = true;
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						// add layout view
						m_OnlineGameView= Game.s_instance.getLayoutInflater().inflate(R.layout.online_game,null);
						Game.s_instance.AddLayout(m_OnlineGameView);						
						
						// Observers get no panel here.
						if (m_MyPos != Cons.PosInTable.OBSERVERS) // player
						{
							// show the host panel
							LinearLayout ll_host = (LinearLayout) Game.s_instance.findViewById(R.id.ll_host);
							ll_host.setVisibility(View.VISIBLE);
							
							TextView txtNameHost = (TextView) Game.s_instance.findViewById(R.id.name_host);
							txtNameHost.setBackgroundResource(R.drawable.bg_text);
							
							ImageView imgLevelHost = (ImageView) Game.s_instance.findViewById(R.id.img_host_level);
							ImageView imgIconHost = (ImageView) Game.s_instance.findViewById(R.id.icon_host);
							
							RatingBar rtVote_host = (RatingBar) Game.s_instance.findViewById(R.id.rtVote_host);
							
							// A seated player sees their own seat in the host panel, as in
							// START_GAME.
							if (m_MyPos == Cons.PosInTable.HOST)
							{
								imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel, "table"));
								txtNameHost.setText(m_strHostName);
								
								if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username))
									txtNameHost.setTextColor(Color.YELLOW);
								else
									txtNameHost.setTextColor(Color.WHITE);
								imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
								imgIconHost.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										v.startAnimation(Utils.GetFlashAnimation());
										get_quickAction(v, m_strHostName, m_iHostID);
									}
								});
								rtVote_host.setRating(m_fHostRatingPoint);
							}
							else
							{
								imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel, "table"));
								txtNameHost.setText(m_strOppName);
								
								if (m_strOppName.equals(Client.s_ThisUser.m_Info.Username))
									txtNameHost.setTextColor(Color.YELLOW);
								else
									txtNameHost.setTextColor(Color.WHITE);
								imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
								imgIconHost.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										v.startAnimation(Utils.GetFlashAnimation());
										get_quickAction(v, m_strOppName, m_iOppID);
									}
								});
								rtVote_host.setRating(m_fOppRatingPoint);
							}
							
							isAddButton = true;
						}
					}
				});
				// The rest of the update waits for the next frame.
				return;
			}
			
			if (isReset)
			{
				isReset = false;
				initVar();

				responseSound=-999;
				moveFlag = false;
				currX = currY = -1;
				cursorX = cursorY = 7;
				mvLast = -1;
				sqSelected = -1;
				return;
			} else if (m_CapsizeState != CapsizeState.SHOW_RESULT)
			{
				// Seconds elapsed in the whole move and in the current move.
				int timeOfGame = (int) ((System.currentTimeMillis() - m_lStartTimeMove)/1000);
				int moveTime = (int) ((System.currentTimeMillis() - m_lStartTimePerMove)/1000);
				int movetimeRemain = m_iTimePerMove - moveTime;
				// With 30 per move and 12 elapsed, the bar is 18 * 100 / 30 = 60; overtime shows
				// 0.
				final int moveProgress = (movetimeRemain > 0)? movetimeRemain*100/m_iTimePerMove : 0;
				// The UI is touched only when the percentage changes.
				if (moveProgress != m_iMoveProgress)
				{
					m_iMoveProgress = moveProgress;
					Game.s_instance.runOnUiThread(new Runnable() {
						public void run() {
							// The side to move's per-turn bar is updated; for an OPP player the
							// host and opponent bars are swapped.
							if (m_Turn == Cons.Turn.HOST)
							{
								if (m_MyPos == Cons.PosInTable.HOST || m_MyPos == Cons.PosInTable.OBSERVERS)
								{
									ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgHostTimerPerTurn);
									if (Timer != null)
										Timer.setProgress(m_iMoveProgress);
								}
								else
								{
									ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgOppTimerPerTurn);
									if (Timer != null)
										Timer.setProgress(m_iMoveProgress);
								}
							}
							else
							{
								if (m_MyPos == Cons.PosInTable.HOST || m_MyPos == Cons.PosInTable.OBSERVERS)
								{
									ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgOppTimerPerTurn);
									if (Timer != null)
										Timer.setProgress(m_iMoveProgress);
								}
								else
								{
									ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgHostTimerPerTurn);
									if (Timer != null)
										Timer.setProgress(m_iMoveProgress);
								}
							}
						}
					});
				}

			}
		}

		// Advances the sliding piece by one step per update while in MOVE_PIECE.
		switch (m_CapsizeState) {
		case MOVE_PIECE:
			// Pixel start and end come from the move's squares, mirrored when the board is
			// flipped.
			int sqSrc     = CapsizeChess.SRC(mvLast);
			int sqDst     = CapsizeChess.DST(mvLast);
			int sqTmp = 0;

			if (flipped)
				sqTmp = CapsizeChess.SQUARE_FLIP(sqSrc);
			else
				sqTmp = sqSrc;

			final int sqX1 = left + CapsizeChess.GET_X(sqTmp) * squareWidth ;
			final int sqY1 = top + CapsizeChess.GET_Y(sqTmp) * squareHeight;

			if (flipped)
				sqTmp = CapsizeChess.SQUARE_FLIP(sqDst);
			else
				sqTmp = sqDst;

			final int sqX2 = left + CapsizeChess.GET_X(sqTmp) * squareWidth;
			final int sqY2 = top + CapsizeChess.GET_Y(sqTmp) * squareHeight;

			// The first step starts at the source square.
			if (currX==-1)
			{
				currX = sqX1;
				currY = sqY1;
			}

			// Step pattern follows the moving piece's code from the snapshot, ignoring colour.
			int pcType = m_aiLastSquareState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)];

			if (pcType < 0)
				pcType = -pcType;

			// Step size is a quarter square. With squareWidth 48 each step is 12 pixels, so one
			// column takes four updates.
			int dx = squareWidth / 4;
			int dy = squareHeight / 4;

			// Each axis steps toward the target and snaps to it once the next step would reach or
			// pass it.
			switch (pcType) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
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
					if (currY + dy  < sqY2)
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

			// Code 4 steps twice as far on the longer axis.
			case 4:
				// the longer axis of the move advances twice as fast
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
							currY += 2*dy;
						else
							currY = sqY2;
					}
					else if (sqY1 > sqY2)
					{
						if (currY - dy > sqY2)
							currY -= 2*dy;
						else
							currY = sqY2;
					}
					
				}
				else
				{
					if (sqX1 < sqX2)
					{
						if (currX + dx < sqX2)
							currX += 2*dx;
						else 
							currX = sqX2;
					}
					else if (sqX1 > sqX2)
					{
						if (currX - dx > sqX2)
							currX -= 2*dx;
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

			// Once the piece lands, a face-down mover gets a flip animation; otherwise the move
			// ends.
			if (currX == sqX2 && currY == sqY2)
			{
				// FLIP_PIECE takes over, and paint finishes the move when the flip ends.
				if (m_abLastCapsizedState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)] == true)
				{
					frFlip.setScript(new int[] {0, 1, 2, 3}, 0, 60, 1);
					m_CapsizeState = CapsizeState.FLIP_PIECE;
					break;
				}
				// -1 marks no slide in progress.
				currX = currY = -1;
				result = m_Pos.GetResult();
				if (result == -1)
				{
					if (m_Pos.IsCheck(m_Pos.currSide))
						m_sndCheck.play();
					else
						m_sndMove.play();
					m_CapsizeState = CapsizeState.PLAYING;
					// A queued opponent move is replayed now that input is possible again.
					if (m_msgOppMove != null)
					{
						HandleMessage(m_msgOppMove);
						m_msgOppMove = null;
					}
				}
				else
				{
					// END_GAME may have set SHOW_RESULT first; it must not be overwritten.
					if (m_CapsizeState != CapsizeState.SHOW_RESULT)
						m_CapsizeState = CapsizeState.WAIT_FOR_END_GAME;
				}
			}
			break;
		}
	}
	
	@Override
	public void OnPopUpEnd(PopUpResult res) {
		// Dispatches popup replies by the caller name given when each popup was opened.
		super.OnPopUpEnd(res);
		
		if (res != null && res.getCallerName() != null) {
			// "end" and "goout" both leave the table: without a connection they go to login; with
			// one they request the room section.
			if (res.getCallerName() == "end") {
				if (res.getChosenIcon() == PopUpIcon.OK) {
					if (!vn.com.welvorio.network.Connector.IsConnected()) {
						Screen_Loading loadingScreen = new Screen_Loading();
						loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
						Game.s_instance.setScreen(loadingScreen);
					} else {
						Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
								public static final long serialVersionUID = 1L;
								{
									put("section", Section.ROOM.ordinal());
									// The room ID is the section ID divided by 100; section 1203
									// gives room 12.
									put("sectionID",Client.s_ThisUser.m_iSectionID / 100);
								}
							}
						);
						Game.s_instance.show_ad();
					}
				}

			} else if (res.getCallerName() == "goout") {
				if (res.getChosenIcon() == PopUpIcon.OK) {
					if (!vn.com.welvorio.network.Connector.IsConnected()) {
						Screen_Loading loadingScreen = new Screen_Loading();
						loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
						Game.s_instance.setScreen(loadingScreen);
					} else {
						Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
								public static final long serialVersionUID = 1L;
								{
									put("section", Section.ROOM.ordinal());
									put("sectionID",Client.s_ThisUser.m_iSectionID / 100);
								}
							}
						);
						Game.s_instance.show_ad();
					}
				}

			} else if (res.getCallerName() == "disconnect") {
				// Disconnect closes the link if open and always returns to the login screen.
				if (res.getChosenIcon() == PopUpIcon.OK) {
					if (vn.com.welvorio.network.Connector.IsConnected())
						vn.com.welvorio.network.Connector.Disconnect();
					
					Screen_Loading loadingScreen = new Screen_Loading();
					loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
					Game.s_instance.setScreen(loadingScreen);					
				}
			}
			else if (res.getCallerName()=="inputfilename")
			{
				// A confirmed file name saves the replay.
				if (res.getChosenIcon() == PopUpIcon.OK) {
					SaveReplay(res.getInput());
				}
			}
			else if (res.getCallerName().equals("cancel_load_userintable")){
				// This runs for any chosen icon. Closing the user list (cancel, which also clears
				// m_isShowDialog) needs a live connection. Without one the user is sent back to the
				// login flow.
				if (!vn.com.welvorio.network.Connector.IsConnected()) {
					Screen_Loading loadingScreen = new Screen_Loading();
					loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
					Game.s_instance.setScreen(loadingScreen);
				} else {
					m_List_User.cancel();
				}
			}
			else if (res.getCallerName().equals("draw_request"))
			{
				// OK accepts the draw; any other choice declines it.
				if (res.getChosenIcon() == PopUpIcon.OK)
				{
					Client.SendMessage(Protocol.REPLY_DRAW_REQUEST, new HashMap<String, Object>() {
							public static final long serialVersionUID = 1L;
							{
								put("isaccepted", true);
							}
						}
					);
				}
				else
				{
					Client.SendMessage(Protocol.REPLY_DRAW_REQUEST, new HashMap<String, Object>() {
							public static final long serialVersionUID = 1L;
							{
								put("isaccepted", false);
							}
						}
					);
				}
			}
			else if (res.getCallerName().equals("gameover"))
			{
				// After a game-over notice the client returns to the table screen.
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(Cons.SCREEN.TABLE, false);
				Game.s_instance.setScreen(loadingScreen);
			}

		}
	}
	
	/**
	 * Writes the finished game to a file in a fixed replay folder under external storage. Format:
	 * an ASCII tag, the red and black names in UTF-16LE each followed by a 6-byte separator, the
	 * hidden pieces, then every move. Values are written as two bytes, low byte first.
	 */
	public void SaveReplay(String filename) {  
		// Creates the folder if it does not exist.
		File sdCard = Environment.getExternalStorageDirectory();
	    File dir = new File (sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoUp");
	    dir.mkdirs();
	    File file = new File(dir, filename);
	    
		// Red and black names follow the seat and flip, the same rule as the result dialog's save
		// button.
		String red, black;
		if(m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
			if(flipped) {
				red = m_strOppName;
				black = m_strHostName;
			}
			else {
				red = m_strHostName;
				black = m_strOppName;
			}
		}
		else {
			if(flipped) {
				red = m_strHostName;
				black = m_strOppName;
			} else {
				red = m_strOppName;
				black = m_strHostName;
			}
		}
	    
	    try {
	        FileOutputStream f = new FileOutputStream(file);
			// The tag is followed directly by the first name.
			f.write("LVCapsizeReplay".getBytes());
			f.write(red.getBytes("UTF-16LE"));
			// separator after each player name
			f.write('!');
			f.write('@');
			f.write('#');
			f.write(')');
			f.write(':');
			f.write('>');
			f.write(black.getBytes("UTF-16LE"));
			f.write('!');
			f.write('@');
			f.write('#');
			f.write(')');
			f.write(':');
			f.write('>');
	        // Hidden pieces are written in row-major order for squares marked 1 in RANDOM_POS.
	        for(int j = 0; j < 10; j++) {
	        	for(int i = 0; i < 9; i++) {
	        		if(CapsizeChess.RANDOM_POS[j][i] == 1) {
	        			int p = m_Pos.m_RandomPos.get(j*9 + i);
	        			// Only the low 16 bits are kept; 0x1234 is written as 0x34 then 0x12.
	        			int b = p & 255;
	                    f.write(b);
	        			b = (p >> 8) & 255;
	                    f.write(b);
	        		}
	        	}
	        }
	        
	        // Moves follow in play order with the same two-byte layout.
	        for(int i : m_Pos.m_MoveList) {
    			int b = i & 255;
                f.write(b);
    			b = (i >> 8) & 255;
                f.write(b);
	        }
	        
	        f.close();
	        
	        // After a successful save the save button is removed so the game is not saved twice
	        // from this dialog.
	        Game.s_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((Button)m_dlgResult.findViewById(R.id.btnSave)).setVisibility(View.GONE);
				}
			});
	    }
	    catch (Exception e) {
	    	// Any failure shows an error popup; the button stays.
	    	Game.s_instance.ShowPopUp(Text.pool[120], Text.pool[121], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Enters the result state and shows the result dialog. Closing it sends observers back to the
	 * table, or replays the delayed kick message; seated players get the vote dialog.
	 */
	private void ShowResult() {
		// End music is skipped when it could not be loaded.
		if(m_sndEndGame != null) m_sndEndGame.play();
		phase = PHASE_SHOWRESULT;
		// Most HandleMessage cases now return early, so the table cannot change under the dialog.
		m_CapsizeState = CapsizeState.SHOW_RESULT;
		
		// Clears the stored "CCReplay" string.
		Game.s_instance.Clear("CCReplay", SaveLoadData.Type.STRING);
		// The dialog is built on the UI thread.
		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_dlgResult = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
				m_dlgResult.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_dlgResult.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				Rect displayRectangle = new Rect();
				Window window = Game.s_instance.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
				m_dlgResult.setContentView(R.layout.online_game_result);
				// Cancelling follows the same route as the OK button.
				m_dlgResult.setOnCancelListener(new OnCancelListener() {
			        @Override
			        public void onCancel(DialogInterface dialog) {
			        	m_dlgResult.dismiss();
			        	// A flagged kick is handled now; otherwise an observer goes back to the
			        	// table.
			        	if(m_MyPos == PosInTable.OBSERVERS) {
			        		if(m_HasbeenKicked) {
			        			m_HasbeenKicked = false;
			        			((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
			        		}
			        		else {
			        			Screen_Loading loadingScreen = new Screen_Loading();	
					            loadingScreen.initLoading(SCREEN.TABLE, false);
					            Game.s_instance.setScreen(loadingScreen);
					            Game.s_instance.show_ad();
			        		}
			        	}
			        	else ShowVoteDialog();
					}
			    });
				
				TextView txtResultTitle = (TextView) m_dlgResult.findViewById(R.id.txtTitle);
			    txtResultTitle.setText(Text.pool[127]);
			    
			    TextView txtResult = (TextView) m_dlgResult.findViewById(R.id.txtResult);
			    txtResult.setText(Html.fromHtml(message));
			    
			    // Deltas get an explicit sign: 15 shows as "+15", 0 as "+0", -3 as "-3".
			    String statisticsResult = Font.replaceWithValue(Text.pool[126],new Object[]{m_strHostName, 
			    		host_exp_change >= 0 ? "+" + host_exp_change : host_exp_change,
			    		host_money_change >= 0 ? "+" + host_money_change : host_money_change,
			    		m_strOppName, 
			    		opp_exp_change >= 0 ? "+" + opp_exp_change : opp_exp_change,
			    		opp_money_change >= 0 ? "+" + opp_money_change : opp_money_change});
			    
			    TextView txtStatisticsResult = (TextView) m_dlgResult.findViewById(R.id.txtStatisticsResult);
			    txtStatisticsResult.setText(Html.fromHtml(statisticsResult));

			    // Save asks for a file name first, and OnPopUpEnd's "inputfilename" handler writes
			    // the file.
			    Button btnSave = (Button)m_dlgResult.findViewById(R.id.btnSave);
			    btnSave.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String red, black;
						if(m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
							if(flipped) {
								red = m_strOppName;
								black = m_strHostName;
							}
							else {
								red = m_strHostName;
								black = m_strOppName;
							}
						}
						else {
							if(flipped) {
								red = m_strHostName;
								black = m_strOppName;
							}
							else {
								red = m_strOppName;
								black = m_strHostName;
							}
						}
						
						// Default name is "red vs black" with a timestamp appended and ".lv"
						// added.
						String filename = String.valueOf(red)
							.concat(" vs ").concat(String.valueOf(black))
							.concat(Utils.getCurrentTimeStamp())
							.concat(".lv");
						Game.s_instance.ShowInputPopUp(
								Text.pool[132], 
								Text.pool[133], 
								filename, 
								PopUpTitle.DIALOG, 
								"inputfilename");
					}
				});
			    
			    // OK closes the dialog and takes the same route as cancel.
			    Button btnOK = (Button)m_dlgResult.findViewById(R.id.btnOK);
			    btnOK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						m_dlgResult.dismiss();
						if(m_MyPos == PosInTable.OBSERVERS) {
			        		if(m_HasbeenKicked) {
			        			m_HasbeenKicked = false;
			        			((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
			        		}
			        		else {
			        			Screen_Loading loadingScreen = new Screen_Loading();	
					            loadingScreen.initLoading(SCREEN.TABLE, false);
					            Game.s_instance.setScreen(loadingScreen);
					            Game.s_instance.show_ad();
			        		}
			        	}
			        	else ShowVoteDialog();
					}
				});
			    
			    // The size is applied after show; the dialog sits full width at the bottom.
			    WindowManager.LayoutParams lp = new LayoutParams();
			    lp.copyFrom(m_dlgResult.getWindow().getAttributes());
				lp.width = LayoutParams.MATCH_PARENT;
				lp.height = LayoutParams.WRAP_CONTENT;
				m_dlgResult.show();
				m_dlgResult.getWindow().setAttributes(lp);
				m_dlgResult.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
				m_dlgResult.getWindow().setGravity(Gravity.BOTTOM);
			}
		});
	}	
	
	private void ShowVoteDialog() 
	{
		// Lets a seated player rate the other seat, then leaves for the table or handles a delayed
		// kick. Built from result dialog callbacks on the UI thread.
		m_dlgVote = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		m_dlgVote.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dlgVote.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Rect displayRectangle = new Rect();
		Window window = Game.s_instance.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		m_dlgVote.setContentView(R.layout.vote);
		// Cancelling skips the vote but takes the same exit.
		m_dlgVote.setOnCancelListener(new OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface dialog) {
	        	m_dlgVote.dismiss();
	        	if(m_HasbeenKicked) {
        			m_HasbeenKicked = false;
        			((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
        		}
        		else {
        			Screen_Loading loadingScreen = new Screen_Loading();	
		            loadingScreen.initLoading(SCREEN.TABLE, false);
		            Game.s_instance.setScreen(loadingScreen);
        		}
	        }
		});
		
		TextView txtVoteTitle = (TextView) m_dlgVote.findViewById(R.id.txtTitle);
		txtVoteTitle.setText(Text.pool[129]);
	    
	    TextView txtVoteMsg = (TextView) m_dlgVote.findViewById(R.id.txtInfo);
	    // Names the other seat: the opponent for HOST, the host otherwise.
	    txtVoteMsg.setText(Html.fromHtml(
	    		m_MyPos == PosInTable.HOST ? 
	    		Font.replaceWithValue(Text.pool[128], new String[]{m_strOppName}) : 
	    		Font.replaceWithValue(Text.pool[128], new String[]{m_strHostName})));
	    
	    Button btnOK = (Button) m_dlgVote.findViewById(R.id.btnOK);
	    btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RatingBar rtVote = (RatingBar)m_dlgVote.findViewById(R.id.rtVote);
				// The star rating is rounded to a whole vote; 3.5 becomes 4.
				int vote = Math.round(rtVote.getRating());
				// A zero vote is not sent.
				if(vote != 0)
				{
					Client.SendMessage(Protocol.RATE, new HashMap<String, Object>() {
						public static final long serialVersionUID = 1L;
						{
							// The rating targets the other seat's user ID.
							put("userid", m_MyPos == PosInTable.HOST ? m_iOppID : m_iHostID);
							put("rating", vote);
						}
					});
				}
				m_dlgVote.dismiss();
				// A flagged kick is handled now instead of going to the table.
				if(m_HasbeenKicked) {
        			m_HasbeenKicked = false;
        			((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
        		}
        		else {
        			Screen_Loading loadingScreen = new Screen_Loading();	
		            loadingScreen.initLoading(SCREEN.TABLE, false);
		            Game.s_instance.setScreen(loadingScreen);
        		}
			}
		});
	    
	    // Cancel sends no rating but leaves the same way.
	    Button btnCancel = (Button) m_dlgVote.findViewById(R.id.btnCancel);
	    btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dlgVote.dismiss();
				if(m_HasbeenKicked) {
        			m_HasbeenKicked = false;
        			((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
        		}
        		else {
        			Screen_Loading loadingScreen = new Screen_Loading();	
		            loadingScreen.initLoading(SCREEN.TABLE, false);
		            Game.s_instance.setScreen(loadingScreen);
        		}
			}
		});
	    
	    // Layout is copied from the result dialog's window, then shown at the bottom like it.
	    WindowManager.LayoutParams lp = new LayoutParams();
	    lp.copyFrom(m_dlgResult.getWindow().getAttributes());
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		m_dlgVote.show();
		m_dlgVote.getWindow().setAttributes(lp);
		m_dlgVote.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		m_dlgVote.getWindow().setGravity(Gravity.BOTTOM);
	}
	
	@Override
	protected void ShowMessage(String message, MessageType type) {
		// Shown only when the chat, friend and send-message panels are all closed.
		if(!m_Chat.m_isShow && !m_Friend.m_isShow && !m_SendMessage.m_isShow){
			Game.s_instance.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// The message layout fades in over 1000 ms.
					Animation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(1000);
			        animation.setInterpolator(new LinearInterpolator());
	
					LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
					TextView txtMessage = (TextView) Game.s_instance.findViewById(R.id.txtMessage);
					txtMessage.setTypeface(null, Typeface.NORMAL);
					// Colour follows the message type; INFO is also italic.
					switch(type) {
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
			
			// A new Timer(10000) replaces m_ShowMessageTimer.
			m_ShowMessageTimer = new Timer(10000);
		}
	}
	
	@Override
	protected void EndMessage() {
		// Hides the message line on the UI thread.
		Game.s_instance.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);				
				// The layout may no longer be present.
				if(msgLayout!= null)
					msgLayout.setVisibility(View.GONE);
			}
		});
	}

    public void CloseDialog() {
        // Dismisses every dialog, menu and panel this screen may have opened; each one is checked
        // first, since any may never have been created.
        Game.s_instance.runOnUiThread(new Runnable() {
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

                if (m_SendMessage != null && m_SendMessage.m_isShow)
                    m_SendMessage.Close();

            }

        });
    }

    /**
     * Undo history storing only the changed bytes between successive 512-byte board snapshots.
     * Each add pushes (old value, index, turn marker) for every changed byte, then Y and X. turn
     * alternates between 46 and 100 - 46 = 54 so undo can tell which triples belong to the last
     * add.
     */
    class Undo {
        private int curX;
        private int curY;
        /**
         * Snapshot length in bytes; add and undo copy exactly this many.
         */
        private final int SIZE = 512;
        private byte[] rsData;
        private boolean flag = false;
        /**
         * Index of the last used buffer slot; -1 when empty.
         */
        private int count = -1;
        private short MAX_BUFFSIZE = 256;
        /**
         * Growable history; slots hold byte values, indices up to 511 and markers, so short is
         * wide enough.
         */
        private short[] buffer = new short[MAX_BUFFSIZE];
        /**
         * Marker written with each triple; flipped after each recorded add.
         */
        private byte turn = 46;

        /**
         * The buffer starts filled with -1.
         */
        public Undo() {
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

        // this method is to append data to buffer which is used for undo
        // data is the current board data, X, Y is the cursor position to restore
        public void add(byte data[], int X, int Y) {
            // The first call only stores the baseline snapshot; later calls record differences
            // from it.
            if (rsData != null) {
                for (short i = 0; i < SIZE; i++) {
                    // Grows the buffer when fewer than 5 slots remain. With MAX_BUFFSIZE 256 and
                    // count 252, 257 > 256 grows it to 306.
                    if (count + 5 > MAX_BUFFSIZE)
                        inc_buff();
                    // Only changed bytes are recorded, each as old value, index, marker.
                    if (data[i] != rsData[i]) {
                        buffer[++count] = rsData[i];
                        buffer[++count] = i;
                        buffer[++count] = turn;
                    }
                }
                // The cursor position is pushed last, so undo reads it first.
                if (count + 5 > MAX_BUFFSIZE)
                    inc_buff();
                buffer[++count] = (byte) Y;
                buffer[++count] = (byte) X;
                // The new snapshot becomes the base for the next diff.
                System.arraycopy(data, 0, rsData, 0, SIZE);
                turn = (byte) (100 - turn);
            } else {
                // This field belongs to Undo and hides the screen's static rsData.
                rsData = new byte[SIZE];
                System.arraycopy(data, 0, rsData, 0, SIZE);
                count = -1;
            }
            System.out.println("done");
        }

        // method to increase the maximum buffer size
        public void inc_buff() {
            // Adds 50 slots and copies the old contents.
            short[] new_buffer = new short[MAX_BUFFSIZE + 50];
            System.arraycopy(buffer, 0, new_buffer, 0, MAX_BUFFSIZE);
            MAX_BUFFSIZE += 50;
            buffer = new_buffer;
        }

        // method for undo
        public void undo(byte sqr[]) {
            // Pops the cursor, then restores every triple whose marker matches the previous add,
            // writing the restored snapshot into sqr.
            if (count > -1) {
                // X was pushed last, so it is read first.
                curX = buffer[count];
                curY = buffer[count - 1];
                count -= 2;

                // restore the (old value, index, turn) entries recorded
                // for the previous turn
                while (count > -1 && buffer[count] == (100 - turn)) {
                    // Puts the old value back at its recorded index.
                    rsData[buffer[count - 1]] = (byte) buffer[count - 2];
                    count -= 3;
                }
                // Copies the restored board out to the caller's array.
                System.arraycopy(rsData, 0, sqr, 0, SIZE);
                turn = (byte) (100 - turn);
                rsData[0] = 1;
                // Calls the screen's reset, which clears selection and sends IS_READY for seated
                // players; the cursor is then restored.
                reset();
                cursorX = curX;
                cursorY = curY;
                cursorX2 = curX;
                cursorY2 = curY;
            }
        }

        /**
         * Returns to the empty state; the next add stores a new baseline.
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
     * Feeds the in-table user list from the screen's parallel user arrays. With no list yet, a
     * single placeholder row is shown.
     */
    public class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One placeholder row when no list has arrived.
            return (useridlist == null) ? 1 : useridlist.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when the list supplies a recycled view.
            if (convertView == null)
                convertView = Game.s_instance.getLayoutInflater().inflate(
                        R.layout.user_item, null);

            TextView txt_username = (TextView) convertView
                    .findViewById(R.id.tv_username);
            TextView txt_userlevel = (TextView) convertView
                    .findViewById(R.id.tv_userlevel);
            ImageView img_emotion = (ImageView) convertView
                    .findViewById(R.id.imgPlayerStatus);
            ImageView img_level = (ImageView) convertView
                    .findViewById(R.id.img_Level);

            // Placeholder row: plain text, no level or emotion.
            if (useridlist == null) {
                convertView.setBackgroundDrawable(null);
                txt_username.setText(Text.pool[46]);
                txt_username.setTextColor(Color.BLACK);
                txt_userlevel.setVisibility(View.GONE);
                img_emotion.setVisibility(View.GONE);
                img_level.setVisibility(View.GONE);

            } else {
                // Name, emotion and level come from the same position in each parallel array.
                convertView.setBackgroundResource(R.drawable.button);
                txt_username.setText(usernamelist[position]);
                txt_username.setTextColor(Color.WHITE);
                img_emotion.setVisibility(View.VISIBLE);
                img_emotion.setImageDrawable(Chat
                        .GetEmotionDrawable(useremotionlist[position]));
                txt_userlevel.setVisibility(View.VISIBLE);
                txt_userlevel.setText(Utils
                        .GetLevelTitle(userlevellist[position]));
                img_level.setVisibility(View.VISIBLE);
                img_level.setBackgroundResource(Utils
                        .GetLevelImageResourceId(userlevellist[position],""));
            }
            return convertView;
        }

        /**
         * Returns null past the end of the names, so the click listener opens no menu.
         */
        public Object getItem(int position) {
            return (position >= usernamelist.length) ? null : usernamelist[position];
        }

        /**
         * Returns the user ID passed to get_quickAction, or -1 past the end.
         */
        public long getItemId(int position) {
            return (position >= useridlist.length) ? -1 : useridlist[position];
        }
    }
}
