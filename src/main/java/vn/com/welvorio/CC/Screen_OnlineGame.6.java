package vn.com.welvorio.CC;

import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Graphics;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.Sound;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineGame extends OnlineScreen
{
	private ArrayList<Integer> m_MoveList;
	private boolean m_isCanRequestDraw;
	private int responseSound;
	private IMessage m_msgOppMove;
	private Sound m_sndMove;
	private Sound m_sndCheck;
	private int mvLast;

	public boolean flipped;
	private int squareWidth;
	private int squareHeight;
	private int sqSelected, cursorX2, cursorY2;
	private Pixmap imgBoard, imgCurr, imgPre;
	private FrameImage pcFrame, frSelect, frAim, frCheckEff;
	private int sqAim;
	private Undo undo;
	private String message;
	private volatile int phase;
	public static boolean end_thread = false;

	private int currX;
	private int currY;
	private boolean moveFlag;
	private int top, left;
	private int width, height;

	private static byte[] rsData;
	private Search search;
	private byte[] temp;

	private void drawSquare(Canvas g, short type, int sq)
	{
		int x, y;

		if (flipped)
			sq = Position.SQUARE_FLIP(sq);

		// File 3 and rank 3 land at left and top.
		x = left + (Position.FILE_X(sq) - 3) * squareWidth;
		y = top + (Position.RANK_Y(sq) - 3) * squareHeight;

		switch (type)
		{

		case 2:
			frSelect
					.playScript(
							g,
							x
									- frSelect.GetFrameWidth(0)
									/ 2 + CC.s_layout.GetSelectOffsetX(),
							y
									- frSelect.GetFrameHeight(0)
									/ 2 + CC.s_layout.GetSelectOffsetY());
			break;

		case 3:
			Graphics.drawPixmap(g, imgPre, x
					- (int) (imgPre.getWidth() / 2) + CC.s_layout.GetPrePosOffsetX(), y
					- (int) (imgPre.getHeight() / 2), 0);
			break;

		case 4:
			Graphics.drawPixmap(g, imgCurr, x
					- (int) (imgCurr.getWidth() / 2) + CC.s_layout.GetCurrPosOffsetX(), y
					- (int) (imgCurr.getHeight() / 2) + CC.s_layout.GetCurrPosOffsetY(), 0);
			break;

		case 5:
			frAim.playScript(g,
					x
							- frAim.GetFrameWidth(0)
							/ 2 + CC.s_layout.GetSelectOffsetX(),
					y
							- frAim.GetFrameHeight(0)
							/ 2 + CC.s_layout.GetSelectOffsetY());
			break;
		}

	}
	
	private void drawSquarebyFrame(int frame, int sq, Canvas g)
	{
		int x, y;
		int sqLocal = sq;

		if (flipped)
			sqLocal = Position.SQUARE_FLIP(sq);

		x = left + (Position.FILE_X(sqLocal) - 3) * squareWidth;
		y = top + (Position.RANK_Y(sqLocal) - 3) * squareHeight;

		// piece

		pcFrame
				.drawFrame(g, frame, x
										- pcFrame.GetFrameWidth(frame)
										/ 2, y
										- pcFrame.GetFrameHeight(frame)
										/ 2, 0, 0);

		// check effect
		int pc = search.pos.squares[sq];
		// squares is indexed by the unflipped square; only the screen position uses the flipped
		// one.
		if (search.pos.inCheck() && (Position.SIDE_TAG(search.pos.sdPlayer) & pc) != 0
				&& ((frame == 0) || (frame == 7)))
		{
			frCheckEff.playScript(g, x
					- frCheckEff.GetFrameWidth(0) / 2, y
					- frCheckEff.GetFrameWidth(0) / 2);
		}
	}

	private boolean getResult()
	{
		return getResult(-1);
	}

	/**
	 * Returns true and sets phase 3 when the game is over. A negative response uses the repetition
	 * value as is; otherwise it is negated.
	 */
	private boolean getResult(int response)
	{
		if (search.pos.isMate())
		{
			playSound(response < 0 ? 8 : 10);
			message = response < 0 ? Text.pool[1] : Text.pool[2];
			rsData[0] = 0;
			phase = 3;
			Utils.Debug("end");
			return true;
		}

		int vlRep = search.pos.repStatus(3);
		if (vlRep > 0)
		{

			if (response < 0)
				vlRep = search.pos.repValue(vlRep);
			else
				vlRep = -search.pos.repValue(vlRep);

			// Values beyond 9800 either way count as a win or a loss; anything in between uses the
			// neutral result text.
			playSound(vlRep > 9800 ? 10 : vlRep < -9800 ? 8 : 9);
			message = vlRep > 9800 ? Text.pool[2]
					: vlRep < -9800 ? Text.pool[1] : Text.pool[3];

			rsData[0] = 0;
			phase = 3;
			Utils.Debug("end");
			return true;

		}

		if (search.pos.moveNum == 100)
		{
			playSound(9);
			message = Text.pool[3];

			rsData[0] = 0;
			phase = 3;
			Utils.Debug("end");
			return true;
		}

		if (response >= 0)
		{
			responseSound = response;
			rsData[0] = 1;
			// store the board after the move for undo
			System.arraycopy(search.pos.squares, 0, rsData, 256, 256);
			undo.add(rsData, cursorX2, cursorY2);
		}

		return false;
	}

	private void addMove(final int mv)
	{
		// Read before makeMove changes the board; a non-zero value means a capture.
		int pc = search.pos.squares[Position.DST(mv)];

		// Snapshot of the board before the move, which paint_move_piece draws from.
		System.arraycopy(search.pos.squares, 0, temp, 0, 256);

		if (search.pos.makeMove(mv))
		{
			m_MoveList.add(mv);
			Client.SendMessage(Protocol.REQUEST_MOVE,new HashMap<String,Object>(){
				public static final long serialVersionUID = 1L;

			{
				put("frompos",Position.SRC(mv));
				put("topos",Position.DST(mv));
			}});
			m_isCanRequestDraw = false;
			if (pc > 0)
			{
				search.pos.setIrrev();
			}
			moveFlag = true;

			// 6 for check, 4 for capture, 2 for a plain move; played when the animation lands.
			responseSound = search.pos.inCheck() ? 6 : (pc > 0 ? 4 : 2);

			sqSelected = 0;
			sqAim = -1;
			mvLast = mv;
			
			// Views may only be changed on the UI thread.
			Game.s_instance.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					ImageView imgMove=(ImageView) Game.s_instance.findViewById(R.id.imgMove);
					imgMove.setVisibility(View.VISIBLE);
					imgMove.setImageResource(R.drawable.move);
					
				}});
				
		}
		else
		{
			playSound(1);
		}
	}
	
	private void responseMove()
	{
		if (!getResult())
			phase = 1;
	}
	public static void endGame()
	{
		end_thread = true;
	}
	
	public int getPhase()
	{
		return phase;
	}
		
	/**
	 * Animates the last move one step per frame and returns true once the piece reaches its
	 * destination. A currX of -1 means no animation is running yet, so the piece starts from the
	 * source square.
	 */
	public boolean paint_move_piece(Canvas g)
	{
		int dx, dy, sq, c;
		byte pc;
		int sqSrc = Position.SRC(mvLast);
		int sqDst = Position.DST(mvLast);

		sq = flipped ? Position.SQUARE_FLIP(sqSrc) : sqSrc;
		int sqX1 = left + (Position.FILE_X(sq) - 3)
				* squareWidth;
		int sqY1 = top
				+ (Position.RANK_Y(sq) - 3)
				* squareHeight;

		sq = flipped ? Position.SQUARE_FLIP(sqDst) : sqDst;
		int sqX2 = left + (Position.FILE_X(sq) - 3)
				* squareWidth;
		int sqY2 = top
				+ (Position.RANK_Y(sq) - 3)
				* squareHeight;

		if(currX == -1){
			currX = sqX1;
			currY = sqY1;
		}

		pc = search.pos.squares[sqDst];
		// Codes 9..15 and 17..23 both reduce to types 0..6 here. For example, 20 - 17 = 3 takes
		// the cavalry path.
		if (pc > (byte) 8 && pc < (byte) 16)
			pc = (byte) (pc - (byte) 9);
		if (pc > (byte) 16)
			pc = (byte) (pc - (byte) 17);

		// Each frame advances a quarter square per axis; 40-pixel squares give 10 pixels. Near the
		// target the position is clamped to it, so the equality test at the end can match.
		dx = squareWidth / 4;
		dy = squareHeight / 4;

		switch (pc)
		{
		case 0: // king
		case 1: // adv
		case 2: // elephant
		case 4: // rock
		case 5: // cannon
		case 6: // pawn
			if (sqX1 < sqX2)
			{
				if (currX + dx < sqX2)
					currX += dx;
				else
					currX = sqX2;
			}
			else if (sqX1 > sqX2)
			{
				if (currX - dx > sqX2)
					currX -= dx;
				else
					currX = sqX2;
			}

			if (sqY1 < sqY2)
			{
				if (currY + dy < sqY2)
					currY += dy;
				else
					currY = sqY2;
			}
			else if (sqY1 > sqY2)
			{
				if (currY - dy > sqY2)
					currY -= dy;
				else
					currY = sqY2;
			}
			break;

		case 3: // cavalry
			// The longer axis moves two steps per frame, so both axes arrive close together on the
			// L-shaped jump.
			if (Math.abs(sqX2 - sqX1) < Math.abs(sqY2 - sqY1))
			{
				if (sqX1 < sqX2)
				{
					if (currX + dx < sqX2)
						currX += dx;
					else
						currX = sqX2;
				}
				else if (sqX1 > sqX2)
				{
					if (currX - dx > sqX2)
						currX -= dx;
					else
						currX = sqX2;
				}

				if (sqY1 < sqY2)
				{
					if (currY + dy < sqY2)
						currY += dy * 2;
					else
						currY = sqY2;
				}
				else if (sqY1 > sqY2)
				{
					if (currY - dy > sqY2)
						currY -= dy * 2;
					else
						currY = sqY2;
				}
			}
			else
			{
				if (sqX1 < sqX2)
				{
					if (currX + dx < sqX2)
						currX += dx * 2;
					else
						currX = sqX2;
				}
				else if (sqX1 > sqX2)
				{
					if (currX - dx > sqX2)
						currX -= dx * 2;
					else
						currX = sqX2;
				}

				if (sqY1 < sqY2)
				{
					if (currY + dy < sqY2)
						currY += dy;
					else
						currY = sqY2;
				}
				else if (sqY1 > sqY2)
				{
					if (currY - dy > sqY2)
						currY -= dy;
					else
						currY = sqY2;
				}
			}
			break;
		}
		Graphics.drawPixmap(g, imgBoard, (int) ((width - imgBoard.getWidth()) / 2), (int) ((height - imgBoard
				.getHeight()) / 2), 0);
		// Pieces are drawn from temp, the position before the move, so a captured piece stays
		// visible until the mover lands. The source square is skipped because its piece is drawn
		// at currX/currY.
		for (sq = 0; sq < 256; sq++)
		{
			if (!Position.IN_BOARD(sq) || sq == sqSrc)
				continue;

			pc = temp[sq];
			if (pc > 0)
			{
				if (pc > (byte) 8 && pc < (byte) 16)
				{
					drawSquarebyFrame(pc - 9, sq, g);
				}

				if (pc > (byte) 16)
				{
					// Frames for the second side start at 7, so 17 maps to 7. Frames 0 and 7 are
					// the ones given the check effect.
					drawSquarebyFrame(pc - 10, sq, g);
				}
			}
		}
		c = temp[sqSrc];
		if (c > 0)
		{
			if (c > (byte) 8 && c < (byte) 16)
				c = (byte) (c - (byte) 9);
			if (c > (byte) 16)
				c = (byte) (c - (byte) 10);
		}

		pcFrame.drawFrame(g, c, currX - pcFrame.GetFrameWidth(c)
				/ 2, currY - pcFrame.GetFrameHeight(c) / 2, 0, 0);

		if (currX == sqX2 && currY == sqY2)
		{
			if ((phase != 3))
				playSound(responseSound);
			
			// Only the move sounds 2, 4 and 6 are kept; any other value is cleared so it is not
			// played again.
			if (responseSound != 2 && responseSound != 4 && responseSound != 6) responseSound = -999;
			
			if (search.pos.inCheck())
				m_sndCheck.play();
			else
				m_sndMove.play();
			currX = -1;
			currY = -1;
			moveFlag = false;
			// An opponent move that arrived during the animation is handled only now.
			if(m_msgOppMove != null)
			{
				HandleMessage(m_msgOppMove);
				m_msgOppMove = null;
			}
			return true;
		}
		return false;
	}
}
