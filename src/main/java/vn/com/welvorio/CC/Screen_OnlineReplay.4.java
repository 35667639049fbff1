package vn.com.welvorio.CC;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.EllipsizingTextView;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineReplay extends OnlineScreen implements Cons {
	
	enum OnlineReplayState implements Screen.State
    {
        NONE,
        INIT,
        GET_INFO,
    }
    
	enum Mode {PLAY, WATCH_REPLAY, WATCH_MOVES};
	
	public enum CommentOption {INFO, WATCH_MOVE, LIKE, DISLIKE}
	
	private View	            m_OnlineReplayView;
	
	private int					m_iReplayID;
	private Cons.ReplayType		m_ReplayType;
	private QuickAction         m_QuickAction;
	private int					m_iTab;
	boolean[][]                 m_abLastCapsizedState;
    int[][]                 	m_aiLastSquareState;
    private Pixmap              imgBoard;
    private Pixmap              imgCapsizePiece;
    private Pixmap              imgPre;
    private Pixmap              imgCurr;
    private FrameImage          frSelect;
    private FrameImage          pcFrame;
    private FrameImage          frFlip;
    private Position            m_Pos;
    private CapsizeChess        m_CapsizePos;
    private int         		currY, currX;
    HashMap<Integer,Integer>    m_CaptureMove;
    private int                 width, height;
    private int                 top, left;
    private int                 squareWidth, squareHeight;
    private ArrayList<Integer>	m_MoveList;	
	private ArrayList<Integer>	m_AttachedMoveList;
	private ArrayList<Integer> 	m_SuggestedMoveList;
	private int					m_iCurrMoveIndex;
	private String 				m_strStartUpFen;
	private int					m_iStartSuggestedMove;
	private int					m_iStartAttachedMove;
	private	String				m_strReplayName;
    private byte[]              temp;
    private Mode				m_Mode;
    
    private ArrayList<Cons.CommentInfo>		m_lstComment;
    private final Cons.CommentInfo LOADING_ITEM = new Cons.CommentInfo();
	private	boolean					m_isEnd;
	private	boolean					m_isLoadMore;
	private int						m_iCommentPage;
    
    @Override
    public void init()
    {
    	super.init();
    	pcFrame = new FrameImage((Pixmap) Assets.pool[17], CC.s_layout.GetPieceSize(), CC.s_layout.GetPieceSize());
        
    	imgBoard = (Pixmap) Assets.pool[2];
        imgCapsizePiece = (Pixmap) Assets.pool[4];
        imgPre =  (Pixmap) Assets.pool[19];
        imgCurr =  (Pixmap) Assets.pool[11];
        
        frSelect = new FrameImage((Pixmap) Assets.pool[21], CC.s_layout.GetSelectFrameW(), CC.s_layout.GetSelectFrameH());
        frSelect.setScript(new int[]{0, 1, 2, 3, 4, 5, 6, 7}, 0, 120, 0);
        
        frFlip = new FrameImage((Pixmap) Assets.pool[13], imgCapsizePiece.getWidth(), imgCapsizePiece.getHeight());
        
        width = Game.s_iSCREEN_W;
        // The board offset is added to the height so the board is centred in the taller area
        // below.
        height = Game.s_iSCREEN_H + CC.s_layout.GetBoardOffsetY();
        
        squareWidth = CC.s_layout.GetSquareWidth();
        squareHeight = CC.s_layout.GetSquareHeight();
        
        // left-top corner of the board
        left = (width - imgBoard.getWidth()) / 2 + CC.s_layout.GetBoardLeft();
        top = (height - imgBoard.getHeight()) / 2 + CC.s_layout.GetBoardTop();
        // -1 means no square is selected.
        currX = -1;
        currY = -1;
        
        m_Pos = new Position();
        m_CapsizePos = new CapsizeChess();
        m_MoveList = new ArrayList<Integer>();
        // -1 means no move has been played yet, so the board is at its start position.
        m_iCurrMoveIndex = -1;
        m_CaptureMove = new HashMap<Integer, Integer>();
        // Last-drawn state per square on a 10 by 9 board, the size of the xiangqi grid.
        m_aiLastSquareState = new int[10][9];
        m_abLastCapsizedState = new boolean[10][9];
        temp = new byte[256];
        m_Mode = Mode.WATCH_REPLAY;
        
        initSound();
        
		// View inflation and listener setup must run on the UI thread; the comment list is created
		// there too so the adapter and its data are built on the same thread.
		Game.s_instance.runOnUiThread(new Runnable() {
			 public void run() {
				m_isEnd = false;
				m_isLoadMore = false;

        		m_lstComment = new ArrayList<Cons.CommentInfo>();
        		// The comment list starts with a single placeholder whose id is -1, shown as the
        		// loading row until real comments arrive.
        		LOADING_ITEM.id = -1;
				m_lstComment.add(LOADING_ITEM);
				m_iCommentPage = 0;
        		
				 // create the layout
				 m_OnlineReplayView =  Game.s_instance.getLayoutInflater().inflate(R.layout.online_replay, null);
                 Game.s_instance.AddLayout(m_OnlineReplayView);
                 m_OnlineView = m_OnlineReplayView;
                 
                 // get button
        		 final ImageView imgChat = (ImageView) Game.s_instance.findViewById(R.id.imgChat);
        		 final ImageView imgFriend = (ImageView) Game.s_instance.findViewById(R.id.imgFriend);
        		 final EllipsizingTextView txtMessage = (EllipsizingTextView) Game.s_instance
        				 														.findViewById(R.id.txtMessage);
        		 
        		 txtMessage.setMaxLines(2);
        		 txtMessage.setEllipsize(TextUtils.TruncateAt.END);
                 txtMessage.EnableEmotion(Chat.GetEmotionList());
        		 
        		 ImageView imgOption = (ImageView) Game.s_instance.findViewById(R.id.imgOption);
        		 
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
            			
            			// request the newest list before show
            			if(Client.s_FriendList != null)
            				if(Client.s_FriendList[0].id != -1)
            				{
            					Client.SendMessage(Protocol.GET_FRIEND_STATUS);
            					Client.s_FriendState = Client.FriendState.UPDATING;
    				        	m_Friend.notifyFriendListUpdated();
            				}
            			m_Friend.Show();
            		}
            	 });
            	 
            	 final ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
	 		 	 // Picks the connection icon from the ping colour; any other colour leaves the
	 		 	 // layout's default image.
	 		 	 switch(Utils.GetPingType(Client.GetPingTime()))
	 		 	 {
	 		 	 	case Color.RED:
	 		 	 		imgConnect.setImageResource(R.drawable.ketnoi_do);
	 		 	 		break;
	 		 	 	case Color.GREEN:
	 		 	 		imgConnect.setImageResource(R.drawable.ketnoi_xanh);
	 		 	 		break;
	 		 	 	case Color.YELLOW:
	 		 	 		imgConnect.setImageResource(R.drawable.ketnoi_vang);
	 		 	 		break;	
	 		 	 }
	 		 	 
	 		 	 m_iCurrPingTime = Client.s_iPingTime;
	 		 	 imgConnect.setOnClickListener(new View.OnClickListener() {				
		        	@Override
					public void onClick(View v) {
		        		v.startAnimation(Utils.GetFlashAnimation());
		        		get_quickAction_Message(v, m_iCurrPingTime + " ms", Cons.MessageType.INFO);
					}
				 });
		
		        ImageView imgSaveReplay = (ImageView) Game.s_instance.findViewById(R.id.imgSaveReplay);
		        imgSaveReplay.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View v) {
		        		v.startAnimation(Utils.GetFlashAnimation());

		        		// The suggested file name is the replay name followed by a timestamp and
		        		// the .lv extension.
		        		String replayName = m_strReplayName + Utils.getCurrentTimeStamp() +".lv";
						Game.s_instance.ShowInputPopUp(Text.pool[132], Text.pool[133], replayName, 
								PopUpTitle.DIALOG, "inputfilename");
		        	}
		        });
		        
		        TabHost tabHost = (TabHost) Game.s_instance.findViewById(R.id.tabhost);
		        tabHost.setup();
		        	
		        View tab_indicator  = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);
		        ImageView iv1  = (ImageView)tab_indicator.findViewById(R.id.iview);
		        iv1.setVisibility(View.GONE);
		        
		        TextView txtTabName = (TextView)tab_indicator.findViewById(R.id.tabsText);
		        txtTabName.setText(Text.pool[350]);
				txtTabName.setTextColor(Color.WHITE);
		        
				TabHost.TabSpec tabSpec_ReplayContent =  tabHost.newTabSpec("Replay").setIndicator(tab_indicator).setContent(R.id.watchreplay);
		        
				tab_indicator  = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);
		        ImageView iv2  = (ImageView)tab_indicator.findViewById(R.id.iview);
		        iv2.setVisibility(View.GONE);
		        
		        txtTabName = (TextView)tab_indicator.findViewById(R.id.tabsText);
		        txtTabName.setText(Text.pool[351]);
		        txtTabName.setTextColor(Color.WHITE);
		        
				TabHost.TabSpec tabSpec_ReplayInfo =  tabHost.newTabSpec("Info").setIndicator(tab_indicator).setContent(R.id.replayinfo);
						
				tab_indicator  = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);
		        ImageView iv3  = (ImageView)tab_indicator.findViewById(R.id.iview);
		        iv3.setVisibility(View.GONE);
		        
		        txtTabName = (TextView)tab_indicator.findViewById(R.id.tabsText);
		        txtTabName.setText(Text.pool[353]);
		        txtTabName.setTextColor(Color.WHITE);
				TabHost.TabSpec tabSpec_ReplayComment =  tabHost.newTabSpec("Comment").setIndicator(tab_indicator).setContent(R.id.replaycomment);
									
				tabHost.addTab(tabSpec_ReplayContent);
				tabHost.addTab(tabSpec_ReplayInfo);
				tabHost.addTab(tabSpec_ReplayComment);
				
				// m_iTab is set by hand here because the change listener is attached afterwards
				// and does not fire for this initial selection.
				tabHost.setCurrentTab(0);	
				m_iTab = 0;
				tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener () {				
					@Override
					public void onTabChanged(String tabId) {
						// m_iTab mirrors the selected tab as 0 Replay, 1 Info, 2 Comment, matching
						// the order in which the tabs are added.
						if(tabId.equals("Replay"))
							m_iTab = 0;
						else if (tabId.equals("Info"))
							m_iTab = 1;
						else if (tabId.equals("Comment"))
							m_iTab = 2;
					}
		        });
				
				ListView lstCommentList = (ListView) Game.s_instance.findViewById(R.id.lstCommentList);
				CommentAdapter commentAdapter = new CommentAdapter();
				lstCommentList.setAdapter(commentAdapter);
				lstCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
						v.startAnimation(Utils.GetFlashAnimation());
						
						m_QuickAction = new QuickAction(m_OnlineView.getContext(), 1);
						m_QuickAction.addActionItem(new ActionItem(CommentOption.INFO.ordinal(), Text.pool[357],
								Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						
						// The watch option is offered only for comments that carry attached moves.
						if(m_lstComment.get(pos).isHaveAttachedMoves)
						{
							m_QuickAction.addActionItem(new ActionItem(CommentOption.WATCH_MOVE.ordinal(), Text.pool[358], 
									Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						}
						
						// Only one of like or dislike is offered, chosen by the comment's current
						// liked flag.
						if(m_lstComment.get(pos).isLiked)
							m_QuickAction.addActionItem(new ActionItem(CommentOption.DISLIKE.ordinal(), Text.pool[361], 
									Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						else
							m_QuickAction.addActionItem(new ActionItem(CommentOption.LIKE.ordinal(), Text.pool[359], 
									Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						
						// Capture pos
						final int commentPos = pos;
						
						m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
							
							@Override
							public void onItemClick(QuickAction source, int pos, int actionId) {
								// actionId is the ordinal given to each ActionItem above, so
								// CommentOption.values()[actionId] maps it back to the option;
								// reordering the enum changes this mapping.
								switch(CommentOption.values()[actionId])
								{
								case INFO:
									m_isPlayerInfo = true;
									Game.s_instance.ShowPopUp(null,	Font.replaceWithValue(Text.pool[65],
										new String[] {m_lstComment.get(commentPos).commentatorName}), PopUpType.SHOW_STATUS, 
											null, "GetPlayerInTableInfo");
									Client.SendMessage(Protocol.GET_PLAYER_INFO, new HashMap<String, Object>() {
								    	public static final long serialVersionUID = 1L;
								    	{
								            put("userid", m_lstComment.get(commentPos).commentatorID);
								        }});
									break;
								case WATCH_MOVE:
									InitButtonToWatch();
									m_Mode = Mode.WATCH_MOVES;
									
									TabHost tabHost = (TabHost) Game.s_instance.findViewById(R.id.tabhost);
									
									ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
									imgMode.setImageResource(R.drawable.icon_eye);
									imgMode.setVisibility(View.VISIBLE);
									
									// current record mode
									ImageView imgRecord = (ImageView) Game.s_instance.
																	findViewById(R.id.imgRecord);
									imgRecord.setImageResource(R.drawable.pause_to);
									tabHost.setCurrentTab(0);
									
									// Attached moves are fetched from the server only the first
									// time; GET_INFO marks the wait for the reply, and later
									// clicks reuse the cached list.
									if(m_lstComment.get(commentPos).attachedMoves == null)
									{
										// request the comment's attached moves from the server
						                Game.s_instance.ShowPopUp(null, Text.pool[46] , PopUpType.SHOW_STATUS, null, "GetPlayerInTableInfo");
										Client.SendMessage(Protocol.GET_ATTACHED_MOVES, new HashMap<String, Object>() {
									    	public static final long serialVersionUID = 1L;

									    	{
												put("commentid", m_lstComment.get(commentPos).id);
									        }});
										
										m_State = OnlineReplayState.GET_INFO;	
									}
									else
									{
										InitToWatchAttachedMoves(m_lstComment.get(commentPos).attachedMoves);
									}
									break;
								case LIKE:
									Client.SendMessage(Protocol.REQUEST_LIKE_COMMENT, new HashMap<String, Object>() {
								    	public static final long serialVersionUID = 1L;
								    	{
								            put("replayid", m_iReplayID);
								            put("commentid", m_lstComment.get(commentPos).id);
								        }});
									break;
								case DISLIKE:
									Client.SendMessage(Protocol.REQUEST_DISLIKE_COMMENT, new HashMap<String, Object>() {
								    	public static final long serialVersionUID = 1L;
								    	{
								            put("replayid", m_iReplayID);
								            put("commentid", m_lstComment.get(commentPos).id);
								        }});
									break;
								}
							}
						});
						
						// Vertical offset for the popup by screen size class; any size outside
						// 0..5 leaves it at 0.
						int h = 0;
						switch(Game.s_iScreenSize)
		        		{
		        			case 0:
		        				h = 24;
		        				break;
		        			case 1:
		        				h = 48;
		        				break;
		        			case 2:
		        				h = 48;
		        				break;
		        			case 3:
		        				h = 64;
		        				break;	
		        			case 4:
		        				h = 72;
		        				break;	
		        			case 5:
		        				h = 108;
		        				break;
		        		}
						
						m_QuickAction.showHigher(v, h);
					}  
				});
				
				 // switch to watching the suggested moves
        		ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
        		imgMode.setOnClickListener(new View.OnClickListener() {				
	    			@Override
	    			public void onClick(View v) {
	    				// Suggested moves can only be entered from normal replay viewing, and only
	    				// when the list is non-empty; otherwise the click does nothing and the
	    				// button does not flash.
	    				if(m_Mode == Mode.WATCH_REPLAY)
	    					if(m_SuggestedMoveList != null && m_SuggestedMoveList.size() > 0)
	    					{
	    						v.startAnimation(Utils.GetFlashAnimation());
	    						InitButtonToWatch();
	
	    						TabHost tabHost = (TabHost) Game.s_instance.findViewById(R.id.tabhost);
	    						tabHost.setCurrentTab(0);
	    						
	    						m_Mode = Mode.WATCH_MOVES;
	    						
	    						ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
	    						imgMode.setImageResource(R.drawable.icon_eye);
	    						imgMode.setVisibility(View.VISIBLE);
	    						
	    						// current record mode
	    						ImageView imgRecord = (ImageView) Game.s_instance.
	    																findViewById(R.id.imgRecord);
	    						imgRecord.setImageResource(R.drawable.pause_to);
								
	    						// join the two move list together
	    						m_iStartAttachedMove = m_iStartSuggestedMove;
	    						
	    						// classic rplay
	    						if(m_ReplayType == ReplayType.CLASSIC)
	    						{
	    							// copy the list for later use
	    							m_AttachedMoveList = new ArrayList<Integer>();
	    							for(int i = 0 ; i < m_MoveList.size(); i++)
	    							{
	    								m_AttachedMoveList.add(m_MoveList.get(i));
	    							}
	    							
	    							// Drops every replay move after m_iStartSuggestedMove so the
	    							// suggested moves continue from that point. Example: with 20
	    							// moves and a start of 7, indices 8..19 are removed, leaving 8
	    							// moves before the suggestions are appended.
	    							while(m_iStartAttachedMove + 1 < m_MoveList.size()) 
	    								m_MoveList.remove(m_iStartAttachedMove + 1);
	    							
	    							for(int i = 0 ; i < m_SuggestedMoveList.size(); i++)
	    							{
	    								m_MoveList.add(m_SuggestedMoveList.get(i));
	    							}
	    							// The board is rebuilt from the standard start position and
	    							// replayed forward, so the capture map and move index must be
	    							// reset together with it.
	    							m_Pos.fromFen(Position.STARTUP_FEN[0]);
	    							m_iCurrMoveIndex = -1;
	        						m_CaptureMove = new HashMap<Integer, Integer>();
	        						
	        						// init state
	        						GoToMove(m_iStartAttachedMove + 1);
	    						}
	    						else if(m_ReplayType == ReplayType.CHALLENGING)
	    						{
	    							// A challenging replay starts from its own FEN rather than the
	    							// standard position, so the move list holds only the suggested
	    							// moves.
	    							m_MoveList = new ArrayList<Integer>();
	    							for(int i = 0 ; i < m_SuggestedMoveList.size(); i++)
	    							{
	    								m_MoveList.add(m_SuggestedMoveList.get(i));
	    							}
			        				
	    							// The stored FEN carries only the placement and side fields;
	    							// the castling, en passant and move counters are appended to
	    							// make a full FEN string.
	    							m_Pos.fromFen(m_strStartUpFen + " - - 0 1");
	    							m_iCurrMoveIndex = -1;
	        						m_CaptureMove = new HashMap<Integer, Integer>();
	    						}
	    					}
	    			}
        		});
            }
		});
		
		// These are created on the calling thread right after the UI work is posted, so the UI
		// listeners that use them may run before or after this point.
		m_Chat = new Chat();
		m_SendMessage = new SendMessage();
		m_Friend = new Friend(m_Chat, m_SendMessage);
        
        // The screen starts with no pending request; m_iInitState is set to 1 at the end of setup.
        m_State = OnlineReplayState.NONE;
        m_isClosing = false;
        m_iInitState = 1;
    }

}
