/*
 * Runs the online replay browser screen, which has three tabs. The main list is paged and sorted,
 * the search list is filtered, and the bookmark list is paged; a local file browser lets the user
 * pick a replay file from external storage, check its header and upload it with two descriptions.
 * Listeners built in init never send anything themselves: they only write a ReplayTubeState into
 * m_State, and update() turns that state into a status popup, a GET_INFO lock and one
 * Client.SendMessage call. HandleMessage takes the matching reply, rebuilds the info array from
 * parallel parameter arrays, sets a fresh adapter on the UI thread and puts the state back to
 * NONE. The browse, upload and emotion dialogs share path, pathSegments, fileList and m_dlgUpload,
 * so they work only in the order the listeners open them.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.EllipsizingTextView;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.QuickAction.OnActionItemClickListener;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Timer;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * Every server request passes through m_State. Click handlers run on the UI thread and only write
 * a ReplayTubeState, while update() reads it and sends. While the state is GET_INFO, the paging,
 * refresh, page-input and shared action buttons skip their action.
 */
public class Screen_ReplayTube extends OnlineScreen implements Cons
{	
	
	ListAdapter adapter;
	/**
	 * Entries of the main-list page from the last REPLAY_LIST reply. Null means no reply yet or a
	 * reply without replayid; ReplayAdapter then shows one placeholder row, and the next-page
	 * button does nothing.
	 */
	Cons.ReplayInfo[] m_aReplayInfoList;
	/**
	 * Search results from SEARCH_REPLAY_RESULT, with the same null rule as m_aReplayInfoList; null
	 * also blocks the next-search-page button.
	 */
	Cons.ReplayInfo[] m_aSearchReplayInfoList;
	/**
	 * Bookmark entries from BOOKMARK_REPLAY_LIST, with the same null rule; null blocks the
	 * next-bookmark-page button.
	 */
	Cons.ReplayInfo[] m_aBookmarkReplayInfoList;
	/**
	 * Main-list page as confirmed by the last reply, starting at 1. Paging requests send m_iPage
	 * plus or minus one, but only the reply changes this field.
	 */
	private int m_iPage;
	/**
	 * Search page. Confirming the search dialog resets it to 1, and each SEARCH_REPLAY_RESULT
	 * overwrites it.
	 */
	private int m_iSearchPage;
	/**
	 * Bookmark page, starting at 1 and overwritten by each BOOKMARK_REPLAY_LIST reply.
	 */
	private int m_iBookmarkPage;
	/**
	 * Order the server reports for the list on screen. Page moves reuse it, while CHANGE_ORDER
	 * sends m_ChosenOrder and leaves this field to the reply.
	 */
	private Order m_Order;
	/**
	 * Search order echoed by the server, used to move spnSearchOrder to the order that was
	 * applied.
	 */
	private Order m_SearchOrder;
	/**
	 * Order last picked in spnOrder; only the CHANGE_ORDER request reads it.
	 */
	private Order m_ChosenOrder;
	/**
	 * Order last picked in spnSearchOrder; every search request, paging included, sends it.
	 */
	private Order m_ChosenSearchOrder;
	/**
	 * Target page for GO_TO_PAGE. The refresh button sets it to the current page, and the
	 * page-number popup sets it to the parsed input.
	 */
	private int m_iPageToGo;
	/**
	 * Labels of the two order spinners; a spinner position indexes Order.values() directly.
	 */
	private List<String> m_lstOption;
	private View m_ReplayTubeView;
	/**
	 * False until the first BOOKMARK_REPLAY_LIST reply. While it is false, switching to the
	 * bookmark tab queues LOAD_BOOKMARK, so the tab loads itself once and later reloads only
	 * through the shared button.
	 */
	private boolean m_isLoadBookmark;

	/**
	 * Current file-browser dialog. Each directory move cancels it, and CreateBrowseFileDialog
	 * replaces it with a new one.
	 */
	Dialog dlgBrowseFile;

	/**
	 * Name of the entry last tapped in the browser. The shared button also sets it to "Replays"
	 * when it opens the default folder.
	 */
	private String chosenFile;
	/**
	 * Entries ChessAdapter shows for path. Below the first level, an "Up" item sits at index 0;
	 * null makes the adapter show one placeholder row.
	 */
	private Item[] fileList;
	/**
	 * Directory being browsed. It starts at the external storage root, grows by one segment when a
	 * directory is entered, and is cut at the last popped segment on "Up".
	 */
	private File path = new File("" + Environment.getExternalStorageDirectory());
	/**
	 * Stack of directory names entered below the starting level. "Up" pops the last one, and an
	 * empty stack marks the first level again.
	 */
	ArrayList<String> pathSegments = new ArrayList<String>();
	/**
	 * True when loadFileList must not put an "Up" row in front.
	 */
	private Boolean firstLvl = true;
	/**
	 * Upload dialog. ShowEmotionList writes into its editLongDesc field, so it must exist before
	 * the emotion grid is used.
	 */
	private Dialog m_dlgUpload;
	private Dialog m_dlgSearch;
	private Dialog m_dlgEmotion;

	/**
	 * Tab indices follow the order in which init adds the tabs, so setCurrentTab(m_iTab) and the
	 * m_iTab checks agree.
	 */
	public static final int k_iREPLAYTUBE_TAB = 0;
	public static final int k_iSEARCH_TAB = 1;
	public static final int k_iBOOKMARK_TAB = 2;
	/**
	 * Selected tab. The tab-change listener writes it, and the shared imgUploadReplay button reads
	 * it to choose between browsing, searching and reloading bookmarks.
	 */
	private int m_iTab;
	/**
	 * Search filters kept between dialog openings. A blank field is stored as a single space, and
	 * m_strName1 stays null until the first confirmed search, which stops spnSearchOrder from
	 * starting a search before then.
	 */
	private String m_strName1;
	private String m_strName2;
	private String m_strUploaderName;
	private String m_strContentInfo;
	/**
	 * Position chosen in the search dialog's type spinner, 0 to 3 and 0 before any search. It is
	 * restored into the spinner, sent unchanged as replaytype, and turned back into a label by
	 * SearchReplay.
	 */
	private int m_iSearchTypeChess;
	
	/**
	 * Opens a grid of 48 emotion labels "#1" to "#48" and appends the label of each tapped cell to
	 * editLongDesc in m_dlgUpload, so it relies on the upload dialog being open. The grid stays
	 * open, so several emotions can be added in a row.
	 */
	public void ShowEmotionList() {
		Game.s_instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				m_dlgEmotion = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
	            m_dlgEmotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            m_dlgEmotion.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	           
	            m_dlgEmotion.setContentView(R.layout.emotion);
	            
	            GridView gridView = (GridView) m_dlgEmotion.findViewById(R.id.gridView1);
        		// Labels are 1-based: index 0 holds "#1" and index 47 holds "#48".
        		// Chat.ImageAdapter gets these strings as the cell texts.
        		String[] smileyText = new String[48];        		
        		for(int i = 0; i < 48; ++i)
        		{
        			smileyText[i] = "#" + (i+1);        			
        		}
        		gridView.setAdapter(new Chat.ImageAdapter(Game.s_instance, smileyText));

        		gridView.setOnItemClickListener(new OnItemClickListener() {
        			public void onItemClick(AdapterView<?> parent, View v,
        					int position, long id) {
        				// The appended text is the tapped cell's grid_item_label, so it is exactly
        				// what the label shows.
        				TextView emotionItem = (TextView) v.findViewById(R.id.grid_item_label);
        				Game.s_instance.runOnUiThread(new Runnable() {
        					public void run() {
        						// The field is looked up at tap time, so the text goes into
        						// whichever upload dialog m_dlgUpload holds at that moment.
        						EditText edtLongDesc = (EditText) m_dlgUpload.findViewById(R.id.editLongDesc);
        						edtLongDesc.append(emotionItem.getText());
        					} });
        			}
        		});	            
	            
	            m_dlgEmotion.show();
			} });
	}
	
	/**
	 * Fills the order options and resets paging and search state, then builds the whole view on
	 * the UI thread. m_State is NONE first and becomes INIT only at the end of that runnable, so
	 * update() sends the first list request only after every view and listener exists.
	 */
	@Override
	public void init()
	{		
		super.init();
		
		m_State = ReplayTubeState.NONE;
		// List order is spinner order, and both order spinners map a position straight to
		// Order.values()[position], so these four entries must follow the declaration order of
		// Order.
		m_lstOption = new LinkedList<String>();
		m_lstOption.add(Text.pool[318]);
		m_lstOption.add(Text.pool[321]);
		m_lstOption.add(Text.pool[319]);
		m_lstOption.add(Text.pool[320]);
		
		// The main list starts on page 1 in NEWEST order, and the search order and bookmark page
		// get matching defaults. The search filters stay null until the first dialog confirmation.
		m_iPage = 1;
		m_Order = (Order.NEWEST);
		m_aReplayInfoList = null;
		m_aSearchReplayInfoList = null;
		m_SearchOrder = Order.NEWEST;
		m_ChosenSearchOrder = Order.NEWEST;
		m_isLoadBookmark = false;
		m_iBookmarkPage = 1;
		Game.s_instance.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// The inflated layout is added to the activity and kept as m_OnlineView. The
					// findViewById calls that follow search the activity, so they need this layout
					// to be added first.
					m_ReplayTubeView = Game.s_instance.getLayoutInflater().inflate(R.layout.replaytube, null);
					Game.s_instance.AddLayout(m_ReplayTubeView);									
					m_OnlineView = m_ReplayTubeView;

					ImageView imgConnect = (ImageView) Game.s_instance
							.findViewById(R.id.imgConnect);

					// Utils.GetPingType returns a Color constant, which picks the connection icon.
					// update() repeats this switch whenever the category changes.
					switch (Utils.GetPingType(Client.s_iPingTime)) {
					case Color.GREEN:
						imgConnect.setImageResource(R.drawable.ketnoi_xanh);
						break;
					case Color.YELLOW:
						imgConnect.setImageResource(R.drawable.ketnoi_vang);
						break;
					case Color.RED:
						imgConnect.setImageResource(R.drawable.ketnoi_do);
					}

					// Stored so that update() can detect a change of ping category, and so that
					// tapping the icon shows the stored time in ms.
					m_iCurrPingTime = Client.s_iPingTime;

					imgConnect.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							v.startAnimation(Utils.GetFlashAnimation());
							get_quickAction_Message(v, m_iCurrPingTime + " ms",
									MessageType.INFO);
						}
					});

					ImageView imgChat = (ImageView) Game.s_instance
							.findViewById(R.id.imgChat);
					ImageView imgFriend = (ImageView) Game.s_instance
							.findViewById(R.id.imgFriend);
					EllipsizingTextView txtMessage = (EllipsizingTextView) Game.s_instance
							.findViewById(R.id.txtMessage);

					// The message bar shows at most two lines, ends with an ellipsis when cut, and
					// renders emotion codes from Chat's list.
					txtMessage.setMaxLines(2);
					txtMessage.setEllipsize(TruncateAt.END);
					txtMessage.EnableEmotion(Chat.GetEmotionList());

					ImageView imgOption = (ImageView) Game.s_instance
							.findViewById(R.id.imgOption);
					imgOption.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							v.startAnimation(Utils.GetFlashAnimation());
							getQuickAction_Options(v);
						}
					});

					imgChat.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							imgChat.startAnimation(Utils.GetFlashAnimation());
							m_Chat.Show();
						}
					});

					imgFriend.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							imgFriend.startAnimation(Utils.GetFlashAnimation());

							// A status request is sent only when a friend list exists and its
							// first entry's id is not -1. The list is marked UPDATING before the
							// panel opens.
							if ((Client.s_FriendList != null)
									&& (Client.s_FriendList[0].id != -1)) {
								Client.SendMessage(Protocol.GET_FRIEND_STATUS);
								Client.s_FriendState = Client.FriendState.UPDATING;
								m_Friend.notifyFriendListUpdated();
							}

							m_Friend.Show();
						}
					});

					TabHost tabHost = (TabHost) Game.s_instance
							.findViewById(R.id.tabhost);
					// TabHost needs setup() before tabs can be added when it is found by id in an
					// ordinary layout.
					tabHost.setup();
					
					// Each tab inflates its own indicator view, because one view can't serve as
					// indicator for two tabs at once.
					View tab_indicator = Game.s_instance.getLayoutInflater()
							.inflate(R.layout.tabs_bg, null);
					ImageView iv = (ImageView) tab_indicator
							.findViewById(R.id.iview);
					iv.setBackgroundResource(R.drawable.menu);
					TabSpec tabSpec_ReplayList = tabHost
							.newTabSpec("ReplayTube")
							.setIndicator(tab_indicator)
							.setContent(R.id.llReplayList);

					tab_indicator = Game.s_instance.getLayoutInflater()
							.inflate(R.layout.tabs_bg, null);
					iv = (ImageView) tab_indicator.findViewById(R.id.iview);
					iv.setBackgroundResource(R.drawable.icon_search);
					TabSpec tabSpec_SearchReplay = tabHost
							.newTabSpec("SearchReplay").setIndicator(tab_indicator)
							.setContent(R.id.llSearchReplay);
					
					tab_indicator = Game.s_instance.getLayoutInflater()
							.inflate(R.layout.tabs_bg, null);
					iv = (ImageView) tab_indicator.findViewById(R.id.iview);
					iv.setBackgroundResource(R.drawable.icon_bookmarklist);
					TabSpec tabSpec_Bookmark = tabHost
							.newTabSpec("Bookmark").setIndicator(tab_indicator)
							.setContent(R.id.llBookmarkList);
					

					// The add order fixes the indices: ReplayTube is 0, SearchReplay 1 and
					// Bookmark 2, matching the k_i constants.
					tabHost.addTab(tabSpec_ReplayList);
					tabHost.addTab(tabSpec_SearchReplay);
					tabHost.addTab(tabSpec_Bookmark);

					// The shared imgUploadReplay button switches action by m_iTab.
					m_iTab = k_iREPLAYTUBE_TAB;					
					tabHost.setCurrentTab(m_iTab);
					tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
					{
						@Override
						public void onTabChanged(String tabId) {
							// Each branch records m_iTab and sets the shared button's icon.
							// Refresh is visible only on the main tab, since it reloads m_iPage of
							// the main list.
							if (tabId.equals("ReplayTube")) {
									m_iTab = k_iREPLAYTUBE_TAB;
									ImageView imgUploadReplay = (ImageView) Game.s_instance.findViewById(R.id.imgUploadReplay);				
									imgUploadReplay.setImageResource(R.drawable.icon_load);
									imgUploadReplay.setVisibility(View.VISIBLE);
									ImageView imgRefresh = (ImageView) Game.s_instance.findViewById(R.id.imgRefresh);
									imgRefresh.setVisibility(View.VISIBLE);
							}
							else if (tabId.equals("SearchReplay")) {
									m_iTab = k_iSEARCH_TAB;
									ImageView imgUploadReplay = (ImageView) Game.s_instance.findViewById(R.id.imgUploadReplay);				
									imgUploadReplay.setVisibility(View.VISIBLE);
									imgUploadReplay.setImageResource(R.drawable.icon_search);
									ImageView imgRefresh = (ImageView) Game.s_instance.findViewById(R.id.imgRefresh);				
									imgRefresh.setVisibility(View.GONE);
							}
							else if (tabId.equals("Bookmark")) {
								m_iTab = k_iBOOKMARK_TAB;
								ImageView imgUploadReplay = (ImageView) Game.s_instance.findViewById(R.id.imgUploadReplay);				
								imgUploadReplay.setImageResource(R.drawable.icon_xemlai);
								imgUploadReplay.setVisibility(View.VISIBLE);
								ImageView imgRefresh = (ImageView) Game.s_instance.findViewById(R.id.imgRefresh);				
								imgRefresh.setVisibility(View.GONE);
								// The first visit to the bookmark tab queues a load; later visits
								// keep the list already shown.
								if (!m_isLoadBookmark) {
									m_State = ReplayTubeState.LOAD_BOOKMARK;
								}
							}
						} });

					TextView txtPageIndex = (TextView) Game.s_instance
							.findViewById(R.id.txtPageIndex);
					// The page number is set here and again by each REPLAY_LIST reply.
					txtPageIndex.setText("" + m_iPage);
					txtPageIndex.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							// Tapping the page number opens an input popup named
							// "inputpagenumber", which OnPopUpEnd parses; the tap is ignored while
							// a request is pending.
							if (m_State != ReplayTubeState.GET_INFO) {
								Game.s_instance.ShowInputPopUp(Text.pool[330],
										Text.pool[331], "" + m_iPage,
										PopUpTitle.DIALOG,
										"inputpagenumber");
							}
						}
					});

					ImageView imgPrePage = (ImageView) Game.s_instance
							.findViewById(R.id.imgPrePage);
					imgPrePage.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							if (m_State != ReplayTubeState.GET_INFO) {
								view.startAnimation(Utils.GetFlashAnimation());

								// Going back is allowed only above page 1, so GO_PRE_PAGE never
								// asks for page 0.
								if (m_iPage > 1) {
									m_State = ReplayTubeState.GO_PRE_PAGE;
								}
							}
						}
					});

					ImageView imgNextPage = (ImageView) Game.s_instance
							.findViewById(R.id.imgNextPage);
					imgNextPage.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							if (m_State != ReplayTubeState.GET_INFO) {
								view.startAnimation(Utils.GetFlashAnimation());								

								// Next page needs a non-null current page. No last page is known
								// here, so a reply without entries leaves the list null and stops
								// further forward moves.
								if (m_aReplayInfoList != null) {
									m_State = ReplayTubeState.GO_NEXT_PAGE;
								}
							}
						}
					});

					ImageView imgRefresh = (ImageView) Game.s_instance
							.findViewById(R.id.imgRefresh);
					imgRefresh.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							if (m_State != ReplayTubeState.GET_INFO) {
								view.startAnimation(Utils.GetFlashAnimation());
								
								// Refresh is a GO_TO_PAGE to the page already shown.
								m_iPageToGo = m_iPage;
								m_State = ReplayTubeState.GO_TO_PAGE;
							}
						}
					});

					Spinner spnSearchOrder = (Spinner) Game.s_instance
							.findViewById(R.id.spnSearchOrder);
					// Same options as spnOrder; a position here maps to m_ChosenSearchOrder.
					spnSearchOrder.setAdapter(new Spinner_Adapter(m_lstOption));
					spnSearchOrder
							.setOnItemSelectedListener(new OnItemSelectedListener() {
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									m_ChosenSearchOrder = Order.values()[position];
									// A search is run again with the new order only after the
									// dialog has set m_strName1 at least once; before that, only
									// the chosen order is stored.
									if (m_strName1 != null) {
										m_State = ReplayTubeState.SEARCH_REPLAY;
									}
								}

								public void onNothingSelected(
										AdapterView<?> parent) {
								}

							});

					ImageView imgUploadReplay = (ImageView) Game.s_instance
							.findViewById(R.id.imgUploadReplay);
					imgUploadReplay.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							view.startAnimation(Utils.GetFlashAnimation());
							if (m_State != ReplayTubeState.GET_INFO) {
								if (m_iTab == k_iREPLAYTUBE_TAB) {
									// Browsing needs mounted external storage; otherwise an error
									// popup appears and no dialog opens.
									String state = Environment.getExternalStorageState();
									if (Environment.MEDIA_MOUNTED.equals(state)) {
										File sel = new File(Environment.getExternalStorageDirectory() + "/WelvoRioChess/Replays");
										
										// If the default replay folder exists, the browser starts
										// there with the stack already filled, so "Up" can walk
										// back to the storage root. If it doesn't, path and the
										// stack keep their previous values.
										if (sel.isDirectory()) {
											firstLvl = false;
											pathSegments.clear();

											// Splits "WelvoRioChess/Replays" on '/'. The loop
											// pushes "WelvoRioChess", and the trailing token
											// "Replays" is pushed after it, giving
											// ["WelvoRioChess", "Replays"].
											String token = "";
											for (char c : "WelvoRioChess/Replays".toCharArray()) {
												if (c == '/') {
													pathSegments.add(token);
													token = "";
												} else
													token += c;
											}
											chosenFile = token;
											
											pathSegments.add(chosenFile);
											
											// fileList is cleared so that a listing that can't run
											// shows the placeholder instead of an old directory.
											fileList = null;
				
											path = new File("" + sel);
										}					
				
										CreateBrowseFileDialog();
									} else {
										Game.s_instance.ShowPopUp(Text.pool[120], Text.pool[121], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);			
									}																
								}
								else if (m_iTab == k_iSEARCH_TAB) {
									// The search dialog is built anew each time and filled from
									// the stored filters, skipping any filter that holds the
									// single-space blank marker.
									m_dlgSearch = new Dialog(Game.s_instance,
											R.style.DialogSlideAnim);
									m_dlgSearch.requestWindowFeature(Window.FEATURE_NO_TITLE);
									m_dlgSearch.getWindow()
												.setBackgroundDrawable(
														new ColorDrawable(Color.TRANSPARENT));
									Rect displayRectangle = new Rect();
									Window window = Game.s_instance.getWindow();
									window.getDecorView()
												.getWindowVisibleDisplayFrame(displayRectangle);

									m_dlgSearch.setContentView(R.layout.search_dialog);
									m_dlgSearch
											.setOnCancelListener(new DialogInterface.OnCancelListener() {
												public void onCancel(DialogInterface dialog) {
													// Dialog back pressed
												}
											});
									
									TextView txtSearchTitle = (TextView) m_dlgSearch
											.findViewById(R.id.txtSearchTitle);
									txtSearchTitle.setText(Text.pool[322]);

									TextView txtTypeChess = (TextView) m_dlgSearch
											.findViewById(R.id.txtTypeChess);
									txtTypeChess.setText(Text.pool[180] + ":");

									Spinner spnTypeChess = (Spinner) m_dlgSearch
											.findViewById(R.id.spnTypeChess);
									// Positions 0 to 3 become m_iSearchTypeChess. Labels 1 to 3
									// are the same texts the list adapters show for CLASSIC,
									// CAPSIZE and CHALLENGING.
									LinkedList<String> typeChess = new LinkedList<String>();
									typeChess.add(Text.pool[364]);
									typeChess.add(Text.pool[183]);
									typeChess.add(Text.pool[184]);
									typeChess.add(Text.pool[327]);

									spnTypeChess.setAdapter(new Spinner_Adapter(
											typeChess));
									spnTypeChess.setOnItemSelectedListener(new OnItemSelectedListener() {
												public void onItemSelected(
														AdapterView<?> parent,
														View view, int position,
														long id) {										
												}
												public void onNothingSelected(
														AdapterView<?> parent) {
												}
											});
									// Restores the type chosen in the last confirmed search, or
									// position 0 before any.
									spnTypeChess.setSelection(m_iSearchTypeChess);

									EditText edtHostNameSearch = (EditText) m_dlgSearch
											.findViewById(R.id.edtHostNameSearch);
									// A stored single space means the field was left blank, so it
									// is not written back into the box.
									if (m_strName1 != null && !m_strName1.equals(" ")) {
										edtHostNameSearch.setText(m_strName1);
									}

									TextView txtHostNameSearch = (TextView) m_dlgSearch
											.findViewById(R.id.txtHostNameSearch);
									txtHostNameSearch.setText(Text.pool[362]);

									EditText edtOppNameSearch = (EditText) m_dlgSearch
											.findViewById(R.id.edtOppNameSearch);
									if (m_strName2 != null && !m_strName2.equals(" ")) {
										edtOppNameSearch.setText(m_strName2);
									}
									TextView txtOppNameSearch = (TextView) m_dlgSearch
											.findViewById(R.id.txtOppNameSearch);
									txtOppNameSearch.setText(Text.pool[363]);

									EditText edtUploaderNameSearch = (EditText) m_dlgSearch
										.findViewById(R.id.edtUploaderNameSearch);
									if (m_strUploaderName != null && !m_strUploaderName.equals(" ")) {
										edtUploaderNameSearch.setText(m_strUploaderName);
									}
									TextView txtUploaderNameSearch = (TextView) m_dlgSearch
											.findViewById(R.id.txtUploaderNameSearch);
									txtUploaderNameSearch.setText(Text.pool[378]);

									EditText edtDescSearch = (EditText) m_dlgSearch
											.findViewById(R.id.edtDescSearch);
									if (m_strContentInfo != null && !m_strContentInfo.equals(" ")) {
										edtDescSearch.setText(m_strContentInfo);
									}
									TextView txtDescSearch = (TextView) m_dlgSearch
											.findViewById(R.id.txtDescSearch);
									txtDescSearch.setText(Text.pool[324]);

									Button btnCancel = (Button) m_dlgSearch
											.findViewById(R.id.btnCancel);
									btnCancel.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											v.startAnimation(Utils.GetFlashAnimation());
											m_dlgSearch.dismiss();
										}
									});

									Button btnOK = (Button) m_dlgSearch
											.findViewById(R.id.btnOK);
									btnOK.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											v.startAnimation(Utils.GetFlashAnimation());
											m_dlgSearch.dismiss();
											// Confirming starts again at page 1 and reads every
											// field. Trimmed empty text becomes a single space, so
											// each request carries a non-empty string and the
											// blank marker can be recognized later. Example: "
											// Bob " is stored as "Bob", and "   " as " ".
											m_iSearchPage = 1;
											// Falls back to NEWEST if no search order was chosen.
											if (m_ChosenSearchOrder == null) {
												m_ChosenSearchOrder = Order.NEWEST;
											}
											// The fields are read through m_dlgSearch after
											// dismiss(); a dismissed dialog still keeps its views
											// and their text.
											Spinner spnTypeChess = (Spinner) m_dlgSearch.findViewById(R.id.spnTypeChess);
											m_iSearchTypeChess = spnTypeChess.getSelectedItemPosition();
											EditText edtHostNameSearch = (EditText) m_dlgSearch
													.findViewById(R.id.edtHostNameSearch);
											m_strName1 = edtHostNameSearch.getText().toString().trim();
											if (m_strName1.equals("")) {
												m_strName1 = " ";
											}
											EditText edtOppNameSearch = (EditText) m_dlgSearch
													.findViewById(R.id.edtOppNameSearch);
											m_strName2 = edtOppNameSearch.getText().toString().trim();
											if (m_strName2.equals("")) {
												m_strName2 = " ";
											}
											EditText edtUploaderNameSearch = (EditText) m_dlgSearch
												.findViewById(R.id.edtUploaderNameSearch);
											m_strUploaderName = edtUploaderNameSearch.getText().toString().trim();
											if (m_strUploaderName.equals("")) {
												m_strUploaderName = " ";
											}
											EditText edtDescSearch = (EditText) m_dlgSearch
													.findViewById(R.id.edtDescSearch);
											m_strContentInfo = edtDescSearch.getText().toString().trim();
											if (m_strContentInfo.equals("")) {
												m_strContentInfo = " ";
											}							
											// The request itself is sent by update() on its next
											// tick.
											m_State = ReplayTubeState.SEARCH_REPLAY;
										} });

									// Full width, content height, the fullscreen flag and bottom
									// gravity are applied after show(), so the dialog appears as a
									// full-width sheet at the bottom.
									LayoutParams lp = new LayoutParams();
									lp.copyFrom(m_dlgSearch.getWindow().getAttributes());
									lp.width = LayoutParams.MATCH_PARENT;
									lp.height = LayoutParams.WRAP_CONTENT;

									m_dlgSearch.show();
									m_dlgSearch.getWindow().setAttributes(lp);
									m_dlgSearch.getWindow().setFlags(
											WindowManager.LayoutParams.FLAG_FULLSCREEN,
											WindowManager.LayoutParams.FLAG_FULLSCREEN);
									m_dlgSearch.getWindow().setGravity(Gravity.BOTTOM);																	
								}
								else if (m_iTab == k_iBOOKMARK_TAB) {
									// On the bookmark tab, the shared button reloads bookmark page
									// 1.
									m_State = ReplayTubeState.LOAD_BOOKMARK;
								}
							}
						}
					});

					Spinner spnOrder = (Spinner) Game.s_instance
							.findViewById(R.id.spnOrder);
					spnOrder.setAdapter(new Spinner_Adapter(m_lstOption));
					spnOrder.setOnItemSelectedListener(new OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {							
							// Any order selection restarts the main list at page 1 in that order;
							// m_Order changes only when the reply arrives.
							m_ChosenOrder = Order.values()[position];
							m_State = ReplayTubeState.CHANGE_ORDER;
						}

						public void onNothingSelected(
								AdapterView<?> parent) {
						}

					});

					ListView lstReplayList = (ListView) Game.s_instance
							.findViewById(R.id.lstReplayList);
					lstReplayList
							.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View v, int position, long id) {
									v.startAnimation(Utils.GetFlashAnimation());

									ArrayList<Object> flags = new ArrayList<Object>();
									// The list rows come from the same array, so position indexes
									// m_aReplayInfoList. With a null array the only row is the
									// placeholder, and the tap does nothing.
									if (m_aReplayInfoList == null) {
										return;
									}
									// The replay id is the only flag passed to the loading screen,
									// which is set up for SCREEN.ONLINE_REPLAY.
									flags.add(m_aReplayInfoList[position].id);
									Screen_Loading loadingScreen = new Screen_Loading();
									loadingScreen.initLoading(
											Cons.SCREEN.ONLINE_REPLAY, flags,
											false, true);
									Game.s_instance.setScreen(loadingScreen);
								}
							});
					
					ListView lstBookmarkReplayList = (ListView) Game.s_instance
							.findViewById(R.id.lstBookmarkReplayList);
					lstBookmarkReplayList
							.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View v, int position, long id) {
									v.startAnimation(Utils.GetFlashAnimation());

									ArrayList<Object> flags = new ArrayList<Object>();
									// Same open-on-tap rule for bookmark rows: position indexes
									// m_aBookmarkReplayInfoList, and a null array ignores the tap.
									if (m_aBookmarkReplayInfoList == null) {
										return;
									}
									flags.add(m_aBookmarkReplayInfoList[position].id);
									Screen_Loading loadingScreen = new Screen_Loading();
									loadingScreen.initLoading(
											Cons.SCREEN.ONLINE_REPLAY, flags,
											false, true);
									Game.s_instance.setScreen(loadingScreen);
								}
							});
					
					ListView lstSearchReplayList = (ListView) Game.s_instance
							.findViewById(R.id.lstSearchReplayList);
					lstSearchReplayList
							.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View v, int position, long id) {
									v.startAnimation(Utils.GetFlashAnimation());

									ArrayList<Object> flags = new ArrayList<Object>();
									// Same open-on-tap rule for search rows, indexing
									// m_aSearchReplayInfoList.
									if (m_aSearchReplayInfoList == null) {
										return;
									}
									flags.add(m_aSearchReplayInfoList[position].id);
									Screen_Loading loadingScreen = new Screen_Loading();
									loadingScreen.initLoading(
											Cons.SCREEN.ONLINE_REPLAY, flags,
											false, true);
									Game.s_instance.setScreen(loadingScreen);
								}
							});
					
					ImageView imgPreBookmarkPage = (ImageView) Game.s_instance
							.findViewById(R.id.imgPreBookmarkPage);
					imgPreBookmarkPage.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							if (m_State != ReplayTubeState.GET_INFO) {
								view.startAnimation(Utils.GetFlashAnimation());

								// Bookmark paging follows the main-list rules: back only above
								// page 1, forward only with a non-null current page.
								if (m_iBookmarkPage > 1) {
									m_State = ReplayTubeState.GO_PRE_BOOKMARK_PAGE;
								}
							}
						}
					});

					ImageView imgNextBookmarkPage = (ImageView) Game.s_instance
							.findViewById(R.id.imgNextBookmarkPage);
					imgNextBookmarkPage.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							if (m_State != ReplayTubeState.GET_INFO) {
								view.startAnimation(Utils.GetFlashAnimation());								

								if (m_aBookmarkReplayInfoList != null) {
									m_State = ReplayTubeState.GO_NEXT_BOOKMARK_PAGE;
								}
							}
						}
					});
					
					ImageView imgPreSearchPage = (ImageView) Game.s_instance
							.findViewById(R.id.imgPreSearchPage);
					imgPreSearchPage.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							if (m_State != ReplayTubeState.GET_INFO) {
								view.startAnimation(Utils.GetFlashAnimation());

								// Search paging follows the same rules. The request reuses the
								// saved filters and order with m_iSearchPage minus or plus one.
								if (m_iSearchPage > 1) {
									m_State = ReplayTubeState.GO_PRE_SEARCH_PAGE;
								}
							}
						}
					});

					ImageView imgNextSearchPage = (ImageView) Game.s_instance
							.findViewById(R.id.imgNextSearchPage);
					imgNextSearchPage.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							if (m_State != ReplayTubeState.GET_INFO) {
								view.startAnimation(Utils.GetFlashAnimation());								

								if (m_aSearchReplayInfoList != null) {
									m_State = ReplayTubeState.GO_NEXT_SEARCH_PAGE;
								}
							}
						}
					});

					// Marks init as done and queues the first list load for update().
					m_iInitState = k_iINIT_DONE;
					m_State = ReplayTubeState.INIT;

					// The chat, send-message and friend panels are built here, and Friend receives
					// the other two.
					m_Chat = new Chat();
					m_SendMessage = new SendMessage();
					m_Friend = new Friend(m_Chat, m_SendMessage);
					m_isClosing = false;
				}
			});		
	}
	
	/**
	 * Rebuilds fileList for path. The directory is created if missing, each visible file or
	 * directory becomes an Item with a matching icon, and below the first level an "Up" item is
	 * put in front. If path still does not exist, fileList keeps its old value, which callers have
	 * set to null.
	 */
	private void loadFileList() {
		try {
			// mkdirs makes sure the folder exists before it is listed; a SecurityException is only
			// logged.
			path.mkdirs();
		} catch (SecurityException e) {
			Utils.Debug("unable to write on the sd card ");
		}
		if (path.exists()) {
			// Hidden entries are dropped; everything else that is a file or directory is kept.
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);
					return (sel.isFile() || sel.isDirectory()) && !sel.isHidden();
				}
			};

			String[] fList = path.list(filter);
			this.fileList = new Item[fList.length];
			for (int i = 0; i < fList.length; i++) {
				fileList[i] = new Item(fList[i], R.drawable.file_icon);

				// Convert into file path
				File sel = new File(path, fList[i]);
				
				// Directories get the directory icon in place of the file icon the Item was
				// created with.
				if (sel.isDirectory()) {
					fileList[i].icon = R.drawable.directory_icon;
					Log.d("DIRECTORY", fileList[i].file);
				} else {					
					Log.d("FILE", fileList[i].file);
				}
			}
			// The list shifts by one so that "Up" sits at index 0. Example: [a.rep, dir] becomes
			// [Up, a.rep, dir].
			if (!firstLvl) {
				Item temp[] = new Item[fileList.length + 1];
				for (int i = 0; i < fileList.length; i++) {
					temp[i + 1] = fileList[i];
				}
				temp[0] = new Item("Up", R.drawable.directory_up);
				fileList = temp;
			}
		} else {
			Utils.Debug("path does not exist");
		}
	}
	
	/**
	 * Loads the current directory and shows it in a full-screen dialog titled with path. Tapping a
	 * directory or "Up" rebuilds the whole dialog for the new path; tapping a file opens a
	 * two-item menu to upload or delete it.
	 */
	protected void CreateBrowseFileDialog() {
		loadFileList();
		dlgBrowseFile = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		
		dlgBrowseFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgBrowseFile.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		Rect displayRectangle = new Rect();
		Window window = Game.s_instance.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		// Reuses the friend list layout: its title shows the current path, and its list shows
		// fileList through ChessAdapter.
		dlgBrowseFile.setContentView(R.layout.friend_list);
		ImageView iv = (ImageView) dlgBrowseFile.findViewById(R.id.imageView1);
		iv.setBackgroundResource(R.drawable.icon_load);
		TextView title = (TextView) dlgBrowseFile.findViewById(R.id.txtFriendListTitle);
		title.setText(path.getPath());

		ListView replayList = (ListView) dlgBrowseFile
				.findViewById(R.id.FriendList);
		final ChessAdapter adapter = new ChessAdapter();
		replayList.setAdapter(adapter);

		replayList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View v,
					int pos, long id) {
				v.startAnimation(Utils.GetFlashAnimation());

				// With a null fileList the only row is the placeholder, so taps do nothing.
				if (fileList == null) {
					return;
				}
				chosenFile = fileList[pos].file;
				final File sel = new File(path + "/" + chosenFile);
				// Directories are checked before "Up", so a real folder named "up" is entered
				// rather than treated as a step back.
				if (sel.isDirectory()) {
					firstLvl = false;

					// Adds chosen directory to list
					pathSegments.add(chosenFile);
					fileList = null;

					// path grows by one segment. Example: ".../WelvoRioChess" plus "Replays"
					// becomes ".../WelvoRioChess/Replays".
					path = new File("" + sel);

					// The old dialog is cancelled and a new one built, which reloads fileList for
					// the new path.
					dlgBrowseFile.cancel();
					CreateBrowseFileDialog();

					Utils.Debug(path.getAbsolutePath());
				} else if (chosenFile.equalsIgnoreCase("up") && !sel.exists()) {
					String lastSegment = pathSegments
							.remove(pathSegments.size() - 1);

					// Cuts the path at the last occurrence of the popped segment. For example,
					// ".../WelvoRioChess/Replays" with "Replays" popped becomes
					// ".../WelvoRioChess/", with a trailing slash that File accepts.
					path = new File(path.toString().substring(0,
							path.toString().lastIndexOf(lastSegment)));

					fileList = null;

					// An empty stack means the walk is back at the starting level, so the next
					// listing has no "Up" row. Example: after leaving Replays and then
					// WelvoRioChess, both segments are gone.
					if (pathSegments.isEmpty())
						firstLvl = true;

					dlgBrowseFile.cancel();
					CreateBrowseFileDialog();

					Utils.Debug(path.getAbsolutePath());
				} else {
					// Plain files get a menu. Action 0, labelled Text.pool[310], uploads; action
					// 1, labelled Text.pool[60], deletes.
					QuickAction mQA = new QuickAction(
							m_ReplayTubeView.getContext(),
							1);					
					mQA.addActionItem(new ActionItem(0, Text.pool[310], Game.s_instance.getResources()
							.getDrawable(R.drawable.daucham)));				
					mQA.addActionItem(new ActionItem(1, Text.pool[60], Game.s_instance.getResources()
							.getDrawable(R.drawable.daucham)));					
					
					mQA.setOnActionItemClickListener(new OnActionItemClickListener() {
								@Override
								public void onItemClick(QuickAction source,
										int pos, int actionId) {
									// here we can filter which action item was clicked with pos or
									// actionId parameter
									switch (actionId) {
									case 0:
										try {																						
											// The browser closes first, then the file is parsed
											// and the upload dialog opens with the file name.
											// Anything thrown on the way, including from a null
											// parse result, is printed, and the upload dialog is
											// not shown; a bad header has already shown its own
											// error popup.
											dlgBrowseFile.cancel();
											final ReplayFileInfo replayFileInfo = loadReplayFile(sel);
											ShowUploadDialog(sel.getName(), replayFileInfo);
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
									case 1:
										// After a delete, fileList is rebuilt for the same path
										// and the adapter is told to redraw. The delete result is
										// only logged, so a failed delete shows the same list
										// again.
										boolean deleted = sel.delete();								
										Utils.Debug("delete file " + path + "/"
												+ chosenFile + " " + deleted);									
										loadFileList();									
										ChessAdapter adap = (ChessAdapter)replayList.getAdapter();						
										if (adap != null) {						
											adap.notifyDataSetChanged();
										}									
										else {
											replayList.setAdapter(new ChessAdapter());
										}
										break;
									}
								} });
					mQA.show(v);
				}
			} });

		// Full-screen size and the fullscreen flag are applied after show().
		LayoutParams lp = new LayoutParams();
		lp.copyFrom(dlgBrowseFile.getWindow().getAttributes());
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.MATCH_PARENT;

		dlgBrowseFile.show();
		dlgBrowseFile.getWindow().setAttributes(lp);
		dlgBrowseFile.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Checks the file's header tag to learn its type, then reads two strings through
	 * Utils.ReadStringFromFile and up to 1024 following bytes as content. It returns null after an
	 * error popup when the header matches none of the three tags, and null without a popup when
	 * reading throws.
	 */
	private ReplayFileInfo loadReplayFile(File file) {
		ReplayFileInfo replayFileInfo = new Cons.ReplayFileInfo();
		
		try {		
			FileInputStream in = new FileInputStream(file);
			
			boolean isOK = true;
			// Matching starts against the CLASSIC tag and may switch tags at the fourth character.
			// The three tags share their first three characters and differ at index 3, with 'l',
			// 'a' and 'h'.
			char[] tag = "LVClassicReplay".toCharArray();
			int count = 0;
			replayFileInfo.type = ReplayType.CLASSIC;
			
			while (count < tag.length) {
				char c = tag[count++];
				// read() returns -1 at the end of the file, which becomes char 0xFFFF and so never
				// matches a tag character.
				char d = (char)in.read();
				
				if (c == d) {
					continue;
				}
				else if (replayFileInfo.type == ReplayType.CLASSIC) {		
					// count has already been incremented, so 4 means the mismatch was at index 3.
					// Example: a file starting "LVCa" fails 'l' against 'a' and switches to the
					// CAPSIZE tag. The loop then goes on from index 4 of that tag, whose index 3
					// is the 'a' just read.
					if (count == 4) {
						if (d == 'a') {							
							replayFileInfo.type = ReplayType.CAPSIZE;
							tag = "LVCapsizeReplay".toCharArray();
							
						}
						else if (d == 'h') {
							replayFileInfo.type = ReplayType.CHALLENGING;
							tag = "LVChallengingReplay".toCharArray();
						}
						else {
							// A mismatch at any other index, or any mismatch after the tag has
							// switched, rejects the file.
							isOK = false;
							break;
						}
					}
					else {
						isOK = false;
						break;
					}
				}
				else {
					isOK = false;
					break;
				}														
			}
			
			if (!isOK) {
				Game.s_instance.ShowPopUp(Text.pool[123], 
				Text.pool[342], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);			
				return null;
			}		

			// CLASSIC and CAPSIZE build an HTML summary from both names. CHALLENGING puts only the
			// first string in the summary and keeps the second in name2, which ShowUploadDialog
			// copies into the long description.
			switch (replayFileInfo.type) {
			case CLASSIC:
			case CAPSIZE:
				String name = Utils.ReadStringFromFile(in);
				replayFileInfo.info = "<b>" + Text.pool[130] + ":</b> " + name + "<br>";
				replayFileInfo.name1 = name;
				
				name = Utils.ReadStringFromFile(in);
				replayFileInfo.info = (replayFileInfo.info + "<b>"
						+ Text.pool[131] + ":</b> " + name);
				replayFileInfo.name2 = name;

				// Content is what one read call returns, at most 1024 bytes, widened to int with
				// its sign, so byte 0x80 becomes -128. With no bytes left, read returns -1, new
				// int[-1] throws, and the catch below returns null.
				byte[] buffer = new byte[1024];
				int len = in.read(buffer);
				replayFileInfo.content = new int[len];
				for (int i = 0 ; i < len ; ++i) {
					replayFileInfo.content[i] = buffer[i];
				}
				break;
			case CHALLENGING:
				name = Utils.ReadStringFromFile(in);
				replayFileInfo.info = ("<b>" + Text.pool[334] + "</b> " + name);
				replayFileInfo.name1 = name;
				name = Utils.ReadStringFromFile(in);				
				replayFileInfo.name2 = name;

				buffer = new byte[1024];
				len = in.read(buffer);
				replayFileInfo.content = new int[len];
				for (int i = 0 ; i < len ; ++i) {
					replayFileInfo.content[i] = buffer[i];
				}
				break;
			}

			in.close();			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return replayFileInfo;
	}
	
	/**
	 * Builds the upload sheet for one parsed file: a summary of file name, type and
	 * replayFileInfo.info, two description fields and an emotion picker. OK sends UPLOAD_REPLAY
	 * only when both descriptions are non-empty, and the answer arrives later as
	 * UPLOAD_REPLAY_RESULT in HandleMessage.
	 */
	private void ShowUploadDialog(String filename, final ReplayFileInfo replayFileInfo) {
		m_dlgUpload = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
        m_dlgUpload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_dlgUpload.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       
        Rect displayRectangle = new Rect();
        Window window = Game.s_instance.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);        
        
        m_dlgUpload.setContentView(R.layout.upload_replay);
        m_dlgUpload.setOnCancelListener(new DialogInterface.OnCancelListener() {
             public void onCancel(DialogInterface dialog) {
                  //Dialog back pressed
             }
        });
        
        TextView txtUploadReplayTitle = (TextView) m_dlgUpload.findViewById(
                R.id.txtUploadReplayTitle);
        txtUploadReplayTitle.setText(Text.pool[340]);
        
        TextView txtUploadInfo = (TextView) m_dlgUpload.findViewById(
                R.id.txtUploadInfo);
        String replayType = "";
        // The type labels are the same texts the list adapters use.
        switch (replayFileInfo.type) {
        case CLASSIC:
        	replayType = Text.pool[183];
	        break;
        case CAPSIZE:
        	replayType = Text.pool[184];
	        break;
        case CHALLENGING:  
        	replayType = Text.pool[327];
        	EditText edtLongDesc = (EditText) m_dlgUpload.findViewById(R.id.editLongDesc);
        	edtLongDesc.setText(replayFileInfo .name2 );
        	break;
		default:
			break;
        }
        // info already holds HTML from loadReplayFile, so the whole summary goes through
        // Html.fromHtml, with the file name inserted as it is.
        txtUploadInfo.setText(Html.fromHtml("<b>" + Text.pool[339]+" </b>" + filename + "<br>" 
        		+ "<b>" + Text.pool[180] + ": </b>" + replayType + "<br>" + replayFileInfo.info));

        TextView txtShortDesc = (TextView) m_dlgUpload.findViewById(
                R.id.txtShortDesc);
        txtShortDesc.setText(Text.pool[329]);
        
        TextView txtLongDesc = (TextView) m_dlgUpload.findViewById(
                R.id.txtLongDesc);
        txtLongDesc.setText(Text.pool[341]);    
        
        Button btnEmotion = (Button) m_dlgUpload.findViewById(R.id.btnSmiley);
        btnEmotion.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
                v.startAnimation(Utils.GetFlashAnimation());
                // The emotion grid appends into this dialog's editLongDesc, which is why it is
                // opened only from here.
                ShowEmotionList();
           } });
        
        Button btnCancel = (Button) m_dlgUpload.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
                v.startAnimation(Utils.GetFlashAnimation());
                m_dlgUpload.dismiss();
           } });
        
        Button btnOK = (Button) m_dlgUpload.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
        	   	v.startAnimation(Utils.GetFlashAnimation());
        	   	EditText edtShortDesc = (EditText) m_dlgUpload.findViewById(R.id.editShortDesc);
                EditText edtLongDesc = (EditText) m_dlgUpload.findViewById(R.id.editLongDesc);
                // Empty means zero characters. A field holding only spaces passes this check,
                // unlike the search dialog, which trims.
                if (edtShortDesc.getText().toString().equals("") || edtLongDesc.getText().toString().equals("")) {
                	Game.s_instance.ShowPopUp(Text.pool[340], 
                			Text.pool[185]				
						, PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);		
                   
                 }
                else {                   
                	// The dialog closes before sending, but the anonymous map reads the two
                	// fields, which stay readable after dismiss().
                	m_dlgUpload.dismiss();
                	
                	Client.SendMessage(Protocol.UPLOAD_REPLAY, new HashMap<String, Object>()
                    { 
				  		public static final long serialVersionUID = 1L;
				  		{
				  			// replaytype is sent as ordinal plus one, matching the list replies,
				  			// which map back with value minus one; content is the int array read
				  			// from the file.
				  			put("replaytype", replayFileInfo.type.ordinal() + 1);
				  			put("desc", edtShortDesc.getText().toString());
				  			put("details", edtLongDesc.getText().toString());
				  			put("name1", replayFileInfo.name1);
				  			put("name2", replayFileInfo.name2);
				  			put("content", replayFileInfo.content);				  			
				  		}
                    });
                 }   
          } });
        
        LayoutParams lp = new LayoutParams();
        lp.copyFrom(m_dlgUpload.getWindow().getAttributes());
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
       
        m_dlgUpload.show();
        m_dlgUpload.getWindow().setAttributes(lp);
        m_dlgUpload.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        m_dlgUpload.getWindow().setGravity(Gravity.BOTTOM);
	}
	
	/**
	 * Back leaves the screen. Without a connection it goes to the login loading screen; otherwise
	 * it asks the server to move to the HALL section with sectionID 0xFF and then calls show_ad.
	 */
	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{				
			if (!Connector.IsConnected()) {
						
				final Screen_Loading loadingScreen = new Screen_Loading();		
				loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
				Game.s_instance.setScreen(loadingScreen);	
			}				
			else {
				Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, 
				new HashMap<String, Object>()
                { 
			  		public static final long serialVersionUID = 1L;
			  		{
			  			put("section", Section.HALL.ordinal());
						put("sectionID", 0xFF);
			  		}
                });	
				Game.s_instance.show_ad();
			}
		}
	}
	
	/**
	 * Sends one main-list request, with the order as its ordinal and the page as given; there is
	 * no range check here.
	 */
	private void GetReplayList(final int page, final Cons.Order order) {
		Client.SendMessage(Protocol.GET_REPLAY_LIST, 
		new HashMap<String, Object>()
        { 
	  		public static final long serialVersionUID = 1L;
	  		{
	  			put("order", order.ordinal());
				put("page", page);
	  		}
        });		
	}
	
	/**
	 * Sends a bookmark-list request, which carries only the page; bookmarks have no order choice.
	 */
	private void GetBookmarkReplayList(final int page) {
		Client.SendMessage(Protocol.REQUEST_BOOKMARK_REPLAY_LIST, 
		new HashMap<String, Object>()
        { 
	  		public static final long serialVersionUID = 1L;
	  		{				
				put("page", page);
	  		}
        });		
	}
	
	/**
	 * Updates the search summary line on the UI thread, then sends the search with every filter.
	 * Blank filters go out as the single-space marker.
	 */
	private void SearchReplay(final int page, final Cons.Order order, final int replaytype, 
			final String name1, final String name2, final String uploadername, final String contentinfo) {
		Game.s_instance.runOnUiThread(new Runnable() {
			public void run() {
				TextView txtSearchInfo = (TextView) Game.s_instance.findViewById(R.id.txtSearchInfo);				

				String typechess = null;
				// Positions 0 to 3 get a label; any other value leaves typechess null and adds
				// nothing.
				if (m_iSearchTypeChess == 0) {
					typechess = Text.pool[364];
				}
				else if (m_iSearchTypeChess == 1) {
					typechess = Text.pool[183];
				}
				else if (m_iSearchTypeChess == 2) {
					typechess = Text.pool[184];
				}
				else if (m_iSearchTypeChess == 3) {
					typechess = Text.pool[327];
				}
				// Example: type position 1, name1 "Bob" and the rest blank give Text.pool[365] + "
				// '" + Text.pool[183] + "' + 'Bob'".
				txtSearchInfo.setText(Text.pool[365] + (typechess == null? "" : " '" + typechess + "'") 
						+ (m_strName1.equals(" ")?"":" + '" + m_strName1 + "'" ) 
						+ (m_strName2.equals(" ")?"":" + '" + m_strName2 + "'" ) 
						+ (m_strUploaderName.equals(" ")?"":" + '" + m_strUploaderName + "'" ) 
						+ (m_strContentInfo.equals(" ")?"":" + '" + m_strContentInfo + "'" ) );
			} } );
		
		Client.SendMessage(Protocol.SEARCH_REPLAY, 
		new HashMap<String, Object>()
        { 
	  		public static final long serialVersionUID = 1L;
	  		{			
	  			put("order", order.ordinal());
				put("page", page);
				put("replaytype", replaytype);
				put("name1", name1);
				put("name2", name2);
				put("uploadername", uploadername);
				put("contentinfo", contentinfo);				
	  		}
        });		
	}
	

	/**
	 * Runs each tick. It refreshes the connection icon only when the ping category changes, then
	 * turns a pending request state into one server call. Each request case shows a status popup,
	 * pauses through Utils.Sleep(1000), sets GET_INFO and sends, then waits for HandleMessage to
	 * reset the state.
	 */
	@Override
	public void update(float deltaTime) {		
		super.update(deltaTime);
		
		// Categories are compared, not raw times, so the icon view is touched only when its color
		// would change; m_iCurrPingTime is still updated every tick.
		if (Utils.GetPingType(Client.s_iPingTime) != Utils.GetPingType(m_iCurrPingTime))
		{
			Game.s_instance.runOnUiThread(new Runnable()
				{
					public void run()
					{
						ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
						
						switch (Utils.GetPingType(Client.s_iPingTime))
						{
						case Color.GREEN:
							imgConnect.setImageResource(R.drawable.ketnoi_xanh);
							break;
						case Color.YELLOW:		
							imgConnect.setImageResource(R.drawable.ketnoi_vang);
							break;
						case Color.RED:
							imgConnect.setImageResource(R.drawable.ketnoi_do);							
						}								
					} } );
		}
		
		m_iCurrPingTime = Client.s_iPingTime;
		
		switch ((ReplayTubeState)m_State)
		{
			// Only INIT uses "CancelLoadReplayList", so cancelling the first load leaves the
			// screen through OnPopUpEnd. The other cases use "gotopage", which no branch of
			// OnPopUpEnd here handles.
			case INIT:
			Game.s_instance.ShowPopUp(null, Text.pool[46],
					PopUpType.SHOW_STATUS, null, "CancelLoadReplayList");
			Utils.Sleep(1000);
			// GET_INFO is set before sending, so a reply that sets NONE can't be overwritten
			// afterwards, and the next tick finds nothing to send.
			m_State = ReplayTubeState.GET_INFO;			
			GetReplayList(m_iPage, m_Order);			
			break;
			case GO_NEXT_PAGE:
			Game.s_instance.ShowPopUp(null, Text.pool[46],
					PopUpType.SHOW_STATUS, null, "gotopage");
			Utils.Sleep(1000);
			m_State = ReplayTubeState.GET_INFO;			
			// Requests are relative to the confirmed page. Example: on page 4, next asks for 5,
			// and m_iPage becomes whatever page the reply carries.
			GetReplayList(m_iPage+1, m_Order);			
			break;
			case GO_PRE_PAGE:	
			Game.s_instance.ShowPopUp(null, Text.pool[46],
					PopUpType.SHOW_STATUS, null, "gotopage");
			Utils.Sleep(1000);
			m_State = ReplayTubeState.GET_INFO;			
			GetReplayList(m_iPage-1, m_Order);
			break;
			case GO_TO_PAGE:
			Game.s_instance.ShowPopUp(null, Text.pool[46],
					PopUpType.SHOW_STATUS, null, "gotopage");
			Utils.Sleep(1000);
			m_State = ReplayTubeState.GET_INFO;			
			// Sends the page chosen by refresh or by the page-number popup, keeping the current
			// order.
			GetReplayList(m_iPageToGo, m_Order);
			break;
			case CHANGE_ORDER:
			Game.s_instance.ShowPopUp(null, Text.pool[46],
					PopUpType.SHOW_STATUS, null, "gotopage");
			Utils.Sleep(1000);
			m_State = ReplayTubeState.GET_INFO;			
			// A new order always starts at page 1.
			GetReplayList(1, m_ChosenOrder);
			break;
			case GO_NEXT_BOOKMARK_PAGE:
			Game.s_instance.ShowPopUp(null, Text.pool[46],
					PopUpType.SHOW_STATUS, null, "gotopage");
			Utils.Sleep(1000);
			m_State = ReplayTubeState.GET_INFO;			
			// Bookmark moves are relative to the page the last bookmark reply confirmed.
			GetBookmarkReplayList(m_iBookmarkPage+1);			
			break;
			case GO_PRE_BOOKMARK_PAGE:	
			Game.s_instance.ShowPopUp(null, Text.pool[46],
					PopUpType.SHOW_STATUS, null, "gotopage");
			Utils.Sleep(1000);
			m_State = ReplayTubeState.GET_INFO;			
			GetBookmarkReplayList(m_iBookmarkPage-1);
			break;
			case LOAD_BOOKMARK:	
			Game.s_instance.ShowPopUp(null, Text.pool[46],
					PopUpType.SHOW_STATUS, null, "gotopage");
			Utils.Sleep(1000);
			m_State = ReplayTubeState.GET_INFO;			
			// A bookmark load, from the tab's first visit or the shared button, always starts at
			// page 1.
			GetBookmarkReplayList(1);
			break;
			case GO_NEXT_SEARCH_PAGE:
			Game.s_instance.ShowPopUp(null, Text.pool[46],
					PopUpType.SHOW_STATUS, null, "gotopage");
			Utils.Sleep(1000);
			m_State = ReplayTubeState.GET_INFO;		
			// Search paging reuses the filters saved when the dialog was confirmed, not the
			// dialog's current contents.
			SearchReplay(m_iSearchPage+1, m_ChosenSearchOrder, m_iSearchTypeChess, m_strName1, m_strName2, 
					m_strUploaderName, m_strContentInfo);			
			break;
			case GO_PRE_SEARCH_PAGE:	
			Game.s_instance.ShowPopUp(null, Text.pool[46],
					PopUpType.SHOW_STATUS, null, "gotopage");
			Utils.Sleep(1000);
			m_State = ReplayTubeState.GET_INFO;			
			SearchReplay(m_iSearchPage-1, m_ChosenSearchOrder, m_iSearchTypeChess, m_strName1, m_strName2, 
					m_strUploaderName, m_strContentInfo);			
			break;
			case SEARCH_REPLAY:	
			Game.s_instance.ShowPopUp(null, Text.pool[46],
					PopUpType.SHOW_STATUS, null, "gotopage");
			Utils.Sleep(1000);
			m_State = ReplayTubeState.GET_INFO;			
			// A new search or an order change asks for m_iSearchPage, which confirmation has just
			// reset to 1.
			SearchReplay(m_iSearchPage, m_ChosenSearchOrder, m_iSearchTypeChess, m_strName1, m_strName2,
					m_strUploaderName, m_strContentInfo);			
			break;
			// NONE and GET_INFO do nothing, which keeps a pending request from being sent twice.
			case NONE:
			default:
		}
	}
	
	/**
	 * Lets the base class handle a message first, then handles the upload result and the three
	 * list replies. It returns true only for the messages it consumed.
	 */
	@Override
	public boolean HandleMessage(IMessage msg)
	{
		if (super.HandleMessage(msg))
		{
			return true;
		}
		
		Protocol protocol = msg.GetProtocol();
		HashMap<String, Object> params = msg.GetParam();
		
		switch (protocol)
		{	
			case UPLOAD_REPLAY_RESULT:
				// errorcode 1 counts as success; any other value shows the error text.
				if ((Integer) params.get("errorcode") == 1) {
					Game.s_instance.ShowPopUp(Text.pool[340], 
							Text.pool[343], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
				} 
				else {
					Game.s_instance.ShowPopUp(Text.pool[340], 
							Text.pool[344], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
				}				
				
				return true;
				
			case REPLAY_LIST:
				// Closes the status popup that update() opened for this request.
				Game.s_instance.EndPopUp();				
				m_iPage = (Integer) params.get("page");
				m_Order = Order.values()[(Integer) params.get("order")];
				// replayid drives the list. The other arrays are read as parallel arrays with the
				// same index i, so each needs at least replayid.length entries. A missing replayid
				// leaves the list null, which shows the placeholder row.
				int[] replayid = (int[]) params.get("replayid");	
				m_aReplayInfoList = null;
								
				if (replayid != null) {
					String[] name = (String[]) params.get("name");
					String[] desc = (String[]) params.get("desc");
					String[] uploader = (String[]) params.get("uploader");
					int[] date = (int[]) params.get("date");
					int[] viewcount = (int[]) params.get("viewcount");
					int[] replaytype = (int[]) params.get("replaytype");
					int[] likecount = (int[]) params.get("likecount");
					int[] commentcount = (int[]) params.get("commentcount");

					m_aReplayInfoList = new ReplayInfo[replayid.length];

					for (int i = 0; i < replayid.length; ++i) {					
						m_aReplayInfoList[i] = new ReplayInfo();
						m_aReplayInfoList[i].id = replayid[i];
						m_aReplayInfoList[i].name = name[i];
						m_aReplayInfoList[i].desc = desc[i];
						m_aReplayInfoList[i].uploader = uploader[i];
						// date arrives as an int and is stored already formatted by
						// Utils.ConvertIntToDateString.
						m_aReplayInfoList[i].date = Utils.ConvertIntToDateString(date[i]);
						m_aReplayInfoList[i].viewCount = viewcount[i];
						// Server type values start at 1: value 1 maps to ReplayType.values()[0].
						m_aReplayInfoList[i].type = ReplayType.values()[replaytype[i] - 1];
						m_aReplayInfoList[i].likeCount = likecount[i];
						m_aReplayInfoList[i].commentCount = commentcount[i];
					}
				}
				// Views change only on the UI thread. A fresh adapter replaces the old one and
				// reads the new array.
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						TextView txtPageIndex = (TextView) Game.s_instance
								.findViewById(R.id.txtPageIndex);
						txtPageIndex.setText("" + m_iPage);
						
						ListView lstReplayList = (ListView) Game.s_instance.findViewById(R.id.lstReplayList);				
						lstReplayList.setAdapter(new ReplayAdapter());	
					} });

				// NONE lets the buttons that skip their action in GET_INFO work again.
				m_State = ReplayTubeState.NONE;
				
				return true;
		
			case BOOKMARK_REPLAY_LIST:
				Game.s_instance.EndPopUp();		
				// Marks bookmarks as loaded, so later tab switches don't reload them.
				m_isLoadBookmark = true;
				m_iBookmarkPage = (Integer) params.get("page");				
				replayid = (int[]) params.get("replayid");	
				m_aBookmarkReplayInfoList = null;
								
				if (replayid != null) {
					String[] name = (String[]) params.get("name");
					String[] desc = (String[]) params.get("desc");
					String[] uploader = (String[]) params.get("uploader");
					int[] date = (int[]) params.get("date");
					int[] viewcount = (int[]) params.get("viewcount");
					int[] replaytype = (int[]) params.get("replaytype");
					int[] likecount = (int[]) params.get("likecount");
					int[] commentcount = (int[]) params.get("commentcount");

					m_aBookmarkReplayInfoList = new ReplayInfo[replayid.length];

					for (int i = 0; i < replayid.length; ++i) {					
						m_aBookmarkReplayInfoList[i] = new ReplayInfo();
						m_aBookmarkReplayInfoList[i].id = replayid[i];
						m_aBookmarkReplayInfoList[i].name = name[i];
						m_aBookmarkReplayInfoList[i].desc = desc[i];
						m_aBookmarkReplayInfoList[i].uploader = uploader[i];
						m_aBookmarkReplayInfoList[i].date = Utils.ConvertIntToDateString(date[i]);
						m_aBookmarkReplayInfoList[i].viewCount = viewcount[i];
						m_aBookmarkReplayInfoList[i].type = ReplayType.values()[replaytype[i] - 1];
						m_aBookmarkReplayInfoList[i].likeCount = likecount[i];
						m_aBookmarkReplayInfoList[i].commentCount = commentcount[i];
					}
				}
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						TextView txtBookmarkPageIndex = (TextView) Game.s_instance
								.findViewById(R.id.txtBookmarkPageIndex);
						txtBookmarkPageIndex.setText("" + m_iBookmarkPage);
						
						ListView lstBookmarkReplayList = (ListView) Game.s_instance.findViewById(R.id.lstBookmarkReplayList);				
						lstBookmarkReplayList.setAdapter(new BookmarkReplayAdapter());	
					} });

				m_State = ReplayTubeState.NONE;
				
				return true;
				
			case SEARCH_REPLAY_RESULT:
				Game.s_instance.EndPopUp();		
				m_iSearchPage = (Integer) params.get("page");
				// The server's order is kept in m_SearchOrder, so the spinner below can show the
				// order that was applied.
				m_SearchOrder = Order.values()[(Integer) params.get("order")];
				replayid = (int[]) params.get("replayid");
				m_aSearchReplayInfoList = null;
								
				if (replayid != null) {
					String[] name = (String[]) params.get("name");
					String[] desc = (String[]) params.get("desc");
					String[] uploader = (String[]) params.get("uploader");
					int[] date = (int[]) params.get("date");
					int[] viewcount = (int[]) params.get("viewcount");
					int[] replaytype = (int[]) params.get("replaytype");
					int[] likecount = (int[]) params.get("likecount");
					int[] commentcount = (int[]) params.get("commentcount");

					m_aSearchReplayInfoList = new ReplayInfo[replayid.length];

					for (int i = 0; i < replayid.length; ++i) {					
						m_aSearchReplayInfoList[i] = new ReplayInfo();
						m_aSearchReplayInfoList[i].id = replayid[i];
						m_aSearchReplayInfoList[i].name = name[i];
						m_aSearchReplayInfoList[i].desc = desc[i];
						m_aSearchReplayInfoList[i].uploader = uploader[i];
						m_aSearchReplayInfoList[i].date = Utils.ConvertIntToDateString(date[i]);
						m_aSearchReplayInfoList[i].viewCount = viewcount[i];
						m_aSearchReplayInfoList[i].type = ReplayType.values()[replaytype[i] - 1];
						m_aSearchReplayInfoList[i].likeCount = likecount[i];
						m_aSearchReplayInfoList[i].commentCount = commentcount[i];
					}
				}
				Game.s_instance.runOnUiThread(new Runnable() {
					public void run() {
						Spinner spnSearchOrder = (Spinner) Game.s_instance.findViewById(R.id.spnSearchOrder);
						// Moves the search order spinner to the order the server reports.
						spnSearchOrder.setSelection(m_SearchOrder.ordinal());						
						
						TextView txtSearchPageIndex = (TextView) Game.s_instance
								.findViewById(R.id.txtSearchPageIndex);
						txtSearchPageIndex.setText("" + m_iSearchPage);
						
						ListView lstSearchReplayList = (ListView) Game.s_instance.findViewById(R.id.lstSearchReplayList);				
						lstSearchReplayList.setAdapter(new SearchReplayAdapter());	
					} });
				
				m_State = ReplayTubeState.NONE;
				
				return true;
		}
		
		return false;
	}
	
	/**
	 * Shows a message in the bar only while the chat, friend and send-message panels are all
	 * hidden. The bar fades in over one second, colors the text by type, and starts
	 * m_ShowMessageTimer with 10000; EndMessage hides the bar.
	 */
	@Override
	protected void ShowMessage(final String message, final MessageType type)
	{		
		if ((!m_Chat.m_isShow) 
		&& (!m_Friend.m_isShow) && (!m_SendMessage.m_isShow))
		{		
			Game.s_instance.runOnUiThread(new Runnable()			
				{				
					public void run()
					{
						Animation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(1000);
						animation.setInterpolator(new LinearInterpolator());
						LinearLayout msgLayout = (LinearLayout) Game.s_instance
								.findViewById(R.id.MessageLayout);
						TextView txtMessage = (TextView) Game.s_instance
								.findViewById(R.id.txtMessage);
								
						// The typeface is reset first, so an italic INFO message doesn't carry
						// over to the next one.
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
						}					
						txtMessage.setText(message);
						msgLayout.setVisibility(View.VISIBLE);
						msgLayout.startAnimation(animation);		
					} } );
			
			m_ShowMessageTimer = new Timer(10000);
		}	
	}
	
	/**
	 * Disposes the base screen, then closes the dialogs this screen owns.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		
		CloseDialog();
	}
	
	/**
	 * After the base dialogs, dismisses the upload, search and emotion dialogs on the UI thread,
	 * each only if it was created and is showing.
	 */
	@Override
	public void CloseDialog() {
		super.CloseDialog();
		Game.s_instance.runOnUiThread(new Runnable() {
			public void run() {
				if ((m_dlgUpload != null) && (m_dlgUpload.isShowing())) {
					m_dlgUpload.dismiss();
				}
				if ((m_dlgSearch != null) && (m_dlgSearch.isShowing())) {
					m_dlgSearch.dismiss();
				}
				
				if ((m_dlgEmotion != null) && (m_dlgEmotion.isShowing())) {
					m_dlgEmotion.dismiss();
				}
			} } );
		
	}
	
	/**
	 * Hides the message bar on the UI thread; a missing MessageLayout is skipped.
	 */
	@Override
	protected void EndMessage()
	{		
		Game.s_instance.runOnUiThread(new Runnable()			
			{						
				public void run()
				{
					LinearLayout msgLayout = (LinearLayout) Game.s_instance
							.findViewById(R.id.MessageLayout);					
					
					if (msgLayout != null)
					{
						msgLayout.setVisibility(View.GONE);
					}
				} } );
		
	}
	
	/**
	 * Handles two popups by caller name. Cancelling the first-load status leaves the screen as the
	 * back key does, without show_ad, and the page-number input queues GO_TO_PAGE.
	 */
	@Override
	public void OnPopUpEnd(PopUpResult res) {
		super.OnPopUpEnd(res);
		
		if (res != null && res.getCallerName() != null) {
			if (res.getCallerName().equals("CancelLoadReplayList")) {
				if (!Connector.IsConnected()) {
					
					final Screen_Loading loadingScreen = new Screen_Loading();		
					loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
					Game.s_instance.setScreen(loadingScreen);
			
				}			
				else {
					Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, 
					new HashMap<String, Object>()
		            { 
			      		public static final long serialVersionUID = 1L;
			      		{
			      			put("section", Section.HALL.ordinal());
							put("sectionID", 0xFF);
			      		}
		            });				 								
				} 
			}		
			else if (res.getCallerName().equals("inputpagenumber")) {
				// Starting from the current page makes input that can't be parsed a no-op.
				// Example: on page 3, "abc" leaves 3 and nothing is sent, "0" or "-2" fails the >
				// 0 check, and "7" queues page 7.
				m_iPageToGo = m_iPage;
				
				try {
					m_iPageToGo =Integer.parseInt(res.getInput());
				} catch (NumberFormatException nfe)
		        { }
				
				if (m_iPageToGo > 0 && m_iPageToGo != m_iPage) {
					m_State = ReplayTubeState.GO_TO_PAGE;
				}
			}
		}
	}
	
	/**
	 * Request states that listeners write and update() reads. GET_INFO marks a request in flight,
	 * and NONE means idle.
	 */
	enum ReplayTubeState implements Screen.State
	{
		NONE,
		INIT,
		GO_NEXT_PAGE,
		GO_PRE_PAGE,
		GO_TO_PAGE,		
		CHANGE_ORDER,		
		GET_INFO,
		GO_NEXT_BOOKMARK_PAGE,
		GO_PRE_BOOKMARK_PAGE,		
		LOAD_BOOKMARK,
		GO_NEXT_SEARCH_PAGE,
		GO_PRE_SEARCH_PAGE,
		SEARCH_REPLAY		
	}
	
	/**
	 * List adapter for the file browser. With a null fileList it reports one row, which shows
	 * Text.pool[370] with no background.
	 */
	public class ChessAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row rather than zero keeps the placeholder text on screen.
			return fileList == null ? 1 : fileList.length;
		}

		@Override
		public Object getItem(int position) {
			return fileList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view is inflated only when none is passed in.
			if (convertView == null) {
				 LayoutInflater inflator = Game.s_instance.getLayoutInflater();
                 convertView = inflator.inflate(R.layout.rank_layout_item, null);				
			}
	
			TextView txtRank = (TextView) convertView.findViewById(R.id.txt_rank);
			TextView txtName = (TextView) convertView
					.findViewById(R.id.txt_rankName);
			TextView txtExp = (TextView) convertView
					.findViewById(R.id.txt_rankExp);
	
			ImageView img_level = (ImageView) convertView
					.findViewById(R.id.img_rankLevel);
			
			if (fileList != null) {		
				
				txtRank.setVisibility(View.GONE);
				txtName.setVisibility(View.VISIBLE);
				
				convertView.setBackgroundResource(R.drawable.button_s);
							
				// Each row reads the file's modified time from disk. The "Up" item has no file
				// behind it, so its time column is hidden.
				File file = new File(path + "/" + fileList[position].file);
				txtName.setText(file.getName());
				txtExp.setText(Utils.getTimeFormat(new Date(file.lastModified())));
				if (file.getName().equals("Up")) 
					txtExp.setVisibility(View.INVISIBLE);				
	
				img_level.setVisibility(View.GONE);			
				
				txtName.setCompoundDrawablesWithIntrinsicBounds(
						fileList[position].icon, 0, 0, 0);
				// 5 dp converted to pixels and rounded: density 2.0 gives 10.5, truncated to 10
				// px, and density 1.5 gives 8.
				final float scale = Game.s_instance.getResources().getDisplayMetrics().density;
				int dp5 = (int) (5 * scale + 0.5f);
				txtName.setCompoundDrawablePadding(dp5);
			}
			else {
				txtName.setText(Text.pool[370]);
				img_level.setVisibility(View.GONE);
				txtExp.setVisibility(View.GONE);		
				txtRank.setVisibility(View.GONE);			
				
				convertView.setBackgroundDrawable(null);
			}		
			return convertView;
		}
	}
	
	/**
	 * One browser entry: a name relative to path and the drawable resource id of its icon;
	 * toString returns the name.
	 */
	private class Item
	{
		public String	file;
		public int		icon;
		
		public Item(String file, Integer icon)
		{
			this.file = file;
			this.icon = icon;
		}

		@Override
		public String toString()
		{
			return file;
		}
	}
	
	/**
	 * Adapter for the main list, reading m_aReplayInfoList at draw time. A null array gives one
	 * placeholder row with Text.pool[328] and hidden details; taps index the array by position,
	 * not through getItem.
	 */
	public class ReplayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_aReplayInfoList == null ?
					1 : m_aReplayInfoList.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater inflator = Game.s_instance.getLayoutInflater();
				v = inflator.inflate(R.layout.replay_item,
						null);
			}			

			TextView txtReplayName = (TextView) v.findViewById(R.id.txtReplayName);
			TextView txtReplayDesc = (TextView) v.findViewById(R.id.txtReplayDesc);
			TextView txtReplayUploader = (TextView) v.findViewById(R.id.txtReplayUploader);
			TextView txtReplayDate = (TextView) v.findViewById(R.id.txtReplayDate);
			TextView txtReplayType = (TextView) v.findViewById(R.id.txtReplayType);		
			TextView txtView = (TextView) v.findViewById(R.id.txtView);
			TextView txtLike = (TextView) v.findViewById(R.id.txtLike);
			TextView txtComment = (TextView) v.findViewById(R.id.txtComment);			
			ImageView imgViewCount = (ImageView) v.findViewById(R.id.imgView);
			ImageView imgLikeCount = (ImageView) v.findViewById(R.id.imgLike);
			ImageView imgCommentCount = (ImageView) v.findViewById(R.id.imgComment);
			if (m_aReplayInfoList != null) {				
				ReplayInfo replayInfo = m_aReplayInfoList[position];
				// A null entry leaves the recycled row as it was.
				if (replayInfo != null) {
					txtReplayName.setText(replayInfo.name);
					// Description and uploader are prefixed with their label texts; counts are
					// drawn green and the title white.
					txtReplayDesc.setText(Text.pool[329] + " " + replayInfo.desc);
					txtReplayUploader.setText(Text.pool[326] + " " + replayInfo.uploader);
					txtReplayDate.setText(replayInfo.date);
					switch (replayInfo.type) {
					case CLASSIC:
						txtReplayType.setText(Text.pool[183]);
						break;
					case CAPSIZE:
						txtReplayType.setText(Text.pool[184]);
						break;
					case CHALLENGING:
						txtReplayType.setText(Text.pool[327]);
						break;
					}
					txtView.setText("" + replayInfo.viewCount);
					txtView.setTextColor(Color.GREEN);
					txtLike.setText("" + replayInfo.likeCount);
					txtLike.setTextColor(Color.GREEN);
					txtComment.setText("" + replayInfo.commentCount);
					txtComment.setTextColor(Color.GREEN);					
					txtReplayName.setTextColor(Color.WHITE);					
				}												
			}
			else {
				txtReplayDesc.setVisibility(View.INVISIBLE);
				txtReplayUploader.setVisibility(View.INVISIBLE);
				txtReplayDate.setVisibility(View.INVISIBLE);
				txtReplayType.setVisibility(View.INVISIBLE);		
				txtView.setVisibility(View.INVISIBLE);
				txtLike.setVisibility(View.INVISIBLE);
				txtComment.setVisibility(View.INVISIBLE);
				imgViewCount.setVisibility(View.INVISIBLE);
				imgLikeCount.setVisibility(View.INVISIBLE);
				imgCommentCount.setVisibility(View.INVISIBLE);
				txtReplayName.setTypeface(Typeface.DEFAULT);
				txtReplayName.setText(Text.pool[328]);
				txtReplayName.setTextColor(Color.BLACK);
				v.setBackgroundDrawable(null);
			}

			return v;
		}
		
	}
	
	/**
	 * Same rows and placeholder as ReplayAdapter, fed from m_aBookmarkReplayInfoList at draw time.
	 */
	public class BookmarkReplayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_aBookmarkReplayInfoList == null ?
					1 : m_aBookmarkReplayInfoList.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater inflator = Game.s_instance.getLayoutInflater();
				v = inflator.inflate(R.layout.replay_item,
						null);
			}			

			TextView txtReplayName = (TextView) v.findViewById(R.id.txtReplayName);
			TextView txtReplayDesc = (TextView) v.findViewById(R.id.txtReplayDesc);
			TextView txtReplayUploader = (TextView) v.findViewById(R.id.txtReplayUploader);
			TextView txtReplayDate = (TextView) v.findViewById(R.id.txtReplayDate);
			TextView txtReplayType = (TextView) v.findViewById(R.id.txtReplayType);	
			TextView txtView = (TextView) v.findViewById(R.id.txtView);
			TextView txtLike = (TextView) v.findViewById(R.id.txtLike);
			TextView txtComment = (TextView) v.findViewById(R.id.txtComment);			
			ImageView imgViewCount = (ImageView) v.findViewById(R.id.imgView);
			ImageView imgLikeCount = (ImageView) v.findViewById(R.id.imgLike);
			ImageView imgCommentCount = (ImageView) v.findViewById(R.id.imgComment);
			if (m_aBookmarkReplayInfoList != null) {				
				ReplayInfo replayInfo = m_aBookmarkReplayInfoList[position];

				txtReplayName.setText(replayInfo.name);
				txtReplayDesc.setText(Text.pool[329] + " " + replayInfo.desc);
				txtReplayUploader.setText(Text.pool[326] + " " + replayInfo.uploader);
				txtReplayDate.setText(replayInfo.date);
				switch (replayInfo.type) {
				case CLASSIC:
					txtReplayType.setText(Text.pool[183]);
					break;
				case CAPSIZE:
					txtReplayType.setText(Text.pool[184]);
					break;
				case CHALLENGING:
					txtReplayType.setText(Text.pool[327]);
					break;
				}
				txtView.setText("" + replayInfo.viewCount);
				txtView.setTextColor(Color.GREEN);
				txtLike.setText("" + replayInfo.likeCount);
				txtLike.setTextColor(Color.GREEN);
				txtComment.setText("" + replayInfo.commentCount);
				txtComment.setTextColor(Color.GREEN);					
				txtReplayName.setTextColor(Color.WHITE);					
			}
			else {
				txtReplayDesc.setVisibility(View.INVISIBLE);
				txtReplayUploader.setVisibility(View.INVISIBLE);
				txtReplayDate.setVisibility(View.INVISIBLE);
				txtReplayType.setVisibility(View.INVISIBLE);		
				txtView.setVisibility(View.INVISIBLE);
				txtLike.setVisibility(View.INVISIBLE);
				txtComment.setVisibility(View.INVISIBLE);
				imgViewCount.setVisibility(View.INVISIBLE);
				imgLikeCount.setVisibility(View.INVISIBLE);
				imgCommentCount.setVisibility(View.INVISIBLE);
				txtReplayName.setTypeface(Typeface.DEFAULT);
				txtReplayName.setText(Text.pool[328]);
				txtReplayName.setTextColor(Color.BLACK);
				v.setBackgroundDrawable(null);
			}

			return v;
		}
		
	}
	
	/**
	 * Same rows and placeholder as ReplayAdapter, fed from m_aSearchReplayInfoList at draw time.
	 */
	public class SearchReplayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_aSearchReplayInfoList == null ?
					1 : m_aSearchReplayInfoList.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater inflator = Game.s_instance.getLayoutInflater();
				v = inflator.inflate(R.layout.replay_item,
						null);
			}		

			TextView txtReplayName = (TextView) v.findViewById(R.id.txtReplayName);
			TextView txtReplayDesc = (TextView) v.findViewById(R.id.txtReplayDesc);
			TextView txtReplayUploader = (TextView) v.findViewById(R.id.txtReplayUploader);
			TextView txtReplayDate = (TextView) v.findViewById(R.id.txtReplayDate);
			TextView txtReplayType = (TextView) v.findViewById(R.id.txtReplayType);		
			TextView txtView = (TextView) v.findViewById(R.id.txtView);
			TextView txtLike = (TextView) v.findViewById(R.id.txtLike);
			TextView txtComment = (TextView) v.findViewById(R.id.txtComment);			
			ImageView imgViewCount = (ImageView) v.findViewById(R.id.imgView);
			ImageView imgLikeCount = (ImageView) v.findViewById(R.id.imgLike);
			ImageView imgCommentCount = (ImageView) v.findViewById(R.id.imgComment);
			if (m_aSearchReplayInfoList != null) {				
				ReplayInfo replayInfo = m_aSearchReplayInfoList[position];

				txtReplayName.setText(replayInfo.name);
				txtReplayDesc.setText(Text.pool[329] + " " + replayInfo.desc);
				txtReplayUploader.setText(Text.pool[326] + " " + replayInfo.uploader);
				txtReplayDate.setText(replayInfo.date);
				switch (replayInfo.type) {
				case CLASSIC:
					txtReplayType.setText(Text.pool[183]);
					break;
				case CAPSIZE:
					txtReplayType.setText(Text.pool[184]);
					break;
				case CHALLENGING:
					txtReplayType.setText(Text.pool[327]);
					break;
				}
				txtView.setText("" + replayInfo.viewCount);
				txtView.setTextColor(Color.GREEN);
				txtLike.setText("" + replayInfo.likeCount);
				txtLike.setTextColor(Color.GREEN);
				txtComment.setText("" + replayInfo.commentCount);
				txtComment.setTextColor(Color.GREEN);					
				txtReplayName.setTextColor(Color.WHITE);					
			}
			else {
				txtReplayDesc.setVisibility(View.INVISIBLE);
				txtReplayUploader.setVisibility(View.INVISIBLE);
				txtReplayDate.setVisibility(View.INVISIBLE);
				txtReplayType.setVisibility(View.INVISIBLE);		
				txtView.setVisibility(View.INVISIBLE);
				txtLike.setVisibility(View.INVISIBLE);
				txtComment.setVisibility(View.INVISIBLE);
				imgViewCount.setVisibility(View.INVISIBLE);
				imgLikeCount.setVisibility(View.INVISIBLE);
				imgCommentCount.setVisibility(View.INVISIBLE);
				txtReplayName.setTypeface(Typeface.DEFAULT);
				txtReplayName.setText(Text.pool[328]);
				txtReplayName.setTextColor(Color.BLACK);
				v.setBackgroundDrawable(null);
			}

			return v;
		}
		
	}
}
