package vn.com.welvorio.CC;

import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import java.util.ArrayList;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Graphics;
import vn.com.welvorio.framework.Music;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * Online game screen for the capsize variant. While waiting for a game, phase 5 or 6 draws a
 * holding screen; otherwise drawing follows m_CapsizeState.
 */
public class Screen_OnlineCapsizeGame extends OnlineScreen {
    private static byte[] rsData;
    private volatile int phase;

    private static final FrameImage PIECES = new FrameImage(
            (Pixmap) Assets.pool[17],
            CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
    /**
     * The ZOOM_* frames exist only when Game.s_iScreenSize is 0 and are null otherwise, so Zoom()
     * must only be called on that screen size.
     */
    private static final FrameImage ZOOM_PIECES = (Game.s_iScreenSize == 0) ?
            new FrameImage((Pixmap) Assets.pool[18], CC.s_layout.GetPieceSizeZoom(), CC.s_layout.GetPieceSizeZoom())
            : null;
    private static final FrameImage SELECT = new FrameImage((Pixmap) Assets.pool[21],
            CC.s_layout.GetSelectFrameW(), CC.s_layout.GetSelectFrameH());
    private static final FrameImage ZOOM_SELECT = (Game.s_iScreenSize == 0) ?
            new FrameImage((Pixmap) Assets.pool[22])
            : null;
    private static final FrameImage AIM_FRAME = new FrameImage((Pixmap) Assets.pool[0],
            CC.s_layout.GetSelectFrameW(), CC.s_layout.GetSelectFrameH());
    private static final FrameImage ZOOM_AIM_FRAME = (Game.s_iScreenSize == 0) ?
            new FrameImage((Pixmap) Assets.pool[1])
            : null;
    private static final FrameImage CHECK_EFF = new FrameImage((Pixmap) Assets.pool[6]);
    private static final FrameImage ZOOM_CHECK_EFF = (Game.s_iScreenSize == 0) ?
            new FrameImage((Pixmap) Assets.pool[7])
            : null;
    private static final FrameImage FLIP = new FrameImage((Pixmap) Assets.pool[13]);
    private static final FrameImage ZOOM_FLIP = (Game.s_iScreenSize == 0) ?
            new FrameImage((Pixmap) Assets.pool[14])
            : null;

    private int left;
    private int top;
    private int width;
    private int height;
    private int squareWidth;
    private int squareHeight;
    private FrameImage pcFrame;
    private int responseSound;
    private int sqSelected, sqAim;
    private int currX, currY;
    private int cursorX, cursorY;
    private boolean moveFlag;
    private short flag;
    private byte[] temp;
    private boolean m_isZoom;
    private FrameImage frSelect;
    private FrameImage frAim;
    private FrameImage frFlip;
    private FrameImage frCheckEff;
    private int mvLast;
    private CapsizeChess m_Pos;
    private boolean m_isFastMove;
    int[][] m_aiLastSquareState;
    boolean[][] m_abLastCapsizedState;
    private CapsizeState m_CapsizeState;
    private Pixmap imgBoard;
    private Pixmap imgPre;
    private Pixmap imgCurr;
    private Pixmap imgCapsizePiece;
    private ArrayList<Integer> m_lstCapturedPiece;
    private IMessage m_msgOppMove;
    private int result;
    private Sound m_sndNewGame;
    private Sound m_sndSelect;
    private Sound m_sndMove;
    private Sound m_sndCheck;
    private Music m_sndEndGame;
    public int level;
    public boolean flipped;
    private Undo undo;
    private String m_strHostName;
    private String m_strOppName;
    public boolean m_HasbeenKicked;

    public Cons.PosInTable m_MyPos;


    public enum CapsizeState implements Screen.State {
        NULL, GET_INFO, PLAYING, MOVE_PIECE, FLIP_CAPTURED_PIECE, SHOW_CAPSIZED_PIECE, FLIP_PIECE, SHOW_RESULT, WAIT_FOR_END_GAME;
    }

    /**
     * Sets every field to its starting value for a fresh game. It loads the unzoomed assets and
     * places the board from the current screen size.
     */
    private void initVar() {
        m_isZoom = false;

        // A saved value of exactly "1" turns fast move on. A missing value or any other value
        // leaves it off.
        String how_to_move = Game.s_instance.LoadGame("CCHowToMove", null);
        if (how_to_move != null && how_to_move.equals("1"))
            m_isFastMove = true;
        else
            m_isFastMove = false;
        pcFrame = new FrameImage((Pixmap) Assets.pool[17],
                CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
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
        // The frame height is taken from the image width, so each effect frame is a square cut
        // from the strip.
        frCheckEff = new FrameImage(imgCheckEff, imgCheckEff.getWidth(), imgCheckEff.getWidth());
        frCheckEff.setScript(new int[]{0, 1, 2, 3}, 0, 120, 0);

        width = Game.s_iSCREEN_W;
        // GetBoardOffsetY is added to the height used for centring, so the board sits that much
        // lower than the true screen centre.
        height = Game.s_iSCREEN_H + CC.s_layout.GetBoardOffsetY();
        squareWidth = CC.s_layout.GetSquareWidth();
        squareHeight = CC.s_layout.GetSquareHeight();
        // Centres the board, then adds the layout offset. For example, a 480 px screen and a 450
        // px board give 15 plus GetBoardLeft().
        left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeft();
        top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTop();

        m_sndNewGame = (Sound) Assets.pool[28];
        m_sndSelect = (Sound) Assets.pool[29];
        m_sndMove = (Sound) Assets.pool[27];
        m_sndCheck = (Sound) Assets.pool[26];
        // Any end-game music still playing from an earlier game is stopped before the field is
        // replaced.
        if (m_sndEndGame != null && m_sndEndGame.isPlaying()) {
            m_sndEndGame.stop();
        }
        try {
            // If loading the music fails, m_sndEndGame stays null, so callers must check for null
            // before using it.
            m_sndEndGame = new Music((AssetFileDescriptor) Assets.pool[24]);
        } catch (Exception e) {
            m_sndEndGame = null;
        }

        responseSound = -999;
        moveFlag = false;
        currY = -1;
        currX = -1;
        flag = -1;
        temp = new byte[256];
        m_Pos = new CapsizeChess();
        // The board is 10 rows by 9 columns and is indexed [row][column], matching the j/i loops
        // in paint.
        m_aiLastSquareState = new int[10][9];
        m_abLastCapsizedState = new boolean[10][9];
        result = -1;
        m_CapsizeState = CapsizeState.NULL;
        phase = 0;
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
     * Switches to the zoomed assets and square sizes, then places the board again. The static
     * frames are shared, so their scripts are set again on every switch.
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
        squareWidth = CC.s_layout.GetSquareWidthZoom();
        squareHeight = CC.s_layout.GetSquareHeightZoom();
        left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeftZoom();
        top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTopZoom();
    }

    /**
     * Restores the normal assets and layout that initVar sets up.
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
     * Clears the selection and move state before the next game. Only seated players send IS_READY;
     * observers just wait. Phase 5 makes paint show the waiting screen.
     */
    public void reset() {
        responseSound = -999;
        moveFlag = false;
        currY = -1;
        currX = -1;
        // The keyboard cursor starts at column 7, row 7.
        cursorY = 7;
        cursorX = 7;

        mvLast = -1;
        sqSelected = -1;
        sqAim = -1;

        if (m_MyPos != Cons.PosInTable.OBSERVERS) {
            Client.SendMessage(Protocol.IS_READY);
        }
        phase = 5;

    }

    @Override
    public void paint(Canvas canvas, float deltaTime) {
        Utils.DrawBackground();
        if (phase == 6 || phase == 5) {
            // The waiting screen shows the bare board with an animated frame centred in the gap
            // above it.
            Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2, (height - imgBoard.getHeight()) / 2, 0);
            int x = (width - frSelect.GetFrameWidth(0)) / 2;
            int y = ((height - imgBoard.getHeight()) / 2 - frSelect.GetFrameHeight(0)) / 2;
            frSelect.GetCurrFrame();
            frSelect.playScript(canvas, x, y);
            // Observers also get a second copy of the frame, centred in the gap below the board.
            if (m_MyPos == Cons.PosInTable.OBSERVERS) {
                y = imgBoard.getHeight() + (height - imgBoard.getHeight()) / 2 +
                        ((height - imgBoard.getHeight()) / 2 - frSelect.GetFrameHeight(0)) / 2;
                frSelect.playScript(canvas, x, y);
            }
            return;
        }

        switch (m_CapsizeState) {
            case PLAYING:
                DrawBoard(canvas);
                DrawGUI(canvas);
                // touch type 2: finger is being dragged
                if (Screen.s_isTouchVisualAssist && m_TouchEvent != null && m_TouchEvent.type == 2) {
                    // Adding half a square before dividing rounds to the nearest intersection. For
                    // example, with a 40 px square, 61 px past left gives (61+20)/40 = 2.
                    int cursorX = (m_TouchEvent.x - left + squareWidth / 2) / squareWidth;
                    int cursorY = (m_TouchEvent.y - top + squareHeight / 2) / squareHeight;
                    // The guide lines are drawn only when the touch maps to a square inside the 9
                    // by 10 grid.
                    if (cursorX >= 0 && cursorY >= 0 && cursorX <= 8 && cursorY <= 9) {
                        // The colour works out to 0xFF00FF00.
                        Graphics.drawLine(canvas, m_TouchEvent.x, 0, m_TouchEvent.x, Game.s_iSCREEN_H, (0xff00 << 16) + 0xff00);
                        Graphics.drawLine(canvas, 0, m_TouchEvent.y, Game.s_iSCREEN_W, m_TouchEvent.y, (0xff00 << 16) + 0xff00);
                    }
                }
                break;

            case MOVE_PIECE:
                paint_move_piece(canvas);
                break;

            // First stage of a capsize reveal. It draws the previous position without the
            // destination piece and plays the flip animation at the destination.
            case FLIP_CAPTURED_PIECE: {
                int sqSrc = CapsizeChess.SRC(mvLast);
                int sqDst = CapsizeChess.DST(mvLast);

                Graphics.drawPixmap(canvas, imgBoard,
                        (width - imgBoard.getWidth()) / 2,
                        (height - imgBoard.getHeight()) / 2, 0);

                for (int j = 0; j < 10; ++j)
                    for (int i = 0; i < 9; ++i)
                        if (m_aiLastSquareState[j][i] != 0 &&
                                CapsizeChess.COORD_XY(i, j) != sqDst) {
                            // When the board is flipped, columns and rows are mirrored so the
                            // player's own side stays at the bottom.
                            int sqX = flipped ? CapsizeChess.FLIP_HORIZONAL(i) : i;
                            int sqY = flipped ? CapsizeChess.FLIP_VERTICAL(j) : j;
                            int x = left + sqX * squareWidth;
                            int y = top + sqY * squareHeight;
                            int index = m_aiLastSquareState[j][i];

                            if (m_abLastCapsizedState[j][i] == true) {
                                // Face-down pieces are centred using the image width on both axes,
                                // so the image is treated as square.
                                Graphics.drawPixmap(canvas, imgCapsizePiece,
                                        x - imgCapsizePiece.getWidth() / 2,
                                        y - imgCapsizePiece.getWidth() / 2, 0);

                            } else {
                                DrawPiece(canvas, index, x, y);
                            }
                        }
                // The flip animation is placed in screen space, so a flipped board mirrors the
                // squares before they are turned into pixels.
                if (flipped) {
                    sqSrc = CapsizeChess.SQUARE_FLIP(sqSrc);
                    sqDst = CapsizeChess.SQUARE_FLIP(sqDst);
                }
                int xDst = left + CapsizeChess.GET_X(sqDst) * squareWidth;
                int yDst = top + CapsizeChess.GET_Y(sqDst) * squareHeight;

                // playScript returns false once the animation has finished. The next stage holds
                // the revealed piece on screen for 500 ms.
                if (!frFlip.playScript(canvas,
                        xDst - frFlip.GetFrameWidth(0) / 2,
                        yDst - frFlip.GetFrameWidth(0) / 2)) {
                    Utils.SetTimer(500);
                    m_CapsizeState = CapsizeState.SHOW_CAPSIZED_PIECE;
                }
            }
            break;

            // Second stage of the reveal. It shows the real piece at the destination, taken from
            // m_RandomPos, until the timer runs out, then moves on to MOVE_PIECE.
            case SHOW_CAPSIZED_PIECE: {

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

                                    // m_RandomPos is a flat row-major list. For example, row 2,
                                    // column 3 gives 2*9+3 = 21.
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

            // Final flip of the moving piece. It skips both the source and destination squares and
            // animates at the current pixel position (currX, currY).
            case FLIP_PIECE: {
                int sqSrc = CapsizeChess.SRC(mvLast);
                int sqDst = CapsizeChess.DST(mvLast);

                Graphics.drawPixmap(canvas, imgBoard,
                        (width - imgBoard.getWidth()) / 2,
                        (height - imgBoard.getHeight()) / 2, 0);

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
                if (!frFlip.playScript(canvas,
                        currX - frFlip.GetFrameWidth(0) / 2,
                        currY - frFlip.GetFrameWidth(0) / 2)) {
                    // Resetting currX and currY to -1 marks that no animation position is active.
                    currX = -1;
                    currY = -1;

                    result = m_Pos.GetResult();

                    // A result of -1 means the game goes on. The move is then confirmed with the
                    // check or move sound, and input is handed back.
                    if (result == -1) {

                        if (m_Pos.IsCheck(m_Pos.currSide))
                            m_sndCheck.play();
                        else
                            m_sndMove.play();
                        m_CapsizeState = CapsizeState.PLAYING;

                        // An opponent move that arrived during the animation is handled now, so
                        // the board does not change while an animation is still playing.
                        if (m_msgOppMove != null) {
                            HandleMessage(m_msgOppMove);
                            m_msgOppMove = null;
                        }
                    }
                    else {
                        // If SHOW_RESULT has already been reached, it is kept; otherwise the
                        // screen waits for the end-of-game message.
                        if (m_CapsizeState != CapsizeState.SHOW_RESULT) {
                            m_CapsizeState = CapsizeState.WAIT_FOR_END_GAME;

                        }
                    }
                }
            }
            break;

            // SHOW_RESULT falls through, so it draws exactly what WAIT_FOR_END_GAME draws.
            case SHOW_RESULT:

            case WAIT_FOR_END_GAME:
                DrawBoard(canvas);
                DrawGUI(canvas);
                break;
        }

        // Guide lines are drawn only in PLAYING while a finger is being dragged (touch type 2).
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
}
