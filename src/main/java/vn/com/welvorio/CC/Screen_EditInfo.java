/*
 * Drives the player's profile screen. It has an info tab with the player's stats and dialogs to
 * change password, email, emotion and to redeem an SMS code, inbox and outbox tabs that load their
 * lists and message bodies on demand, and a paged, searchable rank list. Click handlers only store
 * inputs and set m_State or send a request. update() turns a pending m_State into a server request
 * and then parks in WAITING. HandleMessage() stores each reply in the field arrays and rebuilds
 * the matching views on the UI thread. OnPopUpEnd() routes popup results by caller name.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;

import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.EllipsizingTextView;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Timer;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * Besides its own fields, the class works through fields it inherits from OnlineScreen: m_State,
 * m_OnlineView, m_Chat, m_Friend, m_SendMessage, m_iCurrPingTime, m_ShowMessageTimer,
 * m_isPlayerInfo, m_isClosing and m_iInitState.
 */
public class Screen_EditInfo extends OnlineScreen {
	/**
	 * Root view inflated in init(). It is registered as m_OnlineView and later gives the Context
	 * for the rank row quick actions.
	 */
	private View m_EditInfoView;
	
	/**
	 * Values stored in m_State. Click handlers set REQUEST_CHANGE_PASS, REQUEST_CHANGE_EMAIL or
	 * GO_TO_PAGE. init() sets NONE. update() handles NONE and the three request states by sending
	 * one request and moving to WAITING. States without a case in update() do nothing there.
	 */
	enum EditInfoState implements Screen.State
	{
		NONE,
		WAITING,
		REQUEST_CHANGE_PASS,
		REQUEST_CHANGE_EMAIL,
		GET_MESSAGES,
		GO_TO_PAGE,
	}
	
	/**
	 * Says which of the two message tabs a value refers to: the selected tab, the source of a
	 * pending content fetch, or the source of a pending delete.
	 */
	enum MessageBox
	{
		IN,
		OUT
	}
	
	/**
	 * Parallel inbox arrays. Index i in messageidlist_in, fromnamelist, datelist_in, isreadlist
	 * and contentlist_in describes the same message, so every edit must change all of them
	 * together. A null messageidlist_in means the list came back empty.
	 */
	private int[] messageidlist_in;
	private String[] fromnamelist;
	private String[] datelist_in;
	private boolean[] isreadlist;
	
	/**
	 * Parallel outbox arrays indexed like the inbox ones. The outbox has no read flags.
	 */
	private int[] messageidlist_out;
	private String[] tonamelist;
	private String[] datelist_out;
	/**
	 * Per-message body caches, the same length as the id lists. A null entry means the body has
	 * not been fetched yet. MESSAGE_CONTENT fills the entry in.
	 */
	private String[] contentlist_in;
	private String[] contentlist_out;
	
	/**
	 * Id of the message shown in each content pane, or -1 when none is shown. The delete buttons
	 * check it before confirming, and REQUEST_DELETE_MESSAGE sends it.
	 */
	private int message_id_showing_in = -1;
	private int message_id_showing_out = -1;
	
	/**
	 * List position of the shown or selected message, or -1. A rebuilt list restores its selection
	 * from it, and MESSAGE_CONTENT rebuilds the header from it.
	 */
	private int message_pos_showing_in = -1;
	private int message_pos_showing_out = -1;
	
	/**
	 * Sender of the shown inbox message. When it is non-null the reply button is visible and opens
	 * m_SendMessage addressed to this name.
	 */
	private String message_name_showing_in = null;
	
	/**
	 * Pending dialog inputs that update() reads when it sends the change request. m_stNewEmail is
	 * also copied into the user's info when CHANGE_EMAIL_RESULT reports success.
	 */
	private String m_stNewPass;
	private String m_stOldPass;
	private String m_stNewEmail;
	
	/**
	 * Off-screen helper view. It is used only to turn message text into spans with emotion images
	 * through AddEmotion; it is never added to a layout.
	 */
	private EllipsizingTextView ellipsizing_tv;
	
	/**
	 * True until a tab's list has been requested once. Later visits to the tab show the list
	 * already loaded.
	 */
	private boolean is_first_in = true;
	private boolean is_first_out = true;
	
	private MessageBox m_message_box;
	// The boxes that the pending content and delete requests came from
	private MessageBox m_content_box;
	private MessageBox m_delete_box;
	/**
	 * Current rank page, 0 before any rank list has loaded. page_to_go holds the target typed into
	 * the page popup until update() sends it.
	 */
	private int page_index = 0;
	private int page_to_go = 0;
	
	private Dialog m_dlgChangePassword;
	private Dialog m_dlgChangeEmail;
	private Dialog m_dlgEmotion;
	
	/**
	 * Parallel arrays for the rank rows of the last PLAYER_RANK_LIST reply: position, user id,
	 * name, experience and level per row.
	 */
	private String[] rank_name;
	private int[] rank_id;
	private long[] rank_list;
	private long[] rank_exp;
	private int[] rank_level;
	
	/**
	 * is_find_rank is true while a name search is pending, so the next rank reply is read as its
	 * answer. name_find_rank is the searched name. rank_page is the page number of the last reply.
	 * list_rank is the rank array last shown, restored when a search fails.
	 */
	private boolean is_find_rank;
	private String name_find_rank;
	private int rank_page;
	private long[] list_rank;
	
	@Override
	public void init()
	{
		// The base class is initialised before any of this screen's views or fields are touched.
		super.init();
		// All view work is posted to the UI thread. The field setup after this block runs at once
		// on the calling thread and does not wait for it.
		Game.s_instance.runOnUiThread(new Runnable() {
            public void run() 
            {	     	
            	m_EditInfoView = Game.s_instance.getLayoutInflater().inflate(R.layout.edit_info, null);
		    	Game.s_instance.AddLayout(m_EditInfoView);
		    	m_OnlineView = m_EditInfoView;
		    	TabHost tabHost = (TabHost)Game.s_instance.findViewById(R.id.tabhost);       
		    	// A TabHost looked up by id must have setup() called before tabs are added.
		    	tabHost.setup();
		    	
		    	// Each tab gets its own freshly inflated indicator, because one view cannot sit in
		    	// two parents.
		    	View tab_indicator = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);
		    	ImageView iv1 = (ImageView) tab_indicator.findViewById(R.id.iview);
		    	iv1.setBackgroundResource(R.drawable.user_info);
		    	TabHost.TabSpec tabSpec_Info = tabHost.newTabSpec("Info")
		    	.setIndicator(tab_indicator)
		    	.setContent(R.id.layout_Info);   

		    	tab_indicator = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);
		    	ImageView iv2 = (ImageView) tab_indicator.findViewById(R.id.iview);
		    	iv2.setBackgroundResource(R.drawable.icon_inbox);
		    	TabHost.TabSpec tabSpec_Inbox = tabHost.newTabSpec("Inbox")
		    	.setIndicator(tab_indicator)
		    	.setContent(R.id.layout_Inbox);  
		    	
		    	tab_indicator = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);
		    	ImageView iv3 = (ImageView) tab_indicator.findViewById(R.id.iview);
		    	iv3.setBackgroundResource(R.drawable.icon_outbox);
		    	TabHost.TabSpec tabSpec_Outbox = tabHost.newTabSpec("Outbox")
		    	.setIndicator(tab_indicator)
		    	.setContent(R.id.layout_Outbox);  
		    	
		    	// The rank tab spec is built but not added to the tab host
		    	tab_indicator = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);
		    	ImageView iv4 = (ImageView) tab_indicator.findViewById(R.id.iview);
		    	iv4.setBackgroundResource(R.drawable.icon_rank);
		    	tabHost.newTabSpec("Rank")
		    	.setIndicator(tab_indicator)
		    	.setContent(R.id.layout_Rank);  
		    	
		    	// Tabs are added in the order Info, Inbox, Outbox. The change listener is attached
		    	// after setCurrentTab(0), so the initial selection triggers no request.
		    	tabHost.addTab(tabSpec_Info); 
		    	tabHost.addTab(tabSpec_Inbox); 
		    	tabHost.addTab(tabSpec_Outbox);
		    	tabHost.setCurrentTab(0);
		    	tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		    	{
		    		@Override
		    		public void onTabChanged(String tabId) 
		    		{	
		    			// Inbox and Outbox show a loading popup and request their list on the
		    			// first visit only. The flag is cleared right after sending, so switching
		    			// back before the reply does not send a second request.
		    			if (tabId.equals("Inbox"))
		    			{
		    				m_message_box = MessageBox.IN;
		    				if (is_first_in)
		    				{
		    					Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
		    					Client.SendMessage(Protocol.GET_INBOX_MESSAGE_LIST, null);
		    					is_first_in = false;
		    				}
		    			}
		    			else if (tabId.equals("Outbox"))
		    			{
		    				m_message_box = MessageBox.OUT;
		    				if (is_first_out)
		    				{
		    					Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
		    					Client.SendMessage(Protocol.GET_OUTBOX_MESSAGE_LIST, null);
		    					is_first_out = false;
		    				}
		    			}
		    			else if(tabId.equals("Rank"))
		    			{
		    				// page_index 0 means no rank page has loaded yet. It is raised to 1
		    				// before the map is built, so the initializer puts page 1 into the
		    				// request.
		    				if(page_index == 0)
		    				{
		    					is_find_rank = false;
		    					page_index ++;
			    				Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
			    				// Request parameters are passed as an anonymous HashMap subclass
			    				// filled in its instance initializer. The serialVersionUID is
			    				// there because HashMap is Serializable. The map reads page_index
			    				// when it is built, not when it is sent.
			    				Client.SendMessage(Protocol.GET_PLAYER_RANK_LIST, new HashMap<String, Object>() {
									public static final long serialVersionUID = 1L;
									{
										put("page", page_index);
									}
								});
		    				}
		    				
		    			}
		    		}
		    	});
		    	
		    	ImageView imgOption = (ImageView) Game.s_instance.findViewById(R.id.imgOption);
		    	ImageView imgChat = (ImageView) Game.s_instance.findViewById(R.id.imgChat);
		    	ImageView imgFriend = (ImageView) Game.s_instance.findViewById(R.id.imgFriend);
		    	EllipsizingTextView txtMessage = (EllipsizingTextView) Game.s_instance.findViewById(R.id.txtMessage);
		    	// The banner that ShowMessage() fills is limited to two lines, ends with an
		    	// ellipsis, and renders emotion codes as images.
		    	txtMessage.setMaxLines(2);
		    	txtMessage.setEllipsize(TextUtils.TruncateAt.END);
		    	txtMessage.EnableEmotion(Chat.GetEmotionList());
		    	
		    	ellipsizing_tv = new EllipsizingTextView(Game.s_instance);
		    	ellipsizing_tv.EnableEmotion(Chat.GetEmotionList());
		    	
		    	imgOption.setOnClickListener(new View.OnClickListener() 
		    	{	            
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			v.startAnimation(Utils.GetFlashAnimation());
		    			getQuickAction_Options(v);	            			           	
		    		}
		    	});
		    	
		    	imgChat.setOnClickListener(new View.OnClickListener() 
		    	{	            
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			v.startAnimation(Utils.GetFlashAnimation());
		    			m_Chat.Show();
		    		}
		    	});
		    	
		    	imgFriend.setOnClickListener(new View.OnClickListener() 
		    	{	            
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			v.startAnimation(Utils.GetFlashAnimation());
		    			// Friend statuses are refreshed only when a friend list exists and its
		    			// first entry has an id other than -1. In both cases the friend view is
		    			// shown.
		    			if (Client.s_FriendList != null && Client.s_FriendList[0].id != -1) 
		    			{
		    				Client.SendMessage(Protocol.GET_FRIEND_STATUS);
		    				Client.s_FriendState = Client.FriendState.UPDATING;
		    				m_Friend.notifyFriendListUpdated();
		    			}
		    			m_Friend.Show();
		    		}
		    	});
		    	
		    	ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
		        // Utils.GetPingType returns a Color constant for the current ping, and that
		        // constant picks one of three connection icons. Any other value leaves the icon as
		        // it is in the layout.
		        switch(Utils.GetPingType(Client.GetPingTime()))
		        {
			        case Color.GREEN:
			        	imgConnect.setImageResource(R.drawable.ketnoi_xanh);
			        	break;
			        case Color.YELLOW:
			        	imgConnect.setImageResource(R.drawable.ketnoi_vang);
			        	break;
			        case Color.RED:
			        	imgConnect.setImageResource(R.drawable.ketnoi_do);
			        	break;   
		        }
		        // This ping time is the baseline that update() compares against to decide whether
		        // the icon needs redrawing. The icon's click popup shows it in ms.
		        m_iCurrPingTime = Client.s_iPingTime;
		        imgConnect.setOnClickListener(new View.OnClickListener() 
		        {	            
		            @Override
		            public void onClick(View v) 
		            {   
		            	v.startAnimation(Utils.GetFlashAnimation());
		            	get_quickAction_Message(v, new StringBuilder().append(m_iCurrPingTime).append(" ms").toString(), Cons.MessageType.INFO);          	            	
		            }
		        });
		        
				// The change-password and change-email dialogs are built once here and reused by
				// their buttons. ColorDrawable(0) makes the window background fully transparent,
				// so only the layout's own background shows.
				m_dlgChangePassword = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
				m_dlgChangePassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_dlgChangePassword.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				
				Rect displayRectangle = new Rect();
				Window window = Game.s_instance.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
				
				m_dlgChangePassword.setContentView(R.layout.change_password);
				
	    		TextView txtChangePasswordTitle = (TextView) m_dlgChangePassword.findViewById(R.id.txtChangePasswordTitle);
	    		txtChangePasswordTitle.setText(Text.pool[103]);
	    		
	    		TextView txtChangePasswordInfo = (TextView) m_dlgChangePassword.findViewById(R.id.txtChangePasswordInfo);
	    		txtChangePasswordInfo.setText(Text.pool[23]);                               
	    		
	    		TextView txtOldPassword = (TextView) m_dlgChangePassword.findViewById(R.id.txtOldPassword);
	    		txtOldPassword.setText(Text.pool[109] + ":");
	    		
	    		TextView txtNewPassword = (TextView) m_dlgChangePassword.findViewById(R.id.txtNewPassword);
	    		txtNewPassword.setText(Text.pool[107] + ":");
	    		
	    		TextView txtRetypePassword = (TextView) m_dlgChangePassword.findViewById(R.id.txtRetypeNewPassword);
	    		txtRetypePassword.setText(Text.pool[108] + ":");
	    		
	    		Button btnChangePasswordCancel = (Button) m_dlgChangePassword.findViewById(R.id.btnChangePasswordCancel);
	            btnChangePasswordCancel.setOnClickListener(new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v) 
	                {
	                	m_dlgChangePassword.cancel();
	                }
	            });
	            
	            Button btnChangePasswordOK = (Button) m_dlgChangePassword.findViewById(R.id.btnChangePasswordOK);
	            btnChangePasswordOK.setOnClickListener(new View.OnClickListener() 
	            {         	
	                @Override
	                public void onClick(View v) 
	                {
	                	EditText edtOldPassword = (EditText) m_dlgChangePassword.findViewById(R.id.edtOldPassword);
	                	String oldPass = edtOldPassword.getText().toString();
	                	
	                	EditText edtNewPassword = (EditText) m_dlgChangePassword.findViewById(R.id.edtNewPassword);
	                	String newPass = edtNewPassword.getText().toString();
	                	
	                	EditText edtNewPassword2 = (EditText) m_dlgChangePassword.findViewById(R.id.edtRetypeNewPassword);
	                	String newPass2 = edtNewPassword2.getText().toString();
	                
	                	// The checks run in order: old password format, new password format,
	                	// retyped match. The first one that fails shows its own error and stops
	                	// the rest. On success the values are only stored, and the request goes
	                	// out on the next update().
	                	if (!Utils.isPasswordOK(oldPass)) 
	                		Game.s_instance.ShowPopUp(Text.pool[103], Text.pool[112], PopUpType.SHOW_INFO, 
	                				PopUpTitle.ERROR, null);
	                	else if (!Utils.isPasswordOK(newPass)) 
	                		Game.s_instance.ShowPopUp(Text.pool[103], Text.pool[111], PopUpType.SHOW_INFO, 
	                				PopUpTitle.ERROR, null);
	                	else if (!newPass.equals(newPass2)) 
	                		Game.s_instance.ShowPopUp(Text.pool[103], Text.pool[27], PopUpType.SHOW_INFO, 
	                				PopUpTitle.ERROR, null);
	                	else
	                	{
	                		m_stOldPass = oldPass;
	                		m_stNewPass = newPass;
	                		m_State = EditInfoState.REQUEST_CHANGE_PASS;
	                	}	                    
	                }
	            });
	            
	            final ImageView imgEmotion = (ImageView) Game.s_instance.findViewById(R.id.imgEmotion);
	    		
		    	imgEmotion.setOnClickListener(new View.OnClickListener() 
		    	{	            
		    		@Override
		    		public void onClick(View v) 
		    		{
		    			v.startAnimation(Utils.GetFlashAnimation());
		    			
		    			// A new emotion dialog is built on every click. The field keeps the latest
		    			// one so that CloseDialog() can dismiss it.
		    			m_dlgEmotion = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		    			m_dlgEmotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    			m_dlgEmotion.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		    			
		    			m_dlgEmotion.setContentView(R.layout.emotion);
		    			
		    			GridView gridView = (GridView) m_dlgEmotion.findViewById(R.id.gridView1);
		    			
		    	        // Grid cells are labelled "#1" to "#48", but the request sends the 0-based
		    	        // position. Tapping the third cell, labelled "#3", sends emotion 2. The
		    	        // profile icon changes only when the server answers with CHANGE_EMOTION.
		    	        String[] smileyText = new String[48];
		    	        
		    	        for (int i = 0; i < smileyText.length; i++)
		    	        	smileyText[i] = "#" + (i+1);
		    	        
		    	        gridView.setAdapter(new Chat.ImageAdapter(Game.s_instance, smileyText));
		    	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		    	        {
		    	            @Override
		    	            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) 
		    	            {
		    	            	Client.SendMessage(Protocol.REQUEST_CHANGE_EMOTION, new HashMap<String, Object>() {
		    						public static final long serialVersionUID = 1L;

		    				        {
		    				        	put("emotion", position);
		    				        }
		    				    });
		    	            	m_dlgEmotion.cancel();
		    	            }
		    	        });
		    	        
		    	        m_dlgEmotion.show();				            	
		    		}
		    	});	
		        
		        Button btnChangePassword = (Button) Game.s_instance.findViewById(R.id.btnChangePassword);
	            btnChangePassword.setOnClickListener(new View.OnClickListener() 
	            {	            
	                @Override
	                public void onClick(View v) 
	                {
	                    // The dialog's current window attributes are copied and changed to full
	                    // width and content height. They are applied after show(), then the window
	                    // is pinned to the bottom edge.
	                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	                    lp.copyFrom(m_dlgChangePassword.getWindow().getAttributes());
	                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	                    m_dlgChangePassword.show();
	                    m_dlgChangePassword.getWindow().setAttributes(lp);
	                    m_dlgChangePassword.getWindow().setGravity(Gravity.BOTTOM);
	                }
	            });
	            
	            m_dlgChangeEmail = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
	            m_dlgChangeEmail.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		m_dlgChangeEmail.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	    		
	    		Rect displayRectangle1 = new Rect();
	    		Window window1 = Game.s_instance.getWindow();
	    		window1.getDecorView().getWindowVisibleDisplayFrame(displayRectangle1);
	    		
	    		m_dlgChangeEmail.setContentView(R.layout.change_email);
	    		
				TextView txtChangeEmailTitle = (TextView) m_dlgChangeEmail.findViewById(R.id.txtChangeEmailTitle);
				txtChangeEmailTitle.setText(Text.pool[104]);
			    
			    TextView txtChangeEmailInfo = (TextView) m_dlgChangeEmail.findViewById(R.id.txtChangeEmailInfo);
			    txtChangeEmailInfo.setText(Text.pool[25]);                               
	    		
	    		TextView txtNewEmail = (TextView) m_dlgChangeEmail.findViewById(R.id.txtNewEmail);
	    		txtNewEmail.setText(Text.pool[110] + ":");
	    		
	    		Button btnChangeEmailCancel = (Button) m_dlgChangeEmail.findViewById(R.id.btnChangeEmailCancel);
	    		btnChangeEmailCancel.setOnClickListener(new View.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(View v)
	    			{
	    				m_dlgChangeEmail.cancel();
	    			}
	    		});
	    		
	    		Button btnChangeEmailOK = (Button) m_dlgChangeEmail.findViewById(R.id.btnChangeEmailOK);
	    		btnChangeEmailOK.setOnClickListener(new View.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(View v)
	    			{
	    				EditText edtNewEmail = (EditText) m_dlgChangeEmail.findViewById(R.id.edtNewEmail);
	    				String newEmail = edtNewEmail.getText().toString();
	    				if (!Utils.isEmailOK(newEmail))
	    					Game.s_instance.ShowPopUp(Text.pool[104], Text.pool[26], PopUpType.SHOW_INFO, 
	    							PopUpTitle.ERROR, null);
	    				else
	    				{
	    					m_stNewEmail = newEmail;
		                	m_State = EditInfoState.REQUEST_CHANGE_EMAIL;
	    				}
	    			}
	    		});	    		
	            
	            Button btnChangeEmail = (Button) Game.s_instance.findViewById(R.id.btnChangeEmail);
	            btnChangeEmail.setOnClickListener(new View.OnClickListener() 
	            {	            
	                @Override
	                public void onClick(View v) 
	                {
	                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	                    lp.copyFrom(m_dlgChangeEmail.getWindow().getAttributes());
	                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	                    m_dlgChangeEmail.show();
	                    m_dlgChangeEmail.getWindow().setAttributes(lp);
	                    m_dlgChangeEmail.getWindow().setGravity(Gravity.BOTTOM);
	                }
	            });
	            
	            // The recharge button only opens an input popup. Its caller name "inputsmscode" is
	            // picked up in OnPopUpEnd(), which sends the code.
	            Button btnRecharge = (Button) Game.s_instance.findViewById(R.id.btnRecharge);
	            btnRecharge.setOnClickListener(new View.OnClickListener() 
	            {	            
	                @Override
	                public void onClick(View v) 
	                {
	                    Game.s_instance.ShowInputPopUp(Text.pool[346], Text.pool[347], null, PopUpTitle.DIALOG, "inputsmscode");
	                }
	            });    
            }
        });       
					
		// m_Friend receives the chat and send-message objects created just before it. m_State NONE
		// makes the first update() request the player's info. The pending inputs start out null,
		// so the request cases in update() send nothing until a dialog fills them.
		m_Chat = new Chat();
		m_SendMessage = new SendMessage();
		m_Friend = new Friend(m_Chat, m_SendMessage);			
		m_State = EditInfoState.NONE;
		m_isClosing = false;
		
		m_stNewPass = null;
		m_stOldPass = null;
		m_stNewEmail = null;
		
		// The init-done flag is set without waiting for the view setup posted to the UI thread
		// above.
		m_iInitState = k_iINIT_DONE;
	}
	
	/**
	 * Adapter for the rank list. A null rank array is drawn as one placeholder row with a message
	 * in place of the ranking.
	 */
	public class RankAdapter extends BaseAdapter 
	{
		long[] rank;
		String[] name;
		int[] level;
		long[] exp;
		
		public RankAdapter(long[] rank, String[] name, int[] level, long[] exp) 
		{
			this.rank = rank;
			this.name = name;
			this.level = level;
			this.exp = exp;
		}
		
		@Override
		public int getCount() 
		{
			// Reports one row when there is no data, so the placeholder row can be drawn.
			return (rank == null)? 1 : rank.length;
		}

		@Override
		public Object getItem(int pos) 
		{	
			return rank[pos];
		}

		@Override
		public long getItemId(int pos) 
		{
			return 0;
		}
		
		@Override
		public View getView(int pos, View view, ViewGroup parent) 
		{
			// Rows are recycled, so both branches set the visibility of every view they depend on
			// instead of relying on the inflated defaults.
			if (view == null)
			{
				LayoutInflater inflater = Game.s_instance.getLayoutInflater();
				view = inflater.inflate(R.layout.rank_layout_item, null);
			}
			
			TextView txtRank = (TextView) view.findViewById(R.id.txt_rank);
			TextView txtName = (TextView) view.findViewById(R.id.txt_rankName);
			TextView txtExp  = (TextView) view.findViewById(R.id.txt_rankExp);
			ImageView img_level = (ImageView) view.findViewById(R.id.img_rankLevel);
			
			if(rank != null)
			{
				txtRank.setVisibility(View.VISIBLE);
				txtName.setVisibility(View.VISIBLE);
				
				view.setBackgroundResource(R.drawable.room_bg);
				txtRank.setText((rank[pos])+ " ");
				txtName.setText(name[pos]);
				txtName.setTextColor(Color.WHITE);
				txtExp.setText((exp[pos])+ " EXP");
				img_level.setVisibility(View.VISIBLE);
				// The level icon comes from Utils.GetLevelImageResourceId with the "table"
				// variant.
				img_level.setBackgroundResource(Utils.GetLevelImageResourceId(level[pos], "table"));
			}
			else
			{
				txtName.setText(Text.pool[370]);
				txtName.setTextColor(Color.BLACK);
				img_level.setVisibility(View.GONE);
				txtExp.setVisibility(View.GONE);
				txtRank.setVisibility(View.GONE);
				view.setBackgroundDrawable(null);
			}
			
			return view;			
		}		
	}
	
	/**
	 * Adapter shared by both message tabs. A null id array gives one placeholder row. A null
	 * read-flag array, as passed for the outbox, skips the bold text and unread icon.
	 */
	public class MessageAdapter extends BaseAdapter 
	{
		int[] id_message;
		String[] name_message;
		String[] date_message;
		boolean[] isread_message;
		
		public MessageAdapter(int[] id, String[] name, String[] date, boolean[] isread) 
		{
			id_message = id;
			name_message = name;
			date_message = date;
			isread_message = isread;
		}
		
		@Override
		public int getCount() 
		{
			return (id_message == null)? 1 : id_message.length;
		}

		@Override
		public Object getItem(int pos) 
		{	
			return null;
		}

		@Override
		public long getItemId(int pos) 
		{
			return 0;
		}
		
		@Override
		public View getView(int pos, View view, ViewGroup parent) 
		{
			if (view == null)
			{
				LayoutInflater inflater = Game.s_instance.getLayoutInflater();
				view = inflater.inflate(R.layout.message_item, null);
			}

			TextView txtName = (TextView) view.findViewById(R.id.txtName);
			TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
			
			ImageView img_isread = (ImageView) view.findViewById(R.id.img_isread);
			
			if (id_message != null)
			{
				txtDate.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.drawable.button);
				txtName.setText(name_message[pos]);
				txtName.setTextColor(Color.WHITE);
				txtDate.setText(date_message[pos]);	
				// The unread icon starts hidden and is shown only when read flags exist and this
				// row's flag is false. Unread rows also switch their name and date to bold.
				img_isread.setVisibility(View.INVISIBLE);
				if (isread_message != null)
				{
					if (isread_message[pos])
					{
						txtName.setTypeface(Typeface.DEFAULT, 0);
						txtDate.setTypeface(Typeface.DEFAULT, 0);
						img_isread.setVisibility(View.INVISIBLE);
					}
					else
					{
						txtName.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						txtDate.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						img_isread.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				txtName.setText(Text.pool[225]);
				txtName.setTextColor(Color.BLACK);
				img_isread.setVisibility(View.GONE);
				txtDate.setVisibility(View.GONE);
				view.setBackgroundDrawable(null);
			}
			
			return view;			
		}		
	}
	
	@Override
	public void update(float deltaTime) 
	{
		// The state is read and replaced inside this block. Click handlers on the UI thread write
		// m_State without taking the lock.
		synchronized (m_State) 
		{
			super.update(deltaTime);
			// Ping types are compared instead of raw times, so the icon is re-posted only when the
			// ping moves into another colour band, for example from green to yellow. Small changes
			// inside one band cause no UI work.
			if (Utils.GetPingType(Client.GetPingTime()) != Utils.GetPingType(m_iCurrPingTime))
			{
				Game.s_instance.runOnUiThread(new Runnable() {
		            public void run() 
		            {	
		            	ImageView imgConnect =	(ImageView) Game.s_instance.findViewById(R.id.imgConnect);
		            	// The view lookup can return null if the layout is gone by the time the
		            	// runnable runs.
		            	if (imgConnect != null)
		            	{
			            	switch(Utils.GetPingType(Client.GetPingTime()))
					        {
					        case Color.GREEN:
					        	imgConnect.setImageResource(R.drawable.ketnoi_xanh);
					        	break;
					        case Color.YELLOW:
					        	imgConnect.setImageResource(R.drawable.ketnoi_vang);
					        	break;
					        case Color.RED:
					        	imgConnect.setImageResource(R.drawable.ketnoi_do);
					        	break;
					        }  
		            	}
		            }
				});
			}
				
			m_iCurrPingTime = Client.s_iPingTime;		
			// Each request case ends in WAITING, so a request goes out once per state change even
			// though update() keeps running.
			switch ((EditInfoState) m_State)
			{			
			// Shows a status popup, calls Utils.Sleep(1000) on this thread, then asks for the
			// player's own info by id. The PLAYER_INFO reply closes the popup and fills the info
			// tab.
			case NONE:
				Game.s_instance.ShowPopUp(null, Text.pool[106], PopUpType.SHOW_STATUS, null, "CancelEditInfo");
				Utils.Sleep(1000);
				Client.SendMessage(Protocol.GET_PLAYER_INFO, new HashMap<String, Object>() {
					public static final long serialVersionUID = 1L;

			        {
			        	put("userid", Client.s_ThisUser.m_Info.ID);
			        }
			    });
				m_State = EditInfoState.WAITING;
				break;
			case REQUEST_CHANGE_PASS:
				// If either password is still null, nothing is sent, but the state still moves to
				// WAITING.
				if (m_stNewPass != null && m_stOldPass != null)
				{
					Game.s_instance.ShowPopUp(null, Text.pool[113], PopUpType.SHOW_STATUS, null, "CancelChangePassword");            	
	            	Utils.Sleep(1000);
	            	Client.SendMessage(Protocol.REQUEST_CHANGE_PASSWORD, new HashMap<String, Object>() {
						public static final long serialVersionUID = 1L;

				        {
				        	put("oldpass", m_stOldPass);
				        	put("newpass", m_stNewPass);
				        }
				    });
				}
				m_State = EditInfoState.WAITING;
				break;
			case REQUEST_CHANGE_EMAIL:
				if (m_stNewEmail != null)
				{
					Game.s_instance.ShowPopUp(null, Text.pool[115], PopUpType.SHOW_STATUS, null, "CancelChangeEmail");            	
	            	Utils.Sleep(1000);
	            	Client.SendMessage(Protocol.REQUEST_CHANGE_EMAIL, new HashMap<String, Object>() {
						public static final long serialVersionUID = 1L;

				        {
				        	put("newemail", m_stNewEmail);
				        }
				    });
				}
				m_State = EditInfoState.WAITING;
				break;
			// Requests the page typed into the page popup. Clearing is_find_rank makes the reply
			// display as an ordinary page and not as a search result.
			case GO_TO_PAGE:
				Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "gotopage");
            	Utils.Sleep(1000);
				Client.SendMessage(Protocol.GET_PLAYER_RANK_LIST, new HashMap<String, Object>() {
					public static final long serialVersionUID = 1L;

					{
						put("page", page_to_go);
					}
				});
				m_State = EditInfoState.WAITING;
				is_find_rank = false;
				break;
			}
		}		
	}

	@Override
	public boolean HandleMessage(IMessage msg) 
	{				
		// The base class sees every message first. Only protocols it leaves unhandled reach this
		// switch, and any protocol not listed here falls through to return false.
		if (super.HandleMessage(msg))
			return true;
		else
		{
			Protocol protocol = msg.GetProtocol();
			HashMap<String, Object> params = msg.GetParam();
			switch (protocol) 
			{		
				case PLAYER_INFO: 
				{
					// The Integer unboxes for the comparison, so ids compare by value. Info about
					// another user is ignored here but is still reported as handled.
					Integer id = (Integer) params.get("id");
					if (id == Client.s_ThisUser.m_Info.ID)
					{
						// Each field is cast from the reply map. A missing key or a value of
						// another boxed type throws on unboxing.
						Client.s_ThisUser.m_Info.Money = (Long) params.get("money");
						Client.s_ThisUser.m_Info.Rating = (int[]) params.get("rating");
						Client.s_ThisUser.m_Info.Exp = (Long) params.get("exp");
						Client.s_ThisUser.m_Info.Win = (Integer) params.get("win");
						Client.s_ThisUser.m_Info.Draw = (Integer) params.get("draw");
						Client.s_ThisUser.m_Info.Lose = (Integer) params.get("lose");
						Client.s_ThisUser.m_Info.Level = (Integer) params.get("level");	
						Client.s_ThisUser.m_Info.Emotion = (Integer) params.get("emotion");
						
						// Closes the status popup shown by the NONE case of update().
						Game.s_instance.EndPopUp();
						
						Game.s_instance.runOnUiThread(new Runnable() {
				            public void run() 
				            {	
				            	TextView txtUserNameTitle = (TextView) Game.s_instance.findViewById(R.id.txtUserNameTitle);
				                txtUserNameTitle.setText(Text.pool[4]);
				                
				                TextView txtUserName = (TextView) Game.s_instance.findViewById(R.id.txtUserName);
				                txtUserName.setText(Client.s_ThisUser.m_Info.Username);
				                
				                TextView txtEmotionTitle = (TextView) Game.s_instance.findViewById(R.id.txtEmotionTitle);
				                txtEmotionTitle.setText(Text.pool[190]);
				                
				                ImageView imgEmotion = (ImageView) Game.s_instance.findViewById(R.id.imgEmotion);
				                imgEmotion.setImageDrawable(Chat.GetEmotionDrawable(Client.s_ThisUser.m_Info.Emotion));
				                
				                TextView txtUserPasswordTitle = (TextView) Game.s_instance.findViewById(R.id.txtUserPasswordTitle);
				                txtUserPasswordTitle.setText(Text.pool[5]);		
				                
				                Button btnUserPassword = (Button) Game.s_instance.findViewById(R.id.btnChangePassword);
				                btnUserPassword.setText(Text.pool[103]);
				                btnUserPassword.setVisibility(View.VISIBLE);
				                
				                TextView txtUserEmailTitle = (TextView) Game.s_instance.findViewById(R.id.txtUserEmailTitle);
				                txtUserEmailTitle.setText(Text.pool[31]);
				                				                			                
				                Button btnChangeEmail = (Button) Game.s_instance.findViewById(R.id.btnChangeEmail);
				                btnChangeEmail.setText(Client.s_ThisUser.m_Info.Email);
				                btnChangeEmail.setVisibility(View.VISIBLE);
				                
				                TextView txtUserSexTitle = (TextView) Game.s_instance.findViewById(R.id.txtUserSexTitle);
				                txtUserSexTitle.setText(Text.pool[93]);
				                				                
				                TextView txtUserSex = (TextView) Game.s_instance.findViewById(R.id.txtUserSex);
				                txtUserSex.setText((Client.s_ThisUser.m_Info.Sex) ? Text.pool[17] : Text.pool[18]);				                
				                
				                TextView txtUserJoinDateTitle = (TextView) Game.s_instance.findViewById(R.id.txtUserJoinDateTitle);
				                txtUserJoinDateTitle.setText(Text.pool[94]);
				                				                 
				                // JoinDate is stored as month * 100 + two-digit year
				                TextView txtUserJoinDate = (TextView) Game.s_instance.findViewById(R.id.txtUserJoinDate);
				                // For example, a JoinDate of 1214 shows as "12 - 2014".
				                txtUserJoinDate.setText(new StringBuilder().append(Client.s_ThisUser.m_Info.JoinDate / 100)
				                		.append(" - 20").append(Client.s_ThisUser.m_Info.JoinDate % 100).toString());
				                
				                TextView txtUserMoneyTitle = (TextView) Game.s_instance.findViewById(R.id.txtUserMoneyTitle);
				                txtUserMoneyTitle.setText(Text.pool[95]);
				                				 
				                TextView txtUserMoney = (TextView) Game.s_instance.findViewById(R.id.txtUserMoney);
				                txtUserMoney.setText(new StringBuilder().append(Client.s_ThisUser.m_Info.Money).append(" LV").toString());
				                				               
				                Button btnRecharge = (Button) Game.s_instance.findViewById(R.id.btnRecharge);
				                btnRecharge.setText(Text.pool[346]);
				                btnRecharge.setVisibility(View.VISIBLE);				                
				                
				                TextView txtUserRatingTitle = (TextView) Game.s_instance.findViewById(R.id.txtUserRatingTitle);
				                txtUserRatingTitle.setText(Text.pool[96]);
				                				                 
				                TextView txtUserRating = (TextView) Game.s_instance.findViewById(R.id.txtUserRating);
				                // Rating[0] to Rating[4] count the 1- to 5-star votes, and the
				                // shown value is their weighted mean. Votes {0,0,1,2,1} give
				                // (3+8+5)/4 = 4.0, shown as "title (4/5)". DecimalFormat "#.##"
				                // drops trailing zeros and rounds to two places, so 11/3 shows as
				                // 3.67.
				                float rating;
				                boolean equals_zero = true;
				                for (int i = 0; i < 5; i++)
				                	if (Client.s_ThisUser.m_Info.Rating[i] > 0)
				                	{
				                		equals_zero = false;
				                		break;
				                	}
				                // When every count is zero the rating is 0 and no fraction is
				                // shown, so the division below never runs with a zero total.
				                if (equals_zero)
				                {
				                	rating = 0;
				                	txtUserRating.setText(Utils.GetRatingTitle(rating));
				                }
				                else
				                {
				                	rating = (float) (Client.s_ThisUser.m_Info.Rating[0] * 1 + Client.s_ThisUser.m_Info.Rating[1] * 2 + Client.s_ThisUser.m_Info.Rating[2] * 3
				                			  + Client.s_ThisUser.m_Info.Rating[3] * 4 + Client.s_ThisUser.m_Info.Rating[4] * 5)
				                		/ (float) (Client.s_ThisUser.m_Info.Rating[0] + Client.s_ThisUser.m_Info.Rating[1]
				                		+ Client.s_ThisUser.m_Info.Rating[2] + Client.s_ThisUser.m_Info.Rating[3] + Client.s_ThisUser.m_Info.Rating[4]);
				                	DecimalFormat df = new DecimalFormat("#.##");
				                	txtUserRating.setText(new StringBuilder().append(Utils.GetRatingTitle(rating)).append(" (")
				                			.append(df.format(rating)).append("/5)").toString());
				                }
				                
				                TextView txtUserLevelTitle = (TextView) Game.s_instance.findViewById(R.id.txtUserLevelTitle);
				                txtUserLevelTitle.setText(Text.pool[97]);
				                 
				                TextView txtUserLevel = (TextView) Game.s_instance.findViewById(R.id.txtUserLevel);
				                txtUserLevel.setText(Utils.GetLevelTitle(Client.s_ThisUser.m_Info.Level));
				                
				                TextView txtUserEXPTitle = (TextView) Game.s_instance.findViewById(R.id.txtUserEXPTitle);
				                txtUserEXPTitle.setText(Text.pool[98]);
				                 
				                TextView txtUserEXP = (TextView) Game.s_instance.findViewById(R.id.txtUserEXP);
				                txtUserEXP.setText(new StringBuilder().append(Client.s_ThisUser.m_Info.Exp).append(" EXP").toString());
				                
				                TextView txtUserWinRateTitle = (TextView) Game.s_instance.findViewById(R.id.txtUserWinRateTitle);
				                txtUserWinRateTitle.setText(Text.pool[99]);
				                
				                TextView txtUserWinRate = (TextView) Game.s_instance.findViewById(R.id.txtUserWinRate);
				                // The win rate is Win*100 divided by all games, then rounded. 3
				                // wins, 1 draw and 2 losses give 300/6 = 50, shown as "50%". With
				                // no games the float division gives NaN, and Math.round(NaN) gives
				                // 0, shown as "0%".
				                txtUserWinRate.setText(new StringBuilder().append(Math.round(Client.s_ThisUser.m_Info.Win * 100.0f
				                		/(float) (Client.s_ThisUser.m_Info.Win + Client.s_ThisUser.m_Info.Draw + Client.s_ThisUser.m_Info.Lose))).append("%").toString());

				                TextView txtUserWinTitle = (TextView) Game.s_instance.findViewById(R.id.txtUserWinTitle);
				                txtUserWinTitle.setText(Text.pool[100]);
				                 
				                TextView txtUserWin = (TextView) Game.s_instance.findViewById(R.id.txtUserWin);
				                txtUserWin.setText(new StringBuilder().append(Client.s_ThisUser.m_Info.Win).toString());

				                TextView txtUserLoseTitle = (TextView) Game.s_instance.findViewById(R.id.txtUserLoseTitle);
				                txtUserLoseTitle.setText(Text.pool[101]);
				                 
				                TextView txtUserLose = (TextView) Game.s_instance.findViewById(R.id.txtUserLose);
				                txtUserLose.setText(new StringBuilder().append(Client.s_ThisUser.m_Info.Lose).toString());
				                
				                TextView txtUserDrawTitle = (TextView) Game.s_instance.findViewById(R.id.txtUserDrawTitle);
				                txtUserDrawTitle.setText(Text.pool[102]);
				                 
				                TextView txtUserDraw = (TextView) Game.s_instance.findViewById(R.id.txtUserDraw);
				                txtUserDraw.setText(new StringBuilder().append(Client.s_ThisUser.m_Info.Draw).toString());

				                LinearLayout layout = (LinearLayout) Game.s_instance.findViewById(R.id.layoutInfo);
				                // The info block becomes visible only after every field has been
				                // filled.
				                layout.setVisibility(View.VISIBLE);

				            }
						});
					}
					return true;
				}
				
				case CHANGE_PASSWORD_RESULT: 
				{
					// Errorcode 1 and 0 each show their own message. -14 shows the same text as
					// the old-password format check. Any other code shows nothing but still counts
					// as handled.
					int iErr = (Integer) params.get("errorcode");
					if (iErr == 1)
						Game.s_instance.ShowPopUp(Text.pool[103], Text.pool[114], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
					if (iErr == 0)
						Game.s_instance.ShowPopUp(Text.pool[103], Text.pool[43], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
					if (iErr == -14)
						Game.s_instance.ShowPopUp(Text.pool[103], Text.pool[112], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
					return true;
				}
				
				case CHANGE_EMAIL_RESULT: 
				{
					// On success the stored email becomes m_stNewEmail, the value update() sent,
					// and the email button is relabelled. -2 shows ReturnCode's message as an
					// error.
					int iErr = (Integer) params.get("errorcode");
					if (iErr == 1)
					{
						Client.s_ThisUser.m_Info.Email = m_stNewEmail;
						Game.s_instance.runOnUiThread(new Runnable() {
				            public void run() 
				            {	
				            	Button btnChangeEmail = (Button) Game.s_instance.findViewById(R.id.btnChangeEmail);
				                btnChangeEmail.setText(Client.s_ThisUser.m_Info.Email);
				            }
						});							
						Game.s_instance.ShowPopUp(Text.pool[104], Text.pool[116], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
					}
					if (iErr == 0)
						Game.s_instance.ShowPopUp(Text.pool[104], Text.pool[43], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
					if (iErr == -2)
						Game.s_instance.ShowPopUp(Text.pool[19], ReturnCode.GetMessage(iErr), PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
					return true;
				}
				
				case CHANGE_EMOTION: 
				{
					// Emotion changes can arrive for any user. Only one carrying this player's id
					// updates the stored emotion and the icon.
					int userid = (Integer) params.get("userid");
					
					Utils.Debug("my id: " + userid);
					
					if (userid == Client.s_ThisUser.m_Info.ID)
					{
						Client.s_ThisUser.m_Info.Emotion = (Integer) params.get("emotion");
						Game.s_instance.runOnUiThread(new Runnable() {
				            public void run() 
				            {	
				            	ImageView imgEmotion = (ImageView) Game.s_instance.findViewById(R.id.imgEmotion);
				            	imgEmotion.setImageDrawable(Chat.GetEmotionDrawable(Client.s_ThisUser.m_Info.Emotion));
				            }
						});							
					}					
					return true;
				}
				
				// On success the shown message is removed from the box recorded in m_delete_box by
				// building arrays one shorter. Rows before the match keep their index; from the
				// match onward each row shifts left by one. For ids {7,5,3} with 5 shown, the
				// result is {7,3} and pos is 1.
				case DELETE_MESSAGE_RESULT: 
				{
					final int errorcode = (Integer) params.get("errorcode");
					if (errorcode == 1)
						{
							int pos = 0;
							if (m_delete_box == MessageBox.IN)
							{
								pos = messageidlist_in.length - 1;
								
								int[] temp_idlist = new int[messageidlist_in.length - 1];
								String[] temp_namelist = new String[messageidlist_in.length - 1];
								String[] temp_datelist = new String[messageidlist_in.length - 1];
								boolean[] temp_isreadlist = new boolean[messageidlist_in.length - 1];
								String[] temp_contentlist = new String[messageidlist_in.length - 1];
								for (int i = 0; i < messageidlist_in.length; i++)
								{
									if (messageidlist_in[i] != message_id_showing_in)
									{
										temp_idlist[i] = messageidlist_in[i];
										temp_namelist[i] = fromnamelist[i];
										temp_datelist[i] = datelist_in[i];
										temp_isreadlist[i] = isreadlist[i];
										temp_contentlist[i]= contentlist_in[i];
									}
									else if (messageidlist_in[i] == message_id_showing_in && i != messageidlist_in.length - 1)
									{
										for (int j = i; j < messageidlist_in.length - 1; j++)
										{
											temp_idlist[j] = messageidlist_in[j+1];
											temp_namelist[j] = fromnamelist[j+1];
											temp_datelist[j] = datelist_in[j+1];
											temp_isreadlist[j] = isreadlist[j+1];
											temp_contentlist[j]= contentlist_in[j+1];
										}
										pos = i;
										break;
									}
								}
								
								messageidlist_in = temp_idlist;
								fromnamelist = temp_namelist;
								datelist_in = temp_datelist;
								isreadlist = temp_isreadlist;
								contentlist_in = temp_contentlist;
							}
							else
							{	
								pos = messageidlist_out.length - 1;
								
								int[] temp_idlist = new int[messageidlist_out.length - 1];
								String[] temp_namelist = new String[messageidlist_out.length - 1];
								String[] temp_datelist = new String[messageidlist_out.length - 1];
								String[] temp_contentlist = new String[messageidlist_out.length - 1];
								for (int i = 0; i < messageidlist_out.length; i++)
								{
									if (messageidlist_out[i] != message_id_showing_out)
									{
										temp_idlist[i] = messageidlist_out[i];
										temp_namelist[i] = tonamelist[i];
										temp_datelist[i] = datelist_out[i];
										temp_contentlist[i]= contentlist_out[i];
									}
									else if (messageidlist_out[i] == message_id_showing_out && i != messageidlist_out.length - 1)
									{
										for (int j = i; j < messageidlist_out.length - 1; j++)
										{
											temp_idlist[j] = messageidlist_out[j+1];
											temp_namelist[j] = tonamelist[j+1];
											temp_datelist[j] = datelist_out[j+1];
											temp_contentlist[j]= contentlist_out[j+1];
										}
										pos = i;
										break;
									}
								}
								
								messageidlist_out = temp_idlist;
								tonamelist = temp_namelist;
								datelist_out = temp_datelist;
								contentlist_out = temp_contentlist;
								
							}
							
							// The removed position is copied into a final local so the UI runnable
							// can read it.
							final int position = pos;
							
							Game.s_instance.runOnUiThread(new Runnable() {
					            public void run() 
					            {	
					            	// m_delete_box is read again when the runnable runs on the UI
					            	// thread.
					            	if (m_delete_box == MessageBox.IN)
					            	{
					            		message_pos_showing_in = -1;
					            		MessageAdapter adapter = new MessageAdapter(messageidlist_in, fromnamelist, datelist_in, isreadlist);
					            		final ListView messagelist_in = (ListView) Game.s_instance.findViewById(R.id.MessagesInList);
					            		messagelist_in.setAdapter(adapter);
					            		// If the position equals the new last index, the list
					            		// scrolls to adapter.getCount(), its end. Otherwise it
					            		// selects the same index, which now holds the message that
					            		// followed the deleted one. The content pane is cleared
					            		// and the shown id reset to -1 so delete and reply need a
					            		// new pick.
					            		if (position == messageidlist_in.length - 1)
					            			messagelist_in.setSelection(adapter.getCount());
					            		else
					            			messagelist_in.setSelection(position);
					            		((TextView) Game.s_instance.findViewById(R.id.txtMessagesInContent)).setText("");
					            		message_id_showing_in = -1;
										message_name_showing_in = null;
										((Button) Game.s_instance.findViewById(R.id.btnReply)).setVisibility(View.INVISIBLE);										
					            	}
					            	else
					            	{
					            		message_pos_showing_out = -1;
					            		MessageAdapter adapter = new MessageAdapter(messageidlist_out, tonamelist, datelist_out, null);
					            		final ListView messagelist_out = (ListView) Game.s_instance.findViewById(R.id.MessagesOutList);
					            		messagelist_out.setAdapter(adapter);
					            		if (position == messageidlist_out.length - 1)
					            			messagelist_out.setSelection(adapter.getCount());
					            		else
					            			messagelist_out.setSelection(position);
					            		((TextView) Game.s_instance.findViewById(R.id.txtMessagesOutContent)).setText("");
					            		message_id_showing_out = -1;
					            	}
					            }
							});	
						}
						else
						{
					    	// On failure the lists stay as they were and ReturnCode's message is
					    	// shown.
					    	Game.s_instance.ShowPopUp(Text.pool[229], ReturnCode.GetMessage(errorcode), PopUpType.SHOW_INFO, PopUpTitle.ERROR, "close");
						}
					return true;
				}
				
				case INBOX_MESSAGE_LIST:
				{		
					// Utils.Sleep(1000) runs on the thread that handles the reply, before the list
					// is stored.
					Utils.Sleep(1000);
					
					// The reply arrays are stored by reference and changed in place. A null id
					// list leaves the box showing the adapter's placeholder row.
					messageidlist_in = (int[]) params.get("messageidlist");
					fromnamelist = (String[]) params.get("fromnamelist");
					datelist_in = (String[]) params.get("datelist");		
					isreadlist = (boolean[]) params.get("isreadlist");
					
					if (messageidlist_in != null)
					{
						// Reverse the lists so the newest message comes first
						int length = messageidlist_in.length;
						// Swaps length/2 pairs from the ends inward. Ids {1,2,3,4,5} swap 0 with 4
						// and 1 with 3, giving {5,4,3,2,1}. For odd lengths the middle entry stays
						// put.
						for (int i = 0; i < length/2; i++)
						{
							int temp_id = messageidlist_in[i];
							messageidlist_in[i] = messageidlist_in[length - (i+1)];
							messageidlist_in[length - (i+1)] = temp_id;
							
							String temp_name = fromnamelist[i];
							fromnamelist[i] = fromnamelist[length - (i+1)];
							fromnamelist[length - (i+1)] = temp_name;
							
							String temp_date = datelist_in[i];
							datelist_in[i] = datelist_in[length - (i+1)];
							datelist_in[length - (i+1)] = temp_date;
							
							boolean temp_isread = isreadlist[i];
							isreadlist[i] = isreadlist[length - (i+1)];
							isreadlist[length - (i+1)] = temp_isread;
						}
						
						// A fresh cache of nulls the same length as the list, so each body is
						// fetched the first time it is opened.
						contentlist_in = new String[length];
					}
					
					Game.s_instance.runOnUiThread(new Runnable() {
						public void run()
						{							
							MessageAdapter adapter = new MessageAdapter(messageidlist_in, fromnamelist, datelist_in, isreadlist);
							final ListView messagelist_in = (ListView) Game.s_instance.findViewById(R.id.MessagesInList);
							messagelist_in.setAdapter(adapter);
							
							final Button btn_reply = ((Button) Game.s_instance.findViewById(R.id.btnReply));
							btn_reply.setText(Text.pool[228]);
							Button btn_delete = ((Button) Game.s_instance.findViewById(R.id.btnDelete_In));
							btn_delete.setText(Text.pool[60]);
							
							// After a rebuild the list scrolls back to the row that was selected
							// before.
							if (message_pos_showing_in != -1)
								messagelist_in.setSelection(message_pos_showing_in);
							
							messagelist_in.setOnItemClickListener(new AdapterView.OnItemClickListener()
							{
								@Override
								public void onItemClick(AdapterView<?> adapterview, View v, final int position, long id) 
								{							
									if (messageidlist_in != null)
									{
										v.startAnimation(Utils.GetFlashAnimation());
										
										// The read flag is set locally only, and the adapter
										// redraws the row in normal weight with the icon hidden.
										if (!isreadlist[position])
										{
											isreadlist[position] = true;
											MessageAdapter adapter_change = (MessageAdapter) messagelist_in.getAdapter();
											if (adapter_change != null)
												adapter_change.notifyDataSetChanged();
										}
										
										message_id_showing_in = messageidlist_in[position];
										message_name_showing_in = fromnamelist[position];
										message_pos_showing_in = position;
										
										btn_reply.setVisibility(View.VISIBLE);
										TextView txtMessage = (TextView) Game.s_instance.findViewById(R.id.txtMessagesInContent);
										// The header comes from a text-pool template filled with
										// the sender and date by Font.replaceWithValue, then
										// parsed as HTML.
										String s_header = Font.replaceWithValue(Text.pool[227], new String[]{fromnamelist[position], datelist_in[position]});
										Spanned span_header = Html.fromHtml(s_header);
										txtMessage.setText(span_header);
										// If the body is not cached, a loading text is appended
										// and the box is recorded in m_content_box so
										// MESSAGE_CONTENT knows which arrays to fill. Only one box
										// is tracked, so the most recent request decides. A cached
										// body is run through Preprocess and AddEmotion instead.
										if (contentlist_in[position] == null)
										{
											txtMessage.append(Text.pool[46]);
											m_content_box = MessageBox.IN;
											Client.SendMessage(Protocol.GET_MESSAGE_CONTENT, new HashMap<String, Object>() {
												public static final long serialVersionUID = 1L;

										        {
										        	put("messageid", messageidlist_in[position]);
										        }
										    });
										}
										else
										{
											SpannableStringBuilder span = ellipsizing_tv.AddEmotion(Preprocess(contentlist_in[position]));											
											txtMessage.append(span);											
										}
									}
								}
							});
							// Selection by key or trackball also updates the remembered position,
							// though not the shown message.
							messagelist_in.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
							{
								@Override
								public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) 
								{
									message_pos_showing_in = pos;
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {}
							});
							
							// Reply opens the send-message view addressed to the sender of the
							// message shown when the button is pressed.
							btn_reply.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									if (message_name_showing_in != null)
										m_SendMessage.Show(message_name_showing_in);
								}
							});
							
							// Delete asks for confirmation with caller name "delete_message_in".
							// OnPopUpEnd() sends the request when OK is chosen. With nothing shown
							// it shows an error instead.
							btn_delete.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									if (message_id_showing_in != -1)
										Game.s_instance.ShowPopUp(Text.pool[229], Text.pool[230], PopUpType.DIALOG, PopUpTitle.DIALOG, "delete_message_in");
									else
										Game.s_instance.ShowPopUp(Text.pool[229], Text.pool[231], PopUpType.SHOW_INFO, PopUpTitle.ERROR, "close");
								}
							});
							
							// The reply button's visibility is restored from whether a message was
							// being shown before the list was rebuilt.
							if (message_name_showing_in != null)
								btn_reply.setVisibility(View.VISIBLE);
							else
								btn_reply.setVisibility(View.INVISIBLE);
							btn_delete.setVisibility(View.VISIBLE);
						}
					});					
					
					Game.s_instance.EndPopUp();
					return true;
				}
				
				case OUTBOX_MESSAGE_LIST:
				{
					// Same flow as the inbox but with three arrays and no read flags. The reversal
					// below keeps the parallel arrays aligned.
					Utils.Sleep(1000);
					messageidlist_out = (int[]) params.get("messageidlist");
					tonamelist = (String[]) params.get("tonamelist");
					datelist_out = (String[]) params.get("datelist");
					
					if (messageidlist_out != null)
					{
						// Reverse the lists so the newest message comes first
						int length = messageidlist_out.length;
						for (int i = 0; i < length/2; i++)
						{
							int temp_id = messageidlist_out[i];
							messageidlist_out[i] = messageidlist_out[length - (i+1)];
							messageidlist_out[length - (i+1)] = temp_id;
							
							String temp_name = tonamelist[i];
							tonamelist[i] = tonamelist[length - (i+1)];
							tonamelist[length - (i+1)] = temp_name;
							
							String temp_date = datelist_out[i];
							datelist_out[i] = datelist_out[length - (i+1)];
							datelist_out[length - (i+1)] = temp_date;
						}
						
						// Every outbox body starts uncached.
						contentlist_out = new String[length];
					}
					
					Game.s_instance.runOnUiThread(new Runnable() {
						public void run()
						{							
							MessageAdapter adapter = new MessageAdapter(messageidlist_out, tonamelist, datelist_out, null);
							final ListView messagelist_out = (ListView) Game.s_instance.findViewById(R.id.MessagesOutList);
							messagelist_out.setAdapter(adapter);
							
							Button btn_delete = ((Button) Game.s_instance.findViewById(R.id.btnDelete_Out));
							btn_delete.setText(Text.pool[60]);
							
							// Restores the previous outbox selection after the rebuild.
							if (message_pos_showing_out != -1)
								messagelist_out.setSelection(message_pos_showing_out);
							
							messagelist_out.setOnItemClickListener(new AdapterView.OnItemClickListener()
							{
								@Override
								public void onItemClick(AdapterView<?> adapterview, View v, final int position, long id) 
								{							
									if (messageidlist_out != null)
									{
										v.startAnimation(Utils.GetFlashAnimation());
										
										message_id_showing_out = messageidlist_out[position];
										message_pos_showing_out = position;
										TextView txtMessage = (TextView) Game.s_instance.findViewById(R.id.txtMessagesOutContent);
										String s_header = Font.replaceWithValue(Text.pool[226], new String[]{tonamelist[position], datelist_out[position]});
										Spanned span_header = Html.fromHtml(s_header);
										txtMessage.setText(span_header);										
										// As in the inbox, an uncached body sets m_content_box to
										// OUT and sends a content request for this row's id.
										if (contentlist_out[position] == null)
										{
											txtMessage.append(Text.pool[46]);
											m_content_box = MessageBox.OUT;
											Client.SendMessage(Protocol.GET_MESSAGE_CONTENT, new HashMap<String, Object>() {
												public static final long serialVersionUID = 1L;

										        {
										        	put("messageid", messageidlist_out[position]);
										        }
										    });
										}
										else
										{
											SpannableStringBuilder span = ellipsizing_tv.AddEmotion(Preprocess(contentlist_out[position]));											
											txtMessage.append(span);
										}
									}
								}
							});
							messagelist_out.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
							{
								@Override
								public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) 
								{
									message_pos_showing_out = pos;
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {}
							});
							
							// Outbox delete confirms with caller name "delete_message_out".
							// OnPopUpEnd() then sends message_id_showing_out.
							btn_delete.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									if (message_id_showing_out != -1)
										Game.s_instance.ShowPopUp(Text.pool[229], Text.pool[230], PopUpType.DIALOG, PopUpTitle.DIALOG, "delete_message_out");
									else
										Game.s_instance.ShowPopUp(Text.pool[229], Text.pool[231], PopUpType.SHOW_INFO, PopUpTitle.ERROR, "close");
								}
							});
							
							btn_delete.setVisibility(View.GONE);
						}
					});
					
					Game.s_instance.EndPopUp();
					return true;
				}
				
				case MESSAGE_CONTENT:
				{
					// The body is matched to its cache slot by id in the box named by
					// m_content_box. If no id matches, the cache is left alone but the text is
					// still displayed.
					final int messageid = (Integer) params.get("messageid");
					final String content = (String) params.get("content");
					
					Game.s_instance.runOnUiThread(new Runnable() {
						public void run()
						{						
							if (m_content_box == MessageBox.IN)
							{
								for (int i = 0; i < messageidlist_in.length; i++)
									if (messageid == messageidlist_in[i])
									{
										contentlist_in[i] = content;
										break;
									}
										
								TextView txtMessage = (TextView) Game.s_instance.findViewById(R.id.txtMessagesInContent);
								// The header is rebuilt from the position currently shown in that
								// box, and then the body is appended with emotion images.
								String s_header = Font.replaceWithValue(Text.pool[227], new String[]{fromnamelist[message_pos_showing_in], datelist_in[message_pos_showing_in]});
								Spanned span_header = Html.fromHtml(s_header);
								txtMessage.setText(span_header);
								SpannableStringBuilder span = ellipsizing_tv.AddEmotion(Preprocess(content));
								
								txtMessage.append(span);
							}
							else
							{
								for (int i = 0; i < messageidlist_out.length; i++)
									if (messageid == messageidlist_out[i])
									{
										contentlist_out[i] = content;
										break;
									}
										
								TextView txtMessage = (TextView) Game.s_instance.findViewById(R.id.txtMessagesOutContent);
								String s_header = Font.replaceWithValue(Text.pool[226], new String[]{tonamelist[message_pos_showing_out], datelist_out[message_pos_showing_out]});
								Spanned span_header = Html.fromHtml(s_header);
								txtMessage.setText(span_header);
								SpannableStringBuilder span = ellipsizing_tv.AddEmotion(Preprocess(content));																
								
								txtMessage.append(span);
							}
						}
					});
					
					return true;
				}
				
				case PLAYER_RANK_LIST:
				{  
					Utils.Sleep(1000);
					// The fields are written on the handler thread and read later by the UI
					// runnable. page_index is set to the page the reply reports.
					this.rank_page = (Integer) params.get("page");
					this.rank_list = (long[]) params.get("rank");
					this.rank_id = (int[]) params.get("id");
					this.rank_name = (String[]) params.get("name");
					this.rank_level = (int[]) params.get("level");
					this.rank_exp = (long[]) params.get("exp");
					page_index = (Integer)params.get("page");
					
					
					Game.s_instance.runOnUiThread(new Runnable() {
						public void run()
						{							
							// On this path the list view keeps its old adapter. Only page_index
							// and rank_list are put back, from the page label and list_rank.
							if(is_find_rank && rank_list == null)  // Tim nguoi choi khong thay trang hien thi rank bang hien tai
							{
								Game.s_instance.ShowPopUp(Text.pool[367], Text.pool[369], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null); // Khong the tim thay
								TextView txt_page_index = (TextView) Game.s_instance.findViewById(R.id.txtPageIndex);
								page_index = Integer.parseInt(txt_page_index.getText().toString());      // trang hien tai
								rank_list = list_rank;
							}
							else
							{									
								final ListView lv_ranklist = (ListView) Game.s_instance.findViewById(R.id.listRank);
								// Keeps the array now on screen so a later failed search can
								// restore it.
								list_rank = rank_list;
								final RankAdapter rankadapter = new RankAdapter(rank_list, rank_name, rank_level,rank_exp);
								// The rows' ids as shown: a failed search later clears the fields
								final int[] ids = rank_id;
								lv_ranklist.setAdapter(rankadapter);
								lv_ranklist.setOnItemClickListener(
										new AdapterView.OnItemClickListener() 
										{
											public void onItemClick(AdapterView <?> arg0, View v, final int pos, long id) 
											{
												v.startAnimation(Utils.GetFlashAnimation());
												// Each row tap opens a quick action with a single
												// INFO item. Choosing it shows a status popup with
												// the row's name, sets m_isPlayerInfo and requests
												// that player's info by id.
												QuickAction m_QuickAction = new QuickAction(m_EditInfoView.getContext(), 1);
												m_QuickAction.addActionItem(new ActionItem(Screen_Table.PlayerAction.INFO.ordinal(), 
														Text.pool[62], Game.s_instance.getResources().getDrawable(R.drawable.user_online)));
												
												m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
												{				            		
										            @Override
										            public void onItemClick(QuickAction quickAction, int pos1, int actionId) 
										            {	
										            	// The action id is the PlayerAction ordinal given to
										            	// the ActionItem, mapped back through values().
										            	switch (Screen_Table.PlayerAction.values()[actionId]) 
										            	{	
										            	case INFO:
									            			if (rankadapter.name == null || ids == null)
									            				break;
									            			m_isPlayerInfo = true;
									            			Game.s_instance.ShowPopUp(null, Font.replaceWithValue(Text.pool[65], 
								            						new String[]{rankadapter.name[pos]}), PopUpType.SHOW_STATUS, null, "GetPlayerInTableInfo");
									            			Client.SendMessage(Protocol.GET_PLAYER_INFO, new HashMap<String, Object>() {
																public static final long serialVersionUID = 1L;

															{
												            	  put("userid", ids[pos]);
												              }
												            });
										            		break;
										            	default: break;	
										            	}           	
										            }
												 });
												m_QuickAction.show(v);				            	       	
											}
										});  
								
								if(is_find_rank) // trang set nguoi choi khi tim duoc nguoi choi
								{
									// Scans for an exact name match. When nothing matches, i ends
									// at rank_name.length and that index is passed to
									// setSelection. page_index then follows the page the search
									// reply reports.
									int i;
									for(i = 0;i < rank_name.length; i++) 
									{
										if(rank_name[i].equals(name_find_rank))
											break;
									}
									
									lv_ranklist.setSelection(i);
									
									page_index = rank_page;							
									}
							
							// These listeners are attached again on every rank reply. Each one
							// replaces the previous listener on the same view.
							Button btn_findbyname = (Button) Game.s_instance.findViewById(R.id.btnSearchRank);
							btn_findbyname.setOnClickListener(new View.OnClickListener() // Ham tim nguoi choi khi nhan nut tim
				            {	            
				                @Override
				                public void onClick(View v) 
				                {
				                	v.startAnimation(Utils.GetFlashAnimation());
				                	Game.s_instance.ShowInputPopUp(Text.pool[367], Text.pool[368], null, PopUpTitle.DIALOG, "inputplayername");
				                }
				            });
							
							TextView txt_page_index = (TextView) Game.s_instance.findViewById(R.id.txtPageIndex);
							// The page label shows the page of the last reply. A failed search
							// reads page_index back from this label.
							txt_page_index.setText(String.valueOf(rank_page));
							txt_page_index.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View view) 
								{	
									// Otherwise opens a page-number input prefilled with
									// page_index. Its caller name "inputpagenumber" is handled in
									// OnPopUpEnd().
									if (m_State == Screen_ReplayTube.ReplayTubeState.GET_INFO)
										return;
									else
										Game.s_instance.ShowInputPopUp(Text.pool[330], Text.pool[331], 
												new StringBuilder().append(page_index).toString(), PopUpTitle.DIALOG, "inputpagenumber");
									
								}
							});
			
							ImageView imgPrePage = (ImageView) Game.s_instance.findViewById(R.id.imgPrePage);
							imgPrePage.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View view) 
								{	
									// Previous works only above page 1. page_index is lowered
									// before the map is built, so from page 3 the request asks for
									// page 2.
									if (page_index > 1)
									{
				        	        	page_index -=1;
				        	        	
				        	        	view.startAnimation(Utils.GetFlashAnimation());					        	      
					        	      	Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
					        	      	Client.SendMessage(Protocol.GET_PLAYER_RANK_LIST, new HashMap<String, Object>() {
											public static final long serialVersionUID = 1L;

											{
					        		           put("page", page_index);
					        		        }
				        	      		});
					        	      		is_find_rank = false;
									}
								}
							});
						
							ImageView imgNextPage = (ImageView) Game.s_instance.findViewById(R.id.imgNextPage);
							imgNextPage.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View view) 
								{
									view.startAnimation(Utils.GetFlashAnimation());
									
									// Next works only when the current page had rows. It asks for
									// page_index + 1 without changing page_index, which the reply
									// then sets. A page past the end comes back with a null list,
									// shows the placeholder row and disables further Next presses.
									if (rank_list != null)
					        	      	{
										   Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
								     	      	Client.SendMessage(Protocol.GET_PLAYER_RANK_LIST, new HashMap<String, Object>() {
												public static final long serialVersionUID = 1L;
	
												{
								     		           put("page", page_index + 1);
								     		        }
								 	      		});
								     	      	is_find_rank = false;
					        	}
					        	}});
					}}					
					});
					
					// Closes the loading popup on the handler thread right after the UI work has
					// been posted.
					Game.s_instance.EndPopUp();
					return true;
				}
		
				case ACTIVATE_SMS_CODE_RESULT:
				{
					final int error_code = (Integer) params.get("errorcode");
					// money is the new balance. The gain shown is money minus the old balance, so
					// it is computed before Money is overwritten. An old 1000 and new 1500 show
					// 500 and 1500.
					final long money = (Long) params.get("money");
					
					Game.s_instance.EndPopUp();
					
					if(error_code == 1)
					{
						Game.s_instance.ShowPopUp(Text.pool[346], Font.replaceWithValue(Text.pool[348], new String[]{new StringBuilder()
							.append(money - Client.s_ThisUser.m_Info.Money).toString(), new StringBuilder().append(money).toString()}), 
							PopUpType.SHOW_INFO, PopUpTitle.INFO, "cancel_popup");
						Client.s_ThisUser.m_Info.Money = money;
						
						Game.s_instance.runOnUiThread(new Runnable() {
				            public void run() 
				            {	
				            	TextView tvUserMoney = (TextView) Game.s_instance.findViewById(R.id.txtUserMoney);
				            	tvUserMoney.setText(new StringBuilder().append(money).append(" LV").toString());
				            }
						});
					}
					else
						Game.s_instance.ShowPopUp(Text.pool[346], Text.pool[349], PopUpType.SHOW_INFO, PopUpTitle.ERROR, "cancel_popup");
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void OnPopUpEnd(final PopUpResult res) 
	{			
		// The base class handles the result first. Then the caller name picks the branch, and a
		// null result or caller name matches none of them.
		super.OnPopUpEnd(res);
		
		if (res != null && res.getCallerName() != null && res.getCallerName().equals("delete_message_out"))
		{
			if (res.getChosenIcon() == PopUpIcon.OK)
			{
				// The box is recorded before sending so that DELETE_MESSAGE_RESULT edits the right
				// arrays.
				m_delete_box = MessageBox.OUT;
				Client.SendMessage(Protocol.REQUEST_DELETE_MESSAGE, new HashMap<String, Object>() {
					public static final long serialVersionUID = 1L;

					{
			        	put("messageid", message_id_showing_out);
			        }
			    });
			}
		}
		else if (res != null && res.getCallerName() != null && res.getCallerName().equals("delete_message_in"))
		{
			if (res.getChosenIcon() == PopUpIcon.OK)
			{
				m_delete_box = MessageBox.IN;
				Client.SendMessage(Protocol.REQUEST_DELETE_MESSAGE, new HashMap<String, Object>() {
					public static final long serialVersionUID = 1L;

					{
			        	put("messageid", message_id_showing_in);
			        }
			    });
			}
		}
		else if(res != null && res.getCallerName() != null && res.getCallerName().equals("inputplayername"))
		{
			if (res.getChosenIcon() == PopUpIcon.OK)
			{
				// Blank or whitespace-only names are ignored. The untrimmed input is sent and kept
				// for the exact-match scan in the rank reply.
				if (!res.getInput().trim().equals(""))
				{
					Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
					Client.SendMessage(Protocol.GET_PLAYER_RANK, new HashMap<String, Object>() {
						public static final long serialVersionUID = 1L;

						{
							put("username", res.getInput());
						}
					});
					is_find_rank = true;
					name_find_rank = res.getInput();
				}
			}
		}
		else if(res != null && res.getCallerName() != null && res.getCallerName().equals("inputpagenumber"))
		{
			// page_to_go defaults to the current page, so non-numeric input such as "abc" changes
			// nothing. Only a positive page other than the current one sets GO_TO_PAGE; typing 5
			// on page 2 does.
			page_to_go = page_index;
			
			try { page_to_go = Integer.parseInt(res.getInput());} catch (NumberFormatException ex) { }
			
			if (page_to_go > 0 && page_to_go != page_index)
				m_State = EditInfoState.GO_TO_PAGE;
		}	
		else if (res != null && res.getCallerName() != null && res.getCallerName().equals("inputsmscode"))
		{
			// Only OK with a non-blank code sends the request. It is preceded by a loading popup
			// and Utils.Sleep(1000), and the reply is handled as ACTIVATE_SMS_CODE_RESULT.
			if (res.getChosenIcon() == PopUpIcon.OK && !res.getInput().trim().equals(""))
			{
				Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
				
            	Utils.Sleep(1000);
				Client.SendMessage(Protocol.ACTIVATE_SMS_CODE, new HashMap<String, Object>() {
					public static final long serialVersionUID = 1L;

		            {
		            	put("code", res.getInput());
		            }
		        });
			}
		}
	}

	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
	    {  
			// The back key only asks the server to move this user to the HALL section with
			// sectionID -1. Nothing changes locally here.
			Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
				public static final long serialVersionUID = 1L;

		        {
		        	put("section", Section.HALL.ordinal());
		        	put("sectionID", -1);
		        }
		    });
	    }	
	}

	@Override
	protected void ShowMessage(final String message, final Cons.MessageType type) 
	{
		// Messages are dropped, not queued, while the chat, friend or send-message view is
		// showing.
		if (!m_Chat.m_isShow && !m_Friend.m_isShow && !m_SendMessage.m_isShow)
		{
			Game.s_instance.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					// The banner fades in over 1000 ms at a steady rate.
					Animation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(1000);
					animation.setInterpolator(new LinearInterpolator());
					
					LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);				
					TextView txtMessage = (TextView) Game.s_instance.findViewById(R.id.txtMessage);
					
					// The banner view is reused, so the typeface is reset before INFO can set
					// italic again.
					txtMessage.setTypeface(null, Typeface.NORMAL);
					
					switch (type)
					{
					case PRIVATE:
						txtMessage.setTextColor(Color.BLUE);
						break;
					case SYSTEM:
						txtMessage.setTextColor(Color.RED);
						break;
					case INFO:
						txtMessage.setTextColor(Color.DKGRAY);
						txtMessage.setTypeface(null, Typeface.ITALIC);
						break;
					default:
						break;
					}
					
					txtMessage.setText(message);					
					
					msgLayout.setVisibility(View.VISIBLE);
					msgLayout.startAnimation(animation);							
				}			
			});
			// A new Timer(10000) replaces the previous one on the calling thread for each message
			// shown, so a newer message restarts the countdown.
			m_ShowMessageTimer = new Timer(10000);
		}	
	}

	@Override
	protected void EndMessage() 
	{
		Game.s_instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
				
				// The layout may already be gone when the runnable runs.
				if (msgLayout != null)
					msgLayout.setVisibility(View.GONE);
			}		
		});		
	}
	
	@Override
	public void dispose() 
	{
		// The base class is disposed first, and then this screen's dialogs are closed.
		super.dispose();
		CloseDialog();
	}
	
	@Override
	public void CloseDialog() 
	{
		// The base dialogs close first. Then each of the three dialogs is dismissed on the UI
		// thread only if it exists and is showing. The emotion dialog is null until it has been
		// opened once.
		super.CloseDialog();
		Game.s_instance.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (m_dlgChangeEmail != null && m_dlgChangeEmail.isShowing())
					m_dlgChangeEmail.dismiss();
				
				if (m_dlgChangePassword != null && m_dlgChangePassword.isShowing())
					m_dlgChangePassword.dismiss();
				
				if (m_dlgEmotion != null && m_dlgEmotion.isShowing())
					m_dlgEmotion.dismiss();
			}
		});	
	}
}
