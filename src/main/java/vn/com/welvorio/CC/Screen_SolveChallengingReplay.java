/*
 * Runs a puzzle-replay board screen on a 9-by-10 grid: a replay file picked from external storage
 * supplies a player name, a details text and a start position, and the player then moves pieces by
 * touch while, against the computer, a background search answers whenever side 1 is to move. The
 * game loop calls update, which builds the overlay menu and opens the file browser once, and
 * paint, which drives the phase machine, animates the last move and draws board, highlights and
 * clock. Touch input flows through OnTouch, clickSquare and addMove; a finished player move leaves
 * a response code that the next paint turns into responseMove, which may start run on a new
 * thread. The render, UI and search threads share the Position inside search, the phase, the move
 * list and the pre-move board snapshot in temp.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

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
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;

/**
 * Implements Runnable so that responseMove can hand the engine search to a new Thread whose body
 * is run.
 */
public class Screen_SolveChallengingReplay extends Screen implements Runnable,
		Cons {

	/**
	 * Phase flow: STARTING becomes WAITING on the next paint, WAITING becomes THINKING while the
	 * engine searches, EXITTING counts a short delay after a finished game, and SHOWRESULT is set
	 * once the result dialog has been requested.
	 */
	private static final int PHASE_STARTING = 0, PHASE_WAITING = 1,
			PHASE_THINKING = 2, PHASE_EXITTING = 3, PHASE_SHOWRESULT = 4;
	/**
	 * Response codes left in responseSound after a move; the plain codes come from the player's
	 * move in addMove, the codes ending in 2 from the engine's move in run, and -999 elsewhere
	 * means no pending response.
	 */
	private static final int RESP_CLICK = 0, RESP_ILLEGAL = 1, RESP_MOVE = 2,
			RESP_MOVE2 = 3, RESP_CAPTURE = 4, RESP_CAPTURE2 = 5,
			RESP_CHECK = 6, RESP_CHECK2 = 7, RESP_WIN = 8, RESP_DRAW = 9,
			RESP_LOSS = 10;
	/**
	 * Highlight kinds passed to drawSquare; paint picks POINTER or POINTER2 for the cursor square
	 * by the colour bit of the piece under it.
	 */
	private static final short POINTER = 0, POINTER2 = 1, SELECTED = 2,
			PRE_POS = 3, CURR_POS = 4;
	/**
	 * The stored start FEN is completed with this tail before parsing; in standard FEN these
	 * fields are castling, en passant, half-move clock and full-move number.
	 */
	private static final String k_strFEN_TAIL = " - - 0 1";
	/**
	 * Values of m_iOpp; the pause menu switches between them with 1 - m_iOpp, so only these two
	 * values occur.
	 */
	private static final int k_iCOM = 0, k_iPLAYER = 1;

	private Dialog m_dlgResult;
	/**
	 * Volatile because the search thread in run writes it while the render thread and UI callbacks
	 * read and change it.
	 */
	private volatile int phase;
	private Music m_sndEndGame;
	private int left, top, width, height;
	private int squareWidth, squareHeight;
	private String message;
	private int responseSound;
	/**
	 * While true, paint hands the whole frame to paint_move_piece and OnTouch ignores input until
	 * the moving piece reaches its destination.
	 */
	private boolean moveFlag;
	/**
	 * Pixel centre of the piece being animated; -1 means no animation is in progress. In
	 * PHASE_EXITTING currY is reused as a frame counter for the delay before the result dialog.
	 */
	private int currX, currY;
	/**
	 * Board intersection touched last, in grid units (x 0..8, y 0..9); the +3 offset in
	 * Position.COORD_XY turns it into a square index.
	 */
	private int cursorX, cursorY;
	private int cursorX2, cursorY2;
	/**
	 * Last move made by either side, drawn as source and destination marks; 0 means there is none
	 * to show.
	 */
	private int mvLast;
	/**
	 * Square holding the piece picked as the source of the next move; 0 means nothing is selected.
	 */
	private int sqSelected;
	/**
	 * Set to 0 when thinking starts and back to -1 at the end of each full paint, so the first
	 * frame of a search goes through the full draw and later frames take the short thinking
	 * branch.
	 */
	private short flag;
	private long timeStart;
	/**
	 * 256-entry copy of the board taken just before a move or a search, so the animation and the
	 * thinking frames can draw the position as it was before the move.
	 */
	private byte[] temp;
	private boolean res;
	private short anime;
	private boolean bLoaded;
	private long time1;
	private Search search;
	private boolean m_isCheck;
	private Pixmap imgClock, imgBG, imgBoard;
	private Pixmap imgPre, imgCurr;
	private FrameImage pcFrame;
	private FrameImage frSelect;
	private FrameImage frClockNumber;
	private FrameImage frCheckEff;
	private long timeDrawTime;
	/**
	 * Maps a move's index in m_MoveList to the piece code it captured.
	 */
	HashMap<Integer, Integer> m_CaptureMove;

	private Sound m_sndMove, m_sndNewGame, m_sndSelect, m_sndCheck;
	/**
	 * Every move made since the start position, in order; undo rebuilds the board by replaying
	 * this list from the start FEN.
	 */
	private ArrayList<Integer> m_MoveList;

	private boolean isReset;

	private Dialog m_dlgInputPlayerName;
	private String m_strName, m_strDetails;
	private String m_strStartUpFen;

	public boolean m_isShow;
	/**
	 * 512 bytes: index 0 is set to 0 when the game ends and 1 after an engine move, and indices
	 * 256..511 receive a copy of the board after that engine move.
	 */
	private static byte[] rsData;
	private View m_gamemenuView;
	/**
	 * Starts as play against the computer; in k_iPLAYER mode responseMove never starts a search
	 * and both sides move by touch.
	 */
	private int m_iOpp = k_iCOM;
	private boolean isAddButton;
	private boolean m_isDisposed;

	public boolean flipped;
	/**
	 * Search budget exponent for run: searchMain receives 1 << (level << 1), so level 2 gives 1 <<
	 * 4 = 16 and level 3 gives 64.
	 */
	public int level;

	/**
	 * Directory currently shown by the browse dialog; navigation replaces it and loadFileList
	 * lists it.
	 */
	private File path = new File(Environment.getExternalStorageDirectory() + "");
	private String chosenFile;
	private Item[] fileList;
	/**
	 * Stack of path segments below the storage root; the Up entry pops the last one to cut the
	 * path back, and an empty stack means the top level has been reached.
	 */
	ArrayList<String> str = new ArrayList<String>();
	Dialog dlgBrowseFile;
	ListAdapter adapter;
	/**
	 * When false, loadFileList puts an Up entry at index 0 of the list.
	 */
	private Boolean firstLvl = true;

	/**
	 * Loads board, piece, highlight and clock images from the asset pool, then sets up geometry
	 * and state; initVar must come after imgBoard is fetched because it centres the board by the
	 * image size.
	 */
	@Override
	public void init() {
		m_isDisposed = false;
		imgBG = new Pixmap(Utils.getResizedBitmap(BitmapFactory
				.decodeResource(Game.s_instance.getResources(),
						R.drawable.background), Game.s_iSCREEN_W,
				Game.s_iSCREEN_H), Pixmap.PixmapFormat.ARGB4444);
		frClockNumber = (FrameImage) Assets.pool[10];
		Pixmap pieces = (Pixmap) Assets.pool[17];
		pcFrame = new FrameImage(pieces, CC.s_layout.GetPieceSize(),
				CC.s_layout.GetPieceSize());
		imgBoard = (Pixmap) Assets.pool[2];
		imgClock = (Pixmap) Assets.pool[8];
		imgPre = (Pixmap) Assets.pool[19];
		imgCurr = (Pixmap) Assets.pool[11];

		frSelect = new FrameImage(
				(Pixmap) Assets.pool[21],
				CC.s_layout.GetSelectFrameW(), CC.s_layout.GetSelectFrameH());
		// Eight-frame looping script for the selection mark, played by drawSquare for the SELECTED
		// kind.
		frSelect.setScript(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 0, 120, 0);

		Pixmap imgCheckEff = (Pixmap) Assets.pool[6];
		// Frames are cut as squares the width of the image, so the strip is read as frames stacked
		// vertically; the four-frame script is played over the checked side's piece.
		frCheckEff = new FrameImage(imgCheckEff, imgCheckEff.getWidth(),
				imgCheckEff.getWidth());

		frCheckEff.setScript(new int[] { 0, 1, 2, 3 }, 0, 120, 0);
		isAddButton = false;
		isReset = false;
		initVar();
		initSound();
	}

	/**
	 * Builds the pause menu shown from the menu icon; the five items are added in a fixed order
	 * and their ids are PauseMenu ordinals, which the click handler maps back with
	 * PauseMenu.values().
	 */
	private QuickAction getPauseQuickAction() {

		QuickAction quickAction = new QuickAction(m_gamemenuView.getContext(),
				1, true);

		ActionItem help = new ActionItem(
				PauseMenu.HELP.ordinal(),
				Text.pool[232],
				Game.s_instance.getResources().getDrawable(R.drawable.daucham));

		ActionItem loadGame = new ActionItem(
				PauseMenu.LOAD.ordinal(),
				Text.pool[310],
				Game.s_instance.getResources().getDrawable(R.drawable.daucham));

		ActionItem restartGame = new ActionItem(
				PauseMenu.AGAIN.ordinal(),
				Text.pool[152],
				Game.s_instance.getResources().getDrawable(R.drawable.daucham));

		// The label carries the current opponent mode so the menu shows which one is active.
		ActionItem chooseOpp = new ActionItem(
				PauseMenu.CHOOSE_OPPONENT.ordinal(),
				Text.pool[417]
						+ " "
						+ ((m_iOpp == k_iPLAYER) ? Text.pool[142]
								: Text.pool[143]),
				Game.s_instance.getResources().getDrawable(R.drawable.daucham));

		ActionItem gotoMainMenu = new ActionItem(
				PauseMenu.GOMAINMENU.ordinal(),
				Text.pool[167],
				Game.s_instance.getResources().getDrawable(R.drawable.daucham));

		quickAction.addActionItem(help);
		quickAction.addActionItem(loadGame);
		quickAction.addActionItem(restartGame);
		quickAction.addActionItem(chooseOpp);
		quickAction.addActionItem(gotoMainMenu);

		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					public void onItemClick(QuickAction source, int pos,
							int actionId) {

						PauseMenu chosenAction = PauseMenu.values()[actionId];

						switch (chosenAction) {
						case CHOOSE_OPPONENT:

							// The opponent can only be switched while waiting for a player move,
							// so a running search is never left without its side.
							if (phase != PHASE_WAITING) {
								break;
							}

							m_iOpp = 1 - m_iOpp;

							// Replaces the item at position 3, which is where chooseOpp was added,
							// so the label follows the new mode without rebuilding the menu.
							source.changeActionItem(
									new ActionItem(
											PauseMenu.CHOOSE_OPPONENT
													.ordinal(),
											Text.pool[417]
													+ ((m_iOpp == k_iPLAYER) ? Text.pool[142]
															: Text.pool[143]),
											Game.s_instance
													.getResources()
													.getDrawable(
															R.drawable.daucham)),
									3);
							break;

						case GOMAINMENU:
							source.dismiss();

							Game.s_instance.ShowPopUp(Text.pool[167],
									Text.pool[168], PopUpType.DIALOG,
									PopUpTitle.DIALOG, "end");

							break;

						case AGAIN:
							// Restarting is refused during a search because Restart resets the
							// position that the search thread is still using.
							if (phase == PHASE_THINKING) {
								break;
							}
							source.dismiss();
							Restart();
							Game.s_instance.show_ad();
							break;

						case HELP:
							source.dismiss();

							final Dialog m_dlgHelp = new Dialog(Game.s_instance,
									R.style.DialogSlideAnim);
							m_dlgHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
							m_dlgHelp.getWindow().setBackgroundDrawable(
									new ColorDrawable(
											android.graphics.Color.TRANSPARENT));
							Rect displayRectangle = new Rect();
							Window window = Game.s_instance.getWindow();
							window.getDecorView().getWindowVisibleDisplayFrame(
									displayRectangle);

							m_dlgHelp
									.setContentView(R.layout.help_solve_challenging_replay);
							TextView txtSolveChallengingReplayHelp = (TextView) m_dlgHelp
									.findViewById(R.id.txtSolveChallengingReplayHelp);
							txtSolveChallengingReplayHelp
									.setText(Html
											.fromHtml(Text.pool[384]));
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
							TextView txtUndoHelpTitle = (TextView) m_dlgHelp
									.findViewById(R.id.txtUndoHelpTitle);
							txtUndoHelpTitle.setText(Html
									.fromHtml(Text.pool[300]));
							TextView txtUndoHelpContent = (TextView) m_dlgHelp
									.findViewById(R.id.txtUndoHelpContent);
							txtUndoHelpContent
									.setText(Html
											.fromHtml(Text.pool[301]));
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

							WindowManager.LayoutParams lp4 = new WindowManager.LayoutParams();
							lp4.copyFrom(m_dlgHelp.getWindow().getAttributes());
							lp4.width = ViewGroup.LayoutParams.MATCH_PARENT;
							lp4.height = ViewGroup.LayoutParams.MATCH_PARENT;

							// Any open framework pop-up is closed before the help dialog is shown
							// over the screen.
							Game.s_instance.EndPopUp();

							m_dlgHelp.show();
							m_dlgHelp.getWindow().setAttributes(lp4);
							m_dlgHelp.getWindow().setGravity(Gravity.BOTTOM);
							m_dlgHelp.getWindow().setFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);

							break;

						case LOAD:
							source.dismiss();

							String state = Environment.getExternalStorageState();
							// The replay directory is only browsed when external storage is
							// mounted; otherwise an error pop-up is shown.
							if (Environment.MEDIA_MOUNTED.equals(state)) {
								// We can read and write the media
								File sel = new File(
										Environment.getExternalStorageDirectory()
												+ "/WelvoRioChess/Replays/CoThe");
								if (sel.isDirectory()) {
									firstLvl = false;
									str.clear();

									// Adds chosen directory to list
									String token = "";
									// Splits the relative path on '/': every segment before a
									// slash is pushed in the loop and the final segment is pushed
									// after it, giving [WelvoRioChess, Replays, CoThe] for the Up
									// navigation.
									for (char d : "WelvoRioChess/Replays/CoThe"
											.toCharArray()) {
										if (d == '/') {
											str.add(token);
											token = "";
										} else {
											token += d;
										}
									}
									chosenFile = token;
									str.add(chosenFile);
									fileList = null;
									path = new File(sel + "");

								}
								// Opens the browser even when the replay directory is missing, in
								// which case it lists the storage root in path.
								CreateBrowseFileDialog();
							} else {
								Game.s_instance.ShowPopUp(Text.pool[120],
										Text.pool[121], PopUpType.SHOW_INFO,
										PopUpTitle.ERROR, null);
							}

							break;
						}
					}
				});

		return quickAction;
	}

	/**
	 * Fills fileList with the visible entries of path, creating the directory first; directories
	 * get a folder icon, a non-top level gets an Up entry at index 0, and when the directory is
	 * not listed fileList stays as it was.
	 */
	private void loadFileList() {
		try {
			// mkdirs makes sure the replay directory exists before listing; a refusal from the
			// system is only logged.
			path.mkdirs();
		}

		catch (SecurityException e) {
			Utils.Debug("unable to write on the sd card ");
		}

		// Checks whether path exists
		if (path.exists()) {
			// Keeps plain files and directories and drops hidden ones.
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);
					return (sel.isFile() || sel.isDirectory())
							&& !sel.isHidden();

				}
			};

			String[] fList = path.list(filter);
			fileList = new Item[fList.length];
			for (int i = 0; i < fList.length; i++) {

				fileList[i] = new Item(fList[i], R.drawable.file_icon);

				// Convert into file path
				File sel = new File(path, fList[i]);
				if (sel.isDirectory()) {
					fileList[i].icon = R.drawable.directory_icon;
					Log.d("DIRECTORY", fileList[i].file);
				} else {
					Log.d("FILE", fileList[i].file);
				}
			}
			// Shifts every entry one place right and puts a synthetic Up item first; its name has
			// no file behind it, which is how the click handler tells it apart from a real entry.
			if (!firstLvl) {
				Item temp[] = new Item[fileList.length + 1];
				for (int i = 0; i < fileList.length; i++) {
					temp[i + 1] = fileList[i];
				}
				temp[0] = new Item("Up", R.drawable.directory_up);
				fileList = temp;
			}
		} else {
			Utils.Debug("path does not exist");
		}

		// Inside the replay directory the order returned by File.list is reversed for every
		// position except index 0. Example with 5 entries: i runs 1..2, swapping 1 with 4 and 2
		// with 3; with 4 entries only 1 and 3 swap and 2 stays.
		if (path.getPath().contains("WelvoRioChess/Replays/CoThe")) {
			for (int i = 1; i <= (fileList.length - 1) / 2; i++) {
				Item tempItem = fileList[i];
				fileList[i] = fileList[fileList.length - i];
				fileList[fileList.length - i] = tempItem;
			}
		}
	}

	/**
	 * Lists path and shows it in a full-screen dialog; every directory change cancels this dialog
	 * and calls the method again, so each level gets a fresh dialog and adapter.
	 */
	protected void CreateBrowseFileDialog() {
		loadFileList();

		dlgBrowseFile = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		dlgBrowseFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgBrowseFile.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		Rect displayRectangle = new Rect();
		Window window = Game.s_instance.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		dlgBrowseFile.setContentView(R.layout.friend_list);

		ImageView img = (ImageView) dlgBrowseFile
				.findViewById(R.id.imageView1);
		img.setBackgroundResource(R.drawable.icon_load);

		TextView title = (TextView) dlgBrowseFile
				.findViewById(R.id.txtFriendListTitle);
		title.setText(path.getPath());

		final ListView replayList = (ListView) dlgBrowseFile
				.findViewById(R.id.FriendList);
		ChessAdapter adapter = new ChessAdapter();

		replayList.setAdapter(adapter);
		replayList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterview,
							View v, int pos, long id) {
						v.startAnimation(Utils.GetFlashAnimation());

						// fileList is null only while the adapter shows its single empty-list row,
						// so a click on that row does nothing.
						if (fileList == null) {
							return;
						}
						chosenFile = fileList[pos].file;
						final File sel = new File(path + "/" + chosenFile);
						if (sel.isDirectory()) {
							firstLvl = false;

							// Adds chosen directory to list
							str.add(chosenFile);
							fileList = null;
							path = new File(sel + "");
							// Descending into a directory rebuilds the dialog rather than
							// refreshing the adapter, so the title shows the new path.
							dlgBrowseFile.cancel();
							CreateBrowseFileDialog();

							Utils.Debug(path.getAbsolutePath());

						} else if (chosenFile.equalsIgnoreCase("up")
								&& !sel.exists()) {

							// Present directory removed from list
							String s = str.remove(str.size() - 1);

							// path modified to exclude present directory
							path = new File(path.toString().substring(0,
									path.toString().lastIndexOf(s)));

							// Example: with path ending in WelvoRioChess/Replays/CoThe the pop
							// returns CoThe and path is cut before its last occurrence, leaving
							// WelvoRioChess/Replays/; a real entry named up is opened as a file
							// because the sel.exists() check excludes it.
							fileList = null;

							// if there are no more directories in the list,
							// then its the first level
							if (str.isEmpty()) {
								firstLvl = true;
							}

							dlgBrowseFile.cancel();
							CreateBrowseFileDialog();
							Utils.Debug(path.getAbsolutePath());

						}

						// File picked
						else {
							// A real file opens a two-item menu: id 0 loads it as a replay, id 1
							// deletes it.
							final QuickAction mQA = new QuickAction(
									m_gamemenuView.getContext(),
									1);
							ActionItem load = new ActionItem(
									0,
									Text.pool[338],
									Game.s_instance.getResources().getDrawable(
											R.drawable.daucham));
							ActionItem del = new ActionItem(
									1,
									Text.pool[60],
									Game.s_instance.getResources().getDrawable(
											R.drawable.daucham));
							mQA.addActionItem(load);
							mQA.addActionItem(del);
							mQA.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

								public void onItemClick(QuickAction source,
										int pos, int actionId) {
									switch (actionId) {
									// Load
									case 0:
										try {
											// Loading is refused during a search, before the
											// dialog is cancelled, so the browser stays open.
											if (phase == PHASE_THINKING)
												break;
											dlgBrowseFile.cancel();

											// Now create an object of class
											// FileInputStream
											FileInputStream f = new FileInputStream(
													sel);

											// check for correct file
											boolean isOK = true;
											// The file must start with this header, compared one
											// byte per character as read; any mismatch or an early
											// end of file shows the error pop-up instead of
											// loading.
											for (char d : "LVChallengingReplay"
													.toCharArray()) {
												if (d != f.read()) {
													isOK = false;
													break;
												}

											}
											if (!isOK) {
												Game.s_instance
														.ShowPopUp(
																Text.pool[123],
																Text.pool[124],
																PopUpType.SHOW_INFO,
																PopUpTitle.ERROR,
																null);
												break;
											}

											// After the header come two strings read by
											// Utils.ReadStringFromFile: the name shown in the
											// player label and the details shown when the game
											// starts.
											m_strName = Utils
													.ReadStringFromFile(f);
											m_strDetails = Utils
													.ReadStringFromFile(f);
											m_strStartUpFen = "";
											// Every remaining byte up to end of file is taken as
											// one character of the start FEN.
											while (true) {
												int c = f.read();
												if (c == -1)
													break;
												m_strStartUpFen += (char) c;
											}
											f.close();
											mQA.dismiss();

											// LoadGame parses the FEN and sets PHASE_STARTING, so
											// the next paint begins the puzzle.
											LoadGame();

										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
									// DEL
									case 1:
										// After deleting, the list is rebuilt in place; the
										// adapter reads the fileList field directly, so notifying
										// it shows the new array.
										boolean deleted = sel.delete();

										Utils.Debug("delete file " + path + "/"
												+ chosenFile + " " + deleted);
										loadFileList();

										ChessAdapter adap = (ChessAdapter) replayList
												.getAdapter();
										if (adap != null) {
											adap.notifyDataSetChanged();
										} else {
											replayList
													.setAdapter(new ChessAdapter());
										}

										break;
									}
								}
							});
							mQA.show(v);
						}

					}
				});

		// The width and height are applied after show, because the dialog window only takes these
		// attributes once it is showing.
		WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
		lp2.copyFrom(dlgBrowseFile.getWindow().getAttributes());
		lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp2.height = ViewGroup.LayoutParams.MATCH_PARENT;

		dlgBrowseFile.show();
		dlgBrowseFile.getWindow().setAttributes(lp2);

		dlgBrowseFile.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	/**
	 * Starts the puzzle held in m_strName, m_strDetails and m_strStartUpFen: resets selection,
	 * animation and move history, parses the FEN and lets paint take over from PHASE_STARTING.
	 */
	public void LoadGame() {
		// The player label is a view, so it is changed on the UI thread while the rest of the
		// reset runs on the caller's thread.
		Game.s_instance.runOnUiThread(new Runnable() {

			public void run() {
				TextView txtPlayer = (TextView) Game.s_instance
						.findViewById(R.id.txtPlayer);
				txtPlayer.setText(m_strName);

			}
		});

		m_MoveList = new ArrayList<Integer>();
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

		// Replaces the whole position, including the side to move, which paint then reads to
		// decide whether the engine moves first.
		search.pos.fromFen(m_strStartUpFen + k_strFEN_TAIL);

		phase = PHASE_STARTING;

		if (m_strDetails != null
				&& !m_strDetails.equals("")) {

			// The pop-up title is that pooled text with its last character dropped; no pop-up
			// appears when the details are empty.
			Game.s_instance.ShowPopUp(
					Text.pool[341].substring(0,
							Text.pool[341].length() - 1),
					m_strDetails, PopUpType.SHOW_INFO, PopUpTitle.INFO, null);

		}

	}

	/**
	 * Sets board geometry and fresh game state; search.pos stays empty until a replay is loaded,
	 * and Restart does nothing while m_strStartUpFen is null.
	 */
	private void initVar() {

		width = Game.s_iSCREEN_W;
		height = Game.s_iSCREEN_H;

		squareWidth = CC.s_layout.GetSquareWidth();
		squareHeight = CC.s_layout.GetSquareHeight();

		// left and top are the pixel position of the first intersection: the board image is
		// centred and a layout offset added. A square at FILE_X 3 is drawn at x = left, one at
		// FILE_X 5 at left + 2 * squareWidth.
		left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeft();
		top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTop();

		responseSound = -999;
		moveFlag = false;
		currY = -1;
		currX = -1;
		timeStart = 0;
		flag = -1;
		temp = new byte[256];
		res = true;
		anime = 0;
		search = new Search();
		search.pos = new Position();
		phase = PHASE_STARTING;

		bLoaded = false;

		bLoaded = true;

		time1 = 0;

		m_MoveList = new ArrayList<Integer>();
		m_CaptureMove = new HashMap<Integer, Integer>();

		// Two 256-byte halves, see the field description; it is static, so every instance of this
		// screen shares it.
		rsData = new byte[2 * 256];

		level = 2;
		flipped = false;

		m_strName = null;
		m_strStartUpFen = null;
	}

	/**
	 * Takes the short sounds from the asset pool and creates the end-of-game music.
	 */
	private void initSound() {
		m_sndNewGame = (Sound) Assets.pool[28];
		m_sndSelect = (Sound) Assets.pool[29];
		m_sndMove = (Sound) Assets.pool[27];
		m_sndCheck = (Sound) Assets.pool[26];

		// Stops a still-playing end-game tune from an earlier call before the field is replaced.
		if (m_sndEndGame != null && m_sndEndGame.isPlaying()) {
			m_sndEndGame.stop();
		}

		try {
			// If the music cannot be created the field is left null, and ShowResult and dispose
			// check for null before using it.
			m_sndEndGame = new Music(
					(AssetFileDescriptor) Assets.pool[24]);
		} catch (Exception e) {
			m_sndEndGame = null;
		}

	}

	private void playSound(int sndID) {
		switch (sndID) {
		case RESP_CAPTURE2:
			break;

		case RESP_CAPTURE:
			break;

		case RESP_CHECK2:
			break;

		case RESP_CHECK:
			break;

		case RESP_LOSS:
			break;

		case RESP_DRAW:

			break;

		case RESP_WIN:

			break;

		case RESP_MOVE2:
			break;

		case RESP_MOVE:
			break;

		case RESP_ILLEGAL:
			break;

		case RESP_CLICK:
			break;
		}
	}

	/**
	 * Runs once per frame on the render thread: an active move animation takes the whole frame, a
	 * pending player response starts the engine's turn, and otherwise the board, marks, cursor and
	 * clock are drawn for the current phase.
	 */
	@Override
	public void paint(Canvas canvas, float deltaTime) {

		// After dispose the shared assets may be freed, so nothing is drawn.
		if (m_isDisposed)
			return;
		try {
			if (moveFlag) {
				paint_move_piece(canvas);
				return;
			}

			// A player move leaves RESP_MOVE, RESP_CAPTURE or RESP_CHECK until its animation ends;
			// handling it here, after the animation, checks the result and starts the engine's
			// reply.
			if (responseSound == RESP_MOVE || responseSound == RESP_CAPTURE
					|| responseSound == RESP_CHECK) {
				responseMove();
				responseSound = -999;
			}
			// During a search the board comes from temp, so the search thread can change
			// search.pos without the picture flickering, and the clock counts the thinking time.
			if ((phase == PHASE_THINKING) && (flag == -1)) {

				Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);

				Graphics.drawPixmap(canvas, imgBoard,
						(width - imgBoard.getWidth()) / 2,
						(height - imgBoard.getHeight()) / 2, 0);

				// Piece codes 9..15 map to frames 0..6 and codes above 16 to frames 7 and up; for
				// example code 9 gives frame 0 and code 17 gives frame 7.
				for (int sq = 0; sq < 256; sq++) {
					if (Position.IN_BOARD(sq)) {
						int pc = temp[sq];
						if (pc > 0) {
							if (pc > 8 && pc < 16) {
								drawSquarebyFrame(pc - 9, sq, canvas);
							}

							if (pc > 16) {
								drawSquarebyFrame(pc - 10, sq, canvas);
							}
						}
					}
				}

				if (mvLast > 0 && !moveFlag) {
					int sqSrc = Position.SRC(mvLast);
					int sqDst = Position.DST(mvLast);
					drawSquare(canvas, PRE_POS, sqSrc);
					drawSquare(canvas, CURR_POS, sqDst);
				}

				int x = Game.s_iSCREEN_W / 2 - imgClock.getWidth() / 2;
				int y = Game.s_iSCREEN_H - imgClock.getHeight();
				Graphics.drawPixmap(canvas, imgClock, x, y, 0);
				drawClock(canvas);
				return;
			}

			// First frame after a start, load, restart: plays the new-game sound and moves to
			// waiting.
			if (phase == PHASE_STARTING) {
				m_sndNewGame.play();
				phase = PHASE_WAITING;
				m_isCheck = false;

				// When side 0 is to move with the board flipped, or side 1 without it,
				// responseMove decides whose turn it is and this frame is skipped. Example: not
				// flipped and a FEN with side 1 to move makes the engine start thinking at once.
				if ((search.pos.sdPlayer == 0) ? flipped : !flipped) {
					responseMove();
					return;
				}

			}
			if (phase == PHASE_THINKING) {

			}

			// Full redraw; the clock shows the last measured thinking time in time1 rather than a
			// running count.
			Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);

			int x = Game.s_iSCREEN_W / 2 - imgClock.getWidth() / 2;
			int y = Game.s_iSCREEN_H - imgClock.getHeight();
			Graphics.drawPixmap(canvas, imgClock, x, y, 0);
			drawClock(canvas, time1);

			Graphics.drawPixmap(canvas, imgBoard,
					(width - imgBoard.getWidth()) / 2,
					(height - imgBoard.getHeight()) / 2, 0);

			for (int sq = 0; sq < 256; sq++) {
				if (Position.IN_BOARD(sq)) {
					int pc;
					// The only thinking frame that reaches here is the first one (flag 0), and it
					// draws the snapshot so it matches the short branch used afterwards.
					if (phase != PHASE_THINKING) {
						pc = search.pos.squares[sq];
					} else {
						pc = temp[sq];
					}

					if (pc > 0) {
						if (pc > 8 && pc < 16) {
							drawSquarebyFrame(pc - 9, sq, canvas);
						}

						if (pc > 16) {
							drawSquarebyFrame(pc - 10, sq, canvas);
						}
					}
				}
			}
			// A last move takes priority over a selection mark; after a new selection mvLast is 0,
			// so the selection is shown.
			int sqSrc = 0, sqDst = 0;
			if (mvLast > 0) {
				sqSrc = Position.SRC(mvLast);
				sqDst = Position.DST(mvLast);
				drawSquare(canvas, PRE_POS, sqSrc);
				drawSquare(canvas, CURR_POS, sqDst);
			} else if (sqSelected > 0) {
				drawSquare(canvas, SELECTED, sqSelected);
			}

			// The cursor square is mirrored when flipped, matching the mirroring done inside
			// drawSquare.
			int sq = Position.COORD_XY(cursorX + 3, cursorY + 3);
			if (flipped) {
				sq = Position.SQUARE_FLIP(sq);
			}
			// No cursor is drawn on a square that already carries a move or selection mark.
			if (sq == sqSrc || sq == sqDst || sq == sqSelected) {
				;
			} else if (flipped) {
				// Bit 8 of the piece code picks POINTER or POINTER2; the test is inverted when
				// flipped so the choice follows the side shown at the bottom.
				if ((search.pos.squares[sq] & 8) != 0) {
					drawSquare(canvas, POINTER, sq);
				} else {
					drawSquare(canvas, POINTER2, sq);
				}
			} else {
				if ((search.pos.squares[sq] & 8) == 0) {
					drawSquare(canvas, POINTER, sq);
				} else {
					drawSquare(canvas, POINTER2, sq);
				}
			}

			// After a finished game currY counts frames until it passes squareHeight, then
			// ShowResult moves the phase on so this runs once. Example: currY -1 and squareHeight
			// 50 give 51 frames before the dialog.
			if (phase == PHASE_THINKING) {

				drawClock(canvas);

			} else if (phase == PHASE_EXITTING) {
				if (currY < squareHeight) {
					currY++;
				} else {
					// show result

					ShowResult();

				}
			}

			// Marks that a full frame has been drawn, so later thinking frames use the short
			// branch.
			flag = -1;

			// Optional touch aid: while the player is waiting and dragging (type 2), green lines
			// cross at the finger, but only when the point rounds onto the board.
			if (Screen.s_isTouchVisualAssist && m_TouchEvent != null
					&& phase == PHASE_WAITING
					&& m_TouchEvent.type == 2) {
				if (m_TouchEvent != null) {
					int touchX = (m_TouchEvent.x - left + squareWidth / 2)
							/ squareWidth;
					int touchY = (m_TouchEvent.y - top + squareHeight / 2)
							/ squareHeight;
					if (touchX < 0 || touchY < 0 || touchX > 8 || touchY > 9) {
						return;
					}
				}
				Graphics.drawLine(canvas, m_TouchEvent.x, 0, m_TouchEvent.x,
						Game.s_iSCREEN_H, 0xFF00FF00);
				Graphics.drawLine(canvas, 0, m_TouchEvent.y, Game.s_iSCREEN_W,
						m_TouchEvent.y, 0xFF00FF00);
			}

		}

		catch (Exception e) {
		}
	}

	/**
	 * Handles a tap on the cursor square: a piece of the side to move becomes the selection, any
	 * other square is tried as the destination of the selected piece.
	 */
	private void clickSquare() {
		int sq = Position.COORD_XY(cursorX + 3, cursorY + 3);
		if (flipped) {
			sq = Position.SQUARE_FLIP(sq);
		}
		int pc = search.pos.squares[sq];

		// Position.SIDE_TAG gives the bit mask of the side to move, so a non-zero result means the
		// tapped piece belongs to that side; tapping another own piece simply moves the selection.
		if ((pc & Position.SIDE_TAG(search.pos.sdPlayer)) != 0) {
			m_sndSelect.play();
			playSound(RESP_CLICK);
			mvLast = 0;
			sqSelected = sq;
			cursorX2 = cursorX;
			cursorY2 = cursorY;
		}
		else {
			int temp1 = sq;
			int temp2 = sqSelected;

			// Without a selection, a tap on an empty or opposing square does nothing.
			if (sqSelected > 0) {
				if (addMove(Position.MOVE(sqSelected, sq))) {
					System.out.println(temp1 + " " + temp2);
					System.out.println(((byte) temp1) + " " + ((byte) temp2));
				}

			}

		}
	}

	/**
	 * Draws a mark centred on a square: the selection animation, or the previous and current
	 * position images of the last move, each shifted by its own layout offset.
	 */
	private void drawSquare(Canvas canvas, short kind, int sq) {
		if (flipped) {
			sq = Position.SQUARE_FLIP(sq);
		}
		// FILE_X and RANK_Y of an on-board square start at 3, so subtracting 3 gives grid steps
		// from the first intersection at left, top.
		int sqX = left + (Position.FILE_X(sq) - 3) * squareWidth;
		int sqY = top + (Position.RANK_Y(sq) - 3) * squareHeight;
		switch (kind) {
		case SELECTED:
			frSelect.playScript(canvas, sqX - frSelect.GetFrameWidth(0) / 2
					+ CC.s_layout.GetSelectOffsetX(), sqY
					- frSelect.GetFrameHeight(0) / 2 + CC.s_layout.GetSelectOffsetY());
			break;

		case PRE_POS:
			Graphics.drawPixmap(canvas, imgPre, sqX - imgPre.getWidth() / 2
					+ CC.s_layout.GetPrePosOffsetX(), sqY - imgPre.getHeight() / 2
					+ CC.s_layout.GetPrePosOffsetY(), 0);
			break;

		case CURR_POS:
			Graphics.drawPixmap(canvas, imgCurr, sqX - imgCurr.getWidth() / 2
					+ CC.s_layout.GetCurrPosOffsetX(), sqY - imgCurr.getHeight()
					/ 2 + CC.s_layout.GetCurrPosOffsetY(), 0);
			break;
		}
	}

	/**
	 * Draws piece frame index at square sq, mirrored when flipped, and adds the check animation
	 * over frame 0 or 7 when the side in check owns that frame.
	 */
	private void drawSquarebyFrame(int index, int sq, Canvas canvas) {
		// Flip Red red=0, blk=7
		// Unflip Red=7 Blk=0

		if (flipped) {
			sq = Position.SQUARE_FLIP(sq);
		}
		int sqX = left + (Position.FILE_X(sq) - 3) * squareWidth;
		int sqY = top + (Position.RANK_Y(sq) - 3) * squareHeight;

		pcFrame.drawFrame(canvas, index,
				sqX - pcFrame.GetFrameWidth(index) / 2,
				sqY - pcFrame.GetFrameHeight(index) / 2, 0, 0);

		byte pcAtSquare = search.pos.squares[sq];
		// While thinking the check effect marks frame 7 (0 when flipped), and while waiting frame
		// 0 (7 when flipped), so it is drawn on the piece of the side in check in each phase.
		if (m_isCheck
				&& (phase == PHASE_THINKING && ((flipped && index == 0) || (!flipped && index == 7))
						|| phase == PHASE_WAITING
						&& ((flipped && index == 7) || (!flipped && index == 0)))) {
			frCheckEff.playScript(canvas,
					sqX - frCheckEff.GetFrameWidth(0) / 2, sqY
							- frCheckEff.GetFrameWidth(0) / 2);
		}
	}

	/**
	 * Checks for game end without recording a response sound.
	 */
	private boolean getResult() {
		return getResult(-1);
	}

	/**
	 * Ends the game on mate, a scored repetition or move number 100, setting message, clearing
	 * rsData[0] and switching to PHASE_EXITTING; otherwise, when response is 0 or more, stores it
	 * in responseSound and copies the board into rsData, returning false.
	 */
	private boolean getResult(int response) {

		// On mate the text depends on which side is to move: side 1 gets Text.pool[1], side 0
		// Text.pool[2].
		if (search.pos.isMate()) {
			message = (search.pos.sdPlayer == 1) ? Text.pool[1]
					: Text.pool[2];
			rsData[0] = 0;
			phase = PHASE_EXITTING;
			return true;
		}
		// The value is turned to side 1's point of view by negating it when side 0 is to move, so
		// the thresholds below read the same way for both sides.
		int vlRep = search.pos.repStatus(3);
		if (vlRep > 0) {
			if (search.pos.sdPlayer == 1) {
				vlRep = search.pos.repValue(vlRep);
			} else {
				vlRep = -search.pos.repValue(vlRep);
			}
			// Beyond 9800 either way the repetition is scored like a mate and reuses those texts;
			// anything in between gives Text.pool[3], the same text as the move-number limit.
			message = (vlRep > 9800) ? Text.pool[2]
					: ((vlRep < -9800) ? Text.pool[1]
							: Text.pool[3]);
			rsData[0] = 0;
			phase = PHASE_EXITTING;
			Utils.Debug("end");
			return true;
		}

		// Reaching exactly 100 ends the game with the same text as a drawn repetition.
		if (search.pos.moveNum == 100) {
			message = Text.pool[3];
			rsData[0] = 0;
			phase = PHASE_EXITTING;
			Utils.Debug("end");
			return true;
		}

		// run passes the engine's response code here, so it lands in the field that
		// paint_move_piece reads.
		if (response >= 0) {
			responseSound = response;
			rsData[0] = 1;
			System.arraycopy(search.pos.squares, 0, rsData, 256, 256);

		}
		return false;
	}

	/**
	 * Makes a player move if legal: snapshots the board into temp for the animation, records the
	 * move and any capture, and sets moveFlag so the next frames animate it; returns false when
	 * the move is rejected.
	 */
	private boolean addMove(int mv) {
		if (search.pos.legalMove(mv)) {
			int pc = search.pos.squares[Position.DST(mv)];
			// The snapshot must be taken before makeMove, because the animation draws the board as
			// it was with the source square left empty.
			System.arraycopy(search.pos.squares, 0, temp, 0, 256);
			if (search.pos.makeMove(mv)) {

				// The capture is keyed by the index of this move in m_MoveList, so an index of 0
				// means the first move.
				m_MoveList.add(mv);
				if (pc > 0) {
					m_CaptureMove.put(m_MoveList.size() - 1, pc);
				}

				moveFlag = true;
				// Check takes priority over capture and capture over a plain move; the code stays
				// set until paint hands it to responseMove.
				responseSound = search.pos.inCheck() ? RESP_CHECK
						: (pc > 0 ? RESP_CAPTURE : RESP_MOVE);
				sqSelected = 0;
				mvLast = mv;
				return true;
			}
			playSound(RESP_ILLEGAL);
		}
		return false;
	}

	/**
	 * Decides what follows a finished move: stops on game end, otherwise waits for a touch, and
	 * against the computer starts a search whenever side 1 is to move.
	 */
	private void responseMove() {
		// Kiem tra ket qua

		if (getResult()) {
			res = true;

		} else {
			// Bat dau tinh do

			if (m_iOpp == k_iPLAYER)
				phase = PHASE_WAITING;
			else {
				// Against the computer side 0 is always the touch player and side 1 the engine.
				if (search.pos.sdPlayer == 0)
					phase = PHASE_WAITING;
				else {
					phase = PHASE_THINKING;
					m_isCheck = search.pos.inCheck();
					flag = 0;
					// The board is copied before the thread starts, so the thinking frames draw a
					// stable position and the engine move's animation starts from it.
					System.arraycopy(search.pos.squares, 0, temp, 0, 256);
					timeStart = System.currentTimeMillis();
					time1 = 0;
					System.out.println("new thread");

					// A new thread is started for each engine move; it reads and writes search.pos
					// while paint keeps drawing from temp.
					new Thread(this).start();
				}
			}
		}
	}

	/**
	 * Body of the search thread: searches the current position, and unless aborted through
	 * Search.end_thread plays search.mvResult, records it, checks for game end and sets moveFlag
	 * so paint animates it.
	 */
	public void run() {
		// Bat dau tinh: Phase == THINKING .. true
		search.searchMain(1 << (level << 1));

		// endGame sets this flag; when it is set after the search returns, the move is discarded.
		if (!Search.end_thread) {
			int pc = search.pos.squares[Position.DST(search.mvResult)];
			search.pos.makeMove(search.mvResult);

			m_MoveList.add(search.mvResult);

			// This local shadows the field; getResult copies it into the field, but only when the
			// game has not ended.
			int responseSound = RESP_MOVE2;
			if (pc > 0) {
				search.pos.setIrrev();
				responseSound = RESP_CAPTURE2;
			}

			if (search.pos.inCheck()) {
				responseSound = RESP_CHECK2;
			}

			mvLast = search.mvResult;

			phase = PHASE_WAITING;
			m_isCheck = search.pos.inCheck();

			// res becomes false when the engine move ended the game.
			res = !getResult(responseSound);

			// Starting the counter at 0 lets paint_move_piece restart it from -1 after the final
			// animation, and the exit delay then counts up from there.
			if (phase == PHASE_EXITTING) {
				currY = 0;
			}
			// Set last so the animation starts only after mvLast, phase and the response are in
			// place.
			moveFlag = true;
		} else {

			// The abort flag is cleared for the next search; the phase goes back to waiting unless
			// the game has already ended.
			Search.end_thread = false;
			if (phase != PHASE_EXITTING) {
				phase = PHASE_WAITING;
				m_isCheck = search.pos.inCheck();
			}
		}
	}

	// draw clock
	void drawClock(Canvas canvas) {
		// Seconds elapsed since the search started, integer division by 1000; the value is also
		// kept in time1 for the frames drawn after thinking ends.
		timeDrawTime = System.currentTimeMillis();
		time1 = (System.currentTimeMillis() - this.timeStart) / 1000;
		drawClock(canvas, time1);
	}

	/**
	 * Draws value seconds as MM:SS with the clock digit frames, frame 10 being the colon. Example:
	 * 75 gives 01:15.
	 */
	void drawClock(Canvas canvas, long value) {
		// Capped at 3599, so the display never goes past 59:59.
		if (value >= 3600) {
			value = 3599;
		}
		long minute = value / 60;
		long second = value % 60;
		String s;
		if (minute < 10) {
			s = "0" + minute + ":";
		} else {
			s = minute + ":";
		}

		if (second < 10) {
			s += "0" + second;
		} else {
			s += second;
		}

		int clockX = Game.s_iSCREEN_W / 2 - imgClock.getWidth() / 2;
		int clockY = Game.s_iSCREEN_H - imgClock.getHeight();
		int top = clockY + CC.s_layout.GetClockTop();
		int currX = clockX + CC.s_layout.GetClockLeft();

		// On screen size 4 the digits are drawn on an 81x26 bitmap and stretched to 98x32, about
		// 1.2 times, over a black background.
		if (Game.s_iScreenSize == 4) {
			Bitmap temp = Bitmap.createBitmap(81, 26, Bitmap.Config.RGB_565);
			Canvas tmpCanvas = new Canvas(temp);

			Graphics.clear(tmpCanvas, 0xFF000000);

			int x = 0;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == ':') {
					frClockNumber.drawFrame(tmpCanvas, 10, x, 0, 0, 0);
					x += frClockNumber.GetFrameWidth(10);
				} else {
					frClockNumber.drawFrame(tmpCanvas, c - '0', x, 0, 0, 0);
					x += frClockNumber.GetFrameWidth(c - '0');
				}

			}

			Rect srcRect = new Rect();
			srcRect.left = 0;
			srcRect.top = 0;
			srcRect.right = 81;
			srcRect.bottom = 26;

			Rect dstRect = new Rect();
			dstRect.left = clockX + CC.s_layout.GetClockLeft();
			dstRect.top = top;
			dstRect.right = clockX + CC.s_layout.GetClockLeft() + 98;
			dstRect.bottom = top + 32;
			canvas.drawBitmap(temp, srcRect, dstRect, null);
			return;
		}

		// Screen size 5 does the same with a 122x39 bitmap stretched to 147x48.
		if (Game.s_iScreenSize == 5) {
			Bitmap temp = Bitmap.createBitmap(122, 39, Bitmap.Config.RGB_565);
			Canvas tmpCanvas = new Canvas(temp);

			Graphics.clear(tmpCanvas, 0xFF000000);

			int x = 0;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == ':') {
					frClockNumber.drawFrame(tmpCanvas, 10, x, 0, 0, 0);
					x += frClockNumber.GetFrameWidth(10);
				} else {
					frClockNumber.drawFrame(tmpCanvas, c - '0', x, 0, 0, 0);
					x += frClockNumber.GetFrameWidth(c - '0');
				}

			}

			Rect srcRect = new Rect();
			srcRect.left = 0;
			srcRect.top = 0;
			srcRect.right = 122;
			srcRect.bottom = 39;

			Rect dstRect = new Rect();
			dstRect.left = clockX + CC.s_layout.GetClockLeft();
			dstRect.top = top;
			dstRect.right = clockX + CC.s_layout.GetClockLeft() + 147;
			dstRect.bottom = top + 48;
			canvas.drawBitmap(temp, srcRect, dstRect, null);
			return;
		}

		// Other screen sizes draw the digits directly at their own size, advancing x by each
		// frame's width.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ':') {
				frClockNumber.drawFrame(canvas, 10, currX, top, 0, 0);
				currX += frClockNumber.GetFrameWidth(10);
			} else {
				frClockNumber.drawFrame(canvas, c - '0', currX, top, 0, 0);
				currX += frClockNumber.GetFrameWidth(c - '0');
			}

		}

	}

	/**
	 * Asks a running search to abandon its move; run checks the flag after searchMain returns and
	 * clears it.
	 */
	public static void endGame() {
		Search.end_thread = true;
	}

	public int getPhase() {
		return phase;
	}

	/**
	 * Advances the piece of mvLast one step from its source to its destination pixel and redraws
	 * the frame; on arrival plays the move or check sound, clears moveFlag and returns true.
	 */
	public boolean paint_move_piece(Canvas canvas) {
		int sqSrc = Position.SRC(mvLast);
		int sqDst = Position.DST(mvLast);

		int x, y;
		int sqLocal = sqSrc;
		if (flipped) {
			sqLocal = Position.SQUARE_FLIP(sqSrc);
		}
		int sqX1 = left + (Position.FILE_X(sqLocal) - 3) * squareWidth;
		int sqY1 = top + (Position.RANK_Y(sqLocal) - 3) * squareHeight;

		sqLocal = sqDst;
		if (flipped) {
			sqLocal = Position.SQUARE_FLIP(sqDst);
		}
		int sqX2 = left + (Position.FILE_X(sqLocal) - 3) * squareWidth;
		int sqY2 = top + (Position.RANK_Y(sqLocal) - 3) * squareHeight;

		// -1 marks the first frame of an animation, so the piece starts exactly at the source
		// square.
		if (currX == -1) {
			currX = sqX1;
			currY = sqY1;
		}

		// The moved piece is read from the board after the move: codes 9..15 and 17 and up both
		// reduce to 0..6, and only type 3 gets the separate horse path.
		byte pcType = search.pos.squares[sqDst];

		if (pcType > 8 && pcType < 16) {
			pcType -= 9;
		}

		if (pcType > 16) {
			pcType -= 17;
		}

		// Each axis advances a quarter square per frame and snaps to the target when the next step
		// would reach or pass it. Example: squareWidth 60 gives dx 15, so a two-square slide of
		// 120 pixels takes 8 frames.
		int dx = squareWidth / 4;
		int dy = squareHeight / 4;
		switch (pcType) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
			if (sqX1 < sqX2) {
				if (currX + dx < sqX2) {
					currX += dx;
				} else {
					currX = sqX2;
				}
			} else if (sqX1 > sqX2) {
				if (currX - dx > sqX2) {
					currX -= dx;
				} else {
					currX = sqX2;
				}
			}

			if (sqY1 < sqY2) {
				if (currY + dy < sqY2) {
					currY += dy;
				} else {
					currY = sqY2;
				}
			} else if (sqY1 > sqY2) {
				if (currY - dy > sqY2) {
					currY -= dy;
				} else {
					currY = sqY2;
				}
			}
			break;

		// Horse: moves faster along the longer axis
		case 3:
			// A horse's longer axis is twice its shorter one, so doubling the step on it makes
			// both axes arrive together. Example: dx 15, 120 pixels across at 30 per frame and 60
			// pixels down at 15 per frame both take 4 frames.
			if (Math.abs(sqX2 - sqX1) < Math.abs(sqY2 - sqY1)) {
				if (sqX1 < sqX2) {
					if (currX + dx < sqX2) {
						currX += dx;
					} else {
						currX = sqX2;
					}
				} else if (sqX1 > sqX2) {
					if (currX - dx > sqX2) {
						currX -= dx;
					} else {
						currX = sqX2;
					}
				}

				if (sqY1 < sqY2) {
					if (currY + dy < sqY2) {
						currY += dy * 2;
					} else {
						currY = sqY2;
					}
				} else if (sqY1 > sqY2) {
					if (currY - dy > sqY2) {
						currY -= dy * 2;
					} else {
						currY = sqY2;
					}
				}
			} else {
				if (sqX1 < sqX2) {
					if (currX + dx < sqX2) {
						currX += dx * 2;
					} else {
						currX = sqX2;
					}
				} else if (sqX1 > sqX2) {
					if (currX - dx > sqX2) {
						currX -= dx * 2;
					} else {
						currX = sqX2;
					}
				}

				if (sqY1 < sqY2) {
					if (currY + dy < sqY2) {
						currY += dy;
					} else {
						currY = sqY2;
					}
				} else if (sqY1 > sqY2) {
					if (currY - dy > sqY2) {
						currY -= dy;
					} else {
						currY = sqY2;
					}
				}
			}
			break;
		}

		Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
		x = Game.s_iSCREEN_W / 2 - imgClock.getWidth() / 2;
		y = Game.s_iSCREEN_H - imgClock.getHeight();
		Graphics.drawPixmap(canvas, imgClock, x, y, 0);
		drawClock(canvas, time1);

		Graphics.drawPixmap(canvas, imgBoard,
				(width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);

		// The still pieces are drawn from the pre-move snapshot without the source square; a
		// captured piece stays visible at the destination until the mover arrives.
		for (int sq = 0; sq < 256; sq++) {
			if (Position.IN_BOARD(sq) && sq != sqSrc) {
				int pc = temp[sq];
				if (pc > 0) {
					if (pc > 8 && pc < 16) {
						drawSquarebyFrame(pc - 9, sq, canvas);
					}

					if (pc > 16) {
						drawSquarebyFrame(pc - 10, sq, canvas);
					}
				}
			}
		}

		// draw moving piece
		int pc = temp[sqSrc];
		// Converted with the same code-to-frame mapping as the still pieces, from the snapshot at
		// the source square.
		if (pc > 0) {
			if (pc > 8 && pc < 16) {
				pc = pc - 9;
			}

			if (pc > 16) {
				pc = pc - 10;
			}
		}
		pcFrame.drawFrame(canvas, pc,
				currX - pcFrame.GetFrameWidth(pc) / 2,
				currY - pcFrame.GetFrameHeight(pc) / 2, 0, 0);

		boolean isDone = false;

		if (currX == sqX2 && currY == sqY2) {
			if (phase != PHASE_EXITTING)
				playSound(responseSound);
			// A player's response code is kept so the next paint calls responseMove; an engine
			// code is cleared because the engine's turn is over.
			if (responseSound != RESP_MOVE && responseSound != RESP_CAPTURE
					&& responseSound != RESP_CHECK) {
				responseSound = -999;
			}

			if (search.pos.inCheck()) {
				m_sndCheck.play();
			} else {
				m_sndMove.play();
			}
			// Resetting to -1 prepares the next animation, and in PHASE_EXITTING also restarts the
			// delay counter.
			currX = currY = -1;
			moveFlag = false;
			isDone = true;
		}
		return isDone;
	}

	/**
	 * A touch-up (type 1) while waiting rounds to the nearest intersection and, when it lies on
	 * the 9x10 grid, becomes a tap through clickSquare.
	 */
	public void OnTouch(Input.TouchEvent touchEvent) {
		super.OnTouch(touchEvent);

		// Input is ignored while a move is being animated.
		if (moveFlag)
			return;
		if (phase == PHASE_WAITING) {
			if (touchEvent.type == 1) {
				// Adding half a square before dividing rounds to the nearest intersection.
				// Example: left 30, squareWidth 60 and x 100 give (100 - 30 + 30) / 60 = 1.
				int touchX = (touchEvent.x - left + squareWidth / 2)
						/ squareWidth;
				int touchY = (touchEvent.y - top + squareHeight / 2)
						/ squareHeight;
				// Touch into Board
				if (touchX >= 0 && touchY >= 0 && touchX <= 8 && touchY <= 9) {
					cursorX = touchX;
					cursorY = touchY;

					clickSquare();
				}
				// Clearing the stored event stops the touch aid lines once the finger is lifted.
				m_TouchEvent = null;
			}
		}

	}

	/**
	 * Replays the loaded puzzle from its start FEN with an empty move list; phase STARTING lets
	 * the next paint begin it again.
	 */
	private void Restart() {
		// Without a loaded replay there is no start position, so a restart does nothing.
		if (m_strStartUpFen == null)
			return;

		isReset = false;
		m_MoveList = new ArrayList<Integer>();

		responseSound = -999;

		moveFlag = false;

		currY = -1;
		currX = -1;

		cursorY = 7;
		cursorX = 7;

		mvLast = 0;
		sqSelected = 0;

		res = true;

		search.pos.fromFen(m_strStartUpFen + k_strFEN_TAIL);

		byte[] temp2 = new byte[256 * 2];

		for (int i = 0; i < 256 * 2; i++) {
			if (i < 256)
				temp2[i] = rsData[i];
			else
				temp2[i] = search.pos.squares[i - 256];
		}

		time1 = 0;

		phase = PHASE_STARTING;

	}

	// /////////////////////////////////////////////////////////////
	//
	// Game Loop
	//
	// /////////////////////////////////////////////////////////////

	@Override
	public void update(float deltaTime) {
		// isReset set elsewhere restarts the puzzle on the game loop thread.
		if (isReset)
			Restart();
		// On the first call the overlay with menu and undo icons is inflated on the UI thread, and
		// the replay browser opens at once so a puzzle can be picked.
		if (!isAddButton) {
			Game.s_instance.runOnUiThread(new Runnable() {

				public void run() {
					m_gamemenuView = Game.s_instance.getLayoutInflater()
							.inflate(R.layout.solve_challenging_replay, null);
					Game.s_instance.AddLayout(m_gamemenuView);

					ImageView imv_Menu = (ImageView) Game.s_instance
							.findViewById(R.id.imgMenu);
					imv_Menu.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							v.startAnimation(Utils.GetFlashAnimation());

							// The pause menu is rebuilt on every click so the opponent label shows
							// the current mode.
							getPauseQuickAction().show(v);

						}
					});

					ImageView imv_Undo = (ImageView) Game.s_instance
							.findViewById(R.id.imgUndo);
					imv_Undo.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Undo is refused during a search because it rebuilds the position the
							// engine is using.
							if (phase == PHASE_THINKING)
								return;

							v.startAnimation(Utils.GetFlashAnimation());

							if (m_MoveList.size() <= 0)
								return;

							// Drops the last move; the pieces are not moved back one by one but
							// rebuilt from the start FEN below.
							m_MoveList.remove(m_MoveList.size() - 1);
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

							// Replay the remaining moves from the start position
							search.pos.fromFen(m_strStartUpFen + k_strFEN_TAIL);

							// Undo removes the last move and rebuilds the position by
							// replaying every remaining move from the start FEN. Against the
							// computer, the player's own move is dropped as well when the
							// engine's reply was undone: each move changes the side, so the
							// start side and the count tell whose turn the replay ends on.
							if (m_iOpp == k_iCOM && (search.pos.sdPlayer + m_MoveList.size()) % 2 != 0
									&& m_MoveList.size() > 0) {
								m_MoveList.remove(m_MoveList.size() - 1);
							}
							// Example with side 0 to move at the start and four moves: undo leaves
							// three, (0 + 3) % 2 is 1, a fourth is dropped, and replaying two
							// moves leaves side 0 to move again.
							for (int mv : m_MoveList) {
								search.pos.makeMove(mv);
							}

							// After the replay the player may move again, with no mark for the
							// last move.
							phase = PHASE_WAITING;

						}
					});

					// Same directory setup as the LOAD menu item: the segment stack is filled and
					// the browser is opened at the replay directory when it exists.
					String state = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						// We can read and write the media
						File sel = new File(
								Environment.getExternalStorageDirectory()
										+ "/WelvoRioChess/Replays/CoThe");
						if (sel.isDirectory()) {
							firstLvl = false;

							// Adds chosen directory to list
							String token = "";
							for (char d : "WelvoRioChess/Replays/CoThe"
									.toCharArray()) {
								if (d == '/') {
									str.add(token);
									token = "";
								} else {
									token += d;
								}
							}
							chosenFile = token;
							str.add(chosenFile);
							fileList = null;
							path = new File(sel + "");
						}
						CreateBrowseFileDialog();
					} else {
						Game.s_instance.ShowPopUp(Text.pool[120],
								Text.pool[121], PopUpType.SHOW_INFO,
								PopUpTitle.ERROR, null);
					}

				}
			});
			// Set at once after posting, so later update calls do not post the setup again while
			// the UI thread has yet to run it.
			isAddButton = true;
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Stops drawing, stops the end-game tune, frees this screen's assets and removes the overlay
	 * layout.
	 */
	@Override
	public void dispose() {
		m_isDisposed = true;
		if (m_sndEndGame != null && m_sndEndGame.isPlaying())
			m_sndEndGame.stop();
		Assets.FreeResource(Cons.SCREEN.SOLVE_CHALLENGING_REPLAY);
		Game.s_instance.RemoveLayout();

		Game.s_renderView.setZOrderOnTop(false);

	}

	/**
	 * The back key asks for confirmation with the pop-up tagged end, the same one as the main-menu
	 * item.
	 */
	@Override
	public void OnKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			Game.s_instance.ShowPopUp(Text.pool[167], Text.pool[168],
					PopUpType.DIALOG, PopUpTitle.DIALOG, "end");

		}
	}

	/**
	 * Only the pop-up tagged end answered with OK leaves this screen, through a loading screen for
	 * SCREEN.OFFLINE_COTHE.
	 */
	@Override
	public void OnPopUpEnd(PopUpResult res) {
		if (res.getCallerName() == "end" && res.getChosenIcon() == PopUpIcon.OK) {
			Screen_Loading loadingScreen = new Screen_Loading();
			loadingScreen.initLoading(SCREEN.OFFLINE_COTHE, false);

			Game.s_instance.setScreen(loadingScreen);
			Game.s_instance.show_ad();
		}
	}

	/**
	 * Plays the end-game tune and shows message in a bottom dialog on the UI thread; setting
	 * PHASE_SHOWRESULT first keeps paint from calling this again.
	 */
	private void ShowResult() {
		if (m_sndEndGame != null)
			m_sndEndGame.play();
		phase = PHASE_SHOWRESULT;

		Game.s_instance.runOnUiThread(new Runnable() {

			public void run() {
				m_dlgResult = new Dialog(Game.s_instance,
						R.style.DialogSlideAnim);
				m_dlgResult.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_dlgResult.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

				Button btnSaveResult = (Button) m_dlgResult
						.findViewById(R.id.btnSave);
				// The save button from the shared result layout is hidden on this screen.
				btnSaveResult.setVisibility(View.GONE);

				Button btnOK = (Button) m_dlgResult.findViewById(R.id.btnOK);
				btnOK.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						m_dlgResult.dismiss();

					}
				});

				WindowManager.LayoutParams lp4 = new WindowManager.LayoutParams();
				lp4.copyFrom(m_dlgResult.getWindow().getAttributes());
				lp4.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp4.height = ViewGroup.LayoutParams.WRAP_CONTENT;

				m_dlgResult.show();
				m_dlgResult.getWindow().setAttributes(lp4);

				m_dlgResult.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				m_dlgResult.getWindow().setGravity(Gravity.BOTTOM);

			}
		});
	}

	/**
	 * Adapter for the browse list, reading fileList and path directly so a reload is visible after
	 * notifyDataSetChanged.
	 */
	public class ChessAdapter extends BaseAdapter {
		/**
		 * A null list still yields one row, the empty-list placeholder drawn by getView.
		 */
		public int getCount() {
			// If list is empty return 1
			return (fileList == null ? 1 : fileList.length);

		}

		public View getView(int i, View view, ViewGroup viewgroup) {
			if (view == null) {
				view = Game.s_instance.getLayoutInflater().inflate(
						R.layout.rank_layout_item, null);
			}

			TextView txtRank = (TextView) view.findViewById(R.id.txt_rank);
			TextView txtName = (TextView) view.findViewById(R.id.txt_rankName);
			TextView txtExp = (TextView) view.findViewById(R.id.txt_rankExp);
			ImageView img_level = (ImageView) view
					.findViewById(R.id.img_rankLevel);

			if (fileList != null) {
				txtRank.setVisibility(View.GONE);
				txtName.setVisibility(View.VISIBLE);

				view.setBackgroundResource(R.drawable.button_s);

				// Each row shows the entry name with its icon and the last-modified date of the
				// file at path.
				File file = new File(path + "/" + fileList[i].file);
				txtName.setText(file.getName());
				txtExp.setText(Utils.getTimeFormat(new Date(file
						.lastModified())));

				// The synthetic Up entry has no file behind it, so its date is hidden.
				if (file.getName().equals("Up")) {
					txtExp.setVisibility(View.INVISIBLE);
				}

				img_level.setVisibility(View.GONE);

				txtName.setCompoundDrawablesWithIntrinsicBounds(fileList[i].icon,
						0, 0, 0);
				// Converts 5 dp to pixels, rounding to nearest; density 2.0 gives (int) 10.5 = 10.
				int dp5 = (int) (5 * Game.s_instance.getResources()
						.getDisplayMetrics().density + 0.5f);
				txtName.setCompoundDrawablePadding(dp5);
			} else {
				// List is empty
				txtName.setText(Text.pool[370]);
				img_level.setVisibility(View.GONE);
				txtExp.setVisibility(View.GONE);
				txtRank.setVisibility(View.GONE);
				view.setBackgroundDrawable(null);
			}

			return view;
		}

		public Object getItem(int i) {
			return fileList[i];
		}

		public long getItemId(int i) {
			return i;
		}

	}

	/**
	 * A browse list entry: the name inside path and the drawable used as its icon.
	 */
	private class Item {
		public String file;
		public int icon;

		public Item(String file, Integer icon) {
			this.file = file;
			this.icon = icon;
		}

		public String toString() {
			return file;
		}
	}
}
