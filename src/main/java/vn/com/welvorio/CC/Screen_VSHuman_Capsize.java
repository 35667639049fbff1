/*
 * Runs a two-player game on one device for the CapsizeChess position, in which some pieces start
 * face-down and their real types are kept in m_Pos.m_RandomPos. Touches are snapped to the nearest
 * point of a 9-by-10 grid and handed to clickSquare, which either selects a piece or, through
 * addMove, snapshots the board and makes a legal move. The screen state then steps through
 * optional flip and reveal animations and a sliding move animation before the game result is
 * checked. update moves the sliding piece while paint draws each state, and the animation states
 * draw from the pre-move snapshot, not the live position. Unfinished games are stored as a
 * '|'-separated string for resuming, and games can be written as a binary replay file whose name
 * comes from two dialogs.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import android.widget.EditText;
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

public class Screen_VSHuman_Capsize extends Screen implements Cons {

	/**
	 * Screen states. init starts in ADD_LAYOUT and update moves to PLAYING. A move goes PLAYING,
	 * then MOVE_PIECE, then back to PLAYING. Capturing a face-down piece inserts
	 * FLIP_CAPTURED_PIECE and then SHOW_CAPSIZED_PIECE before MOVE_PIECE. Moving a face-down piece
	 * adds FLIP_PIECE after the slide. SHOW_RESULT is entered once GetResult returns something
	 * other than -1.
	 */
	public enum CapsizeState implements Screen.State {
		ADD_LAYOUT, PLAYING, MOVE_PIECE, FLIP_CAPTURED_PIECE, SHOW_CAPSIZED_PIECE, FLIP_PIECE, SHOW_RESULT
	};

	/**
	 * pcFrame holds the piece sheet drawn upright; pcFrame2 is the same sheet rotated 180 degrees,
	 * used for pieces shown from the other side.
	 */
	private FrameImage pcFrame, pcFrame2;
	private Pixmap imgBG;
	private Pixmap imgBoard;
	private Pixmap imgPre;
	private Pixmap imgCurr;
	/**
	 * Single image for a face-down piece, plus a 180-degree rotated copy for the opposite
	 * orientation.
	 */
	private Pixmap imgCapsizePiece, imgCapsizePiece_flipped;
	/**
	 * Pixel centre of the piece being animated. -1 means no slide is in progress, and the next
	 * MOVE_PIECE frame then starts from the source square.
	 */
	private int currX, currY;
	private FrameImage frSelect;
	private FrameImage frFlip;
	/**
	 * Check-warning animations drawn over the general of the side to move. The second one uses the
	 * rotated sheet.
	 */
	private FrameImage frCheckEff, frCheckEff2;
	private Sound m_sndNewGame, m_sndSelect, m_sndMove, m_sndCheck;
	private Music m_sndEndGame;
	/**
	 * left and top are the pixel position of grid point (0,0); a grid point (i,j) sits at left +
	 * i*squareWidth, top + j*squareHeight.
	 */
	private int width, height, left, top, squareWidth, squareHeight;
	/**
	 * When set, every board-to-screen conversion mirrors both axes through FLIP_HORIZONAL,
	 * FLIP_VERTICAL or SQUARE_FLIP.
	 */
	private boolean flipped;
	CapsizeChess m_Pos;

	/**
	 * Kinds passed to drawPointer: selection animation, origin of the last move, destination of
	 * the last move.
	 */
	private static final short SELECTED = 0;
	private static final short PRE_POS = 1;
	private static final short CURR_POS = 2;
	/**
	 * Response codes given to playSound. addMove stores one of them in responseSound.
	 */
	private static final int RESP_ILLEGAL = 1;
	private static final int RESP_MOVE = 2;
	private static final int RESP_MOVE2 = 3;
	private static final int RESP_CAPTURE = 4;
	private static final int RESP_CAPTURE2 = 5;
	private static final int RESP_CHECK = 6;
	private static final int RESP_CHECK2 = 7;
	private static final int RESP_WIN = 8;
	private static final int RESP_DRAW = 9;
	private static final int RESP_LOSS = 10;
	private static final int RESP_CLICK = 0;
	private int responseSound;
	/**
	 * -1 while the game is running. Otherwise it is the value from m_Pos.GetResult; ShowResult
	 * maps 0, 1 and 2 to result texts.
	 */
	private int result;
	private Dialog m_dlgResult;
	private Dialog m_dlgInputPlayerName;

	private int cursorX; // Tọa độ con trỏ trên bàn cờ
	private int cursorY; // Tọa độ con trỏ trên bàn cờ

	private View m_gamemenuView;

	/**
	 * Packed move and packed square, as built by CapsizeChess.MOVE and COORD_XY. -1 means none. At
	 * most one is set after a click, because selecting clears mvLast and a successful move clears
	 * sqSelected.
	 */
	private int mvLast, sqSelected;
	/**
	 * Copies of m_Pos.square and m_Pos.isCapsized taken just before the last move, indexed [row
	 * 0..9][column 0..8]. The animation states draw from these, so the moving piece and a captured
	 * piece still appear where they were.
	 */
	int[][] m_aiLastSquareState;
	boolean[][] m_abLastCapsizedState;

	public String m_strHostName;
	public String m_strOppName;

	@Override
	public void init() {

		// The background is scaled to the full screen once, and every state paints it first to
		// clear the previous frame.
		imgBG = new Pixmap(Utils.getResizedBitmap(BitmapFactory.decodeResource(Game.s_instance.getResources(),
				R.drawable.background), Game.s_iSCREEN_W, Game.s_iSCREEN_H), Pixmap.PixmapFormat.ARGB4444);

		// Size class 0 takes the zoomed asset set and zoomed layout metrics; every other size
		// takes the normal set. Both branches set the same fields, so code after the branch does
		// not depend on which one ran.
		if (Game.s_iScreenSize == 0) {
			Pixmap imgTmp = (Pixmap) Assets.pool[18];
			pcFrame = new FrameImage(imgTmp, CC.s_layout.GetPieceSizeZoom(), CC.s_layout.GetPieceSizeZoom());

			// Vẽ quân cờ xoay góc 180 độ
			imgTmp = new Pixmap(Utils.rotate(imgTmp.bitmap, 180), Pixmap.PixmapFormat.ARGB8888);
			pcFrame2 = new FrameImage(imgTmp, CC.s_layout.GetPieceSizeZoom(), CC.s_layout.GetPieceSizeZoom());
			imgBoard = (Pixmap) Assets.pool[3];

			imgPre = (Pixmap) Assets.pool[20];
			imgCurr = (Pixmap) Assets.pool[12];
			imgCapsizePiece = (Pixmap) Assets.pool[5];

			imgCapsizePiece_flipped = new Pixmap(Utils.rotate(imgCapsizePiece.bitmap, 180),
					Pixmap.PixmapFormat.ARGB8888);

			frSelect = new FrameImage((Pixmap) Assets.pool[22]);
			frSelect.setScript(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 0, 120, 0);

			frFlip = new FrameImage((Pixmap) Assets.pool[14], imgCapsizePiece.getWidth(), imgCapsizePiece.getHeight());

			imgTmp = (Pixmap) Assets.pool[7];
			frCheckEff = new FrameImage(imgTmp, imgTmp.getWidth(), imgTmp.getWidth());
			frCheckEff.setScript(new int[] { 0, 1, 2, 3 }, 0, 120, 0);

			imgTmp = new Pixmap(Utils.rotate(imgTmp.bitmap, 180), Pixmap.PixmapFormat.ARGB8888);
			frCheckEff2 = new FrameImage(imgTmp, imgTmp.getWidth(), imgTmp.getWidth());
			frCheckEff2.setScript(new int[] { 0, 1, 2, 3 }, 0, 120, 0);

			width = Game.s_iSCREEN_W;
			// The board is centred in the screen height plus the layout's vertical offset, not in
			// the raw screen height.
			height = Game.s_iSCREEN_H + CC.s_layout.GetBoardOffsetY();

			// Chia đôi độ rộng trừ đi chiều rộng bàn cờ / 2 là bắt đầu bắt đầu
			// vẽ. Vẽ thêm cả padding của hình bàn cờ
			squareWidth = CC.s_layout.GetSquareWidthZoom();
			squareHeight = CC.s_layout.GetSquareHeightZoom();
			// Căn giữa bàn cờ theo màn hình
			left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeftZoom();
			top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTopZoom();
		} else {
			Pixmap imgTmp = (Pixmap) Assets.pool[17];
			pcFrame = new FrameImage(imgTmp, CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());

			// Vẽ quân cờ xoay góc 180 độ
			imgTmp = new Pixmap(Utils.rotate(imgTmp.bitmap, 180), Pixmap.PixmapFormat.ARGB8888);
			pcFrame2 = new FrameImage(imgTmp, CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
			imgBoard = (Pixmap) Assets.pool[2];

			imgPre = (Pixmap) Assets.pool[19];
			imgCurr = (Pixmap) Assets.pool[11];
			imgCapsizePiece = (Pixmap) Assets.pool[4];

			imgCapsizePiece_flipped = new Pixmap(Utils.rotate(imgCapsizePiece.bitmap, 180),
					Pixmap.PixmapFormat.ARGB8888);

			frSelect = new FrameImage((Pixmap) Assets.pool[21], CC.s_layout.GetSelectFrameW(),
					CC.s_layout.GetSelectFrameH());
			frSelect.setScript(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 0, 120, 0);

			frFlip = new FrameImage((Pixmap) Assets.pool[13], imgCapsizePiece.getWidth(), imgCapsizePiece.getHeight());

			imgTmp = (Pixmap) Assets.pool[6];
			frCheckEff = new FrameImage(imgTmp, imgTmp.getWidth(), imgTmp.getWidth());
			frCheckEff.setScript(new int[] { 0, 1, 2, 3 }, 0, 120, 0);

			imgTmp = new Pixmap(Utils.rotate(imgTmp.bitmap, 180), Pixmap.PixmapFormat.ARGB8888);
			frCheckEff2 = new FrameImage(imgTmp, imgTmp.getWidth(), imgTmp.getWidth());
			frCheckEff2.setScript(new int[] { 0, 1, 2, 3 }, 0, 120, 0);

			width = Game.s_iSCREEN_W;
			height = Game.s_iSCREEN_H + CC.s_layout.GetBoardOffsetY();

			// Chia đôi độ rộng trừ đi chiều rộng bàn cờ / 2 là bắt đầu bắt đầu
			// vẽ. Vẽ thêm cả padding của hình bàn cờ
			squareWidth = CC.s_layout.GetSquareWidth();
			squareHeight = CC.s_layout.GetSquareHeight();
			// Căn giữa bàn cờ theo màn hình
			left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeft();
			top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTop();
		}

		// Sound
		m_sndNewGame = (Sound) Assets.pool[28];
		m_sndSelect = (Sound) Assets.pool[29];
		m_sndMove = (Sound) Assets.pool[27];
		m_sndCheck = (Sound) Assets.pool[26];

		// A previous end-game track may still be playing if this screen is re-initialised, so it
		// is stopped before the reference is replaced.
		if (m_sndEndGame != null && m_sndEndGame.isPlaying())
			m_sndEndGame.stop();

		try {
			m_sndEndGame = new Music((AssetFileDescriptor) Assets.pool[24]);
		} catch (Exception ex) {
			// If loading fails, the track stays null; ShowResult and dispose both check for null
			// before using it.
			m_sndEndGame = null;
		}

		currY = currX = -1;
		cursorX = cursorY = 7;

		mvLast = -1;
		sqSelected = -1;
		m_aiLastSquareState = new int[10][9];
		m_abLastCapsizedState = new boolean[10][9];
		result = -1;

		m_Pos = new CapsizeChess();
		// Reset leaves the state at PLAYING, so this assignment must come after it. That way the
		// first update still runs ADD_LAYOUT and installs the menu overlay.
		Reset();

		m_State = CapsizeState.ADD_LAYOUT;
	}

	/**
	 * Starts a new game on the existing CapsizeChess object and clears the snapshot, highlights
	 * and result. It also restores the default player names, so names typed for a previous replay
	 * are not carried over.
	 */
	public void Reset() {
		currX = currY = -1;
		cursorX = cursorY = 7;
		mvLast = -1;
		sqSelected = -1;
		m_aiLastSquareState = new int[10][9];
		m_abLastCapsizedState = new boolean[10][9];
		result = -1;

		m_strHostName = "Player1";
		m_strOppName = "Player2";
		m_Pos.NewGame();
		m_State = CapsizeState.PLAYING;
	}

	public void HandleFlags(ArrayList<Object> alArgs) {
	}

	/**
	 * Hàm tạo popup tại đây
	 */
	private QuickAction getPauseQuickAction() {
		// Each item id is a PauseMenu ordinal, and the listener turns it back into the enum with
		// values()[actionId]. m_gamemenuView is always set here, because this method is only
		// reached from the menu button listener installed after the view is inflated.
		final QuickAction quickAction = new QuickAction(m_gamemenuView.getContext(), 1);

		quickAction.addActionItem(new ActionItem(PauseMenu.HELP.ordinal(), Text.pool[232],
				Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		quickAction.addActionItem(new ActionItem(PauseMenu.AGAIN.ordinal(), Text.pool[152],
				Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		quickAction.addActionItem(new ActionItem(PauseMenu.END_GAME.ordinal(), Text.pool[416],
				Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		quickAction.addActionItem(new ActionItem(PauseMenu.GOMAINMENU.ordinal(), Text.pool[167],
				Game.s_instance.getResources().getDrawable(R.drawable.daucham)));

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, final int actionId) {
				switch (Cons.PauseMenu.values()[actionId]) {
				case HELP:
					// Display the help dialog
					final Dialog m_dlgHelp = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
					m_dlgHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
					m_dlgHelp.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

					Rect displayRectangle = new Rect();
					Window window = Game.s_instance.getWindow();
					window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

					m_dlgHelp.setContentView(R.layout.help_vshuman);

					TextView txtVSHumanHelp = (TextView) m_dlgHelp.findViewById(R.id.txtVSHumanHelp);
					txtVSHumanHelp.setText(Html.fromHtml(Text.pool[244]));

					TextView txtGUIHelp = (TextView) m_dlgHelp.findViewById(R.id.txtGUIHelp);
					txtGUIHelp.setText(Html.fromHtml(Text.pool[245]));

					TextView txtOptionHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtOptionHelpTitle);
					txtOptionHelpTitle.setText(Html.fromHtml(Text.pool[246]));

					TextView txtOptionHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtOptionHelpContent);
					txtOptionHelpContent.setText(Html.fromHtml(Text.pool[247]));

					TextView txtUndoHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtUndoHelpTitle);
					txtUndoHelpTitle.setText(Html.fromHtml(Text.pool[300]));

					TextView txtUndoHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtUndoHelpContent);
					txtUndoHelpContent.setText(Html.fromHtml(Text.pool[301]));

					TextView tv_title = (TextView) m_dlgHelp.findViewById(R.id.txtOnlineHelpTitle);
					tv_title.setText(Text.pool[232]);

					Button btnOK = (Button) m_dlgHelp.findViewById(R.id.btnOK);
					btnOK.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							m_dlgHelp.cancel();
						}
					});

					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(m_dlgHelp.getWindow().getAttributes());
					lp.width = WindowManager.LayoutParams.FILL_PARENT;
					lp.height = WindowManager.LayoutParams.FILL_PARENT;

					// Any open framework popup is closed before the help dialog is shown.
					Game.s_instance.EndPopUp();
					m_dlgHelp.show();
					// Window attributes are applied after show(), together with bottom gravity and
					// fullscreen, so the dialog fills the screen from the bottom.
					m_dlgHelp.getWindow().setAttributes(lp);
					m_dlgHelp.getWindow().setGravity(Gravity.BOTTOM);
					m_dlgHelp.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

					break;
				case AGAIN:
					// Reset lại game
					Reset();

					// Show QC
					Game.s_instance.show_ad();

					break;
				case END_GAME:
					// Nhập tên 2 người chơi
					if (m_Pos != null) {
						if (m_Pos.m_MoveList != null) {
							if (m_Pos.m_MoveList.size() > 0) {
								ShowInputNameDialog();
							}
						}
					}
					break;
				case GOMAINMENU:
					// Uses the same confirmation as the back key. Its "end" caller name is handled
					// in OnPopUpEnd.
					Game.s_instance.ShowPopUp(Text.pool[167], Text.pool[168], PopUpType.DIALOG, PopUpTitle.DIALOG, "end");

					break;
				default:
					break;
				}
			}
		});
		return quickAction;
	}

	private void playSound(int sound_id) {
	}

	@Override
	public void OnTouch(Input.TouchEvent touchEvent) {
		super.OnTouch(touchEvent);

		// Only touch type 1 is acted on, and only while PLAYING, so taps during animations or
		// after the result are ignored.
		if (m_State == CapsizeState.PLAYING && touchEvent.type == 1) {
			// Adding half a square before dividing rounds to the nearest grid point. For example,
			// with left=30 and squareWidth=60, a touch at x=115 gives (115-30+30)/60 = 1, and a
			// touch at x=150 gives 150/60 = 2.
			int x = (touchEvent.x - left + squareWidth / 2) / squareWidth;
			int y = (touchEvent.y - top + squareHeight / 2) / squareHeight;

			if (x >= 0 && y >= 0 && x <= 8 && y <= 9) {
				cursorX = x;
				cursorY = y;
				clickSquare();
			}
			// The touch is consumed here, so the drag crosshair in paint only appears for events
			// that were not handled as a tap.
			m_TouchEvent = null;
		}
	}

	/**
	 * Turns the cursor grid point into a board square, undoing the display mirror first. Then it
	 * either selects or moves.
	 */
	private void clickSquare() {
		int x, y;
		int sq;

		x = flipped ? CapsizeChess.FLIP_HORIZONAL(cursorX) : cursorX;
		y = flipped ? CapsizeChess.FLIP_VERTICAL(cursorY) : cursorY;

		sq = CapsizeChess.COORD_XY(x, y);

		// A piece of the side to move always replaces the current selection, so tapping another
		// friendly piece switches to it and does not try to capture it.
		if (m_Pos.square[y][x] != 0 && m_Pos.IsRightSide(x, y)) {
			// play sound select
			m_sndSelect.play();
			playSound(RESP_CLICK);
			mvLast = -1;
			sqSelected = CapsizeChess.COORD_XY(x, y);
		} else if (sqSelected >= 0) {
			// The move is built from the stored selection and the tapped square, and is validated
			// inside addMove.
			if (addMove(CapsizeChess.MOVE(sqSelected, sq))) {
				// The snapshot flag for the destination is true only when a face-down piece was
				// captured. Its reveal animation then runs before the slide.
				if (m_abLastCapsizedState[CapsizeChess.GET_Y(sq)][CapsizeChess.GET_X(sq)]) {
					// If a captured piece is flipped
					frFlip.setScript(new int[] { 0, 1, 2, 3 }, 0, 60, 1);
					m_State = CapsizeState.FLIP_CAPTURED_PIECE;
				} else {
					m_State = CapsizeState.MOVE_PIECE;
				}

			}
		}
	}

	/**
	 * Returns false for an illegal move and leaves the position unchanged. Before MakeMove it
	 * copies all 90 cells of the square and capsized grids, because the animation states need the
	 * position as it was before the move.
	 */
	private boolean addMove(int mv) {
		if (m_Pos.IsLegalMove(mv)) {
			int sq = CapsizeChess.DST(mv);

			for (int j = 0; j < 10; j++) {
				for (int i = 0; i < 9; i++) {
					m_aiLastSquareState[j][i] = m_Pos.square[j][i];
					m_abLastCapsizedState[j][i] = m_Pos.isCapsized[j][i];
				}
			}
			m_Pos.MakeMove(mv);

			// This is tested after MakeMove, so currSide is already the side that must answer the
			// move; a check takes precedence over capture or quiet move.
			responseSound = m_Pos.IsCheck(m_Pos.currSide) ? RESP_CHECK
					: (m_Pos.square[CapsizeChess.GET_Y(sq)][CapsizeChess.GET_X(sq)] != 0 ? RESP_CAPTURE : RESP_MOVE);

			sqSelected = -1;
			mvLast = mv;

			return true;
		} else {
			playSound(RESP_ILLEGAL);
			return false;
		}
	}

	@Override
	public void update(float deltaTime) {

		// Only ADD_LAYOUT and MOVE_PIECE do work here. The other states are driven by paint,
		// through animation scripts and the timer.
		switch ((CapsizeState) m_State) {
		case ADD_LAYOUT:
			// Views must be built on the Android UI thread. The game loop does not wait for this
			// runnable and switches to PLAYING straight away.
			Game.s_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_gamemenuView = Game.s_instance.getLayoutInflater().inflate(R.layout.gamemenu_layout, null);
					Game.s_instance.AddLayout(m_gamemenuView);

					ImageView imv_Menu = (ImageView) Game.s_instance.findViewById(R.id.imgMenu);
					imv_Menu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							v.startAnimation(Utils.GetFlashAnimation());
							getPauseQuickAction().show(v);
						}
					});

					ImageView imv_Undo = (ImageView) Game.s_instance.findViewById(R.id.imgUndo);
					imv_Undo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Undo works only while PLAYING, so a move cannot be taken back during
							// its animation. Both highlights are cleared because they would refer
							// to the undone move.
							if (m_State == CapsizeState.PLAYING) {
								v.startAnimation(Utils.GetFlashAnimation());
								m_Pos.UndoMakeMove();
								mvLast = -1;
								sqSelected = -1;
							}
						}
					});
				}
			});

			m_State = CapsizeState.PLAYING;
			m_sndNewGame.play();
			break;
		case MOVE_PIECE:
			int src, dst, sqLocal;
			int x, y, x2, y2;

			src = CapsizeChess.SRC(mvLast);
			dst = CapsizeChess.DST(mvLast);

			// The source and destination are mapped to screen pixels once per frame. The sliding
			// piece moves between these two fixed points.
			sqLocal = flipped ? CapsizeChess.SQUARE_FLIP(src) : src;
			x = left + CapsizeChess.GET_X(sqLocal) * squareWidth;
			y = top + CapsizeChess.GET_Y(sqLocal) * squareHeight;

			sqLocal = flipped ? CapsizeChess.SQUARE_FLIP(dst) : dst;
			x2 = left + CapsizeChess.GET_X(sqLocal) * squareWidth;
			y2 = top + CapsizeChess.GET_Y(sqLocal) * squareHeight;

			if (currX == -1) {
				currX = x;
				currY = y;
			}

			// The piece type is read from the pre-move snapshot, because the live board already
			// has the source square empty. The sign only gives the side, so its absolute value
			// picks the movement style.
			int iPiece = m_aiLastSquareState[CapsizeChess.GET_Y(src)][CapsizeChess.GET_X(src)];
			iPiece = iPiece < 0 ? -iPiece : iPiece;

			int moving_step_x, moving_step_y;

			// Each frame moves a quarter square along each axis that still differs, and the last
			// step snaps exactly onto the target.
			moving_step_x = squareWidth / 4;
			moving_step_y = squareHeight / 4;

			switch (iPiece) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
				// Horizontal movement
				if (x < x2) {
					if (currX + moving_step_x < x2) {
						currX += moving_step_x;
					} else {
						currX = x2;
					}
				} else if (x > x2) {
					if (currX - moving_step_x > x2) {
						currX -= moving_step_x;
					} else {
						currX = x2;
					}
				}
				// Vertical movement
				if (y < y2) {
					if (currY + moving_step_y < y2) {
						currY += moving_step_y;
					} else {
						currY = y2;
					}
				} else if (y > y2) {
					if (currY - moving_step_y > y2) {
						currY -= moving_step_y;
					} else {
						currY = y2;
					}
				}
				break;
			// Doubling the step on the longer axis makes both axes arrive together. For example,
			// with 60-pixel squares, a move of one column and two rows has step 15; horizontally
			// 60/15 = 4 frames and vertically 120/30 = 4 frames.
			case 4: // Moves twice as fast along the longer axis
				int length = Math.abs(x2 - x) - Math.abs(y2 - y);
				if (length < 0) // Mostly vertical move
				{
					// Horizontal movement
					if (x < x2) {
						if (currX + moving_step_x < x2) {
							currX += moving_step_x;
						} else {
							currX = x2;
						}
					} else if (x > x2) {
						if (currX - moving_step_x > x2) {
							currX -= moving_step_x;
						} else {
							currX = x2;
						}
					}
					// Vertical movement
					if (y < y2) {
						if (currY + moving_step_y < y2) {
							currY += (moving_step_y * 2);
						} else {
							currY = y2;
						}
					} else if (y > y2) {
						if (currY - moving_step_y > y2) {
							currY -= (moving_step_y * 2);
						} else {
							currY = y2;
						}
					}
				} else {
					// Horizontal movement
					if (x < x2) {
						if (currX + moving_step_x < x2) {
							currX += (moving_step_x * 2);
						} else {
							currX = x2;
						}
					} else if (x > x2) {
						if (currX - moving_step_x > x2) {
							currX -= (moving_step_x * 2);
						} else {
							currX = x2;
						}
					}
					// Vertical movement
					if (y < y2) {
						if (currY + moving_step_y < y2) {
							currY += moving_step_y;
						} else {
							currY = y2;
						}
					} else if (y > y2) {
						if (currY - moving_step_y > y2) {
							currY -= moving_step_y;
						} else {
							currY = y2;
						}
					}
				}
				break;
			case 0:
			default:
				break;
			}

			// The slide ends only when both coordinates reach the target. For piece type 0 or an
			// unlisted type, nothing moves, so this test depends on the type found in the
			// snapshot.
			if (currX == x2 && currY == y2) {
				// moving finishes
				// If a selected piece is flipped
				if (m_abLastCapsizedState[CapsizeChess.GET_Y(src)][CapsizeChess.GET_X(src)]) {
					frFlip.setScript(new int[] { 0, 1, 2, 3 }, 0, 60, 1);
					m_State = CapsizeState.FLIP_PIECE;
				} else {
					// Clearing the position makes the next move's slide start from its own source
					// square.
					currX = currY = -1;
					result = m_Pos.GetResult();

					// -1 means the game goes on. Any other value ends it and opens the result
					// dialog.
					if (result == -1) {
						if (m_Pos.IsCheck(m_Pos.currSide)) {
							m_sndCheck.play();
						} else {
							m_sndMove.play();
						}
						m_State = CapsizeState.PLAYING;
					} else {
						ShowResult();
						m_State = CapsizeState.SHOW_RESULT;
					}
				}
			}
			break;
		case SHOW_CAPSIZED_PIECE:
			break;
		case FLIP_CAPTURED_PIECE:
			break;
		case FLIP_PIECE:
			break;
		case PLAYING:
			break;
		case SHOW_RESULT:
			break;
		}

	}

	@Override
	public void paint(Canvas canvas, float deltaTime) {
		// Every state first paints the background and board, then the pieces. The animation states
		// use the pre-move snapshot, so the board does not jump before the animation ends.
		switch ((CapsizeState) m_State) {
		case ADD_LAYOUT:
			Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
			break;
		case PLAYING:
			// Vẽ background trước
			Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
			DrawBoard(canvas);
			DrawGUI(canvas);

			// Hỗ trợ hiển thị vị trí chạm khi kéo
			if (s_isTouchVisualAssist) {
				if (m_TouchEvent != null && m_TouchEvent.type == 2) {
					int x = (m_TouchEvent.x - left + squareWidth / 2) / squareWidth;
					int y = (m_TouchEvent.y - top + squareHeight / 2) / squareHeight;
					if (x >= 0 && y >= 0 && x <= 8 && y <= 9) {
						Graphics.drawLine(canvas, m_TouchEvent.x, 0, m_TouchEvent.x, Game.s_iSCREEN_H,
								android.graphics.Color.GREEN);
						Graphics.drawLine(canvas, 0, m_TouchEvent.y, Game.s_iSCREEN_W, m_TouchEvent.y,
								android.graphics.Color.GREEN);
					}
				}
			}
			break;
		case MOVE_PIECE:
			paint_move_piece(canvas);
			break;
		case FLIP_CAPTURED_PIECE:
			int src, dst;
			src = CapsizeChess.SRC(mvLast);
			dst = CapsizeChess.DST(mvLast);
			Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
			Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
					(height - imgBoard.getHeight()) / 2, 0);
			{
				// Draws every snapshot piece except the captured one on the destination square, so
				// the flip animation plays over an empty square.
				for (int j = 0; j < 10; j++) {
					for (int i = 0; i < 9; i++) {
						if (m_aiLastSquareState[j][i] == 0 || CapsizeChess.COORD_XY(i, j) == dst) {
							continue;
						}

						int sqX = flipped ? CapsizeChess.FLIP_HORIZONAL(i) : i;
						int sqY = flipped ? CapsizeChess.FLIP_VERTICAL(j) : j;

						int x, y;

						x = left + sqX * squareWidth;
						y = top + sqY * squareHeight;

						int iPiece = m_aiLastSquareState[j][i];

						// Vẽ hết tất cả quân trừ quân bị ăn
						if (m_abLastCapsizedState[j][i]) {
							// A positive piece is drawn upright when the board is not mirrored,
							// and a negative piece is drawn upright when it is; the other cases
							// use the rotated image.
							if ((!flipped && iPiece > 0) || (flipped && iPiece < 0)) {
								Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2,
										y - imgCapsizePiece.getWidth() / 2, 0);
							} else {
								Graphics.drawPixmap(canvas, imgCapsizePiece_flipped,
										x - imgCapsizePiece.getWidth() / 2, y - imgCapsizePiece.getWidth() / 2, 0);
							}

						} else {
							if ((!flipped && iPiece > 0) || (flipped && iPiece < 0)) {
								pcFrame.drawFrame(canvas, Math.abs(iPiece) - 1, x - pcFrame.GetFrameWidth(0) / 2,
										y - pcFrame.GetFrameHeight(0) / 2, 0, 0);
							} else {
								// With seven frames, the rotated sheet holds type k at index
								// 6-(k-1). For example, type 1 uses frame 6 and type 7 uses frame
								// 0.
								pcFrame2.drawFrame(canvas, (7 - 1 - (Math.abs(iPiece) - 1)),
										x - pcFrame2.GetFrameWidth(0) / 2, y - pcFrame2.GetFrameHeight(0) / 2, 0, 0);
							}
						}

					}
				}
			}
			{
				src = CapsizeChess.SRC(mvLast);
				dst = CapsizeChess.DST(mvLast);

				src = flipped ? CapsizeChess.SQUARE_FLIP(src) : src;
				dst = flipped ? CapsizeChess.SQUARE_FLIP(dst) : dst;
				int x, y;
				x = left + CapsizeChess.GET_X(dst) * squareWidth;
				y = top + CapsizeChess.GET_Y(dst) * squareHeight;
				// Vẽ lật quân đấy ở đấy nha
				if (!frFlip.playScript(canvas, x - frFlip.GetFrameWidth(0) / 2, y - frFlip.GetFrameWidth(0) / 2)) {
					Utils.SetTimer(500);
					m_State = CapsizeState.SHOW_CAPSIZED_PIECE;
				}
			}
			break;
		case SHOW_CAPSIZED_PIECE:
			// The state is switched before drawing, so this frame is still painted as a reveal
			// frame and the slide begins on the next update.
			if (Utils.GetTimer().TimerExpired()) {
				m_State = CapsizeState.MOVE_PIECE;
			}

			src = CapsizeChess.SRC(mvLast);
			dst = CapsizeChess.DST(mvLast);

			Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
			Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
					(height - imgBoard.getHeight()) / 2, 0);
			for (int j = 0; j < 10; j++) {
				for (int i = 0; i < 9; i++) {
					if (m_aiLastSquareState[j][i] == 0) {
						continue;
					}

					int sqX = flipped ? CapsizeChess.FLIP_HORIZONAL(i) : i;
					int sqY = flipped ? CapsizeChess.FLIP_VERTICAL(j) : j;

					int x, y;

					x = left + sqX * squareWidth;
					y = top + sqY * squareHeight;

					int iPiece = m_aiLastSquareState[j][i];

					if (m_abLastCapsizedState[j][i]) {

						// Quân bị ăn được lật để lộ mặt thật
						if (CapsizeChess.COORD_XY(i, j) == dst) {
							iPiece = m_Pos.m_RandomPos.get(j * 9 + i);
							if ((!flipped && iPiece > 0) || (flipped && iPiece < 0)) {
								pcFrame.drawFrame(canvas, Math.abs(iPiece) - 1, x - pcFrame.GetFrameWidth(0) / 2,
										y - pcFrame.GetFrameHeight(0) / 2, 0, 0);
							} else {
								pcFrame2.drawFrame(canvas, (7 - 1 - (Math.abs(iPiece) - 1)),
										x - pcFrame2.GetFrameWidth(0) / 2, y - pcFrame2.GetFrameHeight(0) / 2, 0, 0);
							}
						} else {
							if ((!flipped && iPiece > 0) || (flipped && iPiece < 0)) {
								Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2,
										y - imgCapsizePiece.getWidth() / 2, 0);
							} else {
								Graphics.drawPixmap(canvas, imgCapsizePiece_flipped,
										x - imgCapsizePiece.getWidth() / 2, y - imgCapsizePiece.getWidth() / 2, 0);
							}
						}

					} else {
						if ((!flipped && iPiece > 0) || (flipped && iPiece < 0)) {
							pcFrame.drawFrame(canvas, Math.abs(iPiece) - 1, x - pcFrame.GetFrameWidth(0) / 2,
									y - pcFrame.GetFrameHeight(0) / 2, 0, 0);
						} else {
							pcFrame2.drawFrame(canvas, (7 - 1 - (Math.abs(iPiece) - 1)),
									x - pcFrame2.GetFrameWidth(0) / 2, y - pcFrame2.GetFrameHeight(0) / 2, 0, 0);
						}
					}
				}
			}
			break;
		case FLIP_PIECE:
			src = CapsizeChess.SRC(mvLast);
			dst = CapsizeChess.DST(mvLast);
			Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
			Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
					(height - imgBoard.getHeight()) / 2, 0);

			for (int j = 0; j < 10; j++) {
				for (int i = 0; i < 9; i++) {
					// The source and the destination are both skipped. The moved piece appears
					// only through the flip animation at currX and currY, and the captured piece
					// is not drawn.
					if (m_aiLastSquareState[j][i] == 0 || CapsizeChess.COORD_XY(i, j) == dst
							|| CapsizeChess.COORD_XY(i, j) == src) {
						continue;
					}

					int sqX = flipped ? CapsizeChess.FLIP_HORIZONAL(i) : i;
					int sqY = flipped ? CapsizeChess.FLIP_VERTICAL(j) : j;

					int x, y;

					x = left + sqX * squareWidth;
					y = top + sqY * squareHeight;

					int iPiece = m_aiLastSquareState[j][i];

					// Vẽ hết tất cả quân trừ 2 quân đang được xét
					if (m_abLastCapsizedState[j][i]) {
						if ((!flipped && iPiece > 0) || (flipped && iPiece < 0)) {
							Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2,
									y - imgCapsizePiece.getWidth() / 2, 0);
						} else {
							Graphics.drawPixmap(canvas, imgCapsizePiece_flipped, x - imgCapsizePiece.getWidth() / 2,
									y - imgCapsizePiece.getWidth() / 2, 0);
						}

					} else {
						if ((!flipped && iPiece > 0) || (flipped && iPiece < 0)) {
							pcFrame.drawFrame(canvas, Math.abs(iPiece) - 1, x - pcFrame.GetFrameWidth(0) / 2,
									y - pcFrame.GetFrameHeight(0) / 2, 0, 0);
						} else {
							pcFrame2.drawFrame(canvas, (7 - 1 - (Math.abs(iPiece) - 1)),
									x - pcFrame2.GetFrameWidth(0) / 2, y - pcFrame2.GetFrameHeight(0) / 2, 0, 0);
						}
					}

				}
			}
			// When the flip animation ends, the same result handling as in a plain move runs:
			// sound for check or move, then PLAYING, or the result dialog.
			if (!frFlip.playScript(canvas, currX - frFlip.GetFrameWidth(0) / 2, currY - frFlip.GetFrameWidth(0) / 2)) {
				currX = currY = -1;
				result = m_Pos.GetResult();

				if (result == -1) {
					if (m_Pos.IsCheck(m_Pos.currSide)) {
						m_sndCheck.play();
					} else {
						m_sndMove.play();
					}
					m_State = CapsizeState.PLAYING;
				} else {
					ShowResult();
					m_State = CapsizeState.SHOW_RESULT;
				}
			}
			break;
		case SHOW_RESULT:
			// After the game ends, the live board and the last-move markers stay on screen behind
			// the result dialog.
			Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
			DrawBoard(canvas);
			DrawGUI(canvas);
			break;
		}
	}

	/**
	 * Draws one frame of the slide. Snapshot pieces are drawn at their squares, except the mover,
	 * which is skipped at its source. A face-down captured piece on the destination is shown with
	 * its revealed type, so it matches what SHOW_CAPSIZED_PIECE showed. The moving piece is drawn
	 * last at (currX, currY), so it covers whatever is on the destination.
	 */
	public void paint_move_piece(Canvas canvas) {
		int src, dst;
		src = CapsizeChess.SRC(mvLast);
		dst = CapsizeChess.DST(mvLast);
		Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
		Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2, (height - imgBoard.getHeight()) / 2, 0);
		for (int j = 0; j < 10; j++) {
			for (int i = 0; i < 9; i++) {
				if (m_aiLastSquareState[j][i] == 0 || CapsizeChess.COORD_XY(i, j) == src) {
					continue;
				}

				int sqX = flipped ? CapsizeChess.FLIP_HORIZONAL(i) : i;
				int sqY = flipped ? CapsizeChess.FLIP_VERTICAL(j) : j;

				int x, y;

				x = left + sqX * squareWidth;
				y = top + sqY * squareHeight;

				int iPiece = m_aiLastSquareState[j][i];

				// Vẽ hết tất cả quân trừ quân đang di chuyển
				if (m_abLastCapsizedState[j][i]) {
					if (CapsizeChess.COORD_XY(i, j) == dst) {
						iPiece = m_Pos.m_RandomPos.get(j * 9 + i);
						if ((!flipped && iPiece > 0) || (flipped && iPiece < 0)) {
							pcFrame.drawFrame(canvas, Math.abs(iPiece) - 1, x - pcFrame.GetFrameWidth(0) / 2,
									y - pcFrame.GetFrameHeight(0) / 2, 0, 0);
						} else {
							pcFrame2.drawFrame(canvas, (7 - 1 - (Math.abs(iPiece) - 1)),
									x - pcFrame2.GetFrameWidth(0) / 2, y - pcFrame2.GetFrameHeight(0) / 2, 0, 0);
						}
					} else {
						if ((!flipped && iPiece > 0) || (flipped && iPiece < 0)) {
							Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2,
									y - imgCapsizePiece.getWidth() / 2, 0);
						} else {
							Graphics.drawPixmap(canvas, imgCapsizePiece_flipped, x - imgCapsizePiece.getWidth() / 2,
									y - imgCapsizePiece.getWidth() / 2, 0);
						}
					}

				} else {
					if ((!flipped && iPiece > 0) || (flipped && iPiece < 0)) {
						pcFrame.drawFrame(canvas, Math.abs(iPiece) - 1, x - pcFrame.GetFrameWidth(0) / 2,
								y - pcFrame.GetFrameHeight(0) / 2, 0, 0);
					} else {
						pcFrame2.drawFrame(canvas, (7 - 1 - (Math.abs(iPiece) - 1)),
								x - pcFrame2.GetFrameWidth(0) / 2, y - pcFrame2.GetFrameHeight(0) / 2, 0, 0);
					}
				}

			}
		}
		// Vẽ quân cờ đang di chuyển ở đây
		int index = m_aiLastSquareState[CapsizeChess.GET_Y(src)][CapsizeChess.GET_X(src)];
		if (m_abLastCapsizedState[CapsizeChess.GET_Y(src)][CapsizeChess.GET_X(src)]) {
			if ((!flipped && index > 0) || (flipped && index < 0)) {
				Graphics.drawPixmap(canvas, imgCapsizePiece, currX - imgCapsizePiece.getWidth() / 2,
						currY - imgCapsizePiece.getWidth() / 2, 0);
			} else {
				Graphics.drawPixmap(canvas, imgCapsizePiece_flipped, currX - imgCapsizePiece.getWidth() / 2,
						currY - imgCapsizePiece.getWidth() / 2, 0);
			}
		} else {
			if ((!flipped && index > 0) || (flipped && index < 0)) {
				pcFrame.drawFrame(canvas, Math.abs(index) - 1, currX - pcFrame.GetFrameWidth(0) / 2,
						currY - pcFrame.GetFrameHeight(0) / 2, 0, 0);
			} else {
				pcFrame2.drawFrame(canvas, (7 - 1 - (Math.abs(index) - 1)), currX - pcFrame2.GetFrameWidth(0) / 2,
						currY - pcFrame2.GetFrameHeight(0) / 2, 0, 0);
			}
		}
	}

	/**
	 * Draws the live position from m_Pos.square and m_Pos.isCapsized, using the same upright or
	 * rotated choice as the animation states.
	 */
	private void DrawBoard(Canvas canvas) {
		int x, y; // Tọa độ x,y trên bàn cờ
		int sqX, sqY; // Tọa độ toán hạng
		int index = 0;

		Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2, (height - imgBoard.getHeight()) / 2, 0);

		// Duyệt quân cờ để vẽ dựa theo tọa độ mới
		for (int j = 0; j < 10; j++) {
			for (int i = 0; i < 9; i++) {
				if (m_Pos.square[j][i] == 0) {
					continue;
				} else {
					sqX = flipped ? CapsizeChess.FLIP_HORIZONAL(i) : i;
					sqY = flipped ? CapsizeChess.FLIP_VERTICAL(j) : j;

					x = left + sqX * squareWidth;
					y = top + sqY * squareHeight;

					index = m_Pos.square[j][i];

					if (m_Pos.isCapsized[j][i]) {
						if ((!flipped && index > 0) || (flipped && index < 0)) {
							Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2,
									y - imgCapsizePiece.getWidth() / 2, 0);
						} else {
							Graphics.drawPixmap(canvas, imgCapsizePiece_flipped, x - imgCapsizePiece.getWidth() / 2,
									y - imgCapsizePiece.getWidth() / 2, 0);
						}
					} else {
						if ((!flipped && index > 0) || (flipped && index < 0)) {
							pcFrame.drawFrame(canvas, Math.abs(index) - 1, x - pcFrame.GetFrameWidth(0) / 2,
									y - pcFrame.GetFrameHeight(0) / 2, 0, 0);

							// Vẽ hiệu ứng đang bị chiếu tướng
							// Nếu phải đến lượt của 1
							if (m_Pos.currSide == 0) {
								if (m_Pos.IsCheck(m_Pos.currSide)) {
									// Vẽ hiệu ứng tướng
									if (Math.abs(index) == 1) {
										frCheckEff.playScript(canvas, x - frCheckEff.GetFrameWidth(0) / 2,
												y - frCheckEff.GetFrameWidth(0) / 2);
									}
								}
							}
						} else {
							pcFrame2.drawFrame(canvas, (7 - 1 - (Math.abs(index) - 1)),
									x - pcFrame2.GetFrameWidth(0) / 2, y - pcFrame2.GetFrameHeight(0) / 2, 0, 0);

							// Vẽ hiệu ứng đang bị chiếu tướng
							// Nếu phải đến lượt của 2
							if (m_Pos.currSide == 1) {
								if (m_Pos.IsCheck(m_Pos.currSide)) {
									// Vẽ hiệu ứng tướng
									if (Math.abs(index) == 1) {
										frCheckEff2.playScript(canvas, x - frCheckEff2.GetFrameWidth(0) / 2,
												y - frCheckEff2.GetFrameWidth(0) / 2);

									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The last-move markers take precedence. The selection animation shows only when there is no
	 * last move, which clickSquare ensures by clearing mvLast on each selection.
	 */
	private void DrawGUI(Canvas canvas) {
		int src, dst;

		// Tô xem lần di chuyển của lần trước đang ở đâu
		if (mvLast >= 0) {
			src = CapsizeChess.SRC(mvLast);
			dst = CapsizeChess.DST(mvLast);
			drawPointer(canvas, PRE_POS, src);
			drawPointer(canvas, CURR_POS, dst);
		} else if (sqSelected >= 0) {
			drawPointer(canvas, SELECTED, sqSelected);
		}
	}

	/**
	 * Converts a packed square to the pixel centre of its grid point, with mirroring, and draws
	 * the marker of the given kind there with layout offsets.
	 */
	private void drawPointer(Canvas canvas, short kind, int sq) {
		int x, y, sqX, sqY;

		x = CapsizeChess.GET_X(sq);
		y = CapsizeChess.GET_Y(sq);

		x = flipped ? CapsizeChess.FLIP_HORIZONAL(x) : x;
		y = flipped ? CapsizeChess.FLIP_VERTICAL(y) : y;

		sqX = left + x * squareWidth;
		sqY = top + y * squareHeight;

		switch (kind) {
		case SELECTED:
			// The vertical offset changes sign with the side to move and the mirror setting, so
			// the marker sits on the matching side of the piece for each orientation.
			if ((!flipped && m_Pos.currSide == 1) || (flipped && m_Pos.currSide == 0))
				frSelect.playScript(canvas, sqX - frSelect.GetFrameWidth(0) / 2 + CC.s_layout.GetSelectOffsetX(),
						sqY - frSelect.GetFrameHeight(0) / 2 - CC.s_layout.GetSelectOffsetY());
			else
				frSelect.playScript(canvas, sqX - frSelect.GetFrameWidth(0) / 2 + CC.s_layout.GetSelectOffsetX(),
						sqY - frSelect.GetFrameHeight(0) / 2 + CC.s_layout.GetSelectOffsetY());

			break;
		case PRE_POS:
			Graphics.drawPixmap(canvas, imgPre, sqX - imgPre.getWidth() / 2 + CC.s_layout.GetPrePosOffsetX(),
					sqY - imgPre.getHeight() / 2 + CC.s_layout.GetPrePosOffsetY(), 0);
			break;
		case CURR_POS:
			if ((!flipped && m_Pos.currSide == 0) || (flipped && m_Pos.currSide == 1))
				Graphics.drawPixmap(canvas, imgCurr, sqX - imgCurr.getWidth() / 2 + CC.s_layout.GetCurrPosOffsetX(),
						sqY - imgCurr.getHeight() / 2 - CC.s_layout.GetCurrPosOffsetY(), 0);
			else
				Graphics.drawPixmap(canvas, imgCurr, sqX - imgCurr.getWidth() / 2 + CC.s_layout.GetCurrPosOffsetX(),
						sqY - imgCurr.getHeight() / 2 + CC.s_layout.GetCurrPosOffsetY(), 0);
			break;
		}
	}

	/**
	 * Builds and shows the player-name dialog on the UI thread. Confirming it suggests a replay
	 * file name and opens the framework input popup with caller "inputfilename"; OnPopUpEnd later
	 * passes the entered name to SaveReplay.
	 */
	private void ShowInputNameDialog() {
		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Show dialog
				m_dlgInputPlayerName = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
				m_dlgInputPlayerName.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_dlgInputPlayerName.getWindow()
						.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

				Rect displayRectangle = new Rect();
				Window window = Game.s_instance.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

				m_dlgInputPlayerName.setContentView(R.layout.input_player_name);

				m_dlgInputPlayerName.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						m_dlgInputPlayerName.dismiss();
					}
				});

				Button btnCancel = (Button) m_dlgInputPlayerName.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						m_dlgInputPlayerName.dismiss();
					}
				});

				TextView txtInputPlayerNameTitle = (TextView) m_dlgInputPlayerName
						.findViewById(R.id.txtInputPlayerNameTitle);
				txtInputPlayerNameTitle.setText(Text.pool[315]);

				TextView txtHostNameInput = (TextView) m_dlgInputPlayerName.findViewById(R.id.txtHostNameInput);
				txtHostNameInput.setText(Text.pool[316]);

				TextView txtOppNameInput = (TextView) m_dlgInputPlayerName.findViewById(R.id.txtOppNameInput);
				txtOppNameInput.setText(Text.pool[317]);

				Button btnOK = (Button) m_dlgInputPlayerName.findViewById(R.id.btnOK);
				btnOK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						EditText edtHostName = (EditText) m_dlgInputPlayerName.findViewById(R.id.edtHostNameInput);
						EditText edtOppName = (EditText) m_dlgInputPlayerName.findViewById(R.id.edtOppNameInput);

						String hostName = edtHostName.getText().toString();
						String oppName = edtOppName.getText().toString();

						// An empty field keeps the current name, which after Reset is the default
						// name.
						if (!hostName.equals("")) {
							m_strHostName = hostName;
						}

						if (!oppName.equals("")) {
							m_strOppName = oppName;
						}

						// The suggested name is the two player names, the current timestamp and
						// the ".lv" extension. The user can still edit it in the input popup.
						String fileName = (m_strHostName + " vs " + m_strOppName + Utils.getCurrentTimeStamp() + ".lv");
						Game.s_instance.ShowInputPopUp(Text.pool[132], Text.pool[133], fileName, PopUpTitle.DIALOG,
								"inputfilename");

						m_dlgInputPlayerName.dismiss();
					}
				});

				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(m_dlgInputPlayerName.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.FILL_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

				m_dlgInputPlayerName.show();
				m_dlgInputPlayerName.getWindow().setAttributes(lp);
				m_dlgInputPlayerName.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				m_dlgInputPlayerName.getWindow().setGravity(Gravity.BOTTOM);

			}
		});
	}

	/**
	 * Plays the end-game track if it loaded, then builds the result dialog on the UI thread. Its
	 * Save button leads to the replay-naming dialogs.
	 */
	private void ShowResult() {
		if (m_sndEndGame != null)
			m_sndEndGame.play();

		// Xóa lịch sử chơi trước
		Game.s_instance.Clear("CCVSHumanCapsizeReplay", SaveLoadData.Type.STRING);

		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String result_text = null;

				// Any result other than 0, 1 or 2 leaves result_text null.
				if (result == 0) {
					result_text = Text.pool[1];
				} else if (result == 2) {
					result_text = Text.pool[3];
				} else if (result == 1)
				{
					result_text = Text.pool[2];
				}

				// Show dialog
				m_dlgResult = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
				m_dlgResult.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_dlgResult.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

				Rect displayRectangle = new Rect();
				Window window = Game.s_instance.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

				m_dlgResult.setContentView(R.layout.game_result);

				TextView txtResultTitle = (TextView) m_dlgResult.findViewById(R.id.txtTitle);
				txtResultTitle.setText(Text.pool[127]);

				TextView txtResult = (TextView) m_dlgResult.findViewById(R.id.txtResult);
				txtResult.setText(result_text);

				Button btnSave = (Button) m_dlgResult.findViewById(R.id.btnSave);
				btnSave.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						ShowInputNameDialog();
					}
				});

				Button btnOK = (Button) m_dlgResult.findViewById(R.id.btnOK);
				btnOK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						m_dlgResult.dismiss();
					}
				});

				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(m_dlgResult.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.FILL_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

				m_dlgResult.show();
				m_dlgResult.getWindow().setAttributes(lp);
				m_dlgResult.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				m_dlgResult.getWindow().setGravity(Gravity.BOTTOM);
			}
		});
	}

	@Override
	public void OnKeyDown(int keyCode, KeyEvent kEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Game.s_instance.ShowPopUp(Text.pool[167], Text.pool[168], PopUpType.DIALOG, PopUpTitle.DIALOG, "end");
		}
	}

	@Override
	public void OnPopUpEnd(PopUpResult res) {
		// "end" comes from the back key or the main-menu item. Confirming it saves an unfinished
		// game, switches to the loading screen and shows an ad.
		if (res.getCallerName() == "end") {
			if (res.getChosenIcon() == PopUpIcon.OK) {

				// Lưu ván cờ này lại để chơi tiếp lần sau
				// Nếu game đã kêt thúc rồi thì không lưu lịch sử chơi
				if (m_State != CapsizeState.SHOW_RESULT) {
					saveGame();
				}

				Screen_Loading screen = new Screen_Loading();
				screen.initLoading(SCREEN.OFFLINE_COUP, false);
				Game.s_instance.setScreen(screen);

				// Show QC
				Game.s_instance.show_ad();
			}
		}

		// "inputfilename" comes from the name dialog; only OK writes the replay.
		if (res.getCallerName() == "inputfilename") {
			if (res.getChosenIcon() == PopUpIcon.OK) {
				SaveReplay(res.getInput());
			}
		}
	}

	/**
	 * Rebuilds a game from the string written by saveGame. Each token ends with '|'. The first 30
	 * tokens are face-down piece types and the rest are packed moves, replayed through MakeMove.
	 * The stored string must be non-null. At most 30 cells of RANDOM_POS may be marked 1, because
	 * that is the size of the buffer being read from.
	 */
	public void LoadGame() {
		String temp = Game.s_instance.LoadGame("CCVSHumanCapsizeReplay", null);

		int iCount = 0;
		String tempMove = "";
		int moveInt = 0;
		int[] iRandomPiece = new int[30];

		// 30 vị trí quân úp đầu tiên, sau đó là các nước đi
		for (char c : temp.toCharArray()) {
			if (c == '|') {
				// Tokens 1 to 30 are buffered. When token 31 arrives, iCount is 30: the buffered
				// types are assigned to the marked cells in row-major order, iCount is parked at
				// 31, and that same token is applied as the first move. If there are no move
				// tokens, m_RandomPos is left as it was.
				if (iCount < 30) {
					iRandomPiece[iCount++] = Integer.parseInt(tempMove);
				} else {
					if (iCount == 30) {
						iCount = 0;
						m_Pos.m_RandomPos.clear();
						for (int j = 0; j < 10; j++) {
							for (int i = 0; i < 9; i++) {
								if (CapsizeChess.RANDOM_POS[j][i] == 1) {
									m_Pos.m_RandomPos.put(j * 9 + i, iRandomPiece[iCount++]);
								}
							}
						}
						// Không tăng count này nữa
						iCount = 31;
					}
					moveInt = Integer.parseInt(tempMove);
					m_Pos.MakeMove(moveInt);
				}

				tempMove = "";
			} else {
				// Characters after the last '|' never form a complete token and are ignored.
				tempMove += c;
			}
		}

		// Clear dữ liệu sau khi đã load lại
		Game.s_instance.Clear("CCVSHumanCapsizeReplay", SaveLoadData.Type.STRING);
	}

	/**
	 * Writes the face-down types in row-major order of the RANDOM_POS cells marked 1, then every
	 * move in m_MoveList, each followed by '|'. This is the order LoadGame reads. Nothing is
	 * written when no move has been made.
	 */
	public void saveGame() {
		if (m_Pos.m_MoveList.size() > 0) {
			String move = "";
			// Lưu vị trí random trước
			for (int j = 0; j < 10; j++) {
				for (int i = 0; i < 9; i++) {
					if (CapsizeChess.RANDOM_POS[j][i] == 1) {
						move += m_Pos.m_RandomPos.get(j * 9 + i) + "|";
					}
				}
			}

			// Thêm nước đi vào
			for (int currentMove : m_Pos.m_MoveList) {
				move += currentMove + "|";
			}

			Game.s_instance.SaveGame("CCVSHumanCapsizeReplay", move);
		} else {
			return;
		}
	}

	/**
	 * Binary replay layout: an ASCII header, the host name in UTF-16LE, a six-byte separator, the
	 * opponent name, the separator again, then each face-down piece type and each move as a
	 * two-byte little-endian value. Only the low 16 bits of each value are kept. For example, move
	 * 0x1234 is written as 0x34 then 0x12, and a piece value of -3 as 0xFD then 0xFF.
	 */
	public void SaveReplay(String filename) {
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoUp");
		boolean ok;

		// The folder chain is created if it is absent before the file is opened.
		dir.mkdirs();
		File file = new File(dir, filename);
		try {
			ok = true;
			FileOutputStream out = new FileOutputStream(file);
			out.write("LVCapsizeReplay".getBytes());

			// Tên người chơi, theo sau là chuỗi phân cách "!@#):>"
			out.write(m_strHostName.getBytes("UTF-16LE"));
			int b = 33;
			out.write(b);
			out.write(64);
			b = 35;
			out.write(b);
			b = 41;
			out.write(b);
			b = 58;
			out.write(b);
			b = 62;
			out.write(b);

			out.write(m_strOppName.getBytes("UTF-16LE"));
			b = 33;
			out.write(b);
			out.write(64);
			b = 35;
			out.write(b);
			b = 41;
			out.write(b);
			b = 58;
			out.write(b);
			b = 62;
			out.write(b);

			for (int j = 0; j < 10; j++) {
				for (int i = 0; i < 9; i++) {
					if (CapsizeChess.RANDOM_POS[j][i] == 1) {
						int p = m_Pos.m_RandomPos.get(j * 9 + i);
						b = p & 0xff;
						out.write(b);

						// Byte cao
						b = p >> 8 & 0xff;
						out.write(b);
					}
				}
			}
			for (int currentMove : m_Pos.m_MoveList) {
				b = currentMove & 0xff;
				out.write(b);

				// Byte cao
				b = currentMove >> 8 & 0xff;
				out.write(b);
			}

			out.close();
			// Ẩn nút "Save" trên dialog kết quả
			Game.s_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (m_dlgResult != null) {
						if (m_dlgResult.isShowing()) {
							Button btnSave = (Button) m_dlgResult.findViewById(R.id.btnSave);
							if (btnSave != null) {
								btnSave.setVisibility(View.GONE);
							}
						}
					}
				}
			});

		} catch (Exception e) {
			// Any failure while writing shows the error popup and suppresses the success popup
			// below.
			ok = false;
			Game.s_instance.ShowPopUp(Text.pool[120], Text.pool[121], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
			e.printStackTrace();
		}

		if (ok) {
			Game.s_instance.ShowPopUp(Text.pool[132], Text.pool[415], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Stops the end-game track, frees this screen's assets and removes the menu overlay added in
	 * ADD_LAYOUT.
	 */
	@Override
	public void dispose() {
		if (m_sndEndGame != null && m_sndEndGame.isPlaying())
			m_sndEndGame.stop();

		Assets.FreeResource(SCREEN.VS_HUMAN_CAPSIZE);

		Game.s_instance.RemoveLayout();

		Game.s_renderView.setZOrderOnTop(false);
	}
}
