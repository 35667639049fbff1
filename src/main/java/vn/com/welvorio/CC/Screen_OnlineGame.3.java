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
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineGame extends OnlineScreen {
	public Cons.PosInTable m_MyPos;
	public boolean flipped;
	private int length_username;

	private Dialog m_List_User;

	private View m_OnlineGameView;

	private int width;
	private int height;

	private Cons.Turn m_Turn;

	private boolean m_isHaveInfo;
	private int m_iHostID;
	private String m_strHostName;
	private int m_iHostLevel;
	private int m_iHostEmotion;
	private float m_fHostRatingPoint;
	private int m_iOppID;
	private String m_strOppName;
	private int m_iOppLevel;
	private int m_iOppEmotion;
	private float m_fOppRatingPoint;


	private int m_iHostProgress;
	private int m_iOppProgress;
	private int m_iTimePerGame;
	private int m_iTimePerMove;

	private volatile int phase;

	private boolean isAddButton;
	private int sqSelected;
	private int sqAim;
	private boolean isReset;

	private boolean m_isCanRequestDraw;


	private boolean m_isShowDialog = false;

	private String[] usernamelist;
	private int[] useridlist;

	private boolean m_isZoom;

	enum OnlineGameState implements Screen.State {
		NONE;
	}

	@Override
	public void init() {
		super.init();

		// -1 marks no phase until HandleFlags sets one.
		phase = -1;
		isAddButton = false;
		isReset = false;

		// initialize variables
		initVar();

		// load sound files
		initSound();

		m_iInitState = 1;

		// Every width under 600 gives 8; only 600 and up gives 11.
		if (Game.s_iSCREEN_W < 320) {
			length_username = 8;
		} else if (Game.s_iSCREEN_W < 480) {
			length_username = 8;
		} else if (Game.s_iSCREEN_W < 600) {
			length_username = 8;
		} else {
			length_username = 11;
		}

		// Views are bound on the UI thread. The handlers read m_Chat and m_Friend at click time,
		// so creating them after this call still works.
		Game.s_instance.runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
				m_OnlineGameView = Game.s_instance.getLayoutInflater().inflate(R.layout.online_game, null);
				Game.s_instance.AddLayout(m_OnlineGameView);
				m_OnlineView = m_OnlineGameView;
				
				ImageView imgOption = (ImageView) Game.s_instance.findViewById(R.id.imgOption);
				final ImageView imgChat = (ImageView)  Game.s_instance.findViewById(R.id.imgChat);
				final ImageView imgFriend = (ImageView)  Game.s_instance.findViewById(R.id.imgFriend);
				final ImageView imgPlayerInTable = (ImageView) Game.s_instance.findViewById(R.id.imgPlayerInTable);
				
				EllipsizingTextView txtMessage = (EllipsizingTextView) Game.s_instance.findViewById(R.id.txtMessage);
				txtMessage.setMaxLines(2);
				txtMessage.setEllipsize(TextUtils.TruncateAt.END);
				txtMessage.EnableEmotion(Chat.GetEmotionList());
				
				imgOption.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						getQuickAction_Options().show(v);	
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
						// The status request goes out only for a loaded list whose first entry has
						// a real id. The friend dialog opens either way.
						if (Client.s_FriendList != null	&& Client.s_FriendList[0].id != -1) {
							Client.SendMessage(Protocol.GET_FRIEND_STATUS);
							Client.s_FriendState = Client.FriendState.UPDATING;
							m_Friend.notifyFriendListUpdated();
						}
						m_Friend.Show();
					}
				});
				
				imgPlayerInTable.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						imgPlayerInTable.startAnimation(Utils.GetFlashAnimation());
						// Anonymous HashMap subclass filled by an instance initializer; it
						// declares serialVersionUID because HashMap is Serializable.
						Client.SendMessage(Protocol.GET_USERS_IN_TABLE, new HashMap<String, Object>() {

							public static final long serialVersionUID = 1L;

						{
							put("tableid", Client.s_ThisUser.m_iSectionID);
						}});
					}
				});
				
				final ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);
				imgMove.setVisibility(View.INVISIBLE);
				imgMove.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Square 0 means no selection. A move is sent only when both the selected
						// and aim squares are set.
						if (sqSelected > 0) {
							v.startAnimation(Utils.GetFlashAnimation());
							((ImageView)v).setImageResource(R.drawable.move1);
							// If select the piece for moving -> move
	                        if ((sqSelected > 0) && (sqAim > 0)) {
	                        	addMove(Position.MOVE(sqSelected, sqAim));
	                        }
						}
					}
				});
				
				if (Game.s_iScreenSize == 0) {
					ImageView imgZoom = (ImageView) Game.s_instance.findViewById(R.id.imgZoom);
					if (imgZoom != null) {
						imgZoom.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								v.startAnimation(Utils.GetFlashAnimation());
								// m_isZoom holds the current state, so each tap switches between
								// zoomed-in without the GUI and normal view with the GUI.
								if (m_isZoom == false) {
									HideGUI();
									Zoom();
									m_isZoom = true;
								} else {
									ShowGUI();
									UnZoom();
									m_isZoom = false;
								}
							}
						});
					}
				}
				
				final ImageView imgConnect = (ImageView)  Game.s_instance.findViewById(R.id.imgConnect);
				// Ping colours other than green, red and yellow keep the layout's default icon.
				switch (Utils.GetPingType(Client.GetPingTime())) {
					case Color.GREEN:
						imgConnect.setImageResource(R.drawable.ketnoi_xanh);
						break;
					case Color.RED:
						imgConnect.setImageResource(R.drawable.ketnoi_do);
						break;
					case Color.YELLOW:
						imgConnect.setImageResource(R.drawable.ketnoi_vang);
						break;
				}
				// Snapshot of the ping; the tap message shows this value, not a fresh one.
				m_iCurrPingTime = Client.s_iPingTime;
				
				imgConnect.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						get_quickAction_Message(v, m_iCurrPingTime + " ms", Cons.MessageType.INFO);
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

	/**
	 * Needs usernamelist set, which only the seated-info branch of HandleFlags does; otherwise the
	 * title line throws.
	 */
	public void create_ListUser_Dialog() {
		m_List_User = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		m_List_User.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_List_User.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		Rect displayRectangle = new Rect();
		Window window = Game.s_instance.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		m_List_User.setContentView(R.layout.friend_list);

		ListView UserList = (ListView) m_List_User.findViewById(R.id.FriendList);
		final UserAdapter adapter = new UserAdapter();
		UserList.setAdapter(adapter);
		UserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				v.startAnimation(Utils.GetFlashAnimation());
				// Rows whose name is null get no quick action.
				if ((String) adapter.getItem(position) != null) {
					get_quickAction(v, (String) adapter.getItem(position), (int) adapter.getItemId(position));
				}
			}
		});

		TextView txtUserListTitle = (TextView) m_List_User.findViewById(R.id.txtFriendListTitle);
		txtUserListTitle.setText(Text.pool[170] + " (" + usernamelist.length + ")");

		ImageView ListIcon = (ImageView) m_List_User.findViewById(R.id.imageView1);
		ListIcon.setImageResource(R.drawable.icon_list_player);

		// Full-screen size is applied after show(), once the dialog window exists.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(m_List_User.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		if (m_List_User.isShowing() == false) {
			m_List_User.show();
			m_isShowDialog = true;
		}

		// Only cancel clears m_isShowDialog; any other dismissal leaves it true.
		m_List_User.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				m_isShowDialog = false;
			}
		});

		Game.s_instance.EndPopUp();
		m_List_User.getWindow().setAttributes(lp);
		m_List_User.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	/**
	 * Expects flags[0] as an Integer; -1 means no table info yet. Otherwise indices 0 to 11 and 13
	 * to 15 must hold the types cast below; a short list or a null boxed value throws here.
	 */
	public void HandleFlags(ArrayList<Object> flags) {
		if ((Integer) flags.get(0) == -1) {
			m_MyPos = Cons.PosInTable.OBSERVERS;

			reset();

			// Observers start in phase 6 with no info; the info request follows.
			phase = 6;
			m_isHaveInfo = false;
			Client.SendMessage(Protocol.GET_TABLE_INFO_FOR_COMING_PLAYER);

		} else {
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
			m_iTimePerGame = (Integer) flags.get(11);

			m_iHostProgress = 100;
			m_iOppProgress = 100;
			// Index 12 is not read. These arrays feed the user-list dialog.
			useridlist = (int[]) flags.get(13);
			usernamelist = (String[]) flags.get(14);
			m_iTimePerMove = (Integer) (flags.get(15));

			// The host is checked first, so an ID matching both seats counts as HOST.
			if (Client.s_ThisUser.m_Info.ID == m_iHostID) {
				m_MyPos = Cons.PosInTable.HOST;
			} else if (Client.s_ThisUser.m_Info.ID == m_iOppID) {
				m_MyPos = Cons.PosInTable.OPP;
			} else {
				m_MyPos = Cons.PosInTable.OBSERVERS;
			}

			// The board is flipped when the opponent of this seat has the turn (HOST/OPP), or when
			// OPP moves and this user only watches. Draw requests are allowed only in the
			// unflipped case.
			if (m_Turn == Cons.Turn.OPP && m_MyPos == Cons.PosInTable.HOST || m_Turn == Cons.Turn.HOST
					&& m_MyPos == Cons.PosInTable.OPP || m_Turn == Cons.Turn.OPP && m_MyPos == Cons.PosInTable.OBSERVERS) {
				flipped = true;
				
				m_isCanRequestDraw = false;
			} else {

				flipped = false;

				m_isCanRequestDraw = true;
			}
			// Reset runs only after the names, turn and flip are filled in.
			reset();

		
		}
	}

	

}
