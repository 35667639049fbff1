package vn.com.welvorio.CC;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Input;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineReplay extends OnlineScreen implements Cons
{
	public enum CapsizeState implements Screen.State
	{
		NULL, PLAYING, MOVE_PIECE, FLIP_CAPTURED_PIECE, SHOW_CAPSIZED_PIECE, FLIP_PIECE
	}
	
	enum Mode
	{
		PLAY, WATCH_REPLAY, WATCH_MOVES
	}
	
	enum OnlineReplayState implements Screen.State
	{
		NONE, INIT, GET_INFO
	}
	
	private int m_iReplayID;
	private ReplayType m_ReplayType;
	private Mode m_Mode;

	private ArrayList<Integer> m_AttachedMoveList;
	HashMap<Integer, Integer> m_CaptureMove;
	private ArrayList<Integer> m_MoveList;
	private ArrayList<Integer> m_SuggestedMoveList;
	HashMap<Integer, Integer> m_CaptureMove2;
	private int m_iCurrMoveIndex;
	private int m_iStartSuggestedMove;
	private int m_iStartAttachedMove;
		
	private Position m_Pos;
	private CapsizeChess m_CapsizePos;
	private CapsizeState m_CapsizeState;
	private int left, top, squareWidth, squareHeight;
	private int currX, currY, cursorX, cursorY;
	private int sqSelected, mvLast;
	private byte[] temp;
	int[][] m_aiLastSquareState;
	boolean[][] m_abLastCapsizedState;
	private String m_strStartUpFen;
	private FrameImage frFlip;
	
	private Sound m_sndSelect, m_sndMove;
	
	private int m_iTab;
	
	private void InitToWatchAttachedMoves(int[] byteData)
	{
		int u1, u2;
		// A negative entry is taken as a signed byte and shifted up by 256, so -1 becomes 255.
		if(byteData[0] < 0)
		{
			u1 = byteData[0] + 256;
		}
		else
		{
			u1 = byteData[0];
		}
		if(byteData[1] < 0)
		{
			u2 = byteData[1] + 256;
		}
		else
		{
			u2 = byteData[1];
		}
		
		// Each value is a little-endian 16-bit pair: low byte first, then high byte, each shifted
		// into 0..255 before joining. For example, bytes 0x34 and 0x12 give 0x1234 = 4660.
		m_iStartAttachedMove = (u2 << 8) + u1;
		// 65535 (both bytes 0xFF) marks the absence of a start index and is turned into -1, so
		// GoToMove(m_iStartAttachedMove + 1) becomes GoToMove(0).
		if(m_iStartAttachedMove == 65535)
		{
			m_iStartAttachedMove = -1;
		}
		
		if(m_ReplayType == ReplayType.CLASSIC)
		{
			// The full move list is copied before it is cut, so m_AttachedMoveList keeps the moves
			// past the start index.
			m_AttachedMoveList = new ArrayList<Integer>();
			for(int i = 0; i < m_MoveList.size(); ++i)
			{
				m_AttachedMoveList.add(m_MoveList.get(i));
			}
			
			// Only moves 0..m_iStartAttachedMove are kept; the attached moves from byteData are
			// then added after them.
			while(m_iStartAttachedMove + 1 < m_MoveList.size())
			{
				m_MoveList.remove(m_iStartAttachedMove + 1);
			}
			
			// Pairs begin at index 2 because bytes 0 and 1 hold the start index. An odd length
			// would read past the end at i + 1.
			for(int i = 2; i < byteData.length; i += 2)
			{
				if(byteData[i] < 0)
				{
					u1 = byteData[i] + 256;
				}
				else
				{
					u1 = byteData[i];
				}
				if(byteData[i + 1] < 0)
				{
					u2 = byteData[i + 1] + 256;
				}
				else
				{
					u2 = byteData[i + 1];
				}
				
				m_MoveList.add((u2 << 8) + u1);
			}
			
			// The position is rebuilt from the start and the capture map is emptied, so GoToMove
			// replays every move and records captures again.
			m_Pos.fromFen(Position.STARTUP_FEN[0]);
			m_iCurrMoveIndex = -1;
			m_CaptureMove = new HashMap<Integer, Integer>();
			GoToMove(m_iStartAttachedMove + 1);
		}
		else if(m_ReplayType == ReplayType.CHALLENGING)
		{
			m_MoveList = new ArrayList<Integer>();
			for(int i = 2; i < byteData.length; i += 2)
			{
				if(byteData[i] < 0)
				{
					u1 = byteData[i] + 256;
				}
				else
				{
					u1 = byteData[i];
				}
				if(byteData[i + 1] < 0)
				{
					u2 = byteData[i + 1] + 256;
				}
				else
				{
					u2 = byteData[i + 1];
				}
				
				m_MoveList.add((u2 << 8) + u1);
			}
			
			// The stored start FEN has no castling, en-passant or move-count fields, so these are
			// added before parsing.
			m_Pos.fromFen(m_strStartUpFen + " - - 0 1");
			m_iCurrMoveIndex = -1;
			m_CaptureMove = new HashMap<Integer, Integer>();
		}
	}
	
	/**
	 * @param flags holds one argument: replay id -> int
	 */
	public void HandleFlags(ArrayList<Object> flags) 
	{
		m_iReplayID = (Integer) flags.get(0);
		m_State = OnlineReplayState.INIT;
	}

	private void InitToPlay()
	{
		// Suggested moves are kept apart from the replay list so UndoSuggestedMove can roll back
		// to m_iStartSuggestedMove.
		m_SuggestedMoveList = new ArrayList<Integer>();
		m_iStartSuggestedMove = m_iCurrMoveIndex;
		m_CaptureMove2 = new HashMap<Integer, Integer>();
		mvLast = 0;
		sqSelected = 0;
	}

	@Override
	public void OnTouch(Input.TouchEvent touchEvent) 
	{
		if(m_iTab == 0 && m_ReplayType != null)
		{
			if (m_Mode == Mode.PLAY)
			{
				if(touchEvent.type == 0)
				{
					// Adding half a square before dividing rounds to the nearest intersection, so
					// a touch slightly off a point still picks it. Results must lie in 0..8 by
					// 0..9.
					int x = (touchEvent.x - left + squareWidth/2) / squareWidth;
			        int y = (touchEvent.y - top + squareHeight/2) / squareHeight;
			        if(x >= 0 && y >= 0 && x <= 8 && y <= 9)
			        {
			        	cursorX = x;
			        	cursorY = y;
			            clickSquare();
			        }
				}
			}
		}
	}
	
	private void clickSquare()
	{
		// A click on one of the side-to-move's own pieces selects it. A click anywhere else tries
		// a move from the selected square, and only when a square is already selected.
		int sq = Position.COORD_XY(cursorX + Position.FILE_LEFT, cursorY + Position.RANK_TOP), pc = m_Pos.squares[sq];
		
		if ((pc & Position.SIDE_TAG(m_Pos.sdPlayer)) != 0)
	    {
			m_sndSelect.play();
	        mvLast = 0;
	        sqSelected = sq;
	    } 
	    else if (sqSelected > 0)
	    {
	        addMove(Position.MOVE(sqSelected, sq));
	    }
	}
	
	private boolean addMove(int mv)
    {
        boolean result = false;
        if(m_Pos.legalMove(mv))
        {
            // The target square is read before makeMove, because after the move it holds the
            // moving piece; a positive value is the captured piece, which undo needs to restore.
            int pc = m_Pos.squares[Position.DST(mv)];
            
            System.arraycopy(m_Pos.squares, 0, temp, 0, 256);
            
            if(m_Pos.makeMove(mv))
            {
            	m_SuggestedMoveList.add(mv);
            	if (pc > 0)
            	{
            		m_CaptureMove2.put(m_SuggestedMoveList.size() - 1, pc);
            	}
            	
            	m_sndMove.play();

            	sqSelected = 0;
                mvLast = mv;
                result = true;
            }
        }
        
        return result;
    }

	@Override
	public void update(float deltaTime) 
	{
		// All state changes are made under the lock on m_State. The INIT branch swaps m_State, so
		// later callers lock the new object.
		synchronized (m_State)
		{
			super.update(deltaTime);
			
			// Ping time
			if (Utils.GetPingType(Client.GetPingTime()) != Utils.GetPingType(m_iCurrPingTime))
			{
				Game.s_instance.runOnUiThread(new Runnable()
				{

					@Override
					public void run() 
					{
						ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
						if (imgConnect != null)
						{
							switch (Utils.GetPingType(Client.GetPingTime()))
							{
							case Color.RED:
								imgConnect.setImageResource(R.drawable.ketnoi_do);
								break;
							case Color.YELLOW:
								imgConnect.setImageResource(R.drawable.ketnoi_vang);
								break;
							case Color.GREEN:
								imgConnect.setImageResource(R.drawable.ketnoi_xanh);
								break;
							default:
								break;
							}
						}
					}
				});
			}
			
			m_iCurrPingTime = Client.s_iPingTime;
			
			switch((OnlineReplayState) m_State)
			{
			case INIT:
				Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "CancelLoadReplayInfo");
				// The sleep and the state change to GET_INFO happen before sending, so the request
				// goes out only once per INIT.
				Utils.Sleep(1000);
				m_State = OnlineReplayState.GET_INFO;
				Client.SendMessage(Protocol.GET_REPLAY_INFO, new HashMap<String, Object>()
				{
		            public static final long serialVersionUID = 1L;
		            {
		        		put("replayid", m_iReplayID);
		            }
		        });
				break;
			case GET_INFO:
				break;
			}
			
			if(m_iTab == 0 && m_ReplayType != null)
			{
		        switch(m_ReplayType)
		        {
		        case CLASSIC:
		        	break;
		        case CHALLENGING:
		        	if(m_CapsizeState != null)
		        	{
		        		switch(m_CapsizeState)
		        		{
		        		case MOVE_PIECE:
		        			// The piece moves one step per frame toward the destination pixel and
		        			// stops exactly on it. The step is a quarter square on each axis, and
		        			// each axis is clamped so it never overshoots.
		        			int mv = m_MoveList.get(m_iCurrMoveIndex), sqSrc = CapsizeChess.SRC(mv), sqDst = CapsizeChess.DST(mv), sqLocal, sqX1, sqY1, sqX2, sqY2, t, dx, dy;
		        			sqLocal = sqSrc;
		        			sqX1 = left + CapsizeChess.GET_X(sqLocal) * squareWidth;
		        			sqY1 = top + CapsizeChess.GET_Y(sqLocal) * squareHeight;
		        			sqLocal = sqDst;
		        			sqX2 = left + CapsizeChess.GET_X(sqLocal) * squareWidth;
		        			sqY2 = top + CapsizeChess.GET_Y(sqLocal) * squareHeight;
		        			
		        			// The sign of the piece code is dropped, so both sides use the same
		        			// animation speed.
		        			t = m_aiLastSquareState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)];
		        			if (t < 0)
		        			{
		        				t = -t;
		        			}
		        			
		        			dx = squareWidth / 4;
		        			dy = squareHeight / 4;
		        			switch (t)
		        			{
		        			case 4:
		        				// Moves twice as fast along the longer axis
		        				if (Math.abs(sqX2 - sqX1) < Math.abs(sqY2 - sqY1))
		        				{
		        					if (sqX1 < sqX2)
				        			{
				        				if (currX + dx < sqX2)
				        				{
				        					currX += dx;
				        				}
				        				else
				        				{
				        					currX = sqX2;
				        				}
				        			}
				        			else if (sqX1 > sqX2)
				        			{
				        				if (currX - dx > sqX2)
				        				{
				        					currX -= dx;
				        				}
				        				else
				        				{
				        					currX = sqX2;
				        				}
				        			}
		        					
		        					if (sqY1 < sqY2)
				        			{
				        				if (currY + dy < sqY2)
				        				{
				        					currY += dy * 2;
				        				}
				        				else
				        				{
				        					currY = sqY2;
				        				}
				        			}
				        			else if (sqY1 > sqY2)
				        			{
				        				if (currY - dy > sqY2)
				        				{
				        					currY -= dy * 2;
				        				}
				        				else
				        				{
				        					currY = sqY2;
				        				}
				        			}
		        				}
		        				else
		        				{
		        					if (sqX1 < sqX2)
				        			{
				        				if (currX + dx < sqX2)
				        				{
				        					currX += dx * 2;
				        				}
				        				else
				        				{
				        					currX = sqX2;
				        				}
				        			}
				        			else if (sqX1 > sqX2)
				        			{
				        				if (currX - dx > sqX2)
				        				{
				        					currX -= dx * 2;
				        				}
				        				else
				        				{
				        					currX = sqX2;
				        				}
				        			}
		        					
		        					if (sqY1 < sqY2)
				        			{
				        				if (currY + dy < sqY2)
				        				{
				        					currY += dy;
				        				}
				        				else
				        				{
				        					currY = sqY2;
				        				}
				        			}
				        			else if (sqY1 > sqY2)
				        			{
				        				if (currY - dy > sqY2)
				        				{
				        					currY -= dy;
				        				}
				        				else
				        				{
				        					currY = sqY2;
				        				}
				        			}
		        				}
		        				break;
		        			case 1:
		        			case 2:
		        			case 3:
			        			if (sqX1 < sqX2)
				        			{
				        				if (currX + dx < sqX2)
				        				{
				        					currX += dx;
				        				}
				        				else
				        				{
				        					currX = sqX2;
				        				}
				        			}
				        			else if (sqX1 > sqX2)
				        			{
				        				if (currX - dx > sqX2)
				        				{
				        					currX -= dx;
				        				}
				        				else
				        				{
				        					currX = sqX2;
				        				}
				        			}
				        			
				        			if (sqY1 < sqY2)
				        			{
				        				if (currY + dy < sqY2)
				        				{
				        					currY += dy;
				        				}
				        				else
				        				{
				        					currY = sqY2;
				        				}
				        			}
				        			else if (sqY1 > sqY2)
				        			{
				        				if (currY - dy > sqY2)
				        				{
				        					currY -= dy;
				        				}
				        				else
				        				{
				        					currY = sqY2;
				        				}
				        			}
				        			
			        			break;
		        			case 5:
		        			case 6:
		        			case 7:
			        			if (sqX1 < sqX2)
			        			{
			        				if (currX + dx < sqX2)
			        				{
			        					currX += dx;
			        				}
			        				else
			        				{
			        					currX = sqX2;
			        				}
			        			}
			        			else if (sqX1 > sqX2)
			        			{
			        				if (currX - dx > sqX2)
			        				{
			        					currX -= dx;
			        				}
			        				else
			        				{
			        					currX = sqX2;
			        				}
			        			}
			        			
			        			if (sqY1 < sqY2)
			        			{
			        				if (currY + dy < sqY2)
			        				{
			        					currY += dy;
			        				}
			        				else
			        				{
			        					currY = sqY2;
			        				}
			        			}
			        			else if (sqY1 > sqY2)
			        			{
			        				if (currY - dy > sqY2)
			        				{
			        					currY -= dy;
			        				}
			        				else
			        				{
			        					currY = sqY2;
			        				}
			        			}
			        			break;
		        			}
		        			
		        			// When the piece arrives, a piece marked capsized on its source square
		        			// plays the flip animation before play goes on.
		        			if (currX == sqX2 && currY == sqY2)
		        			{
		        				if (m_abLastCapsizedState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)] == true)
		        				{
		        					frFlip.setScript(new int[]{0, 1, 2, 3}, 0, 60, 1);
		        					m_CapsizeState = CapsizeState.FLIP_PIECE;
		        				}
		        				else
		        				{
		        					currX = -1;
		        					currX = -1;
		        					m_CapsizeState = CapsizeState.PLAYING;
		        				}
		        			}
		        			break;
		        		}
		        	}
		        	break;
		        }
			}
		}
	}
		
	public boolean Move(int mv)
	{
		boolean result = true;
		// Only at the end of the list is the move checked and applied to the board. In the middle
		// of the history it is just added to the list, and the index and board stay as they are.
		if(m_iCurrMoveIndex == m_MoveList.size() - 1)
		{
			if(m_Pos.legalMove(mv))
	        {
	            int pc = m_Pos.squares[Position.DST(mv)];
	            
	            if(m_Pos.makeMove(mv))
	            {
	            	m_sndMove.play();
	            	// A capture calls setIrrev on the position.
	            	if (pc > 0)
	            	{
	            		m_Pos.setIrrev(); // Point ZERO
	            	}
	                m_MoveList.add(mv);
	                m_iCurrMoveIndex++;
	            }
	            else
	            {
	            	result = false;
	            }
	        }
	        else
	        {
	            result = false;
	        }
		}
		else
		{
			m_MoveList.add(mv);
		}
		
		return result;
	}
	
	public void UndoSuggestedMove()
	{
		// Every suggested move is undone from the last to the first, and captured pieces are put
		// back with the map kept in addMove.
		int currIndex = m_SuggestedMoveList.size() - 1;
		if (m_SuggestedMoveList != null)
		{
	        while (currIndex > -1)
	        {
	            m_Pos.undoMakeMove();
	            if (m_CaptureMove2.containsKey(currIndex))
	            {
	                int mv = m_SuggestedMoveList.get(currIndex);
	                m_Pos.addPiece(Position.DST(mv), m_CaptureMove2.get(currIndex));
	            }
	            currIndex--;
	        }
		}
	}
	
	public boolean GoToMove(int moveIndex)
	{
		boolean result = false;
		// moveIndex counts from 1; 0 or a value past the list size does nothing and returns false.
		int index = moveIndex - 1;
		
		if (index > -1 && index < m_MoveList.size())
	    {
	        // If GoNextMove cannot make a move, m_iCurrMoveIndex still moves forward, because it
	        // is incremented before makeMove, so this loop still ends.
	        while (index > m_iCurrMoveIndex)
	        {
	            GoNextMove();
	        }
	
	        while (index < m_iCurrMoveIndex)
	        {
	            GoPreviousMove();
	        }
	        
	        result = true;
	    }
		
		return result;
	}
	
	public boolean GoPreviousMove()
	{
		boolean result = false;
		if(m_MoveList != null)
		{
	        if(m_iCurrMoveIndex > -1)
	        {
	            m_Pos.undoMakeMove();
	            // makeMove does not restore captures on undo, so the captured piece is put back on
	            // the destination square.
	            if (m_CaptureMove.containsKey(m_iCurrMoveIndex))
                {
                    int mv = m_MoveList.get(m_iCurrMoveIndex);
                    m_Pos.addPiece(Position.DST(mv), m_CaptureMove.get(m_iCurrMoveIndex));
                }
	            m_iCurrMoveIndex--;
	            Game.s_instance.runOnUiThread(new Runnable() 
	    		{
					@Override
					public void run()
					{
						TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
						// The UI runnable reads the field when it runs, so it may show a later
						// index than the one at the time it was posted.
						txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
					}
	    		});
	            result = true;
	        }
		}
		
		return result;
	}
	
	public boolean GoNextMove()
	{
		if(m_MoveList != null)
		{
	        if(m_iCurrMoveIndex < m_MoveList.size() - 1)
	        {
	        	// The index moves forward before makeMove, so a failed move still advances it.
	        	int mv = m_MoveList.get(++m_iCurrMoveIndex);
	            int pc = m_Pos.squares[Position.DST(mv)];
	            if(m_Pos.makeMove(mv))
	            {
	            	m_sndMove.play();
	            	if (pc > 0)
	            	{
	            		// Only the first capture seen at an index is stored, so moving back and
	            		// forth does not overwrite it.
	            		if (!m_CaptureMove.containsKey(m_iCurrMoveIndex))
	            		{
	            			m_CaptureMove.put(m_iCurrMoveIndex, pc);
	            		}
	            	}	
	            	
	            	Game.s_instance.runOnUiThread(new Runnable() 
		    		{
						@Override
						public void run()
						{
							TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
							txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
						}
		    		});
	            
	            	return true;
	            }
	        }
		}
		
		return false;
	}
	
	public boolean GoFirstMove()
	{
		boolean result = false;
		if(m_MoveList != null)
		{
			// Steps back until index -1, the starting position.
			while(GoPreviousMove())
			{
				
			}
			
	    	Game.s_instance.runOnUiThread(new Runnable() 
    		{
				@Override
				public void run()
				{
					TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
					txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
				}
    		});
		
			result = true;
		}
		
		return result;
	}
	
	public boolean GoLastMove()
	{
		boolean result = false;
		if(m_MoveList != null)
		{
			// Returns false and leaves the UI as it is when already at the last move.
			if(m_iCurrMoveIndex < m_MoveList.size() - 1)
	        {   	            	
	            while(GoNextMove())
				{
					
				}
				
		    	Game.s_instance.runOnUiThread(new Runnable() 
	    		{
					@Override
					public void run()
					{
						TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
						txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
					}
	    		});
            	
	            result = true;	            
	        }
		}
		
		return result;
	}
	
	public boolean GoToCapsizeMove(int moveIndex)
	{
		boolean result = false;
		int index = moveIndex - 1;
		
		if (index > -1 && index < m_MoveList.size())
	    {
	        // Uses the capsize position; captures are not tracked here and are left to
	        // CapsizeChess undo.
	        while (index > m_iCurrMoveIndex)
	        {
	            GoNextCapsizeMove(false);
	        }
	
	        while (index < m_iCurrMoveIndex)
	        {
	            GoPreviousCapsizeMove();
	        }
	        
	        result = true;
	    }
		
		return result;
	}
	
	public boolean GoPreviousCapsizeMove()
	{
		boolean result = false;
		if(m_MoveList != null)
		{
	        if(m_iCurrMoveIndex > -1)
	        {
	            m_CapsizePos.UndoMakeMove();
	            m_iCurrMoveIndex--;
	            Game.s_instance.runOnUiThread(new Runnable() 
	    		{
					@Override
					public void run()
					{
						TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
						txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
					}
	    		});
	            result = true;
	        }
		}
		
		return result;
	}
}
