package vn.com.welvorio.CC;
import android.graphics.Canvas;
import android.widget.TextView;
import java.util.ArrayList;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Graphics;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;

/**
 * Replay screen that draws a recorded game one move at a time, in Chinese chess or capsize
 * (hidden-piece) variants, and animates each capsize move.
 */
public class Screen_OnlineReplay extends OnlineScreen implements	Cons
{
	/**
	 * Animation phases for a capsize move; paint() advances through them frame by frame and
	 * PLAYING means no animation is running.
	 */
	public enum CapsizeState implements Screen.State
	{
		NULL,
		PLAYING,
		MOVE_PIECE,
		FLIP_CAPTURED_PIECE,
		SHOW_CAPSIZED_PIECE,
		FLIP_PIECE,
	}
	
	enum Mode
	{
		PLAY,
		WATCH_REPLAY,
		WATCH_MOVES
	}
	
	private int width;
	private int height;
	private Pixmap imgBoard;
	private Pixmap imgPre;
	private Pixmap imgCurr;
	private Sound m_sndMove;
	private int squareWidth;
	private int squareHeight;
	private FrameImage frSelect;
	private int m_iTab; 
	private int m_iCurrMoveIndex;
	private int left;
	private int top;
	private FrameImage pcFrame;
	private Position m_Pos;
	private int mvLast;
	private int sqSelected;
	private Pixmap imgCapsizePiece;
	private Cons.ReplayType m_ReplayType;
	private CapsizeChess m_CapsizePos;
	private ArrayList<Integer> m_MoveList;
	private FrameImage frFlip;
	private int currX;
	private int currY;
	private CapsizeState m_CapsizeState;
	/**
	 * Snapshot of the capsize board taken just before the current move, indexed [rank 0..9][file
	 * 0..8]; the animation phases draw from it while m_CapsizePos already holds the position after
	 * the move.
	 */
	int[][] m_aiLastSquareState;
	boolean[][] m_abLastCapsizedState;
	
	private Mode	     m_Mode;

	/**
	 * Steps one move forward; returns false at the last move or with no move list. With
	 * isDrawEffect false the board changes at once and neither the animation nor the move counter
	 * is touched, so a loop can replay many moves quickly.
	 */
	public boolean GoNextCapsizeMove(boolean isDrawEffect)
	{
		if (m_MoveList != null && m_iCurrMoveIndex < m_MoveList.size() - 1)
		{
			// The index is raised before the snapshot is taken, so the paint code reads the move
			// being animated from m_iCurrMoveIndex.
			int iMove = m_MoveList.get(++m_iCurrMoveIndex);
			// remember the board before the move so the animation can draw it
			for (int i = 0; i < 10; i++)
			{
				for (int j = 0; j < 9; j++)
				{
					m_aiLastSquareState[i][j] = m_CapsizePos.square[i][j];
					m_abLastCapsizedState[i][j] = m_CapsizePos.isCapsized[i][j];
				}
			}
			m_CapsizePos.MakeMove(iMove);
			m_sndMove.play();
			if (isDrawEffect)
			{
				int sqDst = CapsizeChess.DST(iMove);
				// Capturing a face-down piece first plays the flip on the target square; otherwise
				// the piece slides straight from its source.
				if (m_abLastCapsizedState[CapsizeChess.GET_Y(sqDst)][CapsizeChess.GET_X(sqDst)])
				{
					frFlip.setScript(new int[] { 0, 1, 2, 3 }, 0, 60, 1);
					m_CapsizeState = CapsizeState.FLIP_CAPTURED_PIECE;
				}
				else
				{
					int mvLast = m_MoveList.get(m_iCurrMoveIndex);
					int sqSrc = CapsizeChess.SRC(mvLast);
					int srcX = left + CapsizeChess.GET_X(sqSrc) * squareWidth;
					int srcY = top + CapsizeChess.GET_Y(sqSrc) * squareHeight;
					// currX of -1 means no slide is in progress, so the slide starts at the source
					// square centre; FLIP_PIECE sets it back to -1 when done.
					if (currX == -1)
					{
						currX = srcX;
						currY = srcY;
					}
					m_CapsizeState = CapsizeState.MOVE_PIECE;
				}
				// The counter view is shown 1-based and may only be touched on the UI thread.
				Game.s_instance.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
						txtMoveIndex.setText(String.valueOf(m_iCurrMoveIndex + 1));
					}
				});
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Rewinds to the start by stepping back until GoPreviousCapsizeMove reports false, then
	 * refreshes the counter once.
	 */
	public boolean GoFirstCapsizeMove()
	{
		if (m_MoveList != null)
		{
			while (GoPreviousCapsizeMove()) {}
			Game.s_instance.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
					txtMoveIndex.setText(String.valueOf(m_iCurrMoveIndex + 1));
				}
			});
			return true;
		}
		return false;
	}
	
	public boolean GoLastCapsizeMove()
	{
		if (m_MoveList != null && m_iCurrMoveIndex < m_MoveList.size() - 1)
		{
			// Steps without animation so only the final position is shown; the counter is
			// refreshed once after the loop.
			while (GoNextCapsizeMove(false)) {}
			Game.s_instance.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
					txtMoveIndex.setText(String.valueOf(m_iCurrMoveIndex + 1));
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public void paint(Canvas canvas, float deltaTime)
	{
		Utils.DrawBackground();
		if (m_iTab == 0 && m_ReplayType != null)
		{
			switch (m_ReplayType)
			{
			case CHINESE:
				Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
						(height - imgBoard.getHeight()) / 2, 0);
							 
				// Scans the 256-entry square array and skips cells outside the board; codes 9..15
				// map to frames 0..6 and codes above 16 to frames 7 and up, so a code of 16 or of
				// 1..8 is not drawn.
				for (int i = 0; i < 256; i++)	{
					if (Position.IN_BOARD(i))	{
						int pc = m_Pos.squares[i];
						if (pc > 0)	{
							if (pc > 8 && pc < 16) 		drawSquarebyFrame( pc - 9, i,  canvas);
							if (pc > 16)		drawSquarebyFrame( pc - 10, i,  canvas);
						}
					}
				}
				
				// Last-move and selection markers are drawn only in PLAY mode; a last move hides
				// the selection marker.
				if (m_Mode == Mode.PLAY)	{
					if (mvLast > 0)	{
						int sqSrc = Position.SRC(mvLast);
						int sqDst = Position.DST(mvLast);
						drawSquare(canvas,(short)3,  sqSrc);
						drawSquare(canvas, (short)4,  sqDst);
					}
					else if (sqSelected > 0)	{
						drawSquare(canvas,  (short)2, sqSelected);
					}
				}
				break;
			case CAPSIZE:
				if (m_CapsizeState != null)
				{
					// Locks on the current state object while choosing and running one animation
					// phase.
					synchronized (m_CapsizeState)
					{
						switch (m_CapsizeState)
						{
						case PLAYING:
							DrawBoard(canvas); 
							break;
						case NULL:
							Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
									(height - imgBoard.getHeight()) / 2, 0);
							break;
						case MOVE_PIECE:
							paint_move_piece(canvas);
							break;
						case FLIP_CAPTURED_PIECE:
						{
							int iMove = m_MoveList.get(m_iCurrMoveIndex);
							int sqSrc = CapsizeChess.SRC(iMove);
							int sqDst = CapsizeChess.DST(iMove);
							Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
									(height - imgBoard.getHeight()) / 2, 0);
							for (int i = 0; i < 10; i++)
							{
								for (int j = 0; j < 9; j++)
								{
									if (m_aiLastSquareState[i][j] == 0)
										continue;
									
									// The target square is left empty here because the flip
									// animation is drawn over it.
									if (CapsizeChess.COORD_XY(j, i) == sqDst)
										continue;

									int file = j, rank = i;
									int x = left + file * squareWidth;
									int y = top + rank * squareHeight;

									int nState = m_aiLastSquareState[i][j];
									
									if (m_abLastCapsizedState[i][j])
									{
										Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2, y - imgCapsizePiece.getWidth() / 2,
												0);
									}
									else
									{
										DrawPiece(canvas, nState, x, y);
									}
								}
							}
							

							int dstX = left + CapsizeChess.GET_X(sqDst) * squareWidth;
							int dstY = top + CapsizeChess.GET_Y(sqDst) * squareHeight;
							
							// When the flip script ends, a 500 ms pause follows with the revealed
							// piece shown before the slide.
							if (!frFlip.playScript(canvas,
									      	dstX - frFlip.GetFrameWidth(0)/ 2,
									      	dstY - frFlip.GetFrameWidth(0)/ 2))
							{
								Utils.SetTimer(500);
								m_CapsizeState = CapsizeState.SHOW_CAPSIZED_PIECE;
							}
							break;
						}
						case SHOW_CAPSIZED_PIECE:
						{
							// after a short pause, start moving the piece onto the revealed square
							if (Utils.GetTimer().TimerExpired())
							{
								int nextMove = m_MoveList.get(m_iCurrMoveIndex);
								int sqStart = CapsizeChess.SRC(nextMove);
								int srcX = left + CapsizeChess.GET_X(sqStart) * squareWidth;
								int srcY = top + CapsizeChess.GET_Y(sqStart) * squareHeight;
								if (currX == -1)
								{
									currX = srcX;
									currY = srcY;
								}
								m_CapsizeState = CapsizeState.MOVE_PIECE;
							}
							// Until the timer expires the face-down target is drawn as its
							// revealed piece, read from m_RandomPos at index rank * 9 + file.
							int iMove = m_MoveList.get(m_iCurrMoveIndex);
							int sqDst = CapsizeChess.DST(iMove);
							Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
									(height - imgBoard.getHeight()) / 2, 0);
							for (int i = 0; i < 10; i++)
							{
								for (int j = 0; j < 9; j++)
								{
									if (m_aiLastSquareState[i][j] == 0)
										continue;

									int file = j, rank = i;
									int x = left + file * squareWidth;
									int y = top + rank * squareHeight;

									int nState = m_aiLastSquareState[i][j];
									
									if (m_abLastCapsizedState[i][j])
									{
										if (CapsizeChess.COORD_XY(j, i) == sqDst)
										{
											int nPieceState = m_CapsizePos.m_RandomPos.get(i * 9 + j);
											DrawPiece(canvas, nPieceState, x, y);
										}
										else
										{
											Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2, y - imgCapsizePiece.getWidth() / 2,
													0);
										}
									}
									else
									{
										DrawPiece(canvas, nState, x, y);
									}
								}
							}
							break;
						}
						case FLIP_PIECE:
						{
							int iMove = m_MoveList.get(m_iCurrMoveIndex);
							int sqSrc = CapsizeChess.SRC(iMove);
							int sqDst = CapsizeChess.DST(iMove);
							Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
									(height - imgBoard.getHeight()) / 2, 0);
							for (int i = 0; i < 10; i++)
							{
								for (int j = 0; j < 9; j++)
								{
									if (m_aiLastSquareState[i][j] == 0)
										continue;
									
									// Source and target are both left out; the flip is drawn at
									// the slide's end position currX, currY.
									if (CapsizeChess.COORD_XY(j, i) == sqDst || CapsizeChess.COORD_XY(j, i) == sqSrc)
										continue;

									int file = j, rank = i;
									int x = left + file * squareWidth;
									int y = top + rank * squareHeight;

									int nState = m_aiLastSquareState[i][j];
									
									if (m_abLastCapsizedState[i][j])
									{
										Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2, y - imgCapsizePiece.getWidth() / 2,
												0);
									}
									else
									{
										DrawPiece(canvas, nState, x, y);
									}
								}
							}
							
							if (!frFlip.playScript(canvas,
									      	currX - frFlip.GetFrameWidth(0)/ 2,
									      	currY - frFlip.GetFrameWidth(0)/ 2))
							{
								// Clearing currX and currY lets the next move start its slide from
								// its own source square.
								currX = -1;
								currY = -1;
								m_CapsizeState = CapsizeState.PLAYING;
							}
							break;
						}
						default:
							break;
						}
					}
				}
				break;
			case IGNORE_CAPSIZE:
				Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
						(height - imgBoard.getHeight()) / 2, 0);
				for (int i = 0; i < 256; i++) {
					if (Position.IN_BOARD(i)) {
						int pc = m_Pos.squares[i];
						if (pc > 0) {
							if (pc > 8 && pc < 16) drawSquarebyFrame(pc - 9,
									i, canvas);
							if (pc > 16)	drawSquarebyFrame(pc - 10,
									i, canvas);
						}
					}
				}

				if (m_Mode == Mode.PLAY)
				{
					if (mvLast > 0)
					{
						int sqSrc = Position.SRC(mvLast);
						int sqDst = Position.DST(mvLast);
						drawSquare(canvas, (short) 3, sqSrc);
						drawSquare(canvas, (short) 4, sqDst);
					} else if (sqSelected > 0)
					{
						drawSquare(canvas, (short) 2, sqSelected);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Draws the capsize board from the live position, with face-down pieces shown by one shared
	 * image.
	 */
	private void DrawBoard(Canvas canvas)
	{
		Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);
		
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 9; j++) {
				if (m_CapsizePos.square[i][j] == 0)
					continue;

				int file = j, rank = i;
				int x = left + file * squareWidth;
				int y = top + rank * squareHeight;

				int nState = m_CapsizePos.square[i][j];
				
				if (m_CapsizePos.isCapsized[i][j])
				{
					Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2, y - imgCapsizePiece.getWidth() / 2,
							0);
				}
				else
				{
					DrawPiece(canvas, nState, x, y);
				}
			}
		}
	}
	
	/**
	 * Positive states use frames 0.. from state - 1; non-positive states use frame 6 - nState, so
	 * state -1 maps to frame 7.
	 */
	private void DrawPiece(Canvas canvas, int nState, int x, int y)
	{
		if (nState > 0)
		{
			pcFrame.drawFrame(canvas, nState - 1,
					x - pcFrame.GetFrameWidth(0) / 2, y - pcFrame.GetFrameHeight(0) / 2,
					0, 0);
		}
		else
		{
			pcFrame.drawFrame(canvas, 7 - nState - 1,
					x - pcFrame.GetFrameWidth(0) / 2, y - pcFrame.GetFrameHeight(0) / 2,
					0, 0);
		}
	}
	
	/**
	 * Draws the pre-move board without the moving piece, then draws that piece at currX, currY; a
	 * face-down target shows its revealed piece underneath.
	 */
	public void paint_move_piece(Canvas canvas)
	{
		int iMove = m_MoveList.get(m_iCurrMoveIndex);
		int sqSrc = CapsizeChess.SRC(iMove);
		int sqDst = CapsizeChess.DST(iMove);
		Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);
		int nState = 0;
		for (int i = 0; i < 10; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				if (m_aiLastSquareState[i][j] == 0)
					continue;
				
				if (CapsizeChess.COORD_XY(j, i) == sqSrc)
					continue;

				int file = j, rank = i;
				int x = left + file * squareWidth;
				int y = top + rank * squareHeight;

				nState = m_aiLastSquareState[i][j];
				
				if (m_abLastCapsizedState[i][j])
				{
					if (CapsizeChess.COORD_XY(j, i) == sqDst)
					{
						int nPieceState = m_CapsizePos.m_RandomPos.get(i * 9 + j);
						DrawPiece(canvas, nPieceState, x, y);
					}
					else
					{
						Graphics.drawPixmap(canvas, imgCapsizePiece, x - imgCapsizePiece.getWidth() / 2, y - imgCapsizePiece.getWidth() / 2,
								0);
					}
				}
				else
				{
					DrawPiece(canvas, nState, x, y);
				}
			}
		}
		
		nState = m_aiLastSquareState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)];
		
		// the moving piece is drawn at its current animated position
		if (m_abLastCapsizedState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)])
		{
			Graphics.drawPixmap(canvas, imgCapsizePiece, currX - imgCapsizePiece.getWidth() / 2, currY - imgCapsizePiece.getWidth() / 2,
					0);
		}
		else
		{
			DrawPiece(canvas, nState, currX, currY);
		}
	}
	private void drawSquare(Canvas canvas, short code, int square) {
		// FILE_X and RANK_Y include a border of 3, which is removed to get the on-screen cell; for
		// example file 3 lands at left.
		int squareX = left + (Position.FILE_X(square) - 3) * squareWidth;
		int squareY = top + (Position.RANK_Y(square) - 3) * squareHeight;
		
		switch (code)
		{
		// Code 2 is the selection marker, 3 the last move's source and 4 its target, each with its
		// own layout offset.
		case 2:
			frSelect.playScript(canvas,
					squareX - frSelect.GetFrameWidth(0) / 2 + CC.s_layout.GetSelectOffsetX(),
					squareY - frSelect.GetFrameHeight(0) / 2 + CC.s_layout.GetSelectOffsetY()); break;
		case 3:	
			Graphics.drawPixmap(canvas, imgPre,
					squareX - imgPre.getWidth() / 2 + CC.s_layout.GetPrePosOffsetX(),
					squareY - imgPre.getHeight() / 2 + CC.s_layout.GetPrePosOffsetY(),
					0);
			break;
		case 4:
			Graphics.drawPixmap(canvas, imgCurr,
				squareX - imgCurr.getWidth() / 2 + CC.s_layout.GetCurrPosOffsetX(),
				squareY - imgCurr.getHeight() / 2 + CC.s_layout.GetCurrPosOffsetY(),
				0);
			break;
		default:
			break;
		}
	}
	
	private void drawSquarebyFrame(int index, int sq, Canvas canvas)
	{
		int squareX = left + (Position.FILE_X(sq) - 3) * squareWidth;
		int squareY = top + (Position.RANK_Y(sq) - 3) * squareHeight;
		pcFrame.drawFrame(canvas, index,
				squareX - pcFrame.GetFrameWidth(index) / 2, squareY - pcFrame.GetFrameHeight(index) / 2,
				0, 0);
	}
	
	@Override
	public void pause()
	{
	}
	
	@Override
	public void resume()
	{
	}
}
