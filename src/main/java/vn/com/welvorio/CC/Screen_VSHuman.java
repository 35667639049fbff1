/*
 * Runs a two-player game on a 9-by-10 grid of intersections, with both sides moved by touch on one
 * device and the rules held in search.pos. OnTouch turns a touch-up into a grid cursor, and
 * clickSquare either selects a piece of the side to move or hands a move to addMove, which plays
 * it, records it in m_MoveList and m_CaptureMove, and starts a slide animation. paint runs every
 * frame: while moveFlag is set it draws the slide from the pre-move snapshot in temp, then
 * responseMove checks for mate, repetition or the move limit and can move phase to PHASE_EXITTING,
 * which ends in ShowResult. Dialogs and the menu are built on the UI thread through runOnUiThread
 * and talk to the frame loop through shared fields such as phase and isReset. Unfinished games are
 * stored as '|'-separated text by saveGame, read back by LoadGame and replayed by reset, and
 * finished games can be written to a replay file by SaveReplay.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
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
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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
import vn.com.welvorio.framework.SaveLoadData;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;

public class Screen_VSHuman extends Screen implements Runnable,Cons
{
	/**
	 * Kinds passed to drawSquare: POINTER and POINTER2 mark the cursor square, SELECTED the
	 * picked-up piece, and PRE_POS and CURR_POS the source and destination of mvLast.
	 */
	private static final short POINTER 			= 0;
	private static final short POINTER2 			= 1;
	private static final short SELECTED 			= 2;
    private static final short PRE_POS   			= 3;
    private static final short CURR_POS  			= 4;

    /**
     * Codes held in responseSound; in this class it only takes RESP_MOVE, RESP_CAPTURE or
     * RESP_CHECK (set by addMove) or -999, meaning nothing is pending.
     */
    private static final int RESP_CLICK  			= 0;
    private static final int RESP_ILLEGAL  			= 1;
    private static final int RESP_MOVE  			= 2;
    private static final int RESP_MOVE2      		= 3;
    private static final int RESP_CAPTURE      		= 4;
    private static final int RESP_CAPTURE2      	= 5;
    private static final int RESP_CHECK      		= 6;
    private static final int RESP_CHECK2      		= 7;
    private static final int RESP_WIN      			= 8;
    private static final int RESP_DRAW      		= 9;
    private static final int RESP_LOSS      		= 10;

	
	/**
	 * STARTING plays the new-game sound on the next frame, WAITING accepts touches and undo,
	 * EXITTING counts frames before ShowResult, and SHOWRESULT leaves the result dialog up;
	 * PHASE_THINKING switches board drawing to temp.
	 */
	private static final int
		PHASE_STARTING 								= 0,
		PHASE_WAITING  								= 1, 
		PHASE_THINKING 								= 2, 
		PHASE_EXITTING 								= 3,
		PHASE_SHOWRESULT 							= 4;
	
	private Pixmap								imgBoard;
	private Pixmap								imgPre;
	private Pixmap								imgCurr;
    private Pixmap								imgBG;
	private FrameImage 							frSelect;
	private FrameImage 							pcFrame;
    private FrameImage 							pcFrame2;
    private FrameImage							frCheckEff;
    private FrameImage							frCheckEff2;
	private int                      			squareWidth;
	private int                      			squareHeight;
	/**
	 * Volatile because the undo click handler reads it on the UI thread while paint writes it on
	 * the frame loop.
	 */
	private volatile int						 phase;
	public boolean             					m_isShow;
	private boolean             				res;
	public boolean             					flipped;
	private int                      			height;
	private int                      			left;
	private int                      			top;
	/**
	 * Board index of the picked-up piece, or 0 when nothing is selected.
	 */
	private int                              	sqSelected;
	/**
	 * Code of the last move played, or 0 when there is none; paint_move_piece animates this move.
	 */
	private int                      			mvLast;
	/**
	 * Static 512-byte save block. Index 0 is set to 0 when a game ends, 16 holds flipped, 18 holds
	 * level, 21 holds the language, and 256..511 receive a board copy from getResult.
	 */
	private static byte[] 						rsData;
	private boolean 							isAddButton;
	private boolean 						    isReset;
	private Music								m_sndEndGame;
	
	private short 								anime;
	
	/**
	 * Screen position of the sliding piece, or -1 before the first animation frame; currY is also
	 * reused as a frame counter in PHASE_EXITTING.
	 */
	private int currY;
	/**
	 * Grid coordinates of the last tapped intersection, with columns 0..8 and rows 0..9 as
	 * computed in OnTouch.
	 */
	private int currX, cursorX, cursorY;
	private int width;
	private int cursorX2;
	private int cursorY2;
	private long timeStart;
	private long time1;
	private short flag;
	private Search search;
	private int responseSound;

    /**
     * Snapshot of search.pos.squares[0..255] taken just before a move, so the animation and
     * PHASE_THINKING drawing show the pre-move board.
     */
    private  byte[] temp;							
    
    private boolean bLoaded;
	/**
	 * Every move played, in order; saving, replay files, reset replays and undo all read it.
	 */
	private ArrayList<Integer> m_MoveList;
	/**
	 * Maps a move's index in m_MoveList to the piece code it captured, only for capturing moves,
	 * so undo can put that piece back.
	 */
	HashMap<Integer,Integer> m_CaptureMove;
    public String m_strHostName;
    public String m_strOppName;
    private Dialog m_dlgInputPlayerName;
    private Dialog m_dlgResult;
    private View m_gamemenuView;
    private String message;
    public int level;
    private Sound m_sndNewGame;
    private Sound m_sndMove;
    private Sound m_sndSelect;
    private Sound m_sndCheck;
    /**
     * True while a move is sliding; paint then draws only the animation, and OnTouch ignores
     * input.
     */
    private boolean moveFlag;
   
    private long timeDrawTime;
    public static boolean end_thread 	= false;
	/**
	 * Loads the images for the current screen size. It must run before initVar, which centres the
	 * grid using imgBoard's size.
	 */
	public void init()
	{
		try
		{
			// Scaled to the full screen so it can be drawn at 0,0 as each frame's background.
			imgBG = new Pixmap(Utils.getResizedBitmap(BitmapFactory.decodeResource(Game.s_instance.getResources(), R.drawable.background), Game.s_iSCREEN_W, Game.s_iSCREEN_H), Pixmap.PixmapFormat.ARGB4444);
		}
		catch(OutOfMemoryError e)
		{
			throw e;
		}
		
		
		// Screen size 0 takes the zoomed asset set and the layout's zoom sizes, and any other size
		// takes the regular set; both branches fill the same fields.
		if (Game.s_iScreenSize == 0)
		{
			Pixmap imgPiece = (Pixmap) Assets.pool[18];
			pcFrame = new FrameImage(imgPiece, CC.s_layout.GetPieceSizeZoom(), CC.s_layout.GetPieceSizeZoom());
			// The second piece sheet is the same image passed through Utils.rotate with 180, and
			// drawSquarebyFrame reads its frames in reverse order.
			imgPiece = new Pixmap(Utils.rotate(imgPiece.bitmap, 180), Pixmap.PixmapFormat.ARGB8888);
			pcFrame2 = new FrameImage(imgPiece,CC.s_layout.GetPieceSizeZoom(), CC.s_layout.GetPieceSizeZoom());
	        imgBoard	= (Pixmap) Assets.pool[3];
	        imgPre	= (Pixmap) Assets.pool[20];
	        imgCurr	= (Pixmap) Assets.pool[12];
	        frSelect	= new FrameImage((Pixmap) Assets.pool[22]); 
	        frSelect.setScript(new int[] {0, 1, 2, 3, 4, 5, 6, 7}, 0, 120,0); 
	        
	        Pixmap imgEff	= (Pixmap) Assets.pool[7];
	        // Each check-effect frame is cut as a square whose side is the image's width.
	        frCheckEff	= new FrameImage(imgEff,imgEff.getWidth(),imgEff.getWidth()); 
	        frCheckEff.setScript(new int[] {0, 1, 2, 3}, 0, 120,0); 
	        
	        imgEff	= new Pixmap(Utils.rotate(imgEff.bitmap, 180),Pixmap.PixmapFormat.ARGB8888);
	        frCheckEff2	= new FrameImage(imgEff,imgEff.getWidth(),imgEff.getWidth()); 
	        frCheckEff2.setScript(new int[] {0, 1, 2, 3}, 0, 120,0);
			

		} 
		else
		{
			Pixmap imgPiece = (Pixmap) Assets.pool[17];
			pcFrame = new FrameImage(imgPiece, CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
			imgPiece = new Pixmap(Utils.rotate(imgPiece.bitmap, 180), Pixmap.PixmapFormat.ARGB8888);
			pcFrame2 = new FrameImage(imgPiece,CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
	        imgBoard	= (Pixmap) Assets.pool[2];
	        imgPre	= (Pixmap) Assets.pool[19];
	        imgCurr	= (Pixmap) Assets.pool[11];
	        frSelect	= new FrameImage((Pixmap) Assets.pool[21],CC.s_layout.GetSelectFrameW(), CC.s_layout.GetSelectFrameH()); 
	        frSelect.setScript(new int[] {0, 1, 2, 3, 4, 5, 6, 7}, 0, 120,0); 
	        Pixmap imgEff	= (Pixmap) Assets.pool[6];
	        frCheckEff	= new FrameImage(imgEff,imgEff.getWidth(),imgEff.getWidth()); 
	        frCheckEff.setScript(new int[] {0, 1, 2, 3}, 0, 120,0); 
	        
	        imgEff	= new Pixmap(Utils.rotate(imgEff.bitmap, 180),Pixmap.PixmapFormat.ARGB8888);
	        frCheckEff2	= new FrameImage(imgEff,imgEff.getWidth(),imgEff.getWidth()); 
	        frCheckEff2.setScript(new int[] {0, 1, 2, 3}, 0, 120,0); 
			
		}
		// While isAddButton is false, update adds the menu layout; isReset is raised later by the
		// AGAIN menu item.
		this.isAddButton = false;
		this.isReset = false;
		initVar();
		initSound();
	}
	
	private void initVar()
	{
		width = Game.s_iSCREEN_W;
		// The layout's board offset is folded into height, so the board image and the grid origin
		// both move down by half of it; for example, an offset of 40 lowers them by 20 pixels.
		height = Game.s_iSCREEN_H + CC.s_layout.GetBoardOffsetY();
	
		if(Game.s_iScreenSize ==0)
		{
			squareWidth = CC.s_layout.GetSquareWidthZoom();
			squareHeight = CC.s_layout.GetSquareHeightZoom();
			// left and top are the screen position of grid column 0 and row 0: the centred board
			// corner plus a layout offset. For example, with width 720, a board 640 wide and an
			// offset of 30, left = 40 + 30 = 70.
			left	= (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeftZoom();
			top	= (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTopZoom();
		
		}
		else
		{
			squareWidth = CC.s_layout.GetSquareWidth();
			squareHeight = CC.s_layout.GetSquareHeight();
			left	= (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeft();
			top	= (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTop();
		}
        // Default names that SaveReplay writes when the name dialog's fields are left empty.
        m_strHostName = "Player1"; 
        m_strOppName = "Player2"; 
		responseSound = -999; 
		moveFlag = false;
		currY	= -1;
		currX	= -1;
		timeStart 			= 0;
		flag 				= -1;
        temp = new byte[256];        
		res = true; 
		
		anime			= 0;
		search = new Search();
		
		search.pos = new Position(); 
		
		phase = PHASE_STARTING; 
		bLoaded = false;
		bLoaded = true;
		time1 = 0;
        m_MoveList = new ArrayList<Integer>();
        m_CaptureMove = new HashMap<Integer, Integer>();
		// Because rsData is static, this replaces the block seen by every instance.
		rsData = new byte[512];
		level = 0;
		flipped	= false;
	}
	
	/**
	 * Takes the short sounds from the asset pool and rebuilds the end-game music, first stopping
	 * any previous music that is still playing.
	 */
	private void initSound()
	{
		m_sndNewGame = (Sound) Assets.pool[28];
		m_sndSelect = (Sound) Assets.pool[29];
		m_sndMove = (Sound) Assets.pool[27];
		m_sndCheck = (Sound) Assets.pool[26];
		if (m_sndEndGame != null && m_sndEndGame.isPlaying())
			m_sndEndGame.stop();
		
		try 
		{
			// If the music cannot be built, m_sndEndGame stays null; ShowResult and dispose check
			// for that.
			m_sndEndGame = new Music((AssetFileDescriptor) Assets.pool[24]);
		} 
		catch (Exception e)
		{
			m_sndEndGame = null;
		}
	}

    /**
     * Restores a game saved by saveGame: the data block goes into rsData and the moves into
     * m_MoveList. reset must run afterwards, because reset is what replays m_MoveList onto the
     * board.
     */
    public void LoadGame()
    {
        String str = Game.s_instance.LoadGame("CCVSHumanData",null);
        String value = "";
        int index = 0;
        // Each '|' ends a decimal token, and characters after the last '|' are dropped; for
        // example, "3|-1|" gives rsData[0]=3 and rsData[1]=-1. Byte.parseByte throws on a token
        // outside -128..127, and more than 512 tokens run past rsData.
        for (char c : str.toCharArray()) 
    	{
    		if(c == '|')
    		{
    			rsData[index++] = Byte.parseByte(value);
    			value = "";
    		}
    		else
    		{
    			value = value + c;
    		}
    	}
        flipped = rsData[16] != 0;
        // Clamped to 0..2, so a stored 5 loads as 2 and -1 loads as 0.
        level = Math.min(Math.max(0, rsData[18]),2);
        
        str = Game.s_instance.LoadGame("CCVSHumanReplay",null);
        value = "";
        for (char c : str.toCharArray()) 
    	{
    		if(c == '|')
    		{
    			// Moves are appended to whatever m_MoveList already holds.
    			m_MoveList.add(Integer.parseInt(value));
    			value = "";
    		}
    		else
    		{
    			value = value + c;
    		}
    	}
        // Both keys are cleared once read, so a saved game is restored only once.
        Game.s_instance.Clear("CCVSHumanData", SaveLoadData.Type.STRING);
        Game.s_instance.Clear("CCVSHumanReplay", SaveLoadData.Type.STRING);
    }
	/**
	 * Writes nothing when no move has been played. Otherwise it puts flipped, level and language
	 * into rsData, then stores all 512 bytes and the move list as 'value|' text that LoadGame
	 * parses back.
	 */
	public void saveGame ()
	{
        if (m_MoveList.size()>0)
        {
        	Utils.Debug("Do save");
            rsData[16] = (byte)(flipped?1:0);
            rsData[18] = (byte)(level);
            rsData[21] = (byte)(Text.GetCurrLanguage());
            String str = "";
            for (byte b : rsData) 
        	{
        		// A 512-byte block gives 512 tokens, for example "0|1|0|...".
        		str = str + b + '|';
        	}
            Game.s_instance.SaveGame("CCVSHumanData", str);
            str = "";
            for (int m_Move : m_MoveList) 
            {
            	str = str + m_Move + '|';
            }
            Game.s_instance.SaveGame("CCVSHumanReplay",str);
        }
	}
	
	/**
	 * Returns the board to the startup position. If m_MoveList already holds moves, as after
	 * LoadGame, it replays them so a resumed game continues where it was saved.
	 */
	public void reset()
	{
		responseSound = -999;
		moveFlag = false;
		currY	= -1;
		currX	= -1; 
		cursorY	= 7;
		cursorX	= 7;
		mvLast	= 0;
		sqSelected	= 0;
		res = true; 
		// Both branches start from the same startup FEN; only the second replays moves.
		if(m_MoveList.size()==0)
		{
	        search.pos.fromFen(Position.STARTUP_FEN[0]);
	        byte[] temp = new byte[512]; 
	        for(int i= 0;i<512;i++)
	        {
	            if (i<256)
	                temp[i] = rsData[i];
	                
	            else

	                temp[i] =  search.pos.squares[i-256];
	        }
	     }
	     else
         {
			 search.pos.fromFen(Position.STARTUP_FEN[0]);
			 byte[] temp = new byte[512]; 
		        for(int i= 0;i<512;i++)
		        {
		            if (i<256)
		                temp[i] = rsData[i];
		                
		            else

		                temp[i] =  search.pos.squares[i-256];
		        }
		        // Replay the saved moves, remembering captured pieces by move index for undo
		        int moveIndex = 0;
		        for (int m_Move : m_MoveList) 
		        {
		        	int MV = m_Move;
					// The destination piece is read before makeMove, as in addMove, so undo can
					// also restore captures made by replayed moves.
					int pc = search.pos.squares[Position.DST(MV)];
					search.pos.makeMove(MV);
					if (pc>0)
					{
						m_CaptureMove.put(moveIndex, pc);
					}
					moveIndex++;
		        }
		      
        }
        // The next paint plays the new-game sound and may call responseMove to check a resumed
        // game for its end.
        phase = PHASE_STARTING; 
		
	}
	
	/**
	 * Draws one frame and advances the phase machine. End-of-game checks for a move run here, only
	 * after that move's animation has finished.
	 */
	public void paint(Canvas canvas ,float deltaTime)
	{
		// During the slide only the animation is drawn, and no state checks run until moveFlag
		// drops.
		if (moveFlag)
		{
			paint_move_piece(canvas);
		}
		else
		{
			// A move has finished sliding, so the result is checked now; resetting responseSound
			// makes this happen once per move.
			if(responseSound == RESP_MOVE || responseSound == RESP_CAPTURE || responseSound == RESP_CHECK)
			{
				responseMove();
				responseSound = -999;
			}
		    // In PHASE_THINKING with flag at -1, the board is not drawn and only drawClock(canvas)
		    // runs.
		    if(!(phase == PHASE_THINKING && flag == -1))
			{
		    	if(phase == PHASE_STARTING)
		    	{
		    		m_sndNewGame.play();
		    		phase = PHASE_WAITING;
		    		// True when side 0 is to move on a flipped board, or side 1 on an unflipped
		    		// one; the game end is then checked and this frame is not drawn.
		    		if(search.pos.sdPlayer == 0?flipped:!flipped)
		            {
		               responseMove();
		               return;
		            }
		    	}
		    	
		    	if (phase == PHASE_THINKING)
		    	{
		    		
		    	}
		        //DRAW INTERFACE
		        Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
		        drawClock(canvas,time1);
		        
		        //DRAW FRAME
		        Graphics.drawPixmap(canvas, imgBoard,  (width - imgBoard.getWidth())/2, (height - imgBoard.getHeight())/2, 0);
		     
		        //DRAW PIECE ALL
		    
		        int sq,pc;
		        // All 256 indexes are scanned and only IN_BOARD ones are drawn. Codes 9..15 become
		        // frame indexes 0..6 and codes above 16 become pc - 10 (for example, 17 becomes
		        // 7); 16 and 1..8 draw nothing.
		        for (sq = 0; sq < 256; sq ++) {
		            if (Position.IN_BOARD(sq)) {
		            	if(phase != PHASE_THINKING)
		            		pc	= search.pos.squares[sq];
		            	else
		            		pc = temp[sq];
		            	if (pc > 0)
		                {
		            	   if (pc > 8&& pc<16)
		                    {
		                         drawSquarebyFrame(pc - 9 , sq, canvas);
		            		}
		            		if (pc > 16)
		                    {
		                        drawSquarebyFrame(pc - 10 , sq, canvas );
		                    }
		            	}
		            } 

		        }
		        
		        int sqSrc 									= 0;
		        int sqDst											= 0;
		        // Last-move markers take priority, so a selection shows only after clickSquare
		        // clears mvLast.
		        if (mvLast > 0)
		        {
		            sqSrc	= Position.SRC(mvLast);
		            sqDst	= Position.DST(mvLast);
		            drawSquare(canvas,PRE_POS,sqSrc);
		            drawSquare(canvas,CURR_POS,sqDst);
		        }
		        else if (sqSelected > 0)
		        {
		        	 drawSquare(canvas,SELECTED,sqSelected);
		             
		        }

	                       
		        // Converts the grid cursor to a board index; the +3 matches the -3 that drawSquare
		        // subtracts from FILE_X and RANK_Y.
		        sq = Position.COORD_XY(cursorX + 3, cursorY + 3);

		        sq = flipped ? Position.SQUARE_FLIP(sq) : sq;

		        // The cursor marker is skipped where a move or selection marker already sits.
		        if (sq != sqSrc && sq != sqDst && sq != sqSelected )
		        {
		        	// The bit-8 test that chooses POINTER or POINTER2 is inverted when the board
		        	// is flipped.
		        	if (flipped)
		        	{
		        		if ((search.pos.squares[sq] & 8) != 0)
		        		{
		        			drawSquare(canvas,POINTER,sq);	
		        		}
		        		else
		        		{
		        			drawSquare(canvas,POINTER2,sq);	
		        		}		
		        	}
		        	else
		        	{
				    	 if((search.pos.squares [sq]& 8)==0)
				    	 {
					         drawSquare(canvas, POINTER, sq);
				    	 }
				    	 else
				    	 {
							 drawSquare(canvas, POINTER2, sq);
				    	 }
		        	}
		        }
		        
				
				if(phase == PHASE_THINKING)
				   drawClock(canvas);
				else if (phase == PHASE_EXITTING)
				{
					// Here currY counts frames from -1 up to squareHeight, then ShowResult runs.
					// For example, a squareHeight of 60 gives 61 counting frames and the dialog
					// opens on the 62nd; ShowResult changes phase, so it fires once.
					if (currY<squareHeight)
						currY++;
					else
					{
						ShowResult();
					}
				}
		      
				this.flag = -1;
				
				// 2: touch dragged
				if (Screen.s_isTouchVisualAssist && m_TouchEvent!=null&& phase == PHASE_WAITING && m_TouchEvent.type == 2)
			     {
			        	// Adding half a square rounds to the nearest intersection: with left 30,
			        	// squareWidth 60 and a touch at x 100, (100-30+30)/60 = 1. Java division
			        	// truncates toward zero, so touches up to one and a half squares before
			        	// column 0 still give 0.
			        	int x = (m_TouchEvent.x - left+squareWidth/2)/squareWidth;
			        	int y = (m_TouchEvent.y - top+squareHeight/2)/squareHeight;
			        	if (x>=0&&y>=0&&x<=8&&y<=9)
			        	{
			        		Graphics.drawLine(canvas, m_TouchEvent.x,0, m_TouchEvent.x, Game.s_iSCREEN_H, Color.GREEN);
			        		Graphics.drawLine(canvas, 0,m_TouchEvent.y, Game.s_iSCREEN_W, m_TouchEvent.y, Color.GREEN);
			        	}
			     }
			}
		    else
		    	drawClock(canvas);
		    
		}
		
	}

	
  /**
   * Acts on the intersection under cursorX/cursorY, mapped through the board flip.
   */
  private	void clickSquare()
	{
	    int pc;
	    int sq = Position.COORD_XY(cursorX + 3, cursorY + 3);
	    sq = flipped ? Position.SQUARE_FLIP(sq) : sq;
	    pc = search.pos.squares[sq];
        // A piece of the side to move is selected, even if another piece is already selected;
        // mvLast is cleared so the selection marker shows.
        if ((pc & Position.SIDE_TAG(search.pos.sdPlayer)) != 0)
	    { 
	    	m_sndSelect.play();
	        mvLast = 0;
	        sqSelected	= sq;
	        cursorX2	= cursorX;
	        cursorY2	= cursorY;
	    } 	
        else 
        {
        	int temp1 = sq;
        	int temp2 = sqSelected;
	       // Any other target tries a move from the selected piece; an illegal move leaves the
	       // selection unchanged.
	       if (sqSelected > 0 && addMove(Position.MOVE(sqSelected, sq)))
	        {
	        	 System.out.println(temp1+" "+temp2);
	        	 System.out.println((byte)temp1+" "+(byte)temp2);
	        }
	        
	    }
	}	
	
	/**
	 * Converts a board index to the screen centre of its intersection, applying the same flip as
	 * clickSquare, and draws the marker for kind.
	 */
	private void drawSquare(Canvas canvas,short kind,int sq)
    {
		int sq_tmp;
		int x,y;
		if (flipped)
			sq_tmp = Position.SQUARE_FLIP(sq);
		else
			sq_tmp = sq;
		// For example, FILE_X 5 with left 70 and squareWidth 60 gives x = 70 + 2*60 = 190.
		x = left + (Position.FILE_X(sq_tmp) - 3) * squareWidth;
		y = top + (Position.RANK_Y(sq_tmp) - 3) * squareHeight;
		switch(kind)
		{
			case POINTER:
				break;
			case POINTER2:
				break;
			case SELECTED:
		        // The vertical layout offset is applied with opposite signs depending on which
		        // side is to move; CURR_POS below does the same.
		        if(search.pos.sdPlayer == 1)
				{
		        	frSelect.playScript(canvas,x-frSelect.GetFrameWidth(0)/2+CC.s_layout.GetSelectOffsetX(),y-frSelect.GetFrameHeight(0)/2-CC.s_layout.GetSelectOffsetY());
				}
				else
				{
		        	frSelect.playScript(canvas,x-frSelect.GetFrameWidth(0)/2 + CC.s_layout.GetSelectOffsetX(),y-frSelect.GetFrameHeight(0)/2 + CC.s_layout.GetSelectOffsetY());
					
				}
				break;
			case PRE_POS:
				Graphics.drawPixmap(canvas,imgPre,x-imgPre.getWidth()/2+CC.s_layout.GetPrePosOffsetX(),y-imgPre.getHeight()/2+CC.s_layout.GetPrePosOffsetY(), 0);
				
				break;
			case CURR_POS:
				if(search.pos.sdPlayer == 0)
					Graphics.drawPixmap(canvas,imgCurr,x-imgCurr.getWidth()/2+CC.s_layout.GetCurrPosOffsetX(),y-imgCurr.getHeight()/2-CC.s_layout.GetCurrPosOffsetY(), 0);
				else
					Graphics.drawPixmap(canvas,imgCurr,x-imgCurr.getWidth()/2+CC.s_layout.GetCurrPosOffsetX(),y-imgCurr.getHeight()/2+CC.s_layout.GetCurrPosOffsetY(), 0);
			
				break;
		}
		
		
    }

    /**
     * Draws frame index at board index sq and overlays the check effect when it applies.
     */
    private void drawSquarebyFrame(int index,int sq, Canvas canvas)
    {
		int sq_tmp;
		int x,y;
		if (flipped)
			sq_tmp = Position.SQUARE_FLIP(sq);
		else
			sq_tmp = sq;
		x = left + (Position.FILE_X(sq_tmp) - 3) * squareWidth;
		y = top + (Position.RANK_Y(sq_tmp) - 3) * squareHeight;
    	// Indexes 0..6 use pcFrame. Indexes 7 and up use the rotated pcFrame2 in reverse order, so
    	// 7 gives frame 6 and 13 gives frame 0.
    	if (index<7)
    	{
			pcFrame.drawFrame(canvas,index,x-pcFrame.GetFrameWidth(index)/2,y-pcFrame.GetFrameHeight(index)/2,0, 0);
			int pc;
    		pc	= search.pos.squares[sq];
			// The check effect is drawn over index 0 (or 7 for the second set) when the side to
			// move is in check and owns the piece on this square.
			if(search.pos.inCheck()&&(pc& Position.SIDE_TAG(search.pos.sdPlayer))!=0 && index==0)
			{
				frCheckEff.playScript(canvas,x-frCheckEff.GetFrameWidth(0)/2,y-frCheckEff.GetFrameWidth(0)/2);
			}	
    	}
    	else
    	{		
			pcFrame2.drawFrame(canvas,6-(index-7),x-pcFrame2.GetFrameWidth(index)/2,y-pcFrame2.GetFrameHeight(index)/2,0, 0);
			int pc;
    		pc	= search.pos.squares[sq];
			if(search.pos.inCheck()&&(pc& Position.SIDE_TAG(search.pos.sdPlayer))!=0 && index==7)
			{
				frCheckEff2.playScript(canvas,x-frCheckEff2.GetFrameWidth(0)/2,y-frCheckEff2.GetFrameWidth(0)/2);
			}
    	}
    }

    /**
     * Checks for the end of the game without queuing a response.
     */
    private boolean getResult()
    {
    	return getResult(-1);
    }
    
	/**
	 * Returns true, with message set and phase at PHASE_EXITTING, when the side to move is mated,
	 * a repetition is found, or moveNum is 600. Otherwise a response of 0 or more is queued and
	 * the board is copied into rsData[256..511].
	 */
	private boolean getResult(int response)
	{
		int vl;

		if (search.pos.isMate())
		{
			// The mated side is the side to move, so the message is chosen from sdPlayer.
			message = (search.pos.sdPlayer == 1 ? Text.pool[1] : Text.pool[2]);
			rsData[0] = 0;
			phase = PHASE_EXITTING; 
			return true;
		}
		else if ((vl = search.pos.repStatus(3)) > 0)
		{
			// repValue is kept as is for side 1 and negated for side 0. A value beyond 9800 either
			// way picks one side's result text; anything in between gives the same text as the
			// move limit.
			vl = (search.pos.sdPlayer == 1 ? search.pos.repValue(vl) : -search.pos.repValue(vl));
			message = (vl > 9800) ? Text.pool[2] : ((vl < -9800) ? Text.pool[1] : Text.pool[3]);
			rsData[0] = 0;
			phase = PHASE_EXITTING; 
			Utils.Debug("end");
			return true;

		}
		else if(search.pos.moveNum == 600)
		{
			message = Text.pool[3];

			rsData[0] = 0;
			phase = PHASE_EXITTING; 
			Utils.Debug("end");
			return true;

		}
		else if (response >= 0)
		{
            responseSound = response;
            rsData[0] = 1;
            System.arraycopy(search.pos.squares, 0, rsData, 256,256);
		}
		return false;
	}
    
	/**
	 * Plays MV if it is legal and records it; returns false for an illegal move or when makeMove
	 * refuses it.
	 */
	private boolean addMove(int MV)
	{
		int pc;
		if (search.pos.legalMove(MV))
		{
			// The destination is read before the move, so pc is the captured piece code, or 0 for
			// a quiet move.
			pc = search.pos.squares[Position.DST(MV)];
			// The pre-move board goes into temp, because paint_move_piece draws from it while the
			// move slides.
			System.arraycopy(search.pos.squares, 0, temp,0, 256);
			if (search.pos.makeMove(MV))
			{
				m_MoveList.add(MV);
				if (pc>0)
				{
					// Keyed by this move's index in m_MoveList; for example, the third move is key
					// 2.
					m_CaptureMove.put(m_MoveList.size()-1, pc);        		
				}
				moveFlag = true;    
	            // Check outranks capture, which outranks a plain move.
	            responseSound = search.pos.inCheck() ? RESP_CHECK : (pc > 0 ? RESP_CAPTURE : RESP_MOVE);
				sqSelected = 0;
				mvLast = MV;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Ends the game through getResult, or returns to PHASE_WAITING so touches are accepted again.
	 */
	private void responseMove()
	{
		if (getResult())
		{
			res = true;
		}
		else
		{
			phase = PHASE_WAITING;  
		}
	}

	public void run()
	{
		 
	}
	
    void drawClock(Canvas canvas)
	{
		
	}
	
	void drawClock(Canvas canvas ,long value )
	{
		
	}
    
	public static void endGame()
	{
		end_thread			= true;
	}
 
    public int getPhase()
    {
    	return phase;
    }
    
    /**
     * Draws one frame of mvLast sliding from its source to its destination, and returns true on
     * the frame it arrives.
     */
    public boolean paint_move_piece(Canvas canvas)
    {
        int sqSrc  = Position.SRC(mvLast);
        int sqDst  = Position.DST(mvLast);
        int sqtmp,x1,x2,y1,y2;
        boolean isend = false;
        if (flipped)
            sqtmp = Position.SQUARE_FLIP(sqSrc);
        else
            sqtmp = sqSrc;
        x1 = left + (Position.FILE_X(sqtmp) - 3) * squareWidth;
        y1 = top + (Position.RANK_Y(sqtmp) - 3) * squareHeight;
        if (flipped)
            sqtmp = Position.SQUARE_FLIP(sqDst);
        else
            sqtmp = sqDst;
            x2 = left + (Position.FILE_X(sqtmp) - 3) * squareWidth;
            y2 = top + (Position.RANK_Y(sqtmp) - 3) * squareHeight;
      	    
        // A value of -1 marks the first frame, so the slide starts at the source point.
        if(currX==-1)
        {
      	  currX = x1;
      	  currY = y1;
        }
        // The piece has already moved in search.pos, so its type is read from the destination;
        // codes 9..15 and 17..23 both fold to 0..6.
        byte pcType = search.pos.squares[sqDst];
        if (pcType>8&& pcType<16)
        {
        	pcType-=9;
        }
		if (pcType>16)
		{
			pcType-=17;
        }
        int size_move_xx ;
        int size_move_yy ;
       
        // Each frame moves a quarter square per axis, clamped at the target; for example,
        // squareWidth 60 steps 15 pixels, so one column takes 4 frames.
        size_move_xx = squareWidth/4;
        size_move_yy = squareHeight/4;
        switch (pcType)
        {
	        case 0:
	        case 1:
	        case 2:
	        case 4:
	        case 5:
	        case 6:
		    if(x1 < x2)
		    {
		  	  if(currX + size_move_xx < x2 ) 
		  	  {
		  		  currX+=size_move_xx;
		  	  }
		  	  else
		  	  {
		  		  currX = x2;
		  	  }
		    }else if(x1 > x2)
		    {
		      	  if(currX - size_move_xx > x2) 
		      	  {
		      		  currX-= size_move_xx;
		      	  }
		      	  else
		      	  {
		      		  currX = x2;
		      	  }
		    }
		    if(y1 < y2)
		    {
		    	  if(currY + size_move_yy < y2) 
		    	  {
		    		  currY+=size_move_yy;
		    	  }
		    	  else
		    	  {
		    		  currY = y2;
		    	  }
		      }else if(y1 > y2)
		      {
		      	  if(currY - size_move_yy > y2) 
		      	  {
		      		  currY-= size_move_yy;
		      	  }
		      	  else
		      	  {
		      		  currY = y2;
		      	  }
		      }
	        break;
	        // Type 3 steps twice as far along its longer axis so both axes arrive together. Moving
	        // one column and two rows with 60-pixel squares takes 4 frames: 15 pixels across and
	        // 30 down per frame.
	        case 3: //MA
		        if (Math.abs(x2-x1) < Math.abs(y2-y1))
		        {
				    if(x1 < x2)
				    {
					  	  if(currX + size_move_xx < x2 ) 
					  	  {
					  		  currX+=size_move_xx;
					  	  }
					  	  else
					  	  {
					  		  currX = x2;
					  	  }
				    }
				    else if(x1 > x2)
					{
				      	  if(currX - size_move_xx > x2) 
				      	  {
				      		  currX-= size_move_xx;
				      	  }
				      	  else
				      	  {
				      		  currX = x2;
				      	  }
					}
				    if(y1 < y2)
				    {
				    	  if(currY + size_move_yy < y2) 
				    	  {
				    		  currY+=size_move_yy*2;
				    	  }
				    	  else
				    	  {
				    		  currY = y2;
				    	  }
				    }
				    else if(y1 > y2)
				    {
				      	  if(currY - size_move_yy > y2) 
				      	  {
				      		  currY-= size_move_yy*2;
				      	  }
				      	  else
				      	  {
				      		  currY = y2;
				      	  }
				    }
		        }
		        else
		        {
				    if(x1 < x2)
				    {
					  	  if(currX + size_move_xx < x2 ) 
					  	  {
					  		  currX+=size_move_xx*2;
					  	  }
					  	  else
					  	  {
					  		  currX = x2;
					  	  }
				    }else if(x1 > x2)
				    {
				      	  if(currX - size_move_xx > x2) 
				      	  {
				      		  currX-= size_move_xx*2;
				      	  }
				      	  else
				      	  {
				      		  currX = x2;
				      	  }
				    }
				    if(y1 < y2)
				    {
				    	  if(currY + size_move_yy < y2) 
				    	  {
				    		  currY+=size_move_yy;
				    	  }
				    	  else
				    	  {
				    		  currY = y2;
				    	  }
				      }else if(y1 > y2)
				      {
				      	  if(currY - size_move_yy > y2) 
				      	  {
				      		  currY-= size_move_yy;
				      	  }
				      	  else
				      	  {
				      		  currY = y2;
				      	  }
				      }
		        }
	        	
	        break;
        }
        
        // The board is redrawn from temp, the pre-move snapshot, skipping the source square.
        Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
        drawClock(canvas,time1);
        Graphics.drawPixmap(canvas, imgBoard, (width-imgBoard.getWidth())/2, (height-imgBoard.getHeight())/2, 0);
        int sq; 
        for (sq = 0; sq < 256; sq ++)
        {
           if (Position.IN_BOARD(sq))
           {
        	  if (sq==sqSrc)
        		  continue;
        	   
        	   int pc  = temp[sq];
               if (pc > 0)
               {
                   if ((pc > 8)&&pc<16)
                   {
                       drawSquarebyFrame(pc-9 , sq, canvas);
                   }
                   if (pc > 16)
                   {
                        drawSquarebyFrame(pc-10 , sq, canvas);
                   }
               }
           }
        }
       
        // The moving piece is drawn last so it sits above everything, including a captured piece
        // still present at the destination in temp.
        int pc  = temp[sqSrc];
        if (pc>0)
        {
      	  if ((pc>8)&& pc<16)
      	  {
      		  pc-=9;
      	  }
      	  if(pc>16)
      	  {
      		  pc-=10;
      	  }
        }
        
        
            if (pc<7)
            {
          	  pcFrame.drawFrame(canvas,pc,currX-pcFrame.GetFrameWidth(pc)/2, currY-pcFrame.GetFrameHeight(pc)/2,0, 0);
            }
            else
            { 
              	pcFrame2.drawFrame(canvas,6-(pc-7),currX-pcFrame2.GetFrameWidth(pc)/2, currY-pcFrame2.GetFrameHeight(pc)/2,0, 0);
            }
        
        // On arrival the check or move sound plays, currX and currY go back to -1, and clearing
        // moveFlag lets paint run responseMove on the next frame.
        if(currX == x2&&currY == y2)
        {
      	  if (responseSound == RESP_MOVE || responseSound == RESP_CAPTURE || responseSound == RESP_CHECK)
        	{
        	}
      	  else
      	  {
      		  responseSound = -999;
      	  }
      	  if (search.pos.inCheck())
          	m_sndCheck.play();
          else
          	m_sndMove.play();
            currX = -1;
            currY = -1;
          moveFlag = false;
          isend = true;
        }
        
      return isend;
    }
    /**
     * Only a touch-up (type 1) while waiting and not animating becomes a grid cursor and a click;
     * touches off the 9-by-10 grid are ignored.
     */
    @Override
	public void OnTouch(Input.TouchEvent touchEvent)
	{
		super.OnTouch(touchEvent);
		// 1: touch up
		if (moveFlag == false && phase == Screen_VSHuman.PHASE_WAITING && touchEvent.type == 1)
		{
			int x = (touchEvent.x - left+squareWidth/2)/squareWidth;
			int y = (touchEvent.y - top+squareHeight/2)/squareHeight;
			if (x>=0&&y>=0&&x<=8&&y<=9)
			{
				cursorX	= x;
				cursorY	= y;
				clickSquare();	
			}
				// m_TouchEvent is cleared for every accepted touch-up, on or off the grid, which
				// also stops the drag crosshair in paint.
				m_TouchEvent = null;
		}
		
		
	}
    
    /**
     * Starts a new game with an empty move list, capture map and save block, back in
     * PHASE_STARTING. It runs from update on the frame loop after the AGAIN menu item raises
     * isReset on the UI thread.
     */
    private void Restart()
    {
    	this.isReset = false;
        m_MoveList = new ArrayList<Integer>();
        m_CaptureMove = new HashMap<Integer, Integer>();
		rsData = new byte[512];
      	responseSound = -999; 
	  	moveFlag = false;
	  	currY			= -1;
	  	currX			= -1; 
	  	cursorY			= 7;
	  	cursorX			= 7;
	  	mvLast			= 0;
	  	sqSelected		= 0;
		res = true; 
      
        search.pos.fromFen(Position.STARTUP_FEN[0]);
        byte[] temp = new byte[512]; 
        for(int i= 0;i<512;i++)
        {
            if (i<256)
                temp[i] = rsData[i];
                
            else

                temp[i] =  search.pos.squares[i-256];
        }
        time1 = 0;
        phase = Screen_VSHuman.PHASE_STARTING; 
    }
	/**
	 * Performs a pending restart and, once, installs the game menu view with its menu and undo
	 * buttons.
	 */
	public void update(float deltaTime)
	{
		if(this.isReset)
		{
			Restart();
		}
		if(!this.isAddButton)
		{
			// The views are built on the UI thread; isAddButton is set right after posting, so the
			// layout is added only once.
			Game.s_instance.runOnUiThread(new Runnable() 
            {
                public void run() 
                {
                    m_gamemenuView = Game.s_instance.getLayoutInflater().inflate(R.layout.gamemenu_layout, null);
                    Game.s_instance.AddLayout(m_gamemenuView);
                        ImageView imv_Menu = (ImageView) Game.s_instance.findViewById(R.id.imgMenu);
                        imv_Menu.setOnClickListener(new View.OnClickListener() 
                        {
    						@Override
    						public void onClick(View v) {
    							v.startAnimation(Utils.GetFlashAnimation());
    							getPauseQuickAction().show(v);
    						}
    					});
                        imv_Menu = (ImageView) Game.s_instance.findViewById(R.id.imgUndo);
                        imv_Menu.setOnClickListener(new View.OnClickListener() 
                        {
    						@Override
    						public void onClick(View v) {
    							// Undo works only while waiting, so it cannot run during a slide
    							// or after the game has ended.
    							if (phase == PHASE_WAITING)
    							{
    								v.startAnimation(Utils.GetFlashAnimation());
    								// Each press removes one move from the end of m_MoveList; with
    								// an empty list it only clears the markers.
    								int m_iCurrMoveIndex =  m_MoveList.size()-1;
    								if (m_iCurrMoveIndex > -1)
    								{
    									search.pos.undoMakeMove();
    									// A capture recorded for this index is put back on the
    									// move's destination and removed from the map.
    									if (m_CaptureMove.containsKey(m_iCurrMoveIndex))
    									{
    										int MV = m_MoveList.get(m_iCurrMoveIndex); 
    										search.pos.addPiece(Position.DST(MV), m_CaptureMove.get(m_iCurrMoveIndex));
    										m_CaptureMove.remove(m_iCurrMoveIndex);
    									}
    									m_MoveList.remove(m_MoveList.size()-1);
    								}
    								mvLast = 0;
    	    						sqSelected = 0;
    							}
    						}
    					});
                }
            });
			this.isAddButton = true;
		}
		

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
	 * Stops the end-game music, frees this screen's assets and removes the menu layout.
	 */
	@Override
	public void dispose()
	{
		if (m_sndEndGame!=null&&m_sndEndGame.isPlaying())
			m_sndEndGame.stop();
		
		Assets.FreeResource(Cons.SCREEN.VS_HUMAN);
	  	 Game.s_instance.RemoveLayout();

	  	Game.s_renderView.setZOrderOnTop(false);
	}

	/**
	 * Back asks for confirmation; the answer arrives in OnPopUpEnd with caller name "end".
	 */
	@Override
	public void OnKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Game.s_instance.ShowPopUp(Text.pool[167], Text.pool[168], PopUpType.DIALOG,
					PopUpTitle.DIALOG, "end");
		}

	}
	/**
	 * Handles the "end" confirmation and the "inputfilename" prompt opened from
	 * ShowInputNameDialog.
	 */
	@Override
    public void OnPopUpEnd(PopUpResult res)
    {
    	if (res.getCallerName() == "end" && res.getChosenIcon() == PopUpIcon.OK)
        {
    		// Only a game still in progress is saved; once the result is shown the phase is
    		// PHASE_SHOWRESULT, so nothing is stored.
    		if(phase == PHASE_WAITING)
    			saveGame();
    		Screen_Loading loadingScreen = new Screen_Loading();
    		loadingScreen.initLoading(Cons.SCREEN.OFFLINE_COTUONG,false);
    		Game.s_instance.setScreen(loadingScreen);
      	  	Game.s_instance.show_ad();

        }
        if (res.getCallerName() == "inputfilename" && res.getChosenIcon() == PopUpIcon.OK)
        {
        	SaveReplay(res.getInput());
        }
    }
    
    /**
     * Writes the replay file under external storage. On success it hides the result dialog's Save
     * button and shows a notice; any exception shows an error popup instead.
     */
    public void SaveReplay(String filename)
    {
		File sdCard = Environment.getExternalStorageDirectory();
	    File dir = new File(sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoTuong");
	    dir.mkdirs();
	    File file = new File(dir, filename);
	    boolean ok = true;
	    try
	    {
	   	   FileOutputStream f = new FileOutputStream(file);
	       // File layout: an ASCII tag, the host name in UTF-16LE, a six-byte separator, the
	       // opponent name, the separator again, then two bytes per move.
	       f.write("LVClassicReplay".getBytes());
	       f.write(m_strHostName.getBytes("UTF-16LE"));
		   f.write('!');f.write('@'); f.write('#');f.write(')'); f.write(':');f.write('>');
		   f.write(m_strOppName.getBytes("UTF-16LE"));
		   f.write('!');f.write('@'); f.write('#');f.write(')'); f.write(':');f.write('>');
	       for (int m_Move : m_MoveList) 
           {
	        	int MV = m_Move;
	        	byte temp; 
				// Low byte first, keeping only the low 16 bits; for example, MV 0x1234 writes 0x34
				// then 0x12.
				temp = (byte) (MV & 255);

			   	 f.write(temp);
	        	temp = (byte) ((MV >> 8) & 255);
			     f.write(temp);
           }
	   	   f.close();
	   	   Game.s_instance.runOnUiThread (new Runnable() 
		   	    {
		   	        public void run() 
		   	        {
		   	        	if (m_dlgResult!= null && m_dlgResult.isShowing())
		   	        	{
		   	        		Button btnSave = (Button) m_dlgResult.findViewById(R.id.btnSave);
			   	        	if(btnSave!=null)
	   	   			        	 btnSave.setVisibility(View.GONE);
		   	        	}	        		
		   	   	        	
		   	            }         
		   	      });
	   	   
	    }
	    catch (Exception e)
	    {
	   	   ok = false;
	   	   Game.s_instance.ShowPopUp(Text.pool[120], Text.pool[121], PopUpType.SHOW_INFO,
	             PopUpTitle.ERROR, null);
	   	   e.printStackTrace();
	    }
	    if (ok)
	    {
	   	 Game.s_instance.ShowPopUp(Text.pool[132], Text.pool[415], PopUpType.SHOW_INFO,
	             PopUpTitle.ERROR, null);
	    }
    }
    
    /**
     * Asks for both player names on the UI thread, then opens the file-name prompt, whose OK
     * reaches SaveReplay through OnPopUpEnd.
     */
    private void ShowInputNameDialog()
    {
    	 Game.s_instance.runOnUiThread (new Runnable() 
   	    {
   	        public void run() 
   	        {
               	  m_dlgInputPlayerName = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
               	  m_dlgInputPlayerName.requestWindowFeature(Window.FEATURE_NO_TITLE);
               	  m_dlgInputPlayerName.getWindow().setBackgroundDrawable(new ColorDrawable(0));
               	  Rect displayRectangle = new Rect();
               	  Window window = Game.s_instance.getWindow(); 
						window.getDecorView()
							  .getWindowVisibleDisplayFrame(displayRectangle);
             	m_dlgInputPlayerName.setContentView(R.layout.input_player_name);
             	m_dlgInputPlayerName.setOnCancelListener(new DialogInterface.OnCancelListener()
             	{
         			@Override
         			public void onCancel(DialogInterface dialog) {
         				m_dlgInputPlayerName.dismiss();
         			}
         		});
          		Button btnCancel = (Button) m_dlgInputPlayerName.findViewById(R.id.btnCancel);
          		btnCancel.setOnClickListener(new View.OnClickListener() 
          		{
      				@Override
      				public void onClick(View v) {
      					m_dlgInputPlayerName.dismiss();
      				}
      			});
          		
          		TextView txtInputPlayerNameTitle = (TextView) m_dlgInputPlayerName.findViewById(R.id.txtInputPlayerNameTitle);
          		txtInputPlayerNameTitle.setText(Text.pool[315]);
          		
          		TextView txtHostNameInput =  (TextView) m_dlgInputPlayerName.findViewById(R.id.txtHostNameInput);
          		txtHostNameInput.setText(Text.pool[316]);
          		
          		TextView txtOppNameInput =  (TextView) m_dlgInputPlayerName.findViewById(R.id.txtOppNameInput);
          		txtOppNameInput.setText(Text.pool[317]);
              	
              	Button btnOK = (Button) m_dlgInputPlayerName.findViewById(R.id.btnOK);
              	btnOK.setOnClickListener(new View.OnClickListener() 
              	{
    				@Override
    				public void onClick(View v) {
    					v.startAnimation(Utils.GetFlashAnimation());
    					 EditText edtHostName =  (EditText) m_dlgInputPlayerName.findViewById(R.id.edtHostNameInput);
    					 EditText edtOppName =  (EditText) m_dlgInputPlayerName.findViewById(R.id.edtOppNameInput);
    					 String hostName = edtHostName.getText().toString();
    					 String oppName = edtOppName.getText().toString();
    					 // An empty field keeps the current name, which defaults to "Player1" or
    					 // "Player2" from initVar.
    					 if(!hostName.equals(""))
    						 m_strHostName = hostName;
    					 if(!oppName.equals(""))
    						 m_strOppName = oppName;
    					 // For example, names A and B give "A vs B" followed by the timestamp and
    					 // ".lv".
    					 String fileName = m_strHostName + " vs " + m_strOppName + Utils.getCurrentTimeStamp() + ".lv"; 
    					 Game.s_instance.ShowInputPopUp(Text.pool[132], Text.pool[133], fileName, PopUpTitle.DIALOG, "inputfilename");
    					 m_dlgInputPlayerName.dismiss();
    				}
    			});
              	
               	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();  
               	lp.copyFrom(m_dlgInputPlayerName.getWindow().getAttributes());  
               	lp.width = WindowManager.LayoutParams.FILL_PARENT;  
               	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
               	m_dlgInputPlayerName.show();  
               	m_dlgInputPlayerName.getWindow().setAttributes(lp);        
               	m_dlgInputPlayerName.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
               	m_dlgInputPlayerName.getWindow().setGravity(Gravity.BOTTOM);
   	        }         
   	      });
    }
    
    /**
     * Called from paint in PHASE_EXITTING. It plays the end music, switches to PHASE_SHOWRESULT so
     * paint stops calling it, clears the saved replay key and opens the result dialog showing
     * message.
     */
    private void ShowResult()
    {
    	if( m_sndEndGame != null)
    		m_sndEndGame.play();
    	
		phase = PHASE_SHOWRESULT;
    	Game.s_instance.Clear("CCVSHumanReplay", SaveLoadData.Type.STRING);
        Game.s_instance.runOnUiThread (new Runnable() 
        {
            public void run() 
            {
            	  m_dlgResult = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
            	  m_dlgResult.requestWindowFeature(Window.FEATURE_NO_TITLE);
            	  m_dlgResult.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            	  Rect displayRectangle = new Rect();
            	  Window window = Game.s_instance.getWindow(); 
						window.getDecorView()
							  .getWindowVisibleDisplayFrame(displayRectangle);
          	      m_dlgResult.setContentView(R.layout.game_result);
          	
          	
          		TextView txtResultTitle =  (TextView) m_dlgResult.findViewById(R.id.txtTitle);
          		txtResultTitle.setText(Text.pool[127]);
          		
          		
           		TextView txtResult = (TextView) m_dlgResult.findViewById(R.id.txtResult);
           		txtResult.setText(message);
           	
           		Button btnSave = (Button) m_dlgResult.findViewById(R.id.btnSave);
           		// Save starts the name dialog and file prompt; SaveReplay hides this button after
           		// a successful write.
           		btnSave.setOnClickListener(new View.OnClickListener() 
           		{
       				@Override
       				public void onClick(View v) 
       				{
       					v.startAnimation(Utils.GetFlashAnimation());
       					ShowInputNameDialog();
       				}
       			 });
           		
               	Button btnOK = (Button) m_dlgResult.findViewById(R.id.btnOK);
               	btnOK.setOnClickListener(new View.OnClickListener() 
               	{
     				@Override
     				public void onClick(View v) 
     				{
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
                m_dlgResult.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
                m_dlgResult.getWindow().setGravity(Gravity.BOTTOM);
            }         
          });
    }
    /**
     * Builds a new pause menu each time it opens. Item ids are PauseMenu ordinals, which the click
     * listener turns back into constants.
     */
    private QuickAction getPauseQuickAction()
    {
    	QuickAction gamemenu = new QuickAction(m_gamemenuView.getContext(), 1);
        gamemenu.addActionItem(new ActionItem(PauseMenu.HELP.ordinal(), Text.pool[232],
				Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
                
        gamemenu.addActionItem(new ActionItem(PauseMenu.AGAIN.ordinal(), Text.pool[152],
				Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
               
        gamemenu.addActionItem(new ActionItem(PauseMenu.END_GAME.ordinal(), Text.pool[416],
				Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
        
        gamemenu.addActionItem(new ActionItem(PauseMenu.GOMAINMENU.ordinal(), Text.pool[167],
				Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
        
        gamemenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch(PauseMenu.values()[actionId]) 
						{
						case AGAIN:
							// Only raises isReset; the restart itself runs in the next update.
							isReset = true;
					  	  	Game.s_instance.show_ad();
							break;
						case GOMAINMENU:
							Game.s_instance.ShowPopUp(Text.pool[167], Text.pool[168], PopUpType.DIALOG,
									PopUpTitle.DIALOG, "end");
		                    break;
						case END_GAME:
							// Offers to save a replay only when at least one move has been played.
							if (m_MoveList!=null && (m_MoveList.size() > 0))
							{
								ShowInputNameDialog();
							}
		            		break;		
						case HELP:
							final Dialog m_dlgHelp = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
			          	  	m_dlgHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
			          	  	m_dlgHelp.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			          	  	Rect displayRectangle = new Rect();
			          	  	Window window = Game.s_instance.getWindow(); 
							window.getDecorView()
									.getWindowVisibleDisplayFrame(displayRectangle);
							m_dlgHelp.setContentView(R.layout.help_vshuman);
							
					          		TextView txtVSHumanHelp = (TextView) m_dlgHelp.findViewById(R.id.txtVSHumanHelp);
					          		txtVSHumanHelp.setText(Html.fromHtml(Text.pool[241]));
		            			
		            			
		            			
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
		    	              	btnOK.setOnClickListener(new View.OnClickListener() 
		    	              	{
		    	    				@Override
		    	    				public void onClick(View v) {
		    	    					m_dlgHelp.cancel();
		    	    				}
		    	    			});
		    	              	
		    	               	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();  
		    	               	lp.copyFrom(m_dlgHelp.getWindow().getAttributes());  
		    	               	lp.width = WindowManager.LayoutParams.FILL_PARENT;  
		    	               	lp.height = WindowManager.LayoutParams.FILL_PARENT;
		    	               Game.s_instance.EndPopUp();
		    	               	m_dlgHelp.show();  
		    	               	m_dlgHelp.getWindow().setAttributes(lp);        
		    	               	m_dlgHelp.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		    	   				m_dlgHelp.getWindow().setGravity(Gravity.BOTTOM);
							break;
						default:
							break;
						}				
			}
		});
        return gamemenu;
    }
}
