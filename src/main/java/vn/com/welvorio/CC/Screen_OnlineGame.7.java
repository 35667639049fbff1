package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.CC.Cons.PosInTable;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.Sound;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * Table screen for an online game. It applies incoming protocol messages to the board, the two
 * clocks, the player panels and the chat. Seat-dependent views swap the host and opponent widget
 * ids whenever m_MyPos is OPP.
 */
public class Screen_OnlineGame extends OnlineScreen {
	private static final String			HOST_EXP_CHANGE		= "host_exp_change";
	private static final String			HOST_MONEY_CHANGE	= "host_money_change";
	private static final String			OPP_EXP_CHANGE		= "opp_exp_change";
	private static final String			OPP_MONEY_CHANGE	= "opp_money_change";
	private static final String			EMOTION				= "emotion";
	private static final String			HOSTTIME			= "hosttime";
	private static final String			OPPTIME				= "opptime";
	private static final String			POSINTABLE			= "posintable";
	private static final String			RESULT				= "result";
	private static final String			USERNAMELIST		= "usernamelist";
	private static final String			USERLEVELLIST		= "userlevellist";
	private static final String			USERIDLIST			= "useridlist";
	private static final String			TABLEID				= "tableid";
	private static final String			USERNAME			= "username";
	private static final String			LEVEL				= "level";
	private static final String			USERID				= "userid";
	private static final String			CONTENT				= "content";
	private static final String			FROMNAME			= "fromname";
	private static final String			MOVE_TIME			= "movetime";
	private static final String			MOVE_LIST			= "movelist";
	private static final String			USER_EMOTION_LIST	= "useremotionlist";
	private static final String			RATING				= "rating";
	private static final String			REASON				= "reason";
	private static final String			FROM_POS			= "frompos";
	private static final String			TO_POS				= "topos";
	public int							level;
	private int							useridlist[];
	private String						usernamelist[];
	private int							userlevellist[];
	private int							useremotionlist[];
	private boolean						m_isShowDialog				= false;
	private boolean						m_isCanRequestDraw;
	private boolean						m_isHaveInfo;
	public boolean						m_HasbeenKicked;
	public boolean						flipped;
	private boolean						moveFlag;
	public Cons.PosInTable				m_MyPos;
	private Sound						m_sndNewGame;
	private long						m_lStartTimeMove, m_lStartTimePerMove;
	private ArrayList<Integer>			m_MoveList;
	private byte[]						temp;
	private View						m_OnlineGameView;
	private String						m_strHostName, m_strOppName;
	private Dialog						m_List_User;
	private int							m_iHostID, m_iOppID;
	private int							currY;
	private int							m_iHostLevel, m_iOppLevel;
	private float						m_fHostRatingPoint, m_fOppRatingPoint;
	private int							m_iHostEmotion, m_iOppEmotion;
	private int							m_iTimePerMove, m_iTimePerGame;
	private int							m_iHostTime, m_iOppTime;
	private int							m_iHostProgress, m_iOppProgress;
	private Cons.Turn					m_Turn;
	private int							mvLast;
	private boolean						isAddButton;
	private long						host_money_change, opp_money_change;
	private long						host_exp_change, opp_exp_change;
	private String						message;
	private volatile int				phase;
	private Search						search;
	
	private IMessage					m_msgOppMove;
	
	/**
	 * Returns true when the message was consumed here or by the superclass. The superclass is
	 * asked first, so it wins for any protocol both handle. Views are only touched inside
	 * runOnUiThread blocks, while fields such as phase and the clocks are written on the calling
	 * thread.
	 */
	public boolean HandleMessage(IMessage msg) {
		if (super.HandleMessage(msg))
			return true;
		final Protocol pt = msg.GetProtocol();
		final HashMap<String, Object> params = msg.GetParam();
		// Until GAME_SYNC sets m_isHaveInfo, moves, chats, emotion changes and user-out notices
		// are swallowed. Other protocols, ERROR included, still pass.
		if (!m_isHaveInfo && (pt == Protocol.MOVE || pt == Protocol.PRIVATE_CHAT || pt == Protocol.PUBLIC_CHAT || pt == Protocol.CHANGE_EMOTION || pt == Protocol.USER_OUT)) return true;
		switch (pt) {
			case MOVE:
				// Nearly every case drops its message while phase is 4. PUBLIC_CHAT, PRIVATE_CHAT
				// and ERROR are the exceptions.
				if( phase == 4 ) return true;
				
				// The seat arrives as a PosInTable ordinal. A value outside the enum throws
				// ArrayIndexOutOfBoundsException.
				Cons.PosInTable	movePos = Cons.PosInTable.values()[(Integer)params.get(POSINTABLE)];
				int fromPos = (Integer) params.get(FROM_POS);
				int toPos = (Integer) params.get(TO_POS);
				
				// Both clocks are refreshed from every MOVE, whichever seat made it.
				m_iHostTime = (Integer) params.get(HOSTTIME);
				m_iOppTime = (Integer) params.get(OPPTIME);
				
				// Only moves from the other seat are played on the board. The echo of our own move
				// just shows the moved marker.
				if( movePos != m_MyPos ) {
					// While moveFlag is set, a further opponent move is parked in m_msgOppMove and
					// the method returns early. That skips the turn swap and clock reset below.
					// Only the latest parked message is kept.
					if (moveFlag) {
						m_msgOppMove = msg;
						return true;
					}
				
					m_isCanRequestDraw = true;
					
					// squares arrive as signed bytes
					if( fromPos < 0 ) {
						// Adding 256 maps -128..-1 onto 128..255; for example, -2 becomes 254.
						fromPos += 256;
					}
					
					if( toPos < 0 ) {
						toPos += 256;
					}
					
					int move = Position.MOVE(fromPos,toPos);
					// The destination square is read before makeMove, so pc is whatever stood
					// there before the move. A positive value means a capture.
					int pc = search.pos.squares[Position.DST(move)];
					// This snapshots the 256 squares into temp before the move changes them. temp
					// must hold at least 256 entries.
					System.arraycopy(search.pos.squares, 0, temp, 0, 256);
					m_MoveList.add(move);
					search.pos.makeMove(move);
					int response;
					if (pc > 0) {
						// A capture marks the position irreversible and selects response 5.
						// Otherwise the response is 3.
						search.pos.setIrrev();
						response = 5;
					} else {
						response = 3;
					}
					// Check is tested after the capture, so response 7 overrides 5 or 3.
					if (search.pos.inCheck()) {
						response = 7;
					}
					mvLast = move;
					// phase is set to 1 before getResult, because getResult may change it. The
					// test below sees the value getResult left.
					phase = 1;						
					getResult(response);
					
					if (phase == 3) {
						currY = 0;
					}
					// Set only after a full opponent move is applied. Later opponent moves are
					// deferred while it stays set.
					moveFlag = true;				
					
					
					Game.s_instance.runOnUiThread(new Runnable() {
						public void run() {
							ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);
							
							imgMove.setVisibility(View.INVISIBLE);
						}
					});
					// Vibration is only for seated players, never for observers.
					if (s_isVibrate && (m_MyPos != Cons.PosInTable.OBSERVERS)) {
						Vibrator v = (Vibrator) Game.s_instance.getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(300);
					}

				}
				else {
					Game.s_instance.runOnUiThread(new Runnable() {
						public void run() {
							ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);
							
							imgMove.setVisibility(View.VISIBLE);
							imgMove.setImageResource(R.drawable.moved);
						}
					});
				}
				
				// The turn toggles on every MOVE that gets this far, including the echo of our own
				// move.
				m_Turn = m_Turn == Cons.Turn.HOST ? Cons.Turn.OPP : Cons.Turn.HOST;
				
				// Both the game-clock and per-move start times restart from now.
				m_lStartTimeMove = System.currentTimeMillis();
				m_lStartTimePerMove = System.currentTimeMillis();
				
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {				
						
						int progress = 0;
						// Elapsed share of the game clock, using integer division. For example,
						// 600 and 450 give 100*150/600 = 25. When nothing is used up yet, or the
						// count is negative, progress stays 0.
						if( m_iTimePerGame-m_iHostTime > 0 )
							progress = 100* ( m_iTimePerGame-m_iHostTime ) / m_iTimePerGame;
						// The bar is only written when the rounded percentage actually changed.
						if( progress != m_iHostProgress ) {
							m_iHostProgress = progress;
							// Host and observers see the HOST seat on the pgHost widgets. For the
							// OPP seat the ids are swapped.
							if( m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
								ProgressBar Timer = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
								if( Timer != null )
									Timer.setProgress(m_iHostProgress);
							} else {
								ProgressBar Timer = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
								if( Timer != null )
									Timer.setProgress(m_iHostProgress);
							}
						}
												
						progress = 0;
						if( m_iTimePerGame-m_iOppTime > 0 )
							progress = 100* ( m_iTimePerGame-m_iOppTime ) / m_iTimePerGame;
						if( progress != m_iOppProgress ) {
							m_iOppProgress = progress;
							if( m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
								ProgressBar Timer = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
								if( Timer != null )
									Timer.setProgress(m_iOppProgress);
							} else {
								ProgressBar Timer = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
								if( Timer != null )
									Timer.setProgress(m_iOppProgress);
							}
						}									
							
						
						
						if( m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
							// The per-turn bars act as a turn indicator: 100 for the side to move,
							// 0 for the other.
							ProgressBar hostTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimerPerTurn);
							ProgressBar hostTimerInGame = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
							
							ProgressBar oppTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimerPerTurn);
							ProgressBar oppTimerInGame = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
							
							ImageView img_host_time = (ImageView)Game.s_instance.findViewById(R.id.img_host_time);
							ImageView img_opp_time = (ImageView)Game.s_instance.findViewById(R.id.img_opp_time);
							
							// Bounds are saved before the drawable is replaced. A freshly loaded
							// drawable has empty bounds until the next layout pass, and the bar
							// would draw nothing without them.
							Rect bounds = hostTimerInGame.getProgressDrawable().getBounds();
							if( m_Turn == Cons.Turn.HOST ) {								
								hostTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);
								
								hostTimer.setProgress(100);
								oppTimer.setProgress(0);
							}
							else {
								hostTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);

								hostTimer.setProgress(0);
								oppTimer.setProgress(100);
								
							}
							
							hostTimerInGame.getProgressDrawable().setBounds(bounds);
							oppTimerInGame.getProgressDrawable().setBounds(bounds);
							
							// Stepping through a different value forces a redraw with the new
							// drawable, because ProgressBar ignores a setProgress equal to its
							// current value. The bar ends on the second value.
							hostTimerInGame.setProgress(m_iHostProgress+1);
							hostTimerInGame.setProgress(m_iHostProgress-1);
							
							oppTimerInGame.setProgress(m_iOppProgress+1);
							oppTimerInGame.setProgress(m_iOppProgress-1);
							
						} else {
							ProgressBar hostTimerInGame = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
							ProgressBar oppTimerPerTurn = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimerPerTurn);
							ProgressBar oppTimerInGame = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
							ProgressBar hostTimerPerTurn = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimerPerTurn);
							
							ImageView img_host_time = (ImageView)Game.s_instance.findViewById(R.id.img_opp_time);
							ImageView img_opp_time = (ImageView)Game.s_instance.findViewById(R.id.img_host_time);

							
							Rect bounds = hostTimerInGame.getProgressDrawable().getBounds();
							if( m_Turn == Cons.Turn.HOST ) {
								hostTimerPerTurn.setProgress(100);
								oppTimerPerTurn.setProgress(0);
								
								hostTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);
								
							}
							else {
								hostTimerPerTurn.setProgress(0);
								oppTimerPerTurn.setProgress(100);
								
								hostTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimerInGame.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);								
							}

							hostTimerInGame.getProgressDrawable().setBounds(bounds);
							oppTimerInGame.getProgressDrawable().setBounds(bounds);
							
							hostTimerInGame.setProgress(m_iHostProgress+1);
							hostTimerInGame.setProgress(m_iHostProgress-1);
							
							oppTimerInGame.setProgress(m_iOppProgress+1);
							oppTimerInGame.setProgress(m_iOppProgress-1);
						}
					}
				});					
				return true;
			// Clocks restart, the layout is built once, and the player panels are filled. phase
			// becomes 0 only when the UI block runs, not when this method returns.
			case START_GAME:
				if( phase == 4 ) return true;
				
				m_lStartTimeMove = System.currentTimeMillis();
				m_lStartTimePerMove = System.currentTimeMillis();
				
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {					
						
						// isAddButton ensures the online_game layout is inflated and added only
						// once, whether START_GAME or GAME_SYNC arrives first.
						if( !isAddButton ) {
							m_OnlineGameView = Game.s_instance.getLayoutInflater().inflate(R.layout.online_game, null);
							Game.s_instance.AddLayout(m_OnlineGameView);
							// For a seated player the ll_host panel shows that player's own seat:
							// host data for HOST, opponent data for OPP.
							if( m_MyPos != PosInTable.OBSERVERS ) {
								LinearLayout ll_host = (LinearLayout)Game.s_instance.findViewById(R.id.ll_host);
								ll_host.setVisibility(View.VISIBLE);
								TextView txtNameHost = (TextView)Game.s_instance.findViewById(R.id.name_host);
								txtNameHost.setBackgroundResource(R.drawable.bg_text);
								ImageView imgLevelHost = (ImageView)Game.s_instance.findViewById(R.id.img_host_level);
								ImageView imgIconHost = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
								RatingBar rtVote_host = (RatingBar)Game.s_instance.findViewById(R.id.rtVote_host);
								Utils.Debug("my name: " + Client.s_ThisUser.m_Info.Username);
								if(m_MyPos == PosInTable.HOST){
									imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,"table"));
									
									// A null name is replaced by "" so that setText and equals
									// below do not fail.
									if( m_strHostName == null ) m_strHostName = "";
									txtNameHost.setText(m_strHostName);
									// The current user's own name is shown in yellow.
									if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username)) txtNameHost.setTextColor(Color.YELLOW);
									else txtNameHost.setTextColor(Color.WHITE);
									
									imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
									
									imgIconHost.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											v.startAnimation(Utils.GetFlashAnimation());
											get_quickAction(v,m_strHostName,m_iHostID);
										}
									});

									rtVote_host.setRating(m_fHostRatingPoint);
								}else{
									imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel,"table"));
									
									if( m_strOppName == null ) m_strOppName = "";
									txtNameHost.setText(m_strOppName);
									if (m_strOppName.equals(Client.s_ThisUser.m_Info.Username)) txtNameHost.setTextColor(Color.YELLOW);
									else txtNameHost.setTextColor(Color.WHITE);
									imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
									
									imgIconHost.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											v.startAnimation(Utils.GetFlashAnimation());
											get_quickAction(v,m_strOppName,m_iOppID);
										}
									});

									rtVote_host.setRating(m_fOppRatingPoint);
									
								}
							}
							isAddButton = true;
						}
						// Observers get the ll_host panel refilled with HOST data on every
						// START_GAME, not only the first.
						if( m_MyPos == PosInTable.OBSERVERS ){
							LinearLayout ll_host = (LinearLayout)Game.s_instance.findViewById(R.id.ll_host);
							ll_host.setVisibility(View.VISIBLE);
							TextView txtNameHost = (TextView)Game.s_instance.findViewById(R.id.name_host);
							txtNameHost.setBackgroundResource(R.drawable.bg_text);
							ImageView imgLevelHost = (ImageView)Game.s_instance.findViewById(R.id.img_host_level);
							ImageView imgIconHost = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
							RatingBar rtVote_host = (RatingBar)Game.s_instance.findViewById(R.id.rtVote_host);
							
							imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,"table"));
							
							if ( m_strHostName == null ) m_strHostName = "";
							txtNameHost.setText(m_strHostName);
							if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username)) txtNameHost.setTextColor(Color.YELLOW);
							else txtNameHost.setTextColor(Color.WHITE);
							imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
							
							imgIconHost.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v,m_strHostName,m_iHostID);
								}
							});
							rtVote_host.setRating(m_fHostRatingPoint);
						}
						// The ll_opp1 panel always shows the seat that is not on the ll_host
						// panel.
						LinearLayout ll_opp = (LinearLayout)Game.s_instance.findViewById(R.id.ll_opp1);
						ll_opp.setVisibility(View.VISIBLE);
						TextView txtNameOpp = (TextView)Game.s_instance.findViewById(R.id.name_opp);
						txtNameOpp.setBackgroundResource(R.drawable.bg_text);
						txtNameOpp.setTextColor(Color.WHITE);
						ImageView imgLevelOpp = (ImageView)Game.s_instance.findViewById(R.id.img_opp_level);
						ImageView imgIconOpp = (ImageView)Game.s_instance.findViewById(R.id.icon_opp);
						RatingBar rtVote_opp = (RatingBar)Game.s_instance.findViewById(R.id.rtVote_opp);
						if( m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS){
							if ( m_strOppName == null ) m_strOppName = "";
							txtNameOpp.setText(m_strOppName);
							imgLevelOpp.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel,"table"));
							imgIconOpp.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
							imgIconOpp.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v,m_strOppName,m_iOppID);
								}
							});
							rtVote_opp.setRating(m_fOppRatingPoint);
						}else{
							if ( m_strHostName == null ) m_strHostName = "";
							txtNameOpp.setText(m_strHostName);
							imgLevelOpp.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,"table"));
							imgIconOpp.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
							imgIconOpp.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v,m_strHostName,m_iHostID);
								}
							});
							rtVote_opp.setRating(m_fHostRatingPoint);
							
						}
						
						if( m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
							ProgressBar hostTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
							ProgressBar oppTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
							
							ImageView img_host_time = (ImageView)Game.s_instance.findViewById(R.id.img_host_time);
							ImageView img_opp_time = (ImageView)Game.s_instance.findViewById(R.id.img_opp_time);
							
							Rect bounds = hostTimer.getProgressDrawable().getBounds();
							if( m_Turn == Cons.Turn.HOST ) {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);
								
							}
							else {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);
							}
							
							hostTimer.getProgressDrawable().setBounds(bounds);
							oppTimer.getProgressDrawable().setBounds(bounds);
							
							hostTimer.setProgress(0);
							hostTimer.setProgress(m_iHostProgress);
							
							oppTimer.setProgress(0);
							oppTimer.setProgress(m_iOppProgress);
						} else {
							ProgressBar hostTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
							ProgressBar oppTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
							
							ImageView img_host_time = (ImageView)Game.s_instance.findViewById(R.id.img_opp_time);
							ImageView img_opp_time = (ImageView)Game.s_instance.findViewById(R.id.img_host_time);
							
							Rect bounds = oppTimer.getProgressDrawable().getBounds();
							if( m_Turn == Cons.Turn.HOST ) {								
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								
								img_host_time.setBackgroundResource(R.drawable.time_active);
								img_opp_time.setBackgroundResource(R.drawable.time);
								
							}
								
							else {
								hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
								oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
								
								img_host_time.setBackgroundResource(R.drawable.time);
								img_opp_time.setBackgroundResource(R.drawable.time_active);									
							}

							
							hostTimer.getProgressDrawable().setBounds(bounds);
							oppTimer.getProgressDrawable().setBounds(bounds);
							
							hostTimer.setProgress(m_iHostProgress-1);
							hostTimer.setProgress(m_iHostProgress+1);
							
							oppTimer.setProgress(m_iOppProgress-1);
							oppTimer.setProgress(m_iOppProgress+1);
						}
						
						phase = 0;
					}
				});
				// This case breaks instead of returning, so the method returns false.
				break;
			case USER_LEVEL:
				if( phase == 4 ) return true;
				
				int id = (Integer) params.get("id");
				int level = (Integer) params.get(LEVEL);
				int[] user_rating = (int[]) params.get(RATING);
				final String username = (String) params.get(USERNAME);
				int useremotion = (Integer) params.get(EMOTION);
				
				if( id == m_iHostID ) {
					m_iHostLevel = level;
					m_iHostEmotion = useremotion;
					
					// Weighted mean of star counts for 1..5, so user_rating needs at least five
					// entries. For example, [0,0,1,1,2] gives (3+4+10)/4 = 4.25. If all five
					// counts are zero, the float division yields NaN instead of throwing.
					m_fHostRatingPoint = (user_rating[0]+user_rating[1]*2+user_rating[2]*3+user_rating[3]*4+user_rating[4]*5)/((user_rating[0]+user_rating[1]+user_rating[2]+user_rating[3]+user_rating[4])*1.0f);
				} else if( id == m_iOppID ) {
					m_iOppLevel = level;
					m_iOppEmotion = useremotion;
					
					m_fOppRatingPoint = (user_rating[0]+user_rating[1]*2+user_rating[2]*3+user_rating[3]*4+user_rating[4]*5)/((user_rating[0]+user_rating[1]+user_rating[2]+user_rating[3]+user_rating[4])*1.0f);
				} else {
					// An id that is neither seat nor the current user is announced in the chat log
					// with Text.pool[192]. The open user list is refreshed as well.
					if( id != Client.s_ThisUser.m_Info.ID ) {
						Game.s_instance.runOnUiThread(new Runnable() {
							public void run() {
								// The popup is suppressed in phases 6 and 4. The chat log entry is
								// added regardless.
								if( phase != 6 && phase != 4 ) {
									ImageView img_chat = (ImageView)Game.s_instance.findViewById(R.id.imgChat);
									get_quickAction_Message(img_chat, username+" "+Text.pool[192],Cons.MessageType.INFO);
								}
								
								m_Chat.AddMessage(username+" "+Text.pool[192], null, Cons.MessageType.INFO);
								
								if(m_isShowDialog)
									Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
										public static final long	serialVersionUID	= 1L;
										{
											put(TABLEID, Client.s_ThisUser.m_iSectionID);
										}});
								
							}
						});
					}
				}
								
				return true;
			case CHANGE_EMOTION:
				if( phase == 4 ) return true;
				
				final int user_id = (Integer) params.get(USERID);
				final int emotion = (Integer) params.get(EMOTION);
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						if(m_isShowDialog)
							Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
								public static final long	serialVersionUID	= 1L;
								{
									put(TABLEID, Client.s_ThisUser.m_iSectionID);
								}});
						
						// The icon ids swap for the OPP seat, mirroring the panel layout from
						// START_GAME.
						if( m_MyPos == PosInTable.OBSERVERS || m_MyPos == PosInTable.HOST) {
							if( user_id == m_iHostID ) {
								ImageView icon_host = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
								icon_host.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							}else if( user_id == m_iOppID ) {
								ImageView icon_opp = (ImageView)Game.s_instance.findViewById(R.id.icon_opp);
								icon_opp.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							}
						} else {
							if( user_id == m_iHostID ) {
								ImageView icon_host = (ImageView)Game.s_instance.findViewById(R.id.icon_opp);
								icon_host.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							}else if( user_id == m_iOppID ) {
								ImageView icon_opp = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
								icon_opp.setImageDrawable(Chat.GetEmotionDrawable(emotion));
							}
						}						
					}
				});
				return true;
			// Chat is never dropped for phase. The sender is matched by name: a seated sender's
			// bubble appears on that seat's icon, and anyone else is shown at the chat icon with a
			// "[name]: " prefix.
			case PUBLIC_CHAT:
				final String chat_content = (String) params.get(CONTENT);
				final String chat_fromname = (String) params.get(FROMNAME);
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						ImageView icon_host = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
						ImageView icon_opp = (ImageView)Game.s_instance.findViewById(R.id.icon_opp);
						
						if( chat_fromname.equals(m_strHostName )) {						
							if( m_MyPos == PosInTable.OPP )
								get_quickAction_Message(icon_opp,Preprocess(chat_content),Cons.MessageType.PUBLIC);
							else
								get_quickAction_Message(icon_host,Preprocess(chat_content),Cons.MessageType.PUBLIC);
						} else if( chat_fromname.equals(m_strOppName)) {
							if( m_MyPos == PosInTable.OPP )
								get_quickAction_Message(icon_host,Preprocess(chat_content),Cons.MessageType.PUBLIC);
							else
								get_quickAction_Message(icon_opp,Preprocess(chat_content),Cons.MessageType.PUBLIC);
						} else {
							ImageView img_chat = (ImageView)Game.s_instance.findViewById(R.id.imgChat);
							get_quickAction_Message(img_chat,Preprocess("["+chat_fromname+"]: "+chat_content),Cons.MessageType.PUBLIC);
						}
					}
				});
				
				return true;
			case PRIVATE_CHAT:
				final String content = (String) params.get(CONTENT);
				final String fromname = (String) params.get(FROMNAME);
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						ImageView icon_host = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
						ImageView icon_opp = (ImageView)Game.s_instance.findViewById(R.id.icon_opp);
						
						if( fromname.equals(m_strHostName )) {	
							if( m_MyPos == PosInTable.OPP )
								get_quickAction_Message(icon_opp,Preprocess(content),Cons.MessageType.PRIVATE);
							else
								get_quickAction_Message(icon_host,Preprocess(content),Cons.MessageType.PRIVATE);
						} else if( fromname.equals(m_strOppName)) {
							if( m_MyPos == PosInTable.OPP )
								get_quickAction_Message(icon_host,Preprocess(content),Cons.MessageType.PRIVATE);
							else
								get_quickAction_Message(icon_opp,Preprocess(content),Cons.MessageType.PRIVATE);
						} else {
							ImageView img_chat = (ImageView)Game.s_instance.findViewById(R.id.imgChat);
							get_quickAction_Message(img_chat,Preprocess("["+fromname+"]: "+content),Cons.MessageType.PRIVATE);
						}
					}
				});
				
				return true;
			// The four arrays are replaced on the UI thread. If the user list dialog is showing,
			// its adapter is told to refresh and the title shows the new count. Otherwise the
			// dialog is created.
			case GET_USERS_IN_TABLE:
				if( phase == 4 ) return true;
				
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						useridlist = (int[])params.get(USERIDLIST);
						usernamelist = (String[])params.get(USERNAMELIST);
						userlevellist = (int[])params.get(USERLEVELLIST);
						useremotionlist = (int[])params.get(USER_EMOTION_LIST);
						if( m_isShowDialog ) {
							TextView txtUserListTitle = (TextView)m_List_User.findViewById(R.id.txtFriendListTitle);
							ListView UserList = (ListView)m_List_User.findViewById(R.id.FriendList);
							if( UserList != null ) {
								UserAdapter adapter = (UserAdapter)UserList.getAdapter();
								if( adapter != null ) {
									adapter.notifyDataSetChanged();
									txtUserListTitle.setText(Text.pool[170]+" ("+adapter.getCount()+")");
								}
							}
						} else {
							create_ListUser_Dialog();
						}
					}
				});
				return true;
			case OBSERVE_TABLE:
				if( phase == 4 ) return true;
				
				// Index 0 is the HOST seat and index 1 is the OPP seat, so both arrays need at
				// least two entries.
				useridlist = (int[])params.get(USERIDLIST);
				usernamelist = (String[])params.get(USERNAMELIST);
				
				m_iHostID = useridlist[0];
				m_iOppID = useridlist[1];
				
				// Names already known are kept, and only "" is overwritten. m_strHostName and
				// m_strOppName must be non-null here.
				if( m_strHostName.equals( "" )) m_strHostName = usernamelist[0];
				if( m_strOppName.equals( "" )) m_strOppName = usernamelist[1];
				
				return true;
			case TIME_PER_GAME:
				if( phase == 4 ) return true;
				
				// This value is the divisor for every clock percentage.
				m_iTimePerGame = (Integer)params.get("timepergame");
				
				return true;
			case TIME_PER_MOVE:
				if( phase == 4 ) return true;
				
				m_iTimePerMove = (Integer)params.get("timepermove");
				
				return true;
			case USER_OUT: {
				if( phase == 4 ) return true;
				// Without a user list from GET_USERS_IN_TABLE or OBSERVE_TABLE there is nothing to
				// look the id up in.
				if( useridlist == null ) return true;
				
				int user_out_id = (Integer)params.get("userid");
				
				int i;
				for(i=0; i<useridlist.length; i++) {
					if( user_out_id == useridlist[i] ) break;
				}
				// When i equals the length, the id was not found and nothing is shown.
				if(i<useridlist.length) {				
					final String username1 = usernamelist[i];
					if( user_out_id != Client.s_ThisUser.m_Info.ID ) {
						Game.s_instance.runOnUiThread(new Runnable() {
							public void run() {
								// The popup waits until the game layout exists (isAddButton) and
								// is skipped in phases 6 and 4.
								if( isAddButton && phase != 6 && phase != 4) {
									Utils.Debug(phase+"");
									ImageView img_chat = (ImageView)Game.s_instance.findViewById(R.id.imgChat);
									get_quickAction_Message(img_chat,username1+" "+Text.pool[193],Cons.MessageType.INFO);
								}
								m_Chat.AddMessage(username1+" "+Text.pool[193], null, Cons.MessageType.INFO);
								if(m_isShowDialog)
									Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
										public static final long	serialVersionUID	= 1L;
										{
											put(TABLEID, Client.s_ThisUser.m_iSectionID);
										}});
							}
						});
					}
				}
				return true;
			}
			case CHANGE_TURN:
				if( phase == 4 ) return true;
				
				// Only observers take the turn from this message, and both clocks are reset to
				// 100. For an observer, flipped ends up true exactly when OPP is to move.
				if( m_MyPos == PosInTable.OBSERVERS ) {
					m_Turn = Cons.Turn.values()[(Integer)params.get("turn")];
					m_iHostProgress = 100;
					m_iOppProgress = 100;
					if( (m_Turn == Cons.Turn.OPP && m_MyPos == PosInTable.HOST) ||
						(m_Turn == Cons.Turn.HOST && m_MyPos == PosInTable.OPP) ||
						(m_Turn == Cons.Turn.OPP && m_MyPos == PosInTable.OBSERVERS)) {
						flipped = true;
					} else {
						flipped = false;
					}
				}
				break;
			case ERROR:
				// Only phases 3 and 4 mark the user as kicked. The ERROR message is consumed in
				// every phase.
				if( phase == 3 || phase == 4 )
					m_HasbeenKicked = true;
				return true;
			case GAME_OVER:
				if( phase == 4 ) return true;
				
				// Any open user list dialog is closed before the result is shown.
				if( m_isShowDialog)
					m_List_User.cancel();
				// In phase 6 a fixed popup with the "gameover" tag replaces the result. No result
				// fields are read.
				if( phase == 6 ) {
					
					Game.s_instance.ShowPopUp(Text.pool[127], Text.pool[136],PopUpType.SHOW_INFO,PopUpTitle.INFO,"gameover");
					return true;
				}
					
				// The result, reason and change values are read as an enum ordinal and boxed
				// Longs. Other numeric types fail the cast.
				Cons.Result result = Cons.Result.values()[(Integer)params.get(RESULT)];
				
				host_money_change = (Long)params.get(HOST_MONEY_CHANGE);
				host_exp_change = (Long)params.get(HOST_EXP_CHANGE);
				
				
				
				opp_money_change = (Long)params.get(OPP_MONEY_CHANGE);
				opp_exp_change = (Long)params.get(OPP_EXP_CHANGE);
				
				// The reason is optional. Without it, the message only names the winner.
				String stReason = "";
				
				if( params.containsKey(REASON)) {
					Cons.Reason reason = Cons.Reason.values()[(Integer)params.get(REASON)];
					stReason = Utils.GetReasonText(reason);
				}
				
				switch (result) {
				case HOST_WIN:
					message = Font.replaceWithValue(Text.pool[125], new String[]{m_strHostName});
					if( !stReason.equals("") )
						message = "<b>"+m_strOppName+"</b> "+stReason+"<br><br>"+message;
					break;
				case OPP_WIN:
					message = Font.replaceWithValue(Text.pool[125], new String[]{m_strOppName});
					if( !stReason.equals("") )
						message = "<b>"+m_strHostName+"</b> "+stReason+"<br><br>"+message;					
					break;
				case DRAW:
					message = Text.pool[3];					
					break;
				// Any other result leaves message as it was from an earlier game.
				default:
					break;
				}
				ShowResult();
				return true;
			case USER_JOIN_TABLE:
				if( phase == 4 ) return true;
				
				// Observers see the host's name here, just like the OPP seat does.
				String oppName;
				if( m_MyPos == Cons.PosInTable.HOST )
					oppName = m_strOppName;
				else
					oppName = m_strHostName;
				// The popup is tagged "draw_request" so its answer can be routed by that tag.
				Game.s_instance.ShowPopUp(Text.pool[201],Font.replaceWithValue(Text.pool[134], new String[]{oppName}), PopUpType.DIALOG,PopUpTitle.DIALOG,"draw_request");
				return true;
			case DRAW_REPLY:
				if( phase == 4 ) return true;
				
				// This names the other seat; an observer sees the host's name.
				String name = (m_MyPos == Cons.PosInTable.HOST ? m_strOppName : m_strHostName);
				Game.s_instance.ShowPopUp(Text.pool[201],Font.replaceWithValue(Text.pool[135], new String[]{name}),PopUpType.SHOW_INFO,PopUpTitle.INFO,null);
				return true;
			case GAME_SYNC: {
				// Set before the phase check, so even in phase 4 this message lifts the
				// m_isHaveInfo gate.
				m_isHaveInfo = true;
				if( phase == 4 ) return true;
				
				m_Turn = Cons.Turn.values()[(Integer)params.get("turn")];
				
				m_iHostTime = (Integer)params.get(HOSTTIME);
				m_iOppTime = (Integer)params.get(OPPTIME);
				
				int movetime = (int)((Integer)params.get(MOVE_TIME));
				
				// TIME_PER_GAME must have arrived with a nonzero value, because integer division
				// by zero throws here. Same formula as in MOVE: 600 and 450 give 25.
				m_iHostProgress = 100* ( m_iTimePerGame-m_iHostTime ) / m_iTimePerGame;
				m_iOppProgress = 100* ( m_iTimePerGame-m_iOppTime ) / m_iTimePerGame;
				
				m_lStartTimeMove = System.currentTimeMillis();
				// movetime is in seconds already spent on the current move. For example, 12
				// backdates the per-move start by 12000 ms.
				m_lStartTimePerMove = System.currentTimeMillis()-movetime*1000;
				
				int[] moveList = (int[])params.get(MOVE_LIST);
				// The board is flipped when the side to move does not match the move count: an
				// even count with OPP to move, or an odd count with HOST to move. For example, 3
				// moves with HOST to move flips it.
				if( moveList == null || moveList.length%2==0) {
					if( m_Turn == Cons.Turn.OPP ) {
						flipped = true;
					}
				} else {
					if( m_Turn == Cons.Turn.HOST ) {
						flipped = true;
					}
				}
				
				if( moveList != null ) {
					for( int i : moveList ) {
						// Moves arrive as signed 16-bit values, and adding 65536 restores the
						// unsigned form; for example, -1 becomes 65535. They are replayed in list
						// order.
						if( i < 0 ) i += 65536;
						Move(i);
					}
				}
				
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						// This shares the one-time layout guard with START_GAME.
						if( !isAddButton ) {
							Utils.Debug("step2");
							m_OnlineGameView = Game.s_instance.getLayoutInflater().inflate(R.layout.online_game, null);
							Game.s_instance.AddLayout(m_OnlineGameView);
							
							LinearLayout ll_opp = (LinearLayout)Game.s_instance.findViewById(R.id.ll_opp1);
							ll_opp.setVisibility(View.VISIBLE);
							isAddButton = true;
						}	
						if( m_MyPos == PosInTable.OBSERVERS ) {
							LinearLayout ll_host = (LinearLayout)Game.s_instance.findViewById(R.id.ll_host);
							ll_host.setVisibility(View.VISIBLE);
							TextView txtNameHost = (TextView)Game.s_instance.findViewById(R.id.name_host);
							txtNameHost.setBackgroundResource(R.drawable.bg_text);
							
							ImageView imgLevelHost = (ImageView)Game.s_instance.findViewById(R.id.img_host_level);
							ImageView imgIconHost = (ImageView)Game.s_instance.findViewById(R.id.icon_host);
							
							imgLevelHost.setBackgroundResource(Utils.GetLevelImageResourceId(m_iHostLevel,"table"));
							
							txtNameHost.setText(m_strHostName);
							if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username)) txtNameHost.setTextColor(Color.YELLOW);
							else txtNameHost.setTextColor(Color.WHITE);
							imgIconHost.setImageDrawable(Chat.GetEmotionDrawable(m_iHostEmotion));
							
							imgIconHost.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									get_quickAction(v,m_strHostName,m_iHostID);
								}
							});
							RatingBar rtVote_host = (RatingBar)Game.s_instance.findViewById(R.id.rtVote_host);
							rtVote_host.setRating(m_fHostRatingPoint);
						}
						LinearLayout ll_opp = (LinearLayout)Game.s_instance.findViewById(R.id.ll_opp1);
						ll_opp.setVisibility(View.VISIBLE);
						TextView txtNameOpp = (TextView)Game.s_instance.findViewById(R.id.name_opp);
						txtNameOpp.setBackgroundResource(R.drawable.bg_text);
						txtNameOpp.setTextColor(Color.WHITE);
						ImageView imgLevelOpp = (ImageView)Game.s_instance.findViewById(R.id.img_opp_level);
						ImageView imgIconOpp = (ImageView)Game.s_instance.findViewById(R.id.icon_opp);
						
						RatingBar rtVote_opp = (RatingBar)Game.s_instance.findViewById(R.id.rtVote_opp);
						
						txtNameOpp.setText(m_strOppName);
						imgLevelOpp.setBackgroundResource(Utils.GetLevelImageResourceId(m_iOppLevel,"table"));
						imgIconOpp.setImageDrawable(Chat.GetEmotionDrawable(m_iOppEmotion));
						imgIconOpp.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								v.startAnimation(Utils.GetFlashAnimation());
								get_quickAction(v,m_strOppName,m_iOppID);
							}
						});
						rtVote_opp.setRating(m_fOppRatingPoint);
						
						ProgressBar hostTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgHostTimer);
						ProgressBar oppTimer = (ProgressBar)Game.s_instance.findViewById(R.id.pgOppTimer);
						
						ImageView img_host_time = (ImageView)Game.s_instance.findViewById(R.id.img_host_time);
						ImageView img_opp_time = (ImageView)Game.s_instance.findViewById(R.id.img_opp_time);
						
						Rect bounds = hostTimer.getProgressDrawable().getBounds();
						if( m_Turn == Cons.Turn.HOST ) {
							hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
							oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
							img_host_time.setBackgroundResource(R.drawable.time_active);
							img_opp_time.setBackgroundResource(R.drawable.time);
						}
						else {
							hostTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar));
							oppTimer.setProgressDrawable(Game.s_instance.getResources().getDrawable(R.drawable.custom_progressbar2));
							img_host_time.setBackgroundResource(R.drawable.time);
							img_opp_time.setBackgroundResource(R.drawable.time_active);
						}
						
						hostTimer.getProgressDrawable().setBounds(bounds);
						oppTimer.getProgressDrawable().setBounds(bounds);
						
						hostTimer.setProgress(m_iHostProgress-1);
						hostTimer.setProgress(m_iHostProgress+1);
						
						oppTimer.setProgress(m_iOppProgress-1);
						oppTimer.setProgress(m_iOppProgress+1);
						
						// phase returns to 0 only after the panels are filled on the UI thread.
						// The new-game sound plays after that.
						phase = 0;
						m_sndNewGame.play();
					}
				});
				
				return true;
			}
			default:
				break;
		}
		return false;		
	}

	
}
