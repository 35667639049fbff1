/*
 * Runs one game of a player against a search engine on a board held as a 256-entry square array,
 * drawing the board, clock and move markers on a canvas each frame and turning touches into piece
 * selections and moves. Every player move is animated; when the animation ends, paint starts the
 * engine on a new thread through run(), and the engine's reply is animated the same way. The
 * volatile phase field keeps the frame loop, the touch handler and the search thread in step, and
 * temp holds a fixed copy of the squares to draw while search.pos is changing. A 512-byte snapshot
 * in rsData feeds both the undo history and the save string. LoadGame writes into rsData and
 * m_MoveList, so init must run first or those arrays are absent.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import vn.com.welvorio.framework.ActionItem;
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

/**
 * Runnable so the same object can be handed to a new Thread; run() is the body of each engine
 * search.
 */
public class Screen_Game extends Screen implements Runnable, Cons {
	public boolean m_isShow;
	/**
	 * Board column and row picked by the last tap, column 0..8 and row 0..9, before any flip is
	 * applied.
	 */
	private int cursorX;
	private int cursorY;
	/**
	 * Cursor of the last piece the player selected; getResult stores it with each undo snapshot so
	 * an undo can put the cursor back.
	 */
	private int cursorX2;
	private int cursorY2;
	/**
	 * When true, squares are mirrored through SQUARE_FLIP for drawing and tapping, the engine
	 * opens the game, and the host and opponent names are swapped; saved in rsData[16].
	 */
	public boolean flipped;
	/**
	 * Engine strength, kept in 0..2 by LoadGame and turned into the search budget in run().
	 */
	public int level;
	private Undo undo;
	private int squareWidth, squareHeight;
	/**
	 * mvLast is the last move made, 0 meaning none; sqSelected is the board square of the selected
	 * piece, 0 meaning nothing is selected.
	 */
	private int mvLast, sqSelected;
	/**
	 * left and top are the pixel position of the first grid point, the point that square math
	 * reaches with FILE_X and RANK_Y equal to 3.
	 */
	private int left;
	private int top;
	/**
	 * Drawing area: the full screen width and the height above the clock strip, used to centre the
	 * board image.
	 */
	private int width;
	private int height;
	/**
	 * Static, so the piece frames are cut once when the class loads; screen size 0 picks the zoom
	 * sheet and zoom piece size.
	 */
	private static final FrameImage PIECES = (Game.s_iScreenSize == 0) ? new FrameImage(
			(Pixmap) Assets.pool[18], CC.s_layout.GetPieceSizeZoom(),
			CC.s_layout.GetPieceSizeZoom())
			: new FrameImage((Pixmap) Assets.pool[17],
					CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
	private FrameImage pcFrame;
	private static final FrameImage SELECT = (Game.s_iScreenSize == 0) ? new FrameImage(
			(Pixmap) Assets.pool[22])
			: new FrameImage((Pixmap) Assets.pool[21],
					CC.s_layout.GetSelectFrameW(),
					CC.s_layout.GetSelectFrameH()); 
	private static final FrameImage CHECK_EFF = (Game.s_iScreenSize == 0) ? new FrameImage(
			(Pixmap) Assets.pool[7])
			: new FrameImage((Pixmap) Assets.pool[6]); 
	private Pixmap imgBoard;
	private Pixmap imgClock;
	private Pixmap imgCurr;
	private Pixmap imgPre;
	private FrameImage frSelect;
	private FrameImage frCheckEff;
	private FrameImage frClockNumber;
	/**
	 * Makes sure the menu and undo overlay is inflated only once, on the first update.
	 */
	private boolean isAddButton;
	/**
	 * Set on the UI thread by the pause menu's restart entry and handled on the next update, so
	 * the game state is rebuilt on the game loop.
	 */
	private boolean isReset;
	/**
	 * Whether the side to move was in check, set when the engine starts and when it finishes;
	 * drawSquarebyFrame uses it for the check effect.
	 */
	private boolean m_isCheck;
	
	// Animation sys
	private int currX, currY;
	/**
	 * timeStart is the wall-clock millisecond when the engine started thinking; time1 is the
	 * elapsed seconds shown on the clock.
	 */
	private long timeStart;
	private long time1;

	/**
	 * RESP_* code of the last move, or -999 for none; a player code still set after its animation
	 * ends is what makes paint start the engine.
	 */
	private int responseSound;
	/**
	 * True while a move is being animated; paint then draws only the animation, and touches are
	 * ignored.
	 */
	private boolean moveFlag;

	// AI
	private short flag;
	/**
	 * Copy of the 256 squares taken before a player move and before each search, drawn during
	 * thinking and under the moving piece.
	 */
	private byte temp[];
	private boolean res;
	private short anime;
	private static final short POINTER = 0;
	private static final short POINTER2 = 1;
	private static final short SELECTED = 2;
	private static final short PRE_POS = 3;
	private static final short CURR_POS = 4;
	/**
	 * Volatile because the search thread writes it and the frame and touch code read it.
	 */
	private volatile int phase;
	private Search search;
	private static final int PHASE_STARTING = 0;
	private static final int PHASE_WAITING = 1;
	private static final int PHASE_THINKING = 2;
	private static final int PHASE_EXITTING = 3;
	private static final int PHASE_SHOWRESULT = 4;
	private Dialog m_dlgResult;

	// Resource
	private Pixmap imgBG;
	private Sound m_sndSelect;
	private Sound m_sndMove;
	private Sound m_sndCheck;
	private Sound m_sndNewGame;
	private Music m_sndEndGame;
	private boolean bLoaded;
	private View m_gamemenuView;
	/**
	 * Codes ending in 2 belong to engine moves; the plain codes belong to the player's moves.
	 */
	private static final int RESP_CLICK 	= 0;
	private static final int RESP_ILLEGAL = 1;
	private static final int RESP_MOVE 	= 2;
	private static final int RESP_MOVE2 	= 3;
	private static final int RESP_CAPTURE = 4;
	private static final int RESP_CAPTURE2 = 5;
	private static final int RESP_CHECK 	= 6;
	private static final int RESP_CHECK2 = 7;
	private static final int RESP_WIN 	= 8;
	private static final int RESP_DRAW 	= 9;
	private static final int RESP_LOSS = 10;
	/**
	 * Index 0 is 1 while a game is in progress and 0 once it has ended; 16, 18 and 21 hold
	 * flipped, level and language when saving.
	 */
	private static byte rsData[];// rsData[0-255] game state flags
									// rsData[256-511] board squares
	// info string
	public String m_strHostName;
	/**
	 * Labels used for the replay file header and the suggested replay file name; reset sets them
	 * to COM and Player.
	 */
	public String m_strOppName;
	/**
	 * Every move played by both sides, in order; saved under CCReplay and written as the body of a
	 * replay file.
	 */
	private ArrayList<Integer> m_MoveList;
	private String message;
	private long timeDrawTime;

	/**
	 * Scales the background to the screen, then sets up fields and sounds; isAddButton is cleared
	 * so the first update builds the overlay.
	 */
	@Override
	public void init() {
		imgBG = new Pixmap(Utils.getResizedBitmap(BitmapFactory
				.decodeResource(Game.s_instance.getResources(),
						R.drawable.background), Game.s_iSCREEN_W,
						Game.s_iSCREEN_H), Pixmap.PixmapFormat.ARGB4444);
		frClockNumber = (FrameImage) Assets.pool[10];
		isAddButton = false;
		isReset = false;
		initVar();
		initSound();
	}

	/**
	 * Builds the pause menu with help, restart and main-menu entries whose ids are PauseMenu
	 * ordinals, so the click handler maps each id back through PauseMenu.values().
	 */
	private QuickAction getPauseQuickAction() {
		QuickAction quickAction = new QuickAction(m_gamemenuView.getContext(),
				1);
		quickAction
				.addActionItem(new ActionItem(PauseMenu.HELP.ordinal(),
						Text.pool[232], Game.s_instance.getResources()
								.getDrawable(R.drawable.daucham)));
		quickAction.addActionItem(new ActionItem(PauseMenu.AGAIN.ordinal(),
				Text.pool[152], Game.s_instance.getResources().getDrawable(
						R.drawable.daucham)));
		quickAction.addActionItem(new ActionItem(PauseMenu.GOMAINMENU.ordinal(),
				Text.pool[167], Game.s_instance.getResources().getDrawable(
						R.drawable.daucham)));
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						Screen loadingScreen = new Screen_Loading();
						switch (PauseMenu.values()[actionId]) {
						// Only asks for confirmation; the answer comes back through OnPopUpEnd
						// with caller name "end".
						case GOMAINMENU:
							Game.s_instance.ShowPopUp(Text.pool[167],
									Text.pool[168], PopUpType.DIALOG,
									PopUpTitle.DIALOG, "end");
							break;
						case AGAIN:
							// A restart is not allowed while the engine is thinking.
							if (phase != PHASE_THINKING) {
								isReset = true;
								Game.s_instance.show_ad();
							}
							break;
						case HELP:
							// Help is a full-screen dialog filled with HTML text from the text
							// pool and closed by its OK button.
							final Dialog m_dlgHelp = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
							m_dlgHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
							m_dlgHelp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							Rect displayRectangle = new Rect();
							Window window = Game.s_instance.getWindow(); 
							window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
							m_dlgHelp.setContentView(R.layout.help_game);		
							
							final TextView txtGameHelp = (TextView) m_dlgHelp.findViewById(R.id.txtGameHelp);
							txtGameHelp.setText(Html.fromHtml(Text.pool[240]));
							
							final TextView txtGUIHelp = (TextView) m_dlgHelp.findViewById(R.id.txtGUIHelp);
							txtGUIHelp.setText(Html.fromHtml(Text.pool[245]));
							
							final TextView txtOptionHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtOptionHelpTitle);
							txtOptionHelpTitle.setText(Html.fromHtml(Text.pool[246]));
							
							final TextView txtOptionHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtOptionHelpContent);
							txtOptionHelpContent.setText(Html.fromHtml(Text.pool[247]));
							
							final TextView txtUndoHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtUndoHelpTitle);
							txtUndoHelpTitle.setText(Html.fromHtml(Text.pool[300]));
							
							final TextView txtUndoHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtUndoHelpContent);
							txtUndoHelpContent.setText(Html.fromHtml(Text.pool[301]));
							
							TextView tv_title = (TextView) m_dlgHelp.findViewById(R.id.txtOnlineHelpTitle);
							tv_title.setText(Text.pool[232]);
							
							Button btnOK =(Button)m_dlgHelp.findViewById(R.id.btnOK);
							btnOK.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									m_dlgHelp.cancel();
								}
							});
							
							// The attributes are copied from the dialog's current window so that
							// only width and height change when they are applied after show.
							android.view.WindowManager.LayoutParams lp = new  android.view.WindowManager.LayoutParams();
							lp.copyFrom(m_dlgHelp.getWindow().getAttributes());
							lp.width =  android.view.WindowManager.LayoutParams.MATCH_PARENT;
							lp.height =  android.view.WindowManager.LayoutParams.MATCH_PARENT;
							
							Game.s_instance.EndPopUp();
							m_dlgHelp.show();
							m_dlgHelp.getWindow().setAttributes(lp);
							m_dlgHelp.getWindow().setGravity(Gravity.BOTTOM);
							m_dlgHelp.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
									 WindowManager.LayoutParams.FLAG_FULLSCREEN);
							break;
						default:
							break;
						}
					}
				});
		return quickAction;
	}

	/**
	 * Parses the "CCData" string into rsData: each character is added to a token and each '|'
	 * stores that token as the next byte, so "1|0|" gives rsData[0]=1 and rsData[1]=0, and any
	 * text after the last '|' is dropped. A token Byte.parseByte cannot read throws, and more than
	 * 512 tokens run past the array.
	 */
	public void LoadGame() {
		int index = 0;
		String loaded = Game.s_instance.LoadGame("CCData",  null);
		String token = "";
		for (char c : loaded.toCharArray()) {
			if (c == '|') {
				rsData[index++] = Byte.parseByte(token);
				token = "";
			} else {
				token += c;
			}
		}
		flipped = rsData[16] != 0;
		// Clamps a stored level into 0..2, so 5 becomes 2 and -1 becomes 0.
		level = Math.min(Math.max(0, rsData[18]), 2);

		// Moves are added after whatever m_MoveList already holds; the list is not cleared first.
		loaded = Game.s_instance.LoadGame("CCReplay", null);
		String temp = "";
		for (char c : loaded.toCharArray()) {
			if (c == '|') {
				m_MoveList.add(Integer.parseInt(temp));
				temp = "";
			} else {
				temp += c;
			}
		}

		// Both keys are cleared once read, so a saved game can be resumed only once.
		Game.s_instance.Clear("CCData",  SaveLoadData.Type.STRING);
		Game.s_instance.Clear("CCReplay",  SaveLoadData.Type.STRING);
	}

	/**
	 * Picks images by screen size, sets up the board geometry and makes new engine, undo and state
	 * objects; rsData is always reallocated here, so data loaded before this call would be lost.
	 */
	private void initVar() {
		pcFrame = PIECES;
		imgBoard = (Game.s_iScreenSize == 0) ? (Pixmap) Assets.pool[3]
				: (Pixmap) Assets.pool[2];
		imgClock = (Pixmap) Assets.pool[8];
		imgPre = (Game.s_iScreenSize == 0) ? (Pixmap) Assets.pool[20]
				: (Pixmap) Assets.pool[19];
		imgCurr = (Game.s_iScreenSize == 0) ? (Pixmap) Assets.pool[12]
				: (Pixmap) Assets.pool[11];
		frSelect = SELECT;
		// frSelect and frCheckEff are the static frames themselves, so these scripts change the
		// shared objects.
		frSelect.setScript(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 0, 120, 0);
		frCheckEff = CHECK_EFF;
		frCheckEff.setScript(new int[] { 0, 1, 2, 3 }, 0, 120, 0);

		width = Game.s_iSCREEN_W;
		height = Game.s_iSCREEN_H - imgClock.getHeight();
		squareWidth = (Game.s_iScreenSize == 0) ? CC.s_layout
				.GetSquareWidthZoom() : CC.s_layout.GetSquareWidth();
		squareHeight = (Game.s_iScreenSize == 0) ? CC.s_layout
				.GetSquareHeightZoom() : CC.s_layout.GetSquareHeight();
		// The board image is centred and the layout offset moves from its corner to the first grid
		// point, e.g. width 480, board 450 and offset 30 give left = 15 + 30 = 45.
		left = (Game.s_iScreenSize == 0) ? (width - imgBoard.getWidth()) / 2
				+ CC.s_layout.GetBoardLeftZoom() : (width - imgBoard.getWidth())
				/ 2 + CC.s_layout.GetBoardLeft();
		top = (Game.s_iScreenSize == 0) ? (height - imgBoard.getHeight()) / 2
				+ CC.s_layout.GetBoardTopZoom() : (height - imgBoard
				.getHeight()) / 2 + CC.s_layout.GetBoardTop();

		responseSound = -999;
		moveFlag = false;

		currY = -1;
		currX = -1;
		timeStart = 0;

		// AI
		flag = -1;
		temp = new byte[256];
		res = true;
		anime = 0;

		search = new Search();
		search.pos = new Position();
		phase = PHASE_STARTING;
		bLoaded = false;
		undo = new Undo();
		bLoaded = true;
		time1 = 0;
		// An existing move list is kept, so only the first call creates it.
		if (m_MoveList == null)
			m_MoveList = new ArrayList<Integer>();
		rsData = new byte[512];
		level = 0;
		flipped = false;
	}

	/**
	 * Any end-game music still playing is stopped before a new Music is made; if that fails the
	 * field stays null, which ShowResult and dispose check.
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

	/**
	 * Saves only once at least one move has been played. Each of the 512 bytes is written as a
	 * decimal number and a '|', so {1,0,-3} becomes "1|0|-3|", the exact form LoadGame reads back.
	 * The square half of rsData is only refreshed after an engine reply or an undo, so the saved
	 * board is the one left after the last such step.
	 */
	public void saveGame() {
		if (m_MoveList.size() > 0) {
			Utils.Debug("Do save");
			rsData[16] = (byte) (flipped ? 1 : 0);
			rsData[18] = (byte) level;
			rsData[21] = (byte) Text.GetCurrLanguage();
			String currData = "";
			for (byte b : rsData)
				currData += b + "|";
			Game.s_instance.SaveGame("CCData", currData);

			currData = "";
			for (int mv : m_MoveList)
				currData += mv + "|";
			Game.s_instance.SaveGame("CCReplay", currData);
		}
	}

	private void playSound(int sndID) {		
	}

	/**
	 * Clears move, selection and animation state, then rsData[0] decides: 0 starts the startup
	 * position with a fresh undo history, anything else rebuilds the board from the saved squares.
	 * phase goes back to PHASE_STARTING so paint decides who moves next.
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
		m_isCheck = false;
		res = true;
		if (rsData[0] == 0) {
			undo.refresh();
			search.pos.fromFen(Position.STARTUP_FEN[0]);
			// The first snapshot after refresh becomes the undo base; it carries rsData[0]=0, so
			// undoing all the way back to it starts a new game.
			byte[] temp = new byte[512];
			for (int i = 0; i < 512; i++) {
				if (i < 256)
					temp[i] = rsData[i];
				else
					temp[i] = search.pos.squares[i - 256];
			}
			undo.add(temp, 0, 0);
		} else {
			if (!bLoaded)
				undo.add(rsData, 14, 13);
			search.pos.clearBoard();
			// Pieces are rebuilt from rsData[256..511]; zero and negative entries are left empty.
			for (int sq = 0; sq < 256; sq++) {
				int pc = rsData[sq + 256];
				if (pc > 0)
					search.pos.addPiece(sq, pc);
			}
			// paint's start check runs the engine when sdPlayer is 0 in a flipped game, so this
			// toggle sets who moves first after a restore.
			if (flipped)
				search.pos.changeSide();
			search.pos.setIrrev();
		}

		if (flipped) {
			m_strHostName = "COM";
			m_strOppName = "Player";
		} else {
			m_strHostName = "Player";
			m_strOppName = "COM";
		}

		phase = PHASE_STARTING;
	}

	/**
	 * Draws one frame in one of three modes: a move animation, a short thinking frame from temp
	 * while the engine searches, or the full board with markers, cursor highlight and clock. It
	 * also moves the game on, starting the engine after a player move and showing the result once
	 * the game has ended.
	 */
	@Override
	public void paint(Canvas canvas, float deltaTime) {

		if (moveFlag) {
			paint_move_piece(canvas);
		} else {
			// paint_move_piece keeps only the player's three codes when an animation ends, so this
			// fires on the frame after a player move has landed and hands the turn to the engine.
			if ((responseSound == RESP_MOVE) ||
					(responseSound == RESP_CAPTURE) ||
					(responseSound == RESP_CHECK)) {
				responseMove();
				responseSound = -999;
			}

			// AI Draw--------------------------------------------------------
			if (phase == PHASE_THINKING && flag == -1) {
				// Short path for thinking frames: responseMove sets flag to 0, so the first frame
				// after that goes through the full path, which sets flag back to -1, and later
				// thinking frames draw only this.
				Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
				Graphics.drawPixmap(canvas, imgBoard,
						(width - imgBoard.getWidth()) / 2,
						(height - imgBoard.getHeight()) / 2, 0);
				for (int sq = 0; sq < 256; ++sq) {
					if (Position.IN_BOARD(sq)) {
						int pc = temp[sq];
						if (pc > 0) {
							// Piece codes 9..15 map to frames 0..6 and codes above 16 map to pc -
							// 10, so 17 draws frame 7 and 23 draws frame 13.
							if (pc > 8 && pc < 16)
								drawSquarebyFrame(pc - 9, sq, canvas);
							if (pc > 16)
								drawSquarebyFrame(pc - 10, sq, canvas);
						}
					}
				}
				int sqSrc, sqDst;
				if (mvLast > 0 && !moveFlag) {
					sqSrc = Position.SRC(mvLast);
					sqDst = Position.DST(mvLast);
					drawSquare(canvas, PRE_POS, sqSrc);
					drawSquare(canvas, CURR_POS, sqDst);
				}

				int clockLeft = Game.s_iSCREEN_W / 2 - imgClock.getWidth() / 2;
				int clockTop = Game.s_iSCREEN_H - imgClock.getHeight();
				Graphics.drawPixmap(canvas, imgClock, clockLeft, clockTop, 0);

				drawClock(canvas);

				return;
			} else if (phase == PHASE_STARTING) {
				// Runs once per game start or restart: plays the start sound, opens the game for
				// taps, and, if the engine is to move, starts it and skips drawing this frame.
				m_sndNewGame.play();
				phase = PHASE_WAITING;
				m_isCheck = false;
				// The engine moves when side 0 is to move and the board is flipped, or side 1 is
				// to move and it is not.
				if ((search.pos.sdPlayer == 0) ? flipped : !flipped) {
					responseMove();
					return;
				}
			}

			Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
			int clockLeft = Game.s_iSCREEN_W / 2 - imgClock.getWidth() / 2;
			int clockTop = Game.s_iSCREEN_H - imgClock.getHeight();
			Graphics.drawPixmap(canvas, imgClock, clockLeft, clockTop, 0);
			drawClock(canvas, time1);
			Graphics.drawPixmap(canvas, imgBoard,
					(width - imgBoard.getWidth()) / 2,
					(height - imgBoard.getHeight()) / 2, 0);
			for (int sq = 0; sq < 256; ++sq) {
				if (Position.IN_BOARD(sq)) {
					int pc = (phase != PHASE_THINKING) ? search.pos.squares[sq]
							: temp[sq];
					if (pc > 0) {
						if (pc > 8 && pc < 16)
							drawSquarebyFrame(pc - 9, sq, canvas);
						if (pc > 16)
							drawSquarebyFrame(pc - 10, sq, canvas);
					}
				}
			}
			int sqSrc = 0, sqDst = 0;
			if (mvLast > 0) {
				sqSrc = Position.SRC(mvLast);
				sqDst = Position.DST(mvLast);
				drawSquare(canvas, PRE_POS, sqSrc);
				drawSquare(canvas, CURR_POS, sqDst);
			} else if (sqSelected > 0)
				drawSquare(canvas, SELECTED, sqSelected);

			// Board squares sit 3 files and 3 ranks in from the array edge, hence the +3 on the
			// cursor and the -3 in the drawing code.
			int sq = Position.COORD_XY(cursorX + 3, cursorY
					+ 3);
			// The flip is skipped for the single frame after an undo, because clear_flag follows
			// straight after.
			if (flipped && !undo.get_flag())
				sq = Position.SQUARE_FLIP(sq);

			// No cursor highlight over squares that already have a last-move or selection marker.
			if (sq != sqSrc && sq != sqDst && sq != sqSelected) {
				if (flipped) {
					if ((search.pos.squares[sq] & 8) != 0)
						drawSquare(canvas, POINTER, sq);
					else
						drawSquare(canvas, POINTER2, sq);
				} else {
					if ((search.pos.squares[sq] & 8) == 0)
						drawSquare(canvas, POINTER, sq);
					else
						drawSquare(canvas, POINTER2, sq);
				}
			}
			undo.clear_flag();

			// While thinking, the clock is drawn again with live time over the frozen time1 value
			// drawn above.
			if (phase == PHASE_THINKING)
				drawClock(canvas);
			else if (phase == PHASE_EXITTING) {
				// ShowResult moves phase to PHASE_SHOWRESULT, so the result dialog is built only
				// once.
				ShowResult();
			}
			flag = -1;

			// Touch assist draws green crosshair lines through a touch point of type 2 that falls
			// on the grid, using the same rounding as OnTouch.
			if (s_isTouchVisualAssist && m_TouchEvent != null
					&& phase == PHASE_WAITING) {
				if (m_TouchEvent.type == 2) {
					int cursorX = (m_TouchEvent.x - left + squareWidth / 2)
							/ squareWidth;
					int cursorY = (m_TouchEvent.y - top + squareHeight / 2)
							/ squareHeight;

					if (cursorX < 0 || cursorY < 0 || cursorX > 8 || cursorY > 9) {
						return;
					}
					Graphics.drawLine(canvas, m_TouchEvent.x, 0, m_TouchEvent.x,
							Game.s_iSCREEN_H, Color.GREEN);
					Graphics.drawLine(canvas, 0, m_TouchEvent.y, Game.s_iSCREEN_W,
							m_TouchEvent.y, Color.GREEN);
				}
			}
		}
	}

	/**
	 * A tap on a piece of the side to move selects it, and a new tap on another such piece
	 * reselects; any other tap with a piece selected tries to move there, and a failed move keeps
	 * the selection.
	 */
	private void clickSquare() {
		undo.clear_flag();
		int PosX = Position.COORD_XY(this.cursorX + 3,
				this.cursorY + 3);
		if (this.flipped)
			PosX = Position.SQUARE_FLIP(PosX);
		int pc = this.search.pos.squares[PosX];
		if ((pc & Position.SIDE_TAG(this.search.pos.sdPlayer)) != 0) {

			playSound(RESP_CLICK);
			m_sndSelect.play();
			this.mvLast = 0;
			this.sqSelected = PosX;
			this.cursorX2 = this.cursorX;
			this.cursorY2 = this.cursorY;
		} else if (this.sqSelected > 0) {
			// Source and target are kept before addMove, which clears sqSelected when the move is
			// made.
			int temp1 = PosX;
			int temp2 = this.sqSelected;
			if (addMove(Position.MOVE(this.sqSelected, PosX))) {
				System.out.println(temp1 + " " + temp2);
				System.out.println((byte) temp1 + " " + (byte) temp2);
			}

		}
	}

	/**
	 * Places a marker centred on a grid point: x = left + (FILE_X - 3) * squareWidth, so file 5
	 * lands two squares right of left. The flip is done here, so callers pass real board squares.
	 */
	private void drawSquare(Canvas canvas, short kind, int sq) {
		int x, y;
		if (this.flipped)
			sq = Position.SQUARE_FLIP(sq);
		x = this.left
				+ (Position.FILE_X(sq) - 3)
				* this.squareWidth;
		y = this.top
				+ (Position.RANK_Y(sq) - 3)
				* this.squareHeight;

		switch (kind) {
		case SELECTED:
			this.frSelect.playScript(canvas, x
					- this.frSelect.GetFrameWidth(0) / 2
					+ CC.s_layout.GetSelectOffsetX(), y
					- this.frSelect.GetFrameHeight(0) / 2
					+ CC.s_layout.GetSelectOffsetY());
			break;
		case PRE_POS:
			Graphics.drawPixmap(canvas, imgPre, x - imgPre.getWidth() / 2
					+ CC.s_layout.GetPrePosOffsetX(), y - imgPre.getHeight()
					/ 2 + CC.s_layout.GetPrePosOffsetY(), 0);
			break;
		case CURR_POS:
			Graphics.drawPixmap(canvas, imgCurr, x - imgCurr.getWidth() / 2
					+ CC.s_layout.GetCurrPosOffsetX(), y - imgCurr.getHeight()
					/ 2 + CC.s_layout.GetCurrPosOffsetY(), 0);
			break;
		}
	}

	/**
	 * Draws one piece frame centred on its grid point and, when the side in check is the one whose
	 * frame 0 or 7 this is, plays the check animation over it.
	 */
	private void drawSquarebyFrame(int index, int sq, Canvas canvas) {
		int x, y;
		if (this.flipped)
			sq = Position.SQUARE_FLIP(sq);
		x = this.left
				+ (Position.FILE_X(sq) - 3)
				* this.squareWidth;
		y = this.top + (Position.RANK_Y(sq) - 3)
				* this.squareHeight;
		this.pcFrame.drawFrame(canvas, index, x
				- this.pcFrame.GetFrameWidth(index) / 2, y
				- this.pcFrame.GetFrameHeight(index) / 2, 0, 0);

		// Check effect on the piece frame
		if (m_isCheck
				&& (phase == PHASE_THINKING && (flipped && index == 0 || !flipped && index == 7)
				|| phase == PHASE_WAITING && (flipped && index == 7 || !flipped && index == 0))) {
			// The side meant here swaps with phase: during thinking it is the engine's side,
			// during waiting the player's.
			this.frCheckEff.playScript(canvas, x
					- this.frCheckEff.GetFrameWidth(0) / 2, y
					- this.frCheckEff.GetFrameWidth(0) / 2);
		}
	}

	/**
	 * Checks for the end of the game right after the player's move.
	 */
	private boolean getResult() {
		return getResult(-1);
	}

	/**
	 * Checks in order for mate, a position repeated per repStatus(3) and move number 600; any of
	 * them sets the result message, marks rsData[0]=0 and moves to PHASE_EXITTING. A negative
	 * response means the player just moved; otherwise the engine did, and the board is saved into
	 * rsData with one undo snapshot.
	 */
	private boolean getResult(int response) {
		if (this.search.pos.isMate()) {
			playSound((response < 0) ? RESP_WIN : RESP_LOSS);
			this.message = (response < 0) ? (this.flipped ? Text.pool[2]
					: Text.pool[1]) : (this.flipped ? Text.pool[1]
					: Text.pool[2]);

			rsData[0] = 0;
			this.phase = PHASE_EXITTING;
			Utils.Debug("end");
			return true;
		}

		int vlRep = this.search.pos.repStatus(3);
		if (vlRep > 0) {
			if (response < 0) {
				// The sign is turned for the engine's check so that values above 9800 or below
				// -9800 select the same message from both callers; anything in between is a draw.
				vlRep = this.search.pos.repValue(vlRep);
			} else {
				vlRep = -this.search.pos.repValue(vlRep);
			}
			playSound(((vlRep > 9800) ? RESP_LOSS
					: vlRep < -9800 ? RESP_WIN : RESP_DRAW));
			this.message = (vlRep > 9800) ? (this.flipped ? Text.pool[1]
					: Text.pool[2])
					: (vlRep < -9800 ? (this.flipped ? Text.pool[2]
							: Text.pool[1]) : Text.pool[3]);

			rsData[0] = 0;
			this.phase = PHASE_EXITTING;
			Utils.Debug("end");
			return true;
		}

		if (this.search.pos.moveNum == 600) {
			playSound(RESP_DRAW);
			this.message = Text.pool[3];
			rsData[0] = 0;
			this.phase = PHASE_EXITTING;
			Utils.Debug("end");
			return true;
		}
		// AI RESPONSE MOVE
		if (response >= 0) {
			// One undo snapshot per engine reply, stored with the player's last selection cursor,
			// is why one undo step takes back two plies.
			this.responseSound = response;
			rsData[0] = 1;
			System.arraycopy(this.search.pos.squares, 0, rsData, 256, 256);
			this.undo.add(rsData, this.cursorX2, this.cursorY2);
		}

		return false;
	}

	/**
	 * Makes a legal move on search.pos and starts its animation. temp is copied before makeMove so
	 * the animation can draw the board as it was before the move. The sound code prefers check,
	 * then capture, then a plain move.
	 */
	private boolean addMove(int mv) {
		if (search.pos.legalMove(mv)) {
			int pc = search.pos.squares[Position.DST(mv)];// captured piece, if any
			System.arraycopy(search.pos.squares, 0, temp, 0, 256);
			if (search.pos.makeMove(mv)) {
				m_MoveList.add(mv);
				if (pc > 0) {
					// A capture marks the position as irreversible for repetition checks.
					search.pos.setIrrev();
				}
				moveFlag = true;
				responseSound = search.pos.inCheck() ? RESP_CHECK :
						(pc > 0 ? RESP_CAPTURE : RESP_MOVE);
				sqSelected = 0;
				mvLast = mv;

				return true;
			} else {
				playSound(RESP_ILLEGAL);
			}
		}

		return false;
	}

	/**
	 * Ends the game if the player's move finished it; otherwise enters thinking, records check,
	 * freezes the board in temp and starts a new search thread, with the clock starting from zero.
	 */
	private void responseMove() {		
		if (getResult()) {
			res = true;
		} else {
			phase = PHASE_THINKING;
			m_isCheck = search.pos.inCheck();
			flag = 0;
			System.arraycopy(search.pos.squares, 0, temp, 0, 256);
			timeStart = System.currentTimeMillis();
			time1 = 0;
			System.out.println("new thread");
			new Thread(this).start();
		}
	}

	/**
	 * Search thread: searches with a budget of 1 << (level << 1), i.e. 1, 4 or 16 for levels 0, 1
	 * and 2, then either applies the best move or, if endGame was called, drops it.
	 */
	@Override
	public void run() { // Search Thread
		search.searchMain(1 << (level << 1));

		if (!Search.end_thread) {
			// The captured piece is read before makeMove replaces it.
			int pc = search.pos.squares[Position.DST(search.mvResult)];
			search.pos.makeMove(search.mvResult);
			m_MoveList.add(search.mvResult);
			int response = RESP_MOVE2;
			if (pc > 0) {
				search.pos.setIrrev();
				response = RESP_CAPTURE2;
			}
			if (search.pos.inCheck())
				response = RESP_CHECK2;
			mvLast = search.mvResult;
			phase = PHASE_WAITING;
			m_isCheck = search.pos.inCheck();
			// getResult runs after the move so that a mate or repetition caused by the engine ends
			// the game.
			res = (getResult(response) ? false : true);
			if (phase == PHASE_EXITTING) {
				currY = 0;
			}
			// Set last, after mvLast, phase and the result are updated, so the animation starts
			// with the new move.
			moveFlag = true;
		} else {
			// An aborted search applies nothing and clears the flag for the next search; the phase
			// is left alone when the game is ending.
			Search.end_thread = false;
			if (phase != PHASE_EXITTING) {
				phase = PHASE_WAITING;
				m_isCheck = search.pos.inCheck();
			}

		}
	}

	/**
	 * Draws the time elapsed since timeStart and stores it in time1, so later frames show the same
	 * value once thinking ends.
	 */
	void drawClock(Canvas canvas) {
		timeDrawTime = System.currentTimeMillis();
		time1 = (System.currentTimeMillis() - timeStart) / 1000;
		drawClock(canvas, time1);
	}

	/**
	 * Formats seconds as mm:ss with zero padding, capped at 3599 so the clock never shows past
	 * 59:59; for example 75 becomes "01:15". Frame 10 is the colon and frames 0..9 are the digits.
	 */
	void drawClock(Canvas canvas, long value) {
		if (value >= 3600)
			value = 3599;
		long minute = value / 60;
		long second = value % 60;
		String s = "";
		if (minute < 10) {
			s += "0" + minute + ":";
		} else
			s = minute + ":";
		if (second < 10)
			s += "0" + second;
		else
			s += second;

		/* Draw Clock */
		int top, currX;
		int clockLeft = Game.s_iSCREEN_W / 2 - imgClock.getWidth() / 2;
		int clockTop = Game.s_iSCREEN_H - imgClock.getHeight();
		top = clockTop + CC.s_layout.GetClockTop();
		currX = clockLeft + CC.s_layout.GetClockLeft();
		if (Game.s_iScreenSize == 4) {
			// Screen sizes 4 and 5 draw the digits into a small bitmap and stretch it into a fixed
			// box, 81x26 into 98x32 here and 122x39 into 147x48 below.
			Bitmap temp = Bitmap.createBitmap(75 + 6, 19 + 7,
					Bitmap.Config.RGB_565);
			Canvas tmpCanvas = new Canvas(temp);
			Graphics.clear(tmpCanvas, Color.BLACK);

			int x = 0;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == ':') {
					frClockNumber.drawFrame(tmpCanvas, 10, x, 0, 0, 0);
					x += frClockNumber.GetFrameWidth(10);
				} else {
					frClockNumber.drawFrame(tmpCanvas, (c - '0'), x, 0, 0, 0);
					x += frClockNumber.GetFrameWidth((c - '0'));
				}
			}

			Rect src = new Rect();
			src.left = 0;
			src.top = 0;
			src.right = 75 + 6;
			src.bottom = 19 + 7;

			Rect drstImage = new Rect();
			drstImage.left = CC.s_layout.GetClockLeft() + clockLeft;
			drstImage.top = top;
			drstImage.right = CC.s_layout.GetClockLeft() + clockLeft + 98;
			drstImage.bottom = top + 32;

			canvas.drawBitmap(temp, src, drstImage, null);

		} else if (Game.s_iScreenSize == 5) {
			Bitmap temp = Bitmap.createBitmap(110 + 12, 26 + 13,
					Bitmap.Config.RGB_565);
			Canvas tmpCanvas = new Canvas(temp);
			Graphics.clear(tmpCanvas, Color.BLACK);

			int x = 0;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == ':') {
					frClockNumber.drawFrame(tmpCanvas, 10, x, 0, 0, 0);
					x += frClockNumber.GetFrameWidth(10);
				} else {
					frClockNumber.drawFrame(tmpCanvas, (c - '0'), x, 0, 0, 0);
					x += frClockNumber.GetFrameWidth((c - '0'));
				}
			}

			Rect src = new Rect();
			src.left = 0;
			src.top = 0;
			src.right = 110 + 12;
			src.bottom = 26 + 13;

			Rect drstImage = new Rect();
			drstImage.left = CC.s_layout.GetClockLeft() + clockLeft;
			drstImage.top = top;
			drstImage.right = CC.s_layout.GetClockLeft() + clockLeft + 147;
			drstImage.bottom = top + 48;

			canvas.drawBitmap(temp, src, drstImage, null);
		} else {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == ':') {
					frClockNumber.drawFrame(canvas, 10, currX, top, 0, 0);
					currX += frClockNumber.GetFrameWidth(10);
				} else {
					frClockNumber.drawFrame(canvas, (c - '0'), currX, top, 0, 0);
					currX += frClockNumber.GetFrameWidth((c - '0'));
				}
			}
		}
	}

	/**
	 * run() treats this flag as an abort: no move is applied and the flag is cleared.
	 */
	public static void endGame() {
		Search.end_thread = true;
	}

	public int getPhase() {
		return this.phase;
	}

	// Movement animation code
	public boolean paint_move_piece(Canvas canvas) {
		// Moves the animated piece from the source grid point toward the target a step per frame,
		// drawing the pre-move board from temp around it; returns true on the frame it arrives.
		int sqSrc = Position.SRC(mvLast);
		int sqDst = Position.DST(mvLast);
		int x1, x2, y1, y2;
		int sqLocal;
		if (this.flipped)
			sqLocal = Position.SQUARE_FLIP(sqSrc);
		else
			sqLocal = sqSrc;
		x1 = this.left
				+ (Position.FILE_X(sqLocal) - 3)
				* this.squareWidth;
		y1 = this.top
				+ (Position.RANK_Y(sqLocal) - 3)
				* this.squareHeight;
		if (this.flipped)
			sqLocal = Position.SQUARE_FLIP(sqDst);
		else
			sqLocal = sqDst;
		x2 = this.left
				+ (Position.FILE_X(sqLocal) - 3)
				* this.squareWidth;
		y2 = this.top
				+ (Position.RANK_Y(sqLocal) - 3)
				* this.squareHeight;
		// -1 marks a fresh animation, so the piece starts at the source point.
		if (currX == -1) {
			currX = x1;
			currY = y1;
		}
		// The piece is read at the target because search.pos already holds the move; second-side
		// codes from 17 lose 17 so both sides share types 0..6.
		byte pcType = this.search.pos.squares[sqDst];
		if (pcType > 8 && pcType < 16)
			pcType -= 9;
		if (pcType > 16)
			pcType -= 17;
		// A quarter square per frame, so a one-square straight move takes four frames, and each
		// axis is clamped so it stops exactly on the target.
		int velocityX = this.squareWidth / 4;
		int velocityY = this.squareHeight / 4;
		switch (pcType) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
			if (x1 < x2) {
				if (currX + velocityX < x2) {
					currX += velocityX;

				} else
					currX = x2;

			} else if (x1 > x2) {
				if (currX - velocityX > x2) {
					currX -= velocityX;
				} else
					currX = x2;
			}
			if (y1 < y2) {
				if (currY + velocityY < y2) {
					currY += velocityY;

				} else
					currY = y2;
			} else if (y1 > y2) {
				if (currY - velocityY > y2) {
					currY -= velocityY;
				} else
					currY = y2;
			}
			break;
		// Type 3 steps twice as fast along the longer axis so both axes finish together on a
		// 1-by-2 move, e.g. half a square per frame in y and a quarter in x for two ranks and one
		// file.
		case 3: {
			if (Math.abs(x2 - x1) < Math.abs(y2 - y1)) {
				if (x1 < x2) {
					if (currX + velocityX < x2) {
						currX += velocityX;

					} else
						currX = x2;

				} else if (x1 > x2) {
					if (currX - velocityX > x2) {
						currX -= velocityX;

					} else
						currX = x2;


				}
				if (y1 < y2) {
					if (currY + velocityY < y2) {
						currY += 2 * velocityY;

					} else
						currY = y2;
				} else if (y1 > y2) {
					if (currY - velocityY > y2) {
						currY -= 2 * velocityY;

					} else
						currY = y2;

				}
			} else {
				if (x1 < x2) {
					if (currX + velocityX < x2) {
						currX += 2 * velocityX;

					} else
						currX = x2;

				} else if (x1 > x2) {
					if (currX - velocityX > x2) {
						currX -= 2 * velocityX;

					} else
						currX = x2;


				}
				if (y1 < y2) {
					if (currY + velocityY < y2) {
						currY += velocityY;

					} else
						currY = y2; 
				} else if (y1 > y2) {
					if (currY - velocityY > y2) {
						currY -= velocityY;

					} else
						currY = y2;

				}
			}
		}
			break;

		}
		Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
		int clockLeft = Game.s_iSCREEN_W / 2 - imgClock.getWidth() / 2;
		int clockTop = Game.s_iSCREEN_H - imgClock.getHeight();
		Graphics.drawPixmap(canvas, imgClock, clockLeft, clockTop, 0);
		drawClock(canvas, time1);
		Graphics.drawPixmap(canvas, imgBoard,
				(width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);
		for (int sq = 0; sq < 256; ++sq) {
			// The source square is skipped because the piece there is drawn at the moving
			// position; a captured piece at the target stays visible until arrival.
			if (Position.IN_BOARD(sq) && sq != sqSrc) {
				int pc = temp[sq];
				if (pc > 0) {
					if (pc > 8 && pc < 16)
						drawSquarebyFrame(pc - 9, sq, canvas);
					if (pc > 16)
						drawSquarebyFrame(pc - 10, sq, canvas);
				}
			}
		}
		int pc = temp[sqSrc];
		if (pc > 0) {
			if (pc > 8 && pc < 16)
				pc -= 9;
			if (pc > 16)
				pc -= 10;
		}

		this.pcFrame.drawFrame(canvas, pc, currX
				- this.pcFrame.GetFrameWidth(pc) / 2, currY
				- this.pcFrame.GetFrameHeight(pc) / 2, 0, 0);
		boolean b = false;
		if (currX == x2 && currY == y2) {
			if (phase != PHASE_EXITTING)
				playSound(responseSound);
			// Engine codes are cleared here, while the player's codes survive so paint starts the
			// engine on the next frame.
			if (responseSound != RESP_MOVE &&
					responseSound != RESP_CAPTURE &&
					responseSound != RESP_CHECK)
				responseSound = -999;
			if (search.pos.inCheck()) {
				m_sndCheck.play();
			} else {
				m_sndMove.play();
			}
			currX = -1;
			currY = -1;
			moveFlag = false;
			b = true;
		}

		return b;
	}

	/**
	 * Only taps of type 1 while waiting and not animating count. Adding half a square before
	 * dividing rounds to the nearest grid point, e.g. 130 pixels right of left with 60-pixel
	 * squares gives (130 + 30) / 60 = 2. Division truncates toward zero, so taps up to about a
	 * square and a half outside the first file still give column 0.
	 */
	@Override
	public void OnTouch(Input.TouchEvent touchEvent) {
		super.OnTouch(touchEvent);
		if (!moveFlag && phase == PHASE_WAITING) {
			if (touchEvent.type == 1) {
				int cursorX = (touchEvent.x - left + squareWidth / 2)
						/ squareWidth;
				int cursorY = (touchEvent.y - top + squareHeight / 2)
						/ squareHeight;
				if (cursorX >= 0 && cursorY >= 0 && cursorX <= 8 && cursorY <= 9) {
					this.cursorX = cursorX;
					this.cursorY = cursorY;
					clickSquare();
				}
				// Clearing the stored event also turns off the crosshair drawn by paint.
				m_TouchEvent = null;
			}
		}
	}

	/**
	 * Adds the menu and undo overlay on the first call, and carries out a pending restart on the
	 * game loop.
	 */
	@Override
	public void update(float deltaTime) {
		if (!isAddButton) {

			// isAddButton is set straight after posting, so the overlay is posted once even though
			// it is built later on the UI thread.
			Game.s_instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					m_gamemenuView = Game.s_instance.getLayoutInflater()
							.inflate(R.layout.gamemenu_layout, null);

					Game.s_instance.AddLayout(m_gamemenuView);

					ImageView imv_Menu = (ImageView) Game.s_instance
							.findViewById(R.id.imgMenu);
					imv_Menu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							v.startAnimation(Utils.GetFlashAnimation());
							getPauseQuickAction().show(v);
						}
					});

					ImageView imv_Undo = (ImageView) Game.s_instance
							.findViewById(R.id.imgUndo);
					imv_Undo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Undo works only while waiting, never during thinking or an
							// animation.
							if (phase == PHASE_WAITING) {
								v.startAnimation(Utils.GetFlashAnimation());
								// Read before undo() because undo() lowers count.
								boolean hadHistory = undo.count > -1;
								undo.undo(rsData);
								undo.set_flag();
								// One undo step takes back two plies from the saved move list, the
								// player's move and the engine's reply, or only the engine's opening
								// move when a flipped game returns to its start. Nothing is removed
								// when there was no history to undo.
								if (hadHistory) {
									for (int i = 0; i < 2 && !m_MoveList.isEmpty(); i++)
										m_MoveList.remove(m_MoveList.size() - 1);
								}
							}
						}
					});

				}
			});
			isAddButton = true;
		}
		if (isReset) {
			isReset = false;
			// A zeroed rsData has rsData[0]=0, so the new undo base marks a fresh game, and
			// PHASE_STARTING lets the engine open if the board is flipped.
			m_MoveList = new ArrayList<Integer>();
			rsData = new byte[512];
			responseSound = -999;
			moveFlag = false;
			currY = -1;
			currX = -1;
			cursorY = 7;
			cursorX = 7;
			mvLast = 0;
			sqSelected = 0;
			res = true;
			search.pos.fromFen(Position.STARTUP_FEN[0]);
			byte[] temp = new byte[512];
			for (int i = 0; i < 512; i++) {
				if (i < 256)
					temp[i] = rsData[i];
				else
					temp[i] = search.pos.squares[i - 256];
			}
			undo.refresh();
			undo.add(temp, 0, 0);
			time1 = 0;
			phase = PHASE_STARTING;

			return;
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Stops end-game music, frees the game assets and removes the overlay added in update.
	 */
	@Override
	public void dispose() {
		if (m_sndEndGame != null && m_sndEndGame.isPlaying())
			m_sndEndGame.stop();
		Assets.FreeResource(SCREEN.GAME);
		Game.s_instance.RemoveLayout();
		Game.s_renderView.setZOrderOnTop(false);
	}

	/**
	 * Back asks the same "end" confirmation as the main-menu entry.
	 */
	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Game.s_instance.ShowPopUp(Text.pool[167], Text.pool[168],
					PopUpType.DIALOG, PopUpTitle.DIALOG, "end");
		}
	}

	/**
	 * On confirmed exit the game is saved only if it is still in progress, then a loading screen
	 * takes over; a confirmed file name writes a replay.
	 */
	@Override
	public void OnPopUpEnd(PopUpResult res) {
		if (res.getCallerName() == "end"
				&& res.getChosenIcon() == PopUpIcon.OK) {
			if (phase == PHASE_THINKING || phase == PHASE_WAITING)
				saveGame();
			Screen loadingScreen = new Screen_Loading();
			((Screen_Loading) loadingScreen).initLoading(SCREEN.OFFLINE_COTUONG, false);
			Game.s_instance.setScreen(loadingScreen);
			Game.s_instance.show_ad();
		} else if (res.getCallerName() == "inputfilename"
				&& res.getChosenIcon() == PopUpIcon.OK) {

			SaveReplay(res.getInput());
		}
	}

	/**
	 * Writes a replay under the external storage directory: an ASCII header, the host name in
	 * UTF-16LE, the six bytes "!@#):>", the opponent name, the same six bytes, then each move as
	 * two bytes low byte first, so 0x1234 becomes 0x34, 0x12. Bits above 16 are not kept. On
	 * success the dialog's save button is hidden; any exception shows an error popup instead.
	 */
	public void SaveReplay(String filename) {
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoTuong");
		dir.mkdirs();
		File file = new File(dir, filename);
		boolean isFailed = false;
		try {
			FileOutputStream f = new FileOutputStream(file);
			f.write("LVClassicReplay".getBytes());
			f.write(m_strHostName.getBytes("UTF-16LE"));
			f.write('!');
			f.write('@');
			f.write('#');
			f.write(')');
			f.write(':');
			f.write('>');
			f.write(m_strOppName.getBytes("UTF-16LE"));
			f.write('!');
			f.write('@');
			f.write('#');
			f.write(')');
			f.write(':');
			f.write('>');

			for (int mv : m_MoveList) {
				f.write(mv & 0xff);
				f.write((mv >> 8) & 0xff);
			}

			f.close();

			Game.s_instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Button btnSave = (Button) m_dlgResult
							.findViewById(R.id.btnSave);
					btnSave.setVisibility(View.GONE);
				}
			});

		} catch (Exception e) {
			isFailed = true;
			Game.s_instance.ShowPopUp(Text.pool[120], Text.pool[121],
					PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
			e.printStackTrace();
		}
		if (!isFailed) {
			Game.s_instance.ShowPopUp(Text.pool[132], Text.pool[415],
					PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
		}

	}

	/**
	 * Plays end music, moves to PHASE_SHOWRESULT and clears the saved replay so a finished game is
	 * not resumed, then builds the result dialog on the UI thread.
	 */
	private void ShowResult() {
		if (m_sndEndGame != null)
			m_sndEndGame.play();
		phase = PHASE_SHOWRESULT;
		Game.s_instance.Clear("CCReplay", SaveLoadData.Type.STRING);

		Game.s_instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				m_dlgResult = new Dialog(Game.s_instance,
						R.style.DialogSlideAnim);

				m_dlgResult.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_dlgResult.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				Rect displayRectangle = new Rect();
				Window window = Game.s_instance.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(
						displayRectangle);

				m_dlgResult.setContentView(R.layout.game_result);

				TextView txtResultTitle = (TextView) m_dlgResult
						.findViewById(R.id.txtTitle);
				txtResultTitle.setText(Text.pool[127]);

				TextView txtResult = (TextView) m_dlgResult
						.findViewById(R.id.txtResult);
				txtResult.setText(message);

				Button btnSave = (Button) m_dlgResult.findViewById(R.id.btnSave);
				btnSave.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Default replay name: both labels and a time stamp, with the .lv
						// extension.
						String fileName = m_strHostName + "_" + m_strOppName
								+ Utils.getCurrentTimeStamp() + ".lv";
						Game.s_instance.ShowInputPopUp(Text.pool[132],
								Text.pool[133], fileName, PopUpTitle.DIALOG,
								"inputfilename");
					}
				});

				Button btnOK = (Button) m_dlgResult.findViewById(R.id.btnOK);
				btnOK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						m_dlgResult.dismiss();
					}

				});

				android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
				lp.copyFrom(m_dlgResult.getWindow().getAttributes());
				lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;

				m_dlgResult.show();
				m_dlgResult.getWindow().setAttributes(lp);
				m_dlgResult.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				m_dlgResult.getWindow().setGravity(Gravity.BOTTOM);
			}
		});
	}

	/**
	 * Undo history as byte diffs: the first add keeps a full 512-byte base, and each later add
	 * pushes a triple (old value, index, turn marker) for every changed byte and then a cursor
	 * pair. The marker switches between 46 and 54 on each add, so undo can find where the last
	 * add's triples end.
	 */
	class Undo {
		private byte[] rsData;
		private int curX;
		private int curY;
		/**
		 * count is the index of the last used buffer slot, -1 when empty; turn is the marker the
		 * next add will use.
		 */
		private final int SIZE;
		private boolean flag;
		private int count;
		private short MAX_BUFFSIZE;
		private short[] buffer;
		private byte turn;

		public Undo() {
			SIZE = 512;
			flag = false;
			count = -1;
			MAX_BUFFSIZE = 256;
			buffer = new short[MAX_BUFFSIZE];
			turn = 46;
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
		 * Fewer than five free slots triggers growth before each possible three-slot triple and
		 * before the two-slot cursor pair. When there is no base yet, data just becomes the base
		 * and nothing is pushed.
		 */
		public void add(byte[] data, int cursorX, int cursorY) {
			if (rsData != null) {
				for (short i = 0; i < SIZE; i++) {
					if (count + 5 > MAX_BUFFSIZE)
						inc_buff();
					if (data[i] != rsData[i]) {
						buffer[++count] = rsData[i];
						buffer[++count] = i;
						buffer[++count] = turn;
					}
				}
				if (count + 5 > MAX_BUFFSIZE)
					inc_buff();
				buffer[++count] = (byte) cursorY;
				buffer[++count] = (byte) cursorX;

				// The stored copy moves forward so the next add is compared against this state.
				System.arraycopy(data, 0, rsData, 0, SIZE);

				// alternate the turn marker between 46 and 54
				turn = (byte) (100 - turn);
			} else {
				rsData = new byte[SIZE];
				System.arraycopy(data, 0, rsData, 0, SIZE);
				count = -1;
			}
			System.out.println("done");
		}

		/**
		 * Grows the buffer by 50 entries, keeping the used ones.
		 */
		public void inc_buff() {
			short[] new_buffer = new short[MAX_BUFFSIZE + 50];
			System.arraycopy(buffer, 0, new_buffer, 0, MAX_BUFFSIZE);
			MAX_BUFFSIZE += 50;
			buffer = new_buffer;
		}

		/**
		 * Reads the cursor pair on top, then pops every triple carrying the marker of the last
		 * add, i.e. 100 - turn, writing old values back. Cursors stay in 0..9, so they never equal
		 * 46 or 54 and the loop stops at the earlier pair. The result is copied to sqr and the
		 * outer reset runs, which starts a new game if the base was reached.
		 */
		public void undo(byte[] sqr) {
			if (count > -1) {
				curX = buffer[count];
				curY = buffer[count - 1];

				count -= 2;

				while (count > -1 && buffer[count] == 100 - turn) {
					rsData[buffer[count - 1]] = (byte) buffer[count - 2];
					count -= 3;
				}

				System.arraycopy(rsData, 0, sqr, 0, SIZE);

				turn = (byte) (100 - turn);
				// The kept copy is marked in progress after sqr is filled, matching what getResult
				// stores, so the next add makes no triple for index 0.
				rsData[0] = 1;

				reset();
				cursorX = curX;
				cursorY = curY;

				cursorX2 = curX;
				cursorY2 = curY;
			}
		}

		/**
		 * Empties the history and drops the base, so the next add becomes a new base.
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
}
