package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.framework.EllipsizingTextView;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineCapsizeGame extends OnlineScreen
{
	enum OnlineGameState implements Screen.State
	{
		NONE
	}
	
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
		WAIT_FOR_END_GAME,
	};
	
	private View m_OnlineGameView;	
	private int height;
	private int width;
	
	private String[] usernamelist;
    private int[] useridlist;
	
	public Cons.PosInTable m_MyPos;
	private int m_iHostID;
	private String m_strHostName;
	private int	m_iHostLevel;
	private int	m_iHostEmotion;
	private float m_fHostRatingPoint;
	private int m_iHostProgress;
	private int	m_iOppID;
	private String m_strOppName;
	private int	m_iOppLevel;
	private int	m_iOppEmotion;
	private float m_fOppRatingPoint;
	private int m_iOppProgress;
	
	private int sqSelected, sqAim;
	private int mvLast;
	
	public boolean flipped;
	private boolean m_isHaveInfo;
	private boolean m_isZoom;
	private boolean isAddButton;
	private boolean isReset;
	private CapsizeState m_CapsizeState;
	private Cons.Turn m_Turn;
	private int m_iTimePerGame;
	private int m_iTimePerMove;
	private boolean m_isCanRequestDraw;
	private Dialog m_List_User;
	
	boolean[][] m_abLastCapsizedState;
	private volatile int phase;
	private int length_username;
	private FrameImage frFlip;
	
	@Override
	public void init()
	{
		super.init();
		isAddButton = false;
		isReset = false;
		// init var, init sound
		initVar();
		initSound();	

		m_iInitState = 1;
		
		// Every width under 600 gives 8 characters, and 600 or more gives 11.
		if (Game.s_iSCREEN_W < 320)
		{
			length_username = 8;
		}
		else if (Game.s_iSCREEN_W < 480)
		{
			length_username = 8;
		}
		else if (Game.s_iSCREEN_W < 600)
		{
			length_username = 8;
		}
		else
		{
			length_username = 11;
		}
		
		// The views are inflated and wired on the UI thread. The Chat, SendMessage and Friend
		// objects below are made on the calling thread, and the click handlers only use them once
		// the user taps.
		Game.s_instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_OnlineGameView	= Game.s_instance.getLayoutInflater().inflate(R.layout.online_game, null);
				Game.s_instance.AddLayout(m_OnlineGameView);
				m_OnlineView	=	m_OnlineGameView;
				
		        final ImageView imgOption = (ImageView) Game.s_instance.findViewById(R.id.imgOption);
		        final ImageView imgChat = (ImageView) Game.s_instance.findViewById(R.id.imgChat);
		        final ImageView imgFriend = (ImageView) Game.s_instance.findViewById(R.id.imgFriend);
		        final ImageView imgPlayerInTable = (ImageView) Game.s_instance.findViewById(R.id.imgPlayerInTable);
		        EllipsizingTextView txtMessage = (EllipsizingTextView) Game.s_instance.findViewById(R.id.txtMessage);
		        txtMessage.setMaxLines(2);
		        txtMessage.setEllipsize(TextUtils.TruncateAt.END);
		        
		        txtMessage.EnableEmotion(Chat.GetEmotionList());
		        
				imgOption.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{			
						v.startAnimation(Utils.GetFlashAnimation());
						getQuickAction_Options().show(v);
					}
		        }); 
				
				imgChat.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						imgChat.startAnimation(Utils.GetFlashAnimation());
			    		m_Chat.Show();
					}
		        }); 
				
				imgFriend.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						imgFriend.startAnimation(Utils.GetFlashAnimation());
						if (Client.s_FriendList != null)
						 {
							// A first entry with id -1 marks an empty friend list, so no status
							// request is sent for it.
							if(Client.s_FriendList[0].id != -1){
								Client.SendMessage(Protocol.GET_FRIEND_STATUS);
								 // The list is marked as updating before the dialog opens, so it
								 // shows the pending state until the server replies.
								 Client.s_FriendState = Client.FriendState.UPDATING;
								 m_Friend.notifyFriendListUpdated();
							}
						 }
			    		m_Friend.Show();
					}
		        }); 
				
				imgPlayerInTable.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						imgPlayerInTable.startAnimation(Utils.GetFlashAnimation());
						Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {
							public static final long serialVersionUID = 1l;
							{
								// The table is the section the user is in right now; the reply
								// fills the user lists used by the player dialog.
								put("tableid", Client.s_ThisUser.m_iSectionID);
							}
						});
					}
		        }); 
				
				ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);			
				imgMove.setVisibility(View.INVISIBLE);
				imgMove.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						// Does nothing until a source square has been picked; sqAim must also be
						// set before a move is sent.
						if (sqSelected < 0)
							return;
						
						v.startAnimation(Utils.GetFlashAnimation());
						if (sqSelected >= 0 && sqAim >= 0)
						{
							((ImageView) v).setImageResource(R.drawable.move1);
							addMove(Position.MOVE(sqSelected, sqAim));
							// The destination of the move just added is checked against the last
							// capsized state. A capsized piece there first plays the four-frame
							// flip before the move animation.
							int sq = CapsizeChess.DST(mvLast);
							if (m_abLastCapsizedState[CapsizeChess.GET_Y(sq)][CapsizeChess.GET_X(sq)] == true)
							{
								// Frames 0 to 3 at 60 per frame, played once. This is the flip
								// shown for a captured capsized piece.
								frFlip.setScript(new int[] { 0, 1, 2, 3 }, 0,
										60, 1);
								m_CapsizeState = CapsizeState.FLIP_CAPTURED_PIECE;
							}
							else
							{
								m_CapsizeState = CapsizeState.MOVE_PIECE;
							}
						}
					}
		        });
				
				// The zoom button is wired only when the screen size code is 0.
				if (Game.s_iScreenSize == 0)
				{
			        ImageView imgZoom = (ImageView) Game.s_instance.findViewById(R.id.imgZoom);			
					
					imgZoom.setOnClickListener(new View.OnClickListener()
			        {
						@Override
						public void onClick(View v)
						{
							v.startAnimation(Utils.GetFlashAnimation());
							// Zoom hides the GUI and unzoom restores it, so the two branches must
							// stay paired with the m_isZoom toggle.
							if (m_isZoom == false)
							{
								HideGUI();
								Zoom();
								m_isZoom = true;
							}
							else
							{
								ShowGUI();
								UnZoom();
								m_isZoom = false;
							}
						}
			        });
				}
		        
		        ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
		        
		        // The connection icon shows the ping at the time the screen opens. The value
		        // behind its popup is cached in m_iCurrPingTime.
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
		        }
		        
				m_iCurrPingTime = Client.s_iPingTime;		        
		        
		        imgConnect.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v)
					{
						v.startAnimation(Utils.GetFlashAnimation());
						get_quickAction_Message(v, (m_iCurrPingTime + " ms"), Cons.MessageType.INFO);
					}
		        }); 
			}
		});
		
		m_Chat = new Chat();
		m_SendMessage = new SendMessage();
		m_Friend = new Friend(m_Chat, m_SendMessage);
		
		m_State = OnlineGameState.NONE;
		m_isCanRequestDraw = false;
	}
	
	public void create_ListUser_Dialog()
	{		
		m_List_User = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		m_List_User.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		m_List_User.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Rect displayRectangle = new Rect();
        Window window = Game.s_instance.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        
		m_List_User.setContentView(R.layout.friend_list);
		
		ListView UserList = (ListView) m_List_User.findViewById(R.id.FriendList);
		
		final UserAdapter adapter = new UserAdapter();
		UserList.setAdapter(adapter);
		
		UserList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				v.startAnimation(Utils.GetFlashAnimation());
				if (adapter.getItem(position) != null)
					get_quickAction(v, (String)adapter.getItem(position), (int)adapter.getItemId(position));
			}
		});
		  
		TextView txtUserListTitle = (TextView) m_List_User.findViewById(R.id.txtFriendListTitle);
		
		ImageView m_ImgUserListTitle = (ImageView) m_List_User.findViewById(R.id.imageView1);
		
		m_ImgUserListTitle.setImageResource(R.drawable.icon_list_player);
		
		// With no user list yet received, the title shows a count of 0 instead of failing on null.
		if (usernamelist == null)
		{
			txtUserListTitle.setText(Text.pool[170] + " (" + 0 + ")");
		}
		else
		{
			txtUserListTitle.setText(Text.pool[170] + " (" + usernamelist.length + ")");
		}
		
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(m_List_User.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		
        // show() is called only when the dialog is not already visible, so m_isShowDialog tracks
        // the visible dialog. The cancel listener clears it.
        if (! m_List_User.isShowing())
        {
        	m_List_User.show();
        	m_isShowDialog = true;
        }
        
        m_List_User.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				m_isShowDialog = false;
			}
		});
        
        Game.s_instance.EndPopUp();
        
        // Full-screen size and flags are applied after show(), once the dialog window is in use.
        m_List_User.getWindow().setAttributes(lp);
		m_List_User.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	
	
	private boolean m_isShowDialog = false;
	
	// flags[0] == -1: no table info yet, request it from the server
	@SuppressWarnings({ "unchecked" })
	public void HandleFlags(ArrayList<Object> flags)
	{
		// Element 0 is either -1, meaning no table info yet, or the host ID. Any other layout of
		// the list breaks the casts below, because each index is read as a fixed type.
		if ((Integer) flags.get(0) == -1)
		{
			// Until the server answers, the player counts as an observer and the board is reset to
			// its empty state.
			m_MyPos = Cons.PosInTable.OBSERVERS;
			reset();
			
			phase = 6;
			m_CapsizeState = CapsizeState.GET_INFO;
			m_isHaveInfo = false;
			
			// The reply is expected to arrive back here with real flags, which fills in the fields
			// below.
			Client.SendMessage(Protocol.GET_TABLE_INFO_FOR_COMING_PLAYER);
		}
		else
		{
			m_isHaveInfo = true;
			m_iHostID = (Integer) flags.get(0);
			m_strHostName = (String) flags.get(1);
			m_iHostLevel = (Integer) flags.get(2);
			m_iHostEmotion = (Integer) flags.get(3);
			m_fHostRatingPoint = (Float) flags.get(4);
			m_iOppID = (Integer) flags.get(5);
			m_strOppName = (String) flags.get(6);
			m_iOppLevel = (Integer) flags.get(7);
			m_iOppEmotion = (Integer) flags.get(8);
			m_fOppRatingPoint = (Float) flags.get(9);
			m_Turn = (Cons.Turn) flags.get(10);
			m_iTimePerGame = (Integer)flags.get(11);
			// Both progress values start full at 100 on every info update; they are not taken from
			// the flags.
			m_iHostProgress = 100;
			m_iOppProgress = 100;
			
			// Index 12 is skipped here. Indices 13 and 14 are parallel arrays of the user IDs and
			// names at the table.
			useridlist = (int[]) flags.get(13);
			usernamelist = (String[])flags.get(14);
			
			m_iTimePerMove = (Integer) flags.get(15);
			
			// A user whose ID matches neither the host nor the opponent watches as an observer.
			if (Client.s_ThisUser.m_Info.ID == m_iHostID)
				m_MyPos = Cons.PosInTable.HOST;
			else if (Client.s_ThisUser.m_Info.ID == m_iOppID)
				m_MyPos = Cons.PosInTable.OPP;
			else
				m_MyPos = Cons.PosInTable.OBSERVERS;
			
			// flipped is true whenever the side to move is not the local player's own side: the
			// host or opponent waiting on the other player, or an observer while the opponent
			// moves. Only in that case is a draw request blocked.
			if (m_Turn == Cons.Turn.OPP && m_MyPos == Cons.PosInTable.HOST || m_Turn == Cons.Turn.HOST && m_MyPos == Cons.PosInTable.OPP || m_Turn == Cons.Turn.OPP && m_MyPos == Cons.PosInTable.OBSERVERS)
			{
				flipped = true;
				m_isCanRequestDraw = false;
			}
			else
			{
				flipped = false;
				m_isCanRequestDraw = true;
			}
			
			// Reset runs after flipped is set, so the board is rebuilt with the right orientation.
			reset();
		}		
	}
}
