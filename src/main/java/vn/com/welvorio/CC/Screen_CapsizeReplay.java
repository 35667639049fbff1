/*
 * Plays back a saved capsize-chess game. A file browser dialog picks a replay from external
 * storage. The file's header, player names, 30 hidden-piece values and two-byte moves are read,
 * and LoadGame hands them to a CapsizeChess position. The step buttons call GoNextMove,
 * GoPreviousMove, GoFirstMove and GoLastMove, which apply or undo moves on that position and keep
 * m_iCurrMoveIndex and the on-screen move counter in step. An animated forward step first copies
 * the board before the move; update and paint then walk m_CapsizeState through flip, reveal and
 * slide stages, drawing from that copy until the state is back at PLAYING and the live position is
 * drawn. Views are built and changed on the UI thread through runOnUiThread, while update and
 * paint read the same fields.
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

public class Screen_CapsizeReplay extends Screen implements Cons
{
	/**
	 * Stages of the forward-step animation. GoNextMove(true) enters FLIP_CAPTURED_PIECE when the
	 * captured square held a capsized piece, otherwise MOVE_PIECE. FLIP_CAPTURED_PIECE moves to
	 * SHOW_CAPSIZED_PIECE when its flip script ends, and that moves to MOVE_PIECE when its timer
	 * expires. MOVE_PIECE ends in FLIP_PIECE if the moving piece was capsized, else in PLAYING.
	 * NULL holds until LoadGame runs and draws only the empty board.
	 */
	public enum CapsizeState implements State
	{
		NULL,
		PLAYING,
		MOVE_PIECE,
		FLIP_CAPTURED_PIECE,
		SHOW_CAPSIZED_PIECE,
		FLIP_PIECE,
	}
	
	private Pixmap imgBG;
	private Pixmap imgBoard;
	private Pixmap imgCapsizePiece;
	private FrameImage pcFrame;
	private FrameImage frFlip;
	
	/**
	 * Pixel size of one board square; a square's point is the origin plus its column or row times
	 * these.
	 */
	private int squareWidth;
	private int squareHeight;
	/**
	 * Screen point of column 0, row 0, where pieces are centred: the board image is centred on
	 * screen and the layout's board offset is added in init.
	 */
	private int left;
    private int top;
    private int width;
    private int height;
    
    /**
     * Live game position. After n forward steps it holds the board after the first n moves of
     * m_MoveList, and its m_RandomPos maps row*9+column to the piece hidden under each random
     * start square.
     */
    private CapsizeChess m_Pos;
    /**
     * Pixel centre of the piece being animated. -1 means no slide origin is set, so GoNextMove and
     * SHOW_CAPSIZED_PIECE seed it with the source square before MOVE_PIECE starts.
     */
    private int currX;
    private int currY;
    
    private View m_gamemenuView;
	private View m_ReplayView;
	/**
	 * Moves of the loaded replay, each a 16-bit value decoded by CapsizeChess.SRC and DST.
	 * GoPreviousMove, GoNextMove, GoFirstMove and GoLastMove return false while it is null.
	 */
	private ArrayList<Integer> m_MoveList;
	/**
	 * Index of the last applied move; -1 is the start position, and the move counter shows this
	 * value plus one.
	 */
	private int m_iCurrMoveIndex;
	
	/**
	 * Copy of the board taken in GoNextMove just before the move is made, indexed [row][column]
	 * over 10 by 9. The animation stages draw this pre-move board while m_Pos already holds the
	 * result.
	 */
	int m_aiLastSquareState[][];
	/**
	 * Capsized flags copied at the same moment as m_aiLastSquareState; they decide which squares
	 * are drawn face down during animation.
	 */
	boolean m_abLastCapsizedState[][];
	String m_stHostName, m_stOppName;
	
	/**
	 * Current animation stage; paint and the step buttons branch on it, and the buttons act only
	 * in PLAYING.
	 */
	private CapsizeState m_CapsizeState;
	/**
	 * Entries listed for path. It is set to null just before a new folder is listed; while null
	 * the adapter shows one placeholder row and clicks are ignored.
	 */
	private Item[] fileList;
	/**
	 * Folder the browser lists. It starts at the external storage root and is replaced by init or
	 * LOAD when the replay folder exists.
	 */
	private File path = new File(Environment.getExternalStorageDirectory() + "");
	private String chosenFile;
	Dialog dlgBrowseFile;
	ListAdapter adapter;
	/**
	 * Stack of folder names entered below the browser's top level. "Up" pops the last name to trim
	 * path, and an empty stack sets firstLvl so no "Up" row is added.
	 */
	ArrayList<String> str = new ArrayList<String>();
	/**
	 * When false, loadFileList prepends an "Up" entry at index 0.
	 */
	private Boolean firstLvl = true;
	
	@Override
	public void init()
	{
		m_Pos = new CapsizeChess();
		// Background decoded and scaled to the full screen size.
		imgBG = new Pixmap (Utils.getResizedBitmap(BitmapFactory.decodeResource(
				Game.s_instance.getResources(), R.drawable.background),
				Game.s_iSCREEN_W, Game.s_iSCREEN_H), Pixmap.PixmapFormat.ARGB4444);
		imgBoard = (Pixmap)Assets.pool[2];
		imgCapsizePiece = (Pixmap)Assets.pool[4];
		
		// Piece sprite sheet cut into square frames of the layout's piece size; DrawPiece picks
		// frames from it.
		pcFrame = new FrameImage((Pixmap)Assets.pool[17],CC.s_layout.GetPieceSize(),CC.s_layout.GetPieceSize());
		// Flip animation frames, each the size of the capsized-piece image, so a flip covers
		// exactly one face-down piece.
		frFlip	= new FrameImage((Pixmap)Assets.pool[13],imgCapsizePiece.getWidth(),imgCapsizePiece.getHeight());
		width = Game.s_iSCREEN_W;
		height = Game.s_iSCREEN_H;
		
		squareWidth = CC.s_layout.GetSquareWidth();
		squareHeight = CC.s_layout.GetSquareHeight();
		// Centring the board image and adding the layout's board offset gives the first square's
		// point; top below is derived the same way.
		left = (width-imgBoard.getWidth())/2 + CC.s_layout.GetBoardLeft();
        top = (height-imgBoard.getHeight())/2 + CC.s_layout.GetBoardTop();
        
        // Both -1 so the first animated step seeds the slide at its source square.
        currY = -1;
		currX = -1;
		
		m_aiLastSquareState = new int[10][9];
		m_abLastCapsizedState = new boolean[10][9];
		
		// NULL draws only the empty board and keeps the step buttons idle until LoadGame sets
		// PLAYING.
		m_CapsizeState = CapsizeState.NULL;
		
		// Build the replay controls and the menu on the UI thread
        Game.s_instance.runOnUiThread(new Runnable() {
        	@Override
			public void run() {
				m_ReplayView = Game.s_instance.getLayoutInflater().inflate(R.layout.replay, null);
				Game.s_instance.AddLayout(m_ReplayView);
								
				ImageView imgNextMove = (ImageView) Game.s_instance.findViewById(R.id.imgNextMove);
				imgNextMove.setOnClickListener(new View.OnClickListener()
				{
				    @Override
				    public void onClick(View v)
				    {
				    	v.startAnimation(Utils.GetFlashAnimation());
				    	// A press starts a step only in PLAYING, so presses during an animation
				    	// are ignored.
				    	synchronized (m_CapsizeState)
						{
				    		if (m_CapsizeState == CapsizeState.PLAYING)
				    			GoNextMove(true);
						}
				    }
				});
				
				ImageView imgPreMove = (ImageView) Game.s_instance.findViewById(R.id.imgPreMove);
				imgPreMove.setOnClickListener(new View.OnClickListener()
				{
				    @Override
				    public void onClick(View v)
				    {
				    	v.startAnimation(Utils.GetFlashAnimation());
				    	// Same PLAYING guard as the next button; stepping back is not animated and
				    	// the live board appears at once.
				    	if (m_CapsizeState == CapsizeState.PLAYING)			    	
				    		GoPreviousMove();
				    }
				});
				
				ImageView imgLastMove = (ImageView) Game.s_instance.findViewById(R.id.imgLastMove);
				imgLastMove.setOnClickListener(new View.OnClickListener()
				{
				    @Override
				    public void onClick(View v)
				    {
				    	v.startAnimation(Utils.GetFlashAnimation());
				    	// Jumps to the end without animation, and only from PLAYING.
				    	if (m_CapsizeState == CapsizeState.PLAYING)			    	
				    		GoLastMove();
				    }
				});
				
				ImageView imgFirstMove = (ImageView) Game.s_instance.findViewById(R.id.imgFirstMove);
				imgFirstMove.setOnClickListener(new View.OnClickListener()
				{
				    @Override
				    public void onClick(View v)
				    {
				    	v.startAnimation(Utils.GetFlashAnimation());
				    	if (m_CapsizeState == CapsizeState.PLAYING)
				    		GoFirstMove();
				    }
				});
				
				//load menu custom
				m_gamemenuView = Game.s_instance.getLayoutInflater().inflate(R.layout.gamemenu_layout, null);
				Game.s_instance.AddLayout(m_gamemenuView);
				
				ImageView imv_Menu = (ImageView) Game.s_instance.findViewById(R.id.imgMenu); 
				imv_Menu.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						v.startAnimation(Utils.GetFlashAnimation());
						getPauseQuickAction().show(v);
					}
				});
				
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) 
				{
					// If the replay folder exists, the browser opens there with its path segments
					// pushed on str, so "Up" can climb back to the storage root. Otherwise it
					// opens at the root.
					File sel = new File(Environment.getExternalStorageDirectory()+"/WelvoRioChess/Replays/CoUp");
					if (sel.isDirectory())
					{
						firstLvl = false;
						chosenFile = "";
						// Splitting on '/' puts "WelvoRioChess", "Replays" and "CoUp" into str, in
						// that order.
						for (char c : "WelvoRioChess/Replays/CoUp".toCharArray())
						{
							if (c == '/')
							{
								str.add(chosenFile);
								chosenFile = "";
							}
							else
								chosenFile += c;
						}
						str.add(chosenFile);
						// Null makes loadFileList build a fresh list for the new path.
						fileList = null;
						path = new File(sel + "");
					}
					// Opens the browser whether or not the replay folder existed; without it the
					// listing uses path's current value.
					CreateBrowseFileDialog();
				}
				else
					Game.s_instance.ShowPopUp(Text.pool[120], Text.pool[121], PopUpType.SHOW_INFO,
																PopUpTitle.ERROR, null);
			}
		});
	}
	
	/**
	 * Builds a fresh pause menu each time the menu icon is tapped. Item ids are PauseMenu
	 * ordinals, and onItemClick maps them back with PauseMenu.values()[actionId], so the ids and
	 * the enum order must stay aligned.
	 */
	private QuickAction getPauseQuickAction()
	{
		QuickAction quickAction = new QuickAction(m_gamemenuView.getContext(), 1);
		quickAction.addActionItem(new ActionItem(PauseMenu.HELP.ordinal(), Text.pool[232]
				, Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		quickAction.addActionItem(new ActionItem(PauseMenu.LOAD.ordinal(), Text.pool[310]
				, Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		quickAction.addActionItem(new ActionItem(PauseMenu.GOMAINMENU.ordinal(), Text.pool[167]
				, Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId)
			{
				new Screen_Loading();
				switch (PauseMenu.values()[actionId])
				{
				// Asks for confirmation with a popup tagged "end"; OnPopUpEnd checks that tag
				// before leaving the screen.
				case GOMAINMENU:
					Game.s_instance.ShowPopUp(Text.pool[167], Text.pool[168], PopUpType.DIALOG,
														PopUpTitle.DIALOG, "end");
					
					break;
				// Same folder setup as init, except that str is cleared first, so loading again
				// does not push the path segments a second time.
				case LOAD:
					{
						String state = Environment.getExternalStorageState();
						if (Environment.MEDIA_MOUNTED.equals(state)) 
						{
							File sel = new File(Environment.getExternalStorageDirectory()+"/WelvoRioChess/Replays/CoUp");
							if (sel.isDirectory())
							{
								firstLvl = false;
								str.clear();
								chosenFile = "";
								for (char c : "WelvoRioChess/Replays/CoUp".toCharArray())
								{
									if (c == '/')
									{
										str.add(chosenFile);
										chosenFile = "";
									}
									else
										chosenFile += c;
								}
								str.add(chosenFile);
								fileList = null;
								path = new File(sel + "");
							}
							CreateBrowseFileDialog();
						}
						else
							Game.s_instance.ShowPopUp(Text.pool[120], Text.pool[121], PopUpType.SHOW_INFO,
																	PopUpTitle.ERROR, null);
					}				
					break;
				case HELP:
					{
				        // Help dialog filled with HTML-formatted text entries and closed by its OK
				        // button.
				        final Dialog m_dlgHelp = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
				        
				        
						m_dlgHelp.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				        m_dlgHelp.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				        Rect displayRectangle = new Rect();
				        Window window = Game.s_instance.getWindow();
				        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

				        m_dlgHelp.setContentView(R.layout.help_replay);
						
						//Fill data
				        TextView txtReplayHelp = (TextView)m_dlgHelp.findViewById(R.id.txtReplayHelp);
				        txtReplayHelp.setText(Html.fromHtml(Text.pool[242]));
				        
				        TextView txtGUIHelp = (TextView)m_dlgHelp.findViewById(R.id.txtGUIHelp);
				        txtGUIHelp.setText(Html.fromHtml(Text.pool[245]));
				        
				        TextView txtOptionHelpTitle = (TextView)m_dlgHelp.findViewById(R.id.txtOptionHelpTitle);
				        txtOptionHelpTitle.setText(Html.fromHtml(Text.pool[246]));
				        
				        TextView txtOptionHelpContent = (TextView)m_dlgHelp.findViewById(R.id.txtOptionHelpContent);
				        txtOptionHelpContent.setText(Html.fromHtml(Text.pool[247]));
				        
				        TextView txtFirstMoveHelpTitle = (TextView)m_dlgHelp.findViewById(R.id.txtFirstMoveHelpTitle);
				        txtFirstMoveHelpTitle.setText(Html.fromHtml(Text.pool[302]));
				        
				        TextView txtFirstMoveHelpContent = (TextView)m_dlgHelp.findViewById(R.id.txtFirstMoveHelpContent);
				        txtFirstMoveHelpContent.setText(Html.fromHtml(Text.pool[303]));
				        
				        TextView txtPreMoveHelpTitle = (TextView)m_dlgHelp.findViewById(R.id.txtPreMoveHelpTitle);
				        txtPreMoveHelpTitle.setText(Html.fromHtml(Text.pool[304]));
				        
				        TextView txtPreMoveHelpContent = (TextView)m_dlgHelp.findViewById(R.id.txtPreMoveHelpContent);
				        txtPreMoveHelpContent.setText(Html.fromHtml(Text.pool[305]));
				        
				        TextView txtNextMoveHelpTitle = (TextView)m_dlgHelp.findViewById(R.id.txtNextMoveHelpTitle);
				        txtNextMoveHelpTitle.setText(Html.fromHtml(Text.pool[306]));
				        
				        TextView txtNextMoveHelpContent = (TextView)m_dlgHelp.findViewById(R.id.txtNextMoveHelpContent);
				        txtNextMoveHelpContent.setText(Html.fromHtml(Text.pool[307]));
				        
				        TextView txtLastMoveHelpTitle = (TextView)m_dlgHelp.findViewById(R.id.txtLastMoveHelpTitle);
				        txtLastMoveHelpTitle.setText(Html.fromHtml(Text.pool[308]));
				        
				        TextView txtLastMoveHelpContent = (TextView)m_dlgHelp.findViewById(R.id.txtLastMoveHelpContent);
				        txtLastMoveHelpContent.setText(Html.fromHtml(Text.pool[309]));
				        
				        TextView tv_title = (TextView)m_dlgHelp.findViewById(R.id.txtOnlineHelpTitle);
				        tv_title.setText(Text.pool[232]);
				        
				        final Button btnOK = (Button)m_dlgHelp.findViewById(R.id.btnOK);
				        
				        btnOK.setOnClickListener(new View.OnClickListener()
				        {
							@Override
							public void onClick(View v)
							{
								m_dlgHelp.cancel();
							}
						});
				        
						// Layout params are copied from the dialog and widened to fill the screen.
						// They, the gravity and the full-screen flag are applied after show.
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.copyFrom(m_dlgHelp.getWindow().getAttributes());
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.MATCH_PARENT;
						Game.s_instance.EndPopUp();
				        m_dlgHelp.show();
				        m_dlgHelp.getWindow().setAttributes(lp);
				        m_dlgHelp.getWindow().setGravity(Gravity.BOTTOM);
				        m_dlgHelp.getWindow().setFlags(WindowManager.LayoutParams.
		                		 FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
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
	 * Advances only the MOVE_PIECE slide. The flip and reveal stages change state from paint,
	 * where the end of the flip script or the timer is detected while drawing.
	 */
	@Override
	public void update(float deltaTime)
	{
		switch (m_CapsizeState)
		{
			case FLIP_CAPTURED_PIECE:
			{
				break;
			}
			case MOVE_PIECE:
			{
				// Source and destination squares of the current move, turned into pixel points the
				// same way the board is drawn.
				int move = m_MoveList.get(m_iCurrMoveIndex);
				int sqLocal = CapsizeChess.SRC(move);
				int xBeg = CapsizeChess.GET_X(sqLocal);
				int yBeg = CapsizeChess.GET_Y(sqLocal);
				
				sqLocal = CapsizeChess.DST(move);
				int xEnd = CapsizeChess.GET_X(sqLocal);
				int yEnd = CapsizeChess.GET_Y(sqLocal);
				
				int x1 = left + xBeg * squareWidth;
				int y1 = top  + yBeg * squareHeight;
				int x2 = left + xEnd * squareWidth;
				int y2 = top  + yEnd * squareHeight;
				
				// The type comes from the pre-move copy with its sign dropped, since the live
				// board has already moved the piece. It picks the stepping rule below.
				int pieceType = m_aiLastSquareState[yBeg][xBeg];
				if(pieceType < 0)
					pieceType = -pieceType;
				// Each update moves a quarter square per axis, clamped to the target. For example,
				// squareWidth 40 gives steps of 10, so a one-square horizontal move takes 4
				// updates.
				int discrectX = squareWidth / 4;
				int discrectY = squareHeight / 4;
				
				// Types 1, 2, 3, 5, 6 and 7 step both axes by the same amount; type 4 has its own
				// branch. Any other value leaves currX and currY unchanged.
				switch (pieceType)
				{
					case 1:
					case 2:
					case 3:
					case 5:
					case 6:
					case 7:
					{
						if(x1 < x2)
						{
							if(currX + discrectX < x2)
								currX += discrectX;
							else 
								currX = x2;
						} else if(x1 > x2)
						{
							if(currX - discrectX > x2)
								currX -= discrectX;
							else 
								currX = x2;
						}
						
						if(y1 < y2)
						{
							if(currY + discrectY < y2)
								currY += discrectY;
							else 
								currY = y2;
						} else if(y1 > y2)
						{
							if(currY - discrectY > y2)
								currY -= discrectY;
							else 
								currY = y2;
						}
						break;
					}	
					// Doubling the step on the longer axis makes both axes finish together on a
					// one-by-two move. For example, with 40-pixel squares and a move of 1 column
					// and 2 rows, x steps 10 and y steps 20, and both reach the target after 4
					// updates.
					case 4:
					{
						// Step twice as fast along the longer axis of the move
						if(Math.abs(x2 - x1) < Math.abs(y2 - y1))
						{
							if(x1 < x2)
							{
								if(currX + discrectX < x2)
									currX += discrectX;
								else 
									currX = x2;
							} else if(x1 > x2)
							{
								if(currX - discrectX > x2)
									currX -= discrectX;
								else 
									currX = x2;
							}
							
							if(y1 < y2)
							{
								if(currY + discrectY < y2)
									currY += 2 * discrectY;
								else 
									currY = y2;
							} else if(y1 > y2)
							{
								if(currY - discrectY > y2)
									currY -= 2 * discrectY;
								else 
									currY = y2;
							}
						}
						else
						{
							if(x1 < x2)
							{
								if(currX + discrectX < x2)
									currX += 2*discrectX;
								else 
									currX = x2;
							} else if(x1 > x2)
							{
								if(currX - discrectX > x2)
									currX -= 2*discrectX;
								else 
									currX = x2;
							}
							
							if(y1 < y2)
							{
								if(currY + discrectY < y2)
									currY += discrectY;
								else 
									currY = y2;
							} else if(y1 > y2)
							{
								if(currY - discrectY > y2)
									currY -= discrectY;
								else 
									currY = y2;
							}
						}						
						break;
					}
				}
				
				
				
				// On arrival a capsized mover gets the flip script at its destination
				// (FLIP_PIECE); otherwise the slide ends and PLAYING shows the live board.
				if(currX == x2 && currY == y2)
				{
					if(m_abLastCapsizedState[yBeg][xBeg])
					{
						frFlip.setScript(new int[]{0,1,2,3}, 0, 60, 1);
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
	}
	
	/**
	 * Draws the background, then the board for the current stage, inside a block locked on the
	 * current state object. Three stages also advance the state here: FLIP_CAPTURED_PIECE and
	 * FLIP_PIECE when frFlip.playScript returns false, and SHOW_CAPSIZED_PIECE when its timer has
	 * expired.
	 */
	@Override
	public void paint(Canvas canvas, float deltaTime)
	{
		synchronized (m_CapsizeState)
		{
			Graphics.drawPixmap(canvas, imgBG, 0, 0, 0);
			switch (m_CapsizeState)
			{
				case FLIP_CAPTURED_PIECE:
				{
					// Draws the pre-move copy with the destination square left out, and the flip
					// animation over that square instead.
					int move = m_MoveList.get(m_iCurrMoveIndex);
					int sqLocal = CapsizeChess.DST(move);

					Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
							(height - imgBoard.getHeight()) / 2, 0);
					
					for (int i = 0; i < 10; ++i)
					{
						for (int j = 0; j < 9; ++j)
						{
							if (m_aiLastSquareState[i][j] != 0)
							{
								if(CapsizeChess.COORD_XY(j, i) == sqLocal)
									continue;
								int x = left + squareWidth * j;
								int y = top + squareHeight * i;
								int piece = m_aiLastSquareState[i][j];
	
								if (m_abLastCapsizedState[i][j])
								{
									Graphics.drawPixmap(canvas, imgCapsizePiece,
											x - imgCapsizePiece.getWidth() / 2,
											y - imgCapsizePiece.getWidth() / 2, 0);
								} else
								{
									DrawPiece(canvas, piece, x, y);
								}
							}
						}
					}
					int x = left + CapsizeChess.GET_X(sqLocal) * squareWidth;
					int y = top + CapsizeChess.GET_Y(sqLocal) * squareHeight;
					// A false return from playScript ends the flip; a timer set with 500 then
					// holds the revealed piece on screen in SHOW_CAPSIZED_PIECE.
					if(!frFlip.playScript(canvas, x - frFlip.GetFrameWidth(0)/2, y - frFlip.GetFrameWidth(0)/2))
					{
						Utils.SetTimer(500);
						m_CapsizeState = CapsizeState.SHOW_CAPSIZED_PIECE;
					}
					break;
				}
				case SHOW_CAPSIZED_PIECE:
				{
					// Once the timer has run out the slide starts; this frame still draws the
					// revealed piece below.
					if(Utils.GetTimer().TimerExpired())
					{
						int move = m_MoveList.get(m_iCurrMoveIndex);
						int sqLocal = CapsizeChess.SRC(move);

						int xBeg = CapsizeChess.GET_X(sqLocal);
						int yBeg = CapsizeChess.GET_Y(sqLocal);
						
						int x1 = left + xBeg * squareWidth;
						int y1 = top  + yBeg * squareHeight;
						
						// Seeds the slide at the source square when no position is set.
						if(currX == -1)
						{
							currX = x1;
							currY = y1;
						}
						m_CapsizeState = CapsizeState.MOVE_PIECE;
					}
						
					int move = m_MoveList.get(m_iCurrMoveIndex);
					int sqDst = CapsizeChess.DST(move);
					
					Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
							(height - imgBoard.getHeight()) / 2, 0);
					
					for (int i = 0; i < 10; ++i)
					{
						for (int j = 0; j < 9; ++j)
						{
							if (m_aiLastSquareState[i][j] != 0)
							{								
								int x = left + squareWidth * j;
								int y = top + squareHeight * i;
								int piece = m_aiLastSquareState[i][j];
								
								if (m_abLastCapsizedState[i][j])
								{
									// The captured capsized piece at the destination is drawn face
									// up, using the value m_RandomPos keeps under key
									// row*9+column; for example, row 2, column 3 is key 21.
									if(CapsizeChess.COORD_XY(j, i) == sqDst)
									{
										piece = m_Pos.m_RandomPos.get(i*9+j);
										DrawPiece(canvas, piece, x, y);
									}
									else
									{
										Graphics.drawPixmap(canvas, imgCapsizePiece,
											x - imgCapsizePiece.getWidth() / 2,
											y - imgCapsizePiece.getWidth() / 2, 0);
									}
								} else
								{
									DrawPiece(canvas, piece, x, y);
								}
							}
						}
					}
					break;
				}
				case NULL:
				{
					// Before any replay is loaded, only the empty board is drawn.
					Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
							(height - imgBoard.getHeight()) / 2, 0);
					break;
				}
				case PLAYING:
				{
					// Idle: the live position m_Pos is drawn, so after a step back or a jump the
					// result appears at once.
					DrawBoard(canvas);
					break;
				}
				case MOVE_PIECE:
				{
					paint_move_piece(canvas);
					break;
				}
				case FLIP_PIECE:
				{
					// Final stage for a capsized mover. The copy is drawn without the source and
					// destination squares, and the flip plays at currX and currY, which the slide
					// left on the destination point.
					int move = m_MoveList.get(m_iCurrMoveIndex);
					
					int sqSrc = CapsizeChess.SRC(move);
					int sqDst = CapsizeChess.DST(move);

					Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
							(height - imgBoard.getHeight()) / 2, 0);
					
					for (int i = 0; i < 10; ++i)
					{
						for (int j = 0; j < 9; ++j)
						{
							if (m_aiLastSquareState[i][j] != 0)
							{
								if(CapsizeChess.COORD_XY(j, i) == sqDst || CapsizeChess.COORD_XY(j, i) == sqSrc)
									continue;
								
								int x = left + squareWidth * j;
								int y = top + squareHeight * i;
								int piece = m_aiLastSquareState[i][j];
	
								if (m_abLastCapsizedState[i][j])
								{
									Graphics.drawPixmap(canvas, imgCapsizePiece,
											x - imgCapsizePiece.getWidth() / 2,
											y - imgCapsizePiece.getWidth() / 2, 0);
								} else
								{
									DrawPiece(canvas, piece, x, y);
								}
							}
						}
					}
					if (!frFlip.playScript(canvas, currX - frFlip.GetFrameWidth(0) / 2,
							currY - frFlip.GetFrameWidth(0) / 2))
					{
						// Clearing both coordinates lets the next GoNextMove seed a new slide
						// origin.
						currX = -1;
						currY = -1;
						m_CapsizeState = CapsizeState.PLAYING;
					}
					break;
				}
			}			
		}
	}
	
	/**
	 * Draws the live position. Empty squares are skipped, capsized squares show the face-down
	 * image and the others their piece sprite, each centred on its square's point.
	 */
	private void DrawBoard(Canvas canvas)
	{
		Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2,
				(height - imgBoard.getHeight()) / 2, 0);

		for (int i = 0; i < 10; ++i)
		{
			for (int j = 0; j < 9; ++j)
			{
				if (m_Pos.square[i][j] != 0)
				{
					int x = left + squareWidth * j;
					int y = top + squareHeight * i;
					int piece = m_Pos.square[i][j];

					if (m_Pos.isCapsized[i][j])
					{
						Graphics.drawPixmap(canvas, imgCapsizePiece,
								x - imgCapsizePiece.getWidth() / 2,
								y - imgCapsizePiece.getWidth() / 2, 0);
					} else
					{
						DrawPiece(canvas, piece, x, y);
					}
				}
			}
		}
	}

	/**
	 * Maps a signed piece code to a sprite frame: a positive p uses frame p-1 and a negative p
	 * uses frame -p+6. For example, 3 draws frame 2 and -3 draws frame 9, so codes 1 to 7 use
	 * frames 0-6 and codes -1 to -7 use frames 7-13.
	 */
	private void DrawPiece(Canvas canvas, int piece, int x, int y)
	{
		if(piece > 0)
			pcFrame.drawFrame(canvas, piece - 1, x - pcFrame.GetFrameWidth(0) / 2, y
				- pcFrame.GetFrameHeight(0) / 2, 0, 0);
		else
			pcFrame.drawFrame(canvas, (-piece + 7) - 1, x - pcFrame.GetFrameWidth(0) / 2, y
				- pcFrame.GetFrameHeight(0) / 2, 0, 0);
	}
	
	/**
	 * Draws a MOVE_PIECE frame from the pre-move copy. The source square is left empty and the
	 * moving piece is drawn last at currX and currY, so it sits above the others. A capsized mover
	 * slides face down, and a capsized captured piece at the destination shows face up from
	 * m_RandomPos.
	 */
	public void paint_move_piece(Canvas canvas)
	{
		int move = m_MoveList.get(m_iCurrMoveIndex);
		int sqSrc = CapsizeChess.SRC(move);
		int sqDst = CapsizeChess.DST(move);
		
		Graphics.drawPixmap(canvas, imgBoard, (width - imgBoard.getWidth()) / 2, (height - imgBoard.getHeight()) / 2, 0);
		
		for (int i = 0; i < 10; ++i)
		{
			for (int j = 0; j < 9; ++j)
			{
				if (m_aiLastSquareState[i][j] != 0)
				{
					if(CapsizeChess.COORD_XY(j, i) == sqSrc)
						continue;
					
					int x = left + squareWidth * j;
					int y = top + squareHeight * i;
					int piece = m_aiLastSquareState[i][j];
					
					if (m_abLastCapsizedState[i][j])
					{
						if(CapsizeChess.COORD_XY(j, i) == sqDst)
						{
							piece = m_Pos.m_RandomPos.get(i*9+j);
							DrawPiece(canvas, piece, x, y);
						}
						else
						{
							Graphics.drawPixmap(canvas, imgCapsizePiece,
								x - imgCapsizePiece.getWidth() / 2,
								y - imgCapsizePiece.getWidth() / 2, 0);
						}
					} else
					{
						DrawPiece(canvas, piece, x, y);
					}
				}
			}
		}
		
		int piece = m_aiLastSquareState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)];
				
		if (m_abLastCapsizedState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)])
		{
			Graphics.drawPixmap(canvas, imgCapsizePiece, currX
					- imgCapsizePiece.getWidth() / 2, currY
					- imgCapsizePiece.getWidth() / 2, 0);
		} else
		{
			DrawPiece(canvas, piece, currX, currY);
		}
	}
	
	/**
	 * Resets m_Pos to its start position and posts the player names, which must already be set
	 * from the file, to the name label.
	 */
	public void NewGame()
	{
		Game.s_instance.runOnUiThread(new Runnable() {
        	@Override
			public void run() {
				TextView txtPlayer = (TextView)Game.s_instance.findViewById(R.id.txtPlayer);
				txtPlayer.setText(m_stHostName + " vs " + m_stOppName);
			}
		});
		
		m_Pos.NewGame();
	}
	
	/**
	 * Fills m_RandomPos with one hidden piece for each square flagged 1 in
	 * CapsizeChess.RANDOM_POS, taking arrPos values in row-major order. It then installs the move
	 * list at the start position and enables the step buttons.
	 */
	public void LoadGame(int [] arrPos, ArrayList<Integer> moveList)
	{
		NewGame();
		m_Pos.m_RandomPos.clear();
		int iCount = 0;
		for(int i=0;i<10;i++)
		{
			for(int j=0;j<9;j++)
			{
				if(CapsizeChess.RANDOM_POS[i][j] == 1)
				{
					// Values arrive as unsigned 16-bit reads, so any value of 10 or more becomes a
					// negative code by subtracting 65536. For example, bytes FD FF read as 65533
					// become -3, while 5 stays 5.
					if(arrPos[iCount] < 10)
						m_Pos.m_RandomPos.put((i*9 + j), arrPos[iCount++]);
					else
						m_Pos.m_RandomPos.put((i*9 + j), arrPos[iCount++] - 65536);
				}
			}
		}
		
		m_MoveList = moveList;
		// -1 means no move has been applied, so the counter label reads 0.
		m_iCurrMoveIndex = -1;
		
		m_CapsizeState = CapsizeState.PLAYING;
		
		Game.s_instance.runOnUiThread(new Runnable() {
        	@Override
			public void run() {
				TextView txtMoveIndex = (TextView)Game.s_instance.findViewById(R.id.txtMoveIndex);
				txtMoveIndex.setText(m_iCurrMoveIndex+1+"");
			}
		});
	}
	
	/**
	 * Takes a 1-based move number and steps without animation until m_iCurrMoveIndex matches it.
	 * For example, 3 becomes index 2, and from index 0 it calls GoNextMove(false) twice. Numbers
	 * below 1 or past the list return false without moving, so this cannot return to the start
	 * position.
	 */
	public boolean GoToMove(int iMoveIndex)
	{
		iMoveIndex--;
		if (iMoveIndex > -1 && iMoveIndex < m_MoveList.size())
		{
			while (iMoveIndex > m_iCurrMoveIndex)
				GoNextMove(false);

			while (iMoveIndex < m_iCurrMoveIndex)
				GoPreviousMove();

			return true;
		}
		return false;
	}
	
	/**
	 * Undoes the last applied move on m_Pos without animation and refreshes the counter. Returns
	 * false at the start position or when no replay is loaded; the pre-move copy and the state are
	 * left as they are.
	 */
	public boolean GoPreviousMove()
	{
		if (m_MoveList != null && m_iCurrMoveIndex > -1)
		{
			m_Pos.UndoMakeMove();
			m_iCurrMoveIndex--;

			Game.s_instance.runOnUiThread(new Runnable() {
	        	@Override
				public void run() {
					TextView txtMoveIndex = (TextView)Game.s_instance.findViewById(R.id.txtMoveIndex);
					txtMoveIndex.setText(m_iCurrMoveIndex+1+"");
				}
			});
			
			return true;			
		}
		
		return false;
	}
	
	/**
	 * Applies the next move after copying the board and capsized flags into the pre-move arrays,
	 * so the animation stages can draw the earlier position. With isDrawEffect false nothing else
	 * changes, which lets GoLastMove and GoToMove loop over it quickly. With true it starts the
	 * animation and refreshes the counter.
	 */
	public boolean GoNextMove(boolean isDrawEffect)
	{
		if (m_MoveList != null && m_iCurrMoveIndex < m_MoveList.size()-1)
		{
			int move = m_MoveList.get(++m_iCurrMoveIndex);
			for(int i=0;i<10;i++)
			{
				for(int j=0;j<9;j++)
				{
					m_aiLastSquareState[i][j] = m_Pos.square[i][j];
					m_abLastCapsizedState[i][j] = m_Pos.isCapsized[i][j];
				}
			}
			m_Pos.MakeMove(move);
			if(isDrawEffect)
			{
				// The destination's capsized flag in the copy picks the first stage: a capsized
				// captured piece is flipped and revealed before the slide.
				int sq = CapsizeChess.DST(move);
				if(m_abLastCapsizedState[CapsizeChess.GET_Y(sq)][CapsizeChess.GET_X(sq)])
				{
					frFlip.setScript(new int[]{0,1,2,3}, 0, 60, 1);
					m_CapsizeState = CapsizeState.FLIP_CAPTURED_PIECE;
				}
				else
				{
					int mv = m_MoveList.get(m_iCurrMoveIndex);
					int sqLocal = CapsizeChess.SRC(mv);
					
					int xSrc = CapsizeChess.GET_X(sqLocal);
					int ySrc = CapsizeChess.GET_Y(sqLocal);
					
					int x1 = left + xSrc * squareWidth;
					int y1 = top  + ySrc * squareHeight;
					
					// Seeds the slide at the source point; update then moves it toward the
					// destination.
					if(currX == -1)
					{
						currX = x1;
						currY = y1;
					}
					m_CapsizeState = CapsizeState.MOVE_PIECE;
				}			
			
				Game.s_instance.runOnUiThread(new Runnable() {
		        	@Override
					public void run() {
						TextView txtMoveIndex = (TextView)Game.s_instance.findViewById(R.id.txtMoveIndex);
						txtMoveIndex.setText(m_iCurrMoveIndex+1+"");
					}
				});								
			}
			return true;			
		}
		
		return false;
	}
	
	/**
	 * Undoes moves until GoPreviousMove returns false at index -1, then refreshes the counter.
	 * Returns true whenever a replay is loaded, even if it is already at the start.
	 */
	public boolean GoFirstMove()
	{
		if (m_MoveList != null)
		{
			while (GoPreviousMove())
			{

			}
			
			Game.s_instance.runOnUiThread(new Runnable() {
	        	@Override
				public void run() {
					TextView txtMoveIndex = (TextView)Game.s_instance.findViewById(R.id.txtMoveIndex);
					txtMoveIndex.setText(m_iCurrMoveIndex+1+"");
				}
			});
			return true;
		}

		return false;
	}
	
	/**
	 * Applies all remaining moves without animation and sets the counter once at the end. Returns
	 * false when already on the last move or when nothing is loaded.
	 */
	public boolean GoLastMove()
	{
		if (m_MoveList != null && m_iCurrMoveIndex < m_MoveList.size()-1)
		{
			while (GoNextMove(false))
			{

			}
			
			Game.s_instance.runOnUiThread(new Runnable() {
	        	@Override
				public void run() {
					TextView txtMoveIndex = (TextView)Game.s_instance.findViewById(R.id.txtMoveIndex);
					txtMoveIndex.setText(m_iCurrMoveIndex+1+"");
				}
			});
			return true;
		}

		return false;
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
	 * Calls RemoveLayout and turns off the render view's on-top z-order.
	 */
	@Override
	public void dispose()
	{
		Game.s_instance.RemoveLayout();
		Game.s_renderView.setZOrderOnTop(false);
	}
	
	/**
	 * Back asks for confirmation with the same "end" popup as the main-menu item.
	 */
	@Override
	public void OnKeyDown(int iKey, KeyEvent event)
	{
		if (iKey == KeyEvent.KEYCODE_BACK)
		{
			Game.s_instance.ShowPopUp(Text.pool[167], Text.pool[168], PopUpType.DIALOG,
					PopUpTitle.DIALOG, "end");
		}
	}

	/**
	 * Leaves for a loading screen set to SCREEN.OFFLINE_COUP when the "end" confirmation ends with
	 * OK; other popups and other answers are ignored here.
	 */
	@Override
	public void OnPopUpEnd(PopUpResult res)
	{
		if(res.getCallerName() == "end")
		{
			if (res.getChosenIcon() == PopUpIcon.OK)
			{
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(SCREEN.OFFLINE_COUP, false);
				Game.s_instance.setScreen(loadingScreen);
				Game.s_instance.show_ad();
			}
		}
	}
	
	/**
	 * List adapter for the replay browser, reading fileList and path from the enclosing screen.
	 * With fileList null it reports one row showing placeholder text with no background; otherwise
	 * it shows one row per entry with name, icon and last-modified time.
	 */
	public class ChessAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return fileList == null ? 1 : fileList.length;
		}
		
		@Override
		public Object getItem(int position)
		{
			return fileList[position];
		}
	
		@Override
		public long getItemId(int position)
		{
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = Game.s_instance.getLayoutInflater().inflate(R.layout.rank_layout_item, null);

			TextView txtRank = (TextView) convertView.findViewById(R.id.txt_rank);
			TextView txtName = (TextView) convertView.findViewById(R.id.txt_rankName);
			TextView txtExp = (TextView) convertView.findViewById(R.id.txt_rankExp);

			ImageView img_level = (ImageView) convertView.findViewById(R.id.img_rankLevel);

			if (fileList != null)
			{
				txtRank.setVisibility(View.GONE);
				txtName.setVisibility(View.VISIBLE);
	
				convertView.setBackgroundResource(R.drawable.button_s);
				
				File file = new File(path + "/" + fileList[position].file);
				
				txtName.setText(file.getName());
				txtExp.setText(Utils.getTimeFormat(new Date(file.lastModified())));
				
				// The "Up" entry added by loadFileList hides its date column.
				if (file.getName().equals("Up"))
					txtExp.setVisibility(View.INVISIBLE);
					
				img_level.setVisibility(View.GONE);
				txtName.setCompoundDrawablesWithIntrinsicBounds(fileList[position].icon, 0, 0, 0);
				
				// 5 dp converted to pixels and rounded: density 1.5 gives 8 and density 2 gives
				// 10.
				int dp5 = (int) (5 * Game.s_instance.getResources().getDisplayMetrics().density + 0.5f);
				txtName.setCompoundDrawablePadding(dp5);
			}
			else
			{
				txtName.setText(Text.pool[370]);
				img_level.setVisibility(View.GONE);
				txtExp.setVisibility(View.GONE);
				txtRank.setVisibility(View.GONE);
				convertView.setBackgroundDrawable(null);
			}

			return convertView;
		}
	}
	
	/**
	 * Rebuilds fileList from path. It creates the folder if needed, lists visible files and
	 * folders with matching icons, adds "Up" in front below the top level, and reverses the listed
	 * entries inside the replay folder.
	 */
	private void loadFileList()
	{
		try
		{
			path.mkdirs();
		}
		catch (SecurityException e)
		{
			Utils.Debug("unable to write on the sd card ");
		}

		if (path.exists())
		{
			FilenameFilter filter = new FilenameFilter()
			{

				public boolean accept(File dir, String filename)
				{
					File sel = new File(dir, filename);
					// Hidden entries are dropped, and so is anything that is neither a file nor a
					// directory.
					boolean show = sel.isFile() || sel.isDirectory();					
					return show && !sel.isHidden();
				}
			};

			String[] fList = path.list(filter);
			fileList = new Item[fList.length];
			for (int i = 0; i < fList.length; i++)
			{
				fileList[i] = new Item(fList[i], R.drawable.file_icon);

				File sel = new File(path, fList[i]);
				if (sel.isDirectory())
				{
					fileList[i].icon = R.drawable.directory_icon;
					Log.d("DIRECTORY", fileList[i].file);
				}
				else
				{
					Log.d("FILE", fileList[i].file);
				}
			}

			if (!firstLvl)
			{
				Item temp[] = new Item[fileList.length + 1];
				for (int i = 0; i < fileList.length; i++)
				{
					temp[i + 1] = fileList[i];
				}
				temp[0] = new Item("Up", R.drawable.directory_up);
				fileList = temp;
			}
		}
		else
		{
			Utils.Debug("path does not exist");
		}
		
		// Inside the replay folder, reverse the entries after "Up"
		if(path.getPath().contains("WelvoRioChess/Replays/CoUp"))
		{
			// Swaps index i with length-i and leaves index 0, the "Up" entry, in place. For
			// example, length 5 swaps 1 with 4 and 2 with 3, while length 4 swaps only 1 with 3
			// and keeps 2.
			for(int i=1;i<=(fileList.length - 1)/2;i++)
			{
				Item temp = fileList[i];
				fileList[i] = fileList[fileList.length - i];
				fileList[fileList.length - i] = temp;
			}
		}
	}
	
	/**
	 * Refreshes fileList and opens a full-screen dialog titled with path. Each navigation click
	 * cancels the current dialog and calls this method again for the new folder.
	 */
	protected void CreateBrowseFileDialog()
	{
		loadFileList();
		dlgBrowseFile = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		
		
		dlgBrowseFile.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dlgBrowseFile.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Rect displayRectangle = new Rect();
        Window window = Game.s_instance.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		dlgBrowseFile.setContentView(R.layout.friend_list);
		
		// Set logo
		ImageView imv_img = (ImageView)dlgBrowseFile.findViewById(R.id.imageView1);
        imv_img.setBackgroundResource(R.drawable.icon_load);
        
        TextView title = (TextView)dlgBrowseFile.findViewById(R.id.txtFriendListTitle);
		title.setText(path.getPath());
		
        // Set replay list adapter
        final ListView replayList = (ListView)dlgBrowseFile.findViewById(R.id.FriendList);
        ChessAdapter adapter = new ChessAdapter();
        replayList.setAdapter(adapter);
        
        replayList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterview, View v,
										int pos,long id)
			{
				v.startAnimation(Utils.GetFlashAnimation());
				// The placeholder row has no entry behind it.
				if (fileList == null)
				{
					return;
				}
				chosenFile = fileList[pos].file;
				final File sel = new File(path + "/" + chosenFile);
				// Entering a folder pushes its name on str so that "Up" can remove it again.
				if (sel.isDirectory())
				{
					firstLvl = false;
					str.add(chosenFile);
					fileList = null;
					path = new File(sel + "");
					dlgBrowseFile.cancel();
					CreateBrowseFileDialog();
					Utils.Debug(path.getAbsolutePath());
				}
				else if (chosenFile.equalsIgnoreCase("up") && !sel.exists())
				{
					// Cuts path just before the last occurrence of the popped name; for example,
					// /a/b with b popped becomes /a/.
					String s = str.remove(str.size() - 1);
					path = new File(path.toString().substring(0,
							path.toString().lastIndexOf(s)));
					fileList = null;
					if (str.isEmpty())
						firstLvl = true;
					dlgBrowseFile.cancel();
					CreateBrowseFileDialog();
					Utils.Debug(path.getAbsolutePath());
				}
				else
				{
					// Files get a two-item menu: id 0 loads the replay and id 1 deletes the file.
					final QuickAction mQA = new QuickAction(m_gamemenuView.getContext(), 1);
					mQA.addActionItem(new ActionItem(0, Text.pool[310]
			        				, Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
					mQA.addActionItem(new ActionItem(1, Text.pool[60]
		    				, Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
					mQA.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
					{
						@Override
						public void onItemClick(QuickAction source, int pos, int actionId)
						{
							switch (actionId)
							{
								case 0:
									try
									{
										dlgBrowseFile.cancel();
										// Replay file layout: the header literal as one byte per
										// character, the two player names, 30 two-byte
										// little-endian hidden-piece values, then two-byte
										// little-endian moves up to the end of the file.
										FileInputStream f = new FileInputStream(sel);
										
										boolean isOK = true;
										for (char d : "LVCapsizeReplay".toCharArray())
											if (d != f.read())
											{
												isOK = false;
												break;
											}
										
										// A header mismatch shows an error popup and leaves the
										// current replay as it is.
										if(!isOK)
										{
											Game.s_instance.ShowPopUp(Text.pool[123], Text.pool[124], PopUpType.SHOW_INFO,
													PopUpTitle.ERROR, null);
											break;
										}
			
										m_stHostName = Utils.ReadStringFromFile(f);
										m_stOppName = Utils.ReadStringFromFile(f);
										
										int arrPos[] = new int[30];
										for (int j=0; j<30;j++)
										{
											int x1 = f.read();
											int x2 = f.read();
											// Low byte first: bytes 0x34 then 0x12 give 0x1234.
											arrPos[j] = (x2 << 8) + x1;
										}
										
										ArrayList<Integer> moveList = new ArrayList<Integer>();
										while (true)
										{
											int x1 = f.read();
											// Reading stops at the end of the file, and an odd
											// last byte is dropped.
											if (x1 == -1)
												break;
											
											int x2 = f.read();
											if (x2 == -1)
												break;
											
											int move = (x2 << 8) + x1;
											moveList.add(move);
										}
	
										f.close();
										// The replay is installed only after the whole file has
										// been read, so an exception while reading leaves the
										// previous replay loaded.
										LoadGame(arrPos, moveList);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									break;
								case 1:
									// After the delete, the list is reloaded and the adapter told
									// to refresh; the browser dialog stays open.
									boolean deleted = sel.delete();
									Utils.Debug("delete file " + path + "/" + chosenFile + " " + deleted);
									loadFileList();
									ChessAdapter adap = (ChessAdapter) replayList.getAdapter();
									if (adap != null) adap.notifyDataSetChanged();
									else
										replayList.setAdapter(new ChessAdapter());
									
									break;
								default:
									break;
							}
						}
					});
					
					mQA.show(v);
				}
			}
		});
        
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dlgBrowseFile.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dlgBrowseFile.show();
        dlgBrowseFile.getWindow().setAttributes(lp);
        dlgBrowseFile.getWindow().setFlags(WindowManager.LayoutParams.
        		 FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * One browser row: the entry name as shown, plus the drawable id used as its left icon.
	 */
	@SuppressWarnings("rawtypes")
	private class Item
	{
		public String file;
		public int icon;
		
		@SuppressWarnings("unchecked")
		public Item(String file, Integer icon)
		{
			this.file = file;
			this.icon = icon;
		}
		
		@Override
		public String toString()
		{
			return file;
		}
	}
}
