package vn.com.welvorio.CC;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Input;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.FriendInfo;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineGame extends OnlineScreen {
	private Search search;
	private static byte[] rsData;
	private Undo undo;
	private int responseSound;
	/**
	 * Volatile because OnTouch reads it without taking the m_State lock.
	 */
	private volatile int phase;

	private ArrayList<Integer> m_MoveList;


	private int m_iTimePerMove;

	private boolean moveFlag;

	private QuickAction m_QuickAction;

	private int currX;
	private int currY;
	private int cursorX;
	private int cursorY;
	private int mvLast;

	private int top;
	private int left;
	private int squareHeight;
	private int squareWidth;
	private int sqSelected;

	private Dialog m_dlgEmotion;

	private String m_strOppName;
	private String m_strHostName;

	private boolean isAddButton;

	private int m_iHostID;
	private int m_iOppID;

	private int m_iHostEmotion;
	private int m_iOppEmotion;

	private float m_fHostRatingPoint;
	private float m_fOppRatingPoint;

	private int m_iOppLevel;
	private int m_iHostLevel;
	private boolean isReset;

	private int m_iMoveProgress;

	private long m_lStartTimeMove;
	private long m_lStartTimePerMove;

	private View m_OnlineGameView;

	public Cons.PosInTable m_MyPos;

	private Cons.Turn m_Turn;

	/**
	 * Builds the per-player menu: chat, and add friend unless already a friend, for others;
	 * emotion for oneself when seated; info for everyone; kick only for the host acting on someone
	 * who is neither the opponent nor themselves.
	 */
	private void get_quickAction(View v, final String name, final int id) {
		m_QuickAction = new QuickAction(m_OnlineGameView.getContext(), 1);

		if (!Client.s_ThisUser.m_Info.Username.equals(name)) {
			m_QuickAction
					.addActionItem(new ActionItem(
							Screen_Table.PlayerAction.CHAT.ordinal(),
							Text.pool[59],
							Game.s_instance.getResources().getDrawable(
									R.drawable.chat_friend)));
			FriendInfo[] friends = Client.s_FriendList;
			boolean isFriend = false;
			// A null friend list is treated as having no friends.
			if (friends != null) {
				for (int i = 0; i < friends.length; i++) {
					if (id == friends[i].id) {
						isFriend = true;
						break;
					}
				}
			}
			if (isFriend == false) {
				m_QuickAction
						.addActionItem(new ActionItem(
								Screen_Table.PlayerAction.ADD_FRIEND.ordinal(),
								Text.pool[61],
								Game.s_instance.getResources().getDrawable(
										R.drawable.add_friend)));
			}
		}else if(Client.s_ThisUser.m_Info.Username.equals(name) && m_MyPos != Cons.PosInTable.OBSERVERS){
			m_QuickAction
			.addActionItem(new ActionItem(
					Screen_Table.PlayerAction.EMOTION.ordinal(),
					Text.pool[191],
					Game.s_instance.getResources().getDrawable(
							R.drawable.popo67)));
		}

		m_QuickAction.addActionItem(new ActionItem(Screen_Table.PlayerAction.INFO.ordinal(),
				Text.pool[62], Game.s_instance.getResources().getDrawable(
						R.drawable.user_online)));

		if (m_MyPos == Cons.PosInTable.HOST && id != m_iOppID && !Client.s_ThisUser.m_Info.Username.equals(name)) {
			m_QuickAction.addActionItem(new ActionItem(
					Screen_Table.PlayerAction.KICK.ordinal(), Text.pool[174], Game.s_instance
							.getResources().getDrawable(R.drawable.del_friend)));
		}

		m_QuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction quickAction, int pos,
							int actionId) {

						// Action ids are PlayerAction ordinals, so values() maps them back to the
						// enum.
						switch (Screen_Table.PlayerAction.values()[actionId]) {
						case INFO:
							m_isPlayerInfo = true;
							Game.s_instance.ShowPopUp(null,
									Font.replaceWithValue(Text.pool[65],
											new String[] { name }),
									PopUpType.SHOW_STATUS, null,
									"GetPlayerInTableInfo");
							Client.SendMessage(Protocol.GET_PLAYER_INFO,
									new HashMap<String, Object>() {
										public static final long serialVersionUID = 1L;

										{
											put("userid", id);
										}
									});
							break;

						case CHAT:
							m_Chat.Show(name);
							break;
						case KICK:
							Client.SendMessage(
									Protocol.REQUEST_KICK,
									new HashMap<String, Object>() {
										public static final long serialVersionUID = 1L;

										{
											put("userid", id);
										}
									});
							break;
						case EMOTION:
							Game.s_instance.runOnUiThread(new Runnable() {
								public void run() {
									m_dlgEmotion = new Dialog(Game.s_instance,
											R.style.DialogSlideAnim);
									m_dlgEmotion
											.requestWindowFeature(Window.FEATURE_NO_TITLE);
									m_dlgEmotion
											.getWindow()
											.setBackgroundDrawable(
													new ColorDrawable(
															android.graphics.Color.TRANSPARENT));
									m_dlgEmotion.setContentView(R.layout.emotion);

									GridView gridView = (GridView) m_dlgEmotion
											.findViewById(R.id.gridView1);
									// The grid shows 48 emotions labelled #1 to #48, but the
									// 0-based position is what gets sent.
									String[] text = new String[48];
									for (int i = 0; i < 48; i++) {
										text[i] = "#" + (i + 1);
									}
									gridView.setAdapter(new Chat.ImageAdapter(Game.s_instance, text));
									gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View v,
												final int position, long id) {
											Client.SendMessage(
													Protocol.REQUEST_CHANGE_EMOTION,
													new HashMap<String, Object>() {
														public static final long serialVersionUID = 1L;

														{
															put("emotion",
																	position);
														}
													});
											m_dlgEmotion.cancel();
										}
									});
									m_dlgEmotion.show();

								}
							});

							break;
						case ADD_FRIEND:
							// A second request to the same player id is refused with an error
							// popup instead of being sent again.
							if (id_of_add_friend == id)
								Game.s_instance.ShowPopUp(Text.pool[61],
										Text.pool[496], PopUpType.SHOW_INFO,
										PopUpTitle.ERROR, "cancel");
							else {
								id_of_add_friend = id;
								Game.s_instance
										.ShowPopUp(
												Text.pool[61],
												Font.replaceWithValue(
														Text.pool[194],
														new String[] { name }),
												PopUpType.SHOW_INFO,
												PopUpTitle.INFO,
												"waitingfeedback");
								Utils.Sleep(1000);
								Client.SendMessage(
										Protocol.REQUEST_ADD_FRIEND,
										new HashMap<String, Object>() {
											public static final long serialVersionUID = 1L;

											{
												put("friendid", id);
												put("friendname", name);
											}

										});
							}
							break;
						default:
							break;
						}

					}
				});

		m_QuickAction.show(v);
	}

	/**
	 * Applies a move only if it is legal and makeMove accepts it; m_MoveList grows only on
	 * success, so it holds exactly the applied moves in order.
	 */
	public boolean Move(int mv) {
		if (search.pos.legalMove(mv)) {
			// piece on the destination square before the move (non-zero means a capture)
			int pc = search.pos.squares[Position.DST(mv)];

			// The destination piece has to be read before makeMove, since afterwards that square
			// holds the moving piece.
			if (search.pos.makeMove(mv)) {
				if (pc > 0)
					search.pos.setIrrev();

				m_MoveList.add(mv);
				return true;
			}
		}

		return false;
	}

	@Override
	public void OnTouch(Input.TouchEvent touchEvent) {
		super.OnTouch(touchEvent);
		// Touches are ignored while a move is pending, for observers, when it is not this seat's
		// turn, and in phases 3 and 4.
		if (moveFlag || m_MyPos == Cons.PosInTable.OBSERVERS || (m_Turn == Cons.Turn.HOST && m_MyPos != Cons.PosInTable.HOST) || (m_Turn == Cons.Turn.OPP && m_MyPos != Cons.PosInTable.OPP) || phase == 3 || phase == 4)
			return;
		if (touchEvent.type == 1) {
			// Adding half a square before dividing rounds to the nearest grid point: with left 20
			// and squareWidth 40, a touch at x 75 gives (75 - 20 + 20) / 40 = 1.
			int x = (touchEvent.x - left + squareWidth / 2) / squareWidth;
			int y = (touchEvent.y - top + squareHeight / 2) / squareHeight;
			// The board accepts columns 0 to 8 and rows 0 to 9; touches outside leave the cursor
			// unchanged.
			if (x >= 0 && y >= 0 && x <= 8 && y <= 9) {
				cursorX = x;
				cursorY = y;
				clickSquare();
			}

			// The event is consumed even when it fell outside the board.
			m_TouchEvent = null;

		}

	}

	@Override
	public void update(float deltaTime) {
		// The whole frame runs under the m_State lock; the UI work inside is only posted, not run,
		// while the lock is held.
		synchronized (m_State) {
			super.update(deltaTime);

			// The connection icon is redrawn only when the ping colour changes, not on every ping
			// value.
			if (Utils.GetPingType(Client.GetPingTime())
					!= Utils.GetPingType(m_iCurrPingTime)) {
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						ImageView imgConnect = (ImageView) Game.s_instance
								.findViewById(R.id.imgConnect);
						if (imgConnect != null) {
							// Ping types other than these three colours leave the icon as it is.
							switch (Utils.GetPingType(Client.GetPingTime())) {
							case android.graphics.Color.GREEN:
								imgConnect
										.setImageResource(R.drawable.ketnoi_xanh);
								break;

							case android.graphics.Color.YELLOW:
								imgConnect
										.setImageResource(R.drawable.ketnoi_vang);
								break;

							case android.graphics.Color.RED:
								imgConnect
										.setImageResource(R.drawable.ketnoi_do);
								break;
							}
						}
					}
				});
			}
			m_iCurrPingTime = Client.s_iPingTime;
			// The layout is inflated before any reset or timer handling; the else branch runs only
			// after the posted runnable has set isAddButton.
			if (!isAddButton) {
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						m_OnlineGameView = Game.s_instance.getLayoutInflater()
								.inflate(R.layout.online_game, null);
						Game.s_instance.AddLayout(m_OnlineGameView);
						// Only seated players get the ll_host panel, and it shows their own name,
						// level, emotion and rating; observers never set isAddButton.
						if (m_MyPos != Cons.PosInTable.OBSERVERS) {
							((LinearLayout) Game.s_instance
									.findViewById(R.id.ll_host))
									.setVisibility(View.VISIBLE);
							TextView txtNameHost = (TextView) Game.s_instance
									.findViewById(R.id.name_host);
							txtNameHost.setBackgroundResource(R.drawable.bg_text);
							ImageView imgLevelHost = ((ImageView) Game.s_instance
									.findViewById(R.id.img_host_level));
							ImageView imgIconHost = ((ImageView) Game.s_instance
									.findViewById(R.id.icon_host));
							RatingBar rtVote_host = (RatingBar) Game.s_instance
									.findViewById(R.id.rtVote_host);
							if (m_MyPos == Cons.PosInTable.HOST) {
								imgLevelHost.setBackgroundResource(Utils
										.GetLevelImageResourceId(m_iHostLevel,
												"table"));
								txtNameHost.setText(m_strHostName);
								if (m_strHostName.equals(Client.s_ThisUser.m_Info.Username))
									txtNameHost
											.setTextColor(android.graphics.Color.YELLOW);
								else
									txtNameHost
											.setTextColor(android.graphics.Color.WHITE);
								imgIconHost.setImageDrawable(Chat
										.GetEmotionDrawable(m_iHostEmotion));
								imgIconHost
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												v.startAnimation(Utils
														.GetFlashAnimation());

												get_quickAction(v,
														m_strHostName,
														m_iHostID);
											}
										});
								rtVote_host.setRating(m_fHostRatingPoint);
							} else {
								imgLevelHost.setBackgroundResource(Utils
										.GetLevelImageResourceId(m_iOppLevel,
												"table"));
								txtNameHost.setText(m_strOppName);
								if (m_strOppName.equals(Client.s_ThisUser.m_Info.Username))
									txtNameHost
											.setTextColor(android.graphics.Color.YELLOW);
								else
									txtNameHost
											.setTextColor(android.graphics.Color.WHITE);
								imgIconHost.setImageDrawable(Chat
										.GetEmotionDrawable(m_iOppEmotion));
								imgIconHost
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												v.startAnimation(Utils
														.GetFlashAnimation());

												get_quickAction(v,
														m_strOppName, m_iOppID);
											}
										});
								rtVote_host.setRating(m_fOppRatingPoint);
							}
							isAddButton = true;
						}
					}
				});
			} else {
				// A reset rebuilds the board from the first startup position and starts the undo
				// history with a single snapshot.
				if (isReset) {
					isReset = false;
					initVar();
					responseSound = -999;
					moveFlag = false;
					currY = -1;
					currX = -1;
					cursorY = 7;
					cursorX = 7;
					mvLast = 0;
					sqSelected = 0;
					undo.refresh();

					search.pos.fromFen(Position.STARTUP_FEN[0]);
					// Each undo snapshot is 512 bytes: 256 from rsData, then 256 board squares, so
					// both must hold at least 256 bytes.
					byte[] data = new byte[512];
					for (int i = 0; i < 512; i++) {
						if (i < 256)
							data[i] = rsData[i];
						else
							data[i] = search.pos.squares[i - 256];
					}

					undo.add(data, 0, 0);

				} else if (phase == 1) {
					int movetimeMax = (int)((System.currentTimeMillis() - m_lStartTimeMove) / 1000);
					int movetime = (int)((System.currentTimeMillis() - m_lStartTimePerMove) / 1000);
					// Remaining time as a percentage: with 30 seconds per move and 12 elapsed, 18
					// * 100 / 30 = 60.
					int movetimeRemain = m_iTimePerMove - movetime;
					int progress = 0;
					// The division runs only when time remains, which also keeps m_iTimePerMove
					// from being zero there; otherwise the bar shows 0.
					if (movetimeRemain > 0)
					{	
						progress = movetimeRemain * 100 / m_iTimePerMove;
					}
					
					// The bar is posted to the UI only when the whole percentage changes, so at
					// most about 101 times per move.
					if (progress != m_iMoveProgress)
					{
						m_iMoveProgress = progress;
						Game.s_instance.runOnUiThread(new Runnable() {
							public void run() {
								// The host-side bar belongs to the local player, or to the host
								// for observers, so the bar picked depends on both the turn and
								// the seat.
								if (m_Turn == Cons.Turn.HOST) {
									if (m_MyPos == Cons.PosInTable.HOST || m_MyPos == Cons.PosInTable.OBSERVERS) {
										ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgHostTimerPerTurn);
										if (Timer != null) {
											Timer.setProgress(m_iMoveProgress);
										}
									} else {
										ProgressBar Timer  = (ProgressBar) Game.s_instance.findViewById(R.id.pgOppTimerPerTurn);
										if (Timer != null) {
											Timer.setProgress(m_iMoveProgress);
										}
									}
								} else {
									if (m_MyPos == Cons.PosInTable.HOST || m_MyPos == Cons.PosInTable.OBSERVERS) {
										ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgOppTimerPerTurn);
										if (Timer != null) {
											Timer.setProgress(m_iMoveProgress);
										}
									} else {
										ProgressBar Timer = (ProgressBar) Game.s_instance.findViewById(R.id.pgHostTimerPerTurn);
										if (Timer != null) {
											Timer.setProgress(m_iMoveProgress);
										}
									}
								}
							}
						});	
					}							
				}
			}
			}
	}

}
