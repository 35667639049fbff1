/*
 * Runs the in-game shop screen: on its first update it asks the server for the shop list, and it
 * fills the item grid when the SHOP_INFO reply arrives. It fills the cart grid when USER_CART
 * arrives after the cart tab is opened. Tapping a cell opens a bottom dialog whose OK button sends
 * a buy, use or stop-using request, chosen by tab and item type, and each result message shows a
 * pop-up. Views are built and changed through runOnUiThread, while replies are handled on whatever
 * thread calls HandleMessage. The bitmap map, data path and file buffers are screen fields shared
 * by every AvataAdapter, so clicks read the map of the most recently built adapter. Back moves the
 * player to the hall.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import vn.com.welvorio.framework.EllipsizingTextView;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Timer;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_Shop extends OnlineScreen implements Cons
{
	/**
	 * NONE makes the next update send REQUEST_SHOP_INFO and switch to WAITING; nothing here moves
	 * it back, so init leads to one shop request.
	 */
	enum ShopState implements Screen.State {NONE, WAITING}
	
	private EllipsizingTextView ellipsizing_tv;
	private View m_ShopView;
	/**
	 * Copies of matched shop entries whose term holds the remaining time; null when the server
	 * sent no item list.
	 */
	private Shop_Info[] user_cart = null;
	/**
	 * Filled from SHOP_INFO; USER_CART matches cart ids against it, so a cart reply handled while
	 * it is null gives an empty cart.
	 */
	private Shop_Info[] shop_info;
	/**
	 * Set when a cell is tapped and read when a dialog's OK is pressed, so it always names the
	 * last tapped item.
	 */
	private int currItemId = -1;
	Bitmap bmp;
	/**
	 * Filename to decoded bitmap, replaced by each AvataAdapter built with items; item clicks take
	 * the dialog icon from it.
	 */
	HashMap<String, Bitmap> list;
	File file;
	FileInputStream in;
	/**
	 * Storage base ending in a separator, or null when external storage can't be read; set by
	 * AvataAdapter and used by getDataFile.
	 */
	String path;
	byte[] buffer = null;
	byte[] temp;
	byte[] decrypt_tem;
	/**
	 * When true, opening the cart tab fetches the cart; it is cleared after the request and set
	 * again by a successful purchase, so the cart is refetched only after it may have changed.
	 */
	boolean isbuy = true;
	
	/**
	 * Posts the layout setup to the UI thread and then, without waiting for it, creates the chat,
	 * message and friend helpers and sets the state; the click handlers that use these helpers run
	 * only on later taps.
	 */
	public void init()
	{
		super.init();
		
		Game.s_instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				m_ShopView = Game.s_instance.getLayoutInflater().inflate(R.layout.shop_screen, null);
				Game.s_instance.AddLayout(m_ShopView);
				m_OnlineView = m_ShopView;
				
				TabHost tabHost = (TabHost) Game.s_instance.findViewById(R.id.tabhost);
				tabHost.setup();
		    	
		    	View tab_indicator = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);
				TextView tv1 = (TextView)tab_indicator.findViewById(R.id.tabsText);
				tv1.setText(Text.pool[473]);
				tv1.setTextColor(Color.WHITE);
				TabHost.TabSpec tabSpec_Avata = tabHost.newTabSpec("Avata")
				        .setIndicator(tab_indicator)
				        .setContent(R.id.shop_avata_tab);
				
				tab_indicator = Game.s_instance.getLayoutInflater().inflate(R.layout.tabs_bg, null);
				TextView tv2 = (TextView)tab_indicator.findViewById(R.id.tabsText);
				tv2.setText(Text.pool[474]);
				tv2.setTextColor(Color.WHITE);
				TabHost.TabSpec tabSpec_User_cart = tabHost.newTabSpec("User_cart")
				        .setIndicator(tab_indicator)
				        .setContent(R.id.shop_usercart_tab);
				
				tabHost.addTab(tabSpec_Avata);
				tabHost.addTab(tabSpec_User_cart);

				// The listener is attached after the first tab is selected, so this initial
				// selection triggers no cart request.
				tabHost.setCurrentTab(0);
				tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

					@Override
					public void onTabChanged(String tabId) {
						// Only the cart tab acts; the ids "Pieces" and "Board" belong to no tab
						// added above.
						if (tabId.equals("Avata")) {	
						} else if (tabId.equals("Pieces")) {
						} else if (tabId.equals("Board")) {
						} else if (tabId.equals("User_cart") && isbuy) {
							// This loading pop-up stays until the USER_CART handling calls
							// EndPopUp.
							Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
							Client.SendMessage(Protocol.GET_USER_CART);
							isbuy = false;
						}
					}
					
				});
						
				ImageView imgOption = (ImageView) Game.s_instance.findViewById(R.id.imgOption);
				ImageView imgChat = (ImageView) Game.s_instance.findViewById(R.id.imgChat);
				ImageView imgFriend = (ImageView) Game.s_instance.findViewById(R.id.imgFriend);
				EllipsizingTextView txtMessage = (EllipsizingTextView) Game.s_instance.findViewById(R.id.txtMessage);
				txtMessage.setMaxLines(2);
				txtMessage.setEllipsize(TextUtils.TruncateAt.END);
				txtMessage.EnableEmotion(Chat.GetEmotionList());
				
				ellipsizing_tv = new EllipsizingTextView(Game.s_instance);
				ellipsizing_tv.EnableEmotion(Chat.GetEmotionList());

				imgOption.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
							
						getQuickAction_Options(v);
					}
		        });

		        imgChat.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {

						v.startAnimation(Utils.GetFlashAnimation());
						
						m_Chat.Show();
					}
		        });

		        imgFriend.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
				
						// Friend status is refreshed only when a list exists and its first entry
						// has an id other than -1; the panel is shown in both cases.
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
		        
		        // The ping band comes back as a Color constant; any value other than these three
		        // leaves the icon from the layout.
		        switch (Utils.GetPingType(Client.GetPingTime()))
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
		        
		        // Remembers the ping at setup so update can detect a band change.
		        m_iCurrPingTime = Client.s_iPingTime;
				
		        imgConnect.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						
						get_quickAction_Message(v, m_iCurrPingTime + " ms", MessageType.INFO);
					}
		        });
			}
			
		});
		
		m_Chat = new Chat();
		m_SendMessage = new SendMessage();
		m_Friend = new Friend(m_Chat, m_SendMessage);
		
		m_State = ShopState.NONE;
		m_isClosing = false;
		m_iInitState = k_iINIT_DONE;
	}
	
	/**
	 * Redraws the connection icon only when the ping band differs from the one last seen, then, in
	 * state NONE, shows the loading pop-up and requests the shop list. The posted Runnable reads
	 * the ping again, so the icon shows the band current when it runs.
	 */
	public void update(float deltaTime)
	{
		synchronized (m_State)
		{
			super.update(deltaTime);
			
			if (Utils.GetPingType(Client.GetPingTime()) != Utils.GetPingType(m_iCurrPingTime))
			{
				Game.s_instance.runOnUiThread(new Runnable() {

					public void run()
					{
						ImageView imgConnect = (ImageView) Game.s_instance.findViewById(R.id.imgConnect);
						
						if (imgConnect != null)
						{
							switch (Utils.GetPingType(Client.GetPingTime()))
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
			
			// Stored after the comparison so the next frame compares against this frame's ping.
			m_iCurrPingTime = Client.s_iPingTime;
			
			switch ((ShopState)m_State)
			{
				case NONE:
					Game.s_instance.ShowPopUp(null, Text.pool[46], PopUpType.SHOW_STATUS, null, "cancel_loading");
					Client.SendMessage(Protocol.REQUEST_SHOP_INFO);
					m_State = ShopState.WAITING;
				break;
			}	
		}
	}
	
	/**
	 * The base class handles the message first; this returns true for the five shop protocols
	 * below and false for anything else.
	 */
	public boolean HandleMessage(IMessage msg)
	{
		if (super.HandleMessage(msg))
				return true;
		
		Protocol protocol = msg.GetProtocol();
		final HashMap<String, Object> params = msg.GetParam();
		
		switch (protocol)
		{
			case SHOP_INFO:
			{
				Utils.Sleep(1000);
					
				// Parallel arrays: entry i of each builds item i, and the count comes from the id
				// array, so every other array must be at least that long.
				final int[] temp_id = (int[]) params.get("id");
				final int[] temp_price = (int[]) params.get("price");
				final int[] temp_term = (int[]) params.get("term");
				final int[] temp_type = (int[]) params.get("type");
				final String[] temp_name = (String[]) params.get("name");
				final String[] temp_info = (String[]) params.get("info");
				final String[] temp_filename = (String[]) params.get("filename");
				
				Game.s_instance.runOnUiThread(new Runnable() {
		
					public void run()
					{
						// A null or empty id array leaves shop_info and the current grid
						// unchanged.
						if ((temp_id != null) && (temp_id.length > 0))
						{
							shop_info = new Shop_Info[temp_id.length];
												
							for (int i = 0; i < shop_info.length; i++) {
								shop_info[i] = new Shop_Info(temp_id[i], temp_name[i], temp_info[i], temp_price[i], temp_term[i], temp_type[i], temp_filename[i]);
							}
									
							TextView tv_lv = (TextView) Game.s_instance.findViewById(R.id.txtLV);
							// Shows the client's stored balance, which BUY_ITEM_RESULT updates.
							tv_lv.setText("" + Client.s_ThisUser.m_Info.Money);
									
							ImageView img_gold = (ImageView) Game.s_instance.findViewById(R.id.img_gold);
							img_gold.setVisibility(View.VISIBLE);
									
							GridView gw_avatalist = (GridView)Game.s_instance.findViewById(R.id.gridView_avatalist);
									
							AvataAdapter adapter;
							adapter = new AvataAdapter(shop_info);
							gw_avatalist.setAdapter(adapter);
									
							gw_avatalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									
								public void onItemClick(AdapterView<?> adapterview, View v, int pos, long id) {
										
									// Type 1 items show their term followed by Text.pool[486],
									// others Text.pool[487]; a term of 30 gives "30 " plus that
									// text, filled into Text.pool[475] with name, price plus "
									// LV", and info.
									bmp = list.get(shop_info[pos].getFilename());
									int type_tem = shop_info[pos].getType();
									final String text = Font.replaceWithValue(Text.pool[475],
									new String[]{shop_info[pos].getName(),
												 shop_info[pos].getPrice() + " LV",
												 (type_tem == 1 ? shop_info[pos].getTerm() + " " + Text.pool[486] : Text.pool[487]),
												 shop_info[pos].getInfo()});
									// Tab 0 makes the dialog's OK a buy request.
									getDialogBuyItem(bmp, text, 0, shop_info[pos].getType());
									// Set after the dialog is built but before any button press,
									// since presses come later on this same UI thread.
									currItemId = shop_info[pos].getId();
								}
							});
						}
					}
				}
			
				);
						
				// Called right after posting, so the pop-up may close before the grid is filled.
				Game.s_instance.EndPopUp();
						
				return true;
			}	
			case USER_CART:
			{
						
				Utils.Sleep(1000);
						
				// Parallel arrays: remaining[i] is the time left for item_list[i].
				final int[] item_list = (int[])params.get("item_list");
				final int[] remaining = (int[])params.get("remaining");
			
				Game.s_instance.runOnUiThread(new Runnable() {
						
					public void run()
					{
						// The cart keeps the server's order. An id that matches no item of the
						// shop list loaded so far is left out.
						if(item_list != null){
			
							// Sized for every id and trimmed to the match count; ids {5, 9, 7}
							// with only 5 and 7 in the shop give a two-entry cart of 5 then 7.
							user_cart = new Shop_Info[item_list.length];
							int count = 0;
									
							for(int i = 0; i < item_list.length; i++){
								for(int j = 0; shop_info != null && j < shop_info.length; j++){
									if(item_list[i] == shop_info[j].getId()){
										// A copy of the shop entry holds the remaining time, so
										// the shop tab keeps showing the item's term.
										Shop_Info item = shop_info[j];
										user_cart[count++] = new Shop_Info(item.getId(), item.getName(), item.getInfo(), item.getPrice(), remaining[i], item.getType(), item.getFilename());
										break;
									}
								}
							}
							user_cart = Arrays.copyOf(user_cart, count);
						}else{
								
							user_cart = null;
						}
							
						// A null cart still gets an adapter, which shows a single blank cell.
						GridView gw_usercart = (GridView)Game.s_instance.findViewById(R.id.gridView_usercartlist);
							
						AvataAdapter adapter;
						adapter = new AvataAdapter(user_cart);
						gw_usercart.setAdapter(adapter);
							
						gw_usercart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
							public void onItemClick(AdapterView<?> adapterview, View v, int pos, long id) {
								
								// The blank cell of an empty cart holds no item.
								if (user_cart == null)
									return;
									
								String text = null;
								String term = null;
								bmp = list.get(user_cart[pos].getFilename());
															
								int type_tem = user_cart[pos].getType();
								term = (type_tem == 1 ? user_cart[pos].getTerm() + " " + Text.pool[486] : Text.pool[487]);
									
								String using_info;
								// The item equal to the user's Board id is described as in use
								// with two texts; other items get a text chosen by whether their
								// type is 1.
								if ( user_cart[pos].getId() == Client.s_ThisUser.m_Info.Board )
								{
									using_info = Text.pool[492] + "<br><br>" + Text.pool[493];
								} else if (type_tem == 1)
								{
									using_info = Text.pool[489];
								} else {
									using_info = Text.pool[488];
								}
								
									
								text = Font.replaceWithValue(Text.pool[482],
								new String[]{user_cart[pos].getName(),
											 term,
											 user_cart[pos].getInfo(),
											 using_info});
										
									
								// Tab 1 makes OK a use or stop-using request, but only for items
								// whose type isn't 1; for type 1 OK just closes the dialog.
								getDialogBuyItem(bmp, text, 1, user_cart[pos].getType());
								currItemId = user_cart[pos].getId();
							}
						});
						
				}});
				
				Game.s_instance.EndPopUp();
						
				return true;
			}		
			case BUY_ITEM_RESULT:
			{
				final int errorcode = (Integer) params.get("errorcode");
				final long money = (Long) params.get("money");
				
				// Stored before posting so the Runnable reads the new balance.
				Client.s_ThisUser.m_Info.Money = money;

				Game.s_instance.runOnUiThread(new Runnable() {
	
					public void run()
					{
						TextView tv_lv = (TextView) Game.s_instance.findViewById(R.id.txtLV);
						tv_lv.setText("" + Client.s_ThisUser.m_Info.Money);
					}
				});
				
				String message = null;
				
				// Codes -2, -1 and 0 show an error pop-up with their own text; 1 shows success and
				// allows the cart to be refetched.
				switch (errorcode)
				{
					case -2:
						message = Text.pool[478];
						Game.s_instance.ShowPopUp(Text.pool[480], message, PopUpType.SHOW_INFO, PopUpTitle.ERROR, "buy_item_result");
					break;
					case -1:
						message = Text.pool[477];
						Game.s_instance.ShowPopUp(Text.pool[480], message, PopUpType.SHOW_INFO, PopUpTitle.ERROR, "buy_item_result");
					break;
					case 0:
						message = Text.pool[479];
						Game.s_instance.ShowPopUp(Text.pool[480], message, PopUpType.SHOW_INFO, PopUpTitle.ERROR, "buy_item_result");
					break;
					case 1:
						message = Text.pool[476];
						Game.s_instance.ShowPopUp(Text.pool[480], message, PopUpType.SHOW_INFO, PopUpTitle.INFO, "buy_item_result");
						// The next visit to the cart tab then fetches the cart again, including
						// the new item.
						isbuy = true;
					break;
					default:
						Game.s_instance.ShowPopUp(Text.pool[480], message, PopUpType.SHOW_INFO, PopUpTitle.ERROR, "buy_item_result");
					break;
				}
				
				return true;
			}
			case USE_ITEM_RESULT:
			{
				final int errorcode = (Integer) params.get("errorcode");

				// Only codes 1 and -1 show a pop-up; other codes show nothing.
				switch (errorcode)
				{
					case 1:
						Game.s_instance.ShowPopUp(Text.pool[485], Text.pool[484], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
						break;
					case -1:
						Game.s_instance.ShowPopUp(Text.pool[485], Text.pool[483], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
					break;
				}

				return true;
			}
			case STOP_USING_ITEM_RESULT:
			{
				final int errorcode = (Integer) params.get("errorcode");
		
				switch (errorcode)
				{
					case 1:
						Game.s_instance.ShowPopUp(Text.pool[485], Text.pool[494], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
						break;
					case -1:
						Game.s_instance.ShowPopUp(Text.pool[485], Text.pool[495], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
					break;
				}
				
				return true;
			}
		} 
		 
		return false;
	}
	
	/**
	 * Grid adapter for either the shop list or the cart. With items it preloads every bitmap into
	 * the screen's shared map; with null items it shows one empty cell.
	 */
	public class AvataAdapter extends BaseAdapter
	{
		boolean[] isbought;
		Shop_Info[] item_info;
		Bitmap bmap;
		
		/**
		 * Each file is found through getDataFile; a missing, unreadable, short or undecodable file
		 * maps to the not_found image, so every filename gets an entry.
		 */
		public AvataAdapter(Shop_Info[] item_info) {
			this.item_info = item_info;
			if(item_info != null){
				File root = Environment.getExternalStorageDirectory();
				if (root.canRead())
			        path = root.getAbsolutePath() + "/" + "WelvoRioChess/Data" + "/";
				else
					path = null;
				list = new HashMap<String, Bitmap>();
					
				for(int i = 0; i < item_info.length; i++){
			
					file = getDataFile(item_info[i].getFilename());
					buffer = null;
				
					try
					{
						if (file == null)
							throw new FileNotFoundException(item_info[i].getFilename());
						in = new FileInputStream(file);
						// The buffer is sized to the file length, cast to int.
						buffer = new byte[(int) file.length()];
						in.read(buffer);
						in.close();
					} catch (Exception e) {
						Utils.Debug(e.getMessage());
						e.printStackTrace();
					}
						
					// The file layout is a 20-byte header followed by the encrypted image; a file
					// shorter than the header gets not_found. The header is skipped and the image
					// data decrypted.
					if(buffer != null && buffer.length >= 20 && (decrypt_tem = Utils.Decrypt(Arrays.copyOfRange(buffer, 20, buffer.length))) != null
							&& (bmap = BitmapFactory.decodeByteArray(decrypt_tem, 0, decrypt_tem.length)) != null){
						// Marks the bitmap as 160 dpi, so it is scaled up when drawn on denser
						// screens.
						bmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
						list.put(item_info[i].getFilename(), bmap);
					}else{
						bmap = BitmapFactory.decodeResource(Game.s_instance.getResources(), R.drawable.not_found);
						bmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
						list.put(item_info[i].getFilename(), bmap);
					}
				}
			}
		}
		
		public int getCount() {
			// A null list still reports one cell, so the grid shows a blank cell that getView
			// hides.
			return (item_info == null ? 1 : item_info.length);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		
			if (convertView == null) {
				convertView = Game.s_instance.getLayoutInflater().inflate(R.layout.avata_shop_item, null);
			}
			
			ImageView avata = (ImageView) convertView.findViewById(R.id.img_avata);
			avata.setAdjustViewBounds(true);			
			TextView tv_name = (TextView) convertView.findViewById(R.id.txt_name);
			TextView tv_cost = (TextView) convertView.findViewById(R.id.txt_cost);
			TextView tv_time = (TextView) convertView.findViewById(R.id.txt_time);
			TextView tv_bought = (TextView) convertView.findViewById(R.id.txt_bought);
			// Cleared on each call because recycled views keep their old text.
			tv_bought.setText("");
			
			if (item_info == null) {
				
				avata.setVisibility(View.GONE);
				tv_cost.setVisibility(View.GONE);
				tv_time.setVisibility(View.GONE);
				tv_name.setVisibility(View.GONE);
				
		    } else {
		    	
		    	// A miss happens when another adapter replaced the shared map: after the cart
		    	// adapter is built, the shop grid finds only cart filenames and reloads every
		    	// other item the same way the constructor does.
		    	bmap = list.get(item_info[position].getFilename());
		    	if(bmap == null){
		    		
		    		Utils.Debug("file_name: " + item_info[position].getFilename());
		    		file = getDataFile(item_info[position].getFilename());
		    		buffer = null;
					
					try
					{
						if (file == null)
							throw new FileNotFoundException(item_info[position].getFilename());
						in = new FileInputStream(file);
						buffer = new byte[(int) file.length()];
						in.read(buffer);
						in.close();
					} catch (Exception e) {
						Utils.Debug(e.getMessage());
						e.printStackTrace();
					}
					
					Utils.Debug("buffer length " + (file != null ? file.length() : 0));
					
					if(buffer != null && buffer.length >= 20 && (decrypt_tem = Utils.Decrypt(Arrays.copyOfRange(buffer, 20, buffer.length))) != null
							&& (bmap = BitmapFactory.decodeByteArray(decrypt_tem, 0, decrypt_tem.length)) != null){
						bmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
						list.put(item_info[position].getFilename(), bmap);
					}else{
						bmap = BitmapFactory.decodeResource(Game.s_instance.getResources(), R.drawable.not_found);
						bmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
						list.put(item_info[position].getFilename(), bmap);
					}
		    	}
		    	
				avata.setVisibility(View.VISIBLE);		
				tv_cost.setVisibility(View.VISIBLE);
				tv_time.setVisibility(View.VISIBLE);
				// Keeps long names on one line so cells stay the same height.
				tv_name.setSingleLine(true);

				avata.setImageBitmap(bmap);
				tv_name.setText(item_info[position].getName());
				tv_cost.setText(item_info[position].getPrice() + " LV");
				tv_time.setText((item_info[position].getType() == 1 ? item_info[position].getTerm() + " " + Text.pool[486] : Text.pool[487]));
		    }
			
			return convertView;
		}

	}
	
	/**
	 * Resolves the name under path and returns it only when its canonical path lies inside the
	 * canonical base; with base "/x/Data/", "a.png" gives "/x/Data/a.png", but "../b.png" resolves
	 * to "/x/b.png" and yields null. An IOException also yields null, which callers turn into the
	 * not_found image.
	 */
	private File getDataFile(String filename) {
		File f = new File(path + filename);
		try {
			String basePath = new File(path == null ? "" : path).getCanonicalPath();
			// The trailing separator stops a sibling such as "/x/Data2/..." from passing the
			// prefix test.
			if (!basePath.endsWith(File.separator))
				basePath += File.separator;
			if (f.getCanonicalPath().startsWith(basePath))
				return f;
		} catch (IOException e) {
			Utils.Debug("" + e.getMessage());
		}
		return null;
	}

	/**
	 * Shows the item dialog with an HTML description; tab 0 is the shop and 1 the cart, and type
	 * is the item's type, which together decide what OK sends.
	 */
	private void getDialogBuyItem(Bitmap icon, String info, int tab, int type) {
		final Dialog m_PopUpDlg = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		m_PopUpDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* Display dialog with OK and cancel buttons */
		m_PopUpDlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		m_PopUpDlg.setContentView(R.layout.popup);
	
		Spanned s = Html.fromHtml(info);
		
		TextView text = (TextView) m_PopUpDlg.findViewById(R.id.txtInfo);
		text.setText(s);
				
		TextView txtTitle = (TextView) m_PopUpDlg.findViewById(R.id.txtTitle);
		txtTitle.setVisibility(View.GONE);
	
		ImageView imgIcon = (ImageView) m_PopUpDlg.findViewById(R.id.imgPopupIcn);
		imgIcon.setImageBitmap(icon);
		imgIcon.setAdjustViewBounds(true);

		Button btnOK = (Button) m_PopUpDlg.findViewById(R.id.btnOK);
		Button btnCancel = (Button) m_PopUpDlg.findViewById(R.id.btnCancel);
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
						
				// The dialog closes before the request is sent, whatever the tab and type.
				m_PopUpDlg.cancel();
					
				if (tab == 0) {
					Client.SendMessage(Protocol.REQUEST_BUY_ITEM, new HashMap<String, Object>() {
						public static final long serialVersionUID = 1L;
						{
							put("itemid", currItemId);
						}
					});
				} else if (tab == 1 && type != 1)
				{
					// For the item equal to the user's Board, OK asks to stop using it, sending -1
					// as default_itemid and 2 as item_type; any other item is put into use.
					if ( currItemId == Client.s_ThisUser.m_Info.Board )
					{
						Client.SendMessage(Protocol.REQUEST_STOP_USING_ITEM, new HashMap<String, Object>() {
							public static final long serialVersionUID = 1L;
							
							{
								put("default_itemid", -1);
								put("item_type", 2);
							}
							
						});
					} else {
						Client.SendMessage(Protocol.REQUEST_USE_ITEM, new HashMap<String, Object>() {
							public static final long serialVersionUID = 1L;
							{
								put("itemid", currItemId);
							}
						});
					}
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_PopUpDlg.cancel();
			}
		});

		// Copies the window's attributes, widens them to full width with content height, and
		// applies them after show().
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(m_PopUpDlg.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		m_PopUpDlg.show();
		m_PopUpDlg.getWindow().setAttributes(lp);
		// Bottom gravity places the full-width dialog at the foot of the screen.
		m_PopUpDlg.getWindow().setGravity(Gravity.BOTTOM);
	}

	/**
	 * Sends a buy for currItemId only when a pop-up with caller name "buy_item" ends with OK; null
	 * results or caller names are ignored.
	 */
	public void OnPopUpEnd(PopUpResult res) {
		super.OnPopUpEnd(res);
		
		if (res == null || res.getCallerName() == null)
			return;
		
		if (res.getCallerName().equals("buy_item"))
		{
			if (res.getChosenIcon() == PopUpIcon.OK)
			{
				Client.SendMessage(Protocol.REQUEST_BUY_ITEM, new HashMap<String, Object>() {
					public static final long serialVersionUID = 1L;
					{
						put("itemid", currItemId);
					}
				});
			}
		}
	}

	public void OnKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back asks the server to move to the HALL section with sectionID 255, then calls
				// show_ad.
				Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
						public static final long serialVersionUID = 1L;
					
						{
							put("section", Section.HALL.ordinal());
							put("sectionID", 255);
						}
					});
				Game.s_instance.show_ad();
				break;
		}
	}
	
	@Override
	protected void ShowMessage(final String message, final MessageType type)
	{
		// Nothing is shown while the chat, friend or send-message panel is open, and no timer is
		// started then.
		if (m_Chat.m_isShow || m_Friend.m_isShow || m_SendMessage.m_isShow)
			return;
		
		Game.s_instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				
				// Fade in the message
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(1000);
				animation.setInterpolator(new LinearInterpolator());
				
				LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
				TextView txtMessage = (TextView) Game.s_instance.findViewById(R.id.txtMessage);
				// Reset to normal first, so only INFO is italic; types other than these three keep
				// the previous text color.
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
				}
				
				txtMessage.setText(message);
				msgLayout.setVisibility(View.VISIBLE);
				msgLayout.startAnimation(animation);
			}
		});
		
		// The 10000 timer is created on the calling thread as soon as the fade-in is posted.
		m_ShowMessageTimer = new Timer(10000);
	}
	
	protected void EndMessage()
	{
		Game.s_instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Looked up on the UI thread and hidden only if it exists in the current layout.
				LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
				if (msgLayout != null)
					msgLayout.setVisibility(View.GONE);
			}
		});
	}
}
