/*
 * Shows the friend list in a full-screen dialog and turns a tap on a friend into an action menu
 * whose entries send protocol messages or open the chat and message dialogs. The constructor
 * builds the dialog, the adapter and three menus on the UI thread. Show, Close and
 * notifyFriendListUpdated later refresh its title and rows from the shared Client.s_FriendList and
 * Client.s_FriendState. The tapped row's index is kept in m_iChosenIndex, which the menu handlers
 * and OnPopUpEnd read later, so the list must still hold the same entries when a menu choice or a
 * delete confirmation arrives. m_State records a pending friend-info request until its status
 * popup ends, the dialog is cancelled or Show runs again.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.FriendInfo;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.protocolutil.Protocol;

public class  Friend implements Cons {
   /**
    * Created inside the constructor's UI-thread runnable, so it stays null until that runnable has
    * run.
    */
   private Dialog        m_dlgFriend;
   /**
    * True from Show until Close or a cancel. Close checks it so it does not cancel a dialog that
    * is not marked shown.
    */
   public  boolean       m_isShow;

   /**
    * The CHAT and SEND_MESSAGE menu entries pass the chosen friend's name to these dialogs after
    * this list is closed.
    */
   private Chat	         m_Chat;
   private SendMessage	 m_SendMessage;

   /**
    * Position in Client.s_FriendList of the last tapped row, and -1 until a row is tapped. Every
    * menu handler and the delete confirmation index the list with it.
    */
   private int           m_iChosenIndex;

   /**
    * GET_FRIEND_INFO while a player-info request sent from a menu is pending. It returns to NONE
    * when its status popup ends, when the dialog is cancelled or when Show runs.
    */
   public  FriendAction  m_State;

   /**
    * Activity.runOnUiThread runs the setup at once when called on the UI thread and otherwise
    * posts it. In the posted case the field assignments at the end of the constructor run before
    * the dialog exists.
    */
   public Friend(final Chat chat, final SendMessage sendMessage) {
      Game.s_instance.runOnUiThread(new Runnable() {

         @Override
         public void run() {
            m_dlgFriend = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
            m_dlgFriend.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A ColorDrawable of 0 is fully transparent, so only the layout's own background
            // shows.
            m_dlgFriend.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            Rect displayRectangle = new Rect();
            Window window = Game.s_instance.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            m_dlgFriend.setContentView(R.layout.friend_list);
            // Close cancels the dialog, and the back key cancels it too, so every cancel passes
            // through here and clears both the shown flag and any pending info state.
            m_dlgFriend.setOnCancelListener(new DialogInterface.OnCancelListener() {

               @Override
               public void onCancel(DialogInterface dialog) {
                  m_isShow = false;
                  m_State = FriendAction.NONE;
               }
            });

            ListView FriendList = (ListView) m_dlgFriend.findViewById(R.id.FriendList);
            // A single adapter serves the dialog for its whole lifetime. notifyFriendListUpdated
            // gets it back from the ListView to refresh the rows.
            FriendAdapter friendAdapter = new FriendAdapter();
            FriendList.setAdapter(friendAdapter);

            // Menu for an online friend who can be invited to the current table
            final QuickAction quickAction = new QuickAction(m_dlgFriend.getContext(), 1);
            // The invite entry is added only if the table screen is current when this list is
            // built. The item-click handler checks the screen again before it picks this menu.
            if (Game.s_instance.getCurrentScreen().getClass().getSimpleName().equals("Screen_Table")) {
               quickAction.addActionItem(new ActionItem(FriendMenu.INVITE.ordinal(), Text.pool[204], Game.s_instance.getResources().getDrawable(R.drawable.to)));
            }
            quickAction.addActionItem(new ActionItem(FriendMenu.CHAT.ordinal(), Text.pool[59], Game.s_instance.getResources().getDrawable(R.drawable.chat_friend)));
            quickAction.addActionItem(new ActionItem(FriendMenu.SEND_MESSAGE.ordinal(), Text.pool[216], Game.s_instance.getResources().getDrawable(R.drawable.message_icon)));
            quickAction.addActionItem(new ActionItem(FriendMenu.INFO.ordinal(), Text.pool[62], Game.s_instance.getResources().getDrawable(R.drawable.user_online)));
            quickAction.addActionItem(new ActionItem(FriendMenu.DELETE.ordinal(), Text.pool[60], Game.s_instance.getResources().getDrawable(R.drawable.del_friend)));
            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

               @Override
               public void onItemClick(QuickAction source, int pos, final int actionId) {
                  // Action ids are FriendMenu ordinals, so values()[actionId] maps the chosen
                  // entry back to its enum constant.
                  switch (FriendMenu.values()[actionId]) {
                  case CHAT:
                     // Cancelling this dialog also fires the cancel listener, which resets m_State
                     // to NONE before the chat opens.
                     Close();
                     m_Chat.Show(Client.s_FriendList[m_iChosenIndex].name);
                     break;
                  case INFO:
                     // Marks the lookup as pending. OnPopUpEnd clears it when the popup with
                     // caller name GetFriendInfo ends.
                     m_State = FriendAction.GET_FRIEND_INFO;
                     Game.s_instance.ShowPopUp(null,
                           Font.replaceWithValue(Text.pool[65], new String[] { Client.s_FriendList[m_iChosenIndex].name }),
                           PopUpType.SHOW_STATUS, null, "GetFriendInfo");
                     // The double-brace map is an anonymous HashMap subclass. Its initializer
                     // reads the friend's id from m_iChosenIndex when the map is built, just
                     // before sending.
                     Client.SendMessage(Protocol.GET_PLAYER_INFO, new HashMap<String, Object>() {
                        // HashMap is Serializable, so the anonymous subclass declares its own
                        // serialVersionUID.
                        public static final long serialVersionUID = 1L;

                        {
                           put("userid", Client.s_FriendList[m_iChosenIndex].id);
                        }
                     });
                     break;
                  case DELETE:
                     // Only asks for confirmation. OnPopUpEnd sends the delete request when the
                     // DelFriend popup returns OK, using m_iChosenIndex at that moment.
                     Game.s_instance.ShowPopUp(Text.pool[60],
                           Font.replaceWithValue(Text.pool[63], new String[] { "<b>" + Client.s_FriendList[m_iChosenIndex].name + "</b>" }),
                           PopUpType.DIALOG, PopUpTitle.DIALOG, "DelFriend");
                     break;
                  case SEND_MESSAGE:
                     Close();
                     m_SendMessage.Show(Client.s_FriendList[m_iChosenIndex].name);
                     break;
                  case INVITE:
                     // Sends the inviter's id and name, the friend's id, and this user's section
                     // id as the table id.
                     Client.SendMessage(Protocol.INVITE, new HashMap<String, Object>() {
                        public static final long serialVersionUID = 1L;

                        {
                           put("fromid", Client.s_ThisUser.m_Info.ID);
                           put("fromname", Client.s_ThisUser.m_Info.Username);
                           put("toid", Client.s_FriendList[m_iChosenIndex].id);
                           put("tableid", Client.s_ThisUser.m_iSectionID);
                        }
                     });
                     break;
                  default:
                     break;
                  }
               }
            });

            // Menu for an online friend without invite
            final QuickAction quickAction2 = new QuickAction(m_dlgFriend.getContext(), 1);
            // Has the same entries and handlers as the first menu except INVITE. Ids not listed in
            // the switch fall to its default case and are ignored.
            quickAction2.addActionItem(new ActionItem(FriendMenu.CHAT.ordinal(), Text.pool[59], Game.s_instance.getResources().getDrawable(R.drawable.chat_friend)));
            quickAction2.addActionItem(new ActionItem(FriendMenu.SEND_MESSAGE.ordinal(), Text.pool[216], Game.s_instance.getResources().getDrawable(R.drawable.message_icon)));
            quickAction2.addActionItem(new ActionItem(FriendMenu.INFO.ordinal(), Text.pool[62], Game.s_instance.getResources().getDrawable(R.drawable.user_online)));
            quickAction2.addActionItem(new ActionItem(FriendMenu.DELETE.ordinal(), Text.pool[60], Game.s_instance.getResources().getDrawable(R.drawable.del_friend)));
            quickAction2.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

               @Override
               public void onItemClick(QuickAction source, int pos, final int actionId) {
                  switch (FriendMenu.values()[actionId]) {
                  case CHAT:
                     Close();
                     m_Chat.Show(Client.s_FriendList[m_iChosenIndex].name);
                     break;
                  case INFO:
                     m_State = FriendAction.GET_FRIEND_INFO;
                     Game.s_instance.ShowPopUp(null,
                           Font.replaceWithValue(Text.pool[65], new String[] { Client.s_FriendList[m_iChosenIndex].name }),
                           PopUpType.SHOW_STATUS, null, "GetFriendInfo");
                     Client.SendMessage(Protocol.GET_PLAYER_INFO, new HashMap<String, Object>() {
                        public static final long serialVersionUID = 1L;

                        {
                           put("userid", Client.s_FriendList[m_iChosenIndex].id);
                        }
                     });
                     break;
                  case DELETE:
                     Game.s_instance.ShowPopUp(Text.pool[60],
                           Font.replaceWithValue(Text.pool[63], new String[] { "<b>" + Client.s_FriendList[m_iChosenIndex].name + "</b>" }),
                           PopUpType.DIALOG, PopUpTitle.DIALOG, "DelFriend");
                     break;
                  case SEND_MESSAGE:
                     Close();
                     m_SendMessage.Show(Client.s_FriendList[m_iChosenIndex].name);
                     break;
                  default:
                     break;
                  }
               }
            });

            // Menu for an offline friend
            final QuickAction quickAction3 = new QuickAction(m_dlgFriend.getContext(), 1);
            // Offline friends get no CHAT entry, only message, info and delete.
            quickAction3.addActionItem(new ActionItem(FriendMenu.SEND_MESSAGE.ordinal(), Text.pool[216], Game.s_instance.getResources().getDrawable(R.drawable.message_icon)));
            quickAction3.addActionItem(new ActionItem(FriendMenu.INFO.ordinal(), Text.pool[62], Game.s_instance.getResources().getDrawable(R.drawable.user_online)));
            quickAction3.addActionItem(new ActionItem(FriendMenu.DELETE.ordinal(), Text.pool[60], Game.s_instance.getResources().getDrawable(R.drawable.del_friend)));
            quickAction3.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

               @Override
               public void onItemClick(QuickAction source, int pos, final int actionId) {
                  switch (FriendMenu.values()[actionId]) {
                  case INFO:
                     m_State = FriendAction.GET_FRIEND_INFO;
                     Game.s_instance.ShowPopUp(null,
                           Font.replaceWithValue(Text.pool[65], new String[] { Client.s_FriendList[m_iChosenIndex].name }),
                           PopUpType.SHOW_STATUS, null, "GetFriendInfo");
                     Client.SendMessage(Protocol.GET_PLAYER_INFO, new HashMap<String, Object>() {
                        public static final long serialVersionUID = 1L;

                        {
                           put("userid", Client.s_FriendList[m_iChosenIndex].id);
                        }
                     });
                     break;
                  case DELETE:
                     Game.s_instance.ShowPopUp(Text.pool[60],
                           Font.replaceWithValue(Text.pool[63], new String[] { "<b>" + Client.s_FriendList[m_iChosenIndex].name + "</b>" }),
                           PopUpType.DIALOG, PopUpTitle.DIALOG, "DelFriend");
                     break;
                  case SEND_MESSAGE:
                     Close();
                     m_SendMessage.Show(Client.s_FriendList[m_iChosenIndex].name);
                     break;
                  default:
                     break;
                  }
               }
            });

            // Picks one of three menus per tap. Offline friends get quickAction3. Online friends
            // get quickAction when the table screen is current and the friend is not at a table,
            // and quickAction2 otherwise.
            FriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

               @Override
               public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                  // While the list is null the adapter shows one placeholder row, and a tap on it
                  // is ignored rather than indexing a null array.
                  if (Client.s_FriendList != null) {
                     // The row position is used directly as the array index, matching how getView
                     // reads Client.s_FriendList[pos].
                     m_iChosenIndex = pos;

                     // Flashes the tapped row before its menu opens.
                     Animation animation = Utils.GetFlashAnimation();
                     view.startAnimation(animation);

                     if (!Client.s_FriendList[m_iChosenIndex].isOnline) {
                        quickAction3.show(view);
                     } else if (Game.s_instance.getCurrentScreen().getClass().getSimpleName().equals("Screen_Table")
                           && Client.s_FriendList[m_iChosenIndex].section != Section.TABLE) {
                        quickAction.show(view);
                     } else {
                        quickAction2.show(view);
                     }
                  }
               }
            });

            TextView txtTitle = (TextView) m_dlgFriend.findViewById(R.id.txtFriendListTitle);
            // The starting title shows zero online out of zero. Show and notifyFriendListUpdated
            // replace these counts.
            txtTitle.setText(Text.pool[57] + " (0/0)");

            m_isShow = false;
         }
      });

      // If the setup runnable was posted, these run right after posting, not after the setup.
      m_Chat = chat;
      m_SendMessage = sendMessage;
      m_iChosenIndex = -1;
      m_State = FriendAction.NONE;
   }

   /**
    * m_isShow is set on the calling thread before the UI-thread work below runs.
    */
   public void Show() {
      m_isShow = true;
      Game.s_instance.runOnUiThread(new Runnable() {

         @Override
         public void run() {
            if (Client.s_FriendList != null) {
               TextView txtTitle = (TextView) m_dlgFriend.findViewById(R.id.txtFriendListTitle);
               // While the list is updating, the title carries a status label instead of counts.
               // Otherwise, with 3 of 10 friends online for example, the title label is followed
               // by " (3/10)".
               if (Client.s_FriendState != Client.FriendState.UPDATING) {
                  int number = 0;
                  for (FriendInfo friend : Client.s_FriendList) {
                     if (friend.isOnline) {
                        number++;
                     }
                  }

                  txtTitle.setText(Text.pool[57] + " ("
                        + number + "/"
                        + Client.s_FriendList.length
                        + ")");
               } else {
                  txtTitle.setText(Text.pool[57]
                        + " (" + Text.pool[46] + ")");
               }
            }

            // Copies the window's current attributes so only the width and height change, both set
            // to fill the screen.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(m_dlgFriend.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            // show() runs first, and the full-screen size and flag are then applied to the window
            // of the displayed dialog.
            m_dlgFriend.show();
            m_dlgFriend.getWindow().setAttributes(params);
            m_dlgFriend.getWindow().setFlags(
                  WindowManager.LayoutParams.FLAG_FULLSCREEN,
                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
         }
      });

      // Reopening the list drops any pending info state. This runs on the calling thread and may
      // come before the runnable above.
      m_State = FriendAction.NONE;
   }

   /**
    * Receives popup results and acts only on the two caller names this class uses. A null result
    * or any other caller passes both checks with no effect.
    */
   public void OnPopUpEnd(PopUpResult res) {
      if ((res != null) && (res.getCallerName() != null)
            && (res.getCallerName().equals("DelFriend"))) {
         // Only an OK choice sends the delete. Any other icon, or no icon, leaves the friend in
         // the list.
         if ((res.getChosenIcon() != null) && (res.getChosenIcon() == PopUpIcon.OK)) {
            Client.SendMessage(Protocol.REQUEST_DEL_FRIEND, new HashMap<String, Object>() {
               public static final long serialVersionUID = 1L;

               {
                  // The id comes from whichever friend is at m_iChosenIndex when the confirmation
                  // ends.
                  put("friendid", Client.s_FriendList[m_iChosenIndex].id);
               }
            });
         }
      }

      // When the friend-info status popup ends, whatever was chosen, the pending state is cleared.
      if ((res != null) && (res.getCallerName() != null)
            && (res.getCallerName().equals("GetFriendInfo"))) {
         m_State = FriendAction.NONE;
      }
   }

   /**
    * Does nothing unless the dialog is marked shown. cancel() also fires the cancel listener,
    * which clears m_isShow and m_State as well.
    */
   public void Close() {
      if (m_isShow) {
         m_dlgFriend.cancel();
         m_isShow = false;
      }
   }

   /**
    * Called when Client.s_FriendList or its state changes. It redraws rows through the existing
    * adapter and recounts the title, falling back to (0/0) when the list is null. It needs the
    * constructor's setup to have created the dialog already.
    */
   public void notifyFriendListUpdated() {
      Game.s_instance.runOnUiThread(new Runnable() {

         @Override
         public void run() {
            ListView FriendList = (ListView)
                  m_dlgFriend.findViewById(R.id.FriendList);

            FriendAdapter friendAdapter = (FriendAdapter) FriendList.getAdapter();
            // Makes the ListView read getCount and getView again, so a list that became null
            // shrinks to the single placeholder row.
            friendAdapter.notifyDataSetChanged();

            TextView txtTitle = (TextView) m_dlgFriend.findViewById(R.id.txtFriendListTitle);
            int online = 0;
            if (Client.s_FriendList != null) {
               for (FriendInfo friend : Client.s_FriendList) {
                  if (friend.isOnline) {
                     online++;
                  }
               }

               txtTitle.setText(Text.pool[57]
                     + " (" + online
                     + "/" + Client.s_FriendList.length + ")");
            } else {
               txtTitle.setText(Text.pool[57]
                     + " (0/0)");
            }
         }
      });
   }

   /**
    * Whether a friend-info request made from this dialog is still pending.
    */
   public static enum FriendAction {
      NONE, GET_FRIEND_INFO
   }

   /**
    * Reads Client.s_FriendList directly instead of holding a copy, so each redraw reflects the
    * current shared array.
    */
   public class FriendAdapter extends BaseAdapter {

      @Override
      public int getCount() {
         // A null list still gives one row, the placeholder drawn by getView. An empty array gives
         // none.
         return Client.s_FriendList == null ? 1 : Client.s_FriendList.length;
      }

      @Override
      public Object getItem(int index) {
         // Items are never fetched through the adapter. Click handling indexes Client.s_FriendList
         // by position instead.
         return null;
      }

      @Override
      public long getItemId(int position) {
         return 0;
      }

      @Override
      public View getView(int pos, View view, ViewGroup parent) {
         // Recycled rows are reused as they are, so both branches below reset the text size,
         // visibilities and background that the other branch may have changed.
         if (view == null) {
            LayoutInflater inflater = Game.s_instance
                  .getLayoutInflater();
            view = inflater.inflate(R.layout.friend_item, null);
         }

         TextView txtName = (TextView) view.findViewById(R.id.txtFriendName);
         TextView txtLocation = (TextView) view.findViewById(R.id.txtFriendLocation);
         ImageView img = (ImageView) view.findViewById(R.id.imgFriendStatus);

         // Placeholder row: a hint text in black, with the location hidden and the status icon and
         // background removed.
         if (Client.s_FriendList == null) {
            txtName.setTextSize(16);
            txtName.setText(Text.pool[58]);
            txtName.setTextColor(Color.BLACK);

            txtLocation.setVisibility(View.INVISIBLE);

            img.setVisibility(View.GONE);
            view.setBackgroundDrawable(null);
         } else {
            txtName.setTextSize(20);

            txtLocation.setVisibility(View.VISIBLE);

            img.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.button);

            // Name and emotion are read once. The emotion value selects the icon for online
            // friends.
            final String name = Client.s_FriendList[pos].name;
            // Default location label. It is kept while the list is updating and for any online
            // section the switch does not name.
            String location = Text.pool[52];
            final int emotion = Client.s_FriendList[pos].emotion;

            txtName.setText(name);

            // During an update every row shows the default label and a refresh icon, whatever the
            // friend's status.
            if (Client.s_FriendState == Client.FriendState.UPDATING) {
               txtLocation.setText(location);
               img.setImageResource(R.drawable.refresh);
            } else {
               if (Client.s_FriendList[pos].isOnline) {
                  switch (Client.s_FriendList[pos].section) {
                  case HALL:
                     location = Text.pool[53];
                     break;
                  case ROOM:
                     String room;
                     // The hundreds digit of sectionID picks the room label. Values 0 to 4 map to
                     // five labels, and anything else maps to a sixth. For example, sectionID 312
                     // gives 3 and the label at pool index 460.
                     if (Client.s_FriendList[pos].sectionID / 100 == 0) {
                        room = Text.pool[425];
                     } else if (Client.s_FriendList[pos].sectionID / 100 == 1) {
                        room = Text.pool[458];
                     } else if (Client.s_FriendList[pos].sectionID / 100 == 2) {
                        room = Text.pool[459];
                     } else if (Client.s_FriendList[pos].sectionID / 100 == 3) {
                        room = Text.pool[460];
                     } else if (Client.s_FriendList[pos].sectionID / 100 == 4) {
                        room = Text.pool[461];
                     } else {
                        room = Text.pool[462];
                     }

                     location = Text.pool[45] + " " + room;
                     break;
                  case TABLE:
                     // Uses the same room mapping as the ROOM case.
                     if (Client.s_FriendList[pos].sectionID / 100 == 0) {
                        room = Text.pool[425];
                     } else if (Client.s_FriendList[pos].sectionID / 100 == 1) {
                        room = Text.pool[458];
                     } else if (Client.s_FriendList[pos].sectionID / 100 == 2) {
                        room = Text.pool[459];
                     } else if (Client.s_FriendList[pos].sectionID / 100 == 3) {
                        room = Text.pool[460];
                     } else if (Client.s_FriendList[pos].sectionID / 100 == 4) {
                        room = Text.pool[461];
                     } else {
                        room = Text.pool[462];
                     }

                     // Table numbers are shown starting from 1
                     int table = Client.s_FriendList[pos].sectionID % 100 + 1;
                     // For sectionID 312 this gives the room label for 3, then the table label and
                     // 12 + 1 = 13.
                     location = Text.pool[45] + " " + room + " " + Text.pool[55] + " " + table;
                     break;
                  case REPLAYTUBE:
                     location = Text.pool[366];
                     break;
                  case EDIT_INFO:
                     location = Text.pool[54];
                     break;
                  case SHOP:
                     location = Text.pool[473];
                     break;
                  default:
                     break;
                  }

                  // Online friends show an icon that Chat.GetEmotionDrawable picks from their
                  // emotion value.
                  img.setImageDrawable(Chat.GetEmotionDrawable(emotion));
               } else {
                  // Offline friends get the offline label and icon, whatever their section.
                  location = Text.pool[56];

                  img.setImageResource(R.drawable.user_offline);
               }

               // Set after the branch so whichever label was chosen, the default included, is
               // shown.
               txtLocation.setText(location);
            }
         }

         // Returns the inflated or recycled row after it has been filled in.
         return view;
      }
   }
}
