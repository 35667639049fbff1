/*
 * Implements a Xiangqi variant in which every piece except the generals starts face down, moves as
 * the type of the starting square it stands on, and takes a shuffled hidden identity the first
 * time it moves. Game state is held in square (positive Red, negative Black, magnitude = type),
 * isCapsized, currSide, a move list and two side tables keyed by move index, so MakeMove and
 * UndoMakeMove must be paired in stack order. IsLegalMove checks each piece's geometry and then
 * trial-plays the move through VerifyMove, which uses IsViolateGeneralFaceOffRule and IsCheck.
 * GetResult combines HaveNoLegalMoves, SearchBlockMoves and CheckRepeatMove into a Red-relative
 * outcome, or -1 while play goes on.
 */
package vn.com.welvorio.CC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CapsizeChess
{
	/**
	 * Pieces are stored as plus or minus a type, so the product of two squares is above 0 for
	 * allies, below 0 for foes and 0 when either is empty; the move code relies on this
	 * throughout.
	 */
	public static final int EMPTY = 0;
	
	/**
	 * Type codes, stored positive for Red and negated for Black, so Math.abs recovers the type.
	 */
	public static final int GENERAL = 1;
	public static final int ADVISOR = 2;
	public static final int ELEPHANT = 3;
	public static final int HORSE = 4;
	public static final int CHARIOT = 5;
	public static final int CANNON = 6;
	public static final int SOLDIER = 7;
	
	/**
	 * Has the same value that CheckRepeatMove and GetResult return when no result is decided yet.
	 */
	public static final int NULL = -1;
	
	/**
	 * 1-side yields the other side, which ChangeSide and VerifyMove rely on.
	 */
	public static final int RED = 0;
	public static final int BLACK = 1;
	
	/**
	 * Boards are indexed square[y][x], with y 0 as Black's back rank and y 9 as Red's.
	 */
	public static final int BOARD_SIZE_W = 9;
	public static final int BOARD_SIZE_H = 10;

	/**
	 * Outcomes are Red-relative: GetResult gives LOSE when Red, the side to move, is stuck, and
	 * WIN when Black is.
	 */
	public static final int WIN=0;
	public static final int LOSE=1;
	public static final int DRAW=2;

	/**
	 * Palace cells: columns 3..5 of rows 0..2 and 7..9. Generals stay here, and so do advisors
	 * only while face down.
	 */
	public static final boolean[][] IN_FORT=new boolean[][]
	{
		new boolean[]{false,false,false,true,true,true,false,false,false},
		new boolean[]{false,false,false,true,true,true,false,false,false},
		new boolean[]{false,false,false,true,true,true,false,false,false},
		new boolean[]{false,false,false,false,false,false,false,false,false},
		new boolean[]{false,false,false,false,false,false,false,false,false},
		new boolean[]{false,false,false,false,false,false,false,false,false},
		new boolean[]{false,false,false,false,false,false,false,false,false},
		new boolean[]{false,false,false,true,true,true,false,false,false},
		new boolean[]{false,false,false,true,true,true,false,false,false},
		new boolean[]{false,false,false,true,true,true,false,false,false},
	};

	/**
	 * Index i pairs each knight jump with HORSE_BLOCK_MOVE[i], the one-step leg square along the
	 * longer leg.
	 */
	public static final int[][] HORSE_MOVE=new int[][]
	{
		new int[] { -1, -2 },
		new int[] { 1, -2 },
		new int[] { -1, 2 },
		new int[] { 1, 2 },
		new int[] { -2, -1 },
		new int[] { 2, -1 },
		new int[] { -2, 1 },
		new int[] { 2, 1 }
	};

	/**
	 * Example: jump (-1,-2) is blocked by a piece at (0,-1) from the horse.
	 */
	public static final int[][] HORSE_BLOCK_MOVE=new int[][]
	{
		new int[] { 0, -1 },
		new int[] { 0, -1 },
		new int[] { 0, 1 },
		new int[] { 0, 1 },
		new int[] { -1, 0 },
		new int[] { 1, 0 },
		new int[] { -1, 0 },
		new int[] { 1, 0 }
	};

	/**
	 * Two-step diagonal jumps; ELEPHANT_BLOCK_MOVE[i] is the midpoint eye for ELEPHANT_MOVE[i].
	 * Neither IsLegalMove nor HaveNoLegalMoves applies a river limit.
	 */
	public static final int[][] ELEPHANT_MOVE=new int[][]
	{
		new int[]{-2,-2},
		new int[]{2,-2},
		new int[]{-2,2},
		new int[]{2,2}
	};

	public static final int[][] ELEPHANT_BLOCK_MOVE=new int[][]
	{
		new int[]{-1,-1},
		new int[]{1,-1},
		new int[]{-1,1},
		new int[]{1,1}
	};

	/**
	 * One diagonal step; the palace limit applies only to face-down advisors.
	 */
	public static final int[][] ADVISOR_MOVE=new int[][]
	{
		new int[]{-1,-1},
		new int[]{1,-1},
		new int[]{-1,1},
		new int[]{1,1}
	};

	public static final int[][] GENERAL_MOVE=new int[][]
	{
		new int[]{0,-1},
		new int[]{0,1},
		new int[]{1,0},
		new int[]{-1,0}
	};

	/**
	 * Red soldiers advance toward row 0 (dy -1). LV1 holds before the river and LV2, which adds
	 * sideways steps, applies once y < 5.
	 */
	public static final int[][] RED_SOLDIER_LV1_MOVE=new int[][]
	{
		new int[]{0,-1}
	};

	public static final int[][] RED_SOLDIER_LV2_MOVE=new int[][]
	{
		new int[]{0,-1},
		new int[]{1,0},
		new int[]{-1,0}
	};

	/**
	 * Black's mirror: advance with dy +1, and LV2 applies once y > 4.
	 */
	public static final int[][] BLACK_SOLDIER_LV1_MOVE = new int[][]
	{
		new int[]{0,1}
	};

	public static final int[][] BLACK_SOLDIER_LV2_MOVE = new int[][] 
	{
		new int[]{0,1},
		new int[]{1,0},
		new int[]{-1,0}
	};

	
	/**
	 * Black's pieces are the negative rows at the top. While a piece is face down its square keeps
	 * this value, so it moves as this type, and UndoMakeMove writes it back when a move is
	 * reversed.
	 */
	public static final int[][] STARTUP_BOARD=new int[][]
	{
		new int[]{ -5, -4, -3, -2, -1, -2, -3, -4, -5 },
		new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		new int[]{ 0, -6, 0, 0, 0, 0, 0, -6, 0 },
		new int[]{ -7, 0, -7, 0, -7, 0, -7, 0, -7 },
		new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		new int[]{ 7, 0, 7, 0, 7, 0, 7, 0, 7 },
		new int[]{ 0, 6, 0, 0, 0, 0, 0, 6, 0 },
		new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		new int[]{ 5, 4, 3, 2, 1, 2, 3, 4, 5 }
	};
	
	/**
	 * Marks 30 face-down start cells, 15 per side (rows 0..3 for Black, rows 6..9 for Red), with
	 * no general among them. Dealing hidden identities walks these cells in row-major order.
	 */
	public static final int[][] RANDOM_POS=new int[][]
	{
		new int[]{ 1, 1, 1, 1, 0, 1, 1, 1, 1 },
		new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		new int[]{ 0, 1, 0, 0, 0, 0, 0, 1, 0 },
		new int[]{ 1, 0, 1, 0, 1, 0, 1, 0, 1 },
		new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		new int[]{ 1, 0, 1, 0, 1, 0, 1, 0, 1 },
		new int[]{ 0, 1, 0, 0, 0, 0, 0, 1, 0 },
		new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		new int[]{ 1, 1, 1, 1, 0, 1, 1, 1, 1 }
	};

	/**
	 * Same cells as RANDOM_POS, as flags copied into isCapsized at game start.
	 */
	public static final boolean[][] STARTUP_CAPSIZE_STATE=new boolean[][]
	{
		new boolean[]{ true, true, true, true, false, true, true, true, true },
		new boolean[]{ false, false, false, false, false, false, false, false, false },
		new boolean[]{ false, true, false, false, false, false, false, true, false },
		new boolean[]{ true, false, true, false, true, false, true, false, true },
		new boolean[]{ false, false, false, false, false, false, false, false, false },
		new boolean[]{ false, false, false, false, false, false, false, false, false },
		new boolean[]{ true, false, true, false, true, false, true, false, true },
		new boolean[]{ false, true, false, false, false, false, false, true, false },
		new boolean[]{ false, false, false, false, false, false, false, false, false },
		new boolean[]{ true, true, true, true, false, true, true, true, true }
	};

	/**
	 * The 15 non-general pieces of one side. RandomPiecesPos negates one copy for Black and keeps
	 * one positive for Red.
	 */
	public static final int[] PIECES_IN_BOARD=new int[]
	{
		5,4,3,2,2,3,4,5,6,6,7,7,7,7,7
	};

	/**
	 * Live board; face-down pieces show their STARTUP_BOARD value, not their hidden identity.
	 */
	public int[][] square;
	/**
	 * True while that cell's piece is still face down. MakeMove clears it for both cells of every
	 * move.
	 */
	public boolean[][] isCapsized;
	public int currSide;
	/**
	 * Captured piece values keyed by the capturing move's index in m_MoveList, so UndoMakeMove can
	 * put each piece back.
	 */
	private HashMap<Integer, Integer> m_CaptureMove;
	/**
	 * For moves touching a face-down cell: the prior isCapsized flags of {source, destination},
	 * keyed by move index.
	 */
	private HashMap<Integer, boolean[]> m_CapsizeState;
	/**
	 * Moves made and not undone, packed by MOVE; UndoMakeMove reverses the last entry.
	 */
	public ArrayList<Integer> m_MoveList;
	/**
	 * Hidden identity per face-down start cell, keyed by y*9+x (not COORD_XY), with values already
	 * carrying the side's sign.
	 */
	public HashMap<Integer, Integer> m_RandomPos;
	/**
	 * Starts at -1; only MakeMove changes it, adding 1 per move.
	 */
	public int m_iCurrMoveIndex;

	/**
	 * All state fields are null until a NewGame overload runs, so one must be called before any
	 * move or query.
	 */
	public void NewGame()
	{
		// Cell-by-cell copy, so moves write to this game's array and the shared STARTUP_BOARD
		// stays intact.
		square=new int[BOARD_SIZE_H][BOARD_SIZE_W];
		for(int i=0; i<BOARD_SIZE_H; i++)
		{
			for(int j=0; j<BOARD_SIZE_W; j++)
			{
				square[i][j]=STARTUP_BOARD[i][j];
			}
		}

		isCapsized=new boolean[BOARD_SIZE_H][BOARD_SIZE_W];
		for(int i=0; i<BOARD_SIZE_H; i++)
		{
			for(int j=0; j<BOARD_SIZE_W; j++)
			{
				isCapsized[i][j]=STARTUP_CAPSIZE_STATE[i][j];
			}
		}

		currSide=RED;
		m_CapsizeState=new HashMap<Integer, boolean[]>();
		m_CaptureMove=new HashMap<Integer, Integer>();
		m_RandomPos=CapsizeChess.RandomPiecesPos();
		m_iCurrMoveIndex=-1;
		m_MoveList=new ArrayList<Integer>();
	}
	
	//New game using the given hidden pieces, in board order of the random positions
	public void NewGame(int [] randomPos)
	{
		// randomPos needs at least 30 entries, one per RANDOM_POS cell in row-major order: first
		// Black's 15, then Red's. Values are stored as given, so they must carry the side's sign.
		// A shorter array throws ArrayIndexOutOfBoundsException.
		square=new int[BOARD_SIZE_H][BOARD_SIZE_W];

		for(int i=0; i<BOARD_SIZE_H; i++)
		{
			for(int j=0; j<BOARD_SIZE_W; j++)
			{
				square[i][j]=STARTUP_BOARD[i][j];
			}
		}

		isCapsized=new boolean[BOARD_SIZE_H][BOARD_SIZE_W];
		for(int i=0; i<BOARD_SIZE_H; i++)
		{
			for(int j=0; j<BOARD_SIZE_W; j++)
			{
				isCapsized[i][j]=STARTUP_CAPSIZE_STATE[i][j];
			}
		}

		currSide=RED;
		m_MoveList=new ArrayList<Integer>();
		m_CapsizeState=new HashMap<Integer, boolean[]>();
		m_CaptureMove=new HashMap<Integer, Integer>();
		
		m_RandomPos=new HashMap<Integer, Integer>();
		int index=0;
		for(int i=0;i<BOARD_SIZE_H;i++)
		{
			for(int j=0;j<BOARD_SIZE_W;j++)
			{
				if(RANDOM_POS[i][j]==1)
				{
					// Keys are y*9+x; for example, row 3 column 2 gives key 29.
					m_RandomPos.put(i*BOARD_SIZE_W+j, randomPos[index++]);
				}
			}
		}
	}

	/**
	 * Packed square: x in the low 4 bits, y above them. COORD_XY(4,9)=4+144=148, GET_X gives
	 * 148&15=4 and GET_Y gives 148>>4=9.
	 */
	public static final int GET_Y(int sq)
	{
		return sq >> 4;
	}

	public static final int GET_X(int sq)
	{
		return sq & 15;
	}

	public static final int COORD_XY(int x, int y)
	{
		return x + (y << 4);
	}

	/**
	 * Packed move: source in the low 8 bits, destination above them.
	 * MOVE(148,132)=148+132*256=33940, SRC gives 148 and DST gives 132. Squares reach at most
	 * 8+9*16=152, so the two fields never overlap.
	 */
	public static final int SRC(int mv)
	{
		return mv & 255;
	}

	public static final int DST(int mv)
	{
		return mv >> 8;
	}

	public static final int MOVE(int sqSrc, int sqDst)
	{
		return sqSrc + (sqDst << 8);
	}
	
	/**
	 * Mirrors a coordinate, so column 0 maps to 8 and row 0 maps to 9.
	 */
	public static int FLIP_HORIZONAL(int x)
	{
		return 8-x;
	}

	public static int FLIP_VERTICAL(int y)
	{
		return 9-y;
	}
	
	/**
	 * Rotates a packed square by 180 degrees: 148, which is (4,9), becomes (4,0), which is 4.
	 */
	public static int SQUARE_FLIP(int sq)
	{
		int posX=CapsizeChess.GET_X(sq);
		int posY=CapsizeChess.GET_Y(sq);
		
		posX=CapsizeChess.FLIP_HORIZONAL(posX);
		posY=CapsizeChess.FLIP_VERTICAL(posY);
		
		return CapsizeChess.COORD_XY(posX, posY);
	}

	/**
	 * Shuffles each side's set separately and appends Red's after Black's. The deal then walks
	 * RANDOM_POS in row-major order, where Black's 15 cells all come first, so negatives land on
	 * Black's side and positives on Red's.
	 */
	public static HashMap<Integer, Integer> RandomPiecesPos()
	{
		ArrayList<Integer> pieces=new ArrayList<Integer>();
		for(int i : PIECES_IN_BOARD)
			pieces.add(-i);
		Collections.shuffle(pieces);
		ArrayList<Integer> positives=new ArrayList<Integer>();
		for(int i : PIECES_IN_BOARD)
			positives.add(i);
		Collections.shuffle(positives);
		pieces.addAll(positives);

		//Place the piece on board
		HashMap<Integer, Integer> ret=new HashMap<Integer, Integer>();
		int index=0;
		for(int i=0;i<BOARD_SIZE_H;i++)
		{
			for(int j=0;j<BOARD_SIZE_W;j++)
			{
				if(RANDOM_POS[i][j]==1)
				{
					ret.put(i*BOARD_SIZE_W+j, pieces.get(index++));
				}
			}
		}

		return ret;
	}

	public static boolean IsInBoard(int x, int y)
	{
		return(x >= 0 && y >= 0 && x < BOARD_SIZE_W && y < BOARD_SIZE_H);
	}

	/**
	 * False for empty or off-board cells; true only if the piece's sign matches currSide.
	 */
	public boolean IsRightSide(int x, int y)
	{
		return(IsInBoard(x,y)
				&&
				((square[y][x] > 0 && currSide == RED) || (square[y][x] < 0 && currSide == BLACK)));
	}

	/**
	 * Counts occupied cells from fromX inclusive to toX exclusive on row y, then drops the moving
	 * piece itself. Example: a chariot at x=0 moving to x=4 with one piece at x=2 gives 2-1=1.
	 * This requires fromX to be occupied; if fromX equals toX it returns -1.
	 */
	public int CountPiecesInMiddleX(int y, int fromX, int toX)
	{
		int count=0;
		for(int i=fromX; i != toX; i += (fromX < toX) ? 1 : -1)
		{
			if(i != toX && square[y][i] != EMPTY)
				count++;
		}

		return count-1;//Minus 1 because we count the piece we are moving too
	}

	/**
	 * Column form of CountPiecesInMiddleX, with the same inclusive source, exclusive target and
	 * minus-one rule.
	 */
	public int CountPiecesInMiddleY(int x, int fromY, int toY)
	{
		int count=0;
		for(int i=fromY; i != toY; i += (fromY < toY) ? 1 : -1)
		{
			if(i != toY && square[i][x] != EMPTY)
				count++;
		}

		return count-1;
	}

	//Return true if legal
	public boolean IsLegalMove(int move)
	{
		// The destination must be empty or an enemy (product at most 0), which also rejects moving
		// onto the same cell. Geometry uses the value shown on the board, so a face-down piece
		// moves as its starting type.
		boolean ret=false;

		int src=SRC(move);
		int dst=DST(move);

		int fromX=GET_X(src);
		int fromY=GET_Y(src);
		int toX=GET_X(dst);
		int toY=GET_Y(dst);

		if(IsInBoard(fromX, fromY) && IsInBoard(toX, toY))
		{
			int pieceType=square[fromY][fromX];

			if(pieceType != EMPTY && square[toY][toX]*square[fromY][fromX] <= 0)
			{
				int moveX=toX-fromX;
				int moveY=toY-fromY;

				//----Verify each piece----
				ret=false;

				int side=pieceType < 0 ? BLACK : RED;
				pieceType=(pieceType<0)?-pieceType:pieceType;
				switch(pieceType)
				{
					case GENERAL:
					{
						// A one-step move from inside a palace can only land inside the same
						// palace, so this check also confines the general.
						if(IN_FORT[toY][toX] == false)
							break;

						for(int i=0; i<GENERAL_MOVE.length; i++)
						{
							if(GENERAL_MOVE[i][0] == moveX && GENERAL_MOVE[i][1] == moveY)
							{
								ret=true;
								break;
							}
						}
					}
					break;

					case ADVISOR:
					{
						// Only face-down advisors are bound to the palace; a revealed advisor may
						// step diagonally anywhere on the board.
						if(isCapsized[fromY][fromX] && IN_FORT[toY][toX] == false)
							break;

						for(int i=0; i<ADVISOR_MOVE.length; i++)
						{
							if(ADVISOR_MOVE[i][0] == moveX && ADVISOR_MOVE[i][1] == moveY)
							{
								ret=true;
								break;
							}
						}
					}
					break;

					case ELEPHANT:
					{
						// The && chain reads the eye only for the direction matching the move, and
						// that eye lies between two on-board cells, so the index is always valid.
						for(int i=0; i<ELEPHANT_MOVE.length; i++)
						{
							int blockX=fromX+ELEPHANT_BLOCK_MOVE[i][0];
							int blockY=fromY+ELEPHANT_BLOCK_MOVE[i][1];

							if(ELEPHANT_MOVE[i][0] == moveX
								&&
								ELEPHANT_MOVE[i][1] == moveY
								&&
								square[blockY][blockX] == EMPTY)
							{
								ret=true;
								break;
							}
						}
					}
					break;

					case HORSE:
					{
						// Same short-circuit as the elephant: the leg cell is read only for the
						// matching jump, so it is on the board.
						for(int i=0; i<HORSE_MOVE.length; i++)
						{
							int blockX=fromX+HORSE_BLOCK_MOVE[i][0];
							int blockY=fromY+HORSE_BLOCK_MOVE[i][1];

							if(HORSE_MOVE[i][0] == moveX
								&&
								HORSE_MOVE[i][1] == moveY
								&&
								square[blockY][blockX] == EMPTY)
							{
								ret=true;
								break;
							}
						}
					}
					break;

					case CHARIOT:
					{
						// A move off both the row and the column leaves ret false. Whether the
						// destination is empty or an enemy was checked above.
						if(fromX == toX)
						{
							if(CountPiecesInMiddleY(fromX, fromY, toY) == 0)
								ret=true;
							break;
						}
						if(fromY == toY)
						{
							if(CountPiecesInMiddleX(fromY, fromX, toX) == 0)
								ret=true;
							break;
						}
					}
					break;

					case CANNON:
					{
						// A capture needs exactly one screen. Example: cannon at y=7, target at
						// y=2, one piece at y=4: cells 7..3 hold 2 pieces, 2-1=1.
						if(fromX == toX)
						{
							if(square[toY][toX] != EMPTY)
							{
								if(CountPiecesInMiddleY(fromX, fromY, toY) == 1)
									ret=true;
								break;
							}
							else
							{
								if(CountPiecesInMiddleY(fromX, fromY, toY) == 0)
									ret=true;
								break;
							}
						}
						if(fromY == toY)
						{
							if(square[toY][toX] != EMPTY)
							{
								if(CountPiecesInMiddleX(fromY, fromX, toX) == 1)
									ret=true;
								break;
							}
							else
							{
								if(CountPiecesInMiddleX(fromY, fromX, toX) == 0)
									ret=true;
								break;
							}
						}
					}
					break;

					case SOLDIER:
					{
						boolean lv2;
						int [][]m;
						if(side == RED)
						{
							// Red has crossed the river for rows 0..4, Black for rows 5..9.
							lv2=fromY < 5 ? true : false;
							m=lv2 ? RED_SOLDIER_LV2_MOVE : RED_SOLDIER_LV1_MOVE;
						}
						else
						{
							lv2=fromY > 4 ? true : false;
							m=lv2 ? BLACK_SOLDIER_LV2_MOVE : BLACK_SOLDIER_LV1_MOVE;
						}

						for(int i=0; i<m.length; i++)
						{
							if(m[i][0] == moveX && m[i][1] == moveY)
							{
								ret=true;
								break;
							}
						}
					}
					break;
				}

				// Moves onto a general skip the trial play. IsCheck and SearchBlockMoves ask
				// exactly these moves, and playing them would reach IsCheck again through
				// VerifyMove, recursing without end. Captures of a general are therefore judged by
				// geometry alone.
				if(ret == true && square[toY][toX] != GENERAL && square[toY][toX] != -GENERAL)
				{
					ret=VerifyMove(move);
				}
			}
		}

		return ret;
	}
	
	/**
	 * Plays the move, rejects it on a general face-off or if the mover's general is attacked, and
	 * always undoes it. Because MakeMove flips currSide, 1-currSide is the side that was to move,
	 * so the moved piece is assumed to be currSide's. A face-down mover is judged as its revealed
	 * identity.
	 */
	private boolean VerifyMove(int move)
	{
		MakeMove(move);

		if(IsViolateGeneralFaceOffRule() || IsCheck(1-currSide))
		{
			UndoMakeMove();

			return false;
		}

		UndoMakeMove();
		
		return true;
	}

	public void ChangeSide()
	{
		currSide=1-currSide;
	}

	/**
	 * Applies a move with no legality check. Recording, moving, revealing and clearing flags must
	 * happen in this order so UndoMakeMove can restore everything.
	 */
	public void MakeMove(int move)
	{
		int src=SRC(move);
		int dst=DST(move);

		int fromX=GET_X(src);
		int fromY=GET_Y(src);
		int toX=GET_X(dst);
		int toY=GET_Y(dst);

		// Appending first makes size()-1 this move's index for both side tables.
		m_MoveList.add(move);
		if(square[toY][toX] != EMPTY)
			m_CaptureMove.put(m_MoveList.size()-1, square[toY][toX]);
		square[toY][toX]=square[fromY][fromX];//Move piece
		square[fromY][fromX]=EMPTY;
		// The source flag must still be set here; a face-down piece has never moved, so its source
		// is its start cell and the m_RandomPos key.
		if(isCapsized[fromY][fromX])//Flip piece
			square[toY][toX]=m_RandomPos.get(fromY*BOARD_SIZE_W+fromX);

		// Stored only when a face-down cell is involved; UndoMakeMove uses the entry's presence to
		// decide whether to hide pieces again.
		if(isCapsized[fromY][fromX] || isCapsized[toY][toX])
		{
			m_CapsizeState.put(m_MoveList.size()-1, new boolean[]{isCapsized[fromY][fromX],isCapsized[toY][toX]});
		}
		if(isCapsized[fromY][fromX] == true)
			isCapsized[fromY][fromX]=false;
		// A face-down piece captured on the destination leaves the board, so that cell is no
		// longer face down.
		if(isCapsized[toY][toX] == true)
			isCapsized[toY][toX]=false;
		
		ChangeSide();

		m_iCurrMoveIndex++;
	}

	/**
	 * Reverses the last move; does nothing when the list is empty.
	 */
	public void UndoMakeMove()
	{
		int currIndex=m_MoveList.size()-1;
		if(currIndex <= -1)
			return;

		int move=m_MoveList.get(currIndex);

		int src=SRC(move);
		int dst=DST(move);

		int fromX=GET_X(src);
		int fromY=GET_Y(src);
		int toX=GET_X(dst);
		int toY=GET_Y(dst);

		// Moves the piece back, still showing its revealed identity until the capsize restore
		// below.
		square[fromY][fromX]=square[toY][toX];
		square[toY][toX]=EMPTY;

		if(m_CaptureMove.containsKey(currIndex))
		{
			square[toY][toX]=m_CaptureMove.get(currIndex);
			m_CaptureMove.remove(Integer.valueOf(currIndex));
		}
		if(m_CapsizeState.containsKey(currIndex))
		{
			boolean[] capsizedState=m_CapsizeState.get(currIndex);
			// Restores both flags, then gives every face-down cell its STARTUP_BOARD value again,
			// hiding a piece revealed by this move and restoring a captured face-down piece's
			// shown type.
			this.isCapsized[fromY][fromX]=capsizedState[0];
			this.isCapsized[toY][toX]=capsizedState[1];
			
			if(this.isCapsized[fromY][fromX])
				square[fromY][fromX]=STARTUP_BOARD[fromY][fromX];
			if(this.isCapsized[toY][toX])
				square[toY][toX]=STARTUP_BOARD[toY][toX];
			
			m_CapsizeState.remove(Integer.valueOf(currIndex));
		}

		m_MoveList.remove(m_MoveList.size()-1);
		
		ChangeSide();
	}

	/**
	 * True if some enemy piece can geometrically reach the side's general. If that general is
	 * absent, the search ends off the board (for Black at x=9, y=10), nothing reaches it, and the
	 * result is false.
	 */
	public boolean IsCheck(int side)
	{
		//Search the location of the given side's general
		int toX=-1;
		int toY=-1;
		if(side == RED)
		{
			if(toX == -1)
			{
				// Red's general is searched from the bottom row up; finding it leaves toX below 9,
				// which the outer test uses to stop.
				for(toY=BOARD_SIZE_H-1; toY >= 0; toY--)
				{
					for(toX=0; toX < BOARD_SIZE_W; toX++)
					{
						if(square[toY][toX] == GENERAL)
							break;
					}
					if(toX != BOARD_SIZE_W)
						break;
				}
			}

			//Search the opposing side to find whether a piece can move to that location
			for(int y=0; y < BOARD_SIZE_H; y++)
			{
				for(int x=0; x < BOARD_SIZE_W; x++)
				{
					if(square[y][x] < 0)
					{
						if(IsLegalMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
						{
							return true;
						}
					}
				}
			}
		}
		else
		{
			if(toX == -1)
			{
				for(toY=0; toY < BOARD_SIZE_H; toY++)
				{
					for(toX=0; toX < BOARD_SIZE_W; toX++)
					{
						if(square[toY][toX] == -GENERAL)
							break;
					}
					if(toX != BOARD_SIZE_W)
						break;
				}
			}

			//Search the opposing side to find whether a piece can move to that location
			for(int y=0; y < BOARD_SIZE_H; y++)
			{
				for(int x=0; x < BOARD_SIZE_W; x++)
				{
					if(square[y][x] > 0)
					{
						if(IsLegalMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
						{
							return true;
						}
					}
				}
			}
		}


		return false;
	}

	/**
	 * Finds Black's general from the top, then walks down its column; the result is true only if
	 * the first piece met is Red's general. Example: generals at (4,0) and (4,9) with an empty
	 * column between gives true. With no Black general, j ends at 10 and the walk is skipped,
	 * giving false.
	 */
	public boolean IsViolateGeneralFaceOffRule()
	{
		int i=-1;
		int j=-1;
		if(i == -1)
		{
			for(j=0; j < BOARD_SIZE_H; j++)
			{
				for(i=0; i < BOARD_SIZE_W; i++)
				{
					if(square[j][i] == -GENERAL)
						break;
				}
				if(i != BOARD_SIZE_W)
					break;
			}
		}

		//Check from black's general down to the first piece; it violates if that piece is red's general
		for(int k=j+1; k < BOARD_SIZE_H; k++)
		{
			if(square[k][i] == EMPTY)
				continue;
			if(square[k][i] != GENERAL)
			{
				break;
			}
			return true;
		}
		
		return false;
	}

	/**
	 * Returns a Red-relative WIN or LOSE, DRAW, or -1 to continue. It finds the mover's general by
	 * scanning from the bottom and expects it to be on the board.
	 */
	public int GetResult()
	{
		// With no legal move at all, whether in check or not, the side to move loses.
		if(HaveNoLegalMoves())
			return currSide == RED ? LOSE : WIN;

		int toX=-1;
		int toY=-1;
		if(toX == -1)
		{
			for(toY=BOARD_SIZE_H-1; toY >= 0; toY--)
			{
				for(toX=0; toX < BOARD_SIZE_W; toX++)
				{
					if((square[toY][toX] == GENERAL && currSide == RED) || (square[toY][toX] == -GENERAL && currSide == BLACK))
						break;
				}
				if(toX != BOARD_SIZE_W)
					break;
			}
		}

		ArrayList<Integer> totalBlockMoves=SearchBlockMoves(toX, toY);
		// null means the general is not attacked, so only repetition can end the game.
		if(totalBlockMoves == null)
			return CheckRepeatMove();

		//Check if general can move out
		for(int i=0; i<GENERAL_MOVE.length; i++)
		{
			int moveX=toX+GENERAL_MOVE[i][0];
			int moveY=toY+GENERAL_MOVE[i][1];
			if(IsInBoard(moveX, moveY) && IN_FORT[moveY][moveX] && (square[toY][toX]*square[moveY][moveX] <= 0))
			{
				if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(toX, toY), CapsizeChess.COORD_XY(moveX, moveY))))
					return CheckRepeatMove();
			}
		}

		//If the check cannot be blocked
		if(totalBlockMoves.get(0)==-1)
			return currSide == RED ? LOSE : WIN;

		//Check if any other piece can block
		for(int y=0; y < BOARD_SIZE_H; y++)
		{
			for(int x=0; x < BOARD_SIZE_W; x++)
			{
				// Any non-general defender that can legally move to a common cell, by capturing
				// the attacker or filling its line, leg or eye, ends the check.
				if(square[y][x]*square[toY][toX] > 0 && Math.abs(square[y][x]) != GENERAL)
				{
					for(int blockSq : totalBlockMoves)
					{
						if(IsLegalMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), blockSq)))
							return CheckRepeatMove();
					}
				}
			}
		}

		//Find enemy piece that can move to the general
		for(int y=0; y < BOARD_SIZE_H; y++)
		{
			for(int x=0; x < BOARD_SIZE_W; x++)
			{
				if(square[y][x]*square[toY][toX] < 0)
				{
					if(IsLegalMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
					{
						// A cannon's check can also be broken by moving its screen away. Only a
						// screen of the defending side can be moved by the defender.
						switch(Math.abs(square[y][x]))
						{
							case CANNON:
							{
								// Walks from the cannon toward the general. Any defender found
								// between them is a screen, and a legal move of that screen to any
								// of the 90 cells breaks the check.
								if(toX == x)
								{
									for(int i=y; i != toY; i += (y < toY) ? 1 : -1)
									{
										if(i != toY && square[i][x]*square[toY][toX] > 0)
										{
											//See if the piece in between can move away
											for(int j=0; j < BOARD_SIZE_H; j++)
											{
												for(int l=0; l < BOARD_SIZE_W; l++)
												{
													if(IsLegalMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, i), CapsizeChess.COORD_XY(l, j))))
														return CheckRepeatMove();
												}
											}
										}
									}
								}
								else if(toY == y)
								{
									for(int i=x; i != toX; i += (x < toX) ? 1 : -1)
									{
										if(i != toX && square[y][i]*square[toY][toX] > 0)
										{
											//See if the piece in between can move away
											for(int j=0; j < BOARD_SIZE_H; j++)
											{
												for(int l=0; l < BOARD_SIZE_W; l++)
												{
													if(IsLegalMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(i, y), CapsizeChess.COORD_XY(l, j))))
														return CheckRepeatMove();
												}
											}
										}
									}
								}

							}
							break;
						}
					}
				}
			}
		}

		// No step, block, capture or screen move was found, so the side to move loses.
		return currSide == RED ? LOSE : WIN;
	}

	/**
	 * Generates each current-side piece's candidate moves by type and returns false at the first
	 * one VerifyMove accepts. VerifyMove is called directly, so captures of a general are
	 * trial-played here, unlike in IsLegalMove.
	 */
	private boolean HaveNoLegalMoves()
	{	
		for(int y=0; y < BOARD_SIZE_H; y++)
		{
			for(int x=0; x < BOARD_SIZE_W; x++)
			{
				if(
					//Check if it's starved
					(currSide == RED && square[y][x] > 0)
					||
					(currSide == BLACK && square[y][x] < 0)
				)
				{
					switch(Math.abs(square[y][x]))
					{
						case GENERAL:
						{
							for(int i=0; i<GENERAL_MOVE.length; i++)
							{
								int toX=x+GENERAL_MOVE[i][0];
								int toY=y+GENERAL_MOVE[i][1];
								if(IsInBoard(toX, toY) && IN_FORT[toY][toX] && (square[toY][toX]*square[y][x] <= 0))
								{
									if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
										return false;
								}
							}
						}
						break;

						case ADVISOR:
						{
							for(int i=0; i<ADVISOR_MOVE.length; i++)
							{
								int toX=x+ADVISOR_MOVE[i][0];
								int toY=y+ADVISOR_MOVE[i][1];
								// Same palace rule as IsLegalMove: only face-down advisors are
								// confined.
								if(IsInBoard(toX, toY) && (isCapsized[y][x] == false || IN_FORT[toY][toX]) && (square[toY][toX]*square[y][x] <= 0))
								{
									if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
										return false;
								}
							}
						}
						break;

						case ELEPHANT:
						{
							for(int i=0; i<ELEPHANT_MOVE.length; i++)
							{
								int toX=x+ELEPHANT_MOVE[i][0];
								int toY=y+ELEPHANT_MOVE[i][1];
								int blockX=x+ELEPHANT_BLOCK_MOVE[i][0];
								int blockY=y+ELEPHANT_BLOCK_MOVE[i][1];
								// The eye is read only after IsInBoard(toX, toY) passes, which
								// keeps the midpoint on the board; the horse case below does the
								// same for its leg.
								if(IsInBoard(toX, toY) && square[blockY][blockX] == EMPTY && (square[toY][toX]*square[y][x] <= 0))
								{
									if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
										return false;
								}
							}
						}
						break;

						case HORSE:
						{
							for(int i=0; i<HORSE_MOVE.length; i++)
							{
								int toX=x+HORSE_MOVE[i][0];
								int toY=y+HORSE_MOVE[i][1];
								int blockX=x+HORSE_BLOCK_MOVE[i][0];
								int blockY=y+HORSE_BLOCK_MOVE[i][1];
								if(IsInBoard(toX, toY) && square[blockY][blockX] == EMPTY && (square[toY][toX]*square[y][x] <= 0))
								{
									if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
										return false;
								}
							}
						}
						break;

						// Each ray tries cells up to and including the first occupied one, trying
						// that cell only if it holds an enemy (product below 0), then stops.
						case CHARIOT:
						{
							int toX=0;
							int toY=0;

							for(toX=x+1; toX < BOARD_SIZE_W; toX++)
							{
								toY=y;

								if((square[toY][toX]*square[y][x] <= 0))
								{
									if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
										return false;
								}

								if(square[toY][toX] != EMPTY)
									break;
							}

							for(toX=x-1; toX >= 0; toX--)
							{
								toY=y;

								if((square[toY][toX]*square[y][x] <= 0))
								{
									if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
										return false;
								}

								if(square[toY][toX] != EMPTY)
									break;
							}

							for(toY=y+1; toY < BOARD_SIZE_H; toY++)
							{
								toX=x;

								if((square[toY][toX]*square[y][x] <= 0))
								{
									if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
										return false;
								}

								if(square[toY][toX] != EMPTY)
									break;
							}

							for(toY=y-1; toY >= 0; toY--)
							{
								toX=x;

								if((square[toY][toX]*square[y][x] <= 0))
								{
									if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
										return false;
								}

								if(square[toY][toX] != EMPTY)
									break;
							}
						}
						break;

						case CANNON:
						{
							// State 0 means before the screen, where only empty cells are plain
							// moves; the first piece met switches to state 1, in which the next
							// piece is tried if it is an enemy and ends the ray. Example: cannon
							// at x=1, any piece at x=3, enemy at x=6: x=2 is tried, then x=6 is
							// tried, then the ray stops.
							int state=0;
							int toX=0;
							int toY=0;

							for(toX=x+1; toX < BOARD_SIZE_W; toX++)
							{
								toY=y;
								if((state == 0 && square[toY][toX]*square[y][x] == 0) || (state == 1 && square[toY][toX]*square[y][x] < 0))
								{
									if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
										return false;
								}

								if(square[toY][toX] != EMPTY)
								{
									if(state == 0)
										state++;
									else
										break;
								}
							}

							state=0;
							for(toX=x-1; toX >= 0; toX--)
							{
								toY=y;
								if((state == 0 && square[toY][toX]*square[y][x] == 0) || (state == 1 && square[toY][toX]*square[y][x] < 0))
								{
									if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
										return false;
								}

								if(square[toY][toX] != EMPTY)
								{
									if(state == 0)
										state++;
									else
										break;
								}
							}

							state=0;
							for(toY=y+1; toY < BOARD_SIZE_H; toY++)
							{
								toX=x;
								if((state == 0 && square[toY][toX]*square[y][x] == 0) || (state == 1 && square[toY][toX]*square[y][x] < 0))
								{
									if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
										return false;
								}

								if(square[toY][toX] != EMPTY)
								{
									if(state == 0)
										state++;
									else
										break;
								}
							}

							state=0;
							for(toY=y-1; toY >= 0; toY--)
							{
								toX=x;
								if((state == 0 && square[toY][toX]*square[y][x] == 0) || (state == 1 && square[toY][toX]*square[y][x] < 0))
								{
									if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
										return false;
								}

								if(square[toY][toX] != EMPTY)
								{
									if(state == 0)
										state++;
									else
										break;
								}
							}
						}
						break;

						case SOLDIER:
						{
							boolean lv2;
							int [][]m;
							// Direction comes from currSide, which matches the piece's sign given
							// the side filter above.
							if(currSide == RED)
							{
								lv2=y < 5 ? true : false;
								m=lv2 ? RED_SOLDIER_LV2_MOVE : RED_SOLDIER_LV1_MOVE;
							}
							else
							{
								lv2=y > 4 ? true : false;
								m=lv2 ? BLACK_SOLDIER_LV2_MOVE : BLACK_SOLDIER_LV1_MOVE;
							}

							for(int i=0; i<m.length; i++)
							{
								int toX=x+m[i][0];
								int toY=y+m[i][1];
								if(IsInBoard(toX, toY) && (square[toY][toX]*square[y][x] <= 0))
								{
									if(VerifyMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(toX, toY))))
										return false;
								}
							}
						}
						break;
					}
				}
			}
		}

		return true;
	}
	
	/**
	 * Search for blocking piece places
	 * @param genX x location of the defending general
	 * @param genY y location of the defending general
	 * @return the cells that block every attack on the general (including the attackers' own cells),
	 * null if the general is not attacked, a list holding only -1 if no cell blocks all attacks
	 */
	private ArrayList<Integer> SearchBlockMoves(int genX, int genY)
	{
		// Stays null until an attacker is found, which lets the caller tell 'not in check' apart
		// from 'no common block'.
		ArrayList<Integer> totalBlockMoves=null;
		{
			// Search attacking pieces, collect the cells where each attack can be blocked
			for(int y=0; y < BOARD_SIZE_H; y++)
			{
				for(int x=0; x < BOARD_SIZE_W; x++)
				{
					if(square[y][x]*square[genY][genX] < 0)
					{
						if(IsLegalMove(CapsizeChess.MOVE(CapsizeChess.COORD_XY(x, y), CapsizeChess.COORD_XY(genX, genY))))
						{
							ArrayList<Integer> blockMoves=new ArrayList<Integer>();
							
							// The attacker's own cell always counts, since capturing it ends that
							// attack.
							blockMoves.add(CapsizeChess.COORD_XY(x, y));
							//Search for blocking pieces
							// x and y diff from piece to general
							int moveX=genX-x;
							int moveY=genY-y;
							switch(Math.abs(square[y][x]))
							{
								case ELEPHANT:
								{
									for(int i=0; i<ELEPHANT_MOVE.length; i++)
									{
										int blockX=x+ELEPHANT_BLOCK_MOVE[i][0];
										int blockY=y+ELEPHANT_BLOCK_MOVE[i][1];

										if(ELEPHANT_MOVE[i][0] == moveX
											&&
											ELEPHANT_MOVE[i][1] == moveY)
										{
											// The eye cell, which is empty because the attack was
											// legal, can be blocked by placing a piece there.
											blockMoves.add(CapsizeChess.COORD_XY(blockX, blockY));
											break;
										}
									}
								}
								break;

								case HORSE:
								{
									for(int i=0; i<HORSE_MOVE.length; i++)
									{
										int blockX=x+HORSE_BLOCK_MOVE[i][0];
										int blockY=y+HORSE_BLOCK_MOVE[i][1];

										if(HORSE_MOVE[i][0] == moveX
											&&
											HORSE_MOVE[i][1] == moveY)
										{
											// The horse's leg cell, which is likewise empty, can
											// be filled to block the attack.
											blockMoves.add(CapsizeChess.COORD_XY(blockX, blockY));
											break;
										}
									}
								}
								break;

								case CHARIOT:
								{
									// The walk starts on the occupied attacker cell, so only the
									// empty cells strictly between are added.
									if(genX == x)
									{
										for(int i=y; i != genY; i += (y < genY) ? 1 : -1)
										{
											if(i != genY && square[i][x] == EMPTY)
												blockMoves.add(CapsizeChess.COORD_XY(x, i));
										}
									}
									else if(genY == y)
									{
										for(int i=x; i != genX; i += (x < genX) ? 1 : -1)
										{
											if(i != genX && square[y][i] == EMPTY)
												blockMoves.add(CapsizeChess.COORD_XY(i, y));
										}
									}
								}
								break;

								case CANNON:
								{
									// Filling an empty cell between adds a second screen, which
									// stops the cannon. The existing screen is occupied, so it is
									// not listed.
									if(genX == x)
									{
										for(int i=y; i != genY; i += (y < genY) ? 1 : -1)
										{
											if(i != genY && square[i][x] == EMPTY)
												blockMoves.add(CapsizeChess.COORD_XY(x, i));
										}
									}
									else if(genY == y)
									{
										for(int i=x; i != genX; i += (x < genX) ? 1 : -1)
										{
											if(i != genX && square[y][i] == EMPTY)
												blockMoves.add(CapsizeChess.COORD_XY(i, y));
										}
									}
								}
								break;

								// General, advisor and soldier attacks can only be ended by
								// capturing the attacker.
								default:
									break;
							}

							// The first attacker seeds the list and later ones intersect it.
							// Example: a horse {H, leg} and a chariot {C, line cells} with no
							// shared cell leave it empty.
							if(totalBlockMoves == null)
							{
								totalBlockMoves=new ArrayList<Integer>();
								totalBlockMoves.addAll(blockMoves);
							}
							else
								totalBlockMoves.retainAll(blockMoves);

							// Returns early, since further intersection cannot grow the list
							// again.
							if(totalBlockMoves.size() == 0)
							{
								totalBlockMoves.add(-1);
								return totalBlockMoves;
							}
						}
					}
				}
			}
		}
		
		return totalBlockMoves;
	}
	
	/**
	 * With n moves, n above 12, compares destinations offset by offset across three 4-move
	 * windows: indices n-13..n-10, n-9..n-6 and n-5..n-2. Example: n=13 compares 0-3, 4-7 and
	 * 8-11, then move 12 with move 0. Only destinations are compared. A repeat is a DRAW unless
	 * currSide is in check, in which case the side that made the last move loses; otherwise the
	 * result is -1.
	 */
	public int CheckRepeatMove()
	{	
		if(m_MoveList.size() > (12))
		{
			List<Integer> loop1=m_MoveList.subList(m_MoveList.size()-1-12, m_MoveList.size()-9);
			List<Integer> loop2=m_MoveList.subList(m_MoveList.size()-1-8, m_MoveList.size()-5);
			List<Integer> loop3=m_MoveList.subList(m_MoveList.size()-1-4, m_MoveList.size()-1);
			for(int i=0;i<4;i++)
			{
				if( !(CapsizeChess.DST(loop1.get(i))==CapsizeChess.DST(loop2.get(i)) 
						&& CapsizeChess.DST(loop2.get(i))==CapsizeChess.DST(loop3.get(i))
						&& CapsizeChess.DST(loop1.get(i))==CapsizeChess.DST(loop3.get(i))) )
				{
					return -1;
				}
			}
			
			if(CapsizeChess.DST(m_MoveList.get(m_MoveList.size()-1))==CapsizeChess.DST(m_MoveList.get(m_MoveList.size()-1-12)))
			{
				if(IsCheck(currSide)==false)
				{
					//It's a draw
					return DRAW;
				}
				else
				{
					//Check to see whoever made the last move lose
					int move=m_MoveList.get(m_MoveList.size()-1);
					int dst=CapsizeChess.DST(move);
					// The piece that just moved sits on that destination, so its sign names the
					// checking side: positive gives LOSE (Red checked), negative gives WIN.
					int piece=square[CapsizeChess.GET_Y(dst)][CapsizeChess.GET_X(dst)];
					return piece > 0 ? LOSE : WIN;
				}
			}
		}

		return -1;
	}
}
