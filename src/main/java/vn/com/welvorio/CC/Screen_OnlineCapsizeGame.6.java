package vn.com.welvorio.CC;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Graphics;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineCapsizeGame extends OnlineScreen {

	public static boolean end_thread = false;
	public enum CapsizeState implements Screen.State{
		NULL,
		GET_INFO,
		PLAYING,
		MOVE_PIECE,
		FLIP_CAPTURED_PIECE,
		SHOW_CAPSIZED_PIECE,
		FLIP_PIECE,
		SHOW_RESULT,
		WAIT_FOR_END_GAME,	
	}
	
	private int width, height;
	private int left, top;
	private Pixmap imgBoard, imgCapsizePiece;
	private CapsizeChess m_Pos;
	private FrameImage pcFrame;
	private FrameImage frSelect;
	private FrameImage frAim,frFlip;
	private FrameImage frCheckEff;
	private int squareWidth, squareHeight;
	private int sqSelected,sqAim;// bo nuoc di moi nhat
	private Cons.Turn m_Turn;

	private Pixmap imgPre;
	private Pixmap imgCurr;
	private int mvLast;
	public boolean flipped;
	private volatile int phase;

	private Sound m_sndSelect;
	
	public Cons.PosInTable m_MyPos;
	
	int[][] m_aiLastSquareState;
	boolean[][] m_abLastCapsizedState;
	
	private ArrayList<Integer> m_lstCapturedPiece;
	private CapsizeState m_CapsizeState;
	private int cursorX,cursorY;
	private int currX,currY;
	private boolean m_isCanRequestDraw;
	private boolean m_isFastMove;
	private int responseSound;
	
	public int getPhase() {
		return phase;
	}

	/**
	 * Positive indices use frames index-1 (0..6) and negative ones use -index+6 (7..13), so each
	 * side has its own seven frames. For example, index 3 uses frame 2 and index -3 uses frame 9.
	 */
	private void DrawPiece(Canvas canvas, int index, int x,int y)
	{
		if (index > 0) {
			pcFrame.drawFrame(canvas, index - 1,
					x-pcFrame.GetFrameWidth(0)/2, y-pcFrame.GetFrameHeight(0)/2, 0, 0);			
			// The check glow appears only on a piece of value ±1, only while PLAYING, and only
			// when that piece's side is to move and in check.
			if (m_CapsizeState == CapsizeState.PLAYING && m_Pos.currSide == 0 && m_Pos.IsCheck(m_Pos.currSide) && Math.abs(index) == 1) {
				frCheckEff.playScript(canvas, x-frCheckEff.GetFrameWidth(0)/2, y-frCheckEff.GetFrameWidth(0)/2);
			}
		} else {
			pcFrame.drawFrame(canvas, -index + 7 - 1,
					x-pcFrame.GetFrameWidth(0)/2, y-pcFrame.GetFrameHeight(0)/2, 0, 0);
			if (m_CapsizeState == CapsizeState.PLAYING && m_Pos.currSide == 1 && m_Pos.IsCheck(m_Pos.currSide) && Math.abs(index) == 1) {
				frCheckEff.playScript(canvas, x-frCheckEff.GetFrameWidth(0)/2, y-frCheckEff.GetFrameWidth(0)/2);
			}
		} 
	}
	
	private void DrawBoard(Canvas canvas)
	{				
		// The board image is centred on the screen. Pieces are then placed relative to left and
		// top, not to this image.
		Graphics.drawPixmap(canvas, imgBoard,
				(width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);
		
		
		if(m_Pos!=null && m_Pos.square!=null)
		{
			// The board is 10 rows by 9 columns, indexed square[row][column].
			for(int j=0;j<10;j++)
				for(int i=0;i<9;i++)
				{
					if(m_Pos.square[j][i]!=0)
					{
						// When flipped, both axes are mirrored so the local player's side is drawn
						// at the bottom.
						int sqX=flipped?CapsizeChess.FLIP_HORIZONAL(i):i;
						int sqY=flipped?CapsizeChess.FLIP_VERTICAL(j):j;
					    int x = left + squareWidth * sqX;
				    	int y = top + squareHeight * sqY;
				    	int index=m_Pos.square[j][i];
				    	// A capsized square always shows the shared back image, so the piece value
				    	// stored there is never drawn.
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
		
	private void DrawGUI(Canvas canvas)
	{ 
		// While a last move is set, its source and destination markers replace the selection and
		// aim markers. Selecting a piece resets mvLast to -1 to bring those back.
		if (mvLast >= 0) {
	    	int sqSrc = CapsizeChess.SRC(mvLast);
	    	int sqDst = CapsizeChess.DST(mvLast);
	    	drawPointer(canvas,(short) 3, sqSrc);
	    	drawPointer(canvas,(short) 4, sqDst);
	    } else {
	    	if (sqSelected >= 0)
	    		drawPointer(canvas,(short) 2, sqSelected);

	    	if (sqAim >= 0)
	    		drawPointer(canvas,(short) 5, sqAim);
	    }
	}
	
	/**
	 * 
	 * @param kind
	 *            2: sqSelected, 3: previous square, 4: current square, 5: sqAim
	 */
	private void drawPointer(Canvas canvas,short kind, int sq) {
		int posX=CapsizeChess.GET_X(sq);
		int posY=CapsizeChess.GET_Y(sq);
		if(flipped)
		{
			posX=CapsizeChess.FLIP_HORIZONAL(posX);
			posY=CapsizeChess.FLIP_VERTICAL(posY);
		}
	    int sqX = left + squareWidth * posX;
	    int sqY = top + squareHeight * posY;
		switch (kind) {
			case 2:
				frSelect.playScript(canvas, sqX-frSelect.GetFrameWidth(0)/2 + CC.s_layout.GetSelectOffsetX(), 
						sqY-frSelect.GetFrameHeight(0)/2 + CC.s_layout.GetSelectOffsetY());
				break;
			case 3:			
				Graphics.drawPixmap(canvas, imgPre, 
						sqX-imgPre.getWidth()/2 + CC.s_layout.GetPrePosOffsetX(),
						sqY-imgPre.getHeight()/2 + CC.s_layout.GetPrePosOffsetY(), 0);
				break;
			case 4:			
				Graphics.drawPixmap(canvas, imgCurr, 
						sqX-imgCurr.getWidth()/2 + CC.s_layout.GetCurrPosOffsetX(),
						sqY-imgCurr.getHeight()/2 + CC.s_layout.GetCurrPosOffsetY(), 0);
				break;		 
			case 5:
				frAim.playScript(canvas, sqX-frAim.GetFrameWidth(0)/2 + CC.s_layout.GetSelectOffsetX(), 
						sqY-frAim.GetFrameHeight(0)/2 + CC.s_layout.GetSelectOffsetY());
				break;
			default:
				break;
		}
	}
	
	private void clickSquare() {
		// The cursor is in screen orientation, so it is mapped back to board coordinates before
		// indexing square.
		int posX=flipped?CapsizeChess.FLIP_HORIZONAL(cursorX):cursorX;
		int posY=flipped?CapsizeChess.FLIP_VERTICAL(cursorY):cursorY;
		int sq=CapsizeChess.COORD_XY(posX, posY);
	    // Clicking one of your own pieces always reselects it, even when a piece is already
	    // selected, and clears any pending aim.
	    if (m_Pos.square[posY][posX] != 0
	    	&& m_Pos.IsRightSide(posX, posY)) {	      	
	      	m_sndSelect.play();
	      	playSound(0);
	      	mvLast = -1;
			sqAim = -1;
	        sqSelected = CapsizeChess.COORD_XY(posX, posY);	      	
	    } else if(m_isFastMove){
			if (sqSelected >= 0 && m_Pos.IsLegalMove(CapsizeChess.MOVE(sqSelected, sq))) {
				addMove(CapsizeChess.MOVE(sqSelected, sq));
				// The snapshot was filled inside addMove, so this checks whether the destination
				// held a face-down piece before the move.
				if(m_abLastCapsizedState[CapsizeChess.GET_Y(sq)][CapsizeChess.GET_X(sq)])
				{
					frFlip.setScript(new int []{0,1,2,3},0,60,1);	
					m_CapsizeState = CapsizeState.FLIP_CAPTURED_PIECE;	
				}				
				else
				    m_CapsizeState = CapsizeState.MOVE_PIECE;	               				
			}
		}else {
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

    private void addMove(final int mv) {
    	int sq=CapsizeChess.DST(mv);
    	
    	int toX=CapsizeChess.GET_X(sq);
    	int toY=CapsizeChess.GET_Y(sq);
    	
    	// A captured face-down piece is recorded by its hidden identity, looked up at
    	// row*9+column. For example, row 2, column 4 gives key 22.
    	if(m_Pos.square[toY][toX]!=0)
    	{
    		if(m_Pos.isCapsized[toY][toX])
    		{
    			m_lstCapturedPiece.add(m_Pos.m_RandomPos.get(toY*9 + toX));
    		}
    		else
    			m_lstCapturedPiece.add((int)m_Pos.square[toY][toX]);
    	}
    	// The pre-move board is copied before MakeMove so paint_move_piece can animate from the
    	// old position.
    	for(int j=0;j<10;j++)
			for(int i=0;i<9;i++)
			{
				m_aiLastSquareState[j][i]=m_Pos.square[j][i];
				m_abLastCapsizedState[j][i]=m_Pos.isCapsized[j][i];
			}
		
		// The move is sent to the server before it is applied locally, using Position's source and
		// destination split of mv.
		Client.SendMessage(Protocol.REQUEST_MOVE, new HashMap<String, Object>() {
	           public static final long serialVersionUID = 1L;

	           {    
	               put("frompos", Position.SRC(mv));
	               put("topos", Position.DST(mv));
	           }
	        });
		m_Pos.MakeMove(mv);
		m_isCanRequestDraw = false;
		// The sound code is 6 if the side now to move is in check, otherwise 4 when the
		// destination holds a piece, otherwise 2.
		responseSound = m_Pos.IsCheck(m_Pos.currSide) ? 6 : (m_Pos.square[CapsizeChess.GET_Y(sq)][CapsizeChess.GET_X(sq)] != 0 ? 4
				: 2);
		// Selection and aim are cleared and mvLast is set, so DrawGUI shows the last-move markers
		// next.
		sqSelected = sqAim = -1;
		mvLast = mv;
		// View changes run on the UI thread because this method is called from the game loop.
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
     * A static flag is shared by every instance and polled by the running thread.
     */
    public static void endGame(){
    	end_thread = true;
    }
    
	/**
	 * This draws the board from the pre-move snapshot. The moving piece is left out of its source
	 * square and drawn at currX and currY.
	 */
	public void paint_move_piece(Canvas canvas)
	{
		
		int sqSrc = CapsizeChess.SRC(mvLast);
    	int sqDst = CapsizeChess.DST(mvLast);
    	Graphics.drawPixmap(canvas, imgBoard,
				(width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);
    	
    	for(int j=0;j<10;j++)
    		for(int i=0;i<9;i++)
    		{
    			// The source square is skipped so the moving piece does not appear twice.
    			if(m_aiLastSquareState[j][i]!=0 && CapsizeChess.COORD_XY(i, j)!=sqSrc )
    			{
    				int sqX=flipped?CapsizeChess.FLIP_HORIZONAL(i):i;
    				int sqY=flipped?CapsizeChess.FLIP_VERTICAL(j):j;
    			    int x = left + squareWidth * sqX;
    		    	int y = top + squareHeight * sqY;
    		    	int index=m_aiLastSquareState[j][i];
    		    	if(m_abLastCapsizedState[j][i])
    		    	{
    		    		if(CapsizeChess.COORD_XY(i, j) == sqDst){
    		    			// A face-down piece at the destination is drawn with its hidden
    		    			// identity only for this turn and seat combination. Otherwise it stays
    		    			// face down.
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

}
