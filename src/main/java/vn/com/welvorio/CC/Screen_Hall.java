/*
 * Runs the online hall screen: init builds the hall layout on the UI thread and wires its buttons,
 * update sends the first batch of server requests once and keeps the connection icon current, and
 * HandleMessage applies the replies. The room arrays and max count are written only from UI-thread
 * runnables, and RoomAdapter and the room click handler read them on the same thread. Most
 * navigation buttons send REQUEST_MOVE_SECTION with a Section ordinal. Popups report back through
 * OnPopUpEnd, matched by caller name ("trainroom", "inputsmscode"). The quick play dialog keeps
 * chess_type and room_level between openings and sends FIND_TABLE, whose FIND_TABLE_RESULT reply
 * either moves to a table or shows an error.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;

import vn.com.welvorio.framework.EllipsizingTextView;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.JellyBeanSpanFixTextView;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Timer;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_Hall extends OnlineScreen {
	
	/**
	 * NONE means the initial requests have not been sent yet; update sends them once and switches
	 * to WAITING, after which the state machine sends nothing more.
	 */
	enum HallState implements Screen.State {
		NONE,
		WAITING
	}

	private View m_HallView;
	private int m_iMax_Users_In_Room;
	/**
	 * Current user count per room, indexed by list position, from ROOM_LIST. It is null until the
	 * first list arrives, and RoomAdapter and the item click handler use that null to show a
	 * single placeholder row and to ignore taps.
	 */
	private int[] m_aiCurr_User_Num;
	/**
	 * Fullness per room, read in step with m_aiCurr_User_Num: 0 shows green, 1 yellow, and any
	 * other value red in RoomAdapter.getView.
	 */
	private int[] m_aiFull_Level;
	/**
	 * Unread count from UNREAD_MESSAGE_NUM. SYSTEM_INFO inserts whatever value it holds when that
	 * reply is handled.
	 */
	private int m_UnreadMsgNum;
	/**
	 * Bet spinner position from the last quick play OK. It is used directly as the spinner index
	 * when the dialog reopens, so it ranges from 0 to 5.
	 */
	private int room_level;
	/**
	 * Stores 3 for the first chess type entry and spinner position minus one otherwise, so
	 * position 2 gives 1. Reopening the dialog maps it back.
	 */
	private int chess_type;

	/**
	 * Created anew on each quick play click and kept here so CloseDialog and the OK and Cancel
	 * handlers can dismiss it.
	 */
	private Dialog m_dlgQuickPlay;

	@Override
	public void init() {
		// Friend is given the Chat and SendMessage instances, so the three dialogs share state.
		// ShowMessage later checks all three m_isShow flags.
		super.init();
		m_Chat = new Chat();
		m_SendMessage = new SendMessage();
		m_Friend = new Friend(m_Chat,m_SendMessage);
		m_State = HallState.NONE;
		m_isClosing = false;
		m_UnreadMsgNum = 0;
		// Inflation and listener wiring run on the UI thread, so init returns before the hall view
		// exists.
		Game.s_instance.runOnUiThread(new Runnable() {
		
			@Override
			public void run() {					
				// Create the view
				LayoutInflater layoutInflater = Game.s_instance.getLayoutInflater();
				m_HallView = layoutInflater.inflate(R.layout.hall, null);				
				Game.s_instance.AddLayout(m_HallView);				
				m_OnlineView = m_HallView;
				final ListView roomList = (ListView)Game.s_instance.findViewById(R.id.RoomList);
				TextView txtInfo = (TextView)Game.s_instance.findViewById(R.id.txtInfo);
				txtInfo.setText(Text.pool[46]);
				final ImageView imgChat = (ImageView)Game.s_instance.findViewById(R.id.imgChat);		
				final ImageView imgFriend = (ImageView)Game.s_instance.findViewById(R.id.imgFriend);				
				EllipsizingTextView txtMessage = (EllipsizingTextView)Game.s_instance.findViewById(R.id.txtMessage);
				txtMessage.setMaxLines(2);
				txtMessage.setEllipsize(TextUtils.TruncateAt.END);
				txtMessage.EnableEmotion(Chat.GetEmotionList());
				final ImageView imgOption = (ImageView) Game.s_instance.findViewById(R.id.imgOption);
				imgOption.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						getQuickAction_Options(v);
					}
				});
				imgChat.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						imgChat.startAnimation(Utils.GetFlashAnimation());
						m_Chat.Show();
					}
				});
				imgFriend.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						imgFriend.startAnimation(Utils.GetFlashAnimation());
						// Friend status is requested only when a list exists and its first entry's
						// id is not -1; otherwise the dialog opens without a refresh. The state is
						// set to UPDATING before the notify so the dialog can reflect it.
						if(Client.s_FriendList != null && Client.s_FriendList[0].id != -1){
							Client.SendMessage(Protocol.GET_FRIEND_STATUS);
							Client.s_FriendState = Client.FriendState.UPDATING;
							m_Friend.notifyFriendListUpdated();					
						}
						m_Friend.Show();
					}
				});
				ImageView imgEditInfo = (ImageView) Game.s_instance.findViewById(R.id.imgEditInfo);
				imgEditInfo.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						imgEditInfo.startAnimation(Utils.GetFlashAnimation());
						// Move to edit info section
						Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>(){
							// Anonymous HashMap subclasses with an instance initializer declare
							// serialVersionUID because HashMap is Serializable. Each one also
							// holds a reference to its enclosing instance.
							public static final long serialVersionUID = 1L;
							{
								put("section", Section.EDIT_INFO.ordinal());
								put("sectionID", 0xFF);
							}
						});	
					}
				});
				ImageView imgReplayTube = (ImageView) Game.s_instance.findViewById(R.id.imgReplayTube);
				imgReplayTube.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						imgReplayTube.startAnimation(Utils.GetFlashAnimation());
						//Move to replay section
						Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>(){
							public static final long serialVersionUID = 1L;
							{
								put("section", Section.REPLAYTUBE.ordinal());
								put("sectionID", 0xFF);
							}
						});	
					}
				});
				ImageView imgRank = (ImageView) Game.s_instance.findViewById(R.id.imgRank);
				imgRank.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						imgRank.startAnimation(Utils.GetFlashAnimation());
						//Move to rank section
						Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>(){
							public static final long serialVersionUID = 1L;
							{
								put("section", Section.RANKING.ordinal());
								put("sectionID", 0xFF);
							}
						});	
					}
				});
				ImageView imgShop = (ImageView) Game.s_instance.findViewById(R.id.imgShop);
				imgShop.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						imgShop.startAnimation(Utils.GetFlashAnimation());
						//Move to shop section
						Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>(){
							public static final long serialVersionUID = 1L;
							{
								put("section", Section.SHOP.ordinal());
								put("sectionID", 0xFF);
							}
						});	
					}
				});
				ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
				// GetPingType is expected to return one of three Color constants; any other value
				// leaves the layout's default icon.
				switch(Utils.GetPingType(Client.GetPingTime())){
				case Color.GREEN: imgConnect.setImageResource(R.drawable.ketnoi_xanh);
					break;
				case Color.RED: imgConnect.setImageResource(R.drawable.ketnoi_do);
					break;
				case Color.YELLOW: imgConnect.setImageResource(R.drawable.ketnoi_vang);
					break;
				}
				// Records the ping the icon currently reflects, so update can tell when the band
				// changes.
				m_iCurrPingTime = Client.s_iPingTime;
				imgConnect.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						// Shows the ping recorded at the last update, not a fresh reading.
						get_quickAction_Message(v, m_iCurrPingTime + " ms", Cons.MessageType.INFO);
					}
				});		
				// Set before any ROOM_LIST arrives, so its first pass draws the single placeholder
				// row.
				RoomAdapter adapter = new RoomAdapter();
				roomList.setAdapter(adapter);
				roomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
					@Override
					public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
						v.startAnimation(Utils.GetFlashAnimation());
						// The room list has not been received yet
						if (m_aiCurr_User_Num == null) return;
						// A room counts as full only when its count equals the maximum exactly.
						// For example, with a maximum of 50 and position 2 at 50, the error popup
						// names room 3, position plus one.
						if (m_aiCurr_User_Num[position] == m_iMax_Users_In_Room) {
							Game.s_instance.ShowPopUp(Text.pool[454], Text.pool[45] + " " + (position+1) + " " + Text.pool[175], PopUpType.SHOW_INFO, PopUpTitle.ERROR, "close");
						} else {
							// Position 0 never moves directly: it opens the "trainroom" dialog,
							// and OnPopUpEnd then checks the player level before moving.
							if(position == 0) {
								Game.s_instance.ShowPopUp(Text.pool[45] + " " + Text.pool[425], Text.pool[427], PopUpType.DIALOG, PopUpTitle.DIALOG, "trainroom");
							} else {
								// Move to room section
								Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>(){
									public static final long serialVersionUID = 1L;
									{
										put("section", Section.ROOM.ordinal());
										// The list position is sent as sectionID, so the row order
										// must match the server's room numbering.
										put("sectionID", position);
									}
								});
							}
						}
					}
				});
				Button btnRecharge = (Button) Game.s_instance.findViewById(R.id.btnAddLV);
				btnRecharge.setText(Text.pool[346]);
				btnRecharge.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The "inputsmscode" caller name sends the entered text to OnPopUpEnd,
						// which sends ACTIVATE_SMS_CODE.
						Game.s_instance.ShowInputPopUp(Text.pool[346], Text.pool[347], null, PopUpTitle.DIALOG, "inputsmscode");
					}
				});
				// Quick play defaults are set once per init; after that, only OK in the dialog
				// changes them.
				room_level = 0;
				chess_type = 3;
				Button btnQuickPlay = (Button) Game.s_instance.findViewById(R.id.btnQuickPlay);
				btnQuickPlay.setText(Text.pool[435]);
				btnQuickPlay.setOnClickListener(new View.OnClickListener() {								
					@Override
					public void onClick(View v) {
						m_dlgQuickPlay = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
						m_dlgQuickPlay.requestWindowFeature(Window.FEATURE_NO_TITLE);
						m_dlgQuickPlay.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						Rect displayRectangle = new Rect();
						Window window = Game.s_instance.getWindow();
						window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
						m_dlgQuickPlay.setContentView(R.layout.find_table);
						m_dlgQuickPlay.setOnCancelListener(new DialogInterface.OnCancelListener() {							
							@Override
							public void onCancel(DialogInterface dialog) {
								
							}
						});
						TextView txtFindTableTitle =  (TextView) m_dlgQuickPlay.findViewById(R.id.txtFindTableTitle);
						txtFindTableTitle.setText(Text.pool[435]);
						TextView txtTypeChess = (TextView) m_dlgQuickPlay.findViewById(R.id.txtTypeChess);
						txtTypeChess.setText(Text.pool[180] +":");
						TextView txtBetMoney = (TextView) m_dlgQuickPlay.findViewById(R.id.txtBetMoney);
						txtBetMoney.setText(Text.pool[463] +":");
						final Spinner spnTypeChess = (Spinner)m_dlgQuickPlay.findViewById(R.id.spnTypeChess);	
						LinkedList<String> listTypeChess = new LinkedList<String>();
						listTypeChess.add(Text.pool[441]);
						listTypeChess.add(Text.pool[183]);
						listTypeChess.add(Text.pool[184]);
						final Spinner_Adapter tc_adapter = new Spinner_Adapter(listTypeChess);
						spnTypeChess.setAdapter(tc_adapter);
						// Maps the stored value to a spinner row: 3 to 0, 0 to 1, 1 to 2. Any
						// other value leaves the spinner's default row.
						if(chess_type == 3) spnTypeChess.setSelection(0);
						else if(chess_type == 0) spnTypeChess.setSelection(1);
						else if(chess_type == 1) spnTypeChess.setSelection(2);
						// Selections are read only when OK is pressed, so cancelling keeps the
						// previous chess_type and room_level.
						spnTypeChess.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
							}
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
						final Spinner spnBetMoney = (Spinner)m_dlgQuickPlay.findViewById(R.id.spnBetMoney);
						LinkedList<String> listBetMoney = new LinkedList<String>();
						listBetMoney.add(Text.pool[441]);
						listBetMoney.add(Text.pool[458]);
						listBetMoney.add(Text.pool[459]);
						listBetMoney.add(Text.pool[460]);
						listBetMoney.add(Text.pool[461]);
						listBetMoney.add(Text.pool[462]);
						final Spinner_Adapter bm_adapter = new Spinner_Adapter(listBetMoney);
						spnBetMoney.setAdapter(bm_adapter);
						// The six bet labels match the room names in RoomAdapter for positions 1
						// to 5, after a shared first entry.
						spnBetMoney.setSelection(room_level);
						spnBetMoney.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
							}
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
						Button btnCancel = (Button) m_dlgQuickPlay.findViewById(R.id.btnCancel);
						btnCancel.setOnClickListener(new View.OnClickListener() {									
							@Override
							public void onClick(View v) {
								v.startAnimation(Utils.GetFlashAnimation());
								m_dlgQuickPlay.dismiss();
							}
						});
						Button btnOK = (Button) m_dlgQuickPlay.findViewById(R.id.btnOK);
						btnOK.setOnClickListener(new View.OnClickListener() {									
							@Override
							public void onClick(View v) {
								v.startAnimation(Utils.GetFlashAnimation());
								// The views are read after dismiss, which only hides the dialog,
								// so the spinners still hold the user's choices.
								m_dlgQuickPlay.dismiss();
								// Ask the server for a matching table
								Spinner spnTypeChess = (Spinner)m_dlgQuickPlay.findViewById(R.id.spnTypeChess);
								// Position 0 gives -1, stored as 3; position 1 gives 0 and
								// position 2 gives 1.
								int chess_temp = spnTypeChess.getSelectedItemPosition() - 1;
								if(chess_temp == -1) chess_type = 3;
								else chess_type = chess_temp;
								Spinner spnBetMoney = (Spinner)m_dlgQuickPlay.findViewById(R.id.spnBetMoney);
								room_level = spnBetMoney.getSelectedItemPosition();
								// The reply is FIND_TABLE_RESULT, handled in HandleMessage.
								Client.SendMessage(Protocol.FIND_TABLE, new HashMap<String, Object>(){
									public static final long serialVersionUID = 1L;
									{
										put("chess_type", chess_type);
										put("room_level", room_level);
									}
								});	
							}
						});
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						// Copies the dialog's window attributes and widens them to full width.
						// They are applied only after show(), once the window exists.
						lp.copyFrom(m_dlgQuickPlay.getWindow().getAttributes());
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						m_dlgQuickPlay.show();
						m_dlgQuickPlay.getWindow().setAttributes(lp);
						m_dlgQuickPlay.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
						// Together with DialogSlideAnim, this anchors the sheet to the bottom edge
						// in fullscreen.
						m_dlgQuickPlay.getWindow().setGravity(Gravity.BOTTOM);
					}					
				});
				// The done flag is set only after every view and listener is in place, and
				// HandleBuffer is called right after.
				m_iInitState = k_iINIT_DONE;
				HandleBuffer();
				return;
			}
		});
	}

	@Override
	public void update(float deltaTime) {
		// Holds the lock on the current state object while the state is read and replaced.
		synchronized (m_State) {
			super.update(deltaTime);
			// The icon is redrawn only when the ping band changes. If the old and new readings
			// both map to GREEN, no runnable is posted.
			if(Utils.GetPingType(Client.GetPingTime()) != Utils.GetPingType(m_iCurrPingTime)) {
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
						// findViewById returns null when the hall layout is no longer in the
						// activity, so the refresh is skipped then.
						if(imgConnect != null){
							switch(Utils.GetPingType(Client.GetPingTime())){
							case Color.GREEN: imgConnect.setImageResource(R.drawable.ketnoi_xanh);
								break;
							case Color.RED: imgConnect.setImageResource(R.drawable.ketnoi_do);
								break;
							case Color.YELLOW: imgConnect.setImageResource(R.drawable.ketnoi_vang);
								break;
							}
						}
					}
				});
			}
			m_iCurrPingTime = Client.s_iPingTime;
			// Sends the room list, unread count, system info and own player info requests once,
			// then moves to WAITING so later frames send nothing.
			switch ((HallState)m_State) {
				case NONE:
					Client.SendMessage(Protocol.GET_ROOM_LIST, null);	
					Client.SendMessage(Protocol.GET_UNREAD_MESSAGE_NUM, null);	
					Client.SendMessage(Protocol.GET_SYSTEM_INFO, null);				
					Client.SendMessage(Protocol.GET_PLAYER_INFO, new HashMap<String, Object>(){
						public static final long serialVersionUID = 1L;
						{
							put("userid", Client.s_ThisUser.m_Info.ID);
						}
					});	
					m_State = HallState.WAITING;
					break;				
				default:
					break;	
			}
		}
	}

	@Override
	public void paint(Canvas canvas, float deltaTime) {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public boolean HandleMessage(IMessage messages) {
		// The base class gets the first chance; if it consumes the message, none of these cases
		// run.
		if(super.HandleMessage(messages)){
			return true;
		}
		Protocol mes = messages.GetProtocol();
		HashMap<String, Object> content = messages.GetParam();
		switch (mes) {
			case ROOM_LIST:
				// The payload must carry all three keys with these types, or the casts and
				// unboxing fail.
				final int max_Users_In_Room = (Integer) content.get("max_user_in_room");
				final int[] curr_User_Num = (int[]) content.get("current_user_num");
				final int[] full_Level = (int[]) content.get("full_level");	
				// The fields are assigned on the UI thread so the adapter never sees a
				// half-updated set during getView.
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_iMax_Users_In_Room = max_Users_In_Room;
						m_aiCurr_User_Num = curr_User_Num;
						m_aiFull_Level = full_Level;
						ListView roomList = (ListView)Game.s_instance.findViewById(R.id.RoomList);
						if(roomList != null){
							RoomAdapter adapter = (RoomAdapter) roomList.getAdapter();
							if(adapter != null) adapter.notifyDataSetChanged();
						}	
					}
				});
				return true;
			// Consumed without action, so it does not fall through to a false return.
			case TABLE_LIST:
				return true;
			case PLAYER_INFO:
				// The stored level decides the "trainroom" check in OnPopUpEnd, where only level 1
				// may enter room 0.
				Client.s_ThisUser.m_Info.Level = (Integer) content.get("level");
				return true;		
			case SYSTEM_INFO:
				final String info = (String) content.get("info");
				// Fills the template with username, unread count and server info, in that order.
				// The unread count is whatever has arrived by now.
				String message = Font.replaceWithValue(Text.pool[117], new String[] {Client.s_ThisUser.m_Info.Username, "" + m_UnreadMsgNum, info});
				// Html.fromHtml parses markup into spans; LinkMovementMethod below makes any links
				// in it clickable.
				final Spanned spanned = Html.fromHtml(message);	
				if(spanned != null)
					Game.s_instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JellyBeanSpanFixTextView txtInfo = (JellyBeanSpanFixTextView)Game.s_instance.findViewById(R.id.txtInfo);
							if(txtInfo != null) {
								// Any exception from setting the text is caught, and the previous
								// text stays.
								try {
									txtInfo.setText(spanned);
									txtInfo.setMovementMethod(LinkMovementMethod.getInstance());
								} catch (Exception e) {
								}
							}
						}
					});				
				return true;		
			case UNREAD_MESSAGE_NUM:
				m_UnreadMsgNum = (Integer) content.get("unread_message_num");
				return true;			
			case FIND_TABLE_RESULT:
				final int tableid = (Integer) content.get("tableid"); 
				// A tableid of -1 means no matching table was found; any other value is sent as
				// the TABLE sectionID.
				if(tableid == -1) {
					Game.s_instance.ShowPopUp(Text.pool[435], Text.pool[442], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
				} else {
					// Move to the found table
					Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>(){
						public static final long serialVersionUID = 1L;
						{
							put("section", Section.TABLE.ordinal());
							put("sectionID", tableid);
						}
					});
				}
				return true;
			case ACTIVATE_SMS_CODE_RESULT:
				int error_code = (Integer) content.get("errorcode");
				final long money = (Long) content.get("money");
				// Closes the status popup shown in OnPopUpEnd after a code is sent, before the
				// result popup appears.
				Game.s_instance.EndPopUp();
				// Only errorcode 1 counts as success. The gain is computed before Money is
				// overwritten: with an old balance of 1000 and new money of 1500, the popup shows
				// 500 and 1500.
				if(error_code == 1){
					Game.s_instance.ShowPopUp(Text.pool[346], Font.replaceWithValue(Text.pool[348], new String[] {(money-Client.s_ThisUser.m_Info.Money)+"",money+""}), PopUpType.SHOW_INFO, PopUpTitle.INFO, "cancel_popup");
					Client.s_ThisUser.m_Info.Money = money;
				} else {
					Game.s_instance.ShowPopUp(Text.pool[346], Text.pool[349], PopUpType.SHOW_INFO, PopUpTitle.ERROR, "cancel_popup");
				}
				return true;
		}		
		return false;
	}


	@Override
	public void OnKeyDown(int keycode, KeyEvent event) {
		// Back disconnects if connected, then returns to the login screen through a loading
		// screen, whatever the current hall state.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			if (Connector.IsConnected()) Connector.Disconnect();
			Screen_Loading loadingScreen = new Screen_Loading();
			loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
			Game.s_instance.setScreen(loadingScreen);
		}
	}
	
	/**
	 * Draws one row per room after ROOM_LIST; before that it draws one placeholder row.
	 */
	public class RoomAdapter extends BaseAdapter {
		public int getCount() {
			return m_aiCurr_User_Num == null ? 1 : m_aiCurr_User_Num.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled, so both branches reset visibility, background and text color.
		 * Otherwise a placeholder row could keep hidden views after data arrives.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = Game.s_instance.getLayoutInflater().inflate(R.layout.room_item, null);
			}

			TextView txtRoomName = (TextView) convertView.findViewById(R.id.txtRoomName);
			TextView txtUsersNum = (TextView) convertView.findViewById(R.id.txtUsersNum);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imgRoomStatus);
			
			if (m_aiCurr_User_Num != null) {
				txtUsersNum.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.drawable.button);
	
				int usersNum = m_aiCurr_User_Num[position];
				String RoomName = "";
				// Positions 1 to 4 get their own labels, and position 5 and every later one share
				// the last label.
				if(position == 0) {
					RoomName = Text.pool[425];	
				} else if(position == 1) {
					RoomName = Text.pool[458];
				} else if(position == 2) {
					RoomName = Text.pool[459];
				} else if(position == 3) {
					RoomName = Text.pool[460];
				}else if(position == 4) {
					RoomName = Text.pool[461];
				}else{
					RoomName = Text.pool[462];
				}
				txtRoomName.setText(RoomName);
				txtUsersNum.setText("" + usersNum);
				Status status;
				// Status is an intermediate step between fullness values and drawables: 0, 1, then
				// anything else.
				if(m_aiFull_Level[position] == 0) {
					status = Status.GREEN;
				} else if(m_aiFull_Level[position] == 1) {
					status = Status.YELLOW;
				} else {
					status = Status.RED;
				}
				switch (status) {
					case GREEN:
						imageView.setImageResource(R.drawable.green);
						break;
					case YELLOW:
						imageView.setImageResource(R.drawable.yellow);
						break;
					case RED:
						imageView.setImageResource(R.drawable.red);
						break;
				}
				txtRoomName.setTextColor(Color.WHITE);
			} else {
				txtRoomName.setText(Text.pool[46]);
				txtRoomName.setTextColor(Color.BLACK);
				txtUsersNum.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				convertView.setBackgroundDrawable(null);
			}
			return convertView;
		}
	}

	/**
	 * Traffic light states that RoomAdapter derives from m_aiFull_Level before picking a drawable.
	 */
	enum Status {
		GREEN,
		YELLOW,
		RED
	}

	@Override
	protected void ShowMessage(final String message, final Cons.MessageType type) {
		// Nothing is shown while chat, friend or send message is open; the timer is not restarted
		// in that case either.
		if(m_Chat.m_isShow
				|| m_Friend.m_isShow
				|| m_SendMessage.m_isShow) return;
		Game.s_instance.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// Fades the message bar in from transparent over 1000 ms.
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(1000);
				animation.setInterpolator(new LinearInterpolator());
				LinearLayout msgLayout =  (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
				TextView txtMessage =  (TextView) Game.s_instance.findViewById(R.id.txtMessage);
				// Reset to normal on each call because INFO switches the shared TextView to
				// italic.
				txtMessage.setTypeface(null, android.graphics.Typeface.NORMAL);
				switch (type) {
				case PUBLIC:
					txtMessage.setTextColor(Game.s_instance.getResources().getColor(R.color.saddle_brown));
					break;
				case PRIVATE:
					txtMessage.setTextColor(Color.BLUE);
					break;
				case SYSTEM:
					txtMessage.setTextColor(Color.RED);
					break;
				case INFO:
					txtMessage.setTextColor(Color.DKGRAY);
					txtMessage.setTypeface(null, android.graphics.Typeface.ITALIC);
					break;
				}
				txtMessage.setText(message);
				msgLayout.setVisibility(View.VISIBLE);
				msgLayout.startAnimation(animation);
			}
		});	
		// Set on the calling thread right away, possibly before the posted runnable has shown the
		// bar.
		m_ShowMessageTimer = new Timer(10000);
	}
	
	@Override
	protected void EndMessage() {
		Game.s_instance.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				LinearLayout msgLayout =  (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
				// Null check because the hall layout may already have been removed when this runs.
				if(msgLayout!=null) msgLayout.setVisibility(View.GONE);
			}
		});			
	}

	@Override
	public void CloseDialog() {
		// The base dialogs close first; the quick play dialog is dismissed on the UI thread only
		// if it is showing.
		super.CloseDialog();
		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(m_dlgQuickPlay != null && m_dlgQuickPlay.isShowing()){
					m_dlgQuickPlay.dismiss();
				}
			}
		});
	}
	
	@Override
	public void OnPopUpEnd(final PopUpResult res) {
		super.OnPopUpEnd(res);
		// Results without a caller name are ignored, after the base class has handled them.
		if(res == null || res.getCallerName() == null) return;
		if(res.getCallerName().equals("trainroom")){
			if(res.getChosenIcon() == PopUpIcon.OK){				
				// Only a player whose stored level is exactly 1 may enter room 0; every other
				// level gets the "not_allow_trainroom" error popup.
				if(Client.s_ThisUser.m_Info.Level == 1){
					// Move to a room
					Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>(){
						public static final long serialVersionUID = 1L;
						{
							put("section", Section.ROOM.ordinal());
							put("sectionID", 0);
						}
					});							
				} else {
					Game.s_instance.ShowPopUp(Text.pool[45] + " " + Text.pool[425], Text.pool[426],
							PopUpType.SHOW_INFO, PopUpTitle.ERROR, "not_allow_trainroom");
				}
			} 
		} else if(res.getCallerName().equals("inputsmscode")){
			// A blank or whitespace-only code is ignored. The code is sent as typed, without
			// trimming.
			if(res.getChosenIcon() == PopUpIcon.OK && !res.getInput().trim().equals("")) {
				// This status popup stays open until ACTIVATE_SMS_CODE_RESULT calls EndPopUp.
				Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
				Utils.Sleep(1000);
				// Send Activate active code
				Client.SendMessage(Protocol.ACTIVATE_SMS_CODE, new HashMap<String, Object>(){
					public static final long serialVersionUID = 1L;
					{
						put("code", res.getInput());
					}
				});	
			}
		}
		
	}
}
