/*
 * Runs the lobby screen of one game table, where players take the host seat, the opponent seat or
 * one of eight observer seats. init asks the server for the table's details and builds the layout
 * on the UI thread. HandleMessage then turns TABLE_INFO, PLAYER_INFO, ready-state, bet, time and
 * game-type messages into fields, and posts every widget change through runOnUiThread. Clicks on
 * seats, icons and dialogs send requests back with Client.SendMessage: chat, player info, kick,
 * friend requests, emotions, invites, seat changes and host options. A two-minute Timer that host
 * activity restarts sends an idle host back to the room, and a READY message passes the seat data
 * to a loading screen for the game.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.EllipsizingTextView;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Input;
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

public class Screen_Table extends OnlineScreen { 
    /**
     * Values stored in m_State: update moves NONE to WAITING on its first frame and HAD_INFO to
     * DONE, while HandleMessage sets GET_INFO on the first TABLE_INFO and HAD_INFO when a
     * GAME_TYPE message arrives.
     */
    enum TableState implements Screen.State {
        NONE,
        LOADING,
        WAITING,
        GET_INFO,
        HAD_INFO,
        DONE
    }
    /**
     * Each constant's ordinal is the action id given to a QuickAction item, and the click
     * listeners map it back with PlayerAction.values()[actionId], so item ids and handler cases
     * always come from this one enum.
     */
    enum PlayerAction implements Screen.State {
        INFO,
        CHAT,
        KICK,
        EMOTION,
        ADD_FRIEND,
        INVITE
    };
    
    /**
     * Lists the free users of the room from four parallel arrays that a FREE_USERS_IN_ROOM message
     * fills: names, ids, emotions and levels, all read at the same row index.
     */
    public class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With no list yet the adapter still reports one row, which getView draws blank, so
            // the ListView is never left empty.
            return m_user_list == null ? 1 :  m_user_list.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView, so both branches below set the visibility of
            // every child; otherwise a row blanked by the null case would stay hidden when reused
            // for a real user.
            if (convertView == null) {
                convertView = Game.s_instance.getLayoutInflater().inflate(R.layout.user_item, null);
            }
            TextView txt_username = ((TextView) convertView.findViewById(R.id.tv_username));
            TextView txt_userlevel = ((TextView) convertView.findViewById(R.id.tv_userlevel));
            ImageView img_emotion = (ImageView) convertView.findViewById(R.id.imgPlayerStatus);
            ImageView img_level = (ImageView) convertView.findViewById(R.id.img_Level);
            // Placeholder row: background and all four children are removed, leaving an empty,
            // undecorated line.
            if(m_user_list == null)
            {
	            convertView.setBackgroundDrawable(null);
	            txt_username.setVisibility(View.GONE);
	            txt_userlevel.setVisibility(View.GONE);
	            img_emotion.setVisibility(View.GONE);
	            img_level.setVisibility(View.GONE);
            }
            else
            {
	            // A real row shows the button background, the name, the emotion icon, and the
	            // level as both a title and an image; the image lookup gets "" as its second
	            // argument here, while the table seats pass "table".
	            convertView.setBackgroundResource(R.drawable.button);
	            txt_username.setText(m_user_list[position]);
	            img_emotion.setVisibility(View.VISIBLE);
	            img_emotion.setImageDrawable(Chat.GetEmotionDrawable(m_useremotionlist[position]));
	            txt_userlevel.setVisibility(View.VISIBLE);
	            txt_userlevel.setText(Utils.GetLevelTitle(m_userlevellist[position]));
	            img_level.setVisibility(View.VISIBLE);
	            img_level.setBackgroundResource(Utils.GetLevelImageResourceId(m_userlevellist[position], ""));
            }
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // The placeholder row has no item, so this returns null, in step with getCount
            // reporting one row for a null list.
            return m_user_list == null ? null : m_user_list[position];
        }
        
        @Override
        public long getItemId(int position) {
            // The placeholder row reports id -1; otherwise the user id at the same index as the
            // name is returned.
            return m_user_id_list == null ? -1 : m_user_id_list[position];
        }

    }
	
    /**
     * Seat of this user, set from TABLE_INFO to HOST, OPP or OBSERVERS; it gates the kick option,
     * the options icon and whether clicks restart the idle timer, and it stays null until the
     * first table update is painted.
     */
    private Cons.PosInTable  m_MyPos;
    private Dialog 			 m_dlgOption;
    Dialog			 m_List_User;
    private Dialog			 m_dlgEmotion;
    /**
     * Row last clicked in the free-user list; the quick-action handler reads this field when an
     * item is picked, not the position captured at click time, so it always acts on the most
     * recently clicked row.
     */
    private int              m_iChosenIndex;
    
    /**
     * Ten parallel records of player details, indexed alike and filled by PLAYER_INFO; a player_id
     * of -1 marks a free slot, and init sets all ten ids to -1 before any message is read.
     */
    int[] player_id;
    String[] player_username;
    boolean[] player_sex;
    long[] player_money;
    int[] player_joindate;
    int[][] player_rating;
    long[] player_exp;
    int[] player_win;
    int[] player_draw;
    int[] player_lose;
    int[] player_level;
    float[] player_ratingPoint;
    int[] player_emotion;
    private TextView name_host, level_host, money_host;
    private TextView name_opp, level_opp, money_opp;
    /**
     * Eight observer seats; index i of these widgets shows the observer held in ob_id_updated[i]
     * and ob_name_updated[i].
     */
    private TextView[] name_ob;
    private ImageView icon_host, img_host_ready,img_host_level,img_host_money;
    private ImageView icon_opp, img_opp_ready, img_opp_level, img_opp_money;
    private ImageView[] icon_ob;
    private ImageView  imgHostOptionsSet;
    private ImageView img_key;
    private RatingBar vote_host;
    private RatingBar vote_opp;
    /**
     * Seat lists from the last TABLE_INFO: index 0 is the host, index 1 the opponent and index 2
     * onward the observers, with id -1 marking an empty seat.
     */
    private int[] useridlist;
    private String[] usernamelist;
    
    /**
     * True until the first TABLE_INFO has been handled; while true that message copies the
     * observer lists outright and skips the vibration check, after which it merges them.
     */
    boolean is_first = true;
    /**
     * ob_id_updating holds the observer order sent by the server in the latest TABLE_INFO, while
     * ob_id_updated holds the order on screen, which is merged from it so that observers already
     * seated keep their seat index.
     */
    private int[] ob_id_updating;
    private String[] ob_name_updating;
    private int[] ob_id_updated;
    private String[] ob_name_updated;
    /**
     * Bet, ready flags, seat limit and table state as last reported by the server; the host
     * options dialog compares its input against betmoney, timepergame and m_iGameType so that only
     * changed values are sent.
     */
    private long betmoney;    
    private boolean ishostready;
    private boolean isoppready;
    private int max_user_in_table;
    private int[] userlevellist;
    private int[] useremotionlist;
    private String[] m_user_list;
    private int[] m_user_id_list;
    private int[] m_userlevellist;
    private int[] m_useremotionlist;
    private int tablestate;
    private int timepergame;
    private int observernum;
    private int m_iGameType;
    
    private TextView table_lable,table_value,room_lable,room_value;
    private View 				m_TableView;
    /**
     * Set in init from the screen width: 8 for widths below 600 pixels and 11 otherwise.
     */
    int length_username;
    
    /**
     * A seat click that moves this user records the target observer slot in index_change and the
     * id to place there in id_change, then raises is_change_position_in_table; the next TABLE_INFO
     * applies it through changePosition and clears the flag.
     */
    boolean is_change_position_in_table=false;
    /**
     * True when the number of occupied seats in the latest TABLE_INFO equals the number of filled
     * player records; only then are cached levels, money, emotions and ratings painted onto the
     * seats.
     */
    boolean is_change_position=false;
    int id_change = 0;
    int index_change = 0;
    /**
     * Until this is true, HandleMessage drops every protocol except TABLE_INFO, which sets it.
     */
    public  boolean   isHadInfo;
    /**
     * Two-minute idle timer for the host; when it expires while this user is host, update requests
     * a move back to the room, and setting it to null switches the check off.
     */
    private Timer m_timer = null;
    private boolean is_vibrate = false;

    QuickAction       m_QuickAction;
    
    /**
     * Static, so it outlives this screen; it is set to true when the idle timer moves the host out
     * of the table.
     */
    public static boolean is_not_action = false;
    
    /**
     * False while this user sits as host or opponent and is marked ready; the back key then shows
     * a popup instead of leaving the table.
     */
    public boolean   m_isCanGoOut;
    
    
    /**
     * Passes the touch to the superclass and only logs it here.
     */
    @Override
    public void OnTouch(Input.TouchEvent touchEvent) {
        super.OnTouch(touchEvent);
        Utils.Debug("OnTouch: touch");
    }

    /**
     * Builds and shows the popup menu for a clicked seat. For another user it offers chat, plus
     * add-friend unless the id is already in Client.s_FriendList; for this user it offers emotion;
     * info is always added; kick is added only when this user is host and the target is someone
     * else. Returns without a menu for an empty seat, which callers pass as a null name or id -1.
     */
    private void get_quickAction(final View v,final int userid,final String username)
	{
    	Utils.Debug("user name: " + username);
    	Utils.Debug("User id; " + userid);
		
		// Empty seats reach here as a null name or id -1, so no menu is built for them.
		if(username==null || userid ==-1) return;
		
		m_QuickAction = new QuickAction(m_TableView.getContext(),1);		
		
		
		if(!Client.s_ThisUser.m_Info.Username.equals(username))
		{
			// Neu khong phải là user đang đăng nhập
			m_QuickAction.addActionItem(new ActionItem(PlayerAction.CHAT.ordinal(), Text.pool[59], Game.s_instance.getResources().getDrawable(R.drawable.chat_friend)));

			// Linear scan by id; it stops at the first match, and a null friend list counts as
			// having no friends.
			boolean is_friend = false;
			FriendInfo[] friendlist = Client.s_FriendList;
			if(friendlist != null)
			{
				for(int i = 0;i < friendlist.length;i++)
					if(userid == friendlist[i].id)
					{
							is_friend = true;
							break;
					}
			}
			if(!is_friend)
				m_QuickAction.addActionItem(new ActionItem(PlayerAction.ADD_FRIEND.ordinal(), Text.pool[61], Game.s_instance.getResources().getDrawable(R.drawable.add_friend)));
		}
		else
		{
			m_QuickAction.addActionItem(new ActionItem(PlayerAction.EMOTION.ordinal(), Text.pool[191], Game.s_instance.getResources().getDrawable(R.drawable.popo67)));
		}
		m_QuickAction.addActionItem(new ActionItem(PlayerAction.INFO.ordinal(), Text.pool[62], Game.s_instance.getResources().getDrawable(R.drawable.user_online)));
		
		// Kick is offered only to the host, and never against the host's own name.
		if(m_MyPos == Cons.PosInTable.HOST && !Client.s_ThisUser.m_Info.Username.equals(username))
			m_QuickAction.addActionItem(new ActionItem(PlayerAction.KICK.ordinal(),Text.pool[174], Game.s_instance.getResources().getDrawable(R.drawable.del_friend)));
        
		m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {	  
				 // actionId is the ordinal given to the ActionItem above, so indexing values()
				 // recovers the same constant.
				 switch(PlayerAction.values()[actionId])
				 {
				 	case INFO:
				 	{
						// The flag is raised before the request is sent, so it is already set when
						// the PLAYER_INFO reply arrives.
						m_isPlayerInfo = true;
						Game.s_instance.ShowPopUp(null, Font.replaceWithValue(Text.pool[65], new String[]{username}), PopUpType.SHOW_STATUS, null,"GetPlayerInTableInfo");
						// The anonymous HashMap subclass with an instance initializer fills the
						// request parameters inline; serialVersionUID is declared because HashMap
						// is Serializable.
						Client.SendMessage(Protocol.GET_PLAYER_INFO,new HashMap<String, Object>()
		                {
							public static final long serialVersionUID = 1L;
		
							{
		                        put("userid",userid);
		                    }
		                });
						break;
                    }
					
					case CHAT:
					{					
						m_Chat.Show(username);
						break;
					}
					case KICK:
					{					
						// Only the target id is sent; the seat itself changes when the server
						// sends its next table messages.
						Client.SendMessage(Protocol.REQUEST_KICK,new HashMap<String, Object>()
		                {
							public static final long serialVersionUID = 1L;
		
							{
		                        put("userid",userid);
		                    }
		                });
						
						break;
					}
					case EMOTION:
					{
						// Builds the emotion picker on the UI thread: a grid of 48 cells labelled
						// "#1" to "#48", where a click sends the zero-based position as the new
						// emotion, so cell "#5" sends 4, and then closes the dialog.
						Game.s_instance.runOnUiThread(new Runnable(){
				            @Override
				            public void run() {
				                m_dlgEmotion = new Dialog(Game.s_instance, R.style.DialogSlideAnim);                
				                m_dlgEmotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
				                m_dlgEmotion.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				                m_dlgEmotion.setContentView(R.layout.emotion);
	
				                GridView gridView = (GridView)m_dlgEmotion.findViewById(R.id.gridView1);
				                String[] smileyText = new String[48];
				                for(int i=0;i<48;++i)
				                	smileyText[i] = "#"+(i+1);
				                gridView.setAdapter(new Chat.ImageAdapter(Game.s_instance, smileyText));  
				                
				                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					                    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					                    	Client.SendMessage(Protocol.REQUEST_CHANGE_EMOTION,new HashMap<String, Object>()
					                        {
												public static final long serialVersionUID = 1L;

												{
					                                put("emotion",position);
					                            }
				                             });
					                    	m_dlgEmotion.cancel();
					                    }
					            });
				                
				                m_dlgEmotion.show();   
				            }
						});	
						break;
					}
					case ADD_FRIEND:
					{						
						// id_of_add_friend keeps the last user a friend request or an invite was
						// sent to; a second request to that same id shows an error popup and
						// returns without sending, and the invite path in the user list shares
						// this guard.
						if(id_of_add_friend == userid)
						{	
							Game.s_instance.ShowPopUp(Text.pool[61], Text.pool[496], PopUpType.SHOW_INFO, PopUpTitle.ERROR, "cancel");
							return;
						}
						id_of_add_friend = userid;
						Game.s_instance.ShowPopUp(Text.pool[61], Font.replaceWithValue(Text.pool[194], new String[]{username}), PopUpType.SHOW_INFO, PopUpTitle.INFO, "waitingfeedback");					
						// Pauses for 1000 ms after the waiting popup is shown and before the
						// request goes out.
						Utils.Sleep(1000);
						Client.SendMessage(Protocol.REQUEST_ADD_FRIEND,new HashMap<String, Object>()
		                {
							public static final long serialVersionUID = 1L;
		
							{
		                        put("friendid",userid);
		                        put("friendname",username);
		                    }
		                });
						
						break;
					}
				 }
			}
		});

		// The menu is anchored to the clicked seat view.
		m_QuickAction.show(v);
	}   

    /**
     * Opens a full-screen dialog where the host edits bet money, minutes per game and game type.
     * Fields start from betmoney, timepergame converted to minutes and m_iGameType; OK validates
     * the input and sends a request only for each value that changed, and both OK and Cancel
     * restart the idle timer.
     */
    private void get_HostOptionsSet()
    {    	   
        m_dlgOption = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
        m_dlgOption.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_dlgOption.getWindow().setBackgroundDrawable(new ColorDrawable(0));      
       
        Rect displayRectangle = new Rect();
        Window window = Game.s_instance.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        m_dlgOption.setContentView(R.layout.host_options_dialog);       
        TextView title=(TextView)m_dlgOption.findViewById(R.id.tv_title);
        title.setText(Text.pool[149]);
        
        TextView tv_betmoney =(TextView)m_dlgOption.findViewById(R.id.tv_bet_money);
        tv_betmoney.setText(Text.pool[179]+":");
        
        TextView tv_typechess=(TextView)m_dlgOption.findViewById(R.id.tv_typechess);
        tv_typechess.setText(Text.pool[180]+":");
        
        TextView tv_time=(TextView)m_dlgOption.findViewById(R.id.tv_time);
        tv_time.setText(Text.pool[178]+":");
       
        TextView tv_minutes=(TextView)m_dlgOption.findViewById(R.id.tv_minutes);
        tv_minutes.setText(Text.pool[177]); 
        
        final TextView tv_error=(TextView)m_dlgOption.findViewById(R.id.tv_error);

        final EditText et_money=(EditText)m_dlgOption.findViewById(R.id.et_bet_money);
        et_money.setText(betmoney+"");

        // m_iSectionID packs room and table as room*100 + table index, so 305 means room 3 and
        // index 5; in room 0 the bet field is read-only.
        if(Client.s_ThisUser.m_iSectionID/100 == 0)
        	et_money.setEnabled(false);
        
        final EditText et_time=(EditText)m_dlgOption.findViewById(R.id.et_time);
        // timepergame is held in seconds and edited in minutes, so 600 shows as "10".
        et_time.setText((timepergame/60)+"");
        
        RadioGroup radioGroup1=(RadioGroup)m_dlgOption.findViewById(R.id.radioGroup1);
        RadioButton rb_typechess1=(RadioButton)m_dlgOption.findViewById(R.id.radio_type1);
        rb_typechess1.setText(Text.pool[183]);
        RadioButton rb_typechess2=(RadioButton)m_dlgOption.findViewById(R.id.radio_type2);
        rb_typechess2.setText(Text.pool[184]);
        
        // Clearing first and then checking one button leaves exactly one choice selected: type 0
        // selects the first button and any other value selects the second.
        radioGroup1.clearCheck();
        if(m_iGameType == 0)
        {
        	rb_typechess1.setChecked(true);

        }else
        {
        	rb_typechess2.setChecked(true);
        }
        rb_typechess1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
        
        rb_typechess2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
        
        /**
         * bt_OK
         */
        Button bt_OK=(Button)m_dlgOption.findViewById(R.id.bt_ok);       
        // Validates the fields and, when they pass, sends requests only for the values that differ
        // from those the server last reported, then closes the dialog.
        bt_OK.setOnClickListener(new android.view.View.OnClickListener() {                      

        	@Override
			public void onClick(View v) {
        		// Each stays -1 when its field is empty, so the range check below rejects an empty
        		// field just as it rejects bad text.
        		long bet_money;
        		int time;
				
        		try {
        			if(et_money.getText().toString().length()>0)        		
        				bet_money= Long.parseLong(et_money.getText().toString());
        			else
        				bet_money = -1;
        		
        			if(et_time.getText().toString().length()>0)
        				time= Integer.parseInt(et_time.getText().toString());
        			else
        				time = -1;
        		} catch (NumberFormatException e) {
        			// Text that is not a number that fits is refused as an empty field is.
        			tv_error.setVisibility(View.VISIBLE);
        			tv_error.setText(Text.pool[185]);
        			return;
        		}
				
				// The button is looked up again at click time so the current choice is read, not
				// the one set when the dialog opened.
				RadioButton rb_typechess2=(RadioButton)m_dlgOption.findViewById(R.id.radio_type2);
				
				int gametype;
				
				if(rb_typechess2.isChecked())
					gametype = 1;
				else
					gametype = 0;
				
				// An empty field parses to -1 and is rejected here.
				if(bet_money<0 || time<0)
				{
					tv_error.setVisibility(View.VISIBLE);
					tv_error.setText(Text.pool[185]);	
				}
				else 
					if(time>30 || time<5) 
					{
						// The minutes must lie within 5 to 30 inclusive; 4 or 31 shows an error
						// and keeps the dialog open.
						if(time>30 || time<5) 
						{
							tv_error.setVisibility(View.VISIBLE);
							tv_error.setText(Text.pool[187]);	
						}
					}
					else    
					{					
						// Reached only with a bet of zero or more and minutes within 5 to 30; the
						// time is sent in seconds, so 30 minutes goes out as 1800 unless it equals
						// timepergame.
						if(time*60!=timepergame)
						{
				    		Client.SendMessage(Protocol.REQUEST_TIME_PER_GAME,new HashMap<String, Object>()
	                        {
	        							public static final long serialVersionUID = 1L;

	        							{
	                                put("timepergame",time*60);
	                            }
				             });  
						}
						// Game type 1 comes from the second radio button and 0 from the first; it
						// is sent only when it differs from m_iGameType.
						if(gametype!=m_iGameType)
	                	{
							Client.SendMessage(Protocol.REQUEST_GAME_TYPE,new HashMap<String, Object>()
                            {
        							public static final long serialVersionUID = 1L;

        							{
                                put("gametype",gametype);
                            }
			                });
							
	                	}
						if(bet_money!=betmoney)
						{
							Client.SendMessage(Protocol.REQUEST_BET_MONEY,new HashMap<String, Object>()
                            {
        							public static final long serialVersionUID = 1L;

        							{
                                put("betmoney",bet_money);
                            }
			                });
						}
						
						// The error line is cleared before closing, and cancel() fires the cancel
						// listener that makes the options icon clickable again.
						tv_error.setText("");
						tv_error.setVisibility(View.INVISIBLE);	
						m_dlgOption.cancel();	
					}	
				   // Runs after every OK click, whether or not validation passed, so each attempt
				   // restarts the host's two-minute idle countdown.
				   m_timer = new Timer(120000); 				
				}
        } );                
        
        /**
         * bt_Cancel
         */
        Button bt_Cancel= (Button)m_dlgOption.findViewById(R.id.bt_cancel);
      
        // Closing through cancel() also re-enables the options icon through the cancel listener,
        // and restarts the idle timer.
        bt_Cancel.setOnClickListener(new android.view.View.OnClickListener() {                      
            @Override
            public void onClick(View v) {
            	m_dlgOption.cancel();
            	m_timer = new Timer(120000); 
            }                
        } );               
        // A copy of the window attributes sized to fill the screen; it is applied only after
        // show() below.
        WindowManager.LayoutParams   params = new WindowManager.LayoutParams();
        params.copyFrom(m_dlgOption.getWindow().getAttributes());

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        
        // The options icon stops being clickable when it opens this dialog, so that a second
        // dialog can't be stacked; every cancel() path turns it back on.
        m_dlgOption.setOnCancelListener(new DialogInterface.OnCancelListener() {
        	public void onCancel(DialogInterface dialog)
        	{
        		imgHostOptionsSet.setClickable(true);
        	}
        });  
        
        m_dlgOption.show();
        // Size and full-screen flag are set after show(), once the dialog window exists.
        m_dlgOption.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        m_dlgOption.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }   

    /**
     * Builds a dialog listing the free users of the room from the m_user_* arrays and shows it; it
     * runs on the UI thread from the FREE_USERS_IN_ROOM handler, and each call creates a new
     * Dialog. A clicked row opens a menu to invite that user to this table, chat with them or ask
     * for their details.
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

        // With no id list no adapter is attached, so the list stays empty and only the title with
        // a count of 0 is shown.
        if (m_user_id_list != null)
		{
	        ListView UserList = (ListView) m_List_User.findViewById(R.id.FriendList);
			UserAdapter adapter = new UserAdapter();
			UserList.setAdapter(adapter);
	
			UserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,final int position, long id) {
				// The index is stored before the menu opens; the menu handler reads m_iChosenIndex
				// again when an item is chosen.
				m_iChosenIndex = position;

				v.startAnimation(Utils.GetFlashAnimation());
				m_QuickAction = new QuickAction(m_TableView.getContext(),1);	
				m_QuickAction.addActionItem(new ActionItem(PlayerAction.INVITE.ordinal(),Text.pool[204], Game.s_instance.getResources().getDrawable(R.drawable.to)));
				m_QuickAction.addActionItem(new ActionItem(PlayerAction.CHAT.ordinal(), Text.pool[59], Game.s_instance.getResources().getDrawable(R.drawable.chat_friend)));
		        m_QuickAction.addActionItem(new ActionItem(PlayerAction.INFO.ordinal(), Text.pool[62], Game.s_instance.getResources().getDrawable(R.drawable.user_online)));
		        
				m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction quickAction, int pos, int actionId) {	  
						 switch(PlayerAction.values()[actionId])
						 {
						 	case INFO:
						 	{
								m_isPlayerInfo = true;
								// Uses the caller name "GetPlayerInRoomInfo", unlike the seat
								// menu, which uses "GetPlayerInTableInfo".
								Game.s_instance.ShowPopUp(null, Font.replaceWithValue(Text.pool[65], new String[]{m_user_list[m_iChosenIndex]}), PopUpType.SHOW_STATUS, null,"GetPlayerInRoomInfo");
								Client.SendMessage(Protocol.GET_PLAYER_INFO,new HashMap<String, Object>()
				                {
									public static final long serialVersionUID = 1L;
				
									{
				                        put("userid",m_user_id_list[m_iChosenIndex]);
				                    }
				                });
								break;
						 	}
							case CHAT:
							{					
								// The list dialog is closed before the chat opens.
								m_List_User.cancel();
								m_Chat.Show(m_user_list[m_iChosenIndex]);
								break;
							}
							case INVITE:
							{		
								// Shares the id_of_add_friend guard with friend requests, so a
								// user who already got an invite or friend request from here gets
								// no second one, and an error popup is shown instead.
								if(id_of_add_friend == m_user_id_list[m_iChosenIndex])
								{
									Game.s_instance.ShowPopUp(Text.pool[204], Text.pool[497], 
												PopUpType.SHOW_INFO, PopUpTitle.ERROR, "cancel");
										
									return;
								}
								id_of_add_friend = m_user_id_list[m_iChosenIndex];
								Client.SendMessage(Protocol.INVITE,new HashMap<String, Object>()
				                {
									public static final long serialVersionUID = 1L;
				
									{
				                        // The invite carries the sender's id and name, the target
				                        // id and this user's whole section id as the table id, for
				                        // example 305.
				                        put("fromid",Client.s_ThisUser.m_Info.ID);
				                        put("fromname",Client.s_ThisUser.m_Info.Username);
				                        put("toid",m_user_id_list[m_iChosenIndex]);
				                        put("tableid",Client.s_ThisUser.m_iSectionID);
				                    }
				                });
								
								break;
							}
						 }
					}
				});

				m_QuickAction.show(v);
			}
			});
    
		}		
        
        TextView txtUserListTitle = (TextView) m_List_User.findViewById(R.id.txtFriendListTitle);									
        ImageView img = (ImageView) m_List_User.findViewById(R.id.imageView1);
		img.setImageResource(R.drawable.icon_list_player);
        // The title shows the user count in brackets, and 0 when no list arrived.
        if (m_user_id_list == null) {
		    txtUserListTitle.setText(Text.pool[169] + " (0)");
		} else {
		    txtUserListTitle.setText(Text.pool[169] + " (" + m_user_id_list.length + ")");
		}
        
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(m_List_User.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        
        if(!m_List_User.isShowing())
        	m_List_User.show(); 

        // Closes the popup Game is showing once the list appears.
        Game.s_instance.EndPopUp();
        
        m_List_User.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        m_List_User.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);        
    }
    /**
     * Starts the screen: it asks the server for this table's details and shows a loading popup
     * whose caller name "cancel_loading" lets OnPopUpEnd leave the table when it closes. The
     * layout is inflated and the widget fields are filled inside a UI-thread Runnable, while the
     * data arrays and helper objects are created on the calling thread. It ends with state NONE
     * and isHadInfo false, so HandleMessage ignores everything until a TABLE_INFO arrives.
     */
    @Override
    public void init()
    {
        super.init();
        
        m_isCanGoOut = true;
        Client.SendMessage(Protocol.GET_TABLE_INFO_FOR_COMING_PLAYER,null);
        Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null,"cancel_loading");
        
        // Pauses 500 ms after the request and popup before posting the layout work.
        Utils.Sleep(500);
        Game.s_instance.runOnUiThread(new Runnable() {          
            @Override
            public void run() 
            {                      
            	// Widths below 320, 480 and 600 all give 8; only widths of 600 or more give 11.
            	if (Game.s_iSCREEN_W < 320) {
            		length_username = 8;
            	}
            	else if (Game.s_iSCREEN_W < 480) {
            		length_username = 8;
            	}
            	else if (Game.s_iSCREEN_W < 600) {
            		length_username = 8;
            	}else 
            		length_username = 11;
			
            	m_TableView   = Game.s_instance.getLayoutInflater().inflate(R.layout.table, null);
	            
	            // The inflated table view is added to the activity and also stored as
	            // m_OnlineView, so that code working on m_OnlineView uses this layout.
	            Game.s_instance.AddLayout(m_TableView);
	            m_OnlineView = m_TableView;
	
	            icon_ob = new ImageView[8];
	            icon_ob[0] = (ImageView) Game.s_instance.findViewById(R.id.icon_ob1);
	            icon_ob[1] = (ImageView) Game.s_instance.findViewById(R.id.icon_ob2);
	            icon_ob[2] = (ImageView) Game.s_instance.findViewById(R.id.icon_ob3);
	            icon_ob[3] = (ImageView) Game.s_instance.findViewById(R.id.icon_ob4);
	            icon_ob[4] = (ImageView) Game.s_instance.findViewById(R.id.icon_ob5);
	            icon_ob[5] = (ImageView) Game.s_instance.findViewById(R.id.icon_ob6);
	            icon_ob[6] = (ImageView) Game.s_instance.findViewById(R.id.icon_ob7);
	            icon_ob[7] = (ImageView) Game.s_instance.findViewById(R.id.icon_ob8);
	
	            name_ob = new TextView[8];
	            name_ob[0] = (TextView) Game.s_instance.findViewById(R.id.name_ob1);
	            name_ob[1] = (TextView) Game.s_instance.findViewById(R.id.name_ob2);
	            name_ob[2] = (TextView) Game.s_instance.findViewById(R.id.name_ob3);
	            name_ob[3] = (TextView) Game.s_instance.findViewById(R.id.name_ob4);
	            name_ob[4] = (TextView) Game.s_instance.findViewById(R.id.name_ob5);
	            name_ob[5] = (TextView) Game.s_instance.findViewById(R.id.name_ob6);
	            name_ob[6] = (TextView) Game.s_instance.findViewById(R.id.name_ob7);
	            name_ob[7] = (TextView) Game.s_instance.findViewById(R.id.name_ob8);
	            
	            // All eight observer seats start with no name and the empty-chair image until the
	            // first TABLE_INFO paints them.
	            for(int i=0;i<8;++i)        
	            {	
	            	name_ob[i].setText("");
	            	icon_ob[i].setImageResource(R.drawable.ghe_khach_to);
	            }	               
	            
	            name_opp = (TextView) Game.s_instance.findViewById(R.id.name_opp);
	            level_opp = (TextView) Game.s_instance.findViewById(R.id.level_opp);
	            money_opp = (TextView) Game.s_instance.findViewById(R.id.money_opp);
	            icon_host = (ImageView) Game.s_instance.findViewById(R.id.icon_host);
	            
	            img_host_ready = (ImageView) Game.s_instance.findViewById(R.id.img_host_ready);
	            img_host_level = (ImageView) Game.s_instance.findViewById(R.id.img_host_level);
	            img_host_money = (ImageView) Game.s_instance.findViewById(R.id.img_host_money);
	            vote_host = (RatingBar) Game.s_instance.findViewById(R.id.rtVote_host);
	
	            name_host = (TextView) Game.s_instance.findViewById(R.id.name_host);
	            level_host = (TextView) Game.s_instance.findViewById(R.id.level_host);
	            money_host = (TextView) Game.s_instance.findViewById(R.id.money_host);
	            icon_opp = (ImageView) Game.s_instance.findViewById(R.id.icon_opp);
	            img_opp_ready = (ImageView) Game.s_instance.findViewById(R.id.img_opp_ready);
	            img_opp_level = (ImageView) Game.s_instance.findViewById(R.id.img_opp_level);
	            img_opp_money = (ImageView) Game.s_instance.findViewById(R.id.img_opp_money);
	            
	            vote_opp = (RatingBar) Game.s_instance.findViewById(R.id.rtVote_opp);
	
	            table_lable = (TextView) Game.s_instance.findViewById(R.id.table_label);
	            table_value = (TextView) Game.s_instance.findViewById(R.id.table_value);
	            
	            room_lable = (TextView) Game.s_instance.findViewById(R.id.room_lable);
	            room_value = (TextView) Game.s_instance.findViewById(R.id.room_value);
	            
	            final ImageView imgChat = (ImageView) Game.s_instance.findViewById(R.id.imgChat);
	            final ImageView imgFriend = (ImageView) Game.s_instance.findViewById(R.id.imgFriend);
                imgHostOptionsSet = (ImageView) Game.s_instance.findViewById(R.id.img_hostoptionsset);
                img_key = (ImageView) Game.s_instance.findViewById(R.id.img_key);
	            
	            EllipsizingTextView txtMessage = (EllipsizingTextView) Game.s_instance.findViewById(R.id.txtMessage);
	            txtMessage.setMaxLines(2);
	            txtMessage.setEllipsize(TextUtils.TruncateAt.END);
	            
	            // Gives the message bar the emotion list so it can show emotions inside text.
	            txtMessage.EnableEmotion(Chat.GetEmotionList());
	            
	            // khai bao su kien khi click
	            imgHostOptionsSet.setOnClickListener(new View.OnClickListener() 
	            {     
	            	@Override	
	                    public void onClick(View v) 
	                    {
	            		imgHostOptionsSet.startAnimation(Utils.GetFlashAnimation());
	            		
	            		imgHostOptionsSet.setClickable(false);
	            		
	            		if(!isoppready)
	            		{
	            			get_HostOptionsSet();
	            		}
	            		else
	            		{
	            			Game.s_instance.ShowPopUp(Text.pool[149], Text.pool[176], PopUpType.SHOW_INFO, PopUpTitle.INFO,"notoptionset");
	            		}
	            		m_timer = new Timer(120000);
	                    }
	    		});
	
	            ImageView imgOption = (ImageView) Game.s_instance.findViewById(R.id.imgOption);
	            // The options, chat, friend and connection icons restart the idle timer only when
	            // this user is host, because only the host is subject to it.
	            imgOption.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					v.startAnimation(Utils.GetFlashAnimation());
					
					getQuickAction_Options(v);	
					if(m_MyPos == Cons.PosInTable.HOST)
						m_timer = new Timer(120000);					
					}
	            });
	            imgChat.setOnClickListener(new View.OnClickListener() {
		    		
				public void onClick(View v) 
				{
						imgChat.startAnimation(Utils.GetFlashAnimation());
					m_Chat.Show();
					if(m_MyPos == Cons.PosInTable.HOST)
						m_timer = new Timer(120000);					}
					});
	            imgFriend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						imgFriend.startAnimation(Utils.GetFlashAnimation());
					// Friend statuses are refreshed only when a list exists and its first id isn't
					// -1, a list whose first entry has id -1 being treated as empty; the state is
					// set to UPDATING and the panel is notified before it is shown.
					if(Client.s_FriendList != null)
					{
						if(Client.s_FriendList[0].id != -1)
						{
							Client.SendMessage(Protocol.GET_FRIEND_STATUS);                    
							Client.s_FriendState = Client.FriendState.UPDATING;
							m_Friend.notifyFriendListUpdated();
						}
					}
		    		m_Friend.Show();
				if(m_MyPos == Cons.PosInTable.HOST)
					m_timer = new Timer(120000);					}
					});
	            ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
	            // The connection icon is picked from the ping category: green, yellow or red; any
	            // other value leaves the image from the layout.
	            switch(Utils.GetPingType(Client.GetPingTime()))
	            {
	            	case Color.GREEN:        imgConnect.setImageResource(R.drawable.ketnoi_xanh); 	break;
	            	case Color.YELLOW:       imgConnect.setImageResource(R.drawable.ketnoi_vang);	break;
	            	case Color.RED:          imgConnect.setImageResource(R.drawable.ketnoi_do);		break;	
	            }
	            // Saved so that update can tell when the ping category changes and the connection
	            // icon can show the value in ms.
	            m_iCurrPingTime = Client.s_iPingTime;                   
	            imgConnect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
						v.startAnimation(Utils.GetFlashAnimation());
						get_quickAction_Message(v,m_iCurrPingTime+" ms",Cons.MessageType.INFO);
				if(m_MyPos == Cons.PosInTable.HOST)
					m_timer = new Timer(120000);					}
					});
	            LinearLayout ll_opp = (LinearLayout) Game.s_instance.findViewById(R.id.ll_opp);
	            LinearLayout ll_table = (LinearLayout) Game.s_instance.findViewById(R.id.ll_table);
	            LinearLayout ll_host = (LinearLayout) Game.s_instance.findViewById(R.id.ll_host);
	
	            ll_opp.setVisibility(View.VISIBLE);
	            ll_table.setVisibility(View.VISIBLE);
	            ll_host.setVisibility(View.VISIBLE);
            }
        });
        
        
        // Eight slots for the observer seats and ten records for players, one each for host and
        // opponent plus eight observers; every player_id starts at -1 so all ten record slots are
        // free.
        ob_id_updated = new int[8];
        ob_name_updated = new String[8];
        ob_id_updating = new int[8];
        ob_name_updating = new String[8];
        player_id = new int[10];
        player_username = new String[10];
        player_sex = new boolean[10];
        player_money = new long[10];
        player_joindate = new int[10];
        player_rating = new int[10][];
        player_exp = new long[10];
        player_win = new int[10];
        player_draw = new int[10];
        player_lose = new int[10];
        player_level = new int[10];
        player_ratingPoint = new float[10];
        player_emotion = new int[10];
        
        for(int i = 0;i < player_id.length;i++)
        	player_id[i] = -1;        
        
		
		m_Chat          = new Chat();
		m_SendMessage   = new SendMessage();
		// The friend panel gets the chat and send-message helpers made just above.
		m_Friend        = new Friend(m_Chat,m_SendMessage);

		// With state NONE and isHadInfo false, the first TABLE_INFO is the message that starts the
		// screen's data flow.
		m_State = TableState.NONE;
		m_isClosing = false;
		m_iInitState = k_iINIT_DONE;
		
		isHadInfo = false;
    }    
  
    /**
     * Runs each frame: it repaints the connection icon when the ping category changes, sends an
     * idle host back to the room once the two-minute timer expires, and advances m_State.
     */
    @Override
    public void update(float deltaTime){
    	synchronized(m_State)
    	{
	        super.update(deltaTime);
	        // Categories are compared rather than raw times, so moving from 40 ms to 60 ms within
	        // the same colour posts nothing.
	        if(Utils.GetPingType(Client.GetPingTime()) != Utils.GetPingType(m_iCurrPingTime))
	            Game.s_instance.runOnUiThread(new Runnable() {          
	                @Override
	                public void run() 
	                {
	                    ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
	                    if(imgConnect != null)
	                    {
	                        switch(Utils.GetPingType(Client.GetPingTime()))
	                        {
	                            case Color.GREEN:        imgConnect.setImageResource(R.drawable.ketnoi_xanh);  break;
	                            case Color.YELLOW:       imgConnect.setImageResource(R.drawable.ketnoi_vang);  break;
	                            case Color.RED:          imgConnect.setImageResource(R.drawable.ketnoi_do);    break; 
	                        }
	                    }
	                    return;                     
	                }
	            });
	        // The current ping is stored after the comparison, so the next frame compares against
	        // it.
	        m_iCurrPingTime = Client.s_iPingTime;
	        //Time Action > 2phut bo tu
	        if(m_timer != null && m_timer.TimerExpired() && m_MyPos == Cons.PosInTable.HOST) 
        		Game.s_instance.runOnUiThread(new Runnable() {          
                    @Override
                    public void run() 
                    {
                    	m_timer = null;
                    	is_not_action = true;
                    	Client.SendMessage(Protocol.REQUEST_MOVE_SECTION,new HashMap<String, Object>()
                        {
                            public static final long serialVersionUID = 1L;
                            {
                                put("section",Section.ROOM.ordinal());
                                put("sectionID",Client.s_ThisUser.m_iSectionID/100);
                            }
                        });
                    }
                });
    		
	        // NONE becomes WAITING on the first frame; HAD_INFO, set when GAME_TYPE arrives,
	        // becomes DONE; other states are left unchanged.
	        switch((TableState) m_State)
	        {
		        case NONE:
		        {
		        	m_State = TableState.WAITING;
		        	break;
		        }
		        case HAD_INFO:
		        {
		        	m_State = TableState.DONE;
		        }
	        }
	      
    	}
    }

    /**
     * Places id in observer slot i and then clears the first other slot that holds the same id, so
     * the user shows up once. Example: this user, id 42, sits in slot 5 and picks slot 2; slot 2
     * gets 42, the scan skips j=2, finds 42 at j=5 and empties it. A non -1 id always gets this
     * user's own name, since seat clicks only move this user.
     */
    private void changePosition(int i, int id){
	        ob_id_updated[i] = id;
	        if(id != -1){
	                ob_name_updated[i] = Client.s_ThisUser.m_Info.Username;
	        }
	        else{
	                ob_name_updated[i] = null;
	        }
	        for(int j=0;j<ob_id_updated.length;j++)
	        {
	        	if(id == ob_id_updated[j]){
	        		if(i==j) continue;
	        		ob_id_updated[j] = -1;
	                ob_name_updated[j] = null;
	                break;
	        	}
	        }
    }
	
    /**
     * Lets the superclass handle the message first, then handles the table protocols below; each
     * handled case returns true and any other protocol returns false. Widget work is posted with
     * runOnUiThread, while fields are updated on the thread that calls this method.
     */
    public boolean HandleMessage(IMessage msg) 
    {
			if(super.HandleMessage(msg))
		        return true;             
		    else
		    {
                final Protocol protocol = msg.GetProtocol();       
                final HashMap<String, Object> params = msg.GetParam();
                Utils.Debug(protocol+"");
                // Before the first TABLE_INFO every other protocol is reported as handled and
                // dropped, so nothing is painted before the seats are known.
                if(!isHadInfo)
                	if(protocol == Protocol.TABLE_INFO)
                	{
                		m_State = TableState.GET_INFO;
                		isHadInfo = true;
                	}
                	else
                		return true;
                switch(protocol)
                {
                	// Frees the record of the leaving user, resetting numbers to -1 and the name
                	// and ratings to null so the slot can be reused by PLAYER_INFO; the seats
                	// themselves are redrawn from TABLE_INFO.
                	case USER_OUT:
                    {
                        int user_id = (Integer) params.get("userid");
                        
                        for(int i = 0;i < 10;i++)
                        {    
                                if(player_id[i] != user_id)
                                        continue;
                                //found
                                player_id[i] = -1;
                                player_level[i] = -1;
                                player_money[i] = -1;
                                player_username[i] = null;
                                player_sex[i] = true;
                                player_joindate[i] = -1;
                                player_rating[i] = null;
                                player_exp[i] = -1;
                                player_win[i] = -1;
                                player_draw[i] = -1;
                                player_lose[i] = -1;
                                player_ratingPoint[i] = -1;
                                player_emotion[i] = -1;
                                break;
                        }  
                        return true;
                    }
                	// Shows a chat bubble over the sender's seat: the host, then the opponent, and
                	// otherwise every observer slot whose name matches and whose id isn't -1.
                	case PUBLIC_CHAT:
		            {	
		                 final String chat_content = (String) params.get("content");
		                 final String chat_fromname = (String) params.get("fromname");
		                 
		                 Game.s_instance.runOnUiThread(new Runnable() {
		               	  @Override
		                        public void run() 
		                        {           	  
		                       	  if(chat_fromname.equals(usernamelist[0]))
		                       	  {
		                       		get_quickAction_Message(icon_host, Preprocess(chat_content),Cons.MessageType.PUBLIC);
		                       	  }
		                       	  else
		                       	  if(chat_fromname.equals(usernamelist[1]))
		                       	  {
		                       		get_quickAction_Message(icon_opp, Preprocess(chat_content),Cons.MessageType.PUBLIC);
		                       	  }
		                       	  else
		                       	  if (usernamelist.length >=2)
		                       	  {         
		                       		  for(int i=0; i<ob_name_updated.length; i++)
		                       		  {      	
		                       			  if(chat_fromname.equals(ob_name_updated[i]) && ob_id_updated[i]!=-1)
		                       			  {  
		                       				   get_quickAction_Message(icon_ob[i], Preprocess(chat_content),Cons.MessageType.PUBLIC);
		                       			  }		                       			  
		                       		  }
		                       	  }
		                        }
		                 }); 	
		             return true;
		            }                                                     
					// The four arrays are assigned inside the UI-thread Runnable, right before the
					// dialog is built, so the adapter reads them on the same thread that set them.
					case FREE_USERS_IN_ROOM:
					{
							Game.s_instance.runOnUiThread(new Runnable() {          
				                @Override
				                public void run() 
				                {					
									m_user_list = (String[]) params.get("usernamelist");
									m_user_id_list = (int[]) params.get("useridlist");
									m_useremotionlist = (int[]) params.get("useremotionlist");
									m_userlevellist =(int[]) params.get("userlevellist");
									create_ListUser_Dialog();										
							   }
							}); 				  		    		    
		             return true;
					}
                    // Rebuilds the seat model from the server's lists, merges the observers into
                    // stable seat slots, applies any pending seat change of this user, then
                    // repaints host, opponent and observer seats on the UI thread with click
                    // handlers that match each seat's state.
                    case TABLE_INFO:
                    {
                            int[] temp = (int[]) params.get("useridlist");
							// After the first update the device vibrates for 300 ms when the host
							// or opponent id changed to someone who is neither this user nor
							// empty, and s_isVibrate is on. Example: old list [7,-1], new [7,9],
							// this user 7: slot 1 changed to 9, so it vibrates.
							if(!is_first)
							{
								if(((useridlist[0] != temp[0] && temp[0] != Client.s_ThisUser.m_Info.ID && temp[0] != -1)
										|| (useridlist[1] != temp[1] && temp[1] != Client.s_ThisUser.m_Info.ID && temp[1] != -1))
										// Neu co nguoi moi vao
										&& s_isVibrate)
								{
									Vibrator v = (Vibrator) Game.s_instance.getSystemService(Context.VIBRATOR_SERVICE);
									v.vibrate(300);
								}
							}
							    // useridlist is replaced only after the comparison above, which
							    // needs the previous list.
							    useridlist = temp;
                                max_user_in_table = (Integer) params.get("max_user_in_table");
                                usernamelist = (String[]) params.get("usernamelist");
                                tablestate = (Integer) params.get("tablestate");
                                
                                // Occupied seats are compared with filled player records; for
                                // example three seats and three records set is_change_position,
                                // but three seats with only two records clear it, and the cached
                                // details are not painted until that PLAYER_INFO arrives.
                                int count_in_userlist = 0;
                                int count_in_playerlist = 0;
                                for(int i=0;i<useridlist.length;i++)
                                {
                                	if(useridlist[i]!=-1)
                                	{
                                		count_in_userlist++;
                                	}
                                }
                                for(int i=0;i<player_id.length;i++)
                                {
                                	if(player_id[i]!=-1)
                                	{
                                		count_in_playerlist++;
                                	}
                                	
                                }
                                if(count_in_playerlist == count_in_userlist)
                                {
                                        is_change_position = true;
                                }
                                else
                                {
                                        is_change_position = false;
                                }
                                Utils.Debug("TABLE SCREEN - is_change_position = " + is_change_position);
                                
                                int i;
                                // Observers are taken from index 2 onward of the server list into
                                // eight slots and padded with -1 and null; a list of length 4
                                // fills slots 0 and 1 and leaves 2 to 7 empty.
                                for(i=0; i<8; ++i) {
                                        if(useridlist.length > (i+2)) {
                                            ob_id_updating[i] = useridlist[i+2];
                                            ob_name_updating[i] = usernamelist[i+2];
                                        } else {
                                            ob_id_updating[i] = -1;
                                            ob_name_updating[i] = null;
                                        }
                                }
                                // Merge in two passes: first empty any displayed observer missing
                                // from the new list, then put each new observer not yet displayed
                                // into the first empty slot. Example: displayed [5,8,-1,...] and
                                // new [8,11]: 5 leaves slot 0, then 11 takes slot 0 and 8 stays in
                                // slot 1.
                                if(!is_first) 
                                {
                                		is_vibrate = true;
	                            	for(i=0; i<8; ++i) 
	                            	{
	                                	if(ob_id_updated[i] != -1) 
	                            		{
	                                		boolean is_haved_in_updating = false;
	                                    	for(int j=0; j<8; ++j) 
	                                    		{
	                                        		if(ob_id_updated[i] == ob_id_updating[j]) {
	                                            	is_haved_in_updating = true;
	                                            	break;
	                                        		}
	                                        	is_haved_in_updating = false;
	                                    	}
	                                    	if (is_haved_in_updating == false) 
	                                    	{
	                                        	ob_id_updated[i] = -1;
	                                        	ob_name_updated[i] = null;
	                                    	}
	                                	}
	                            	}
	                            	for(i=0; i<8; ++i) 
	                            	{
	                                	if(ob_id_updating[i] != -1) {
	                                    	boolean is_haved_in_updated = false;
	                                    	for(int j=0; j<8; ++j) 
	                                    	{
	                                        	if(ob_id_updating[i] == ob_id_updated[j]) {
	                                            is_haved_in_updated = true;
	                                            break;
	                                        	}
	                                        	is_haved_in_updated = false;
	                                    	}
	                                    	if(is_haved_in_updated == false) {
	                                        	for(int k=0; k<8; ++k) 
	                                        	{
	                                            	if(ob_id_updated[k] == -1) 
	                                            	{
	                                                	ob_id_updated[k] = ob_id_updating[i];
	                                                	ob_name_updated[k] = ob_name_updating[i];
	                                                	break;
	                                            	}
	                                        	}
	                                    	}
	                                	}
	                            	}
                                	
                                }
                                else 
                                {
                                    // On the first update the loading popup shown by init is
                                    // closed.
                                    Game.s_instance.EndPopUp();
                                    // On the first update the display arrays take a copy of the
                                    // updating ones, which later updates are merged into.
                                    ob_id_updated = ob_id_updating.clone();
                                    ob_name_updated = ob_name_updating.clone();
                                    // From now on TABLE_INFO merges observers and checks for new
                                    // seated players.
                                    is_first = false;
                                }
                               
                                // A pending seat change from this user's click is applied after
                                // the merge, so this user's chosen slot replaces where the merge
                                // placed them.
                                if(is_change_position_in_table)
                                {
                                        changePosition(index_change, id_change);
                                        is_change_position_in_table = false;
                                }

                                // Do Update tren  UI Thread
                                Game.s_instance.runOnUiThread(new Runnable() {          
                                    @Override
                                    public void run() 
                                    {                                            		                 
                                        int i;
                                        // chu phong
                                        if(useridlist!=null)
                                        {	
                                            // Host seat occupied: show the host name, details and
                                            // a menu on click.
                                            if(useridlist[0] != -1)    
                                            {	
                                            	// m ở đây
                                            	if(Client.s_ThisUser.m_Info.ID == useridlist[0]) 
                                            	{
                                            		m_MyPos = Cons.PosInTable.HOST;
                                            		name_host.setTextColor(Color.YELLOW);
                                            		if(m_timer == null)
                                            			m_timer = new Timer(120000); 
                                            		imgHostOptionsSet.setVisibility(View.VISIBLE);
                                            		img_host_ready.setClickable(true);
                                                    img_opp_ready.setClickable(false);
                                            	}
                                            	else	                                            		
                                            		name_host.setTextColor(Color.WHITE);
                                            	name_host.setBackgroundResource(R.drawable.bg_text);
                                                name_host.setText(usernamelist[0]);
                                                name_host.setVisibility(View.VISIBLE);
                                                
                                                // Cached details are copied from the matching player
                                                // record only when seats and records agree in
                                                // number.
                                                if(is_change_position) {
                                                    for(i = 0;i < player_id.length;i++)
                                                    {
                                                        if(useridlist[0] == player_id[i])
                                                        {
                                                            level_host.setText(Utils.GetLevelTitle(player_level[i]));
                                                            img_host_level.setBackgroundResource(Utils.GetLevelImageResourceId(player_level[i], "table"));
                                                            money_host.setText(""+player_money[i]);
                                                            if(player_emotion[i] != -1)
                                                                icon_host.setImageDrawable(Chat.GetEmotionDrawable(player_emotion[i]));
                                                            vote_host.setRating(player_ratingPoint[i]);
                                                            break;
                                                        }
                                                    }
                                                }
                                                level_host.setTextColor(Color.GREEN);
                                                money_host.setTextColor(Color.YELLOW);
                                                img_host_ready.setVisibility(View.VISIBLE);
                                                img_host_level.setVisibility(View.VISIBLE);
                                                img_host_money.setVisibility(View.VISIBLE);
                                                level_host.setVisibility(View.VISIBLE);
                                                money_host.setVisibility(View.VISIBLE);
                                                vote_host.setVisibility(View.VISIBLE);
                                                img_key.setVisibility(View.VISIBLE);
                                                
                                                // The listener reads useridlist[0] and
                                                // usernamelist[0] at click time, so it uses the
                                                // latest table data.
                                                icon_host.setOnClickListener(new View.OnClickListener() 
                                                {
                                                    public void onClick(View v) 
                                                    {                                                             
                                                        v.startAnimation(Utils.GetFlashAnimation());
                                                        get_quickAction(v,useridlist[0],usernamelist[0]);                                                      
                                                    }
                                                });
                                            }
                                            else
                                            {
                                            	 // Empty host seat: details are hidden and the
                                            	 // empty-chair image is shown. A click is refused
                                            	 // with a popup when this user is the ready opponent;
                                            	 // otherwise an observer records a pending change
                                            	 // that empties their observer slot (id -1), the HOST
                                            	 // position is requested, and the host controls are
                                            	 // enabled ahead of the server's reply.
                                            	 name_host.setVisibility(View.INVISIBLE);
                                                 level_host.setVisibility(View.INVISIBLE);
                                                 money_host.setVisibility(View.INVISIBLE);
                                                 img_host_ready.setVisibility(View.INVISIBLE);
                                                 img_host_level.setVisibility(View.INVISIBLE);
                                                 img_host_money.setVisibility(View.INVISIBLE);
                                                 vote_host.setVisibility(View.INVISIBLE);
                                                 icon_host.setImageResource(R.drawable.ghe_do_to);
                                                 img_key.setVisibility(View.VISIBLE);
                                                 
                                                 icon_host.setOnClickListener(new View.OnClickListener() 
                                                 {                                   
                                                     public void onClick(View v) 
                                                     {                                                               
                                                    	 v.startAnimation(Utils.GetFlashAnimation());
                                                    	 if(Client.s_ThisUser.m_Info.ID == useridlist[1] && isoppready)
                                                    	 {
                                                    		 Game.s_instance.ShowPopUp(Text.pool[207], Text.pool[189], 
                                               					PopUpType.SHOW_INFO, PopUpTitle.ERROR, "close");
                                                    	 }
                                                    	 else
                                                   	 	 {
                                                             for(int l = 0;l < ob_id_updated.length;l++) 
                                                             {
                                                                 if(ob_id_updated[l] == Client.s_ThisUser.m_Info.ID) 
                                                                 {
                                                                     index_change = l;
                                                                     id_change = -1;
                                                                     is_change_position_in_table = true;
                                                                     break;
                                                                 }
                                                             }	                                                                 
                                                             Client.SendMessage(Protocol.REQUEST_CHANGE_POSITION_IN_TABLE,new HashMap<String, Object>()
                                                             {
                                                                 public static final long serialVersionUID = 1L;
                                                                 {
                                                                     put("position",Cons.PosInTable.HOST.ordinal());
                                                                 }
                                                             });	
                                                             imgHostOptionsSet.setVisibility(View.VISIBLE);
                                                             img_host_ready.setClickable(true);
                                                             img_opp_ready.setClickable(false);
                                                   	 	 }
                                                     }
                                                 });
                                            }
                                                
                                                
                                            // Opponent seat: if this user was host and now sits
                                            // here, the idle timer is dropped because it applies
                                            // only to the host.
                                            if(useridlist[1] != -1) 
                                            {
                                                if(Client.s_ThisUser.m_Info.ID == useridlist[1]) 
                                                {   
                                                    if(m_MyPos == Cons.PosInTable.HOST)
                                                    	m_timer = null;
                                                    m_MyPos = Cons.PosInTable.OPP;
                                                    name_opp.setTextColor(Color.YELLOW);
                                                    imgHostOptionsSet.setVisibility(View.INVISIBLE);
                                                    img_opp_ready.setClickable(true);
                                                    img_host_ready.setClickable(false);
                                                }
                                                else
                                                	name_opp.setTextColor(Color.WHITE);
                                                name_opp.setBackgroundResource(R.drawable.bg_text);
                                                name_opp.setText(usernamelist[1]);
                                                name_opp.setVisibility(View.VISIBLE);

                                                // As for the host, cached details are painted only
                                                // when seats and records agree in number.
                                                if(is_change_position) 
                                                {
                                                    for(i = 0;i < player_id.length;i++)
                                                    {
                                                        if(useridlist[1] == player_id[i])
                                                        {
                                                            level_opp.setText(Utils.GetLevelTitle(player_level[i]));
                                                            img_opp_level.setBackgroundResource(Utils.GetLevelImageResourceId(player_level[i], "table"));
                                                            money_opp.setText(""+player_money[i]);
                                                            if(player_emotion[i] != -1)
                                                            	icon_opp.setImageDrawable(Chat.GetEmotionDrawable(player_emotion[i]));
                                                            vote_opp.setRating(player_ratingPoint[i]);
                                                            break;
                                                        }
                                                    }
                                                }
                                                money_opp.setTextColor(Color.YELLOW);
                                                level_opp.setTextColor(Color.GREEN);
                                                img_opp_ready.setVisibility(View.VISIBLE);
                                                img_opp_level.setVisibility(View.VISIBLE);
                                                img_opp_money.setVisibility(View.VISIBLE);
                                                level_opp.setVisibility(View.VISIBLE);
                                                money_opp.setVisibility(View.VISIBLE);
                                                vote_opp.setVisibility(View.VISIBLE);
                                                
                                                icon_opp.setOnClickListener(new View.OnClickListener() 
                                            	{
                                                    public void onClick(View v) 
                                                    {                               
                                                    	v.startAnimation(Utils.GetFlashAnimation());
                                                    	get_quickAction(v,useridlist[1],usernamelist[1]);
                                                    }
                                                });
                                                
                                            }
                                            else
                                            {
                                            	// Empty opponent seat: a click is refused when this
                                            	// user is the ready host; otherwise an observer's
                                            	// slot is marked to empty, the OPP position is
                                            	// requested and only the opponent's ready button is
                                            	// left clickable.
                                            	name_opp.setVisibility(View.INVISIBLE);
                                            	level_opp.setVisibility(View.INVISIBLE);
                                            	money_opp.setVisibility(View.INVISIBLE);
                                            	img_opp_ready.setVisibility(View.INVISIBLE);
                                            	img_opp_level.setVisibility(View.INVISIBLE);
                                            	img_opp_money.setVisibility(View.INVISIBLE);
                                            	vote_opp.setVisibility(View.INVISIBLE);
                                            	icon_opp.setImageResource(R.drawable.ghe_den_to);
                                            	icon_opp.setOnClickListener(new View.OnClickListener() 
                                            	{
                                                    public void onClick(View v) 
                                                    {
                                                    	v.startAnimation(Utils.GetFlashAnimation());
                                                    	if(Client.s_ThisUser.m_Info.ID == useridlist[0] && ishostready)
                                                   	 	{
                                                   		 Game.s_instance.ShowPopUp(Text.pool[207], Text.pool[189], 
                                              				PopUpType.SHOW_INFO, PopUpTitle.ERROR, "close");
                                                   	 	}
                                                   	 	else
                                                  	 	{
	                                                        for(int l = 0;l < ob_id_updated.length;l++) 
	                                                        {
	                                                            if(ob_id_updated[l] == Client.s_ThisUser.m_Info.ID) 
	                                                            {
	                                                                index_change = l;
	                                                                id_change = -1;
	                                                                is_change_position_in_table = true;
	                                                                break;
	                                                            }
	                                                        }                                                                
	                                                        Client.SendMessage(Protocol.REQUEST_CHANGE_POSITION_IN_TABLE,new HashMap<String, Object>()
	                                                        {
	                                                            public static final long serialVersionUID = 1L;
	                                                            {
	                                                                put("position",Cons.PosInTable.OPP.ordinal());
	                                                            }
	                                                        });	
	                                                        img_host_ready.setClickable(false);
                                                            img_opp_ready.setClickable(true);
                                                            imgHostOptionsSet.setVisibility(View.INVISIBLE);
                                                  	 	}
                                                    }
                                                });
                                            }
                                            
                                            
                                            // Observer seats are painted only when the server list
                                            // has more than the two player entries; otherwise the
                                            // else branch clears all eight.
                                            if(useridlist.length>2)
                                            {
												for(i=0;i<8;++i)
												{ 
													if(ob_id_updated[i] != -1 && ob_name_updated[i] != null)
                                                    {       
                                                            Utils.Debug("SCREEN_TABLE: ob_id_updated["+i+"] = " + ob_id_updated[i]);
                                                            Utils.Debug("SCREEN_TABLE: ob_name_updated["+i+"] = " + ob_name_updated[i]);
                                                            name_ob[i].setVisibility(View.VISIBLE);
                                                            // This user's own observer seat is bold and yellow,
                                                            // sets m_MyPos to OBSERVERS, hides the options,
                                                            // disables both ready buttons and shows a banner.
                                                            if(Client.s_ThisUser.m_Info.ID == ob_id_updated[i]) 
                                                            {
                                                                name_ob[i].setTextColor(Color.YELLOW);
                                                                m_MyPos = Cons.PosInTable.OBSERVERS;
                                                                name_ob[i].setTypeface(null, Typeface.BOLD);                                                        
                                                                imgHostOptionsSet.setVisibility(View.INVISIBLE);   
                                                                img_opp_ready.setClickable(false);
                                                                img_host_ready.setClickable(false);
                                                                //add banner
                                                                Game.s_instance.show_ad();
                                                            }
                                                            else
                                                            {
                                                            	name_ob[i].setTextColor(Color.WHITE);
                                                                name_ob[i].setTypeface(null, Typeface.NORMAL);
                                                            }
                                                            name_ob[i].setBackgroundResource(R.drawable.bg_text);
                                                            name_ob[i].setText(ob_name_updated[i]);
                                                            name_ob[i].setSingleLine(true);
                                                            
                                                            // An observer's chair shows that player's emotion
                                                            // only when a cached record exists and its emotion
                                                            // isn't -1.
                                                            if(is_change_position) {
                                                            	for(int k2 = 0;k2 < player_id.length;k2++)
                                                            	{
                                                            		if(ob_id_updated[i] == player_id[k2] && player_emotion[k2] != -1)
                                        	                        {
                                                            			icon_ob[i].setImageDrawable(Chat.GetEmotionDrawable(player_emotion[k2]));
                                                            			break;
                                        	                        }
                                                            	}
                                                            }
                                                            
                                                            // A final copy of the index is captured by the
                                                            // listener, which reads ob_id_updated[m] at click
                                                            // time and so follows later merges.
                                                            final int m = i;
        													icon_ob[i].setOnClickListener(new View.OnClickListener() 
	        												{
	                                                             public void onClick(View v) 
		                                                         {
	                                                            	 v.startAnimation(Utils.GetFlashAnimation());
	                                                            	 get_quickAction(v,ob_id_updated[m],ob_name_updated[m]);
		                                                         }
		                                                     });
													}
													else
													{
														// Empty observer chair: a click is refused when this
														// user is a ready host or opponent; otherwise a host
														// loses the idle timer, the host controls are
														// disabled, slot k is recorded as this user's
														// pending seat and the OBSERVERS position is
														// requested.
														name_ob[i].setText("");
														name_ob[i].setVisibility(View.INVISIBLE);
	                                                    icon_ob[i].setImageResource(R.drawable.ghe_khach_to);
	                                                    final int k = i;
	                                                    icon_ob[i].setOnClickListener(new View.OnClickListener() 
	                                                    {
	                                                         public void onClick(View v) 
	                                                         {
	                                                        	 v.startAnimation(Utils.GetFlashAnimation());
	                                                        	 if(Client.s_ThisUser.m_Info.ID == useridlist[1] && isoppready
	                                                        		 || Client.s_ThisUser.m_Info.ID == useridlist[0] && ishostready)
	                                                             {
	                                                        		 Game.s_instance.ShowPopUp(Text.pool[207], Text.pool[189], 
	                                                        				PopUpType.SHOW_INFO, PopUpTitle.ERROR, "close");
	                                                             }
	                                                           	 else
	                                                           	 {
	                                                                 if(m_MyPos == Cons.PosInTable.HOST)
	                                                                	 m_timer = null;
	                                                                imgHostOptionsSet.setVisibility(View.INVISIBLE);   
	                                                                img_host_ready.setClickable(false);
	                                                                img_opp_ready.setClickable(false);
	                                                                
	                                                                id_change = Client.s_ThisUser.m_Info.ID;
	                                                                index_change = k;
	                                                                is_change_position_in_table = true;
	                                                                
	                                                                Client.SendMessage(Protocol.REQUEST_CHANGE_POSITION_IN_TABLE,new HashMap<String, Object>()
	                                                                {
	                                                                    public static final long serialVersionUID = 1L;
	                                                                    {
	                                                                        put("position",Cons.PosInTable.OBSERVERS.ordinal());
	                                                                    }
	                                                                });
	                                                           	 }
	                                                         }
	                                                    });
													}
												}
												// Runs after the listeners are set, since
												// setOnClickListener makes a view clickable again;
												// an observer can't click the empty observer chairs.
												if(m_MyPos == Cons.PosInTable.OBSERVERS)
													for(int t=0;t<8;t++)
													{
														if(ob_id_updated[t] == -1)
														{
															icon_ob[t].setClickable(false);
														}
													}
                                            }	
                                            else
                                            {
                                                // With no observers in the list all eight chairs are
                                                // reset, and each keeps the same click handler as an
                                                // empty chair above.
                                                for(i=0; i<8; ++i) 
    											{ 
                                                	name_ob[i].setText("");
    												name_ob[i].setVisibility(View.INVISIBLE);
	                                                icon_ob[i].setImageResource(R.drawable.ghe_khach_to);
	                                                
	                                                final int k = i;
	                                                icon_ob[i].setOnClickListener(new View.OnClickListener() 
	                                                {
                                                        public void onClick(View v) 
                                                        {
                                                        	v.startAnimation(Utils.GetFlashAnimation());
                                                        	if(Client.s_ThisUser.m_Info.ID == useridlist[1] && isoppready
                                                        	|| Client.s_ThisUser.m_Info.ID == useridlist[0] && ishostready)
                                                        	{
                                                        		 Game.s_instance.ShowPopUp(Text.pool[207], Text.pool[189], 
                                                        				PopUpType.SHOW_INFO, PopUpTitle.ERROR, "close");
                                                        	}
                                                        	else
                                                        	{
                                                        		 if(m_MyPos == Cons.PosInTable.HOST)
                                                                 	m_timer = null;
                                                                 imgHostOptionsSet.setVisibility(View.INVISIBLE);   
                                                                 img_host_ready.setClickable(false);
                                                                 img_opp_ready.setClickable(false);
                                                                 id_change = Client.s_ThisUser.m_Info.ID;
                                                                 index_change = k;
                                                                 is_change_position_in_table = true;                                                                    
                                                                 Client.SendMessage(Protocol.REQUEST_CHANGE_POSITION_IN_TABLE,new HashMap<String, Object>()
                                                                 {
                                                                     public static final long serialVersionUID = 1L;
                                                                     {
                                                                         put("position",Cons.PosInTable.OBSERVERS.ordinal());
                                                                     }
                                                                 });
                                                        	}
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                });
                            return true;
                    }                                     
                    // Stores both ready flags; a seated player who is ready can't leave with the
                    // back key, and observers keep their current m_isCanGoOut. The UI part updates
                    // both ready icons and shows the start button only to the host when both
                    // players are ready, locking the options icon meanwhile.
                    case TABLE_READY_STATE:
					{
						ishostready = (Boolean) params.get("ishostready");
						isoppready = (Boolean) params.get("isoppready");
						if(Client.s_ThisUser.m_Info.ID == useridlist[0])
						{
							if(ishostready)
								m_isCanGoOut = false;
							else
								m_isCanGoOut = true;
						}
						else
							if(Client.s_ThisUser.m_Info.ID == useridlist[1])
							{
								if(isoppready)
									m_isCanGoOut = false;
								else
									m_isCanGoOut = true;
							}
									
						Game.s_instance.runOnUiThread(new Runnable() {          
			                @Override
			                public void run() 
			                {
								if(ishostready)
									img_host_ready.setImageResource(R.drawable.icon_ready);
								else
									img_host_ready.setImageResource(R.drawable.icon_wait);
								if(isoppready)
									img_opp_ready.setImageResource(R.drawable.icon_ready);
								else
									img_opp_ready.setImageResource(R.drawable.icon_wait);
								// The start button listener is set on each ready-state message;
								// the server decides whether the game starts, replying with READY
								// or CANNOT_START_GAME.
								final ImageView img_startgame = (ImageView) Game.s_instance.findViewById(R.id.img_startgame);
                                img_startgame.setOnClickListener(new View.OnClickListener() 
                                {
							
                                	public void onClick(View v) 
			                   {
                                		img_startgame.startAnimation(Utils.GetFlashAnimation());
                               	 		Client.SendMessage(Protocol.REQUEST_START_GAME,null);
			                   }
                                });
		                		// Only the host sees the options icon; it can be clicked only
		                		// while at least one player is not ready.
		                		if(Client.s_ThisUser.m_Info.ID == useridlist[0])
		                		{		                			
		                			imgHostOptionsSet.setVisibility(View.VISIBLE);
		                		
		                			if(ishostready && isoppready)
		                			{
		                				img_startgame.setVisibility(View.VISIBLE);
		                				imgHostOptionsSet.setClickable(false);
		                			}		                			
		                			else
		                			{
		                				img_startgame.setVisibility(View.INVISIBLE);
		                				imgHostOptionsSet.setClickable(true);
		                			}
		                		}
		                		else
		                		{
		                			imgHostOptionsSet.setVisibility(View.INVISIBLE);
		                			img_startgame.setVisibility(View.INVISIBLE);
		                		}
                		   }
						});
						return true;
					}
					// Stores the bet and fills the info panel. The table number shown is
					// m_iSectionID%100 + 1, so 305 shows table 6; the room name comes from
					// m_iSectionID/100, with rooms 0 to 4 each having their own text and any
					// higher room sharing the last one. The game type label is refreshed from
					// m_iGameType too.
					case TABLE_BET_MONEY:
					{
						betmoney = (Long)params.get("betmoney");
						Game.s_instance.runOnUiThread(new Runnable() {          
			                @Override
			                public void run() 
			                {
			                	table_lable.setText(Text.pool[55]);		
			                    table_value.setText((Client.s_ThisUser.m_iSectionID%100+1)+"");			                    
								table_value.setTextColor(Color.RED);
								
								room_lable.setText(Text.pool[45]);
								if(Client.s_ThisUser.m_iSectionID/100 == 0)
				                    room_value.setText(Text.pool[425]);
								else
									if(Client.s_ThisUser.m_iSectionID/100 == 1)
										 room_value.setText(Text.pool[458]);
									else
										if(Client.s_ThisUser.m_iSectionID/100 == 2)
											 room_value.setText(Text.pool[459]);
										else
											if(Client.s_ThisUser.m_iSectionID/100 == 3)
												 room_value.setText(Text.pool[460]);
											else
												if(Client.s_ThisUser.m_iSectionID/100 == 4)
													 room_value.setText(Text.pool[461]);
												else
													 room_value.setText(Text.pool[462]);
												
								room_value.setTextColor(Color.RED);
								TextView type_chess_lable = (TextView) Game.s_instance.findViewById(R.id.type_chess_lable);
								type_chess_lable.setText(Text.pool[180]+":");
								TextView type_chess_value = (TextView) Game.s_instance.findViewById(R.id.type_chess_value);
								type_chess_value.setTextColor(Color.RED);
								if(m_iGameType == 0)
								{
									type_chess_value.setText(Text.pool[183]);
								}
								else
								{
									type_chess_value.setText(Text.pool[184]);									
								}
								
								TextView bet_money_lable = (TextView) Game.s_instance.findViewById(R.id.bet_money_label);
								bet_money_lable.setText(Text.pool[179]+":");
								TextView bet_money_value = (TextView) Game.s_instance.findViewById(R.id.bet_money_value);
								bet_money_value.setText(betmoney+" LV");
								bet_money_value.setTextColor(Color.RED);
                		   }
						});	 
						
			    		return true;
					}
					// Stores the game type and sets HAD_INFO, which update turns into DONE on the
					// next frame.
					case GAME_TYPE:
					{
						m_iGameType = (Integer) params.get("gametype");
						Game.s_instance.runOnUiThread(new Runnable() {          
			                @Override
			                public void run() 
			                {									
								TextView type_chess_value = (TextView) Game.s_instance.findViewById(R.id.type_chess_value);
								if(m_iGameType == 0)
								{
									type_chess_value.setText(Text.pool[183]);
								}
								else
								{
									type_chess_value.setText(Text.pool[184]);								
								}
				            }
						});
						m_State = TableState.HAD_INFO;
			    		return true;
					}
                    // Shows why the game can't be played, using the server's error code mapped by
                    // ReturnCode.
                    case CANNOT_PLAY:
                    {
                        int error_code = (Integer) params.get("errorcode");
                        Game.s_instance.ShowPopUp(Text.pool[208], ReturnCode.GetMessage(error_code), PopUpType.SHOW_INFO, PopUpTitle.ERROR, "close");
                        return true;
                    }
					// Updates the record with the same id, or fills the first free slot when there
					// is none; if all ten slots are taken by other ids the data is dropped. The
					// rating point is the mean star value from five counts for one to five stars:
					// counts [0,0,1,2,1] give (3+8+5)/4 = 4.0.
					case PLAYER_INFO:
					{                           
						final int id = (Integer) params.get("id");
						boolean in_table = false;
						
	                    for(int i = 0;i < player_id.length;i++)
	                    {
	                        if(player_id[i] == id)
	                        {
	                            player_level[i] = (Integer) params.get("level");
	                            player_money[i] = (Long) params.get("money");
	                            player_username[i] = (String) params.get("username");
	                            player_sex[i] = (Boolean) params.get("sex");
	                            player_joindate[i] = (Integer) params.get("joindate");
	                            player_rating[i] = (int[]) params.get("rating");
	                            player_exp[i] = (Long) params.get("exp");
	                            player_win[i] = (Integer) params.get("win");
	                            player_draw[i] = (Integer) params.get("draw");
	                            player_lose[i] = (Integer) params.get("lose");
	                            player_ratingPoint[i] = (player_rating[i][0] + player_rating[i][1] * 2 + player_rating[i][2] * 3 + player_rating[i][3] * 4 + player_rating[i][4] * 5) / (float) (player_rating[i][0] + player_rating[i][1] + player_rating[i][2] + player_rating[i][3] + player_rating[i][4]);
	                            player_emotion[i] = (Integer) params.get("emotion");
	                            in_table = true;
	                            break;
	                        }
	                    }
	                    if(!in_table) {
	                        for(int i = 0;i < player_id.length;i++)
	                        {
	                            if(player_id[i] == -1)
	                            {
	                                player_id[i] = id;
	                                player_level[i] = (Integer) params.get("level");
	                                player_money[i] = (Long) params.get("money");
	                                player_username[i] = (String) params.get("username");
	                                player_sex[i] = (Boolean) params.get("sex");
	                                player_joindate[i] = (Integer) params.get("joindate");
	                                player_rating[i] = (int[]) params.get("rating");
	                                player_exp[i] = (Long) params.get("exp");
	                                player_win[i] = (Integer) params.get("win");
	                                player_draw[i] = (Integer) params.get("draw");
	                                player_lose[i] = (Integer) params.get("lose");
	                                player_ratingPoint[i] = (player_rating[i][0] + player_rating[i][1] * 2 + player_rating[i][2] * 3 + player_rating[i][3] * 4 + player_rating[i][4] * 5) / (float) (player_rating[i][0] + player_rating[i][1] + player_rating[i][2] + player_rating[i][3] + player_rating[i][4]);
	                                player_emotion[i] = (Integer) params.get("emotion");
	                                break;
	                            }
	                        }
	                    }
						Game.s_instance.runOnUiThread(new Runnable() {          
			                @Override
			                public void run() 
			                {	
					               	// This user's money in Client.s_ThisUser follows the server
					               	// value whenever their own details arrive.
					               	if(Client.s_ThisUser.m_Info.ID == id)
					            		Client.s_ThisUser.m_Info.Money = (Long) params.get("money");
					               	
					               	// Paints the details on the host or opponent seat if the id
					               	// sits there; for an observer, only the emotion on that chair
					               	// is updated.
					               	for(int i = 0;i < player_id.length;i++)
					                {   
					               		if(player_id[i] == id && id == useridlist[0])
					                    {   
											level_host.setVisibility(View.VISIBLE);
											level_host.setTextColor(Color.GREEN);
											level_host.setText(Utils.GetLevelTitle(player_level[i]));
											level_host.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
											img_host_level.setBackgroundResource(Utils.GetLevelImageResourceId(player_level[i], "table"));
											money_host.setVisibility(View.VISIBLE);
											money_host.setTextColor(Color.YELLOW);
											money_host.setText(""+player_money[i]);
											
											money_host.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
											
											icon_host.setVisibility(View.VISIBLE);
	                                        if(player_emotion[i] != -1)
	                                        	icon_host.setImageDrawable(Chat.GetEmotionDrawable(player_emotion[i]));
	                                        	
	                                        vote_host.setVisibility(View.VISIBLE);
	    									vote_host.setRating(player_ratingPoint[i]);
					                        break;
					                    }
					                    else
					                    	if(player_id[i] == id && id == useridlist[1])
						                    {   
											   level_opp.setVisibility(View.VISIBLE);
											   level_opp.setTextColor(Color.GREEN);
											   level_opp.setText(Utils.GetLevelTitle(player_level[i]));
											   level_opp.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
											   img_opp_level.setBackgroundResource(Utils.GetLevelImageResourceId(player_level[i], "table"));
											   money_opp.setVisibility(View.VISIBLE);
											   money_opp.setTextColor(Color.YELLOW);
											   money_opp.setText(""+player_money[i]);
											   money_opp.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
											   icon_opp.setVisibility(View.VISIBLE);
	                                           if(player_emotion[i] != -1)
		                                      	   icon_opp.setImageDrawable(Chat.GetEmotionDrawable(player_emotion[i]));
	                                           
	                                           vote_opp.setVisibility(View.VISIBLE);
	        								   vote_opp.setRating(player_ratingPoint[i]);	                                           
	        								   break;
						                    }
					                    else
					                    {
					                    	for(int j = 0;j < 8;j++)
						                    {   
					                    		if(player_id[i] == id && id == ob_id_updated[j] && player_emotion[i] != -1)
					                    		{
					                                icon_ob[j].setImageDrawable(Chat.GetEmotionDrawable(player_emotion[i]));
					                    			break;
					                    		}
					                    		
						                    }
					                    }	
					                }
									// The ready buttons get new listeners with each PLAYER_INFO.
									// The host's listener acts only for the host: it finds the
									// host's level, defaulting to 2 when no record exists, refuses
									// with a popup when the level is above 1 in room 0
									// (m_iSectionID/100 == 0), and otherwise sends the opposite of
									// the current ready flag. It restarts the idle timer in both
									// cases.
									img_host_ready.setOnClickListener(new View.OnClickListener() 
									{                                   
										public void onClick(View v) 
										{
											if(useridlist[0] == Client.s_ThisUser.m_Info.ID) 
											{
												   img_host_ready.startAnimation(Utils.GetFlashAnimation());
												   int level=2;
												   for(int i = 0;i < player_id.length;i++)
									                {   
									               		if(useridlist[0] == player_id[i])
									                    {   
									               			level=player_level[i];
									               			break;
									                    }
									                }
												   if(level>1 && Client.s_ThisUser.m_iSectionID/100 == 0)
													{
														    Game.s_instance.ShowPopUp(Text.pool[45]
														    +" "+Text.pool[425], Text.pool[430], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
													}
									                else
									                {
														Client.SendMessage(Protocol.REQUEST_READY_STATE,new HashMap<String, Object>()
									                   {
																public static final long serialVersionUID = 1L;
																{
															put("readystate",!ishostready);
														}
														});														
									                }
												   m_timer = new Timer(120000); 
											}
									   }
									 });
									// Same rule for the opponent's button, acting only for the
									// opponent and sending the opposite of isoppready; no idle
									// timer here, since it applies only to the host.
									img_opp_ready.setOnClickListener(new View.OnClickListener() 
									{
										public void onClick(View v) 
												{
													if(useridlist[1] == Client.s_ThisUser.m_Info.ID) {
														img_opp_ready.startAnimation(Utils.GetFlashAnimation());
													    int level=2;						               		
												   				  for(int i = 0;i < player_id.length;i++)
													                {   
													               		if(useridlist[1] == player_id[i])
													                    {   
													               			level=player_level[i];
													               			break;
													                    }
													                }
												   
												   				 if(level>1 && Client.s_ThisUser.m_iSectionID/100 == 0)
												   				 {
														    		    Game.s_instance.ShowPopUp(Text.pool[45]
														    			+" "+Text.pool[425], Text.pool[430], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
												   				 }
												   				 else
												   				 {
														    		    Client.SendMessage(Protocol.REQUEST_READY_STATE,new HashMap<String, Object>()
												                        {
														    		    		public static final long serialVersionUID = 1L;
														    		    		{
														                     put("readystate",!isoppready);
														                     }
														               });
												   				 }
													}
													 
											   }
												});
									// Only the ready button of this user's own seat is left
									// clickable; observers get neither.
									if(Client.s_ThisUser.m_Info.ID == useridlist[0]) 
									{	
										img_host_ready.setClickable(true);
	                                    img_opp_ready.setClickable(false);
									}
		                			else {
		                				if(Client.s_ThisUser.m_Info.ID == useridlist[1]) {
		                					img_opp_ready.setClickable(true);
		                					img_host_ready.setClickable(false);
		                				}
		                				else {
		                					img_opp_ready.setClickable(false);
		                					img_host_ready.setClickable(false);
		                				}
		                			}
			                }
                            
						});
						return true;
					}
					// Stored in seconds and shown in whole minutes, so 90 seconds shows as 1.
					case TIME_PER_GAME:
					{
						timepergame = (Integer)params.get("timepergame");
						Game.s_instance.runOnUiThread(new Runnable() {          
			                @Override
			                public void run() 
			                {
						    	int time = timepergame/60;
							    TextView time_per_game_lable = (TextView) Game.s_instance.findViewById(R.id.time_per_game_lable);
							       time_per_game_lable.setText(Text.pool[178]+":");
							    TextView time_per_game_value = (TextView) Game.s_instance.findViewById(R.id.time_per_game_value);
							    time_per_game_value.setText(time+" "+Text.pool[177]);
							    time_per_game_value.setTextColor(Color.RED);
		                    }
						});
						return true;
					}
					// Builds the ordered list handed to the loading screen: five values for the
					// host (id, name, level, emotion, rating point), five for the opponent, then
					// turn, timepergame, betmoney, both seat lists and timepermove. A seat with no
					// player record gets the fixed defaults written below. Game type 0 loads
					// ONLINE_GAME and any other value ONLINE_CAPSIZEGAME.
					case READY:
					{
						Cons.Turn turn   		= Cons.Turn.values()[(Integer) params.get("turn")];
                        int timepermove = (Integer) params.get("timepermove");
                        
                        ArrayList<Object> objs = new ArrayList<Object>();
						boolean check=false;
                        for(int i = 0;i < player_id.length;i++)
                        {
                        	if(player_id[i] == useridlist[0])
                        	{	
                        		check=true;
                        		objs.add(player_id[i]);
                        		objs.add(player_username[i]);
                        		objs.add(player_level[i]);
   			                    objs.add(player_emotion[i]);
   			                    objs.add(player_ratingPoint[i]);
                        		break;
                        	}
                                        
                        }
                        if(!check)
                        {
                        	objs.add(-1);  //id
                        	objs.add("");  //username
                        	objs.add(1);   //level
	                        objs.add(34);  //emotion
	                        objs.add(0);  //ratingpoint
                        }
                        check=false;
                        for(int i = 0;i < player_id.length;i++)
                        {
                        	if(player_id[i] == useridlist[1])
                        	{		
                        		check=true;
                        		objs.add(player_id[i]);
                        		objs.add(player_username[i]);
                        		objs.add(player_level[i]);
    			                objs.add(player_emotion[i]);
    			                objs.add(player_ratingPoint[i]);
                                break;
                        	}
                                        
                        }
                        if(!check)
                        {
                        	objs.add(-1);  //id
                        	objs.add("");  //username
                        	objs.add(1);   //level
	                        objs.add(34);  //emotion
	                        objs.add(0);  //ratingpoint
                        }
                        
                        objs.add(turn);
                        objs.add(timepergame);
                     
                        objs.add(betmoney);

                        objs.add(useridlist);
                        objs.add(usernamelist);
                        objs.add(timepermove);
                        Screen_Loading screen_load = new Screen_Loading();
                       
                        if(m_iGameType == 0)
                        	screen_load.initLoading(Cons.SCREEN.ONLINE_GAME, objs, false, true);  
                        else
                          	screen_load.initLoading(Cons.SCREEN.ONLINE_CAPSIZEGAME, objs, false, true);  
                           
                        Game.s_instance.setScreen(screen_load);
                        return true;
					}
					case CANNOT_START_GAME:
					{
						final int errorcode = (Integer) params.get("errorcode");
            			Game.s_instance.ShowPopUp(Text.pool[209], ReturnCode.GetMessage(errorcode), PopUpType.SHOW_INFO, PopUpTitle.ERROR, "close");            			
            			return true;
					}
                    // A table already playing sends this user straight to the game screen with a
                    // one-item list holding -1, choosing the screen by game type 0 or 1.
                    case TABLE_PLAYING_STATUS:
                    {
                		ArrayList<Object> objs = new ArrayList<Object>();
                		objs.add(-1);
                		Screen_Loading screen_load = new Screen_Loading();
                        if(m_iGameType == 0)
                        	screen_load.initLoading(Cons.SCREEN.ONLINE_GAME, objs, false, true);  
                        else if(m_iGameType == 1)
                          	screen_load.initLoading(Cons.SCREEN.ONLINE_CAPSIZEGAME, objs, false, true);  
                		Game.s_instance.setScreen(screen_load);
                		return true;
                    }
                    // Reported as handled so the default case doesn't pass it on; the "kicked"
                    // popup result is handled in OnPopUpEnd.
                    case HAS_BEEN_KICKED:
                    {
                        return true;
                    }
                    // Puts the new emotion on the host, opponent or first matching observer chair,
                    // and stores it in the player's record so later repaints keep it.
                    case CHANGE_EMOTION:
					{
						final int userid=(Integer)params.get("userid");
                        final int emotion=(Integer)params.get("emotion");
                    	Game.s_instance.runOnUiThread(new Runnable() {          
			                @Override
			                public void run() 
			                {			                	
			                	if(userid == useridlist[0])
			                    {
			    					icon_host.setImageDrawable(Chat.GetEmotionDrawable(emotion));
			                    }
			                	else
			                   	 	if(userid == useridlist[1])
                               	 	{
                               	 	    icon_opp.setImageDrawable(Chat.GetEmotionDrawable(emotion));
                               	 	}
			                    else
			                    	 for(int j = 0;j < 8;j++)
	                                 {   
	                                 		if(ob_id_updated[j] == userid)
	                                 		{
	                                 			icon_ob[j].setImageDrawable(Chat.GetEmotionDrawable(emotion));
	                                 			break;
	                                 		}
	                                 		
	                                 }
			                    
			                     for(int j = 0;j < player_id.length;j++)
                              	 {            
                                         if(player_id[j] == userid)
                                         {
                                                 player_emotion[j] = emotion;
                                                 break;
                                         }
                              	 }
			                }
                    	});	    			
			    		return true;
					}
					// Unknown protocols return false so the caller can handle them.
					default:                                  
		                    return false;
		        }
	    }	    
    }    
    
    @Override
    public void pause(){
    	
    }
    
    @Override
    public void resume(){
    	
    }
   
    /**
     * Acts on the caller name of the closed popup: "kicked" moves this user back to the room;
     * "cancel_loading" goes to the login screen when the connection is lost and otherwise back to
     * the room; "notoptionset" makes the host options icon clickable again.
     */
    @Override
    public void OnPopUpEnd(PopUpResult res) 
    {
        super.OnPopUpEnd(res);    
        
         if(res != null && res.getCallerName()!=null)        
             if(res.getCallerName().equals("kicked")) 
	     {
	          Client.SendMessage(Protocol.REQUEST_MOVE_SECTION,new HashMap<String, Object>()
	          {
		public static final long serialVersionUID = 1L;
		{
		    put("section",Section.ROOM.ordinal());
		    put("sectionID",Client.s_ThisUser.m_iSectionID/100);
		    }
	       }); 
		
	    }    
            else 
            if(res.getCallerName().equals("cancel_loading"))
    	    {
    	     	if(!Connector.IsConnected())
				{					
		            Screen_Loading screen_load = new Screen_Loading();
		            screen_load.initLoading(Cons.SCREEN.LOGIN, false);	    	
		            Game.s_instance.setScreen(screen_load); 
				}
		        else
		           	Client.SendMessage(Protocol.REQUEST_MOVE_SECTION,new HashMap<String, Object>()
		            {
		    			public static final long serialVersionUID = 1L;
		    			{
		    				put("section",Section.ROOM.ordinal());		    				
		    				put("sectionID",Client.s_ThisUser.m_iSectionID/100);
		                }
		            });
            }
             else
     	     {
          	    if(res.getCallerName().equals("notoptionset")) 
          	    {            		
          	    	imgHostOptionsSet.setClickable(true);
                }	    			   
     	    }  
    }	    
    

    /**
     * Back key: with no connection it goes to the login screen; otherwise it asks to move to the
     * room, unless this user sits as a ready host or opponent, in which case a popup refuses.
     */
    @Override
    public void OnKeyDown(int keyCode, android.view.KeyEvent event) 
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	if(!Connector.IsConnected())
			{					
	            Screen_Loading screen_load = new Screen_Loading();
	            screen_load.initLoading(Cons.SCREEN.LOGIN, false);	    	
	            Game.s_instance.setScreen(screen_load);
			}
	        else
	        {
	        	if(m_isCanGoOut)
	        	{
	                Client.SendMessage(Protocol.REQUEST_MOVE_SECTION,new HashMap<String, Object>()
	                {
	                         public static final long serialVersionUID = 1L;

	                         {
	                              put("section",Section.ROOM.ordinal());
	                              put("sectionID",Client.s_ThisUser.m_iSectionID/100);
	                         }
	                });
	        	}
	        	else
	        	{
	        		Game.s_instance.ShowPopUp(Text.pool[233], Text.pool[431], 
            				PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
	        	}
	        }
        }
        return;       
    }
    
    @Override
    protected void ShowMessage(final String message, final Cons.MessageType type){
        // Messages are shown only while the chat, friend and send-message panels are all hidden;
        // the bar fades in over 1000 ms, its colour and style depend on the message type, and a
        // ten-second timer is started.
        if(!m_Chat.m_isShow && !m_Friend.m_isShow && !m_SendMessage.m_isShow){
			Game.s_instance.runOnUiThread(new Runnable() {          
				@Override
				public void run() {
	    			Animation alphaAnimation = new AlphaAnimation(0f,1f);
	    			alphaAnimation.setDuration(1000);
	    			alphaAnimation.setInterpolator(new LinearInterpolator());
	    			
					LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
		    		TextView txtMessage = (TextView) Game.s_instance.findViewById(R.id.txtMessage);
		    		txtMessage.setTypeface(null, 0);
		    		switch(type){
		    		case PUBLIC: txtMessage.setTextColor(Color.BLACK);		break;
		    		case PRIVATE:txtMessage.setTextColor(Color.BLUE);		break;
		    		case SYSTEM: txtMessage.setTextColor(Color.RED);		break;
		    		case INFO:
		    			txtMessage.setTextColor(Color.DKGRAY); 
		    			txtMessage.setTypeface(null, Typeface.ITALIC); 		break;
		    		}
		    		txtMessage.setText(message);
		    		msgLayout.setVisibility(View.VISIBLE);
		    		msgLayout.startAnimation(alphaAnimation);              
		        }
		    });
			m_ShowMessageTimer = new Timer(10*1000);//end after 10 seconds
		}
	}
	
	@Override
    protected void EndMessage(){
	    // The message layout is looked up on the UI thread and may be missing, so it is checked
	    // for null before being hidden.
	    Game.s_instance.runOnUiThread(new Runnable() {          
	        @Override
	        public void run() {
	    		LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);	    		
	    		if(msgLayout != null){
	    			msgLayout.setVisibility(View.GONE);
	    		}                   
	        }
	    });
	}
    
  
  
    /**
     * Closes this screen's dialogs after the superclass has released its own resources.
     */
    @Override
    public void dispose(){
    	super.dispose();
	    CloseDialog();
	}
    
  
    
    /**
     * Dismisses each of this screen's dialogs that is still showing, and the quick-action menu, on
     * the UI thread, after the superclass has closed its own.
     */
    @Override
    public void CloseDialog(){
        super.CloseDialog();
        Game.s_instance.runOnUiThread(new Runnable() {          
            @Override
            public void run() 
            {    	    
        	   if(m_dlgOption != null && m_dlgOption.isShowing()) 
                   m_dlgOption.dismiss();
                if(m_dlgEmotion != null && m_dlgEmotion.isShowing()) 
                    m_dlgEmotion.dismiss();
                if(m_List_User != null && m_List_User.isShowing()) 
                    m_List_User.dismiss();
                if(m_QuickAction != null)
                	m_QuickAction.dismiss();
            }                
        });	
    }
}
