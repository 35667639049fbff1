package vn.com.welvorio.CC;

import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Graphics;
import vn.com.welvorio.framework.Music;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.SaveLoadData;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineGame extends OnlineScreen {
	private static final FrameImage						PIECES				= new FrameImage(
			(Pixmap) Assets.pool[17], CC.s_layout.GetPieceSize(),
			CC.s_layout.GetPieceSize());
	/**
	 * Zoomed frames exist only when Game.s_iScreenSize is 0 and are null otherwise, so Zoom() may
	 * only be called on that screen size.
	 */
	private static final FrameImage						ZOOM_PIECES			= Game.s_iScreenSize == 0 ? new FrameImage(
			(Pixmap) Assets.pool[18],
			CC.s_layout.GetPieceSizeZoom(), CC.s_layout.GetPieceSizeZoom())
			: null;
	private static final FrameImage						SELECT				= new FrameImage(
			(Pixmap) Assets.pool[21], CC.s_layout.GetSelectFrameW(),
			CC.s_layout.GetSelectFrameH());
	private static final FrameImage						ZOOM_SELECT			= Game.s_iScreenSize == 0 ? new FrameImage(
			(Pixmap) Assets.pool[22])
			: null;
	private static final FrameImage						AIM_FRAME			= new FrameImage(
			(Pixmap) Assets.pool[0], CC.s_layout.GetSelectFrameW(),
			CC.s_layout.GetSelectFrameH());
	private static final FrameImage						ZOOM_AIM_FRAME		= Game.s_iScreenSize == 0 ? new FrameImage(
			(Pixmap) Assets.pool[1])
			: null;
	private static final FrameImage						CHECK_EFF			= new FrameImage(
			(Pixmap) Assets.pool[6]);
	private static final FrameImage						ZOOM_CHECK_EFF		= Game.s_iScreenSize == 0 ? new FrameImage(
			(Pixmap) Assets.pool[7])
			: null;
	/**
	 * Static, so every instance shares this buffer. LoadGame and initVar both replace it.
	 */
	private static byte[]								rsData;
	private FrameImage									pcFrame, frSelect, frAim, frCheckEff;
	private Pixmap										imgBoard, imgPre, imgCurr;
	private Search										search;
	private int											width, height, squareWidth,
			squareHeight, left, top;
	private int											responseSound;
	private boolean										moveFlag;
	private int											currY, currX;
	private int											cursorX, cursorY, cursorX2, cursorY2;
	private short										flag;
	private byte[]										temp;
	private Undo										undo;
	public int											level;
	HashMap<Integer, Integer>							m_CaptureMove;
	private int											mvLast, sqSelected, sqAim;
	/**
	 * Volatile so that a phase change made on another thread is seen by the next paint.
	 */
	private volatile int								phase;
	public boolean										flipped, m_HasbeenKicked;
	private boolean										m_isFastMove, m_isZoom;
	public Cons.PosInTable								m_MyPos;
	private String										m_strOppName, m_strHostName;
	private ArrayList<Integer>							m_MoveList;
	private int											m_iCurrMoveIndex;
	private Music		m_sndEndGame;
	private Sound		m_sndSelect, m_sndMove, m_sndCheck, m_sndNewGame;
	private IMessage									m_msgOppMove;

	public void LoadGame() {
		// The save is cleared before it is parsed, so each saved game is read only once.
		String s = Game.s_instance.LoadGame("CCData", null);
		Game.s_instance.Clear("CCData", SaveLoadData.Type.STRING);

		rsData = s.getBytes();
		// Byte 16 holds the flip flag, and byte 18 holds the level, clamped to 0..2.
		flipped = rsData[16] != 0;
		level = Math.min(Math.max(0, rsData[18]), 2);

		// Load replay
		s = Game.s_instance.LoadGame("CCReplay", null);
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
	 * This resets rsData, level, flipped and m_MoveList, so it must run before LoadGame or the
	 * loaded values are lost.
	 */
	private void initVar() {
		m_isZoom = false;

		String how_to_move = Game.s_instance.LoadGame("CCHowToMove", null);
		if (how_to_move != null && how_to_move.equals("1"))
			m_isFastMove = true;
		else
			m_isFastMove = false;

		pcFrame = PIECES;

		imgBoard = Download.GetBoard(Client.s_ThisUser.m_Info.Board);
		imgPre = (Pixmap) Assets.pool[19];
		imgCurr = (Pixmap) Assets.pool[11];

		frSelect = SELECT;
		// These FrameImages are static and shared, so setScript changes the animation for every
		// user of them.
		frSelect.setScript(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 0, 120, 0);

		frAim = AIM_FRAME;
		frAim.setScript(new int[] { 0, 1 }, 0, 240, 0);

		frCheckEff = CHECK_EFF;
		frCheckEff.setScript(new int[] { 0, 1, 2, 3 }, 0, 120, 0);

		width = Game.s_iSCREEN_W;
		height = Game.s_iSCREEN_H + CC.s_layout.GetBoardOffsetY();

		squareWidth = CC.s_layout.GetSquareWidth();
		squareHeight = CC.s_layout.GetSquareHeight();

		// The board is centred and then shifted by the layout offset. For example, width 480 and a
		// board 450 wide give 15 + GetBoardLeft().
		left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeft();
		top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTop();

		// -999 means no response is pending. paint only reacts to 2, 4 or 6.
		responseSound = -999;
		moveFlag = false;

		currY = -1;
		currX = -1;
		flag = -1;

		temp = new byte[256];
		search = new Search();
		search.pos = new Position();
		phase = 0;
		undo = new Undo();

		m_MoveList = new ArrayList<Integer>();
		m_iCurrMoveIndex = -1;

		m_CaptureMove = new HashMap<Integer, Integer>();

		rsData = new byte[512];
		level = 0;
		flipped = false;
		m_strHostName = "";
		m_strOppName = "";
		m_HasbeenKicked = false;

		m_msgOppMove = null;
	}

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

	public void HideGUI() {
		// The views are changed on the UI thread because this may be called from the game loop.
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

	private void initSound() {
		m_sndNewGame = (Sound) Assets.pool[28];
		m_sndSelect = (Sound) Assets.pool[29];
		m_sndMove = (Sound) Assets.pool[27];
		m_sndCheck = (Sound) Assets.pool[26];

		// Any end-game music still playing is stopped before the reference is replaced. If loading
		// fails the field stays null.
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
		// The snapshot's first 256 bytes come from rsData and the last 256 are the board squares.
		// This local shadows the field temp.
		byte[] temp = new byte[512];
		for (int i = 0; i < 512; ++i)
			if (i < 256)
				temp[i] = rsData[i];
			else
				temp[i] = search.pos.squares[(i - 256)];
		undo.add(temp, 0, 0);

		// Observers never send IS_READY.
		if (m_MyPos != Cons.PosInTable.OBSERVERS)
			Client.SendMessage(Protocol.IS_READY);

		// Phase 5 is a waiting state in which paint shows only the board and the animated marker.
		phase = 5;
	}

	@Override
	public void paint(Canvas canvas, float deltaTime) {
		Utils.DrawBackground();

		if (phase == 5 || phase == 6) {
			Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
					(height - imgBoard.getHeight()) / 2, 0);
			int x = (width - frSelect.GetFrameWidth(0)) / 2;
			// This centres the marker in the band above the board. For example, height 800, a
			// board 600 high and a frame 40 high give y = (100 - 40) / 2 = 30.
			int y = ((height - imgBoard.getHeight()) / 2 - frSelect.GetFrameHeight(0)) / 2;
			frSelect.GetCurrFrame();
			frSelect.playScript(canvas, x, y);

			if (m_MyPos == Cons.PosInTable.OBSERVERS) {
				y = imgBoard.getHeight() + (height - imgBoard.getHeight()) / 2
						+ ((height - imgBoard.getHeight()) / 2 - frSelect.GetFrameHeight(0)) / 2;
				// Observers get a second marker, centred in the band below the board.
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

		if (responseSound == 2 || responseSound == 4
				|| responseSound == 6)

		{
			responseMove();
			responseSound = -999;
		}

		// In phase 2 nothing is drawn until flag is set.
		if (phase == 2 && flag == -1) {
			return;
		}

		if (phase == 0) {
			m_sndNewGame.play();
			phase = 1;
			// If the side to move does not match the board orientation, the other side opens, so
			// responseMove runs first.
			if (search.pos.sdPlayer == 0 ? flipped : !flipped) {
				responseMove();
				return;
			}
		}
		if (phase == 2) {
		}

		Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);

		int pc, sq;
		for (sq = 0; sq < 256; ++sq) {
			if (!Position.IN_BOARD(sq)) {
				continue;
			}
			// Phase 2 draws from temp rather than the live position.
			pc = (phase != 2 ? search.pos.squares[sq] : temp[sq]);
			if (pc > 0) {
				// Codes 9..15 map to frames 0..6 and codes 17 and up to frames 7 and up. Codes
				// 1..8 and 16 are not drawn.
				if (pc > 8 && pc < 16)
					drawSquarebyFrame(pc - 9, sq, canvas);
				if (pc > 16)
					drawSquarebyFrame(pc - 10, sq, canvas);
			}
		}

		// The last-move highlight takes precedence over selection and aim.
		if (mvLast > 0) {
			int sqSrc = Position.SRC(mvLast);
			int sqDst = Position.DST(mvLast);
			drawSquare(canvas, (short) 3, sqSrc);
			drawSquare(canvas, (short) 4, sqDst);
		} else {
			if (sqSelected > 0)
				drawSquare(canvas, (short) 2, sqSelected);
			if (sqAim > 0)
				drawSquare(canvas, (short) 5, sqAim);
		}
		sq = Position.COORD_XY(cursorX + 3, cursorY + 3);

		// The flip is skipped while the undo flag is set, and the flag is cleared on every paint.
		if (flipped)
			if (undo.get_flag())
			{}
			else
				sq = Position.SQUARE_FLIP(sq);
		undo.clear_flag();
		flag = -1;

		if (Screen.s_isTouchVisualAssist == true && m_TouchEvent != null
				&& phase == 1 && m_TouchEvent.type == 2) {
			// Adding half a square rounds to the nearest intersection. For example, left 10, width
			// 50 and x = 84 give (84 - 10 + 25) / 50 = 1. The valid range is columns 0..8 and rows
			// 0..9.
			int cursorX1 = (m_TouchEvent.x - left + squareWidth / 2) / squareWidth;
			int cursorY1 = (m_TouchEvent.y - top + squareHeight / 2) / squareHeight;
			if (cursorX1 >= 0 && cursorY1 >= 0 && cursorX1 <= 8 && cursorY1 <= 9) {
				Graphics.drawLine(canvas, m_TouchEvent.x, 0, m_TouchEvent.x, Game.s_iSCREEN_H, -16711936);
				Graphics.drawLine(canvas, 0, m_TouchEvent.y, Game.s_iSCREEN_W, m_TouchEvent.y, -16711936);
			}
		}
	}

	private void clickSquare() {
		undo.clear_flag();
		int sq = Position.COORD_XY(cursorX + 3, cursorY + 3);
		if (flipped) {
			sq = Position.SQUARE_FLIP(sq);
		}

		int pc = search.pos.squares[sq];
		// A piece of the side to move is selected. This clears the last-move highlight and any
		// aim.
		if ((Position.SIDE_TAG(search.pos.sdPlayer) & pc) != 0) {
			playSound(0);
			m_sndSelect.play();
			mvLast = 0;
			sqAim = -1;
			sqSelected = sq;
			cursorX2 = cursorX;
			cursorY2 = cursorY;
		} else if (m_isFastMove) {
			if (sqSelected > 0 && search.pos.legalMove(Position.MOVE(sqSelected, sq))) {
				addMove(Position.MOVE(sqSelected, sq));
			}
		} else {
			// Otherwise the target is only aimed at, and the confirm animation is shown.
			if (sqSelected > 0 && search.pos.legalMove(Position.MOVE(sqSelected, sq))) {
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
}
