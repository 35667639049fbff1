/*
 * Receives server protocol messages for the online screens that extend this class: while
 * m_iInitState is k_iDOING_INIT they are queued in m_Buffer, and afterwards HandleMessage
 * dispatches each one by protocol. The handlers update Client.s_ThisUser and Client.s_FriendList,
 * feed the chat and friend panels, open popups and switch screens by setting a Screen_Loading on
 * Game.s_instance. Popup answers come back through OnPopUpEnd, which matches the caller name given
 * when the popup was opened and replies with Client.SendMessage, using values such as
 * id_of_request_friend and m_InvitedLocationID that the opening message saved. The options menu,
 * floating message bubbles and help dialog are also built here, and the runtime simple class name
 * picks the items and layout for each screen. Subclasses implement ShowMessage and EndMessage, and
 * update calls EndMessage when m_ShowMessageTimer expires.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import vn.com.welvorio.framework.ActionItem;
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
import vn.com.welvorio.logic.FriendInfo;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.protocolutil.Protocol;

public abstract class OnlineScreen extends Screen implements Cons {
	/**
	 * Supplies the Context for both quick-action popups, so it must be set before
	 * get_quickAction_Message or getQuickAction_Options is called.
	 */
	protected View					m_OnlineView;
	/**
	 * Holds k_iDOING_INIT or k_iINIT_DONE. While it is k_iDOING_INIT, HandleMessage queues every
	 * message instead of handling it.
	 */
	protected int					m_iInitState;
	static final int				k_iDOING_INIT				= 0;
	static final int				k_iINIT_DONE				= 1;
	/**
	 * Messages that arrived during initialisation, kept in arrival order for HandleBuffer to
	 * replay. init creates a fresh list each time it runs.
	 */
	private ArrayList<IMessage>		m_Buffer;
	protected int					m_iCurrPingTime				= 0;
	
	/**
	 * The three panels start as null in init. Most chat-related cases in HandleMessage return
	 * early while m_Chat is null, and OnPopUpEnd and CloseDialog reach a panel only when it is
	 * non-null and shown.
	 */
	protected Chat					m_Chat;
	protected Friend				m_Friend;
	protected SendMessage			m_SendMessage;
	/**
	 * Raised when the account signs in elsewhere, so that OnDisconnected does not put a second
	 * disconnect popup on top of the one already shown.
	 */
	protected boolean				m_isClosing;
	/**
	 * Holds one quick-action popup at a time. The message bubble and the options menu both write
	 * here, and the delayed dismiss task closes whatever this field holds at the moment it runs.
	 */
	QuickAction						m_GlobalQuickAction;
	
	/**
	 * Raised by HAS_BEEN_KICKED and consumed by the next move into a ROOM section, which passes
	 * the kick on to the loading screen and clears the flag.
	 */
	private boolean					m_isKicked;
	/**
	 * Lets a PLAYER_INFO reply open the info dialog even when the friend panel did not ask for it.
	 * It is cleared once a dialog has been prepared.
	 */
	protected  boolean				m_isPlayerInfo;
	
	Dialog						m_dlgFriendInfo;
	Dialog						m_dlgHelp;

	/**
	 * Holds a MOVE_TO_SECTION message that was parked instead of handled because an online game
	 * screen had m_HasbeenKicked set.
	 */
	public IMessage					m_DelayedMessage;
	
	public int						id_of_add_friend;
	/**
	 * Static, so the id from the latest REQUEST_ADD_FRIEND survives until OnPopUpEnd handles the
	 * "request_add_friend" popup answer. A newer request overwrites it.
	 */
	protected static int			id_of_request_friend = 0;

	/**
	 * Polled by update on every frame. A null value means no floating message is waiting to end.
	 */
	protected Timer					m_ShowMessageTimer;

	/**
	 * Created on the UI thread in init and used to schedule the ten-second dismiss of message
	 * bubbles.
	 */
	Handler							mHandler;
	/**
	 * The pending dismiss task, kept so that the next bubble can cancel it.
	 */
	Runnable						mLaunchTask	= null;
	/**
	 * Location of the latest invitation, packed as room * 100 + zero-based table index. It is read
	 * back when the "invite" popup is answered.
	 */
	private int						m_InvitedLocationID ;

	@Override
	public void init() {
		m_iInitState = k_iDOING_INIT;
		m_Buffer = new ArrayList<IMessage>();
				
		m_Chat = null;
		
		m_ShowMessageTimer = null;

		m_Friend = null;
		
		m_SendMessage = null;	
		
		m_isClosing = false;		
		
		Utils.DrawBackground();
		
		m_isKicked = false;
		
		// new Handler() binds to the Looper of the thread that constructs it, so it is built
		// inside runOnUiThread to make the delayed dismiss tasks run on the UI thread. mHandler
		// stays null until that runnable has run.
		Game.s_instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mHandler = new Handler();
				
			}
		});	
	}

	@Override
	public void update(float deltaTime) {
		// Ends the floating message once its timer has expired. This method does not reset
		// m_ShowMessageTimer itself.
		if (m_ShowMessageTimer != null && m_ShowMessageTimer.TimerExpired()) {
			Utils.Debug("End Message");
			EndMessage();
		}
	}

	@Override
	public void paint(Canvas canvas, float deltaTime) {
		
	}

	/**
	 * Replays buffered messages in arrival order. It must run only after m_iInitState has become
	 * k_iINIT_DONE; otherwise HandleMessage appends each message back onto m_Buffer while the loop
	 * is iterating it. The buffer is not emptied afterwards.
	 */
	public void HandleBuffer() {
		if (m_Buffer != null) {
			for (IMessage msg : m_Buffer) {
				HandleMessage(msg);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean HandleMessage(IMessage msg) {
		// Before initialisation finishes, the message is only queued and its protocol is not read.
		if (m_iInitState == k_iDOING_INIT) {
			m_Buffer.add(msg);
			return true;
		}

		Protocol proc = msg.GetProtocol();
		HashMap<String, Object> args = msg.GetParam();

		// A message without a protocol is reported as handled.
		if (proc == null)
			return true;
		switch (proc)
		{
			// Acts only once a chat panel exists. m_isClosing is raised before the popup so that a
			// following disconnect notice is suppressed. The popup's caller name "Disconnected"
			// makes OnPopUpEnd return to the login screen and clean up the client.
			case SIGN_IN_ON_ANOTHER_LOCATION:
				if (m_Chat == null) return true;
				m_isClosing = true;
				if (m_Chat.m_isShow)
					m_Chat.Close();
				Game.s_instance.ShowPopUp(Text.pool[40],Text.pool[51], PopUpType.SHOW_INFO, PopUpTitle.ERROR, "Disconnected");
				break;
			case USER_INFO:
				// Copies the current user's profile from the message into
				// Client.s_ThisUser.m_Info. The (long) cast on money unboxes, so a message without
				// that key throws NullPointerException.
				Client.s_ThisUser.m_Info.ID = (Integer) args.get("id");
				Client.s_ThisUser.m_Info.Username = (String) args.get("username");
				Client.s_ThisUser.m_Info.Email = (String) args.get("email");
				Client.s_ThisUser.m_Info.Sex = (Boolean) args.get("sex");
				Client.s_ThisUser.m_Info.Money = (long) args.get("money");
				Client.s_ThisUser.m_Info.JoinDate = (Integer) args.get("joindate");
				Client.s_ThisUser.m_Info.Rating = (int[]) args.get("rating");
				Client.s_ThisUser.m_Info.Emotion = (Integer) args.get("emotion");
				Client.s_ThisUser.m_Info.Board = (Integer) args.get("board");
				Utils.Debug("ONLINE SCREEN - THIS USER ID: " + Client.s_ThisUser.m_Info.ID);
				break;
			case PLAYER_INFO:
				// The reply is used when the friend panel is shown and waiting in GET_FRIEND_INFO,
				// or when m_isPlayerInfo asked for it. Otherwise false is returned and nothing is
				// shown.
				if (m_Friend == null || !m_Friend.m_isShow || m_Friend.m_State != Friend.FriendAction.GET_FRIEND_INFO)
				{
					if (!m_isPlayerInfo)return false; 
				}
				final String username = (String) args.get("username");
				final Boolean sex = (Boolean) args.get("sex");
				final Long money = (Long) args.get("money");
				final Integer joindate = (Integer) args.get("joindate");
				final int rating[] = (int[]) args.get("rating");
				final Long exp = (Long) args.get("exp");
				final Integer win = (Integer) args.get("win");
				final Integer draw = (Integer) args.get("draw");
				final Integer lose = (Integer) args.get("lose");
				final Integer level = (Integer) args.get("level");
				// rating holds five counts read at indices 0 to 4, so it needs at least five
				// entries. The average is computed only when some count is positive, which keeps
				// the denominator above zero.
				boolean equals_zero = true;
				for(int i = 0; i < 5; i++)
					if(rating[i] > 0)
						{
							equals_zero = false;
							break;
						}
				
					// Weighted mean with index i given weight i + 1: counts {1, 0, 0, 2, 1} give
					// (1 + 8 + 5) / 4 = 3.5. A value of zero means there are no ratings, and the
					// dialog then shows the rating title alone.
					final float ratingPoint;
					if(equals_zero)	ratingPoint = 0;
					else ratingPoint = (float)(rating[0]+2*rating[1]+3*rating[2]+4*rating[3]+5*rating[4])/
										((float)(rating[0]+rating[1]+rating[2]+rating[3]+rating[4]));
					
					// Both request markers are cleared before the dialog is posted, so a later
					// PLAYER_INFO is shown only if it is asked for again.
					m_Friend.m_State = Friend.FriendAction.NONE;
					m_isPlayerInfo = false;
					final float f = ratingPoint;
					// Android allows view work only on the UI thread, so the dialog is created and
					// filled inside runOnUiThread from the final copies taken above.
					Game.s_instance.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								m_dlgFriendInfo = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
								m_dlgFriendInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
								m_dlgFriendInfo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
								
								Rect displayRectangle = new Rect();
								Window window = Game.s_instance.getWindow();
								window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
										
								m_dlgFriendInfo.setContentView(R.layout.friend_info);				
					
								Button btnOK = (Button)m_dlgFriendInfo.findViewById(R.id.btnFriendInfoOK);
								btnOK.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// OK only cancels the dialog. m_dlgFriendInfo keeps the
										// reference so that CloseDialog can dismiss it later.
										m_dlgFriendInfo.cancel();
									}
								});
		
								TextView txtFriendInfoTitle = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendInfoTitle);
								txtFriendInfoTitle.setText(Text.pool[62]);
								
								TextView txtFriendNameTitle = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendNameTitle);
								txtFriendNameTitle.setText(Text.pool[92]);
								TextView txtFriendName = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendName);
								txtFriendName.setText(": "+username);
								
								TextView txtFriendSexTitle = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendSexTitle);
								txtFriendSexTitle.setText(Text.pool[93]);
								TextView txtFriendSex = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendSex);
								// sex is a boxed Boolean, so a null value throws
								// NullPointerException when it is unboxed for the comparison.
								txtFriendSex.setText(": " + ((sex == true)? Text.pool[17]:Text.pool[18]));
								
								TextView txtFriendJoinDateTitle = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendJoinDateTitle);
								txtFriendJoinDateTitle.setText(Text.pool[94]);
								TextView txtFriendJoinDate = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendJoinDate);
								// The date number is split as joindate / 100 and joindate % 100,
								// and the second part is prefixed with "20": 712 is shown as "7 -
								// 2012".
								txtFriendJoinDate.setText(": " + (joindate/100) +" - " + "20"+joindate%100);
								
								TextView txtFriendMoneyTitle = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendMoneyTitle);
								txtFriendMoneyTitle.setText(Text.pool[95]);
								TextView txtFriendMoney = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendMoney);
								// money and exp are printed as plain digits with a unit suffix.
								// String.valueOf prints "null" when the key was missing.
								txtFriendMoney.setText(": " + String.valueOf(money) +" LV");
								
								TextView txtFriendRatingTitle = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendRatingTitle);
								txtFriendRatingTitle.setText(Text.pool[96]);
								TextView txtFriendRating = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendRating);
								DecimalFormat df = new DecimalFormat("#.##");
								// Exactly zero means no ratings, so only the title is shown.
								// Otherwise "#.##" keeps at most two decimals: 3.5 becomes "3.5"
								// and 3.333 becomes "3.33".
								if(f==0)txtFriendRating.setText(": " + Utils.GetRatingTitle(f));
								else txtFriendRating.setText(": " + Utils.GetRatingTitle(f) +" ("+ df.format(f) + "/5)");
								
								TextView txtFriendLevelTitle = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendLevelTitle);
								txtFriendLevelTitle.setText(Text.pool[97]);
								TextView txtFriendLevel = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendLevel);
								txtFriendLevel.setText(": " + Utils.GetLevelTitle(level));
								
								TextView txtFriendEXPTitle = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendEXPTitle);
								txtFriendEXPTitle.setText(Text.pool[98]);
								TextView txtFriendEXP = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendEXP);
								txtFriendEXP.setText(": " + String.valueOf(exp) +" EXP");
								
								TextView txtFriendWinTitle = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendWinTitle);
								txtFriendWinTitle.setText(Text.pool[100]);
								TextView txtFriendWin = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendWin);
								txtFriendWin.setText(": " + String.valueOf(win));
								
								TextView txtFriendLoseTitle = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendLoseTitle);
								txtFriendLoseTitle.setText(Text.pool[101]);
								TextView txtFriendLose = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendLose);
								txtFriendLose.setText(": " + String.valueOf(lose));
								
								TextView txtFriendDrawTitle = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendDrawTitle);
								txtFriendDrawTitle.setText(Text.pool[102]);
								TextView txtFriendDraw = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendDraw);
								txtFriendDraw.setText(": " + String.valueOf(draw));
								
								TextView txtFriendWinRateTitle = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendWinRateTitle);
								txtFriendWinRateTitle.setText(Text.pool[99]);
								TextView txtFriendWinRate = (TextView) m_dlgFriendInfo.findViewById(R.id.txtFriendWinRate);
								// Rounded percentage of wins over all games: 3 wins, 1 draw and 4
								// losses give 37.5, shown as "38%". With no games, 0f / 0 is NaN
								// and Math.round returns 0, so the text is "0%".
								txtFriendWinRate.setText(": " + Math.round(100f*win/(win + draw + lose)) +"%");
								
								// The size is set to fill the parent but is applied only after
								// show(), together with bottom gravity and the full-screen flag.
								WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
								lp.copyFrom(m_dlgFriendInfo.getWindow().getAttributes());
								lp.width = WindowManager.LayoutParams.FILL_PARENT;
								lp.height = WindowManager.LayoutParams.FILL_PARENT;
								
								// Any framework popup still open is closed before the dialog
								// appears.
								Game.s_instance.EndPopUp();
								m_dlgFriendInfo.show();
								
								m_dlgFriendInfo.getWindow().setAttributes(lp);
								m_dlgFriendInfo.getWindow().setGravity(Gravity.BOTTOM);
								m_dlgFriendInfo.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
							}
						});	
					break;
			case PUBLIC_CHAT:
				{
					// The message always goes into the chat log. The floating copy is skipped
					// while the user is in a TABLE section, and false is returned there.
					if (m_Chat == null)	return true;
					final String chat_content = (String) args.get("content");
					final String chat_fromname = (String) args.get("fromname");
					m_Chat.AddMessage(chat_content, chat_fromname,
							MessageType.PUBLIC);
					
					if(Client.s_ThisUser.m_Section == Section.TABLE)
						return false;
					
					// Preprocess marks emoticon codes in the "[sender]: text" line before it is
					// shown.
					ShowMessage(Preprocess("["+chat_fromname + "]: " + chat_content), MessageType.PUBLIC);
				
					break;
				}
			case PRIVATE_CHAT:
				{
				if (m_Chat == null)	return true;
				String content = (String) args.get("content");
				String fromname = (String) args.get("fromname");
				// Unlike public messages, private messages are logged and shown floating in every
				// section.
				m_Chat.AddMessage(content, fromname, MessageType.PRIVATE);
				ShowMessage(Preprocess("["+fromname + "]: " + content), MessageType.PRIVATE);
				break;
				}
			case REQUEST_ADD_FRIEND:
				// The sender's id is kept in the static field for the popup answer, and the popup
				// fills the sender's name into pool entry 197.
				id_of_request_friend = (int) args.get("friendid");
				String friend_name = (String) args.get("friendname");
				Utils.Debug("id_of_request_friend:"+id_of_request_friend);
				Game.s_instance
				.ShowPopUp(
						Text.pool[61],
						Font.replaceWithValue(
								Text.pool[197], new String[] {
										friend_name }),
						PopUpType.DIALOG, PopUpTitle.DIALOG,
						"request_add_friend");
				break;
			case ADD_FRIEND_RESULT:
				// Closes the current popup, then reports result 1 with entry 195 and result -15
				// with entry 196. Any other code shows nothing.
				int error_code = (int) args.get("errorcode");
				String namefriend = (String) args.get("friendname");
				Game.s_instance.EndPopUp();
				if(error_code == 1)
				{
					
					Game.s_instance
					.ShowPopUp(
							Text.pool[61],
							Font.replaceWithValue(
									Text.pool[195], new String[] {
											namefriend }),
							PopUpType.SHOW_INFO, PopUpTitle.INFO,
							"close");
				}
				else if(error_code == -15)
				{
					Game.s_instance
					.ShowPopUp(
							Text.pool[61],
							Font.replaceWithValue(
									Text.pool[196], new String[] {
											namefriend }),
							PopUpType.SHOW_INFO, PopUpTitle.INFO,
							"close");
				}
				break;
			case HAS_BEEN_KICKED:
				// Only records the kick, which a later MOVE_TO_SECTION into a ROOM reads.
				// Returning false leaves the message otherwise unhandled here.
				m_isKicked = true;
				
				return false;
			case FRIEND_ONLINE:
				{
				// Online and offline notices go into the chat as INFO lines with no sender, and
				// are also shown floating.
				if (m_Chat == null)	return true;
				String name = (String) args.get("friendname");
				m_Chat.AddMessage(name + " " + Text.pool[47],
						null, MessageType.INFO);
				
				ShowMessage(name + " " + Text.pool[47],
						MessageType.INFO);		

				break;
				}
			case FRIEND_OFFLINE:
				{
				if (m_Chat == null)	return true;
				String friendname = (String) args.get("friendname");
				m_Chat.AddMessage(friendname + " " + Text.pool[48],
						null, MessageType.INFO);
				
				ShowMessage(friendname + " " + Text.pool[48],
						MessageType.INFO);	
				
				break;
				}
			case MOVE_TO_SECTION:
				Utils.Debug("MOVE_TO_SECTION");
				// While an online game or capsize game screen is marked as kicked, the move is
				// stored in m_DelayedMessage and not acted on. The check compares simple class
				// names, so a renamed or further subclassed screen will not match it.
				if((getClass().getSimpleName().equals("Screen_OnlineGame") && ((Screen_OnlineGame)this).m_HasbeenKicked)
					|| (getClass().getSimpleName().equals("Screen_OnlineCapsizeGame") && ((Screen_OnlineCapsizeGame)this).m_HasbeenKicked))
				{
					m_DelayedMessage = msg;
					return true;
				}
				Game.s_instance.EndPopUp();
				// section is a Section ordinal looked up through values(), so an out-of-range
				// number throws ArrayIndexOutOfBoundsException.
				Section new_section = Section.values()[(int) args.get("section")];
				int newsectionid = (int) args.get("sectionID");
				int gametype = -1;
				
				// For a TABLE, the last decimal digit of sectionID carries the game type: 1231
				// gives game type 1 and location 123. Other sections keep the id whole, and their
				// game type stays -1.
				if (new_section == Section.TABLE)
				{
					gametype = newsectionid%10;
					newsectionid = newsectionid/10;
				}
				// The previous section and id are saved before the new ones are stored. The BACK
				// option of Screen_EditInfo sends these saved values back to the server.
				Client.s_ThisUser.m_PreSection = Client.s_ThisUser.m_Section;
				
				Client.s_ThisUser.m_iPreSectionID = Client.s_ThisUser.m_iSectionID;
				Client.s_ThisUser.m_Section = new_section;
				Client.s_ThisUser.m_iSectionID = newsectionid;
				switch (new_section)
				{
				// Each switch builds a fresh Screen_Loading for the target screen and makes it
				// current. HALL, EDIT_INFO, RANKING, REPLAYTUBE and SHOP differ only in that
				// target.
				case HALL:
					{
						Screen_Loading loadingScr = new Screen_Loading();
						loadingScr.initLoading(SCREEN.HALL, false);
						Game.s_instance.setScreen(loadingScr);
					}
					break;
				case ROOM:
					{
						Screen_Loading loadingScreen = new Screen_Loading();
						
						// After a kick, the loading screen gets a list holding true, and the flag
						// is cleared so that the next room visit is normal.
						if (m_isKicked)
						{
							ArrayList<Object> listobj = new ArrayList<Object>();
							listobj.add(true);
							loadingScreen.initLoading(SCREEN.ROOM, listobj, false);
							m_isKicked = false;							
						}
						else
							loadingScreen.initLoading(SCREEN.ROOM, false);
						Game.s_instance.setScreen(loadingScreen);
					}
					break;
				case EDIT_INFO:
					{
						Screen_Loading loadingScreen = new Screen_Loading();
						
						loadingScreen.initLoading(SCREEN.EDIT_INFO, false);
						
						Game.s_instance.setScreen(loadingScreen);
					}
					break;
				case TABLE:
					// Coming from anywhere other than a ROOM, the table screen is loaded. Coming
					// from a ROOM, the current screen must be a Screen_Room, because the cast asks
					// it for the target table's state.
					if (Client.s_ThisUser.m_PreSection != Section.ROOM)
					{
						Screen_Loading loadingScreen = new Screen_Loading();
						loadingScreen.initLoading(SCREEN.TABLE, false);
						Game.s_instance.setScreen(loadingScreen);
					}
					else
					{
						int tableState = ((Screen_Room)Game.s_instance.getCurrentScreen()).GetTableState(newsectionid);
						Utils.Debug("tableState: " + tableState);
						// State 0 or -1 loads the table screen. Any other state goes straight to
						// the game screen for game type 0, or to the capsize game screen for game
						// type 1, passing a list holding -1.
						if(tableState == 0 || tableState == -1)
						{
							Screen_Loading loadingScreen = new Screen_Loading();
							loadingScreen.initLoading(SCREEN.TABLE, false);
							Game.s_instance.setScreen(loadingScreen);
						}		
						else
						{
							ArrayList<Object> listobj = new ArrayList<Object>();
							listobj.add(-1);
							Screen_Loading loadingScreen = new Screen_Loading();
							
							if(gametype == 0)
								loadingScreen.initLoading(SCREEN.ONLINE_GAME, listobj, false, true);
							else if (gametype == 1)
								loadingScreen.initLoading(SCREEN.ONLINE_CAPSIZEGAME, listobj, false, true);							
							Game.s_instance.setScreen(loadingScreen);
						}
					}
					break;
				case RANKING:
					{
						Screen_Loading loadingScreen = new Screen_Loading();
						loadingScreen.initLoading(SCREEN.RANK, false);
						Game.s_instance.setScreen(loadingScreen);
					}
					break;
				case REPLAYTUBE:
					{
						Screen_Loading loadingScreen = new Screen_Loading();
						loadingScreen.initLoading(SCREEN.REPLAYTUBE, false);
						
						Game.s_instance.setScreen(loadingScreen);
					}
					break;
			    case SHOP:
			    	{
						Screen_Loading loadingScreen = new Screen_Loading();
						loadingScreen.initLoading(SCREEN.SHOP, false);
						Game.s_instance.setScreen(loadingScreen);
			    	}
					break;
				default:
					break;
				}
				break;
				
			case INVITE:
				// The location is stored before the checks below, so even an invite that is then
				// ignored replaces m_InvitedLocationID.
				m_InvitedLocationID = (int) args.get("tableid");
				final String inviteName = (String) args.get("fromname");
				// Invites are dropped while the user is in a TABLE section, or is seated as HOST
				// or OPP in either online game screen.
				if (Client.s_ThisUser.m_Section == Section.TABLE) {
					return true;
				}
				else if (getClass().getSimpleName().equals("Screen_OnlineGame")) {
					if (((Screen_OnlineGame) this).m_MyPos == PosInTable.HOST
							|| ((Screen_OnlineGame) this).m_MyPos == PosInTable.OPP) {
						return true;
					}
				}
				else if (getClass().getSimpleName().equals("Screen_OnlineCapsizeGame")) {
					if (((Screen_OnlineCapsizeGame) this).m_MyPos == PosInTable.HOST
							|| ((Screen_OnlineCapsizeGame) this).m_MyPos == PosInTable.OPP) {
						return true;
					}
				}
				// The packed location splits as room = id / 100 and table = id % 100 + 1, so 305
				// names table 6 of room 3.
				int roomid = m_InvitedLocationID/100;
				int tableid = (m_InvitedLocationID%100) + 1;
				String name ="";
				// Rooms 0 to 4 each take their own name from the text pool, and any other room
				// number falls through to entry 462.
				if (roomid == 0)
					name = Text.pool[425];
				else if  (roomid == 1)
					name = Text.pool[458];
				else if (roomid == 2)
					name = Text.pool[459];
				else if (roomid == 3)
					name = Text.pool[460];
				else if (roomid == 4)
					name = Text.pool[461];
				else
					name = Text.pool[462];
				String inviteMsg = Font.replaceWithValue(
						Text.pool[205], new Object[] {
								inviteName, tableid,
								name });

				Game.s_instance.ShowPopUp(Text.pool[204],
						inviteMsg, PopUpType.DIALOG,
						PopUpTitle.DIALOG, "invite");
				break;
			case USER_NOT_FOUND:
				// USER_NOT_FOUND is both logged and shown floating, while USER_NOT_ONLINE below is
				// only logged.
				if (m_Chat == null) return true;
				m_Chat.AddMessage(Text.pool[49], null, MessageType.INFO);
				ShowMessage(Text.pool[49], MessageType.INFO);
				break;
			case USER_NOT_ONLINE:
				if (m_Chat == null) return true;
				m_Chat.AddMessage(Text.pool[50], null, MessageType.INFO);
				break;
			case FRIEND_LIST:
				// The list is rebuilt on the UI thread, where the friend panel reads it, and an
				// open friend panel is then told to refresh.
				final int[] friendid = (int[]) args.get("friendid");
				final String[] friendname = (String[]) args.get("friendname");
				Game.s_instance.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (friendid != null)
						{
							// Id and name are taken from the same index, so friendname must be at
							// least as long as friendid. A null friendid clears the list.
							Client.s_FriendList = new FriendInfo[friendid.length];

							for (int i = 0; i < friendid.length; i++)
							{
								Client.s_FriendList[i] = new FriendInfo();
								Client.s_FriendList[i].id = friendid [i];
								Client.s_FriendList[i].name = friendname [i];
							}

						}
						else
							Client.s_FriendList = null;
						
						if (m_Friend != null && m_Friend.m_isShow)
							m_Friend.notifyFriendListUpdated();
					}
				});								
				
				break;
			case FRIEND_STATUS:
				// Ignored until a friend panel exists. On the UI thread it also does nothing
				// unless the panel is shown.
				if(m_Friend == null)return true;
				Game.s_instance.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!m_Friend.m_isShow)	return ;
						if (Client.s_FriendList != null)
						{
							final boolean[] isOnline = (boolean[]) args.get("isonline");
							final int[] section = (int[]) args.get("section");
							final int[] sectionid = (int[]) args.get("sectionid");
							final int[] emotion = (int[]) args.get("emotion");

							// isonline has one entry per friend, but section, sectionid and
							// emotion list online friends only, so j advances only on online
							// entries. With isonline {true, false, true} and section {a, b},
							// friend 0 gets a and friend 2 gets b.
							int j = 0;
							for (int i = 0; i < Client.s_FriendList.length; i++)
							{
								Client.s_FriendList[i].isOnline = isOnline[i];
								if (isOnline[i])
								{
									// Section numbers are ordinals looked up through values(). A
									// null sectionid leaves each friend's sectionID unchanged.
									Client.s_FriendList[i].section = Section.values()[section[j]];
									if (sectionid != null)
										Client.s_FriendList[i].sectionID = sectionid[j];
									Client.s_FriendList[i].emotion = emotion[j];									
									j++;
								}
							}
						}

						// The state is marked UPDATED even when there was no friend list to fill.
						Client.s_FriendState = Client.FriendState.UPDATED;

						if (m_Friend != null && m_Friend.m_isShow)
							m_Friend.notifyFriendListUpdated();
						
					}
				});								

				break;
			case SYSTEM_ANNOUNCEMENT:
				{
				if (m_Chat == null) return true;
				String content = (String) args.get("content");
				// Announcements are logged under the sender name from pool entry 223 and shown
				// floating after emoticon marking.
				String fn = Text.pool[223];
				m_Chat.AddMessage(content, fn, MessageType.SYSTEM);

				ShowMessage(Preprocess(content), MessageType.SYSTEM);

				break;
				}
			case FEEDBACK_RESULT:
				// errorcode 1 shows the success text, entry 224. Any other value shows entry 220.
				int errorcode = (int) args.get("errorcode");
				if(errorcode == 1)
					Game.s_instance
					.ShowPopUp(
							Text.pool[222],
							Text.pool[224],
							PopUpType.SHOW_INFO, PopUpTitle.INFO,
							"close");
				else
					Game.s_instance
					.ShowPopUp(
							Text.pool[222],
							Text.pool[220],
							PopUpType.SHOW_INFO, PopUpTitle.INFO,
							"close");
				break;
			
			case SEND_MESSAGE_RESULT:
				// errorcode was declared in the FEEDBACK_RESULT case, and all switch cases share
				// one scope, so here it is only reassigned. Result 1 names the recipient through
				// entry 219, and any other value shows entry 220.
				errorcode = (int) args.get("errorcode");
				String toname = (String) args.get("toname");
				if(errorcode == 1)
					Game.s_instance
					.ShowPopUp(
							Text.pool[216],
							Font.replaceWithValue(Text.pool[219], new Object[] {toname}),
							PopUpType.SHOW_INFO, PopUpTitle.INFO,
							"close");
				else
					Game.s_instance
					.ShowPopUp(
							Text.pool[216],
							Text.pool[220],
							PopUpType.SHOW_INFO, PopUpTitle.INFO,
							"close");
				break;
			case CHANGE_EMOTION:
				// An open friend panel is asked to refresh on the UI thread, and false is
				// returned.
				int userid = (int) args.get("userid");
				int emotion = (int) args.get("emotion");
				
				Game.s_instance.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (m_Friend != null && m_Friend.m_isShow)
							m_Friend.notifyFriendListUpdated();
						
					}
				});					
				return false;
				
			default:
				return false;
			}

		return true;
	}

	/**
	 * Subclasses implement how a floating message of a given type is shown and how it is ended.
	 * update calls EndMessage when m_ShowMessageTimer has expired.
	 */
	protected abstract void ShowMessage(String msg, MessageType type);
	protected abstract void EndMessage();

	@Override
	public void pause() {
		
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void dispose() {
		// Removes the screen's layout through Game.
		Game.s_instance.RemoveLayout();
		
	}
	
	@Override
	public void OnPopUpEnd(PopUpResult res)	{
		if (m_Chat != null && m_Chat.m_isShow)
			m_Chat.OnPopUpEnd(res);
		
		if (m_Friend != null && m_Friend.m_isShow)
			m_Friend.OnPopUpEnd(res);
		
		if (m_SendMessage != null && m_SendMessage.m_isShow)
			m_SendMessage.OnPopUpEnd(res);
		
		// The login screen is set before Client.CleanUp runs. This check stands apart from the
		// else-if chain below.
		if (res.getCallerName() == "Disconnected")
		{
			Screen_Loading loadingScr = new Screen_Loading();
			loadingScr.initLoading(SCREEN.LOGIN, false);
			Game.s_instance.setScreen(loadingScr);
			Client.CleanUp();
		}
		if(res.getCallerName() == "request_add_friend")
		{
			// OK sends the stored id with ACCEPT_FRIEND. Any other choice sends its negation, so
			// 42 becomes -42.
			if(res.getChosenIcon() == PopUpIcon.OK)
			{
				Utils.Debug("id_of_request_friend: "+id_of_request_friend);
				Client.SendMessage(Protocol.ACCEPT_FRIEND, new HashMap<String, Object>() {

					public static final long serialVersionUID = 1L;

					{
						put("friendid", id_of_request_friend);
					}
				});
			}
			else
			{
				Client.SendMessage(Protocol.ACCEPT_FRIEND, new HashMap<String, Object>() {

					public static final long serialVersionUID = 1L;

					{
						put("friendid", -id_of_request_friend);
					}
				});
			}
			
		}
		else if (res.getCallerName() == "disconnect")
		{
			// OK drops the connection if it is still open and returns to the login screen. Other
			// choices do nothing.
			if (res.getChosenIcon() == PopUpIcon.OK)
			{				
				if (Connector.IsConnected()) {
					Connector.Disconnect();
				}
				
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(SCREEN.LOGIN, false);
			
				Game.s_instance.setScreen(loadingScreen);
			}
		}
		else if (res.getCallerName() == "invite")
		{
			if (res.getChosenIcon() == PopUpIcon.OK)
			{				
				// Here the room number is one-based, id / 100 + 1, so location 5 is room 1. Users
				// above level 1 are refused that room with a popup; everyone else has the server
				// asked to move them to the invited table, using the whole packed id.
				int roomid = m_InvitedLocationID/100 + 1;
				if (roomid == 1 && Client.s_ThisUser.m_Info.Level > 1)
					Game.s_instance.ShowPopUp(
							Text.pool[45] +" "+ Text.pool[425],
							Text.pool[426],
							PopUpType.SHOW_INFO, PopUpTitle.ERROR, "not_allow_trainroom");
				else
					Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
						public static final long serialVersionUID = 1L;

						{
							put("section", Section.TABLE.ordinal());
							put("sectionID", m_InvitedLocationID);
						}
						});	
				
			}
		}
		else if (res.getCallerName() == "reconnect")
		{
		    // Closing the reconnect status popup with the NULL icon disconnects.
		    if(res.getChosenIcon() == PopUpIcon.NULL)
		        Connector.Disconnect();
		}
		
	}

	/**
	 * Turns emoticon codes "#n" or "#nn" into "_#n_" or "_#nn_". The first digit must be 1..9.
	 * Two-digit codes are wrapped only if they are 48 or below; otherwise they stay as "#nn".
	 * Examples: "a#12b" becomes "a_#12_b", "#5x" becomes "_#5_x", "#60" stays "#60", and "##3"
	 * becomes "#_#3_". A '#' at the very end is kept as is.
	 */
	public String Preprocess(String str)
	{
		String result = "";
		// State 0 copies text, state 1 follows a '#', and state 2 follows the first digit of a
		// code.
		int state = 0;	// normal;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			switch (state) {
			case 0:
				if (ch == '#')
					{
						// A '#' as the last character cannot start a code, so it is copied as is.
						if(i+1 == str.length())	result += ch;	
						else	state = 1;
					}
				else 
					result += ch;
				break;
			case 1:
				// read 1st digit
				if (ch >= '1' && ch <= '9')
				{
					// State 2 is entered only when another character follows, so the loop never
					// ends with a digit pending. A lone digit at the end is wrapped here: "#7"
					// becomes "_#7_".
					if (i + 1 < str.length())	//if next char exists
						state = 2;		//go to the next state
					else
						result += "_#" + ch + "_";
				}
				else if(ch == '#')
					result += ch;
				else{
					// Any other character, including '0', aborts the code and restores the '#':
					// "#0" stays "#0" and "#a" stays "#a".
					result += "#" + ch;
					state = 0;
				}
				break;
			case 2:
				// read 2nd digit

				if (ch >= '0' && ch <= '9')
				{
					// The two digits form a value from 10 to 99, and only values up to 48 are
					// wrapped.
					String emotionStr = str.charAt(i - 1) + "" + ch;
					int emotion = Integer.parseInt(emotionStr);

					// known emotion index
					if (emotion <= 48)
					{
						result += "_#" + str.charAt(i - 1) + ch + "_";
					}
					else
						result += "#" + emotionStr;

					state = 0;
				}
				else
				{
					// The first digit alone forms a code, so "#3a" becomes "_#3_a". The current
					// character then either starts a new code as '#' or is copied as plain text.
					result += "_#" + str.charAt(i-1)+ "_";
					if(ch == '#')
					{
						if(i+1 == str.length())	result += ch;	
						else	state = 1;
					}
					else 
					{
						result += ch;
						state = 0;
					}
				}
				break;
			}
		}
		return result;
	}
	
	/**
	 * Shows message as a one-item quick-action bubble anchored at v, replacing any previous popup,
	 * and schedules its dismissal after 10000 ms on mHandler.
	 */
	public void get_quickAction_Message (View v, final String message, MessageType type) {
		
		if(m_GlobalQuickAction!=null) m_GlobalQuickAction.dismiss();
		m_GlobalQuickAction = new QuickAction(m_OnlineView.getContext(), 2);
		ActionItem nextItem = new ActionItem(0, message);
		m_GlobalQuickAction.addActionItem(nextItem, type);
		
		// With a null anchor the bubble is built but not shown, and the dismiss is still
		// scheduled.
		if (v != null) m_GlobalQuickAction.show(v);	
		
		// The old task is cancelled because it closes whatever m_GlobalQuickAction holds when it
		// runs, so a stale task would close the new bubble early.
		if(mLaunchTask!=null)	if(mHandler!=null) mHandler.removeCallbacks(mLaunchTask);
		mLaunchTask = new Runnable() {
            public void run() {
            	m_GlobalQuickAction.dismiss();
            }
            
        };
        
        // mHandler must exist by now, which requires init's UI-thread runnable to have run.
        mHandler.postDelayed(mLaunchTask, 10000);
	}
	
	
	
	
	
	/**
	 * Builds the options menu. Help and disconnect are offered on every screen, feedback only on
	 * Screen_Hall, invite only on Screen_Table, and back on Screen_EditInfo, Screen_Room,
	 * Screen_Table, Screen_ReplayTube and Screen_OnlineReplay. Each item's id is an
	 * OnlineGameOption ordinal, which the click listener turns back into the option through
	 * values().
	 */
	public void getQuickAction_Options (View v) {
		
		m_GlobalQuickAction = new QuickAction(m_OnlineView.getContext(), 1);
		
		ActionItem helpItem = new ActionItem(Cons.OnlineGameOption.HELP.ordinal(), Text.pool[232], Game.s_instance.getResources().getDrawable(R.drawable.daucham));
		m_GlobalQuickAction.addActionItem(helpItem);
		
		if(this.getClass().getSimpleName().equals("Screen_Hall"))
		{
			ActionItem feedbackItem = new ActionItem(Cons.OnlineGameOption.FEEDBACK.ordinal(), Text.pool[222], Game.s_instance.getResources().getDrawable(R.drawable.daucham));
			m_GlobalQuickAction.addActionItem(feedbackItem);
		}
		else if (this.getClass().getSimpleName().equals("Screen_Table"))
		{
			ActionItem inviteItem = new ActionItem(Cons.OnlineGameOption.INVITE.ordinal(), Text.pool[204], Game.s_instance.getResources().getDrawable(R.drawable.daucham));
			m_GlobalQuickAction.addActionItem(inviteItem);
		}		
		
		if(this.getClass().getSimpleName().equals("Screen_EditInfo")
				|| this.getClass().getSimpleName().equals("Screen_Room")
				|| this.getClass().getSimpleName().equals("Screen_Table")
				|| this.getClass().getSimpleName().equals("Screen_ReplayTube")
				|| this.getClass().getSimpleName().equals("Screen_OnlineReplay"))
		{
			ActionItem backItem = new ActionItem(Cons.OnlineGameOption.BACK.ordinal(), Text.pool[233], Game.s_instance.getResources().getDrawable(R.drawable.daucham));	
			m_GlobalQuickAction.addActionItem(backItem);
		}       
        
		ActionItem disconnectItem = new ActionItem(Cons.OnlineGameOption.DISCONNECT.ordinal(), Text.pool[202], Game.s_instance.getResources().getDrawable(R.drawable.daucham));
        m_GlobalQuickAction.addActionItem(disconnectItem);
        
        final OnlineScreen screen = this;
        m_GlobalQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@SuppressWarnings("serial")
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch(OnlineGameOption.values()[actionId]) {				
				case DISCONNECT:
					Game.s_instance.ShowPopUp(Text.pool[202], Text.pool[203], PopUpType.DIALOG, PopUpTitle.DIALOG, "disconnect");
					break;
				case INVITE:
					Client.SendMessage(Protocol.GET_FREE_USERS_IN_ROOM, new HashMap<String, Object>() {

						public static final long serialVersionUID = 1L;

						{
							// A table's section id carries its room in the hundreds, so section id
							// 305 asks for the free users of room 3.
							put("roomid", Client.s_ThisUser.m_iSectionID/100);
						}
					});
					break;
				case FEEDBACK:
					// m_SendMessage must be non-null here, because init leaves it null.
					m_SendMessage.Show();
					break;
				case HELP:
					ShowHelpDialog();
					break;
				case BACK:
					// Room and replay list go back to the HALL with section id 255. The table
					// returns to its room, id / 100, only when m_isCanGoOut allows it, and shows
					// an error popup otherwise. The edit-info screen returns to the section saved
					// by MOVE_TO_SECTION, and the online replay reloads the replay list locally
					// without asking the server.
					if(screen.getClass().getSimpleName().equals("Screen_Room"))
					{
						Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {

							public static final long serialVersionUID = 1L;

							{
								put("section", Section.HALL.ordinal());
								put("sectionID", 255);
							}
						});
					}					
					else if(screen.getClass().getSimpleName().equals("Screen_Table"))
					{
						if (((Screen_Table)screen).m_isCanGoOut)
							Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {

								public static final long serialVersionUID = 1L;

								{
									put("section", Section.ROOM.ordinal());
									put("sectionID", (Client.s_ThisUser.m_iSectionID/100));
								}
							});
						else
							Game.s_instance.ShowPopUp(Text.pool[233],Text.pool[431], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null); 
							
					}	
					else if(screen.getClass().getSimpleName().equals("Screen_EditInfo"))
					{
						Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {

							public static final long serialVersionUID = 1L;

							{
								put("section", Client.s_ThisUser.m_PreSection.ordinal());
								put("sectionID", Client.s_ThisUser.m_iPreSectionID);
							}
						});
					}
					
					else if(screen.getClass().getSimpleName().equals("Screen_ReplayTube"))
					{
						Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {

							public static final long serialVersionUID = 1L;

							{
								put("section", Section.HALL.ordinal());
								put("sectionID", 255);
							}
						});
					}
					
					else if(screen.getClass().getSimpleName().equals("Screen_OnlineReplay"))
					{
						Screen_Loading loadingScreen = new Screen_Loading();
						loadingScreen.initLoading(SCREEN.REPLAYTUBE, false);
						Game.s_instance.setScreen(loadingScreen);
					}					
				}
			}
		});
		// The menu is shown at v. Unlike the message bubble, it has no dismiss scheduled.
		m_GlobalQuickAction.show(v);
	}

	/**
	 * Chooses a help layout by the runtime simple class name and fills its screen-specific texts,
	 * then fills the parts all layouts share, wires OK and shows the dialog full size at the
	 * bottom. The shared ids from txtGUIHelp to btnOK must exist in every help layout, since their
	 * lookups are used without checks. Screen_Rank gets only the shared texts, and a class
	 * matching none of the names gets no layout.
	 */
	public void ShowHelpDialog()
	{		
		m_dlgHelp = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		
		m_dlgHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);  

		m_dlgHelp.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		Rect displayRectangle = new Rect();
		Window window = Game.s_instance.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        if (this.getClass().getSimpleName().equals("Screen_EditInfo"))
        {
        	m_dlgHelp.setContentView(R.layout.help_online_editinfo);
        	
			final TextView tv_title = (TextView) m_dlgHelp.findViewById(R.id.txtUserInfoHelp);
			// Pool texts pass through Html.fromHtml so that their markup is rendered.
			tv_title.setText(Html.fromHtml(Text.pool[235]));
			
			final TextView txtInfoTabHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtInfoTabHelpTitle);
			txtInfoTabHelpTitle.setText(Html.fromHtml(Text.pool[54]));
			final TextView txtInfoTabHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtInfoTabHelpContent);
			txtInfoTabHelpContent.setText(Html.fromHtml(Text.pool[371]));
			
			final TextView txtRankTabHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtRankTabHelpTitle);
			txtRankTabHelpTitle.setText(Html.fromHtml(Text.pool[372]));
			final TextView txtRankTabHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtRankTabHelpContent);
			txtRankTabHelpContent.setText(Html.fromHtml(Text.pool[373]));
			
			final TextView txtInboxTabHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtInboxTabHelpTitle);
			txtInboxTabHelpTitle.setText(Html.fromHtml(Text.pool[374]));
			final TextView txtInboxTabHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtInboxTabHelpContent);
			txtInboxTabHelpContent.setText(Html.fromHtml(Text.pool[375]));
			
			final TextView txtOutboxTabHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtOutboxTabHelpTitle);
			txtOutboxTabHelpTitle.setText(Html.fromHtml(Text.pool[376]));
			final TextView txtOutboxTabHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtOutboxTabHelpContent);
			txtOutboxTabHelpContent.setText(Html.fromHtml(Text.pool[377]));
		}
		else if(this.getClass().getSimpleName().equals("Screen_ReplayTube"))
		{
			m_dlgHelp.setContentView(R.layout.help_replaytube);
			
			final TextView txtReplaytubeHelp = (TextView) m_dlgHelp.findViewById(R.id.txtReplaytubeHelp);
			txtReplaytubeHelp.setText(Html.fromHtml(Text.pool[385]));
				
			final TextView txtReplayListHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtReplayListHelpTitle);
			txtReplayListHelpTitle.setText(Html.fromHtml(Text.pool[390]));
			final TextView txtReplayListHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtReplayListHelpContent);
			txtReplayListHelpContent.setText(Html.fromHtml(Text.pool[391]));
			
			final TextView txtSearchHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtSearchHelpTitle);
			txtSearchHelpTitle.setText(Html.fromHtml(Text.pool[392]));	
			final TextView txtSearchHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtSearchHelpContent);
			txtSearchHelpContent.setText(Html.fromHtml(Text.pool[393]));	
			
			final TextView txtBookmarkHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtBookmarkHelpTitle);
			txtBookmarkHelpTitle.setText(Html.fromHtml(Text.pool[394]));
			final TextView txtBookmarkHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtBookmarkHelpContent);
			txtBookmarkHelpContent.setText(Html.fromHtml(Text.pool[395]));
			
			final TextView txtUploadHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtUploadHelpTitle);
			txtUploadHelpTitle.setText(Html.fromHtml(Text.pool[386]));	
			final TextView txtUploadHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtUploadHelpContent);
			txtUploadHelpContent.setText(Html.fromHtml(Text.pool[387]));	
			
			final TextView txtRefreshHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtRefreshHelpTitle);
			txtRefreshHelpTitle.setText(Html.fromHtml(Text.pool[388]));
			final TextView txtRefreshHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtRefreshHelpContent);
			txtRefreshHelpContent.setText(Html.fromHtml(Text.pool[389]));
		}
		else if(this.getClass().getSimpleName().equals("Screen_OnlineReplay"))
		{
			m_dlgHelp.setContentView(R.layout.help_online_replay);
			
			final TextView txtOnlineReplayHelp = (TextView) m_dlgHelp.findViewById(R.id.txtOnlineReplayHelp);
			txtOnlineReplayHelp.setText(Html.fromHtml(Text.pool[398]));
				
			final TextView txtFirstMoveHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtFirstMoveHelpTitle);
			txtFirstMoveHelpTitle.setText(Html.fromHtml(Text.pool[302]));
			final TextView txtFirstMoveHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtFirstMoveHelpContent);
			txtFirstMoveHelpContent.setText(Html.fromHtml(Text.pool[303]));
			
			final TextView txtPreMoveHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtPreMoveHelpTitle);
			txtPreMoveHelpTitle.setText(Html.fromHtml(Text.pool[304]));	
			final TextView txtPreMoveHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtPreMoveHelpContent);
			txtPreMoveHelpContent.setText(Html.fromHtml(Text.pool[305]));	
			
			final TextView txtNextMoveHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtNextMoveHelpTitle);
			txtNextMoveHelpTitle.setText(Html.fromHtml(Text.pool[306]));
			final TextView txtNextMoveHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtNextMoveHelpContent);
			txtNextMoveHelpContent.setText(Html.fromHtml(Text.pool[307]));
			
			final TextView txtLastMoveHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtLastMoveHelpTitle);
			txtLastMoveHelpTitle.setText(Html.fromHtml(Text.pool[308]));	
			final TextView txtLastMoveHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtLastMoveHelpContent);
			txtLastMoveHelpContent.setText(Html.fromHtml(Text.pool[309]));	
			
			final TextView txtRecordHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtRecordHelpTitle);
			txtRecordHelpTitle.setText(Html.fromHtml(Text.pool[399]));
			final TextView txtRecordHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtRecordHelpContent);
			txtRecordHelpContent.setText(Html.fromHtml(Text.pool[400]));			
			
			final TextView txtBookmarkHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtBookmarkHelpTitle);
			txtBookmarkHelpTitle.setText(Html.fromHtml(Text.pool[401]));
			final TextView txtBookmarkHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtBookmarkHelpContent);
			txtBookmarkHelpContent.setText(Html.fromHtml(Text.pool[402]));
			
			final TextView txtLikeHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtLikeHelpTitle);
			txtLikeHelpTitle.setText(Html.fromHtml(Text.pool[403]));	
			final TextView txtLikeHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtLikeHelpContent);
			txtLikeHelpContent.setText(Html.fromHtml(Text.pool[404]));
			
			final TextView txtRecordStatusHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtRecordStatusHelpTitle);
			txtRecordStatusHelpTitle.setText(Html.fromHtml(Text.pool[405]));
			final TextView txtRecordStatusHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtRecordStatusHelpContent);
			txtRecordStatusHelpContent.setText(Html.fromHtml(Text.pool[406]));			
			
			final TextView txtSavedStatusHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtSavedStatusHelpTitle);
			txtSavedStatusHelpTitle.setText(Html.fromHtml(Text.pool[407]));
			final TextView txtSavedStatusHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtSavedStatusHelpContent);
			txtSavedStatusHelpContent.setText(Html.fromHtml(Text.pool[408]));		
			
			final TextView txtAttachHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtAttachHelpTitle);
			txtAttachHelpTitle.setText(Html.fromHtml(Text.pool[409]));	
			final TextView txtAttachHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtAttachHelpContent);
			txtAttachHelpContent.setText(Html.fromHtml(Text.pool[410]));	
			
			final TextView txtSaveReplayHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtSaveReplayHelpTitle);
			txtSaveReplayHelpTitle.setText(Html.fromHtml(Text.pool[413]));
			final TextView txtSaveReplayHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtSaveReplayHelpContent);
			txtSaveReplayHelpContent.setText(Html.fromHtml(Text.pool[414]));											
		}
        else if (this.getClass().getSimpleName().equals("Screen_Hall"))
        {
        	m_dlgHelp.setContentView(R.layout.help_online_hall);
        	
			final TextView tv_title = (TextView) m_dlgHelp.findViewById(R.id.txtHallHelp);
			tv_title.setText(Html.fromHtml(Text.pool[234]));
				
			final TextView txtUserInfoHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtUserInfoHelpTitle);
			txtUserInfoHelpTitle.setText(Html.fromHtml(Text.pool[248]));
			final TextView txtUserInfoHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtUserInfoHelpContent);
			txtUserInfoHelpContent.setText(Html.fromHtml(Text.pool[249]));
			
			final TextView txtReplayHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtReplayHelpTitle);
			txtReplayHelpTitle.setText(Html.fromHtml(Text.pool[396]));	
			final TextView txtReplayHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtReplayHelpContent);
			txtReplayHelpContent.setText(Html.fromHtml(Text.pool[397]));	
        }		
        
        else if (this.getClass().getSimpleName().equals("Screen_Room"))
        {
        	m_dlgHelp.setContentView(R.layout.help_online_room);
        	
			final TextView tv_title = (TextView) m_dlgHelp.findViewById(R.id.txtRoomHelp);
			tv_title.setText(Html.fromHtml(Text.pool[236]));
				
			final TextView txtUserInfoHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtUserInfoHelpTitle);
			txtUserInfoHelpTitle.setText(Html.fromHtml(Text.pool[248]));
			final TextView txtUserInfoHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtUserInfoHelpContent);
			txtUserInfoHelpContent.setText(Html.fromHtml(Text.pool[249]));
			
			final TextView txtTableHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtTableHelpTitle);
			txtTableHelpTitle.setText(Html.fromHtml(Text.pool[264]));	
			final TextView txtTableHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtTableHelpContent);
			txtTableHelpContent.setText(Html.fromHtml(Text.pool[265]));	
			
			final TextView txtOppHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtOppHelpTitle);
			txtOppHelpTitle.setText(Html.fromHtml(Text.pool[266]));
			final TextView txtOppHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtOppHelpContent);
			txtOppHelpContent.setText(Html.fromHtml(Text.pool[267]));
			
			final TextView txtHostHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtHostHelpTitle);
			txtHostHelpTitle.setText(Html.fromHtml(Text.pool[268]));	
			final TextView txtHostHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtHostHelpContent);
			txtHostHelpContent.setText(Html.fromHtml(Text.pool[269]));	
			
			final TextView txtObsHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtObsHelpTitle);
			txtObsHelpTitle.setText(Html.fromHtml(Text.pool[270]));
			final TextView txtObsHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtObsHelpContent);
			txtObsHelpContent.setText(Html.fromHtml(Text.pool[271]));
			
			final TextView txtPlayHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtPlayHelpTitle);
			txtPlayHelpTitle.setText(Html.fromHtml(Text.pool[272]));
			final TextView txtPlayHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtPlayHelpContent);
			txtPlayHelpContent.setText(Html.fromHtml(Text.pool[273]));
			
			final TextView txtLevelHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtLevelHelpTitle);
			txtLevelHelpTitle.setText(Html.fromHtml(Text.pool[274]));
			final TextView txtLevelHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtLevelHelpContent);
			txtLevelHelpContent.setText(Html.fromHtml(Text.pool[275]));
			
			final TextView txtUsersListHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtUsersListHelpTitle);
			txtUsersListHelpTitle.setText(Html.fromHtml(Text.pool[262]));
			final TextView txtUserListHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtUserListHelpContent);
			txtUserListHelpContent.setText(Html.fromHtml(Text.pool[263]));
        }
        else if(this.getClass().getSimpleName().equals("Screen_Table"))
        {
        	m_dlgHelp.setContentView(R.layout.help_online_table);
        	
			final TextView txtTableHelp = (TextView) m_dlgHelp.findViewById(R.id.txtTableHelp);
			txtTableHelp.setText(Html.fromHtml(Text.pool[237]));
				
			final TextView txtHostPosHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtHostPosHelpTitle);
			txtHostPosHelpTitle.setText(Html.fromHtml(Text.pool[276]));
			final TextView txtHostPosHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtHostPosHelpContent);
			txtHostPosHelpContent.setText(Html.fromHtml(Text.pool[277]));
			
			final TextView txtOppPosHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtOppPosHelpTitle);
			txtOppPosHelpTitle.setText(Html.fromHtml(Text.pool[278]));	
			final TextView txtOppPosHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtOppPosHelpContent);
			txtOppPosHelpContent.setText(Html.fromHtml(Text.pool[279]));	
			
			final TextView txtObsPosHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtObsPosHelpTitle);
			txtObsPosHelpTitle.setText(Html.fromHtml(Text.pool[280]));
			final TextView txtObsPosHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtObsPosHelpContent);
			txtObsPosHelpContent.setText(Html.fromHtml(Text.pool[281]));
			
			final TextView txtKeyHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtKeyHelpTitle);
			txtKeyHelpTitle.setText(Html.fromHtml(Text.pool[282]));	
			final TextView txtKeyHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtKeyHelpContent);
			txtKeyHelpContent.setText(Html.fromHtml(Text.pool[283]));	
			
			final TextView txtReadyHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtReadyHelpTitle);
			txtReadyHelpTitle.setText(Html.fromHtml(Text.pool[284]));
			final TextView txtReadyHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtReadyHelpContent);
			txtReadyHelpContent.setText(Html.fromHtml(Text.pool[285]));
			
			final TextView txtLevelHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtLevelHelpTitle);
			txtLevelHelpTitle.setText(Html.fromHtml(Text.pool[274]));
			final TextView txtLevelHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtLevelHelpContent);
			txtLevelHelpContent.setText(Html.fromHtml(Text.pool[275]));
			                   
			final TextView txtMoneyHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtMoneyHelpTitle);
			txtMoneyHelpTitle.setText(Html.fromHtml(Text.pool[286]));	
			final TextView txtMoneyHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtMoneyHelpContent);
			txtMoneyHelpContent.setText(Html.fromHtml(Text.pool[287]));	
			
			final TextView txtRatingHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtRatingHelpTitle);
			txtRatingHelpTitle.setText(Html.fromHtml(Text.pool[288]));
			final TextView txtRatingHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtRatingHelpContent);
			txtRatingHelpContent.setText(Html.fromHtml(Text.pool[289]));
			
			final TextView txtHostOptionHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtHostOptionHelpTitle);
			txtHostOptionHelpTitle.setText(Html.fromHtml(Text.pool[290]));	
			final TextView txtHostOptionHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtHostOptionHelpContent);
			txtHostOptionHelpContent.setText(Html.fromHtml(Text.pool[291]));	
			
			final TextView txtStartHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtStartHelpTitle);
			txtStartHelpTitle.setText(Html.fromHtml(Text.pool[292]));
			final TextView txtStartHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtStartHelpContent);
			txtStartHelpContent.setText(Html.fromHtml(Text.pool[293]));			
        }
        else if (this.getClass().getSimpleName().equals("Screen_OnlineGame"))
        {
        	m_dlgHelp.setContentView(R.layout.help_online_game);
        	
			final TextView txtOnlineGameHelp = (TextView) m_dlgHelp.findViewById(R.id.txtOnlineGameHelp);
			txtOnlineGameHelp.setText(Html.fromHtml(Text.pool[238]));
				
			final TextView txtUsersListHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtUsersListHelpTitle);
			txtUsersListHelpTitle.setText(Html.fromHtml(Text.pool[262]));
			final TextView txtUserListHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtUserListHelpContent);
			txtUserListHelpContent.setText(Html.fromHtml(Text.pool[263]));
			
			final TextView txtClockHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtClockHelpTitle);
			txtClockHelpTitle.setText(Html.fromHtml(Text.pool[294]));	
			final TextView txtClockHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtClockHelpContent);
			txtClockHelpContent.setText(Html.fromHtml(Text.pool[295]));	
			
			final TextView txtTimerPerTurnHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtTimerPerTurnHelpTitle);
			txtTimerPerTurnHelpTitle.setText(Html.fromHtml(Text.pool[296]));
			final TextView txtTimerPerTurnHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtTimerPerTurnHelpContent);
			txtTimerPerTurnHelpContent.setText(Html.fromHtml(Text.pool[297]));
			
			final TextView txtTimerHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtTimerHelpTitle);
			txtTimerHelpTitle.setText(Html.fromHtml(Text.pool[298]));	
			final TextView txtTimerHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtTimerHelpContent);
			txtTimerHelpContent.setText(Html.fromHtml(Text.pool[299]));	
			
			final TextView txtLevelHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtLevelHelpTitle);
			txtLevelHelpTitle.setText(Html.fromHtml(Text.pool[274]));
			final TextView txtLevelHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtLevelHelpContent);
			txtLevelHelpContent.setText(Html.fromHtml(Text.pool[275]));
			
			final TextView txtRatingHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtRatingHelpTitle);
			txtRatingHelpTitle.setText(Html.fromHtml(Text.pool[288]));
			final TextView txtRatingHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtRatingHelpContent);
			txtRatingHelpContent.setText(Html.fromHtml(Text.pool[289]));
        }
		else if (this.getClass().getSimpleName().equals("Screen_OnlineCapsizeGame"))
		{
			m_dlgHelp.setContentView(R.layout.help_online_capsize_game);
			
			final TextView txtOnlineCapsizeGameHelp = (TextView) m_dlgHelp.findViewById(R.id.txtOnlineCapsizeGameHelp);
			txtOnlineCapsizeGameHelp.setText(Html.fromHtml(Text.pool[239]));
				
			final TextView txtUsersListHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtUsersListHelpTitle);
			txtUsersListHelpTitle.setText(Html.fromHtml(Text.pool[262]));
			final TextView txtUserListHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtUserListHelpContent);
			txtUserListHelpContent.setText(Html.fromHtml(Text.pool[263]));
			
			final TextView txtClockHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtClockHelpTitle);
			txtClockHelpTitle.setText(Html.fromHtml(Text.pool[294]));	
			final TextView txtClockHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtClockHelpContent);
			txtClockHelpContent.setText(Html.fromHtml(Text.pool[295]));	
			
			final TextView txtTimerPerTurnHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtTimerPerTurnHelpTitle);
			txtTimerPerTurnHelpTitle.setText(Html.fromHtml(Text.pool[296]));
			final TextView txtTimerPerTurnHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtTimerPerTurnHelpContent);
			txtTimerPerTurnHelpContent.setText(Html.fromHtml(Text.pool[297]));
			
			final TextView txtTimerHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtTimerHelpTitle);
			txtTimerHelpTitle.setText(Html.fromHtml(Text.pool[298]));	
			final TextView txtTimerHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtTimerHelpContent);
			txtTimerHelpContent.setText(Html.fromHtml(Text.pool[299]));	
			
			final TextView txtLevelHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtLevelHelpTitle);
			txtLevelHelpTitle.setText(Html.fromHtml(Text.pool[274]));
			final TextView txtLevelHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtLevelHelpContent);
			txtLevelHelpContent.setText(Html.fromHtml(Text.pool[275]));
			
			final TextView txtRatingHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtRatingHelpTitle);
			txtRatingHelpTitle.setText(Html.fromHtml(Text.pool[288]));
			final TextView txtRatingHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtRatingHelpContent);
			txtRatingHelpContent.setText(Html.fromHtml(Text.pool[289]));
		}
		else if (this.getClass().getSimpleName().equals("Screen_Rank"))
		{
			m_dlgHelp.setContentView(R.layout.help_online_rank);
		}
		else if (this.getClass().getSimpleName().equals("Screen_Shop"))
		{
			m_dlgHelp.setContentView(R.layout.help_online_shop);
			final TextView txtShopHelp = (TextView) m_dlgHelp.findViewById(R.id.txt_ShopHelp);
			txtShopHelp.setText(Html.fromHtml(Text.pool[491]));
		}
		
        
        // These shared sections are filled for every screen after its own texts.
        final TextView txtGUIHelp = (TextView) m_dlgHelp.findViewById(R.id.txtGUIHelp);
        txtGUIHelp.setText(Html.fromHtml(Text.pool[245]));
        
        final TextView txtOptionHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtOptionHelpTitle);
        txtOptionHelpTitle.setText(Html.fromHtml(Text.pool[246]));
        final TextView txtOptionHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtOptionHelpContent);
        txtOptionHelpContent.setText(Html.fromHtml(Text.pool[247]));
        
        final TextView txtFriendListHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtFriendListHelpTitle);
        txtFriendListHelpTitle.setText(Html.fromHtml(Text.pool[250]));
        final TextView txtFriendListHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtFriendListHelpContent);
        txtFriendListHelpContent.setText(Html.fromHtml(Text.pool[251]));
        
        final TextView txtPingHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtPingHelpTitle);
        txtPingHelpTitle.setText(Html.fromHtml(Text.pool[252]));
        final TextView txtPingHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtPingHelpContent);
        txtPingHelpContent.setText(Html.fromHtml(Text.pool[253]));
        
        final TextView txtChatHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtChatHelpTitle);
        txtChatHelpTitle.setText(Html.fromHtml(Text.pool[254]));
        final TextView txtChatHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtChatHelpContent);
        txtChatHelpContent.setText(Html.fromHtml(Text.pool[255]));
        
        final TextView txtChatSendBtnHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtChatSendBtnHelpTitle);
        txtChatSendBtnHelpTitle.setText(Html.fromHtml(Text.pool[256]));
        final TextView txtChatSendBtnHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtChatSendBtnHelpContent);
        txtChatSendBtnHelpContent.setText(Html.fromHtml(Text.pool[257]));
        
        final TextView txtChatEmotionHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtChatEmotionHelpTitle);
        txtChatEmotionHelpTitle.setText(Html.fromHtml(Text.pool[258]));
        final TextView txtChatEmotionHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtChatEmotionHelpContent);
        txtChatEmotionHelpContent.setText(Html.fromHtml(Text.pool[259]));
        
        final TextView txtChatShowChatLogHelpTitle = (TextView) m_dlgHelp.findViewById(R.id.txtChatShowChatLogHelpTitle);
        txtChatShowChatLogHelpTitle.setText(Html.fromHtml(Text.pool[260]));
        final TextView txtChatShowChatLogHelpContent = (TextView) m_dlgHelp.findViewById(R.id.txtChatShowChatLogHelpContent);
        txtChatShowChatLogHelpContent.setText(Html.fromHtml(Text.pool[261]));
        
		// The dialog title is set as plain text, unlike the Html-rendered sections.
		final TextView tv_title = (TextView) m_dlgHelp.findViewById(R.id.txtOnlineHelpTitle);
		tv_title.setText(Text.pool[232]);

        Button btnOK = (Button)m_dlgHelp.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_dlgHelp.cancel();
			}
		});
        
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(m_dlgHelp.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        
        // As with the friend-info dialog, any framework popup is closed first, and the size,
        // bottom gravity and full-screen flag are applied after show().
        Game.s_instance.EndPopUp();
        m_dlgHelp.show();

        m_dlgHelp.getWindow().setAttributes(lp);
        m_dlgHelp.getWindow().setGravity(Gravity.BOTTOM);
        m_dlgHelp.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
	}
	
	/**
	 * Closes the quick action, both dialogs and every shown panel inside runOnUiThread. When
	 * called off the UI thread, the closing happens later than this method's return.
	 */
	public void CloseDialog()
	{
		Game.s_instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(m_GlobalQuickAction!=null) m_GlobalQuickAction.dismiss();

				if (m_dlgFriendInfo != null && m_dlgFriendInfo.isShowing())
					m_dlgFriendInfo.dismiss();
				
				if (m_dlgHelp != null && m_dlgHelp.isShowing())
					m_dlgHelp.dismiss();
				
				if (m_Chat != null && m_Chat.m_isShow)
					m_Chat.Close();

				if (m_Friend != null && m_Friend.m_isShow)
					m_Friend.Close();
				
				if (m_SendMessage != null && m_SendMessage.m_isShow)
					m_SendMessage.Close();
			}
		});		
	}
	
	@Override
	public void OnDisconnected()
	{
		// Runs while holding the lock on m_State. Without a chat panel, the disconnect popup is
		// always shown; with one, it is shown only if no sign-in-elsewhere notice has set
		// m_isClosing. Its caller name "Disconnected" leads OnPopUpEnd back to the login screen.
		synchronized (m_State) {
			
			Utils.Debug("disconected");
			CloseDialog();
			if (m_Chat == null)
			{
				Game.s_instance.EndPopUp();
				Game.s_instance.ShowPopUp(Text.pool[40], Text.pool[44], PopUpType.SHOW_INFO, PopUpTitle.ERROR, "Disconnected");
			}
			else if (!m_isClosing)
			{
				if (m_Chat.m_isShow)
					m_Chat.Close();
				
				// This branch dereferences m_Friend and m_SendMessage unchecked, so it requires
				// both to exist whenever m_Chat does. The panels are closed directly here and
				// again through CloseDialog's posted task.
				if (m_Friend.m_isShow)
					m_Friend.Close();
				
				if (m_SendMessage.m_isShow)
					m_SendMessage.Close();
				
				Game.s_instance.EndPopUp();
				Game.s_instance.ShowPopUp(Text.pool[40], Text.pool[44], PopUpType.SHOW_INFO, PopUpTitle.ERROR, "Disconnected");
			}
		}
	}	
	
	public void OnReconnect(){
		// After the base handling, shows a status popup named "reconnect". OnPopUpEnd disconnects
		// if that popup ends with the NULL icon.
		super.OnReconnect();
		Game.s_instance.ShowPopUp(null, Text.pool[428], PopUpType.SHOW_STATUS, null, "reconnect");
		
	}
	public void OnResume() {
		// After the base handling, waits through Utils.Sleep(1000) on the calling thread and then
		// closes the current popup.
		super.OnResume();
		Utils.Sleep(1000);
		Game.s_instance.EndPopUp();
		
	}

}
