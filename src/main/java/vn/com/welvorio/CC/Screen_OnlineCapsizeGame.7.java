package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import java.util.HashMap;
import vn.com.welvorio.CC.Cons.MessageType;
import vn.com.welvorio.CC.Cons.PosInTable;
import vn.com.welvorio.CC.Cons.Reason;
import vn.com.welvorio.CC.Cons.Turn;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * Online screen for the capsize game: it applies server messages to the board, the timers and the
 * player panels, and owns the animation state held in m_CapsizeState.
 */
public class Screen_OnlineCapsizeGame extends OnlineScreen {
	public enum CapsizeState implements Screen.State {
		NULL, GET_INFO, PLAYING,

		MOVE_PIECE, FLIP_CAPTURED_PIECE, SHOW_CAPSIZED_PIECE, FLIP_PIECE, SHOW_RESULT, WAIT_FOR_END_GAME
	}

	public Cons.PosInTable m_MyPos;
	public boolean flipped;
	public int level;
	public boolean m_HasbeenKicked;
	private CapsizeState m_CapsizeState;
	private CapsizeChess m_Pos;
	private Cons.Turn m_Turn;
	boolean[][] m_abLastCapsizedState;
	int[][] m_aiLastSquareState;
	private volatile int phase;
	private int sqSelected;
	private int mvLast;	
	private int result;
	private IMessage m_msgOppMove;
	private Sound m_sndNewGame;
	private long host_money_change;
	private long host_exp_change;
	private long opp_money_change;
	private long opp_exp_change;
	private Dialog m_List_User;
	private boolean m_isShowDialog = false;
	private String message;
	
	private int[] useridlist;
	private String[] usernamelist;
	private int[] userlevellist;
	private int[] useremotionlist;
	
	private String m_strHostName;
	private String m_strOppName;
	private int m_iHostTime;
	private int m_iOppTime;
	private int m_iHostID;
	private int m_iOppID;
	private int m_iHostLevel;
	private int m_iOppLevel;
	private int m_iHostEmotion;
	private int m_iOppEmotion;
	private float m_fHostRatingPoint;
	private float m_fOppRatingPoint;
	
	private int m_iTimePerGame;
	private int m_iTimePerMove;
	private long m_lStartTimeMove;
	private long m_lStartTimePerMove;
	private boolean m_isHaveInfo;
	private boolean m_isCanRequestDraw;
	private int m_iHostProgress;
	private int m_iOppProgress;	
	private View m_OnlineGameView;	
	private boolean isAddButton;
	
	@Override
	public boolean HandleMessage(IMessage msg) {
		//for capsize
		if (super.HandleMessage(msg))
			return true;
		
		Protocol protocol = msg.GetProtocol();		
		//get params
		final HashMap<String, Object> params = msg.GetParam();
		
		// Until SERVER_SEND_GAME_INFORMATION sets m_isHaveInfo, moves, chat, emotion changes and
		// leave notices are dropped. At that point names, IDs and the board are not set up, so
		// these messages would touch missing views or state.
		if (!m_isHaveInfo) {
			if (	protocol == Protocol.MOVE
					|| 	protocol == Protocol.PRIVATE_CHAT
					|| 	protocol == Protocol.PUBLIC_CHAT
					|| 	protocol == Protocol.CHANGE_EMOTION
					|| 	protocol == Protocol.USER_OUT	)
				return true;
		}
			
		switch (protocol)
		{
			case USER_OUT:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				if (useridlist == null)
					return true;
				
				// If the leaving user is not in useridlist, i stops at the array length and the
				// message is ignored.
				int userid = (Integer) params.get("userid");

				int i;
				for (i = 0; i < useridlist.length; i++) {
					if (userid == useridlist[i])
						break;
				}
				
				if (i < useridlist.length) {
					final String username1 = usernamelist[i];
					
					// A leave notice about this user produces no message.
					if (userid != Client.s_ThisUser.m_Info.ID) {
						final Runnable onMess = new Runnable() {
							@Override
							public void run() {
								// The quick-action bubble appears only during play. The chat log
								// entry is always added.
								if (	m_CapsizeState != CapsizeState.NULL 
									&& 	m_CapsizeState != CapsizeState.GET_INFO
									&& 	m_CapsizeState != CapsizeState.SHOW_RESULT) {
									
									ImageView img_chat = (ImageView) Game.s_instance
											.findViewById(R.id.imgChat);			
									get_quickAction_Message(img_chat, username1 + " " + Text.pool[193], MessageType.INFO)	;	
									
								}
								m_Chat.AddMessage(username1 + " " + Text.pool[193], null,
										MessageType.INFO);
								// When the user list dialog is open, the list is fetched again so
								// it matches the table.
								if (m_isShowDialog) {
									Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
										public static final long serialVersionUID = 1L;
				
										{
											put("tableid", Client.s_ThisUser.m_iSectionID);
										}
									});
								}
							}
						};
						Game.s_instance.runOnUiThread(onMess);
					}
				}

				break;
				
			case PUBLIC_CHAT:
				
				final String chat_content = (String) params.get("content");
				final String chat_fromname = (String) params.get("fromname");
				
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView icon_host = (ImageView) Game.s_instance
								.findViewById(R.id.icon_host);
						ImageView icon_opp = (ImageView) Game.s_instance
								.findViewById(R.id.icon_opp);
						
						// the sender's icon sits on the other side when this player is the opponent
						if (chat_fromname.equals(m_strHostName)) {
							if (m_MyPos == PosInTable.OPP)
								get_quickAction_Message(icon_opp, Preprocess(chat_content), MessageType.PUBLIC);
							else
								get_quickAction_Message(icon_host, Preprocess(chat_content), MessageType.PUBLIC);
						} else if (chat_fromname.equals(m_strOppName)) {
							if (m_MyPos == PosInTable.OPP)
								get_quickAction_Message(icon_host, Preprocess(chat_content), MessageType.PUBLIC);
							else
								get_quickAction_Message(icon_opp, Preprocess(chat_content), MessageType.PUBLIC);
						} else {
							ImageView img_chat = (ImageView) Game.s_instance
									.findViewById(R.id.imgChat);
							get_quickAction_Message(img_chat,
									Preprocess("[" + chat_fromname + "]: " + chat_content), MessageType.PUBLIC);
						}
					}
				});
				
				break;
				
			case PRIVATE_CHAT:
				
				final String content = (String) params.get("content");
				final String fromname = (String) params.get("fromname");
				
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView icon_host = (ImageView) Game.s_instance
								.findViewById(R.id.icon_host);
						ImageView icon_opp = (ImageView) Game.s_instance
								.findViewById(R.id.icon_opp);
						
						// Same placement rule as public chat, with the private message type.
						if (fromname.equals(m_strHostName)) {
							if (m_MyPos == PosInTable.OPP)
								get_quickAction_Message(icon_opp, Preprocess(content), MessageType.PRIVATE);
							else
								get_quickAction_Message(icon_host, Preprocess(content), MessageType.PRIVATE);
						} else if (fromname.equals(m_strOppName)) {
							if (m_MyPos == PosInTable.OPP)
								get_quickAction_Message(icon_host, Preprocess(content), MessageType.PRIVATE);
							else
								get_quickAction_Message(icon_opp, Preprocess(content), MessageType.PRIVATE);
						} else {
							ImageView img_chat = (ImageView) Game.s_instance
									.findViewById(R.id.imgChat);
							get_quickAction_Message(img_chat,
									Preprocess("[" + fromname + "]: " + content), MessageType.PRIVATE);
						}
					}
				});
				
				break;
				
			case SERVER_SEND_GAME_ID:
					
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				useridlist = (int[]) params.get("useridlist");
				usernamelist = (String[]) params.get("usernamelist");
				
				// Index 0 is taken as the host and index 1 as the opponent. Both arrays need at
				// least two entries.
				m_iHostID = useridlist[0];
				m_iOppID = useridlist[1];
				
				// A name already set is kept, and only an empty name is filled. m_strHostName and
				// m_strOppName must be non-null here.
				if(m_strHostName.equals(""))
					m_strHostName = usernamelist[0];
				
				if(m_strOppName.equals(""))
					m_strOppName = usernamelist[1];
				
				break;	
			case SEVER_ROOM_JOIN:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				int id = (Integer) params.get("id");
				int level = (Integer) params.get("level");
				final int[] player_rating = (int[]) params.get("rating");
				final String username = (String) params.get("username");
				int useremotion = (Integer) params.get("emotion");
				
				if(id == m_iHostID){
					m_iHostLevel = level;
					m_iHostEmotion = useremotion;
					// The rating is a weighted average over five star counts, where index k means
					// k+1 stars. For example, counts {0,0,1,0,1} give (3+5)/2 = 4.0. If every
					// count is zero, the float division gives NaN.
					m_fHostRatingPoint = (player_rating[0] + player_rating[1] * 2 + player_rating[2] * 3 + player_rating[3] * 4 + player_rating[4] * 5) /
						 (1.0f * (player_rating[0] + player_rating[1] + player_rating[2] + player_rating[3] + player_rating[4]));
				}else if(id ==m_iOppID){
					m_iOppLevel = level;
					m_iOppEmotion = useremotion;
					m_fOppRatingPoint = (player_rating[0] + player_rating[1] * 2 + player_rating[2] * 3 + player_rating[3] * 4 + player_rating[4] * 5) /
							 (1.0f * (player_rating[0] + player_rating[1] + player_rating[2] + player_rating[3] + player_rating[4]));
				} else if (id != Client.s_ThisUser.m_Info.ID) {
					Game.s_instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
	
							if (	m_CapsizeState != CapsizeState.NULL 
								&& 	m_CapsizeState != CapsizeState.GET_INFO
								&& 	m_CapsizeState != CapsizeState.SHOW_RESULT) {
								
								ImageView img_chat = (ImageView) Game.s_instance
										.findViewById(R.id.imgChat);			
								get_quickAction_Message(img_chat, username + " " + Text.pool[192], MessageType.INFO);	
								
							}
							m_Chat.AddMessage(username + " " + Text.pool[192], null,
								MessageType.INFO);

							if (m_isShowDialog) {
								Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
									public static final long serialVersionUID = 1L;
			
									{
										put("tableid", Client.s_ThisUser.m_iSectionID);
									}
								});
							}
						}
					});
				}
				
				break;
				
			case SERVER_SEND_GAME_TIME_TABLE:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				m_iTimePerGame = (Integer) params.get("timepergame");
				
				break;
				
			case SERVER_SEND_TIME_PER_MOVE:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				m_iTimePerMove = (Integer) params.get("timepermove");				
				
				break;
				
			case START_GAME:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				// Both the whole-move and the per-move clocks restart when the game starts.
				m_lStartTimeMove = System.currentTimeMillis();
				m_lStartTimePerMove = System.currentTimeMillis();
				
				//create game view
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The game layout is inflated once. isAddButton stops a second START_GAME
						// or game-info message from adding it again.
						if (!isAddButton) {							
							//create game view
							m_OnlineGameView = Game.s_instance
									.getLayoutInflater().inflate(
											R.layout.online_game, null);

							Game.s_instance.AddLayout(m_OnlineGameView);					
							
							// A seated player always sees their own side in the host panel. The
							// HOST player sees the host's data there, and the OPP player sees the
							// opponent's data.
							if (m_MyPos != PosInTable.OBSERVERS) {
								
								LinearLayout ll_host = (LinearLayout) Game.s_instance
										.findViewById(R.id.ll_host);
								ll_host.setVisibility(android.view.View.VISIBLE);
								TextView txtNameHost = (TextView) Game.s_instance
										.findViewById(R.id.name_host);
								txtNameHost.setBackgroundResource(R.drawable.bg_text);

								ImageView imgLevelHost = (ImageView) Game.s_instance
										.findViewById(R.id.img_host_level);
								ImageView imgIconHost = (ImageView)Game.s_instance
										.findViewById(R.id.icon_host);
								RatingBar rtVote_host = (RatingBar) Game.s_instance
										.findViewById(R.id.rtVote_host);
								Utils.Debug("my name: " + Client.s_ThisUser.m_Info.Username);
								// The player's own name is drawn in yellow and everyone else's in
								// white.
								if (m_MyPos == PosInTable.HOST) {
									imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,
											"table") );
									if (m_strHostName == null)
										m_strHostName = "";
									txtNameHost.setText(m_strHostName);
									
									if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username)) {
										txtNameHost.setTextColor(Color.YELLOW);
									} else {
										txtNameHost.setTextColor(Color.WHITE);
									}
									
									imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
									
									imgIconHost.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											v.startAnimation(Utils.GetFlashAnimation());
											get_quickAction(v, m_strHostName, m_iHostID);
										}
									});
									
									rtVote_host.setRating(m_fHostRatingPoint);
								} else {
									imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel,
											"table") );
									if (m_strOppName == null)
										m_strOppName = "";
									txtNameHost.setText(m_strOppName);
									
									if (m_strOppName.equals(Client.s_ThisUser.m_Info.Username)) {
										txtNameHost.setTextColor(Color.YELLOW);
									} else {
										txtNameHost.setTextColor(Color.WHITE);
									}
									
									imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
									
									imgIconHost.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											v.startAnimation(Utils.GetFlashAnimation());
											get_quickAction(v, m_strOppName, m_iOppID);
										}
									});
									rtVote_host.setRating(m_fOppRatingPoint);
								}
							}
							isAddButton = true;
						} 
						
						// Observers have their host panel filled on every START_GAME, not only on
						// the first one.
						if (m_MyPos == PosInTable.OBSERVERS) {
							
							LinearLayout ll_host = (LinearLayout) Game.s_instance
									.findViewById(R.id.ll_host);
							ll_host.setVisibility(android.view.View.VISIBLE);
							TextView txtNameHost = (TextView) Game.s_instance
									.findViewById(R.id.name_host);
							txtNameHost.setBackgroundResource(R.drawable.bg_text);

							ImageView imgLevelHost = (ImageView) Game.s_instance
									.findViewById(R.id.img_host_level);
							ImageView imgIconHost = (ImageView)Game.s_instance
									.findViewById(R.id.icon_host);
							RatingBar rtVote_host = (RatingBar) Game.s_instance
									.findViewById(R.id.rtVote_host);
							imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,
											"table") );
							if (m_strHostName == null)
								m_strHostName = "";
							txtNameHost.setText(m_strHostName);
							
							if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username)) {
								txtNameHost.setTextColor(Color.YELLOW);
							} else {
								txtNameHost.setTextColor(Color.WHITE);
							}
							
							imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
							
							imgIconHost.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v, m_strHostName, m_iHostID);
								}
							});
							
							rtVote_host.setRating(m_fHostRatingPoint);
						}
						
						LinearLayout ll_opp = (LinearLayout) Game.s_instance
								.findViewById(R.id.ll_opp1);
						ll_opp.setVisibility(android.view.View.VISIBLE);
						
						TextView txtNameOpp = (TextView) Game.s_instance
						.findViewById(R.id.name_opp);
						txtNameOpp.setBackgroundResource(R.drawable.bg_text);
						txtNameOpp.setTextColor(Color.WHITE);
						
						ImageView imgLevelOpp = (ImageView) Game.s_instance
								.findViewById(R.id.img_opp_level);
						ImageView imgIconOpp = (ImageView)Game.s_instance
								.findViewById(R.id.icon_opp);
						RatingBar rtVote_opp = (RatingBar) Game.s_instance
								.findViewById(R.id.rtVote_opp);
						
						// The second panel shows the other side: the opponent for HOST and
						// observers, the host for the OPP player.
						if (m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {	
							if (m_strOppName == null)
								m_strOppName = "";
							txtNameOpp.setText(m_strOppName);
							imgLevelOpp.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel,
									"table") );
							imgIconOpp.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
							imgIconOpp.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v, m_strOppName, m_iOppID);
								}
							});
							rtVote_opp.setRating(m_fOppRatingPoint);
						} else {
							if (m_strHostName == null)
								m_strHostName = "";
							txtNameOpp.setText(m_strHostName);
							imgLevelOpp.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,
									"table") );
							imgIconOpp.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
							imgIconOpp.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v, m_strHostName, m_iHostID);
								}
							});
							rtVote_opp.setRating(m_fHostRatingPoint);
						}
						
						
						
						// Seated hosts and observers use the timer views as named.
						if (m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
							
							ProgressBar hostTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimer);
							ProgressBar oppTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimer);
							ImageView img_host_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_host_time);
							ImageView img_opp_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_opp_time);
							
							
								
							// Bounds are read before the drawable is replaced and then reapplied.
							// A newly loaded drawable has no bounds, so the bar would otherwise
							// draw empty.
							Rect bounds = hostTimer.getProgressDrawable().getBounds();
							
							// The custom_progressbar2 drawable and the time_active image mark the
							// side whose turn it is.
							if (m_Turn == Turn.HOST) {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));	
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);							
							} else {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));	
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);
							}
					    	
					    	hostTimer.getProgressDrawable().setBounds(bounds);
					    	oppTimer.getProgressDrawable().setBounds(bounds);
							
							// The progress is set to a different value first. ProgressBar ignores
							// a setProgress equal to its current value, so this forces a redraw
							// with the swapped drawable.
							hostTimer.setProgress(0);
							hostTimer.setProgress(m_iHostProgress);
							oppTimer.setProgress(0);
							oppTimer.setProgress(m_iOppProgress);
						} else {
							// For the OPP player the host and opponent views are swapped, so their
							// own clock shows in the host slot.
							ProgressBar hostTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimer);
							ProgressBar oppTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimer);
							ImageView img_host_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_opp_time);
							ImageView img_opp_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_host_time);
							
									
							
							Rect bounds = oppTimer.getProgressDrawable().getBounds();
							
							if (m_Turn == Turn.HOST) {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));	
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);							
							} else {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));	
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);
							}
							
							hostTimer.getProgressDrawable().setBounds(bounds);
					    	oppTimer.getProgressDrawable().setBounds(bounds);
							
							// The value is set twice with different numbers so the bar refreshes
							// after the drawable swap.
							hostTimer.setProgress(m_iHostProgress - 1);
							hostTimer.setProgress(m_iHostProgress + 1);
							oppTimer.setProgress(m_iOppProgress - 1);
							oppTimer.setProgress(m_iOppProgress + 1);
						}
						
						
						// The state changes to PLAYING inside the UI runnable. Moves that arrive
						// before it runs are held as m_msgOppMove.
						phase = 0;
						m_CapsizeState = Screen_OnlineCapsizeGame.CapsizeState.PLAYING;
						m_sndNewGame.play();
					}
				});
				
				return false;
			
			case SERVER_CREATE_NEW_GAME:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				int[] randomPos = (int[])params.get("randompos");
				// The board is rebuilt from the server's random layout. Every client gets the same
				// array, so all clients hold the same start position.
				m_Pos.NewGame(randomPos);
				return false;
				
			case READY:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				// Only observers take the turn and reset both clocks to 100% from READY. They are
				// flipped when the opponent is to move.
				if (m_MyPos == Cons.PosInTable.OBSERVERS) {
					m_Turn = Cons.Turn.values()[(Integer)params.get("turn")];
					
					m_iHostProgress = 100;
					m_iOppProgress = 100;
					
					if ((m_Turn == Cons.Turn.OPP && m_MyPos == Cons.PosInTable.HOST)
							|| (m_Turn == Cons.Turn.HOST && m_MyPos == Cons.PosInTable.OPP)
							|| (m_Turn == Cons.Turn.OPP && m_MyPos == Cons.PosInTable.OBSERVERS))
						flipped = true;
					else flipped = false;
					
				} 
				
				return false;
				
			case MOVE:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				// The posintable and turn indexes come from the wire and must be in range for the
				// enum values.
				Cons.PosInTable movePos = Cons.PosInTable.values()[(Integer) (params.get("posintable"))];
				int fromPos = (Integer) params.get("frompos");
				int toPos = (Integer) params.get("topos");
				m_iHostTime = (Integer) params.get("hosttime");
				m_iOppTime = (Integer) params.get("opptime");	
				// Only moves from another seat are applied to the board. For this player's own
				// move, the server echo only shows the "moved" marker.
				if (movePos != m_MyPos) {
									
					// If a move arrives while an animation or other state is active, it is stored
					// in m_msgOppMove and consumed without changing the turn or clocks.
					if (m_CapsizeState != CapsizeState.PLAYING) {

						m_msgOppMove = msg;
						
						return true;
					}

					m_isCanRequestDraw = true;				

					// Square numbers arrive as values that may be negative. Adding 256 maps them
					// into 0..255, so -56 becomes 200.
					if (fromPos < 0)
						fromPos += 256;
					if (toPos < 0)
						toPos += 256;

					final int move = CapsizeChess.MOVE(fromPos, toPos);
					
					CapsizeChess.DST(move);
					
					// The 10x9 board and its capsized flags are copied before MakeMove. The
					// animation states need the position as it was before the move.
					for (int y = 0; y < 10; y++) {
						for (int x = 0; x < 9; x++) {
							m_aiLastSquareState[y][x] = m_Pos.square[y][x];
							m_abLastCapsizedState[y][x] = m_Pos.isCapsized[y][x];
						}
					}
					
					m_Pos.MakeMove(move);
					sqSelected = -1;
					mvLast = move;
					// MOVE_PIECE starts the animation sequence. PLAYING returns only after it
					// finishes, and further moves are held until then.
					m_CapsizeState = Screen_OnlineCapsizeGame.CapsizeState.MOVE_PIECE;
					
					
					Game.s_instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							ImageView imgMove = (ImageView) Game.s_instance
									.findViewById(R.id.imgMove);
							imgMove.setVisibility(android.view.View.INVISIBLE);
							
						}
					});
					
					// Only seated players feel the vibration for an opponent's move.
					if (s_isVibrate && m_MyPos != PosInTable.OBSERVERS) {
						Vibrator v = (Vibrator) Game.s_instance.getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(300);
					}
				} else {
					Game.s_instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageView imgMove = (ImageView) Game.s_instance
									.findViewById(R.id.imgMove);
							imgMove.setVisibility(android.view.View.VISIBLE);
							imgMove.setImageResource(R.drawable.moved);
						}
					});
				}
				
				// The turn switches on every accepted move, including this player's own echoed
				// move.
				m_Turn = (m_Turn == Cons.Turn.HOST) ? Cons.Turn.OPP
						: Cons.Turn.HOST;
						
		
		
				// Both clocks restart from the time the move was received.
				m_lStartTimeMove = System.currentTimeMillis();
				m_lStartTimePerMove = System.currentTimeMillis();
			
			
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					int progress;
			
					// The remaining time is shown as a percentage, clamped at 0. For example, 600
					// per game with 150 used gives 450*100/600 = 75. The bar only redraws when the
					// percentage changes.
					int timeRemain = m_iTimePerGame - m_iHostTime;
					progress = 0;
					if (timeRemain > 0)
						progress = timeRemain * 100 / m_iTimePerGame;

					if (progress != m_iHostProgress) {
						m_iHostProgress = progress;
				
						if (m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
							ProgressBar Timer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimer);
							if (Timer != null)
								Timer.setProgress(m_iHostProgress);
						} else {
							ProgressBar Timer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimer);
							if (Timer != null)
								Timer.setProgress(m_iHostProgress);
						}
						
					}
			
					timeRemain = m_iTimePerGame - m_iOppTime;
					progress = 0;
					if (timeRemain > 0)
						progress = timeRemain * 100 / m_iTimePerGame;

					if (progress != m_iOppProgress) {
						m_iOppProgress = progress;
						
						if (m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
							ProgressBar Timer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimer);
							if (Timer != null)
								Timer.setProgress(m_iOppProgress);
						} else{
							ProgressBar Timer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimer);
							if (Timer != null)
								Timer.setProgress(m_iOppProgress);
						}
						
					}
					try{
						// In this branch the OPP player is shown their own side in the host slot,
						// so host data goes to the Opp views and the other way round.
						if (m_MyPos != PosInTable.HOST && m_MyPos != PosInTable.OBSERVERS) {
							ProgressBar hostTimerPerTurn = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimerPerTurn);
							ProgressBar hostTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimer);
							ProgressBar oppTimerPerTurn = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimerPerTurn);
							ProgressBar oppTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimer);
							ImageView img_host_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_opp_time);
							ImageView img_opp_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_host_time);
							Rect bounds = hostTimer.getProgressDrawable().getBounds();
							if (m_Turn == Turn.HOST) {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));	
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);
								
								// The per-turn bar is full for the side to move and empty for the
								// other side.
								hostTimerPerTurn.setProgress(100);
								oppTimerPerTurn.setProgress(0);
								
							} else {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));	
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);
								
								hostTimerPerTurn.setProgress(0);
								oppTimerPerTurn.setProgress(100);
							}
					    	
					    	hostTimer.getProgressDrawable().setBounds(bounds);
					    	oppTimer.getProgressDrawable().setBounds(bounds);
					    	
					    	// The value is set twice with different numbers to force a redraw
					    	// after the drawable swap.
					    	hostTimer.setProgress(m_iHostProgress + 1);
							hostTimer.setProgress(m_iHostProgress - 1);
							oppTimer.setProgress(m_iOppProgress + 1);
							oppTimer.setProgress(m_iOppProgress - 1);
						} else {
							ProgressBar hostTimerPerTurn = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimerPerTurn);
							ProgressBar hostTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgHostTimer);
							ProgressBar oppTimerPerTurn = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimerPerTurn);
							ProgressBar oppTimer = (ProgressBar) Game.s_instance
									.findViewById(R.id.pgOppTimer);
							ImageView img_host_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_host_time);
							ImageView img_opp_time = (ImageView) Game.s_instance
									.findViewById(R.id.img_opp_time);
							Rect bounds = hostTimer.getProgressDrawable().getBounds();
							if (m_Turn == Turn.HOST) {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));	
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);							
								
								hostTimerPerTurn.setProgress(100);
								oppTimerPerTurn.setProgress(0);
							} else {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));	
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);
								
								hostTimerPerTurn.setProgress(0);
								oppTimerPerTurn.setProgress(100);
							}
							
							hostTimer.getProgressDrawable().setBounds(bounds);
					    	oppTimer.getProgressDrawable().setBounds(bounds);
							
							hostTimer.setProgress(m_iHostProgress + 1);
							hostTimer.setProgress(m_iHostProgress - 1);
							oppTimer.setProgress(m_iOppProgress + 1);
							oppTimer.setProgress(m_iOppProgress - 1);
						}
						}
						catch (Exception e)
						{
							// Any view failure here is logged rather than allowed to end the UI
							// runnable.
							Log.e("Screen_OnlineCapsizeGame.HandleMessage", e.toString());
						}			
					}
				});
				
				break;
		
			case SERVER_SEND_GAME_INFORMATION:
				
				// The info flag is set even during the result screen, so later chat and moves are
				// no longer dropped.
				m_isHaveInfo = true;
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT){					
					return true;
				}
				m_Turn = Cons.Turn.values()[(Integer) (params.get("turn"))];
				m_iHostTime = (Integer) params.get("hosttime");
				m_iOppTime = (Integer) params.get("opptime");
				final int movetime = (Integer) params.get("movetime");
				// m_iTimePerGame must be nonzero and already received, because the integer
				// division would otherwise throw. For example, 600 per game with 240 used gives
				// 60.
				m_iHostProgress = (100 * (m_iTimePerGame - m_iHostTime) / m_iTimePerGame);
				m_iOppProgress = (100 * (m_iTimePerGame - m_iOppTime) / m_iTimePerGame);	
				m_lStartTimeMove = System.currentTimeMillis();
				// The per-move start is moved back by the seconds already spent, so a late
				// joiner's per-move clock continues instead of restarting.
				m_lStartTimePerMove = System.currentTimeMillis() - (movetime * 1000);				
				
				int[] moveList = (int[]) params.get("movelist");
				
				// With an even number of moves, or no move list, the side that started is to move.
				// The board is flipped when that side is the opponent. With an odd number the rule
				// is reversed. flipped is only ever set to true here.
				if (moveList == null || moveList.length %2 == 0) {
					if (m_Turn == Turn.OPP)
						flipped = true;
				}
				else {	
					if (m_Turn == Turn.HOST)
						flipped = true;			
				}					
				
				if (moveList != null) {
					for (int value : moveList) {
						// Moves are encoded in 16 bits and may arrive negative. Adding 65536
						// restores them, so -1 becomes 65535. They are replayed in order to
						// rebuild the position.
						if (value < 0)
							value += 256 * 256;
						m_Pos.MakeMove(value);
					}
				}
				
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// The layout may not exist yet when a player joins during a game, so it is
						// created here once.
						if (!isAddButton) {	
							Utils.Debug("step2");
							//create game view
							m_OnlineGameView = Game.s_instance
									.getLayoutInflater().inflate(
											R.layout.online_game, null);

							Game.s_instance.AddLayout(m_OnlineGameView);	
							LinearLayout ll_opp = (LinearLayout) Game.s_instance
									.findViewById(R.id.ll_opp1);
							ll_opp.setVisibility(android.view.View.VISIBLE);
							isAddButton = true;
						}
						
						// Only observers get the host panel filled here.
						if (m_MyPos == PosInTable.OBSERVERS) {
							
							LinearLayout ll_host = (LinearLayout) Game.s_instance
									.findViewById(R.id.ll_host);
							ll_host.setVisibility(android.view.View.VISIBLE);
							TextView txtNameHost = (TextView) Game.s_instance
									.findViewById(R.id.name_host);
							txtNameHost.setBackgroundResource(R.drawable.bg_text);

							ImageView imgLevelHost = (ImageView) Game.s_instance
									.findViewById(R.id.img_host_level);
							ImageView imgIconHost = (ImageView)Game.s_instance
									.findViewById(R.id.icon_host);
						
							imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,
											"table") );
							
							txtNameHost.setText(m_strHostName);
							
							if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username)) {
								txtNameHost.setTextColor(Color.YELLOW);
							} else {
								txtNameHost.setTextColor(Color.WHITE);
							}
							
							imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
							
							imgIconHost.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v, m_strHostName, m_iHostID);
								}
							});
							
							RatingBar rtVote_host = (RatingBar) Game.s_instance
									.findViewById(R.id.rtVote_host);
							rtVote_host.setRating(m_fHostRatingPoint);
							
						} 
						
						LinearLayout ll_opp = (LinearLayout) Game.s_instance
								.findViewById(R.id.ll_opp1);
						ll_opp.setVisibility(android.view.View.VISIBLE);
						
						TextView txtNameOpp = (TextView) Game.s_instance
								.findViewById(R.id.name_opp);
						txtNameOpp.setBackgroundResource(R.drawable.bg_text);
						txtNameOpp.setTextColor(Color.WHITE);
						
						ImageView imgLevelOpp = (ImageView) Game.s_instance
								.findViewById(R.id.img_opp_level);
						ImageView imgIconOpp = (ImageView)Game.s_instance
								.findViewById(R.id.icon_opp);
						
						
							
						// The second panel always shows the opponent here, whatever this user's
						// seat.
						txtNameOpp.setText(m_strOppName);
						imgLevelOpp.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel,
								"table") );
						imgIconOpp.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
						imgIconOpp.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								v.startAnimation(Utils.GetFlashAnimation());
								get_quickAction(v, m_strOppName, m_iOppID);
							}
						});
						RatingBar rtVote_opp = (RatingBar) Game.s_instance
								.findViewById(R.id.rtVote_opp);
						rtVote_opp.setRating(m_fOppRatingPoint);
						
						ProgressBar hostTimer = (ProgressBar) Game.s_instance
								.findViewById(R.id.pgHostTimer);
						ProgressBar oppTimer = (ProgressBar) Game.s_instance
								.findViewById(R.id.pgOppTimer);
						ImageView img_host_time = (ImageView) Game.s_instance
								.findViewById(R.id.img_host_time);
						ImageView img_opp_time = (ImageView) Game.s_instance
								.findViewById(R.id.img_opp_time);
						Rect bounds = hostTimer.getProgressDrawable().getBounds();
						
						if (m_Turn == Turn.HOST) {
							hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
							oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));	
							img_host_time.setBackgroundResource(R.drawable.time_active);
							img_opp_time.setBackgroundResource(R.drawable.time);
							
						} else {
							hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
							oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));	
							img_host_time.setBackgroundResource(R.drawable.time);
							img_opp_time.setBackgroundResource(R.drawable.time_active);
							
						}
						
						hostTimer.getProgressDrawable().setBounds(bounds);
				    	oppTimer.getProgressDrawable().setBounds(bounds);
						
				    	// The value is set twice so the bar redraws with the swapped drawable.
				    	hostTimer.setProgress(m_iHostProgress - 1);
						hostTimer.setProgress(m_iHostProgress + 1);
						oppTimer.setProgress(m_iOppProgress - 1);
						oppTimer.setProgress(m_iOppProgress + 1);
							
								
						// After the game information arrives, play state is entered directly with
						// phase 0.
						m_CapsizeState = Screen_OnlineCapsizeGame.CapsizeState.PLAYING;
						phase = 0;
						m_sndNewGame.play();
					}
				});	
				
				break;
			
			case SERVER_REQUEST_LOSE_ANSWER:	
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
					
				String name;
				
				// The other player is the one asking. The OPP player and observers see the host's
				// name.
				if (m_MyPos == PosInTable.HOST) {
					name = m_strOppName;
				} else {
					name = m_strHostName;
				}
					
				// The "draw_request" tag identifies this dialog when the answer is handled.
				Game.s_instance.ShowPopUp(Text.pool[201], 
						Font.replaceWithValue(Text.pool[134],
								new String[] {	name	}), PopUpType.DIALOG, PopUpTitle.DIALOG, "draw_request");
				
				break;
				
			case SERVER_REQUEST_COULDNT_LOSE:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				String name2 = (m_MyPos == Cons.PosInTable.HOST)?m_strOppName:m_strHostName;
				
				Game.s_instance.ShowPopUp(Text.pool[201], 
						Font.replaceWithValue(Text.pool[135],
						new String[]{name2}), PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
				
				break;
			case KICK:
				
				// A kick during the result screen is only recorded, so it can be acted on after
				// the result. At other times it is ignored here.
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					m_HasbeenKicked = true;
				
				break;
			case CHANGE_EMOTION:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				final int user_id = (Integer) params.get("userid");
				final int emotion = (Integer) params.get("emotion");
				
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						if (m_isShowDialog) {
							Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
								public static final long serialVersionUID = 1L;
		
								{
									put("tableid", Client.s_ThisUser.m_iSectionID);
								}
							});
						}
						
						// Icons are mapped by screen side. For the OPP player, the host's emotion
						// goes on the opp icon.
						if (m_MyPos == PosInTable.OBSERVERS
								|| m_MyPos == PosInTable.HOST)
						{
							
							if (user_id == m_iHostID) {
								ImageView icon_host = (ImageView) Game.s_instance
										.findViewById(R.id.icon_host);
								icon_host.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							} else if (user_id == m_iOppID) {
								ImageView icon_opp = (ImageView) Game.s_instance
										.findViewById(R.id.icon_opp);
								icon_opp.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							} 
						} else {
							if (user_id == m_iHostID) {
								ImageView icon_opp = (ImageView) Game.s_instance
										.findViewById(R.id.icon_opp);
								icon_opp.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							} else if (user_id == m_iOppID) {
								ImageView icon_host = (ImageView) Game.s_instance
										.findViewById(R.id.icon_host);
								icon_host.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							}
							
						}
					}
				});
				
				break;
			case SERVER_SEND_GAME_END:

				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				// An end message while phase is 4 is consumed without action.
				if (phase == 4)
					return true;
				
				// The user list dialog is closed so it does not cover the result.
				if (m_isShowDialog) {
					m_List_User.cancel();
				}
				
				// An end that arrives before play starts only shows the game-over popup. No result
				// or money changes are read.
				if (m_CapsizeState == Screen_OnlineCapsizeGame.CapsizeState.GET_INFO) {
					Game.s_instance.ShowPopUp(Text.pool[127], Text.pool[136], PopUpType.SHOW_INFO, PopUpTitle.INFO, "gameover");		
					
					return true;
				} else {
					// The result and reason indexes must be in range for their enums. The four
					// change values must be Long.
					Cons.Result result =  Cons.Result.values()[(Integer) params.get("result")];
					host_money_change = (Long) params.get("host_money_change");
					host_exp_change = (Long) params.get("host_exp_change");
					opp_money_change = (Long) params.get("opp_money_change");
					opp_exp_change = (Long) params.get("opp_exp_change");
					Reason reason;
					String stReason = "";
					
					// Reason is optional. Without it, only the winner line is shown.
					if (params.containsKey("reason")) {
						reason =  Reason.values()[(Integer) params.get("reason")];
						stReason = Utils.GetReasonText(reason);
					}
					
					switch (result) {
						case HOST_WIN:
							
							message = Font.replaceWithValue(Text.pool[125],
									new String[] {
											m_strHostName
									});
							
							// The reason is written about the losing side, in bold and placed
							// before the winner line.
							if (!stReason.equals(""))
								message =  "<b>" + m_strOppName + "</b> " + stReason + "<br><br>" + message;
							break;
			
						case OPP_WIN:
							
							message = Font.replaceWithValue(Text.pool[125],
									new String[] {
											m_strOppName
									});
							
							if (!stReason.equals(""))
								message =  "<b>" + m_strHostName + "</b> " + stReason + "<br><br>" + message;
							break;
							
						// A draw uses fixed text and never has a reason prefix.
						case DRAW:
							message = Text.pool[3];
			
							break;
							
						default:
							break;
					}
			
					
					
					ShowResult();
		
				}

				
				break;
			case GET_USERS_IN_TABLE:
				
				if (m_CapsizeState == CapsizeState.SHOW_RESULT)
					return true;
				
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						// The lists are replaced on the UI thread so the open dialog's adapter
						// reads them on that same thread before notifyDataSetChanged.
						useridlist = (int[]) params.get("useridlist");
						usernamelist = (String[]) params.get("usernamelist");
						userlevellist = (int[]) params.get("userlevellist");
						useremotionlist = (int[]) params.get("useremotionlist");
						
						// An open dialog is refreshed in place. Otherwise this reply is the first
						// fetch, and the dialog is created from it.
						if (m_isShowDialog) {
							TextView txtUserListTitle = (TextView) m_List_User.findViewById(R.id.txtFriendListTitle);
							ListView UserList = (ListView) m_List_User
									.findViewById(R.id.FriendList);	
							if (UserList != null) {
								UserAdapter adapter = (UserAdapter) UserList.getAdapter();	
								if (adapter != null) {
									adapter.notifyDataSetChanged();
									// The title shows the count, such as "(3)", taken from the
									// adapter after the refresh.
									txtUserListTitle.setText(Text.pool[170] + " (" + adapter.getCount() + ")");
								}
							}
						} else {
							create_ListUser_Dialog();
						}
					}
				});
				
				break;
			default:
				return false;
		}
		
		return true;		
	}
}
