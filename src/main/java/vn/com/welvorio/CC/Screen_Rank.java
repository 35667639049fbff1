/*
 * Shows two paged leaderboards, one ranked by experience and one by money, each in its own tab,
 * and lets the player step or jump between pages, search for a name and open a player's info. init
 * builds the views on the UI thread and leaves the state at NONE. update runs each tick while
 * holding m_State's monitor. It sends the first experience-page request and any page jump chosen
 * in OnPopUpEnd, then parks in WAITING. HandleMessage stores each received page in that tab's
 * fields and rebinds the list, page label and buttons on the UI thread, so every request path ends
 * there. The two tabs keep mirrored field sets, the plain ones for experience and the _money ones
 * for money, that change in matching steps.
 */
package vn.com.welvorio.CC;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.util.HashMap;

import vn.com.welvorio.CC.Screen_ReplayTube.ReplayTubeState;
import vn.com.welvorio.CC.Screen_Table.PlayerAction;
import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.EllipsizingTextView;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.QuickAction.OnActionItemClickListener;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Timer;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.Client.FriendState;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_Rank extends OnlineScreen
{
	/**
	 * Drives update: NONE requests the first experience page, WAITING does nothing, and the
	 * GO_TO_PAGE states send the page the user typed.
	 */
	enum RankState implements Screen.State
	{
		NONE,
		WAITING,
		GO_TO_PAGE,
		GO_TO_PAGE_MONEY
	}
	
	/**
	 * Root of the inflated layout. It also becomes m_OnlineView and supplies the context for each
	 * row's pop-up menu.
	 */
	private View   				m_RankView		= null;
	/**
	 * rank_list holds the rank numbers of the page on screen and is null when a reply had no rows.
	 * list_rank keeps the last page that was shown, so a failed name search can put it back.
	 */
	private long[]				rank_list, list_rank;
	/**
	 * Index-aligned with rank_list. The tapped row's entry is sent as the userid of
	 * GET_PLAYER_INFO.
	 */
	private int[]				rank_id;
	private String[]			rank_name;
	private int[]				rank_level;
	private long[]			rank_exp;
	/**
	 * page_index stays 0 until the first request and afterwards holds the page last received.
	 * rank_page is the page number of the latest reply and fills the page label. page_to_go is the
	 * target of a typed jump.
	 */
	private int 				page_index = 0, rank_page, page_to_go = 0;
	/**
	 * True between sending a name search and handling its reply. While set, the reply handler
	 * scrolls to name_find_rank or reports that nothing was found.
	 */
	private boolean 			is_find_rank;
	private String				name_find_rank;
	/**
	 * Money-board counterparts of the experience fields above, with the same roles.
	 */
	private long[]				rank_list_money, list_rank_money;
	private int[]				rank_id_money;
	private String[]			rank_name_money;
	private int[]				rank_level_money;
	private long[]			rank_money;
	/**
	 * A page_index_money of 0 also means the money board was never loaded, which the tab listener
	 * checks on its first opening.
	 */
	private int 				page_index_money = 0, rank_page_money, page_to_go_money = 0;
	private boolean 			is_find_rank_money;
	private String				name_find_rank_money;
	private EllipsizingTextView ellipsizing_tv;


	@Override
	public void init()
	{
		super.init();

		// All view setup is posted to the UI thread. The code after this block runs without
		// waiting for it; the click handlers only reach m_Chat and m_Friend on later taps.
		Game.s_instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_RankView = Game.s_instance.getLayoutInflater().inflate(R.layout.rank_screen,null);
				Game.s_instance.AddLayout(m_RankView);
				m_OnlineView = m_RankView;

				TabHost tabHost = (TabHost) Game.s_instance.findViewById(R.id.tabhost);
				tabHost.setup();

				// Each tab needs its own indicator view, so the tab layout is inflated once per
				// tab.
				View tab_indicator = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);

				TextView tv_exp = (TextView) tab_indicator.findViewById(R.id.tabsText);
				tv_exp.setText(Text.pool[457]);
				tv_exp.setTextColor(Color.WHITE);

				TabSpec tabSpec_Rank_Money = tabHost.newTabSpec("Rank_Money").setIndicator(tab_indicator).setContent(R.id.layout_money_Rank);

				tab_indicator = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);

				TextView tv_lv = (TextView) tab_indicator.findViewById(R.id.tabsText);
				tv_lv.setText(Text.pool[456]);
				tv_lv.setTextColor(Color.WHITE);

				TabSpec tabSpec_Rank_Exp = tabHost.newTabSpec("Rank_Exp").setIndicator(tab_indicator).setContent(R.id.layout_Rank);

				// The experience tab is added first, so index 0 selects the board that update
				// loads. The money board is fetched lazily.
				tabHost.addTab(tabSpec_Rank_Exp);
				tabHost.addTab(tabSpec_Rank_Money);

				tabHost.setCurrentTab(0);

				tabHost.setOnTabChangedListener(new OnTabChangeListener() {

					@Override
					public void onTabChanged(String tabId) {

						// Runs only while page_index_money is still 0. The increment comes before
						// the map is built because the map's initializer reads the field then, so
						// the request asks for page 1. Later switches skip the branch because the
						// reply sets page_index_money to the page received.
						if (tabId.equals("Rank_Money") && page_index_money == 0)
						{
							is_find_rank_money = false;
							page_index_money++;
							Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
							Client.SendMessage(Protocol.GET_PLAYER_MONEY_RANK_LIST, new HashMap<String, Object>() {
								private static final long serialVersionUID = 1L;
								{
									put("page", page_index_money);
								}
							});
						}

					}

				});

				ImageView imgOption = (ImageView) Game.s_instance.findViewById(R.id.imgOption);
				ImageView imgChat = (ImageView) Game.s_instance.findViewById(R.id.imgChat);
				ImageView imgFriend = (ImageView) Game.s_instance.findViewById(R.id.imgFriend);
				EllipsizingTextView txtMessage = (EllipsizingTextView) Game.s_instance.findViewById(R.id.txtMessage);
				// The message banner wraps to at most two lines, ends with an ellipsis and renders
				// emotion icons.
				txtMessage.setMaxLines(2);
				txtMessage.setEllipsize(TruncateAt.END);
				txtMessage.EnableEmotion(Chat.GetEmotionList());

				ellipsizing_tv = new EllipsizingTextView(Game.s_instance);
				ellipsizing_tv.EnableEmotion(Chat.GetEmotionList());

				imgOption.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						v.startAnimation(Utils.GetFlashAnimation());
						getQuickAction_Options(v);
					}
				});

				imgChat.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						m_Chat.Show();
					}
				});

				imgFriend.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						// Cap nhat ban be
						if (Client.s_FriendList != null && Client.s_FriendList[0].id != -1) {
							// Reached only when a friend list exists and its first entry's id
							// isn't -1. The state is marked UPDATING and the panel is told before
							// the reply arrives; the panel opens either way.
							Client.SendMessage(Protocol.GET_FRIEND_STATUS);
							Client.s_FriendState = FriendState.UPDATING;
							m_Friend.notifyFriendListUpdated();
						}
						m_Friend.Show();
					}
				});

				ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
				// The icon is chosen from the colour bucket of the current ping. m_iCurrPingTime
				// records what the icon reflects, so update can detect a change of bucket.
				switch (Utils.GetPingType(Client.GetPingTime()))
				{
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
				m_iCurrPingTime = Client.s_iPingTime;

				imgConnect.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						// Tapping the connection icon shows the last recorded ping in milliseconds
						// as an INFO message.
						get_quickAction_Message(v, m_iCurrPingTime + " ms",
								Cons.MessageType.INFO);
					}
				});
			}
		});

		m_Chat = new Chat();
		m_SendMessage = new SendMessage();
		m_Friend = new Friend(m_Chat, m_SendMessage);

		// NONE makes the next update tick request experience page 1.
		m_State = RankState.NONE;

		m_isClosing = false;

		m_iInitState = k_iINIT_DONE;
	}

	@Override
	public void update(float dt)
	{
		synchronized (m_State)
		{
			super.update(dt);

			// The icon is redrawn only when the ping moves into another colour bucket; changes
			// within a bucket post nothing. The posted runnable reads the ping again itself and
			// quits if the icon view is gone.
			if (Utils.GetPingType(Client.GetPingTime()) != Utils.GetPingType(m_iCurrPingTime))
				Game.s_instance.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
						if (imgConnect == null)
							return;

						switch (Utils.GetPingType(Client.GetPingTime()))
						{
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
					}
				});
			// Refreshed on every tick, so the next comparison is against the latest sample.
			m_iCurrPingTime = Client.s_iPingTime;

			switch ((RankState)m_State)
			{
			case NONE:
			{
				// page_index is 0 only before the first request. Incrementing it before the map is
				// built sends page 1 and keeps this branch from sending again if the state returns
				// to NONE.
				if (page_index == 0)
				{
					is_find_rank =false;
					page_index++;
					Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
					Client.SendMessage(Protocol.GET_PLAYER_RANK_LIST, new HashMap<String, Object>() {
						private static final long serialVersionUID = 1L;
						{
							put("page", page_index);
						}
					});
					Utils.Debug("GET_PLAYER_RANK_LIST");
				}
				
				
				// WAITING has no case of its own, so later ticks send nothing until OnPopUpEnd
				// picks a jump state.
				m_State = RankState.WAITING;
				break;
			}
			case GO_TO_PAGE:
			{
				// Shows the loading pop-up and calls Utils.Sleep(1000) before sending. Switching
				// to WAITING afterwards makes each jump send exactly once.
				Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "gotopage");
				Utils.Sleep(1000);
				Client.SendMessage(Protocol.GET_PLAYER_RANK_LIST, new HashMap<String, Object>() {
					private static final long serialVersionUID = 1L;
					{
						put("page", page_to_go);
					}
				});
				m_State = RankState.WAITING;
				// A jump isn't a search, so its reply must not try to locate a name.
				is_find_rank = false;
				break;
			}
			case GO_TO_PAGE_MONEY:
			{
				// Same steps as GO_TO_PAGE, for the money board and its own page target.
				Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "gotopage");
				Utils.Sleep(1000);
				Client.SendMessage(Protocol.GET_PLAYER_MONEY_RANK_LIST, new HashMap<String, Object>() {
					private static final long serialVersionUID = 1L;
					{
						put("page", page_to_go_money);
					}
				});
				m_State = RankState.WAITING;
				is_find_rank_money = false;
				break;
			}
			}
		}
	}

	@Override
	public boolean HandleMessage(IMessage msg)
	{
		// The base class handles the message first. Only messages it declines are dispatched here,
		// and protocols not listed return false.
		if (!super.HandleMessage(msg))
		{
			final Protocol protocol = msg.GetProtocol();

			@SuppressWarnings("unchecked")
			final HashMap<String, Object> params = (HashMap<String, Object>)msg.GetParam();

			switch (protocol)
			{				
			// Copies the reply's index-aligned arrays into the fields. page_index takes the
			// server's page, so Prev and Next count from the page actually received.
			case PLAYER_RANK_LIST:
				Utils.Sleep(1000);
				rank_page = (Integer) params.get("page");
				rank_list = (long[]) params.get("rank");
				rank_id = (int[]) params.get("id");
				rank_name = (String[]) params.get("name");
				rank_level = (int[]) params.get("level");
				rank_exp = (long[]) params.get("exp");
				page_index = (Integer) params.get("page");
				// The UI work is posted. EndPopUp below runs on this thread right after posting,
				// not after the runnable.
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						// A search that found nothing arrives with a null rank array. The list
						// keeps its old adapter, and page_index is rebuilt from the page label
						// because it was just overwritten from the reply. rank_list points back at
						// the shown page so Next stays usable; for example, on page 3 a failed
						// search leaves the label at "3" and page_index at 3.
						if (is_find_rank == true && rank_list == null)
						{
							Game.s_instance.ShowPopUp(Text.pool[367], Text.pool[369], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
							TextView txt_page_index = (TextView) Game.s_instance.findViewById(R.id.txtPageIndex);
							page_index = Integer.parseInt(txt_page_index.getText().toString());
							rank_list = list_rank;
						}
						else
						{
							Utils.Debug("RECIEVE_PLAYER_RANK_LIST");
							ListView lv_ranklist = (ListView) Game.s_instance.findViewById(R.id.listRank);
							// Remembered as the last shown page for a later failed search. A null
							// reply that isn't a search also lands here: the adapter shows one
							// placeholder row and Next does nothing while rank_list is null.
							list_rank = rank_list;
							
							final RankAdapter rankadapter = new RankAdapter(rank_list, rank_name, rank_level, rank_exp, "EXP");
							// The rows' ids as shown: a failed search later clears the fields
							final int[] ids = rank_id;
							lv_ranklist.setAdapter(rankadapter);
							
							lv_ranklist.setOnItemClickListener(new OnItemClickListener() {

								public void onItemClick(AdapterView<?> parent, View v, final int pos, long id)
								{
									v.startAnimation(Utils.GetFlashAnimation());

									// Each tap builds a fresh pop-up with one INFO item. Its id is
									// the PlayerAction.INFO ordinal, which is mapped back through
									// values()[actionId].
									QuickAction m_QuickAction = new QuickAction(m_RankView.getContext(), 1);
									m_QuickAction.addActionItem(new ActionItem(PlayerAction.INFO.ordinal(), Text.pool[62],
											Game.s_instance.getResources().getDrawable(R.drawable.user_online)));
									m_QuickAction.setOnActionItemClickListener(new OnActionItemClickListener()
									{
										@Override
										public void onItemClick(QuickAction quickAction, int position, int actionId)
										{
											switch (PlayerAction.values()[actionId])
											{
											case INFO:
												// Stops the placeholder adapter, whose arrays are
												// null, from sending a request. Otherwise the tapped
												// position indexes both the adapter's names and the
												// captured ids.
												if (rankadapter.name == null || ids == null)
													break;
												m_isPlayerInfo = true;
												Game.s_instance.ShowPopUp(null, Font.replaceWithValue(Text.pool[65], new String[] { rankadapter.name[pos] }), PopUpType.SHOW_STATUS,
														null, "GetPlayerInTableInfo");
												Client.SendMessage(Protocol.GET_PLAYER_INFO, new HashMap<String, Object>() {
													private static final long serialVersionUID = 1L;
													{
														put("userid", ids[pos]);
													}
												});
												break;
											}
										}
									});
									
									m_QuickAction.show(v);
								}

							});
							
							// Scans for an exact, case-sensitive equals match with the searched
							// name, and the matching index is scrolled into view. For example,
							// names [a, b, c] searched for b gives 1; with no match the loop ends
							// at rank_name.length and that value goes to setSelection.
							if (is_find_rank == true)
							{
								int i;
								for (i = 0; i < rank_name.length; i++) {
									if (rank_name[i].equals(name_find_rank))
										break;
								}
								lv_ranklist.setSelection(i);
								page_index = rank_page;
							}

							// The listeners are set again on every reply. setOnClickListener
							// replaces the previous one, so repeated replies don't stack handlers.
							ImageView btn_findbyname = (ImageView) Game.s_instance.findViewById(R.id.btnSearchRank);
							btn_findbyname.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									Game.s_instance.ShowInputPopUp(Text.pool[367], Text.pool[368], null, PopUpTitle.DIALOG, "inputplayername");
								}
							});

							TextView txt_page_index = (TextView) Game.s_instance.findViewById(R.id.txtPageIndex);
							// The label must show the received page, because a failed search
							// restores page_index by parsing it.
							txt_page_index.setText(rank_page + "");
							txt_page_index.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Opens the jump dialog prefilled with the current page.
									// OnPopUpEnd recognises the answer by the caller name
									// "inputpagenumber".
									if(m_State != ReplayTubeState.GET_INFO){
										Game.s_instance.ShowInputPopUp(Text.pool[330], Text.pool[331], (page_index + ""), PopUpTitle.DIALOG,
												"inputpagenumber");
									}
									
								}
							});
							ImageView imgPrePage = (ImageView) Game.s_instance.findViewById(R.id.imgPrePage);
							imgPrePage.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Prev stops at page 1. page_index is decremented before the
									// map reads it, so on page 4 the request asks for 3.
									if (page_index > 1) {
										page_index--;
										v.startAnimation(Utils.GetFlashAnimation());
										Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
										Client.SendMessage(Protocol.GET_PLAYER_RANK_LIST, new HashMap<String, Object>() {
											private static final long serialVersionUID = 1L;
											{
												put("page", page_index);
											}
										});
										is_find_rank = false;
									}

								}
							});

							ImageView imgNextPage = (ImageView) Game.s_instance.findViewById(R.id.imgNextPage);
							imgNextPage.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Next leaves page_index alone; it asks for page_index + 1 and
									// the reply sets page_index. Once a page comes back empty,
									// rank_list is null and Next sends nothing, so stepping stops
									// past the last page.
									v.startAnimation(Utils.GetFlashAnimation());
									if (rank_list != null) {
										Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
										Client.SendMessage(Protocol.GET_PLAYER_RANK_LIST, new HashMap<String, Object>() {
											private static final long serialVersionUID = 1L;
											{
												put("page", page_index + 1);
											}
										});
										is_find_rank = false;
									}
								}
							});
						}
					}
				});
				Game.s_instance.EndPopUp();
				return true;
				
			// Mirrors PLAYER_RANK_LIST with the money fields. It uses the "money" key, the "LV"
			// suffix, the money view ids and caller names ending in _money.
			case PLAYER_MONEY_RANK_LIST:
				Utils.Sleep(1000);
				rank_page_money = (Integer) params.get("page");
				rank_list_money = (long[]) params.get("rank");
				rank_id_money = (int[]) params.get("id");
				rank_name_money = (String[]) params.get("name");
				rank_level_money = (int[]) params.get("level");
				rank_money = (long[]) params.get("money");
				page_index_money = (Integer) params.get("page");
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						// Same failed-search restore, reading the money tab's page label.
						if (is_find_rank_money == true && rank_list_money == null)
						{
							Game.s_instance.ShowPopUp(Text.pool[367], Text.pool[369], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
							TextView txt_page_index = (TextView) Game.s_instance.findViewById(R.id.txtPageIndexMoney);
							page_index_money = Integer.parseInt(txt_page_index.getText().toString());
							rank_list_money = list_rank_money;
						}
						else
						{
							ListView lv_ranklist = (ListView) Game.s_instance.findViewById(R.id.listRankMoney);
							list_rank_money = rank_list_money;
							final RankAdapter rankadapter = new RankAdapter(rank_list_money, rank_name_money, rank_level_money, rank_money, "LV");
							// The rows' ids as shown: a failed search later clears the fields
							final int[] ids = rank_id_money;
							lv_ranklist.setAdapter(rankadapter);
							lv_ranklist.setOnItemClickListener(new OnItemClickListener() {

								public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {
									v.startAnimation(Utils.GetFlashAnimation());

									QuickAction m_QuickAction = new QuickAction(m_RankView.getContext(), 1);
									m_QuickAction.addActionItem(new ActionItem(PlayerAction.INFO.ordinal(), Text.pool[62],
											Game.s_instance.getResources().getDrawable(R.drawable.user_online)));
									m_QuickAction.setOnActionItemClickListener(new OnActionItemClickListener() {

										@Override
										public void onItemClick(QuickAction quickAction, int position, int actionId) {
											switch (PlayerAction.values()[actionId]) {
											case INFO:
												if (rankadapter.name == null || ids == null)
													break;
												m_isPlayerInfo = true;
												Game.s_instance.ShowPopUp(null, Font.replaceWithValue(Text.pool[65],
														new String[] { rankadapter.name[pos] }), PopUpType.SHOW_STATUS, null, "GetPlayerInTableInfo");
												Client.SendMessage(Protocol.GET_PLAYER_INFO, new HashMap<String, Object>() {
													private static final long serialVersionUID = 1L;
													{
														put("userid", ids[pos]);
													}
												});
												break;
											}
										}
									});
									m_QuickAction.show(v);
								}

							});
							// Same exact-name scan as the experience board.
							if (is_find_rank_money == true)
							{
								int i;
								for (i = 0; i < rank_name_money.length; i++) {
									if (rank_name_money[i].equals(name_find_rank_money))
										break;
								}
								lv_ranklist.setSelection(i);
								page_index_money = rank_page_money;
							}

							ImageView btn_findbyname = (ImageView) Game.s_instance.findViewById(R.id.btnSearchRankMoney);
							btn_findbyname.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									Game.s_instance.ShowInputPopUp(Text.pool[367], Text.pool[368], null, PopUpTitle.DIALOG, "inputplayername_money");

								}
							});

							TextView txt_page_index = (TextView) Game.s_instance.findViewById(R.id.txtPageIndexMoney);
							txt_page_index.setText(rank_page_money + "");
							txt_page_index.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if(m_State != ReplayTubeState.GET_INFO){
										Game.s_instance.ShowInputPopUp(Text.pool[330], Text.pool[331], (page_index_money + ""),
												PopUpTitle.DIALOG, "inputpagenumber_money");
									}
									
								}
							});

							ImageView imgPrePage = (ImageView) Game.s_instance.findViewById(R.id.imgPrePageMoney);
							imgPrePage.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Prev on the money board stops at page 1 and requests the
									// decremented page.
									if (page_index_money > 1) {
										page_index_money--;
										v.startAnimation(Utils.GetFlashAnimation());
										Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
										Client.SendMessage(Protocol.GET_PLAYER_MONEY_RANK_LIST, new HashMap<String, Object>() {
											private static final long serialVersionUID = 1L;
											{
												put("page", page_index_money);
											}
										});
										is_find_rank_money = false;
									}
								}
							});

							ImageView imgNextPage = (ImageView) Game.s_instance.findViewById(R.id.imgNextPageMoney);
							imgNextPage.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									v.startAnimation(Utils.GetFlashAnimation());
									// Next asks for page_index_money + 1 and sends nothing while
									// the money page is empty.
									if (rank_list_money != null) {
										Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
										Client.SendMessage(Protocol.GET_PLAYER_MONEY_RANK_LIST, new HashMap<String, Object>() {
											private static final long serialVersionUID = 1L;
											{
												put("page", page_index_money + 1);
											}
										});
										is_find_rank_money = false;
									}
								}
							});

						}
					}
				});
				Game.s_instance.EndPopUp();
				return true;
			// Unknown protocols return false, marking the message unhandled.
			default:
				return false;
			}
		}
		else
			return true;
	}

	@Override
	protected void ShowMessage(final String message, final Cons.MessageType type) {
		if (m_Chat.m_isShow || m_Friend.m_isShow || m_SendMessage.m_isShow){
			// Neu hop thoai chat dang hien thi thi khong hien tin nhan
			return;
		}

		// The banner fades in from alpha 0 to 1 over 1000 ms at a linear rate.
		Game.s_instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Animation animation = new AlphaAnimation(0, 1);
				animation.setDuration(1000);
				animation.setInterpolator(new LinearInterpolator());

				LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
				TextView txtMessage = (TextView) Game.s_instance.findViewById(R.id.txtMessage);
				// The typeface is reset first so italics from an INFO message don't carry over to
				// a later PRIVATE or SYSTEM one. Other message types keep whatever colour was set
				// before.
				txtMessage.setTypeface(null, Typeface.NORMAL);
				switch (type) {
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
				}
				txtMessage.setText(message);

				msgLayout.setVisibility(View.VISIBLE);
				msgLayout.startAnimation(animation);
			}
		});

		// Dat bo dem thoi gian de an
		m_ShowMessageTimer = new Timer(10000);
	}

	@Override
	protected void EndMessage() {
		// Hides the banner on the UI thread. The null check covers a layout that is no longer in
		// the view hierarchy.
		Game.s_instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
				if (msgLayout != null)
					msgLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void OnPopUpEnd(PopUpResult res)
	{
		// After the base handling, the result is routed by caller name, matching the names passed
		// to ShowInputPopUp in HandleMessage.
		super.OnPopUpEnd(res);

		if (res != null && res.getCallerName() != null && res.getCallerName().equals("inputplayername")) {
			// Needs OK and non-blank input. The untrimmed input is both sent and stored as
			// name_find_rank, and the reply handler matches it with equals, so the text must match
			// a name exactly.
			if (res.getChosenIcon() == PopUpIcon.OK && !res.getInput().trim().equals("")) {
				Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
				Client.SendMessage(Protocol.GET_PLAYER_RANK, new HashMap<String, Object>() {
					private static final long serialVersionUID = 1L;
					{
						put("username", res.getInput());
					}
				});
				// While this is true, the next list reply is handled as the search result.
				is_find_rank =true;
				name_find_rank = res.getInput();
			}
		} else if (res != null && res.getCallerName() != null && res.getCallerName().equals("inputplayername_money")) {
			if (res.getChosenIcon() == PopUpIcon.OK && !res.getInput().trim().equals("")) {
				Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
				Client.SendMessage(Protocol.GET_PLAYER_MONEY_RANK, new HashMap<String, Object>() {
					private static final long serialVersionUID = 1L;
					{
						put("username", res.getInput());
					}
				});
				is_find_rank_money = true;
				name_find_rank_money = res.getInput();
			}
		} else if (res != null && res.getCallerName() != null && res.getCallerName().equals("inputpagenumber")) {
			// Defaults to the current page so unparsable input becomes a no-op. For example, "abc"
			// leaves page_index and fails the inequality test, "7" while on page 2 selects
			// GO_TO_PAGE, and "0", "-1" or the current page are ignored.
			page_to_go = page_index;
			try {
				page_to_go = Integer.parseInt(res.getInput());
			} catch (NumberFormatException e) {
				
			}
			
			if (page_to_go > 0 && page_to_go != page_index) {
				// Nothing is sent here; the next update tick sends the request.
				m_State = RankState.GO_TO_PAGE;
			}
		} else if (res != null && res.getCallerName() != null && res.getCallerName().equals("inputpagenumber_money")) {
			page_to_go_money = page_index_money;
			try {
				page_to_go_money = Integer.parseInt(res.getInput());
			} catch (NumberFormatException e) {
				
			}
			// The same rules apply to the money board's page jump.
			if (page_to_go_money > 0 && page_to_go_money != page_index_money) {
				m_State = RankState.GO_TO_PAGE_MONEY;
			}
		}
	}

	@Override
	public void OnKeyDown(int keyCode, KeyEvent e)
	{
		// Back asks the server to move to the HALL section with sectionID 255, then shows an ad.
		// Other keys are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
				private static final long serialVersionUID = 1L;
				{
					put("section", Section.HALL.ordinal());
					put("sectionID", 255);
				}
			});
			
			Game.s_instance.show_ad();
		}
	}
	
	/**
	 * Binds one page of a board from four index-aligned arrays: rank, name, level and value. type
	 * is the unit text appended to value, and a null rank means an empty page.
	 */
	public class RankAdapter extends BaseAdapter{

		long[]	rank;
		String[]	name;
		int[]	level;
		long[] value;
		String type;
		
		public RankAdapter(long[] rank_list, String[] rank_name, int[] rank_level, long[] rank_exp, String type)
		{
			rank = rank_list;
			name = rank_name;
			level = rank_level;
			value = rank_exp;
			this.type = type;
		}
		@Override
		public int getCount() {
			// A null rank yields one row for the placeholder message. Otherwise there is one row
			// per rank entry, so name, level and value must be at least as long as rank.
			return rank == null ? 1 : rank.length;
		}

		@Override
		public Object getItem(int position) {
			return rank[position];
		}

		@Override
		public long getItemId(int position) {
			// Row ids aren't used; the click handlers read the arrays by position.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and a new one is inflated only when none is offered.
			if (convertView == null)
				convertView = Game.s_instance.getLayoutInflater().inflate(R.layout.rank_layout_item, null);

			TextView txtRank = (TextView) convertView.findViewById(R.id.txt_rank);
			TextView txtName = (TextView) convertView.findViewById(R.id.txt_rankName);
			TextView txtExp = (TextView) convertView.findViewById(R.id.txt_rankExp);
			ImageView img_level = (ImageView) convertView.findViewById(R.id.img_rankLevel);
			
			if(rank != null)
			{
				txtRank.setVisibility(View.VISIBLE);
				txtName.setVisibility(View.VISIBLE);
				
				convertView.setBackgroundResource(R.drawable.button);
				
				// For example, rank 12, value 3400 and type "EXP" give "12 " and "3400 EXP". The
				// level chooses an icon through Utils with the "table" variant.
				txtRank.setText(rank[position] + " ");
				txtName.setText(name[position]);
				txtName.setTextColor(Color.WHITE);
				txtExp.setText(value[position] + " " + type);
				img_level.setVisibility(View.VISIBLE);
				img_level.setBackgroundResource(Utils.GetLevelImageResourceId(level[position], "table"));
			}
			else
			{
				// Placeholder row: only the name field shows Text.pool[370], in black, while the
				// other fields are hidden and the background is cleared.
				txtName.setText(Text.pool[370]);
				txtName.setTextColor(Color.BLACK);
				img_level.setVisibility(View.GONE);
				txtExp.setVisibility(View.GONE);
				txtRank.setVisibility(View.GONE);
				convertView.setBackgroundDrawable(null);
			}
			
			return convertView;
		}
	}

}
