package vn.com.welvorio.CC;

import android.app.Dialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import java.util.HashMap;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Music;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineCapsizeGame extends OnlineScreen
{
	public enum CapsizeState implements Screen.State
	{
		NULL,
		GET_INFO,
		PLAYING,
		MOVE_PIECE,
		FLIP_CAPTURED_PIECE,
		SHOW_CAPSIZED_PIECE,
		FLIP_PIECE,
		SHOW_RESULT,		
		WAIT_FOR_END_GAME
	}
	
	private CapsizeState m_CapsizeState;

	public boolean flipped;

	private int result;

	private FrameImage frFlip;

	private CapsizeChess m_Pos;

	boolean[][] m_abLastCapsizedState;
	int[][] m_aiLastSquareState;

	private int squareWidth;
	private int squareHeight;
	private int m_iTimePerMove;
	private int m_iMoveProgress;
	private long m_lStartTimeMove;
	private long m_lStartTimePerMove;
	private int left;
	private int top;
	
	public Cons.PosInTable m_MyPos;
	private Cons.Turn m_Turn;
	
	private String m_strHostName;
	private String m_strOppName;
	private int m_iHostID;
	private int m_iOppID;
	private int m_iHostLevel;
	private int m_iOppLevel;
	private float m_fHostRatingPoint;
	private float m_fOppRatingPoint;
	private int m_iHostEmotion;
	private int m_iOppEmotion;
	
	private Music m_sndEndGame;
	private Sound m_sndMove;
	private Sound m_sndCheck;
	
	private Dialog m_List_User;
	
	private IMessage m_msgOppMove;
	
	private boolean isReset;
	private boolean moveFlag;
	private int currX, currY, cursorY, cursorX; // selected chess anim
	private int mvLast;
	private int sqSelected;
	
	private View m_OnlineGameView;
	private boolean isAddButton;
	
	private int responseSound;

	
	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String inputString = Text.pool[167];
			Game.s_instance.ShowPopUp(inputString,
					Text.pool[200], PopUpType.DIALOG, PopUpTitle.DIALOG, "end");
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		
		// Music is stopped before its resources are released by FreeResource.
		if (m_sndEndGame != null && m_sndEndGame.isPlaying())
			m_sndEndGame.stop();
		
		Assets.FreeResource(Cons.SCREEN.ONLINE_CAPSIZEGAME);
		
		// The overlay is removed and the render view put back under other views, so the next
		// screen starts from a bare surface.
		Game.s_instance.RemoveLayout();
		Game.s_renderView.setZOrderOnTop(false);
		CloseDialog();
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void update(float deltatime)
	{
		// Holds the screen state lock while the shared fields below are read and reset. The
		// MOVE_PIECE animation after this block runs outside the lock.
		synchronized (m_State) {
			super.update(deltatime);
			
			// The connection icon is only replaced when the ping moves into another colour band.
			if (Utils.GetPingType(Client.GetPingTime()) != Utils.GetPingType(m_iCurrPingTime))
			{
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
						
						if (imgConnect != null) {
							switch (Utils.GetPingType(Client.GetPingTime())) {
							// The case labels are the int values of Color.RED, Color.YELLOW and
							// Color.GREEN returned by GetPingType.
							case -65536: // red
								imgConnect.setImageResource(R.drawable.ketnoi_do);
								break;
							case -256: // yellow
								imgConnect.setImageResource(R.drawable.ketnoi_vang);
								break;
							case -16711936: // green
								imgConnect.setImageResource(R.drawable.ketnoi_xanh);
								break;
							}
						}
					}
				});
			}
			m_iCurrPingTime = Client.s_iPingTime;
			
			// The overlay is inflated on the UI thread, and this frame returns before any game
			// logic runs. Timers and animation only start on a later frame, once isAddButton is
			// true.
			if (!isAddButton)
			{
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						// add layout view
						m_OnlineGameView= Game.s_instance.getLayoutInflater().inflate(R.layout.online_game,null);
						Game.s_instance.AddLayout(m_OnlineGameView);						
						
						// Observers get no panel here, and isAddButton is only set inside this
						// branch.
						if (m_MyPos != Cons.PosInTable.OBSERVERS) // player
						{
							// show the host panel
							LinearLayout ll_host = (LinearLayout) Game.s_instance.findViewById(R.id.ll_host);
							ll_host.setVisibility(View.VISIBLE);
							
							TextView txtNameHost = (TextView) Game.s_instance.findViewById(R.id.name_host);
							txtNameHost.setBackgroundResource(R.drawable.bg_text);
							
							ImageView imgLevelHost = (ImageView) Game.s_instance.findViewById(R.id.img_host_level);
							ImageView imgIconHost = (ImageView) Game.s_instance.findViewById(R.id.icon_host);
							
							RatingBar rtVote_host = (RatingBar) Game.s_instance.findViewById(R.id.rtVote_host);
							
							// The host panel shows whichever seat this player holds. A guest sees
							// its own name and rating there, not the host's.
							if (m_MyPos == Cons.PosInTable.HOST)
							{
								imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel, "table"));
								txtNameHost.setText(m_strHostName);
								
								// The signed-in user's own name is drawn yellow and every other
								// name white.
								if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username))
									txtNameHost.setTextColor(Color.YELLOW);
								else
									txtNameHost.setTextColor(Color.WHITE);
								imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
								imgIconHost.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										v.startAnimation(Utils.GetFlashAnimation());
										get_quickAction(v, m_strHostName, m_iHostID);
									}
								});
								rtVote_host.setRating(m_fHostRatingPoint);
							}
							else
							{
								imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel, "table"));
								txtNameHost.setText(m_strOppName);
								
								if (m_strOppName.equals(Client.s_ThisUser.m_Info.Username))
									txtNameHost.setTextColor(Color.YELLOW);
								else
									txtNameHost.setTextColor(Color.WHITE);
								imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
								imgIconHost.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										v.startAnimation(Utils.GetFlashAnimation());
										get_quickAction(v, m_strOppName, m_iOppID);
									}
								});
								rtVote_host.setRating(m_fOppRatingPoint);
							}
							
							isAddButton = true;
						}
					}
				});
				return;
			}
			
			// A reset clears the animation state and skips the rest of the frame. The -1 values
			// mean "no square or move selected" and "no animation in progress".
			if (isReset)
			{
				isReset = false;
				initVar();

				responseSound=-999;
				moveFlag = false;
				currX = currY = -1;
				cursorX = cursorY = 7;
				mvLast = -1;
				sqSelected = -1;
				return;
			} else if (m_CapsizeState != CapsizeState.SHOW_RESULT)
			{
				// timeOfGame is computed here but never read below.
				int timeOfGame = (int) ((System.currentTimeMillis() - m_lStartTimeMove)/1000);
				int moveTime = (int) ((System.currentTimeMillis() - m_lStartTimePerMove)/1000);
				int movetimeRemain = m_iTimePerMove - moveTime;
				// This is the percentage of the per-move time still left. For example, with 30 s
				// per move and 12 s elapsed, 18*100/30 = 60. Once time runs out the value stays at
				// 0 instead of going negative.
				final int moveProgress = (movetimeRemain > 0)? movetimeRemain*100/m_iTimePerMove : 0;
				// The UI thread is only posted to when the whole percent changes, not on every
				// frame.
				if (moveProgress != m_iMoveProgress)
				{
					m_iMoveProgress = moveProgress;
					Game.s_instance.runOnUiThread(new Runnable() {
						public void run() {
							// Whose bar counts down depends on the viewer. Host and observers see
							// the host in the host bar. A guest sees the two bars swapped, which
							// matches the panel swap above.
							if (m_Turn == Cons.Turn.HOST)
							{
								if (m_MyPos == Cons.PosInTable.HOST || m_MyPos == Cons.PosInTable.OBSERVERS)
								{
									ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgHostTimerPerTurn);
									if (Timer != null)
										Timer.setProgress(m_iMoveProgress);
								}
								else
								{
									ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgOppTimerPerTurn);
									if (Timer != null)
										Timer.setProgress(m_iMoveProgress);
								}
							}
							else
							{
								if (m_MyPos == Cons.PosInTable.HOST || m_MyPos == Cons.PosInTable.OBSERVERS)
								{
									ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgOppTimerPerTurn);
									if (Timer != null)
										Timer.setProgress(m_iMoveProgress);
								}
								else
								{
									ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgHostTimerPerTurn);
									if (Timer != null)
										Timer.setProgress(m_iMoveProgress);
								}
							}
						}
					});
				}

			}
		}

		switch (m_CapsizeState) {
		case MOVE_PIECE:
			int sqSrc     = CapsizeChess.SRC(mvLast);
			int sqDst     = CapsizeChess.DST(mvLast);
			int sqTmp = 0;

			// Screen coordinates follow the flipped view. The state arrays read below stay in
			// board coordinates, so they are indexed with the unflipped sqSrc.
			if (flipped)
				sqTmp = CapsizeChess.SQUARE_FLIP(sqSrc);
			else
				sqTmp = sqSrc;

			final int sqX1 = left + CapsizeChess.GET_X(sqTmp) * squareWidth ;
			final int sqY1 = top + CapsizeChess.GET_Y(sqTmp) * squareHeight;

			if (flipped)
				sqTmp = CapsizeChess.SQUARE_FLIP(sqDst);
			else
				sqTmp = sqDst;

			final int sqX2 = left + CapsizeChess.GET_X(sqTmp) * squareWidth;
			final int sqY2 = top + CapsizeChess.GET_Y(sqTmp) * squareHeight;

			// currX == -1 marks the first frame of a move, so the sprite starts on the source
			// square.
			if (currX==-1)
			{
				currX = sqX1;
				currY = sqY1;
			}

			int pcType = m_aiLastSquareState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)];

			// The sign of a square value only tells the side. Its absolute value is the piece
			// type.
			if (pcType < 0)
				pcType = -pcType;

			// Each frame moves the sprite a quarter square per axis and clamps it at the
			// destination. A one-square move therefore takes about four frames.
			int dx = squareWidth / 4;
			int dy = squareHeight / 4;

			// Type values not listed here never change currX/currY, so the arrival check below
			// only passes if source and destination coincide.
			switch (pcType) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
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
					if (currY + dy  < sqY2)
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

			case 4:
				// the longer axis of the move advances twice as fast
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
							currY += 2*dy;
						else
							currY = sqY2;
					}
					else if (sqY1 > sqY2)
					{
						if (currY - dy > sqY2)
							currY -= 2*dy;
						else
							currY = sqY2;
					}
					
				}
				else
				{
					if (sqX1 < sqX2)
					{
						if (currX + dx < sqX2)
							currX += 2*dx;
						else 
							currX = sqX2;
					}
					else if (sqX1 > sqX2)
					{
						if (currX - dx > sqX2)
							currX -= 2*dx;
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

			// This block runs once the sprite reaches the target on both axes.
			if (currX == sqX2 && currY == sqY2)
			{
				// A capsized piece on the source square gets the four-frame flip animation first.
				// currX is not reset yet, so FLIP_PIECE still sees the final position.
				if (m_abLastCapsizedState[CapsizeChess.GET_Y(sqSrc)][CapsizeChess.GET_X(sqSrc)] == true)
				{
					frFlip.setScript(new int[] {0, 1, 2, 3}, 0, 60, 1);
					m_CapsizeState = CapsizeState.FLIP_PIECE;
					break;
				}
				currX = currY = -1;
				result = m_Pos.GetResult();
				// A result of -1 means the game goes on. Any other value waits for the server's
				// end-of-game message.
				if (result == -1)
				{
					if (m_Pos.IsCheck(m_Pos.currSide))
						m_sndCheck.play();
					else
						m_sndMove.play();
					m_CapsizeState = CapsizeState.PLAYING;
					// An opponent move that arrived during the animation is replayed only now, so
					// two moves never animate at once.
					if (m_msgOppMove != null)
					{
						HandleMessage(m_msgOppMove);
						m_msgOppMove = null;
					}
				}
				else
				{
					// SHOW_RESULT may have been set by a message during the animation and must not
					// be overwritten.
					if (m_CapsizeState != CapsizeState.SHOW_RESULT)
						m_CapsizeState = CapsizeState.WAIT_FOR_END_GAME;
				}
			}
			break;
		}
	}
	
	@Override
	public void OnPopUpEnd(PopUpResult res) {
		super.OnPopUpEnd(res);
		
		if (res != null && res.getCallerName() != null) {
			if (res.getCallerName() == "end") {
				if (res.getChosenIcon() == PopUpIcon.OK) {
					// With no connection the room cannot be asked for, so the user goes back to
					// the login flow instead.
					if (!vn.com.welvorio.network.Connector.IsConnected()) {
						Screen_Loading loadingScreen = new Screen_Loading();
						loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
						Game.s_instance.setScreen(loadingScreen);
					} else {
						Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
								public static final long serialVersionUID = 1L;
								{
									put("section", Section.ROOM.ordinal());
									// Integer division drops the last two digits of the section
									// ID. For example, 1205 becomes 12.
									put("sectionID",Client.s_ThisUser.m_iSectionID / 100);
								}
							}
						);
						Game.s_instance.show_ad();
					}
				}

			} else if (res.getCallerName() == "goout") {
				if (res.getChosenIcon() == PopUpIcon.OK) {
					if (!vn.com.welvorio.network.Connector.IsConnected()) {
						Screen_Loading loadingScreen = new Screen_Loading();
						loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
						Game.s_instance.setScreen(loadingScreen);
					} else {
						Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
								public static final long serialVersionUID = 1L;
								{
									put("section", Section.ROOM.ordinal());
									put("sectionID",Client.s_ThisUser.m_iSectionID / 100);
								}
							}
						);
						Game.s_instance.show_ad();
					}
				}

			} else if (res.getCallerName() == "disconnect") {
				if (res.getChosenIcon() == PopUpIcon.OK) {
					// Disconnect is only called on a live connection. The login screen is shown
					// either way.
					if (vn.com.welvorio.network.Connector.IsConnected())
						vn.com.welvorio.network.Connector.Disconnect();
					
					Screen_Loading loadingScreen = new Screen_Loading();
					loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
					Game.s_instance.setScreen(loadingScreen);					
				}
			}
			else if (res.getCallerName()=="inputfilename")
			{
				if (res.getChosenIcon() == PopUpIcon.OK) {
					SaveReplay(res.getInput());
				}
			}
			else if (res.getCallerName().equals("cancel_load_userintable")){
				// This runs for any chosen icon. Dismissing the user list needs a live connection.
				// Without one the user is sent back to the login flow.
				if (!vn.com.welvorio.network.Connector.IsConnected()) {
					Screen_Loading loadingScreen = new Screen_Loading();
					loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
					Game.s_instance.setScreen(loadingScreen);
				} else {
					m_List_User.dismiss();
				}
			}
			else if (res.getCallerName().equals("draw_request"))
			{
				// Any choice other than OK, including closing the popup, sends a refusal, so the
				// requester always gets an answer.
				if (res.getChosenIcon() == PopUpIcon.OK)
				{
					Client.SendMessage(Protocol.REPLY_DRAW_REQUEST, new HashMap<String, Object>() {
							public static final long serialVersionUID = 1L;
							{
								put("isaccepted", true);
							}
						}
					);
				}
				else
				{
					Client.SendMessage(Protocol.REPLY_DRAW_REQUEST, new HashMap<String, Object>() {
							public static final long serialVersionUID = 1L;
							{
								put("isaccepted", false);
							}
						}
					);
				}
			}
			else if (res.getCallerName().equals("gameover"))
			{
				// Any chosen icon on the game-over popup leads back to the table screen.
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(Cons.SCREEN.TABLE, false);
				Game.s_instance.setScreen(loadingScreen);
			}

		}
	}
}
