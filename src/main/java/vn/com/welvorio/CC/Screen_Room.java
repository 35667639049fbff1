/*
 * Runs the lobby screen of one room. It builds the room layout, asks the server for the room's
 * table list, and keeps a grid of tables and a dialog of room users in step with server messages.
 * update() runs each frame and sends GET_TABLE_LIST once while the state is NONE. HandleMessage()
 * then fills parallel arrays that TableAdapter and UserAdapter read whenever the grid or list
 * redraws, and the table handlers post a UI-thread refresh after each change. On the wire a table
 * id is the section id times 100 plus the grid position, and that formula links messages, taps and
 * drawing. Leaving the room goes through REQUEST_MOVE_SECTION, or to the login loading screen when
 * the connection is down.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import vn.com.welvorio.CC.Screen_Table.PlayerAction;
import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.EllipsizingTextView;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Timer;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.FriendInfo;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_Room extends OnlineScreen
{
	/**
	 * NONE makes the next update() show a loading popup and request the table list. update() then
	 * sets WAITING, and it sends nothing more while in that state.
	 */
	enum RoomState implements Screen.State
	{
		NONE, WAITING, GET_PLAYER_INFO;
	}
	
	/**
	 * Ids of occupied tables, one per slot, stored in reverse of the server's order. A -1 marks a
	 * free slot that a later TABLE_USER_INFO or TABLE_STATE may claim. is_have_host, is_have_opp,
	 * observer_num and tablestate are parallel to this array by slot index, not by grid position.
	 */
	private int[] non_empty_tableid = null;
	/**
	 * Host level per slot, or -1 when the host seat is empty. Drawing and GetTableState test only
	 * for -1 and otherwise pass the level on as an image choice.
	 */
	private int[] is_have_host;
	/**
	 * Opponent level per slot, or -1 when the opponent seat is empty, used exactly like
	 * is_have_host.
	 */
	private int[] is_have_opp;
	private int[] observer_num;
	/**
	 * Table state per slot. GetTableState and the renderer treat 1 as a game in play, and -1 marks
	 * an unfilled slot after TABLE_LIST.
	 */
	private int[] tablestate;
	/**
	 * Indexed by grid position, not by slot. A value of 0 or 1 selects one of two table icon sets;
	 * any other value leaves the cell's icon image unchanged.
	 */
	private int[] chess_type;
	/**
	 * Bet per grid position, taken whole from TABLE_LIST and patched per table by TABLE_STATE.
	 */
	private long[] betmoney;
	/**
	 * Number of grid cells. It stays 0 until TABLE_LIST arrives, and while it is 0 the grid shows
	 * one hidden placeholder cell.
	 */
	private int m_table_num = 0;
	int table_id;
	int table_stat;
	/**
	 * Per grid position. TableAdapter.getView writes it and the grid tap listener reads it, so it
	 * reflects the last time that cell was drawn, not the latest message.
	 */
	private boolean[] table_is_full;
	private View m_RoomView;
	/**
	 * Set by HandleFlags and consumed by the next TABLE_LIST, which shows the kick notice once and
	 * clears the flag.
	 */
	private boolean m_HasBeenKicked;	
	private GridView tableList;
	private Dialog m_List_User;
	/**
	 * Parallel arrays from USERS_IN_ROOM, indexed by list row. They are assigned on the UI thread
	 * and read by UserAdapter and the quick-action handlers.
	 */
	private String[] m_user_list;
	private int[] m_user_id_list, m_useremotionlist, m_userlevellist, m_userlocationlist;	
	/**
	 * Row last tapped in the user list, read later when a quick-action item is picked; -1 before
	 * any tap.
	 */
	private int m_iChosenIndex;
	private QuickAction m_QuickAction;
	/**
	 * True from show() until the user list dialog is cancelled. It decides whether USERS_IN_ROOM
	 * builds a new dialog or refreshes the open one.
	 */
	boolean is_show_userlist = false;

	@Override
	public void init()
	{
		super.init();
		// The view tree is built inside a posted runnable, so it may run after the rest of init()
		// has returned. The fields set after this call are written on the calling thread,
		// independently of the runnable.
		Game.s_instance.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						m_RoomView = Game.s_instance.getLayoutInflater().inflate(R.layout.room, null);
						Game.s_instance.AddLayout(m_RoomView);
						// Hands the inflated room view to the inherited m_OnlineView field.
						m_OnlineView = m_RoomView;
						m_List_User = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
	
						LinearLayout ll_roomname = (LinearLayout)Game.s_instance.findViewById(R.id.ll_roomname);
						ll_roomname.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								
							}
						});
						
						TextView tv_roomname = (TextView)Game.s_instance.findViewById(R.id.tv_roomname);
						// The room title is a fixed prefix plus a label picked by section id. Ids
						// 0 to 4 each have their own label, and any other id shares the last one.
						if (Client.s_ThisUser.m_iSectionID == 0)
						{
							tv_roomname.setText(Text.pool[45] + " " + Text.pool[425]);
						}
						else if (Client.s_ThisUser.m_iSectionID == 1)
						{
							tv_roomname.setText(Text.pool[45] + " " + Text.pool[458]);
						}
						else if (Client.s_ThisUser.m_iSectionID == 2)
						{		
							tv_roomname.setText(Text.pool[45] + " " + Text.pool[459]);
						}
						else if (Client.s_ThisUser.m_iSectionID == 3)
						{		
							tv_roomname.setText(Text.pool[45] + " " + Text.pool[460]);
						}
						else if (Client.s_ThisUser.m_iSectionID == 4)
						{		
							tv_roomname.setText(Text.pool[45] + " " + Text.pool[461]);
						}
						else
						{
							tv_roomname.setText(Text.pool[45] + " " + Text.pool[462]);
						}
						
						tableList = (GridView) Game.s_instance.findViewById(R.id.gridView_tablelist);
						
						// Init buttons
						final ImageView imgChat = (ImageView) Game.s_instance.findViewById(R.id.imgChat);
						final ImageView imgFriend = (ImageView) Game.s_instance.findViewById(R.id.imgFriend);
						final ImageView imgPlayerInRoom = (ImageView) Game.s_instance
								.findViewById(R.id.imgPlayerInRoom);
						EllipsizingTextView txtMessage = (EllipsizingTextView) Game.s_instance
								.findViewById(R.id.txtMessage);
						
						// The message banner shows at most two lines, ellipsized at the end, and
						// renders chat emotions inline.
						txtMessage.setMaxLines(2);
						txtMessage.setEllipsize(TextUtils.TruncateAt.END);
						txtMessage.EnableEmotion(Chat.GetEmotionList());
						
						ImageView imgOption = (ImageView) Game.s_instance
								.findViewById(R.id.imgOption);
					
						imgOption.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v) {
								v.startAnimation(Utils.GetFlashAnimation());
								getQuickAction_Options(v);

							}
						});

						imgPlayerInRoom.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v) {
								imgPlayerInRoom.startAnimation(Utils.GetFlashAnimation());
								// Asks for the users in this room. The answer arrives as
								// USERS_IN_ROOM, which opens the user list dialog or refreshes it
								// if it is already open.
								Client.SendMessage(Protocol.GET_USERS_IN_ROOM, new HashMap<String, Object>()
								{
									private static final long serialVersionUID = 1L;
									{
										put("roomid", Client.s_ThisUser.m_iSectionID);
									}
								});
							}
						});

						imgChat.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								imgChat.startAnimation(Utils.GetFlashAnimation());
								m_Chat.Show();
							}
						});

						imgFriend.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								imgFriend.startAnimation(Utils.GetFlashAnimation());
								// A list whose first entry has id -1 counts as empty. Friend
								// status is requested, and the list marked UPDATING, only when
								// there are real entries; the friend dialog opens in either case.
								if (Client.s_FriendList != null && Client.s_FriendList[0].id != -1)
								{
									Client.SendMessage(Protocol.GET_FRIEND_STATUS);
									Client.s_FriendState = Client.FriendState.UPDATING;
									m_Friend.notifyFriendListUpdated();
								}
								m_Friend.Show();
							}
						});

						final ImageView imgEditInfo = (ImageView) Game.s_instance.findViewById(R.id.imgEditInfo);

						imgEditInfo.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								imgEditInfo.startAnimation(Utils.GetFlashAnimation());
								// Requests a move to the EDIT_INFO section with the fixed
								// sectionID 255, the same value the back key sends for HALL.
								Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>()
								{
									private static final long serialVersionUID = 1L;
									{
										put("section", Section.EDIT_INFO.ordinal());
										put("sectionID", 255);
									}
								});
							}
						});

						final ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
						// Picks the connection icon from the ping category. A category other than
						// red, yellow or green leaves the layout's default image.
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
						// Records the ping behind the icon. update() compares its category with
						// the newest ping to decide whether to redraw, and tapping the icon shows
						// this value followed by " ms".
						m_iCurrPingTime = Client.s_iPingTime;
						imgConnect.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								v.startAnimation(Utils.GetFlashAnimation());
								get_quickAction_Message(v, m_iCurrPingTime + " ms", Cons.MessageType.INFO);
							}
						});
					}
				});
		
		m_Chat = new Chat();
		m_SendMessage = new SendMessage();
		// Friend is given the same Chat and SendMessage instances that this screen keeps.
		m_Friend = new Friend(m_Chat, m_SendMessage);

		m_State = RoomState.NONE;
		m_isClosing = false;
		m_iChosenIndex = -1;
		m_iInitState = k_iINIT_DONE;
		m_HasBeenKicked = false;
	}

	/**
	 * Any call marks the user as kicked, and the flags themselves are not read. The notice appears
	 * when the next TABLE_LIST is handled.
	 */
	public void HandleFlags(ArrayList<Object> flags)
	{
		m_HasBeenKicked = true;
	}
		
	/**
	 * Builds a new user list dialog from the current m_user_* arrays each time it is called.
	 * USERS_IN_ROOM calls it on the UI thread when no list is showing.
	 */
	public void create_ListUser_Dialog()
    {
    	m_List_User = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
    	m_List_User.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_List_User.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
	    Rect displayRectangle = new Rect();
	    Window window = Game.s_instance.getWindow();
	    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
	    	  
	    m_List_User.setContentView(R.layout.friend_list);

	    final ListView UserList = (ListView) m_List_User.findViewById(R.id.FriendList);
	    final UserAdapter adapter = new UserAdapter();
	    UserList.setAdapter(adapter); 
	    
	    UserList.setOnItemClickListener(new OnItemClickListener()
	    {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	    	{
	    		// Stores the tapped row for the quick-action callback, which reads m_user_list and
	    		// m_user_id_list only when an item is picked, after this tap.
	    		m_iChosenIndex = position;
	    	    v.startAnimation(Utils.GetFlashAnimation());
	    	    m_QuickAction = new QuickAction(m_RoomView.getContext(), 1);

				// Other users' rows get chat and, unless the user is already a friend, add-friend.
				// The row matching this user's own name gets the emotion picker instead. Every row
				// gets info.
				if (!Client.s_ThisUser.m_Info.Username.equals(adapter.getItem(position)))
				{	
	    		    m_QuickAction.addActionItem(new ActionItem(PlayerAction.CHAT.ordinal(), Text.pool[59], Game.s_instance.getResources().getDrawable(R.drawable.chat_friend)));
	    		    
	    		    FriendInfo[] friendlist = Client.s_FriendList;
	    		    boolean is_friend = false;
	    		    if (friendlist != null)
	    		    {	
		    		    for (int i = 0; i < friendlist.length; i++) 
		    		    {
							// Friendship is matched on user id, which getItemId returns, not on
							// the name.
							if (adapter.getItemId(position) == friendlist[i].id)
			    		    {
								is_friend = true;	
								break;
							}
						}
	    		    }
	    		    
	    		    // A user already in the friend list is not offered again.
	    		    if (!is_friend)
	    		    {
		    			m_QuickAction.addActionItem(new ActionItem(PlayerAction.ADD_FRIEND.ordinal(),
		    					Text.pool[61], Game.s_instance.getResources().getDrawable(R.drawable.add_friend)));
		    		}
				}
				else
				{
					m_QuickAction.addActionItem(new ActionItem(PlayerAction.EMOTION.ordinal(), Text.pool[191], Game.s_instance.getResources().getDrawable(R.drawable.popo67)));
				}
				
	    		m_QuickAction.addActionItem(new ActionItem(PlayerAction.INFO.ordinal(), Text.pool[62], Game.s_instance.getResources().getDrawable(R.drawable.user_online)));

	    		m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
	    		{
	    			@Override
	    			public void onItemClick(QuickAction quickAction, int pos, int actionId) 
	    			{
	    				// Action ids were set from PlayerAction ordinals, so values()[actionId]
	    				// maps an id back to its constant.
	    				PlayerAction action = PlayerAction.values()[actionId];
	    				
	    				switch (action)
	    				{
	    					case INFO:
	    					{
	    						// Closes the list, sets m_isPlayerInfo and shows a status popup
	    						// tagged GetPlayerInRoomInfo, which OnPopUpEnd ignores. It then
	    						// asks the server for the chosen user's details.
	    						m_List_User.cancel();
	    						
	    						m_isPlayerInfo = true;
	    						Game.s_instance.ShowPopUp(null, Font.replaceWithValue(Text.pool[65], new String[] {m_user_list[m_iChosenIndex]}), PopUpType.SHOW_STATUS, null, "GetPlayerInRoomInfo");
	    						Client.SendMessage(Protocol.GET_PLAYER_INFO, new HashMap<String, Object>()
	    						{
	    							private static final long serialVersionUID = 1L;
	    							{
	    								put("userid",  m_user_id_list[m_iChosenIndex]);
	    							}
	    						});
	    						break;
	    					}
	    					case CHAT:
	    					{
	    						m_List_User.cancel();
	    						m_Chat.Show(m_user_list[m_iChosenIndex]);
	    						break;
	    					}
	    					case ADD_FRIEND:
	    					{
	    						// id_of_add_friend holds the last user a request was sent to.
	    						// Picking the same user again shows an error popup and sends
	    						// nothing. For example, after asking user 42, a second pick of 42
	    						// is refused, while picking 57 replaces the stored id and sends.
	    						if (id_of_add_friend == m_user_id_list[m_iChosenIndex])
	    						{
	    							Game.s_instance.ShowPopUp(Text.pool[61], Text.pool[496],
	    									PopUpType.SHOW_INFO, PopUpTitle.ERROR, "cancel");
	    						}
	    						else
	    						{
	    							id_of_add_friend = m_user_id_list[m_iChosenIndex];
	    							Game.s_instance.ShowPopUp(Text.pool[61], Font.replaceWithValue(
	    									Text.pool[194], new String[] {m_user_list[m_iChosenIndex]}),
	    									PopUpType.SHOW_INFO, PopUpTitle.INFO, "waitingfeedback");
	    							Utils.Sleep(1000);

	    							// Utils.Sleep(1000) runs between the info popup and this send,
	    							// on the thread that handles the quick-action tap.
	    							Client.SendMessage(Protocol.REQUEST_ADD_FRIEND, new HashMap<String, Object>() 
	        						{
	        							private static final long serialVersionUID = 1L;
	        							{
	        								put("friendid", m_user_id_list[m_iChosenIndex]);
	        								put("friendname", m_user_list[m_iChosenIndex]);
	        							}
	        						});
	    						}
	    						break;
	    					}
	    					case EMOTION:
	    					{
	    						Game.s_instance.runOnUiThread(new Runnable()
	    					    {
	    					    	@Override
	    							public void run() 
	    					    	{
				    					// Emotion picker with 48 cells labelled #1 to #48. The
				    					// tapped position, 0 to 47, is sent as the new emotion
				    					// index, so cell #1 sends 0.
				    					final Dialog m_dlgEmotion = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		
				    					m_dlgEmotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    					m_dlgEmotion.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				    					m_dlgEmotion.setContentView(R.layout.emotion);
				    					GridView gridView = (GridView) m_dlgEmotion.findViewById(R.id.gridView1);
				
				    					String smileyText[] = new String[48];
				    					for (int i = 0; i < 48; i++)
				    					{
				    						smileyText[i] = "#" + (i + 1);
				    					}
				
				    					gridView.setAdapter(new Chat.ImageAdapter(Game.s_instance, smileyText));
				    					gridView.setOnItemClickListener(new OnItemClickListener()
				    					{
				    						@Override
				    						public void onItemClick(AdapterView<?> parent, View v, final int position, long id)
				    						{
				    							Client.SendMessage(Protocol.REQUEST_CHANGE_EMOTION, new HashMap<String, Object>()
				        						{
				    								private static final long serialVersionUID = 1L;
				        							{
				        								put("emotion", position);
				        							}
				        						});
				    							
				    							// The dialog closes without waiting for a reply. The
				    							// row's icon changes only when a CHANGE_EMOTION
				    							// message comes back.
				    							m_dlgEmotion.cancel();
				    						}
				    					});
				
				    					m_dlgEmotion.show();
	    					    	}
	    					    });
	    						break;
	    					}
	    					default:
	    						break;
	    				}
	    			}
	    		});
				    
	    		m_QuickAction.show (v);
	    	}
	    });
	    
	    TextView txtUserListTitle = (TextView) m_List_User.findViewById(R.id.txtFriendListTitle);
	    ImageView img = (ImageView) m_List_User.findViewById(R.id.imageView1);
	    img.setImageResource(R.drawable.icon_list_player);
	    // The title shows the user count, or 0 when no list has arrived yet.
	    if (m_user_id_list == null)
	    {
	    	txtUserListTitle.setText(Text.pool[169] + " (0)");
	    }
	    else
	    {
	    	txtUserListTitle.setText(Text.pool[169] + " (" + m_user_id_list.length + ")");
	    }
	    // Window params are copied from the dialog and widened to fill the parent. They are
	    // applied after show(), together with the fullscreen flag.
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(m_List_User.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
 
        m_List_User.show();
        // Cleared only by the cancel listener. Android calls it on cancel() and on the back key,
        // but not on dismiss().
        is_show_userlist = true;
        m_List_User.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				is_show_userlist =  false;
			}
        });
        
	    // Ends the current popup once the list dialog is up.
	    Game.s_instance.EndPopUp();

        m_List_User.getWindow().setAttributes(lp);
        m_List_User.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

	@Override
	public void update(float deltaTime)
	{
		synchronized (m_State)
		{
			super.update(deltaTime);
			
			// The icon is redrawn only when the ping category changes, for example from green to
			// yellow; a new value in the same category leaves it alone. The runnable reads the
			// ping again, so it shows the category that holds when it runs.
			if (Utils.GetPingType(Client.GetPingTime()) != Utils.GetPingType(m_iCurrPingTime))
			{			
				Game.s_instance.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
						// Null when the room layout is not, or is no longer, in the window.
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
	
			// Updated every frame after the comparison, so the next frame compares against this
			// sample.
			m_iCurrPingTime =  Client.s_iPingTime;
					
			switch ((RoomState) m_State)
			{
				// Runs once: it shows a loading popup tagged cancel_loading, requests this
				// section's table list, and moves to WAITING. Closing that popup goes through
				// OnPopUpEnd back to the hall, or to login when disconnected.
				case NONE:
				{
					Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");			
					Utils.Sleep(500);
					Client.SendMessage(Protocol.GET_TABLE_LIST, new HashMap<String, Object>() 
					{
						private static final long serialVersionUID = 1L;
						{
							put("roomid", Client.s_ThisUser.m_iSectionID);
						}
					});
					m_State = RoomState.WAITING;
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	public void paint(Canvas canvas, float deltaTime)
	{
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{		
	}	
	
	@Override
	public boolean HandleMessage(IMessage msg)
	{
		// The base class handles a message first. This method returns false only for protocols
		// that neither class handles.
		if (super.HandleMessage(msg)) return true;

		Protocol protocol = msg.GetProtocol();
		final HashMap<String, Object> params = msg.GetParam();

		switch (protocol)
		{
			case TABLE_LIST:
			{	
				// TABLE_LIST rebuilds every table array sized to table_num. Server data for
				// occupied tables is copied in reverse: with three entries, slot 0 gets server
				// index 2 and slot 2 gets index 0. Slots past the server list get -1, and 0
				// observers, which leaves them free for later updates.
				m_table_num = (Integer) params.get("table_num");
				non_empty_tableid = new int[m_table_num];
				is_have_host = new int[m_table_num];
				is_have_opp = new int[m_table_num];
				observer_num = new int[m_table_num];
				table_is_full = new boolean[m_table_num];
				tablestate = new int[m_table_num];
				chess_type = new int[m_table_num];
				betmoney = new long[m_table_num];
				
				int[] temp_non_empty_tableid = (int[]) params.get("non_empty_tableid");
				int[] temp_is_have_host = (int[]) params.get("hostlevel");
				int[] temp_is_have_opp = (int[]) params.get("opplevel");
				int[] temp_observer_num = (int[]) params.get("observer_num");
				int[] temp_tablestate = (int[]) params.get("table_state");
				// chess_type and betmoney become the server's own arrays, so their lengths are
				// whatever the server sends. TableAdapter indexes them by grid position up to
				// table_num.
				chess_type = 	(int[]) params.get("chess_type");
				betmoney = (long[]) params.get("bet_money");
				final long fee =  (Long) params.get("fee");
				final int win_exp = (Integer) params.get("win_exp");

				for (int j = 0; j < m_table_num; j++)
				{
					if (temp_non_empty_tableid != null && j < temp_non_empty_tableid.length)
					{
						non_empty_tableid[j] = temp_non_empty_tableid[temp_non_empty_tableid.length - 1 - j];
						// The level, observer and state arrays are read at the same index as the
						// id array, so each must be at least as long as it.
						is_have_host[j] = temp_is_have_host[temp_non_empty_tableid.length - 1 - j];
						is_have_opp[j] = temp_is_have_opp[temp_non_empty_tableid.length - 1 - j];
						observer_num[j] = temp_observer_num[temp_non_empty_tableid.length - 1 - j];
						tablestate[j] = temp_tablestate[temp_non_empty_tableid.length - 1 - j];
					}
					else
					{
						non_empty_tableid[j] = -1;
						is_have_host[j] = -1;
						is_have_opp[j] = -1;
						observer_num[j] = 0;
						tablestate[j] = -1;
					}
				}
				
				// The fee and win exp go to the header, and a new TableAdapter replaces any old
				// one.
				Game.s_instance.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						TextView tv_betmoney = (TextView) Game.s_instance.findViewById(R.id.txt_betmoney);
						TextView tv_exp = (TextView) Game.s_instance.findViewById(R.id.txt_exp);
						tv_betmoney.setText(Text.pool[179] + ": " +  fee + "LV" + "/" + Text.pool[466] + "  -");
						tv_exp.setText("EXP: " + win_exp + "/" + Text.pool[466]);
						
						adapter	= new TableAdapter();
						tableList.setAdapter(adapter);
						
						tableList.setOnItemClickListener(new OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> arg0, View v, final int position, long id)
							{
								v.startAnimation(Utils.GetFlashAnimation());
								
								// A full cell shows an error naming table position+1 and sends
								// nothing. Otherwise the client asks to join table
								// section*100+position; for example, section 2 and cell 4 give
								// 204.
								if (table_is_full[position])
								{
									Game.s_instance.ShowPopUp(Text.pool[453], Text.pool[55] + " " + (position + 1) + " " + 
											Text.pool[175], PopUpType.SHOW_INFO, PopUpTitle.ERROR, "close");
								}
								else
								{
									Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>()
									{
										private static final long serialVersionUID = 1L;
										{
											put("section", Section.TABLE.ordinal());
											put("sectionID", Client.s_ThisUser.m_iSectionID * 100 + position);
										}
									});
								}
							}
						});
					}
				});
				// The loading popup from update() closes only here, once the table list is
				// handled.
				Game.s_instance.EndPopUp();
				
				// The kick and inactivity notices are shown after EndPopUp(), at most once each,
				// because both flags are cleared here.
				if (m_HasBeenKicked)
				{
					m_HasBeenKicked = false;
					Game.s_instance.ShowPopUp(Text.pool[174], Text.pool[172], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);		
				}

				if (Screen_Table.is_not_action)
				{
					Game.s_instance.ShowPopUp(Text.pool[174], Text.pool[173], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
					Screen_Table.is_not_action = false;
				}
				break;
			}
			case TABLE_USER_INFO:
			{
				Utils.Debug("TABLE_USER_INFO: TABLE ID: " + (Integer) params.get("tableid"));
				// Updates seat levels and observer count for one table, in the matching slot or
				// else in the first free (-1) slot. When all slots hold other ids, nothing
				// changes. Before any TABLE_LIST, only the grid refresh below runs.
				if (non_empty_tableid != null)
				{
					is_have_in_list = false;
					for (int i = 0; i < non_empty_tableid.length; i++)
					{
						if (non_empty_tableid[i] == (Integer) params.get("tableid"))
						{
							is_have_host[i] = (Integer) params.get("hostlevel");
							is_have_opp[i] = (Integer) params.get("opplevel");
							observer_num[i] = (Integer) params.get("observernum");
							is_have_in_list = true;
							break;
						}
					}
					
					if (!is_have_in_list)
					{
						for (int i = 0; i < non_empty_tableid.length; i++)
						{
							if (non_empty_tableid[i] == -1)
							{
								non_empty_tableid[i] = (Integer) params.get("tableid");
								is_have_host[i] = (Integer) params.get("hostlevel");
								is_have_opp[i] = (Integer) params.get("opplevel");
								observer_num[i] = (Integer) params.get("observernum");
								break;
							}
						}	
					}
				}
				Game.s_instance.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Reuses the grid's adapter for the refresh, and creates one if none is
						// set yet.
						adapter = (TableAdapter) tableList.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
							Utils.Debug("TABLE_USER_INFO: notifyDataSetChanged");
						}
						else
						{
							adapter = new TableAdapter();
							tableList.setAdapter(adapter);
						}
					}
				});			    
				break;
			}
			case USERS_IN_ROOM:
			{
				// The arrays are replaced inside the UI runnable, on the same thread that draws
				// the list.
				Game.s_instance.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{						
						m_user_list = (String[]) params.get("usernamelist");
						m_user_id_list =  (int[]) params.get("useridlist");
						m_useremotionlist = (int[]) params.get("useremotionlist");
						m_userlevellist = (int[]) params.get("userlevellist");
						m_userlocationlist = (int[]) params.get("userlocationlist");
						
						// Opens the dialog when none is showing; otherwise refreshes the open list
						// and its count title.
						if(!is_show_userlist)
			    		{
			    			create_ListUser_Dialog();
			    		}
			    		else
			    		{
							ListView UserList = (ListView) m_List_User.findViewById(R.id.FriendList);
							TextView txtUserListTitle = (TextView) m_List_User.findViewById(R.id.txtFriendListTitle); 
							if (UserList != null)
							{
								final UserAdapter adapter = (UserAdapter) UserList.getAdapter();
								adapter.notifyDataSetChanged();

								if (m_user_id_list == null)
								{
									txtUserListTitle.setText(Text.pool[169] + " (0)");
								}
								else
								{
									txtUserListTitle.setText(Text.pool[169] + " (" + m_user_id_list.length + ")");
								}
							}
						}
					}
				});
				break;
			}
			case TABLE_STATE:
			{
				// Ignored until TABLE_LIST has arrived, because chess_type is filled from it. The
				// message still counts as handled.
				if (chess_type == null) return true;
				
				Utils.Debug("TABLE_STATE: TABLE_ID " + ((Integer) params.get("tableid")));
				Utils.Debug("TABLE_STATE: TABLESTATE " + ((Integer) params.get("tablestate")));
				Utils.Debug("TABLE_STATE: CHESS_TYPE " + ((Integer) params.get("chess_type")));
				Utils.Debug("TABLE_STATE: MONEY " + ((Long) params.get("money")));
				// Same slot lookup as TABLE_USER_INFO, but only the state is written. A newly
				// claimed slot keeps the -1 levels and 0 observers it was given.
				if (non_empty_tableid != null)
				{
					is_have_in_list = false;
					for (int i = 0; i < non_empty_tableid.length; i++)
					{
						if (non_empty_tableid[i] == (Integer) params.get("tableid"))
						{
							tablestate[i] = (Integer) params.get("tablestate");
							Utils.Debug("TABLE_STATE_CHANGE: table state [" + i + "] = " + tablestate[i]);
							is_have_in_list = true;
							break;
						}
					}
					if (!is_have_in_list)
					{
						for (int i = 0; i < non_empty_tableid.length; i++)
						{
							if (non_empty_tableid[i] == -1)
							{
								non_empty_tableid[i] = (Integer) params.get("tableid");
								tablestate[i] = (Integer) params.get("tablestate");
								Utils.Debug("TABLE_STATE_CHANGE: table state [" + i + "] = " + tablestate[i]);
								break;
							}
						}	
					}
				}
				
				// Maps the table id back to a grid position. Outside section 0 this is id %
				// (section*100), so 305 % 300 = 5 in section 3 and 105 % 100 = 5 in section 1. In
				// section 0 the id is the position itself. Negative ids skip this step.
				if ((Integer) params.get("tableid") >= 0)
				{
					if (Client.s_ThisUser.m_iSectionID != 0)
					{
						chess_type[(Integer) params.get("tableid") % ((Client.s_ThisUser.m_iSectionID) * 100)] = (Integer) params.get("chess_type");
						betmoney[(Integer) params.get("tableid") % ((Client.s_ThisUser.m_iSectionID) * 100)] = (Long) params.get("money");
						Utils.Debug("CHESS_TYPE[" + ((Integer) params.get("tableid")  % ((Client.s_ThisUser.m_iSectionID) * 100)) + "] = " + (Integer) params.get("chess_type"));
					}
					else
					{
						chess_type[(Integer) params.get("tableid")] = (Integer) params.get("chess_type");
						betmoney[(Integer) params.get("tableid")] = (Long) params.get("money");
					}
				}
				
				Game.s_instance.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						adapter = (TableAdapter) tableList.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
							Utils.Debug("TABLE_STATE: notifyDataSetChanged");
						}
						else
						{
							adapter = new TableAdapter();
							tableList.setAdapter(adapter);
						}
					}
				});
				break;
			}
			case CHANGE_EMOTION:
			{
				// The emotion goes into the matching user's row, and the list is redrawn only
				// while the dialog is open.
				final int userid = (Integer) params.get("userid");
				final int emotion = (Integer) params.get("emotion");
				
				Game.s_instance.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The arrays are read on the UI thread, where USERS_IN_ROOM replaces them.
						// An emotion change before any user list arrives, or for an unknown user
						// id, is ignored.
						if (m_user_id_list != null)
						{
							for (int i = 0; i < m_user_id_list.length; i++) 
							{
								if (userid == m_user_id_list[i])
								{
									m_useremotionlist[i] = emotion;
									break;
								}
							}
						}
						
						if (is_show_userlist)
			    		{
							ListView UserList = (ListView) m_List_User.findViewById(R.id.FriendList);
							if (UserList != null)
							{
								final UserAdapter adapter = (UserAdapter) UserList.getAdapter();
								adapter.notifyDataSetChanged();
							}
			    		}
					}
				});
				break;
			}
			// USER_IN and USER_OUT are consumed with no effect, so they don't fall to the default
			// that returns false.
			case USER_IN:
			{
				break;
			}
			case USER_OUT:
			{
				break;
			}
			default:
				return false;
		}
		return true;
	}

	@Override
	public void OnKeyDown(int keyCode, KeyEvent event)
	{
		// Back key: with no connection it opens the loading screen aimed at login; with one, it
		// asks to move to the hall with sectionID 255.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!Connector.IsConnected())
			{
				Screen_Loading m_LoadingScreen = new Screen_Loading();			
				m_LoadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
				Game.s_instance.setScreen(m_LoadingScreen);
			}
			else
			{
				Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>()
				{
					private static final long serialVersionUID = 1L;
					{
						put("section", Section.HALL.ordinal());
						put("sectionID", 255);
					}
				});
			}
		}
	}

	@Override
	public void OnPopUpEnd(PopUpResult res)
	{
		super.OnPopUpEnd(res);
		
		// Popups are told apart by the caller name given when they were shown.
		if (res != null && res.getCallerName() != null)
		{
			if (res.getCallerName().equals("GetPlayerInRoomInfo"))
			{
				// Do nothing.
			}
			else if (res.getCallerName().equals("cancel_loading"))
			{
				// Closing the table-list loading popup leaves the room the same way the back key
				// does.
				if (!Connector.IsConnected())
				{
					Screen_Loading m_LoadingScreen = new Screen_Loading();			
					m_LoadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
					Game.s_instance.setScreen(m_LoadingScreen);
				}
				else
				{
					Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>()
					{
						private static final long serialVersionUID = 1L;
						{
							put("section", Section.HALL.ordinal());
							put("sectionID", 255);
						}
					});
				}
			}
			else if (res.getCallerName().equals("cancel_load_userinroom"))
			{
				// With a connection, closing this popup dismisses the user list dialog.
				if (!Connector.IsConnected())
				{
					Screen_Loading m_LoadingScreen = new Screen_Loading();			
					m_LoadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
					Game.s_instance.setScreen(m_LoadingScreen);
				}
				else
				{
					m_List_User.dismiss();
				}
			}
		}
	}

	@Override
	protected void ShowMessage(final String message, final Cons.MessageType type)
	{
		//Chi hien thong bao khi man hinh ko hien form chat, friend, send message
		if (!m_Chat.m_isShow && !m_Friend.m_isShow && !m_SendMessage.m_isShow)
		{
			// Fades the banner in over 1000 ms. Text colour depends on type: brown for public,
			// blue for private, red for system, and dark grey italic for info. The typeface is
			// reset to normal first so italic from an info message doesn't carry over.
			Game.s_instance.runOnUiThread(new Runnable()
			{
			     public void run()
			     {
			    		Animation animation = new AlphaAnimation(0.0f, 1.0f);
			    		animation.setDuration(1000);
			    		animation.setInterpolator(new LinearInterpolator());
											
						LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
			    		TextView txtMessage = (TextView)Game.s_instance.findViewById(R.id.txtMessage);
			    		txtMessage.setTypeface(null, Typeface.NORMAL);
			    		
			    		switch (type)
			    		{
			    		case PUBLIC:
			    		{
			    			txtMessage.setTextColor(Game.s_instance.getResources().getColor(R.color.saddle_brown));
			    			break;
			    		}
			    		case PRIVATE:
			    		{
			    			txtMessage.setTextColor(Color.BLUE);
			    			break;
			    		}
			    		case SYSTEM:
			    		{	
			    			txtMessage.setTextColor(Color.RED);
			    			break;
			    		}
			    		case INFO:
			    		{
			    			txtMessage.setTextColor(Color.DKGRAY);
			    			txtMessage.setTypeface(null, Typeface.ITALIC);
			    			break;
			    		}
			    		
			    		default:
			    			break;
			    		}
			    			    		
			    		txtMessage.setText(message);
			    		msgLayout.setVisibility(View.VISIBLE);
			    		msgLayout.startAnimation(animation);
			     }
			});
			// Each shown message gets a new Timer(10000) in m_ShowMessageTimer. No timer starts
			// when an open form suppresses the banner.
			m_ShowMessageTimer = new Timer(10000);
		}
	}
	
	/**
	 * Shared flag for the slot lookups in HandleMessage; set again before each lookup.
	 */
	boolean is_have_in_list;
	
	/**
	 * Takes a table id. It returns 0 before TABLE_LIST or for an id with no slot, and otherwise
	 * the slot's state. A state of 1 with either seat empty is rewritten to 0 in the array and
	 * returned as 0; for example, state 1 with host level 3 and opponent -1 gives 0.
	 */
	public int GetTableState(int sectionID)
	{
		int i = 0;
		boolean is_empty = true;
		if (non_empty_tableid != null)
		{
			for (i = 0; i < non_empty_tableid.length; i++)
			{
				if (non_empty_tableid[i] == sectionID)
				{
					Utils.Debug("Into Table: " + non_empty_tableid[i]);
					is_empty = false;
					break;
				}
			}
			if (is_empty) return 0;
			else
			{
				if (tablestate[i] == 1 && (is_have_opp[i] == -1 || is_have_host[i] == -1))
				{
					tablestate[i] = 0;
				}
				return tablestate[i];
			}
		}
		return 0;
	}

	@Override
	protected void EndMessage()
	{
		// Hides the banner on the UI thread. The null check covers a layout that is no longer in
		// the window.
		Game.s_instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
				if (msgLayout != null)
				{
					msgLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// Disposing also closes this screen's dialogs.
		CloseDialog();
	}
	
	@Override
	public void CloseDialog()
	{
		super.CloseDialog();
		// Dismissal is posted to the UI thread. The list is dismissed only while showing; the
		// quick action is dismissed whenever one has been created.
		Game.s_instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_List_User != null && m_List_User.isShowing())
				{
					m_List_User.dismiss();
				}
				if (m_QuickAction != null)
				{
					m_QuickAction.dismiss();
				}
			}
		});
	}
	
	/**
	 * Grid adapter. TABLE_LIST replaces it, and the update handlers create one if the grid has
	 * none.
	 */
	TableAdapter adapter;
	/**
	 * Reads the screen's m_user_* arrays directly, so notifyDataSetChanged is enough after they
	 * are replaced or edited.
	 */
	public class UserAdapter extends BaseAdapter
	{
		public UserAdapter()
		{			
		}

		@Override
		public int getCount()
		{
			// With no list yet, one placeholder row is shown.
			if (m_user_list == null) return 1;
			else return m_user_list.length;
		}

		@Override
		public Object getItem(int position)
		{
			return m_user_list[position];
		}

		@Override
		public long getItemId(int position)
		{
			// The item id is the user id, which the friend check in the list tap uses.
			return m_user_id_list[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{		
			// Row views are recycled, so each branch below sets the text and visibility of every
			// child it uses.
			if (convertView == null)
			{
				convertView = Game.s_instance.getLayoutInflater().inflate(R.layout.user_item, null);
			}
			TextView txt_username = (TextView) convertView.findViewById(R.id.tv_username);
			TextView txt_userlevel = (TextView) convertView.findViewById(R.id.tv_userlevel);
			ImageView img_emotion = (ImageView) convertView.findViewById(R.id.imgPlayerStatus);
			ImageView img_level = (ImageView) convertView.findViewById(R.id.img_Level);
			
			if (m_user_list == null)
			{	
				convertView.setBackgroundDrawable(null);
				txt_username.setText(Text.pool[46]);
				txt_username.setTextColor(Color.BLACK);
				txt_userlevel.setVisibility(View.GONE);
				img_emotion.setVisibility(View.GONE);
				img_level.setVisibility(View.GONE);
			}
			else
			{	
				convertView.setBackgroundResource(R.drawable.button);
				txt_username.setText(m_user_list[position]);
				txt_username.setTextColor(Color.WHITE);
				img_emotion.setVisibility(View.VISIBLE);
				img_emotion.setImageDrawable(Chat.GetEmotionDrawable(m_useremotionlist[position]));
				txt_userlevel.setVisibility(View.VISIBLE);
				
				// Location: -1 means not at a table. Otherwise the table number is id % 100 + 1,
				// so 204 shows as table 5.
				int tableid = m_userlocationlist[position];
				String location = Text.pool[206];
				if (tableid != -1)
				{
					location = Text.pool[55] + " " + (tableid % 100 + 1);
				}
				
				txt_userlevel.setText(Utils.GetLevelTitle(m_userlevellist[position]) + " - " + location);
				img_level.setVisibility(View.VISIBLE);
				img_level.setBackgroundResource(Utils.GetLevelImageResourceId(m_userlevellist[position], ""));
			}
			return convertView;
		}
	}
	
	/**
	 * Reads the screen's table arrays on every getView. getItem and getItemId carry no data; the
	 * tap handler works from the position.
	 */
	public class TableAdapter extends BaseAdapter
	{
		public TableAdapter()
		{

		}
		
		@Override
		public int getCount()
		{
			if (m_table_num == 0)
			{
				return 1;
			}
			else
			{
				return m_table_num;
			}
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = Game.s_instance.getLayoutInflater().inflate(R.layout.table_item, null);
			}
			TextView txt_tablename = (TextView) convertView.findViewById(R.id.tv_tablename);
			TextView txt_betmoney = (TextView) convertView.findViewById(R.id.tv_betmoney);
			
			LinearLayout ll_table = (LinearLayout) convertView.findViewById(R.id.ll_table);
			// Observers fill indexes 0 upward, and this mapping places them on views 6, 2, 7, 3,
			// 5, 1, 8, 4 in that order. With 3 observers, iv_ob_6, iv_ob_2 and iv_ob_7 light up.
			ImageView[] observer = new ImageView[8];
			observer[5] = (ImageView) convertView.findViewById(R.id.iv_ob_1);
			observer[1] = (ImageView) convertView.findViewById(R.id.iv_ob_2);
			observer[3] = (ImageView) convertView.findViewById(R.id.iv_ob_3);
			observer[7] = (ImageView) convertView.findViewById(R.id.iv_ob_4);
			observer[4] = (ImageView) convertView.findViewById(R.id.iv_ob_5);
			observer[0] = (ImageView) convertView.findViewById(R.id.iv_ob_6);
			observer[2] = (ImageView) convertView.findViewById(R.id.iv_ob_7);
			observer[6] = (ImageView) convertView.findViewById(R.id.iv_ob_8);						
			ImageView player_1 = (ImageView) convertView.findViewById(R.id.iv_player_1);
			ImageView player_2 = (ImageView) convertView.findViewById(R.id.iv_player_2);
			ImageView level_host = (ImageView) convertView.findViewById(R.id.iv_host_level);
			ImageView level_opp = (ImageView) convertView.findViewById(R.id.iv_opp_level);
			ImageView table_state = (ImageView) convertView.findViewById(R.id.iv_table_state);
			
			// Placeholder cell before TABLE_LIST, with every child hidden.
			if (m_table_num == 0)
			{
				ll_table.setVisibility(View.GONE);
				for (int j = 0; j < 8; j++)
				{
					observer[j].setVisibility(View.GONE);
				}						
				player_1.setVisibility(View.GONE);
				player_2.setVisibility(View.GONE);
				table_state.setVisibility(View.GONE);
				txt_tablename.setVisibility(View.GONE);
				txt_betmoney.setVisibility(View.GONE);
			}
			else
			{
				if (non_empty_tableid != null)
				{
					boolean is_empty = true;
					for (int i = 0; i < non_empty_tableid.length; i++)
					{
						// Finds the slot whose id matches this cell's table id, section*100 +
						// position.
						if (non_empty_tableid[i] == (Client.s_ThisUser.m_iSectionID * 100 + position))
						{
							// The host is drawn on player_2 and the opponent on player_1, each
							// with a level badge when seated.
							if (is_have_host[i] != -1)
							{
								player_2.setBackgroundResource(R.drawable.nguoichoi_do);
								level_host.setBackgroundResource(Utils.GetLevelImageResourceId(is_have_host[i], "room"));
								level_host.setVisibility(View.VISIBLE);
							}
							else
							{
								player_2.setBackgroundResource(R.drawable.ghe_do);
								level_host.setVisibility(View.INVISIBLE);
							}
							
							if (is_have_opp[i] != -1)
							{
								player_1.setBackgroundResource(R.drawable.nguoichoi_den);
								level_opp.setBackgroundResource(Utils.GetLevelImageResourceId(is_have_opp[i], "room"));
								level_opp.setVisibility(View.VISIBLE);
							}
							else
							{
								player_1.setBackgroundResource(R.drawable.ghe_den);
								level_opp.setVisibility(View.INVISIBLE);
							}
							// Icon rules: with both seats taken it shows the play variant when
							// tablestate is 1, else the idle one. With both seats and all observer
							// places empty it is hidden. Any other mix shows the idle variant.
							// chess_type 0 or 1 picks the icon set.
							if ((is_have_host[i] != -1) && (is_have_opp[i] != -1))
							{
								if (tablestate[i] == 1)
								{
									table_state.setVisibility(View.VISIBLE);
									if (chess_type[position] == 0)
									{
										table_state.setBackgroundResource(R.drawable.tablestate_cotuong_play);
									}
									else if (chess_type[position] == 1)
									{
										table_state.setBackgroundResource(R.drawable.tablestate_coup_play);
									}
								}
								else
								{
									table_state.setVisibility(View.VISIBLE);
									if (chess_type[position] == 0)
									{
										table_state.setBackgroundResource(R.drawable.tablestate_cotuong);
									}
									else if (chess_type[position] == 1)
									{
										table_state.setBackgroundResource(R.drawable.tablestate_coup);
									}
								}
							}
							else if ((is_have_host[i] == -1) && (is_have_opp[i] == -1) && (observer_num[i] <= 0))
							{
								table_state.setVisibility(View.INVISIBLE);
								if (chess_type[position] == 0)
								{
									table_state.setBackgroundResource(R.drawable.tablestate_cotuong);
								}
								else if (chess_type[position] == 1)
								{
									table_state.setBackgroundResource(R.drawable.tablestate_coup);
								}
							}
							else
							{
								table_state.setVisibility(View.VISIBLE);
								if (chess_type[position] == 0)
								{
									table_state.setBackgroundResource(R.drawable.tablestate_cotuong);
								}
								else if (chess_type[position] == 1)
								{
									table_state.setBackgroundResource(R.drawable.tablestate_coup);
								}
							}
							for (int j = 0; j < 8; j++)
							{
								if (j < observer_num[i])
								{
									observer[j].setBackgroundResource(R.drawable.khach_xem);
								}
								else
								{
									observer[j].setBackgroundResource(R.drawable.ghe_khach);
								}
							}
							
							// A table is full when both seats are taken and there are exactly 8
							// observers, one per observer view.
							if ((is_have_host[i] != -1) && (is_have_opp[i] != -1) && (observer_num[i] == 8))
							{
								table_is_full[position] = true;
							}
							else
							{
								table_is_full[position] = false;
							}
							is_empty = false;
							break;
						}
					}
					// No slot holds this table, so it is drawn empty, with every seat free and not
					// full.
					if (is_empty)
					{
						player_1.setBackgroundResource(R.drawable.ghe_den);
						player_2.setBackgroundResource(R.drawable.ghe_do);
						level_host.setVisibility(View.INVISIBLE);
						level_opp.setVisibility(View.INVISIBLE);
						table_state.setVisibility(View.INVISIBLE);
						if (chess_type[position] == 0)
						{
							table_state.setBackgroundResource(R.drawable.tablestate_cotuong);
						}
						else if (chess_type[position] == 1)
						{
							table_state.setBackgroundResource(R.drawable.tablestate_coup);
						}
						for (int j = 0; j < 8; j++)
						{
							observer[j].setBackgroundResource(R.drawable.ghe_khach);
						}
						table_is_full[position] = false;
					}
				}
				else
				{
					// No slot array yet, so the cell gets the same empty drawing.
					player_1.setBackgroundResource(R.drawable.ghe_den);
					player_2.setBackgroundResource(R.drawable.ghe_do);
					level_host.setVisibility(View.INVISIBLE);
					level_opp.setVisibility(View.INVISIBLE);
					table_state.setVisibility(View.INVISIBLE);
					if (chess_type[position] == 0)
					{
						table_state.setBackgroundResource(R.drawable.tablestate_cotuong);
					}
					else if (chess_type[position] == 1)
					{
						table_state.setBackgroundResource(R.drawable.tablestate_coup);
					}
					for (int j = 0; j < 8; j++)
					{
						observer[j].setBackgroundResource(R.drawable.ghe_khach);
					}
					table_is_full[position] = false;
				}
			    ll_table.setVisibility(View.VISIBLE);
			    txt_tablename.setText(position + 1 + "");
			    String s_betmoney;
			    // Bets of 100000 or more are shown in whole thousands, truncated: 250000 becomes
			    // 250 k and 123456 becomes 123 k. Smaller amounts are shown as they are.
			    if (betmoney[position] >= 100000)
			    	s_betmoney = String.valueOf(betmoney[position] / 1000) + " k";
			    else
			    	s_betmoney = String.valueOf(betmoney[position]);
			    txt_betmoney.setText(s_betmoney);
			    txt_betmoney.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
