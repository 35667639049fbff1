/*
 * Replays a saved game: a list of int-coded moves is stepped forwards and backwards against a
 * Position, and paint draws the pieces of the current position each frame. m_iCurrMoveIndex marks
 * the last applied move (-1 at the start), and m_CaptureMove remembers, per move index, the piece
 * each applied move took, so stepping back can put it on the board again. init must run first: it
 * sizes the board, wires the navigation and menu buttons on the UI thread, and opens a file
 * browser at the replay folder. The browser keeps its own state in path, pathParts, firstLvl and
 * fileList. Choosing a file parses its header, two player names and 16-bit moves, then hands the
 * moves to LoadGame.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Screen;

public class Screen_Replay extends Screen implements Cons {

    private Pixmap imgBG, imgBoard;
    private int width, height;
    /**
     * Sprite sheet of piece images; paint picks a frame index from each square's piece code.
     */
    private FrameImage pcFrame;
    private int squareWidth;
    private int squareHeight;
    /**
     * Screen position of the board's first drawn intersection. The board image is centred, then
     * shifted by the layout's board offsets, and drawSquarebyFrame measures every piece from here.
     */
    private int top, left;
    private Position m_Pos;
    /**
     * Moves of the loaded game in play order. It is null after ClearBoard, so the navigation
     * methods check it first.
     */
    private ArrayList<Integer> m_MoveList;
    /**
     * Index in m_MoveList of the last move applied to m_Pos. -1 means no move is applied, so the
     * label shows m_iCurrMoveIndex + 1 as the count of moves played.
     */
    private int m_iCurrMoveIndex;
    /**
     * Maps a move's index in m_MoveList to the piece code that stood on its destination square
     * when the move was first played forward. GoPreviousMove uses it to put that piece back.
     */
    HashMap<Integer, Integer> m_CaptureMove;
    /**
     * Player names read from the replay file; NewGame shows them in the txtPlayer label.
     */
    String m_stHostName;
    String m_stOppName;
    private View m_ReplayView;
    private View m_gamemenuView;
    /**
     * Current browser dialog. Each folder or Up step cancels it and builds a new one.
     */
    Dialog dlgBrowseFile;

    /**
     * Must run before paint or any navigation, because it creates m_Pos and the images. The UI
     * part runs later on the UI thread, so the views and listeners exist only once that runnable
     * has run.
     */
    public void init() {
        m_Pos = new Position();
        imgBG = new Pixmap(Utils.getResizedBitmap(BitmapFactory.decodeResource(Game.s_instance.getResources(),
                R.drawable.background), Game.s_iSCREEN_W, Game.s_iSCREEN_H), Pixmap.PixmapFormat.ARGB4444);
        imgBoard = (Pixmap) Assets.pool[2];
        pcFrame = new FrameImage((Pixmap) Assets.pool[17], CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
        width = Game.s_iSCREEN_W;
        height = Game.s_iSCREEN_H;
        squareWidth = CC.s_layout.GetSquareWidth();
        squareHeight = CC.s_layout.GetSquareHeight();
        // Example: with an 800-wide screen, a 600-wide board image and a board-left offset of 20,
        // left = (800 - 600) / 2 + 20 = 120. top is found the same way from the heights.
        this.left = ((this.width - this.imgBoard.getWidth()) / 2) + CC.s_layout.GetBoardLeft();
        this.top = ((this.height - this.imgBoard.getHeight()) / 2) + CC.s_layout.GetBoardTop();
        // No move is applied yet; m_MoveList stays unset until NewGame or LoadGame runs.
        m_iCurrMoveIndex = -1;

        Game.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /* layout replay view */
                m_ReplayView = Game.s_instance.getLayoutInflater().inflate(R.layout.replay, null);
                Game.s_instance.AddLayout(m_ReplayView);
                /* set listener */
                ImageView imgNextMove = (ImageView) Game.s_instance.findViewById(R.id.imgNextMove);
                // Each navigation button animates, then moves the shown position one step or to an
                // end. These callbacks run on the UI thread and change m_Pos directly.
                imgNextMove.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        v.startAnimation(Utils.GetFlashAnimation());
                        GoNextMove();
                    }
                });

                ImageView imgPreMove = (ImageView) Game.s_instance.findViewById(R.id.imgPreMove);
                imgPreMove.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        v.startAnimation(Utils.GetFlashAnimation());
                        GoPreviousMove();
                    }
                });

                ImageView imgLastMove = (ImageView) Game.s_instance.findViewById(R.id.imgLastMove);
                imgLastMove.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        v.startAnimation(Utils.GetFlashAnimation());
                        GoLastMove();
                    }
                });

                ImageView imgFirstMove = (ImageView) Game.s_instance.findViewById(R.id.imgFirstMove);
                imgFirstMove.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        v.startAnimation(Utils.GetFlashAnimation());
                        GoFirstMove();
                    }
                });

                /* layout gamein menu view */
                m_gamemenuView = Game.s_instance.getLayoutInflater().inflate(R.layout.gamemenu_layout, null);
                Game.s_instance.AddLayout(m_gamemenuView);
                /* set listener */
                ImageView imv_Menu = (ImageView) Game.s_instance.findViewById(R.id.imgMenu);
                imv_Menu.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        v.startAnimation(Utils.GetFlashAnimation());
                        // A fresh QuickAction is built on every tap, so its items and listener are
                        // recreated each time.
                        getPauseQuickAction().show(v);
                    }
                });

                // The replay folder is browsed only when external storage is mounted. Otherwise an
                // error popup is shown and no dialog opens.
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    File sel = new File(Environment.getExternalStorageDirectory() + "/WelvoRioChess/Replays/CoTuong");
                    if (sel.isDirectory()) {
                        // Leaving first level makes loadFileList add an Up entry at the top of the
                        // list.
                        firstLvl = false;
                        // split the replay path into its directory parts
                        char[] chars = "WelvoRioChess/Replays/CoTuong".toCharArray();
                        String str = "";
                        for (char c : chars) {
                            if (c == '/') {
                                pathParts.add(str);
                                str = "";
                            } else {
                                str += c;
                            }
                        }
                        // After the loop, str holds the last part, which has no trailing slash. So
                        // pathParts ends as WelvoRioChess, Replays, CoTuong, and three Up taps
                        // climb back to the storage root, where pathParts empties and firstLvl
                        // turns true again.
                        chosenFile = str;
                        pathParts.add(chosenFile);
                        // With fileList cleared, the adapter shows its single placeholder row if
                        // loadFileList does not fill it.
                        fileList = null;
                        path = new File(sel + "");
                    }
                    // Runs even when the replay folder is not a directory. In that case path keeps
                    // its earlier value, which starts as the storage root, and loadFileList calls
                    // mkdirs on it.
                    CreateBrowseFileDialog();
                } else {
                    Game.s_instance.ShowPopUp(Text.pool[120], Text.pool[121], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
                }
            }
        });
    }

    /**
     * Builds the in-game menu with Help, Load and Main Menu items. Each item's action id is a
     * PauseMenu ordinal, so the listener turns it back into a PauseMenu with values()[actionId],
     * and reordering PauseMenu changes both sides together.
     */
    private QuickAction getPauseQuickAction() {
        final QuickAction quickAction = new QuickAction(m_gamemenuView.getContext(), 1);

        quickAction.addActionItem(new ActionItem(PauseMenu.HELP.ordinal(), Text.pool[232], Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
        quickAction.addActionItem(new ActionItem(PauseMenu.LOAD.ordinal(), Text.pool[310], Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
        quickAction.addActionItem(new ActionItem(PauseMenu.GOMAINMENU.ordinal(), Text.pool[167], Game.s_instance.getResources().getDrawable(R.drawable.daucham)));

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                Screen_Loading loadingScreen = new Screen_Loading();
                switch (PauseMenu.values()[actionId]) {
                    case HELP:
                        // Help opens a full-screen dialog that fills its text blocks from
                        // Text.pool as HTML; OK cancels it.
                        final Dialog m_dlgHelp = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
                        m_dlgHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        m_dlgHelp.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                        Rect displayRectangle = new Rect();
                        Window window = Game.s_instance.getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                        m_dlgHelp.setContentView(R.layout.help_replay);

                        TextView txtReplayHelp = (TextView) m_dlgHelp.findViewById(R.id.txtReplayHelp);
                        txtReplayHelp.setText(Html.fromHtml(Text.pool[242]));

                        TextView txtGUIHelp = (TextView) m_dlgHelp.findViewById(R.id.txtGUIHelp);
                        txtGUIHelp.setText(Html.fromHtml(Text.pool[245]));

                        TextView txtOptionHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtOptionHelpTitle);
                        txtOptionHelpTitle.setText(Html.fromHtml(Text.pool[246]));

                        TextView txtOptionHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtOptionHelpContent);
                        txtOptionHelpContent.setText(Html.fromHtml(Text.pool[247]));

                        TextView txtFirstMoveHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtFirstMoveHelpTitle);
                        txtFirstMoveHelpTitle.setText(Html.fromHtml(Text.pool[302]));

                        TextView txtFirstMoveHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtFirstMoveHelpContent);
                        txtFirstMoveHelpContent.setText(Html.fromHtml(Text.pool[303]));

                        TextView txtPreMoveHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtPreMoveHelpTitle);
                        txtPreMoveHelpTitle.setText(Html.fromHtml(Text.pool[304]));

                        TextView txtPreMoveHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtPreMoveHelpContent);
                        txtPreMoveHelpContent.setText(Html.fromHtml(Text.pool[305]));

                        TextView txtNextMoveHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtNextMoveHelpTitle);
                        txtNextMoveHelpTitle.setText(Html.fromHtml(Text.pool[306]));

                        TextView txtNextMoveHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtNextMoveHelpContent);
                        txtNextMoveHelpContent.setText(Html.fromHtml(Text.pool[307]));

                        TextView txtLastMoveHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtLastMoveHelpTitle);
                        txtLastMoveHelpTitle.setText(Html.fromHtml(Text.pool[308]));

                        TextView txtLastMoveHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtLastMoveHelpContent);
                        txtLastMoveHelpContent.setText(Html.fromHtml(Text.pool[309]));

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
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                        Game.s_instance.EndPopUp();
                        m_dlgHelp.show();
                        // The window size and fullscreen flag are applied after show(), once the
                        // dialog window is displayed, so the help fills the screen and sits at the
                        // bottom gravity.
                        m_dlgHelp.getWindow().setAttributes(lp);


                        m_dlgHelp.getWindow().setGravity(Gravity.BOTTOM);

                        m_dlgHelp.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        break;
                    case GOMAINMENU:
                        // Asks for confirmation. The caller tag end routes the answer to
                        // OnPopUpEnd, which leaves the replay only on OK.
                        Game.s_instance.ShowPopUp(Text.pool[167], Text.pool[168], PopUpType.DIALOG, PopUpTitle.DIALOG, "end");
                        break;
                    case LOAD:
                        String state = Environment.getExternalStorageState();
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            File sel = new File(Environment.getExternalStorageDirectory() + "/WelvoRioChess/Replays/CoTuong");
                            if (sel.isDirectory()) {
                                firstLvl = false;
                                // Clearing first keeps pathParts at exactly the three folder parts
                                // after any earlier browsing, so the number of Up taps again
                                // matches the path depth.
                                pathParts.clear();
                                // split the replay path into its directory parts
                                char[] chars = "WelvoRioChess/Replays/CoTuong".toCharArray();
                                String str = "";
                                for (char c : chars) {
                                    if (c == '/') {
                                        pathParts.add(str);
                                        str = "";
                                    } else {
                                        str += c;
                                    }
                                }
                                chosenFile = str;
                                pathParts.add(chosenFile);
                                fileList = null;
                                path = new File(sel + "");
                            }
                            CreateBrowseFileDialog();
                        } else {
                            Game.s_instance.ShowPopUp(Text.pool[120], Text.pool[121], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return quickAction;
    }

    /**
     * Nothing changes per frame; the position changes only through the navigation methods.
     */
    public void update(float deltaTime) {
    }

    /**
     * Draws the scaled background, the board image centred on screen, then one frame per piece
     * over the 256-entry square array, skipping squares that Position.IN_BOARD rejects.
     */
    public void paint(Canvas canvas, float deltaTime) {
        Graphics.drawPixmap(canvas, this.imgBG, 0, 0, 0);
        // The board is drawn centred without the layout offsets. left and top add those offsets on
        // top of the same centring.
        Graphics.drawPixmap(canvas, this.imgBoard, (this.width - this.imgBoard.getWidth()) / 2, (this.height - this.imgBoard.getHeight()) / 2, 0);
        for (int sq = 0; sq < 256; sq++) {
            if (!Position.IN_BOARD(sq)) continue;
            int pc = m_Pos.squares[sq];
            // Codes 0 and below draw nothing.
            if (pc <= 0) continue;
            // Piece codes 9 to 15 use frames 0 to 6, and codes 17 and up use frames 7 and up (17
            // gives 7, 20 gives 10). Codes 1 to 8 and 16 draw nothing.
            if (pc > 8 && pc < 16) {
                this.drawSquarebyFrame(pc - 9, sq, canvas);
            }
            if (pc > 16) {
                this.drawSquarebyFrame(pc - 10, sq, canvas);
            }
        }
    }

    /**
     * Centres frame index on the intersection of square sq, with coordinate 3 mapping to left and
     * top. Example: with squareWidth 60, FILE_X 5 gives left + (5 - 3) * 60 = left + 120.
     */
    private void drawSquarebyFrame(int index, int sq, Canvas canvas) {
        int sqX = left + (Position.FILE_X(sq) - 3) * squareWidth;
        int sqY = top + (Position.RANK_Y(sq) - 3) * squareHeight;
        pcFrame.drawFrame(canvas, index, sqX - pcFrame.GetFrameWidth(index) / 2, sqY - pcFrame.GetFrameHeight(index) / 2, 0, 0);
    }

    /**
     * Resets to the starting position from STARTUP_FEN[0], with an empty move list, counter -1 and
     * an empty capture map. The players label is set later on the UI thread from the current name
     * fields.
     */
    public void NewGame() {
        Game.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView txtPlayer = (TextView) Game.s_instance.findViewById(R.id.txtPlayer);
                txtPlayer.setText(m_stHostName + " vs " + m_stOppName);
            }
        });
        m_Pos.fromFen(Position.STARTUP_FEN[0]);
        m_MoveList = new ArrayList<Integer>();
        m_iCurrMoveIndex = -1;
        m_CaptureMove = new HashMap<Integer, Integer>();
    }

    /**
     * Resets the board, then adopts moveList without applying any move, so the replay starts at
     * the opening position with the counter at 0. The caller's list reference is kept, and later
     * Move calls append to it.
     */
    public void LoadGame(ArrayList<Integer> moveList) {
        NewGame();
        m_MoveList = moveList;
        Game.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
                txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
            }
        });
    }

    /**
     * Empties the board and drops the move list, so navigation does nothing until NewGame or
     * LoadGame. Move reads m_MoveList.size(), so it needs one of those first.
     */
    public void ClearBoard() {
        m_Pos.clearBoard();
        m_iCurrMoveIndex = -1;
        m_MoveList = null;
    }


    /**
     * Only when the replay stands at its last move is mv checked and played. The piece on its
     * destination is read before makeMove replaces it, recorded for the new index if present, and
     * the move is appended. Anywhere earlier, mv is just appended without touching the board and
     * true is returned; GoNextMove plays it later. Returns false when mv is illegal or makeMove
     * refuses it.
     */
    public boolean Move(int mv) {
        boolean ok = true;
        if (m_iCurrMoveIndex == m_MoveList.size() - 1) {
            if (m_Pos.legalMove(mv)) {
                int pc = m_Pos.squares[Position.DST(mv)];
                if (m_Pos.makeMove(mv)) {
                    if (pc > 0) {
                        m_Pos.setIrrev();
                        m_CaptureMove.put(m_iCurrMoveIndex + 1, pc);
                    }
                    m_MoveList.add(mv);
                    m_iCurrMoveIndex++;
                    return ok;
                }
            }
            ok = false;
        } else {
            m_MoveList.add(mv);
        }
        return ok;
    }

    /**
     * moveIndex counts from 1, so 1 shows the position after the first move. 0, or a value above
     * the list size, returns false with the board unchanged. Example: with five moves and index 1
     * shown, GoToMove(4) sets index 3 and steps forward twice.
     */
    public boolean GoToMove(int moveIndex) {
        int index = moveIndex - 1;
        if ((index > -1) && (index < m_MoveList.size())) {
            while (index > m_iCurrMoveIndex) {
                GoNextMove();
            }
            while (index < m_iCurrMoveIndex) {
                GoPreviousMove();
            }
            return true;
        }
        return false;
    }

    /**
     * Undoes the move at m_iCurrMoveIndex and steps back one. Returns false at the start or with
     * no list.
     */
    public boolean GoPreviousMove() {
        boolean ok = false;
        if ((m_MoveList != null) && (m_iCurrMoveIndex > -1)) {
            m_Pos.undoMakeMove();
            // restore the piece captured by this move
            if (m_CaptureMove.containsKey(m_iCurrMoveIndex)) {
                int mv = m_MoveList.get(m_iCurrMoveIndex);
                // The move is still read from m_MoveList at the old index, which is why the index
                // is lowered only after this.
                m_Pos.addPiece(Position.DST(mv), m_CaptureMove.get(m_iCurrMoveIndex));
            }
            m_iCurrMoveIndex--;
            // The runnable reads m_iCurrMoveIndex when it runs on the UI thread, so the label
            // shows the value at that moment, not one captured here.
            Game.s_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
                    txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
                }
            });
            ok = true;
        }
        return ok;
    }

    /**
     * Applies the next stored move. The index is raised before makeMove, and the destination's
     * piece is read first because makeMove replaces it.
     */
    public boolean GoNextMove() {
        boolean ok = false;
        if ((m_MoveList != null) && (m_iCurrMoveIndex < m_MoveList.size() - 1)) {
            int mv = m_MoveList.get(++m_iCurrMoveIndex);
            int pc = m_Pos.squares[Position.DST(mv)];
            if (m_Pos.makeMove(mv)) {
                // Only the first forward pass records a capture for this index, so stepping back
                // and forth keeps the entry made by Move or the first GoNextMove.
                if (pc > 0 && (!m_CaptureMove.containsKey(m_iCurrMoveIndex))) {
                    m_CaptureMove.put(m_iCurrMoveIndex, pc);
                }
                Game.s_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
                        txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
                    }
                });
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Steps back until GoPreviousMove fails at index -1, restoring every recorded capture on the
     * way. Returns true for any non-null list, even one already at the start.
     */
    public boolean GoFirstMove() {
        boolean ok = false;
        if (m_MoveList != null) {
            while (GoPreviousMove()) ;
            Game.s_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
                    txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
                }
            });
            ok = true;
        }

        return ok;
    }

    /**
     * Steps forward through every remaining move until GoNextMove returns false. Unlike
     * GoFirstMove, it returns false when already at the last move.
     */
    public boolean GoLastMove() {
        boolean ok = false;
        if ((m_MoveList != null) && (m_iCurrMoveIndex < m_MoveList.size() - 1)) {
            while (GoNextMove()) ;
            Game.s_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
                    txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
                }
            });
            ok = true;
        }

        return ok;
    }

    /**
     * Delegates to m_Pos.changeSide; the move list and index stay as they are.
     */
    public void ChangeSide() {
        m_Pos.changeSide();
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Back asks the same main-menu confirmation as the menu item, tagged end for OnPopUpEnd.
     */
    public void OnKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Game.s_instance.ShowPopUp(Text.pool[167], Text.pool[168], PopUpType.DIALOG, PopUpTitle.DIALOG, "end");
        }
    }

    /**
     * Removes the added layouts, and setZOrderOnTop(false) puts the render surface back behind the
     * window's views.
     */
    public void dispose() {
        Game.s_instance.RemoveLayout();
        Game.s_renderView.setZOrderOnTop(false);
    }

    @Override
    public void OnPopUpEnd(PopUpResult res) {
        // Acts only on the popup tagged end, and only when OK was chosen. It then opens the
        // loading screen set up for SCREEN.OFFLINE_COTUONG and calls show_ad. Other popups, such
        // as the storage and file errors raised with a null tag, do nothing here.
        if ((res.getCallerName() == "end") && (res.getChosenIcon() == PopUpIcon.OK)) {
            Screen_Loading loadingScreen = new Screen_Loading();
            loadingScreen.initLoading(SCREEN.OFFLINE_COTUONG, false);
            Game.s_instance.setScreen(loadingScreen);
            Game.s_instance.show_ad();
        }
    }

    /*
     * --------------------------------------------Load from SDCard----------------------------------------------
     * */

    ListAdapter adapter;
    /**
     * Entries shown by the browser for the current folder; indexes match list rows. null shows one
     * placeholder row.
     */
    private Item[] fileList;
    private File path;
    /**
     * Name of the last tapped entry. During folder setup it briefly holds the replay folder's last
     * part.
     */
    private String chosenFile;
    /**
     * Folder names entered below the root so far. Each Up removes the last one and uses it to cut
     * path back.
     */
    ArrayList<String> pathParts = new ArrayList<String>();
    /**
     * True only at the root level, where no Up entry is added.
     */
    private Boolean firstLvl = true;

    /*
     * init to root path
     * */

    {
        // An instance initializer runs before any constructor body, so path starts at the external
        // storage root until init or a tap moves it.
        path = new File(Environment.getExternalStorageDirectory() + "");
    }

    /**
     * Rebuilds fileList for path: it creates the folder if needed, lists visible files and folders
     * with their icons, prepends Up below the root level, and in the replay folder reverses the
     * entries after the first.
     */
    private void loadFileList() {
        try {
            // mkdirs makes the folder chain if it is missing. A SecurityException is only logged,
            // and path.exists below decides whether anything is listed.
            path.mkdirs();
        } catch (SecurityException e) {
            Utils.Debug("unable to write on the sd card ");
        }
        if (path.exists()) {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    return (sel.isFile() || sel.isDirectory()) && !sel.isHidden();
                }
            };

            // File.list returns names in no guaranteed order. Each row's icon is fixed here:
            // file_icon by default, directory_icon for folders.
            String[] fList = path.list(filter);
            fileList = new Item[fList.length];
            for (int i = 0; i < fList.length; i++) {
                fileList[i] = new Item(fList[i], R.drawable.file_icon);
                //Convert into file path
                File sel = new File(path, fList[i]);
                if (sel.isDirectory()) {
                    fileList[i].icon = R.drawable.directory_icon;
                    Log.d("DIRECTORY", fileList[i].file);
                } else {
                    Log.d("FILE", fileList[i].file);
                }
            }
            // Below the root, entries shift right one place and an Up item, with no real file
            // behind it, takes index 0.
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
        // in the replay folder, reverse the order of all entries after the first
        if (fileList != null && path.getPath().contains("WelvoRioChess/Replays/CoTuong")) {
            // Example: with Up, a, b, c, d the loop runs for i = 1 and 2, swapping 1 with 4 and 2
            // with 3, giving Up, d, c, b, a. With four entries, (4 - 1) / 2 = 1 swaps only 1 and
            // 3. The contains test also matches any folder below the replay folder.
            for (int i = 1; i <= (fileList.length - 1) / 2; i++) {
                Item temp = fileList[i];
                fileList[i] = fileList[fileList.length - i];
                fileList[fileList.length - i] = temp;
            }
        }
    }


    /**
     * Lists path again and opens a new full-screen browser titled with the current path. Folder
     * and Up taps replace the dialog with a fresh one for the new path, and a file tap offers Load
     * or Delete.
     */
    protected void CreateBrowseFileDialog() {
        loadFileList();
        dlgBrowseFile = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
        dlgBrowseFile.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dlgBrowseFile.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Rect displayRectangle = new Rect();
        Window window = Game.s_instance.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        dlgBrowseFile.setContentView(R.layout.friend_list);

        ImageView imv_title = (ImageView) dlgBrowseFile.findViewById(R.id.imageView1);
        imv_title.setBackgroundResource(R.drawable.icon_load);

        TextView title = (TextView) dlgBrowseFile.findViewById(R.id.txtFriendListTitle);
        title.setText(path.getPath());

        ListView replayList = (ListView) dlgBrowseFile.findViewById(R.id.FriendList);
        // The adapter reads fileList and path each time a row is drawn, so rebuilding fileList and
        // notifying it is enough to refresh.
        ChessAdapter adapter = new ChessAdapter();
        replayList.setAdapter(adapter);
        replayList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int which, long id) {
                view.startAnimation(Utils.GetFlashAnimation());
                // A tap on the placeholder row, shown when fileList is null, does nothing.
                if (fileList == null) {
                    return;
                }
                chosenFile = fileList[which].file;
                // The Up row has no file behind it, so sel does not exist for it. A real folder is
                // tested first, so a folder actually named Up is opened rather than treated as
                // going up.
                File sel = new File(path + "/" + chosenFile);
                if (sel.isDirectory()) {
                    firstLvl = false;

                    // Adds chosen directory to list
                    pathParts.add(chosenFile);

                    fileList = null;
                    path = new File(sel + "");

                    dlgBrowseFile.cancel();
                    CreateBrowseFileDialog();
                    Utils.Debug(path.getAbsolutePath());
                } else if (chosenFile.equalsIgnoreCase("up") && !sel.exists()) {

                    // present directory removed from list
                    String s = pathParts.remove(pathParts.size() - 1);

                    // path modified to exclude present directory
                    path = new File(path.toString().substring(0,
                            path.toString().lastIndexOf(s)));
                    // Example: leaving ROOT/WelvoRioChess/Replays/CoTuong removes CoTuong, and the
                    // text before its last occurrence, ROOT/WelvoRioChess/Replays/, becomes the
                    // new path.
                    fileList = null;

                    // if there are no more directories in the list, then
                    // its the first level
                    if (pathParts.isEmpty()) {
                        firstLvl = true;
                    }
                    dlgBrowseFile.cancel();
                    CreateBrowseFileDialog();

                    Utils.Debug(path.getAbsolutePath());

                } else {

                    // Tapping a file opens a two-item menu anchored to its row: action 0 loads it
                    // as a replay and action 1 deletes it.
                    QuickAction mQA = new QuickAction(m_gamemenuView.getContext(), 1);
                    mQA.addActionItem(new ActionItem(0, Text.pool[310], Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
                    mQA.addActionItem(new ActionItem(1, Text.pool[60], Game.s_instance.getResources().getDrawable(R.drawable.daucham)));

                    mQA.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(QuickAction source, int pos, int actionId) {
                            switch (actionId) {
                                case 0:
                                    // Load the chosen replay file: header, two player names, then 16-bit little-endian moves
                                    try {
                                        // The browser closes before reading. On a bad header an
                                        // error popup appears and the board keeps its earlier
                                        // game.
                                        dlgBrowseFile.cancel();
                                        FileInputStream f = new FileInputStream(sel);
                                        boolean isOK = true;
                                        // Each byte read is compared with one header character.
                                        // End of file reads as -1 and never matches, so a file
                                        // shorter than the header fails too.
                                        for (char d : "LVClassicReplay".toCharArray()) {
                                            if (d != f.read()) {
                                                isOK = false;
                                                break;
                                            }
                                        }

                                        if (!isOK) {
                                            Game.s_instance.ShowPopUp(Text.pool[123], Text.pool[124], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
                                        } else {
                                            // The host name comes first, then the opponent, both
                                            // in the form Utils.ReadStringFromFile reads.
                                            m_stHostName = Utils.ReadStringFromFile(f);
                                            m_stOppName = Utils.ReadStringFromFile(f);
                                            ArrayList<Integer> moveList = new ArrayList<Integer>();
                                            while (true) {
                                                // Example: bytes 0x34 then 0x12 give (0x12 << 8) +
                                                // 0x34 = 0x1234. Reading stops at end of file, and
                                                // an odd final byte is dropped.
                                                int b1 = f.read();
                                                if (b1 != -1) {
                                                    int b2 = f.read();
                                                    if (b2 != -1) {
                                                        moveList.add((b2 << 8) + b1);
                                                    } else {
                                                        break;
                                                    }
                                                } else {
                                                    break;
                                                }
                                            }

                                            f.close();

                                            // LoadGame runs here on the UI thread and restarts the
                                            // replay at the opening position with the names just
                                            // read.
                                            LoadGame(moveList);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1:
                                    // Delete the chosen file and refresh the list
                                    boolean deleted = sel.delete();
                                    Utils.Debug("delete file " + path + "/" + chosenFile + " " + deleted);
                                    loadFileList();
                                    ChessAdapter adap = (ChessAdapter) replayList.getAdapter();
                                    if (adap != null) {
                                        adap.notifyDataSetChanged();
                                    } else {
                                        replayList.setAdapter(new ChessAdapter());
                                    }
                                    break;
                            }
                        }
                    });

                    mQA.show(view);
                }
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dlgBrowseFile.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dlgBrowseFile.show();
        dlgBrowseFile.getWindow().setAttributes(lp);

        dlgBrowseFile.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Feeds the browser list from fileList and path: one row per entry, or a single placeholder
     * row with Text.pool[370] when fileList is null.
     */
    public class ChessAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fileList == null ? 1 : fileList.length;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A row view passed in by the ListView is reused, so each branch sets the visibility
            // and content of the fields it needs.
            if (convertView == null) {
                v = Game.s_instance.getLayoutInflater().inflate(R.layout.rank_layout_item, null);
            }
            TextView txtRank = (TextView) v.findViewById(R.id.txt_rank);
            TextView txtName = (TextView) v.findViewById(R.id.txt_rankName);
            TextView txtExp = (TextView) v.findViewById(R.id.txt_rankExp);
            ImageView img_level = (ImageView) v.findViewById(R.id.img_rankLevel);
            if (fileList != null) {
                txtRank.setVisibility(View.GONE);
                txtName.setVisibility(View.VISIBLE);
                v.setBackgroundResource(R.drawable.button_s);
                File file = new File(path + "/" + fileList[position].file);
                txtName.setText(file.getName());
                // The time shown is the file's last-modified date. For the Up row the File points
                // at nothing, so its time label is hidden.
                txtExp.setText(Utils.getTimeFormat(new Date(file.lastModified())));
                if (file.getName().equals("Up")) {
                    txtExp.setVisibility(View.INVISIBLE);
                }
                img_level.setVisibility(View.GONE);
                txtName.setCompoundDrawablesWithIntrinsicBounds(fileList[position].icon, 0, 0, 0);
                // Converts 5 dp to pixels, rounding to nearest. At density 1.5 it is 5 * 1.5 + 0.5
                // = 8.0, giving 8; at 2.0 it is 10.5, giving 10.
                int dp5 = (int) (5 * Game.s_instance.getResources().getDisplayMetrics().density + 0.5f);
                txtName.setCompoundDrawablePadding(dp5);

            } else {
                txtName.setText(Text.pool[370]);

                img_level.setVisibility(View.GONE);
                txtExp.setVisibility(View.GONE);
                txtRank.setVisibility(View.GONE);
                v.setBackgroundDrawable(null);
            }

            return v;
        }

        @Override
        public Object getItem(int position) {
            // Positions map straight to fileList indexes, matching the click listener's use of
            // which.
            return fileList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * One browser row: the entry name relative to path and the drawable resource id shown beside
     * it.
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
