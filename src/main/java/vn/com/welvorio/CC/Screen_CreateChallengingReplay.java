/*
 * Lets the player build a custom Xiangqi starting position and save it as a challenge replay file.
 * init loads art and sounds, computes the board and tray geometry, fills the two piece trays from
 * PIECE_NUM and wires the overlay buttons on the UI thread. OnTouch runs a small selection state
 * machine over the trays and the 9x10 board. That state feeds PutPieceOnBoard, MovePieceOnBoard
 * and RemovePieceFromBoard, and each of these keeps board and tray counts in step. Saving
 * validates the position, encodes it as a FEN-style string, asks for a file name through an input
 * popup, and OnPopUpEnd then writes the file using fields stored during the save dialog.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import vn.com.welvorio.framework.ActionItem;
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

public class Screen_CreateChallengingReplay extends Screen implements Cons {
	/**
	 * Piece ids: red pieces use 0..6 in the same order as RED_TRAY, so a red id equals its tray
	 * slot. Black pieces use 7..13, so black id minus BLACK_GENERAL gives the tray slot.
	 */
	public static final int RED_ADVISOR = 1;
	public static final int RED_ELEPHANT = 2;
	public static final int RED_CHARIOT = 4;
	public static final int RED_HORSE = 3;
	public static final int RED_GENERAL = 0;
	public static final int RED_CANNON = 5;
	public static final int RED_SOLDIER = 6;
	public static final int BLACK_GENERAL = 7;
	public static final int BLACK_ADVISOR = 8;
	public static final int BLACK_ELEPHANT = 9;
	public static final int BLACK_HORSE = 10;
	public static final int BLACK_CHARIOT = 11;
	public static final int BLACK_CANNON = 12;
	public static final int BLACK_SOLDIER = 13;
	public static final int EMPTY = -1;
	/**
	 * Tray tags are passed to PutPieceOnBoard to choose which tray a piece is taken from.
	 */
	public static final int RED_TRAY_TAG = 0;
	public final static int BLACK_TRAY_TAG = 1;
	/**
	 * Negative sentinels stored in selected.y mark a tray selection. selected.x then holds the
	 * tray slot, while any y of zero or more is a board row.
	 */
	public static final int BLACK_TRAY_SELECTED = -1;
	public static final int RED_TRAY_SELECTED = -2;
	/**
	 * Indexed by piece id when building the position string: upper case for red ids 0..6, lower
	 * case for black ids 7..13.
	 */
	public static final char[] PIECE_CHAR = { 'K', 'A', 'B', 'N', 'R', 'C',
			'P', 'k', 'a', 'b', 'n', 'r', 'c', 'p' };
	public static final int BOARD_WIDTH = 9;
	public static final int BOARD_HEIGHT = 10;
	private View m_gamemenuView;
	private Pixmap imgBG;
	private FrameImage pcFrame;
	private int width;
	private int height;
	private int squareWidth;
	private int squareHeight;
	private int left;
	private int top;
	private Coordinate cursor;
	private Coordinate selected;
	private int m_iRedTrayX;
	private int m_iRedTrayY;
	private int m_iBlackTrayX;
	private int m_iBlackTrayY;
	private int m_iTrayWidth;
	private int m_iTrayHeight;
	private int[] m_aRedTray;
	public static final int[] RED_TRAY = new int[] { RED_GENERAL, RED_ADVISOR,
			RED_ELEPHANT, RED_HORSE, RED_CHARIOT, RED_CANNON, RED_SOLDIER };
	private FrameImage frSelect;
	/**
	 * Indexed [column][row], so x runs 0..8 and y runs 0..9. Each cell holds a piece id or EMPTY.
	 */
	private int[][] m_aBoard;
	private Pixmap imgBoard;
	Sound m_sndMove;
	Sound m_sndSelect;
	public static final int[] BLACK_TRAY = new int[] { BLACK_GENERAL,
			BLACK_ADVISOR, BLACK_ELEPHANT, BLACK_HORSE, BLACK_CHARIOT,
			BLACK_CANNON, BLACK_SOLDIER };
	/**
	 * Starting count for each tray slot, in RED_TRAY/BLACK_TRAY order. There is one general, five
	 * soldiers and two of each other piece per side.
	 */
	public static final int[] PIECE_NUM = new int[] { 1, 2, 2, 2, 2, 2, 5 };
	/**
	 * Remaining count per slot. A placed piece decrements it and a removed piece increments it, so
	 * board plus tray always totals PIECE_NUM.
	 */
	private int[] m_aBlackTray;
	private String m_strDetails;
	private String m_strReplayName;
	/**
	 * The save dialog sets the name and FEN just before the file-name popup, and OnPopUpEnd reads
	 * them back when the popup closes.
	 */
	private String m_strStartupFen;
	private Search search;

	// possible position for General, Adviser, Elephant, Soldier:
	public static final int BLACK_GENERAL_POSSIBLE_POS[][] = { 
		{ 0, 0, 0, 1, 1, 1, 0, 0, 0 }, { 0, 0, 0, 1, 1, 1, 0, 0, 0 },
			{ 0, 0, 0, 1, 1, 1, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	public static final int BLACK_ADVISOR_POSSIBLE_POS[][] = {
			{ 0, 0, 0, 1, 0, 1, 0, 0, 0 }, { 0, 0, 0, 0, 1, 0, 0, 0, 0 },
			{ 0, 0, 0, 1, 0, 1, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	public static final int BLACK_ELEPHANT_POSSIBLE_POS[][] = { 
		{ 0, 0, 1, 0, 0, 0, 1, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 1, 0, 0, 0, 1, 0, 0, 0, 1 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 1, 0, 0, 0, 1, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
	/**
	 * Black soldiers may stand on even columns of rows 3 and 4, or anywhere on rows 5..9.
	 */
	public static final int BLACK_SOLDIER_POSSIBLE_POS[][] = { 
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },	{ 1, 0, 1, 0, 1, 0, 1, 0, 1 }, 
		{ 1, 0, 1, 0, 1, 0, 1, 0, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1 }, 
		{ 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1 }, 
		{ 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

	public static final int RED_GENERAL_POSSIBLE_POS[][] = { 
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },	{ 0, 0, 0, 1, 1, 1, 0, 0, 0 }, 
		{ 0, 0, 0, 1, 1, 1, 0, 0, 0 }, { 0, 0, 0, 1, 1, 1, 0, 0, 0 } };

	public static final int RED_ADVISOR_POSSIBLE_POS[][] = { 
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 1, 0, 1, 0, 0, 0 },
		{ 0, 0, 0, 0, 1, 0, 0, 0, 0 }, { 0, 0, 0, 1, 0, 1, 0, 0, 0 } };

	public static final int RED_ELEPHANT_POSSIBLE_POS[][] = { 	
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 1, 0, 0, 0, 1, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 1, 0, 0, 0, 1, 0, 0, 0, 1 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 1, 0, 0, 0, 1, 0, 0 } };
	/**
	 * Red soldiers may stand anywhere on rows 0..4, or on even columns (0, 2, 4, 6, 8) of rows 5
	 * and 6.
	 */
	public static final int RED_SOLDIER_POSSIBLE_POS[][] = { 
		{ 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1 }, 
		{ 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1 }, 
		{ 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 0, 1, 0, 1, 0, 1, 0, 1 }, 
		{ 1, 0, 1, 0, 1, 0, 1, 0, 1 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 },	
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	public void init() {
		imgBG = new Pixmap(Utils.getResizedBitmap(BitmapFactory
				.decodeResource(Game.s_instance.getResources(),
						R.drawable.background), Game.s_iSCREEN_W,
				Game.s_iSCREEN_H), Pixmap.PixmapFormat.ARGB4444);
		Pixmap pieces = (Pixmap) Assets.pool[17];

		pcFrame = new FrameImage(pieces, CC.s_layout.GetPieceSize(),
				CC.s_layout.GetPieceSize());
		imgBoard = (Pixmap) Assets.pool[2];

		frSelect = new FrameImage(
				(Pixmap) Assets.pool[21],
				CC.s_layout.GetSelectFrameW(),
				CC.s_layout.GetSelectFrameH());
		// Loops the selection highlight through frames 0 to 7.
		frSelect.setScript(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 0, 120, 0);

		m_sndSelect = (Sound) Assets.pool[29];
		m_sndMove = (Sound) Assets.pool[27];

		width = Game.s_iSCREEN_W;
		// The layout's board offset is added to the logical height, so every vertical position
		// below is centred within that taller area.
		height = Game.s_iSCREEN_H + CC.s_layout.GetBoardOffsetY();
		
		squareWidth = CC.s_layout.GetSquareWidth();
		squareHeight = CC.s_layout.GetSquareHeight();

		// left and top are the pixel position of intersection (0,0). DrawBoard and DrawSelect
		// centre pieces on left + squareWidth*x and top + squareHeight*y.
		left = (width - imgBoard.getWidth()) / 2
				+ CC.s_layout.GetBoardLeft();
		top = (height - imgBoard.getHeight()) / 2
				+ CC.s_layout.GetBoardTop();

		// Each tray is one row of seven cells, one per piece kind, centred horizontally.
		m_iTrayWidth = squareWidth * BLACK_TRAY.length;
		m_iTrayHeight = squareHeight;
		m_iBlackTrayX = (width - m_iTrayWidth) / 2;
		m_iRedTrayX = (width - m_iTrayWidth) / 2;

		// The black tray sits two squares above row 0. The red tray starts ten squares below top,
		// one square past row 9.
		m_iBlackTrayY = top - squareHeight - squareHeight;
		m_iRedTrayY = top + squareHeight * 10;

		cursor = new Coordinate();
		selected = null;
		
		// The Search and Position objects are used only on save, to parse the built FEN and reject
		// a position that is already mate.
		this.search = new Search();
		this.search.pos = new Position();
		
		m_aBoard = new int[BOARD_WIDTH][BOARD_HEIGHT];

		for (int i = 0; i < BOARD_WIDTH; i++)
			for (int j = 0; j < BOARD_HEIGHT; j++)
				m_aBoard[i][j] = EMPTY;

		m_aRedTray = new int[PIECE_NUM.length];
		for (int i = 0; i < PIECE_NUM.length; i++)
			m_aRedTray[i] = PIECE_NUM[i];

		m_aBlackTray = new int[PIECE_NUM.length];
		for (int i = 0; i < PIECE_NUM.length; i++)
			m_aBlackTray[i] = PIECE_NUM[i];

		// Views may only be inflated and touched on the Android UI thread, so the overlay layout
		// and all its button listeners are set up inside runOnUiThread.
		Game.s_instance.runOnUiThread(new Runnable() {
			public void run() {
				m_gamemenuView = Game.s_instance.getLayoutInflater()
						.inflate(R.layout.create_challenging_replay, null);
				Game.s_instance.AddLayout(m_gamemenuView);

				ImageView imv_Menu = (ImageView) Game.s_instance
						.findViewById(R.id.imgMenu);
				imv_Menu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Show the pause menu
						v.startAnimation(Utils.GetFlashAnimation());
						getPauseQuickAction().show(v);
					}
				});

				ImageView imv_Reset = (ImageView) Game.s_instance
						.findViewById(R.id.imgReset);
				imv_Reset.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());

						// Reset rebuilds exactly the state init created: cursor, no selection, an
						// all-EMPTY board and full trays.
						cursor = new Coordinate();
						selected = null;

						m_aBoard = new int[BOARD_WIDTH][BOARD_HEIGHT];

						for (int i = 0; i < BOARD_WIDTH; i++)
							for (int j = 0; j < BOARD_HEIGHT; j++)
								m_aBoard[i][j] = EMPTY;

						m_aRedTray = new int[PIECE_NUM.length];
						for (int i = 0; i < PIECE_NUM.length; i++)
							m_aRedTray[i] = PIECE_NUM[i];

						m_aBlackTray = new int[PIECE_NUM.length];
						for (int i = 0; i < PIECE_NUM.length; i++)
							m_aBlackTray[i] = PIECE_NUM[i];
					}
				});

				ImageView imv_Remove = (ImageView) Game.s_instance
						.findViewById(R.id.imgRemove);
				imv_Remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());

						// Only a board selection (y >= 0) can be removed. A tray selection is left
						// untouched. The removed piece goes back to its tray.
						if (selected != null && selected.y >= 0) {
							RemovePieceFromBoard(selected.x, selected.y);
							selected = null;
						}

					}
				});

				ImageView imv_Save = (ImageView) Game.s_instance
						.findViewById(R.id.imgSave);
				imv_Save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());

						// A save first needs both generals on the board, then no face-off between
						// them. Each failure shows an error popup and stops before the dialog
						// opens.
						if (IsHaveGeneral() == false) {
							Game.s_instance
									.ShowPopUp(
											Text.pool[332],
											Text.pool[336],
											PopUpType.SHOW_INFO,
											PopUpTitle.ERROR, null);
							return;
						}

						if (IsViolateGeneralFaceOffRule() == true) {
							Game.s_instance
									.ShowPopUp(
											Text.pool[332],
											Text.pool[335],
											PopUpType.SHOW_INFO,
											PopUpTitle.ERROR, null);
							return;
						}

						final Dialog dlgSave = new Dialog(Game.s_instance,
								R.style.DialogSlideAnim);
						dlgSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlgSave.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));

						Rect displayRectangle = new Rect();
						Window window = Game.s_instance.getWindow();
						window.getDecorView().getWindowVisibleDisplayFrame(
								displayRectangle);

						dlgSave.setContentView(R.layout.save_challenging_replay);

						dlgSave.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dlgSave.dismiss();
							}
						});

						Button btnCancel = (Button) dlgSave
								.findViewById(R.id.btnCancel);
						btnCancel
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										dlgSave.dismiss();
									}
								});

						TextView txtSaveChallengingReplayTitle = (TextView) dlgSave
								.findViewById(R.id.txtSaveChallengingReplayTitle);
						txtSaveChallengingReplayTitle
								.setText(Text.pool[332]);

						TextView txtChallengingReplayName = (TextView) dlgSave
								.findViewById(R.id.txtChallengingReplayName);
						txtChallengingReplayName
								.setText(Text.pool[334]);

						TextView txtLongDesc = (TextView) dlgSave
								.findViewById(R.id.txtLongDesc);
						txtLongDesc.setText(Text.pool[341]);

						TextView txtMoveFirst = (TextView) dlgSave
								.findViewById(R.id.txtMoveFirst);
						txtMoveFirst.setText(Text.pool[141] + ":");

						final RadioButton rb_Red = (RadioButton) dlgSave
								.findViewById(R.id.rdRedMoveFirst);
						rb_Red.setText(Text.pool[130]);

						RadioButton rb_Black = (RadioButton) dlgSave
								.findViewById(R.id.rdBlackMoveFirst);
						rb_Black.setText(Text.pool[131]);

						Button btnOK = (Button) dlgSave
								.findViewById(R.id.btnOK);
						btnOK.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								EditText edtChallengingReplayName = (EditText) dlgSave
										.findViewById(R.id.edtChallengingReplayName);
								String ReplayName = edtChallengingReplayName
										.getText().toString();

								EditText editLongDesc = (EditText) dlgSave
										.findViewById(R.id.editLongDesc);
								m_strDetails = editLongDesc.getText()
										.toString();

								// An empty name keeps the dialog open with an error. Otherwise the
								// dialog closes and the position is checked.
								if (ReplayName.equals("")) {
									Game.s_instance
											.ShowPopUp(
													Text.pool[332],
													Text.pool[185],
													PopUpType.SHOW_INFO,
													PopUpTitle.ERROR, null);
								} else {
									dlgSave.dismiss();

									// Side to move is appended after the board string, " w" for
									// red and " b" for black. For example, a board part of
									// "4k4/9/9/9/9/9/9/9/9/4K4" becomes "4k4/9/9/9/9/9/9/9/9/4K4
									// w".
									String startupFen = ConvertPiecePosToString();
									if (rb_Red.isChecked() == true)
										startupFen += " w";
									else
										startupFen += " b";

									Utils.Debug(startupFen);
									
									search.pos.fromFen(startupFen);
									if(search.pos.isMate() == true) {
										Game.s_instance.ShowPopUp(Text.pool[332],
			  			  				   		Text.pool[136],
			  			  				   		PopUpType.SHOW_INFO,
			  			  				   		PopUpTitle.ERROR,
			  			  				   		null);
									} else {
										// The input popup is seeded with name + ".lv" as the
										// suggested file name. Its result comes back through
										// OnPopUpEnd under the caller name "inputfilename".
										String fileName = ReplayName
												+ ".lv";
										m_strReplayName = ReplayName;
										m_strStartupFen = startupFen;
										Game.s_instance
												.ShowInputPopUp(
														Text.pool[132],
														Text.pool[133],
														fileName,
														PopUpTitle.DIALOG,
														"inputfilename");	
									}
								}
							}
						});

						// Layout params are copied, widened to full width and applied after
						// show().
						android.view.WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.copyFrom(dlgSave.getWindow().getAttributes());
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

						dlgSave.show();
						dlgSave.getWindow().setAttributes(
								lp);

						dlgSave.getWindow()
								.setFlags(
										WindowManager.LayoutParams.FLAG_FULLSCREEN,
										WindowManager.LayoutParams.FLAG_FULLSCREEN);

						dlgSave.getWindow().setGravity(Gravity.BOTTOM);
					}
				});
			}
		});
	}

	/**
	 * A new menu with three items is built on every tap. Each item id is a PauseMenu ordinal, and
	 * the listener turns it back into the enum through PauseMenu.values()[actionId].
	 */
	private QuickAction getPauseQuickAction() {
		QuickAction quickAction = new QuickAction(m_gamemenuView.getContext(),
				1);
		quickAction.addActionItem(new ActionItem(PauseMenu.HELP.ordinal(),
				Text.pool[232], Game.s_instance.getResources()
						.getDrawable(R.drawable.daucham)));
		quickAction.addActionItem(new ActionItem(PauseMenu.LOAD.ordinal(),
				Text.pool[338], Game.s_instance
						.getResources().getDrawable(R.drawable.daucham)));
		quickAction.addActionItem(new ActionItem(PauseMenu.GOMAINMENU.ordinal(), 
				Text.pool[167],
				Game.s_instance.getResources().getDrawable(R.drawable.daucham)));

		// setup the action item click listener
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction quickAction, int pos,
							int actionId) {
						switch (PauseMenu.values()[actionId]) {
						// The help dialog fills its text views from Text.pool as HTML and fills
						// the whole screen. The OK button cancels the dialog.
						case HELP: {
							final Dialog m_dlgHelp = new Dialog(
									Game.s_instance, R.style.DialogSlideAnim);
							m_dlgHelp
									.requestWindowFeature(Window.FEATURE_NO_TITLE);
							m_dlgHelp.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.TRANSPARENT));

							Rect displayRectangle = new Rect();
							Window window = Game.s_instance.getWindow();

							window.getDecorView().getWindowVisibleDisplayFrame(
									displayRectangle);

							m_dlgHelp
									.setContentView(R.layout.help_create_challenging_replay);

							TextView txtCreateChallengingReplayHelp = (TextView) m_dlgHelp
									.findViewById(R.id.txtCreateChallengingReplayHelp);
							txtCreateChallengingReplayHelp
									.setText(Html
											.fromHtml(Text.pool[379]));

							TextView txtGUIHelp = (TextView) m_dlgHelp
									.findViewById(R.id.txtGUIHelp);
							txtGUIHelp.setText(Html
									.fromHtml(Text.pool[245]));

							TextView txtOptionHelpTitle = (TextView) m_dlgHelp
									.findViewById(R.id.txtOptionHelpTitle);
							txtOptionHelpTitle.setText(Html
									.fromHtml(Text.pool[246]));

							TextView txtOptionHelpContent = (TextView) m_dlgHelp
									.findViewById(R.id.txtOptionHelpContent);
							txtOptionHelpContent
									.setText(Html
											.fromHtml(Text.pool[247]));

							TextView txtRemoveHelpTitle = (TextView) m_dlgHelp
									.findViewById(R.id.txtRemoveHelpTitle);
							txtRemoveHelpTitle
									.setText(Html
											.fromHtml(Text.pool[380]));

							TextView txtRemoveHelpContent = (TextView) m_dlgHelp
									.findViewById(R.id.txtRemoveHelpContent);
							txtRemoveHelpContent
									.setText(Html
											.fromHtml(Text.pool[381]));
							
							TextView txtResetHelpTitle = (TextView) m_dlgHelp
									.findViewById(R.id.txtResetHelpTitle);
							txtResetHelpTitle
									.setText(Html
											.fromHtml(Text.pool[411]));

							TextView txtResetHelpContent = (TextView) m_dlgHelp
									.findViewById(R.id.txtResetHelpContent);
							txtResetHelpContent
									.setText(Html
											.fromHtml(Text.pool[412]));
							
							TextView txtSaveHelpTitle = (TextView) m_dlgHelp
									.findViewById(R.id.txtSaveHelpTitle);
							txtSaveHelpTitle
									.setText(Html
											.fromHtml(Text.pool[382]));

							TextView txtSaveHelpContent = (TextView) m_dlgHelp
									.findViewById(R.id.txtSaveHelpContent);
							txtSaveHelpContent
									.setText(Html
											.fromHtml(Text.pool[383]));

							TextView tv_title = (TextView) m_dlgHelp
									.findViewById(R.id.txtOnlineHelpTitle);
							tv_title.setText(Text.pool[232]);

							Button btnOK = (Button) m_dlgHelp
									.findViewById(R.id.btnOK);
							btnOK.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									m_dlgHelp.cancel();
								}
							});

							WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
							lp.copyFrom(m_dlgHelp.getWindow().getAttributes());
							lp.width = WindowManager.LayoutParams.MATCH_PARENT;
							lp.height = WindowManager.LayoutParams.MATCH_PARENT;

							// Any open popup is ended before the help dialog is shown.
							Game.s_instance.EndPopUp();
							m_dlgHelp.show();
							m_dlgHelp.getWindow().setAttributes(
									lp);
							m_dlgHelp.getWindow().setGravity(Gravity.BOTTOM);

							m_dlgHelp.getWindow().setFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
						}
							break;
						// Switches to a loading screen for SOLVE_CHALLENGING_REPLAY, the screen
						// where saved challenges are opened.
						case LOAD: {
							Screen_Loading loadingScr = new Screen_Loading();
							loadingScr.initLoading(
									SCREEN.SOLVE_CHALLENGING_REPLAY, false,
									true);
							Game.s_instance.setScreen(loadingScr);
						}
							break;
						// Asks for confirmation. The answer arrives in OnPopUpEnd under the caller
						// name "end", the same path the back key uses.
						case GOMAINMENU: {
							Game.s_instance.ShowPopUp(Text.pool[167], 
				  			  			   		Text.pool[168],
					  	   					PopUpType.DIALOG,
					  	   					PopUpTitle.DIALOG,
					  	   					"end");
						}
							break;
						default:
							break;
						}
					}
				});
		return quickAction;
	}

	public void OnTouch(Input.TouchEvent touchEvent) {
		// Only touch events of type 0 are handled. The trays are tested first, and anything
		// outside both trays is mapped to a board intersection.
		if (touchEvent.type == 0) {
			if (Utils.inBounds(touchEvent, m_iRedTrayX, m_iRedTrayY,
					m_iTrayWidth, m_iTrayHeight)) {
				// Integer division by the cell width gives the tray slot. For example, with
				// squareWidth 50, a tap 120 px right of the tray's left edge gives slot 2, the
				// elephant. An empty slot (count 0) cannot be selected.
				int trayIndex = (touchEvent.x - m_iRedTrayX) / squareWidth;
				if (m_aRedTray[trayIndex] > 0) {
					cursor.y = RED_TRAY_SELECTED;
					cursor.x = (touchEvent.x - m_iRedTrayX) / squareWidth;

					if (selected == null)
						selected = new Coordinate();
					selected.x = cursor.x;
					selected.y = cursor.y;

					m_sndSelect.play();
				}
			} else if (Utils.inBounds(touchEvent, m_iBlackTrayX, m_iBlackTrayY,
					m_iTrayWidth, m_iTrayHeight)) {
				int trayIndex = (touchEvent.x - m_iBlackTrayX) / squareWidth;
				if (m_aBlackTray[trayIndex] > 0) {
					cursor.y = BLACK_TRAY_SELECTED;
					cursor.x = (touchEvent.x - m_iBlackTrayX) / squareWidth;

					if (selected == null)
						selected = new Coordinate();

					selected.x = cursor.x;
					selected.y = cursor.y;

					m_sndSelect.play();
				}

			} else {
				// Adding half a square before dividing rounds to the nearest intersection, because
				// pieces are centred on intersections. For example, with left 20 and squareWidth
				// 50, x = 90 gives (90 - 20 + 25) / 50 = 1.
				int cursorX = (touchEvent.x - left + squareWidth / 2) / squareWidth;
				int cursorY = (touchEvent.y - top + squareHeight / 2)
						/ squareHeight;

				if (cursorX < 0 || cursorY < 0 || cursorX > BOARD_WIDTH - 1
						|| cursorY > BOARD_HEIGHT - 1)
					return;

				cursor.x = cursorX;
				cursor.y = cursorY;

				// With nothing selected, tapping an occupied square selects that piece. Tapping an
				// empty square does nothing.
				if (selected == null) {
					if (m_aBoard[cursor.x][cursor.y] != EMPTY) {
						selected = new Coordinate();

						selected.x = cursor.x;
						selected.y = cursor.y;

						m_sndSelect.play();
					}
				} else if (selected.y == RED_TRAY_SELECTED) {
					if (m_aBoard[cursor.x][cursor.y] != EMPTY) {
						selected.x = cursor.x;
						selected.y = cursor.y;

						m_sndSelect.play();
					} else {
						if (PutPieceOnBoard(RED_TRAY_TAG, selected.x, cursor.x,
								cursor.y) == true) {
							selected = null;
						}
					}
				} else if (selected.y == BLACK_TRAY_SELECTED) {
					if (m_aBoard[cursor.x][cursor.y] != EMPTY) {
						selected.x = cursor.x;
						selected.y = cursor.y;

						m_sndSelect.play();
					} else {
						if (PutPieceOnBoard(BLACK_TRAY_TAG, selected.x,
								cursor.x, cursor.y) == true) {
							selected = null;
						}
					}
				} else if (selected.y >= 0) {
					// Tapping the already selected square is ignored. Otherwise the behaviour
					// matches the tray case: an occupied target takes the selection, and an empty
					// one receives the moved piece.
					if ((cursor.x != selected.x) || (cursor.y != selected.y)) {
						if (m_aBoard[cursor.x][cursor.y] != EMPTY) {
							selected.x = cursor.x;
							selected.y = cursor.y;

							m_sndSelect.play();
						} else {
							if (MovePieceOnBoard(selected.x, selected.y,
									cursor.x, cursor.y) == true) {
								selected = null;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the piece on (i, j) to its side's tray and empties the square. An empty square is
	 * left as it is.
	 */
	private void RemovePieceFromBoard(int i, int j) {
		int value = m_aBoard[i][j];

		if (value == EMPTY)
			return;

		// Ids of 7 and above are black. For example, a black horse (10) increments black slot 10 -
		// 7 = 3.
		if (value >= BLACK_GENERAL)
			m_aBlackTray[value - BLACK_GENERAL]++;
		else
			m_aRedTray[value]++;

		m_aBoard[i][j] = EMPTY;
	}

	/**
	 * Converts a tray slot to a piece id, checks the target square against the position rules,
	 * then places the piece and decrements the tray. It returns false and changes nothing if the
	 * square is not allowed.
	 */
	private boolean PutPieceOnBoard(int trayTag, int index, int x, int y) {
		int pieceID;

		if (trayTag == RED_TRAY_TAG) {
			pieceID = index;
			if (CheckCanPutPieceOnPosition(pieceID, x, y) == false)
				return false;

			// Any occupant is sent back to its tray before being overwritten, so counts stay
			// balanced. OnTouch only calls this for empty squares, and there it has no effect.
			RemovePieceFromBoard(x, y);
			m_aBoard[x][y] = index;
			m_sndMove.play();
			
			m_aRedTray[index]--;
		} else if (trayTag == BLACK_TRAY_TAG) {
			// Black ids are the slot plus 7 (PIECE_NUM.length). For example, black slot 6 gives id
			// 13, a black soldier.
			pieceID = index + PIECE_NUM.length;
			if (CheckCanPutPieceOnPosition(pieceID, x, y) == false)
				return false;

			RemovePieceFromBoard(x, y);
			m_aBoard[x][y] = PIECE_NUM.length + index;
			m_sndMove.play();
			
			m_aBlackTray[index]--;
		}

		return true;
	}

	/**
	 * Moves a board piece only if its new square passes CheckCanPutPieceOnPosition. Any occupant
	 * at the target is returned to its tray first, then the source square is cleared.
	 */
	private boolean MovePieceOnBoard(int x1, int y1, int x2, int y2) {
		int piece = m_aBoard[x1][y1];
		boolean result = false;
		if (CheckCanPutPieceOnPosition(piece, x2, y2) == true) {
			RemovePieceFromBoard(x2, y2);
			m_aBoard[x2][y2] = piece;
			m_sndMove.play();
			
			m_aBoard[x1][y1] = EMPTY;
			result = true;
		}
		return result;
	}

	// Pieces without a position table (horse, chariot, cannon) may be placed anywhere
	private boolean CheckCanPutPieceOnPosition(int piece, int x, int y) {
		// Generals, advisors and elephants must land on a 1 in their side's table. Note the [y][x]
		// order here, against m_aBoard's [x][y].
		if (piece == RED_GENERAL) {
			if (RED_GENERAL_POSSIBLE_POS[y][x] == 1) {
				return true;
			}
		} else if (piece == RED_ADVISOR) {
			if (RED_ADVISOR_POSSIBLE_POS[y][x] == 1) {
				return true;
			}
		} else if (piece == RED_ELEPHANT) {
			if (RED_ELEPHANT_POSSIBLE_POS[y][x] == 1) {
				return true;
			}
		} else if (piece == BLACK_GENERAL) {
			if (BLACK_GENERAL_POSSIBLE_POS[y][x] == 1) {
				return true;
			}
		} else if (piece == BLACK_ADVISOR) {
			if (BLACK_ADVISOR_POSSIBLE_POS[y][x] == 1) {
				return true;
			}
		} else if (piece == BLACK_ELEPHANT) {
			if (BLACK_ELEPHANT_POSSIBLE_POS[y][x] == 1) {
				return true;
			}
		} else if (piece == RED_SOLDIER) {
			if (RED_SOLDIER_POSSIBLE_POS[y][x] == 1) {
				// On rows 5 and 6 a red soldier is refused when the other of those two rows in the
				// same column already holds a red soldier. It is allowed only when the current
				// selection's row is that other row. Tray selections have a negative y, so they
				// never pass this exception.
				if (y == 5 && m_aBoard[x][6] == RED_SOLDIER) {
					if (selected.y != 6)
						return false;
				} else if (y == 6 && m_aBoard[x][5] == RED_SOLDIER) {
					if (selected.y != 5)
						return false;
				}

				return true;
			}
		} else if (piece == BLACK_SOLDIER) {
			if (BLACK_SOLDIER_POSSIBLE_POS[y][x] == 1) {
				// This is the black mirror of the red soldier rule, using rows 3 and 4.
				if (y == 3 && m_aBoard[x][4] == BLACK_SOLDIER) {
					if (selected.y != 4)
						return false;
				} else if (y == 4 && m_aBoard[x][3] == BLACK_SOLDIER) {
					if (selected.y != 3)
						return false;
				}

				return true;
			}
		} else {
			return true;
		}

		return false;
	}
	
	/**
	 * Counts red and black generals together and succeeds on the second one. Each tray holds one
	 * general, so two on the board means one of each side.
	 */
	public boolean IsHaveGeneral() {
		int nGeneral = 0;
		for (int i = 0; i < BOARD_WIDTH; i++) {
			for (int j = 0; j < BOARD_HEIGHT; j++) {
				if (m_aBoard[i][j] == RED_GENERAL
						|| m_aBoard[i][j] == BLACK_GENERAL) {
					nGeneral++;
					if (nGeneral == 2)
						return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Locates the black general by scanning column by column. It then walks down that column from
	 * the next row, skipping empty squares, and reports a face-off only if the first piece it
	 * meets is the red general.
	 */
	public boolean IsViolateGeneralFaceOffRule() {
		int blackGeneralX = -1;
		int blackGeneralY = -1;

		if (blackGeneralX == -1)
			searchForBlackGeneral: for (int i = 0; i < BOARD_WIDTH; i++) {
				for (int j = 0; j < BOARD_HEIGHT; j++) {
					if (m_aBoard[i][j] == BLACK_GENERAL) {
						blackGeneralX = i;
						blackGeneralY = j;
						// The labelled break leaves both loops at the first black general found.
						break searchForBlackGeneral;
					}
				}
			}

		int j = blackGeneralY + 1;
		while (j < BOARD_HEIGHT) {
			if (m_aBoard[blackGeneralX][j] == EMPTY)
				j++;
			else {
				if (m_aBoard[blackGeneralX][j] == RED_GENERAL) {
					return true;
				} else
					break;
			}
		}

		return false;
	}
	
	/**
	 * Builds the board part of the FEN row by row from row 0, the black side. Each run of empty
	 * squares becomes a digit and each piece becomes its PIECE_CHAR letter. For example, a row
	 * with only the black general in column 4 gives "4k4", and a fully empty row gives "9".
	 */
	private String ConvertPiecePosToString() {
		String retVal = "";
		for (int j = 0; j < BOARD_HEIGHT; j++) {
			int emptyPieces = 0;
			for (int i = 0; i < BOARD_WIDTH; i++) {
				if (m_aBoard[i][j] == EMPTY)
					emptyPieces++;
				else {
					if (emptyPieces > 0)
						retVal += emptyPieces;

					retVal += PIECE_CHAR[m_aBoard[i][j]];

					emptyPieces = 0;
				}
			}
			if (emptyPieces > 0)
				retVal += emptyPieces;

			// '/' separates the ten rows, with none after the last.
			if (j < BOARD_HEIGHT - 1)
				retVal += '/';
		}

		return retVal;
	}

	public void update(float deltaTime) {

	}

	/**
	 * The board image is centred without the layout offsets, while pieces use left/top. The
	 * selection highlight is drawn last so it appears above the pieces.
	 */
	public void paint(Canvas canvas, float deltaTime) {
		Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
		Graphics.drawPixmap(canvas, imgBoard,
				(width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);

		DrawBoard(canvas);
		DrawRedTray(canvas);
		DrawBlackTray(canvas);
		DrawSelect(canvas);
	}

	private void DrawBoard(Canvas canvas) {
		for (int i = 0; i < BOARD_WIDTH; i++) {
			for (int j = 0; j < BOARD_HEIGHT; j++) {
				DrawPiece(canvas, m_aBoard[i][j], left + squareWidth * i
						- pcFrame.GetFrameWidth(0) / 2, top + squareHeight * j
						- pcFrame.GetFrameHeight(0) / 2);
			}
		}
	}

	private void DrawRedTray(Canvas canvas) {
		for (int i = 0; i < m_aRedTray.length; i++) {
			if (m_aRedTray[i] > 0) {
				// Each slot with a count above zero shows a single icon, whatever the count. moveX
				// and moveY centre that icon inside its tray cell.
				int moveX = (squareWidth - pcFrame.GetFrameWidth(0)) / 2;
				int moveY = (squareHeight - pcFrame.GetFrameHeight(0)) / 2;
				DrawPiece(canvas, RED_TRAY[i], m_iRedTrayX + squareWidth * i
						+ moveX, m_iRedTrayY + moveY);
			}
		}
	}

	private void DrawBlackTray(Canvas canvas) {
		for (int i = 0; i < m_aBlackTray.length; i++) {
			if (m_aBlackTray[i] > 0) {
				int moveX = (squareWidth - pcFrame.GetFrameWidth(0)) / 2;
				int moveY = (squareHeight - pcFrame.GetFrameHeight(0)) / 2;
				DrawPiece(canvas, BLACK_TRAY[i], m_iBlackTrayX + squareWidth
						* i + moveX, m_iBlackTrayY + moveY);
			}
		}
	}

	private void DrawPiece(Canvas canvas, int index, int x, int y) {
		if (index != EMPTY) {
			pcFrame.drawFrame(canvas, index, x, y, 0, 0);
		}
	}

	/**
	 * Tray highlights centre on the middle of the tray cell. Board highlights centre on the
	 * intersection itself. The frame is then shifted by half its size plus the layout's select
	 * offset.
	 */
	private void DrawSelect(Canvas canvas) {
		int x, y;
		if (selected != null) {
			if (selected.y == RED_TRAY_SELECTED) {
				x = m_iRedTrayX + selected.x * squareWidth;
				y = m_iRedTrayY;

				x += squareWidth / 2;
				y += squareHeight / 2;

			} else if (selected.y == BLACK_TRAY_SELECTED) {
				x = m_iBlackTrayX + selected.x * squareWidth;
				y = m_iBlackTrayY;

				x += squareWidth / 2;
				y += squareHeight / 2;
			} else {
				x = left + selected.x * squareWidth;
				y = top + selected.y * squareHeight;
			}

			frSelect.playScript(canvas, x - frSelect.GetFrameWidth(0) / 2
					+ CC.s_layout.GetSelectOffsetX(), y
					- frSelect.GetFrameHeight(0) / 2
					+ CC.s_layout.GetSelectOffsetY());
		}
	}

	public void pause() {

	}

	public void resume() {

	}

	/**
	 * Frees this screen's assets and removes the overlay layout that init added.
	 */
	public void dispose() {
		Assets.FreeResource(SCREEN.CREATE_CHALLENGING_REPLAY);
		Game.s_instance.RemoveLayout();
		Game.s_renderView.setZOrderOnTop(false);
	}
	
	/**
	 * The back key asks the same "end" confirmation as the menu's main-menu item.
	 */
	public void OnKeyDown(int value, KeyEvent event) {
		if(value == KeyEvent.KEYCODE_BACK) {
        	Game.s_instance.ShowPopUp(Text.pool[167], 
	  			   	Text.pool[168],
	  			PopUpType.DIALOG,
	  			PopUpTitle.DIALOG,
	  			"end");
		}
	}
	
	/**
	 * Handles two popup results. For "end" with OK, it loads the OFFLINE_COTHE screen and shows an
	 * ad. For "inputfilename" with OK, it writes the replay file using the stored name, details
	 * and FEN.
	 */
	public void OnPopUpEnd(PopUpResult res) {
    	if(res.getCallerName() == "end") {
    		if(res.getChosenIcon() == PopUpIcon.OK) {
    			{
    				Screen_Loading loadingScreen = new Screen_Loading();
    				loadingScreen.initLoading(SCREEN.OFFLINE_COTHE, false);
    				Game.s_instance.setScreen(loadingScreen);
    				
    				Game.s_instance.show_ad();
    			}
			}
    	} else if(res.getCallerName() == "inputfilename") {
    		if(res.getChosenIcon() == PopUpIcon.OK) {
    			File sdCard = Environment.getExternalStorageDirectory();
    			 
    			// Replays are saved under WelvoRioChess/Replays/CoThe on external storage. mkdirs()
    			// creates any missing folders and does nothing if they exist.
    			File dir = new File(sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoThe");
    			dir.mkdirs();
    			// The file name comes from the popup's input. It defaults to the replay name plus
    			// ".lv" but may have been edited.
    			File file = new File(dir, res.getInput());

    			boolean ok = false ;

    			try {
    			      FileOutputStream out = new FileOutputStream(file);
    			      
    			      // The record is written in this order: an ASCII header string, the replay
    			      // name in UTF-16LE, a six-byte delimiter, the details in UTF-16LE, the same
    			      // delimiter, and finally the FEN in the default charset.
    			      out.write(("LVChallengingReplay").getBytes());
    			     
    			      out.write((m_strReplayName).getBytes("UTF-16LE"));

    			      // field delimiter
    			      out.write(33);
    			      // The UTF-16LE fields vary in length, so this fixed byte run marks where one
    			      // field ends. A reader must split on the identical sequence.
    			      out.write(64);
    			      out.write(35);
    			      out.write(41);
    			      out.write(58);
    			      out.write(62);
    			      out.write((m_strDetails).getBytes("UTF-16LE"));
    			      
    			      out.write(33);
    			      out.write(64);
    			      out.write(35);
    			      out.write(41);
    			      out.write(58);
    			      out.write(62);
    			      out.write(m_strStartupFen.getBytes());
    			      out.close();

    			      ok = true;
    			} catch (Exception e)  {
    				// Any write failure shows an error popup and leaves ok false, so the success
    				// popup is skipped.
    				Game.s_instance.ShowPopUp(Text.pool[120], 
    						Text.pool[121],
      	   					PopUpType.SHOW_INFO,
      	   					PopUpTitle.ERROR,
      	   					null);
    	      		ok = false;
    				e.printStackTrace();
    			}

    			// The success message is shown only after the stream has been closed without an
    			// exception.
    			if (ok) {
    				Game.s_instance.ShowPopUp(Text.pool[132],
    	    				Text.pool[415],
    	     				PopUpType.SHOW_INFO,
    	      				PopUpTitle.ERROR,
    	    				null);
    			} 
    		}
    	}
    }
}
