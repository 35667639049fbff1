package vn.com.welvorio.CC;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import java.util.HashMap;

import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Input;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.FriendInfo;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineCapsizeGame extends OnlineScreen {
    public enum CapsizeState implements Screen.State {
        NULL,
        GET_INFO,
        PLAYING,
        MOVE_PIECE,
        FLIP_CAPTURED_PIECE,
        SHOW_CAPSIZED_PIECE,
        FLIP_PIECE,
        SHOW_RESULT,
        WAIT_FOR_END_GAME
    }

    // region Variables
    public Cons.PosInTable m_MyPos;
    private Cons.Turn m_Turn;

    private Dialog m_dlgEmotion;
    private QuickAction m_QuickAction;
    private View m_OnlineGameView;
    private CapsizeState m_CapsizeState;

    private int m_iOppID;
    private int cursorX, cursorY;
    private int top, left, squareWidth, squareHeight;
    // endregion

    // region Popup
    private void get_quickAction(final View v, final String name, final int id) {
        m_QuickAction = new QuickAction(m_OnlineGameView.getContext(), 1);
        // Another player gets chat and, if they are not already a friend, add friend. The user's
        // own entry gets emotion, but only when seated, not as an observer.
        if (!Client.s_ThisUser.m_Info.Username.equals(name)) {
            m_QuickAction.addActionItem(new ActionItem(Screen_Table.PlayerAction.CHAT.ordinal(),
                    Text.pool[59], Game.s_instance.getResources().getDrawable(R.drawable.chat_friend)));

            FriendInfo[] friendlist = Client.s_FriendList;
            boolean is_friend = false;
            // A null friend list counts as having no friends, so add friend is offered.
            if (friendlist != null) {
                for (int i = 0; i < friendlist.length; i++) {
                    if (id == friendlist[i].id) {
                        is_friend = true;
                        break;
                    }
                }
            }
            if (!is_friend) {
                String add_friend = Text.pool[61];
                m_QuickAction.addActionItem(new ActionItem(Screen_Table.PlayerAction.ADD_FRIEND.ordinal(),
                        add_friend, Game.s_instance.getResources().getDrawable(R.drawable.add_friend)));
            }
        } else if (Client.s_ThisUser.m_Info.Username.equals(name) && m_MyPos != Cons.PosInTable.OBSERVERS) {
            m_QuickAction.addActionItem(new ActionItem(Screen_Table.PlayerAction.EMOTION.ordinal(),
                    Text.pool[191], Game.s_instance.getResources().getDrawable(R.drawable.popo67)));
        }

        m_QuickAction.addActionItem(new ActionItem(Screen_Table.PlayerAction.INFO.ordinal(),
                Text.pool[62],
                Game.s_instance.getResources().getDrawable(R.drawable.user_online)));

        // Kick is offered only to the host, and never against the current opponent or the host's
        // own entry. Only observers can be kicked.
        if (m_MyPos == Cons.PosInTable.HOST && id != m_iOppID && !Client.s_ThisUser.m_Info.Username.equals(name)){
            m_QuickAction.addActionItem(new ActionItem(Screen_Table.PlayerAction.KICK.ordinal(),
                    Text.pool[174], Game.s_instance.getResources().getDrawable(R.drawable.del_friend)));
        }

        m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int position, int SubmitID) {
                // SubmitID is the PlayerAction ordinal given to each ActionItem, so reordering
                // that enum changes which action a menu item runs.
                Screen_Table.PlayerAction eAction = Screen_Table.PlayerAction.values()[SubmitID];
                switch (eAction) {
                    case INFO:
                        // Marks the pending GET_PLAYER_INFO reply as a request for a player's info
                        // before the status popup and the request go out.
                        m_isPlayerInfo = true;
                        Game.s_instance.ShowPopUp(null, Font.replaceWithValue(
                                Text.pool[65], new String[]{name}),
                                PopUpType.SHOW_STATUS, null,
                                "GetPlayerInTableInfo"
                        );
                        Client.SendMessage(Protocol.GET_PLAYER_INFO, new HashMap<String, Object>() {
                            public static final long serialVersionUID = 1L;
                            {
                                put("userid", id);
                            }
                        });
                        break;
                    case CHAT:
                        m_Chat.Show(name);
                        break;
                    case KICK:
                        Client.SendMessage(Protocol.REQUEST_KICK, new HashMap<String, Object>() {
                            public static final long serialVersionUID = 1L;
                            {
                                put("userid", id);
                            }
                        });
                        break;
                    case EMOTION:
                        // The dialog is built on the UI thread because this click may arrive on
                        // another thread.
                        Game.s_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_dlgEmotion = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
                                m_dlgEmotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                m_dlgEmotion.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                m_dlgEmotion.setContentView(R.layout.emotion);

                                GridView gridView = (GridView) m_dlgEmotion.findViewById(R.id.gridView1);
                                // Emotion labels run "#1" to "#48". The grid position (0 to 47) is
                                // sent as the emotion, not the label.
                                String[] smileyText = new String[48];
                                for (int i = 0; i < 48; i++) {
                                    smileyText[i] = "#" + (i + 1);
                                }
                                gridView.setAdapter(new Chat.ImageAdapter(Game.s_instance, smileyText));
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                                        Client.SendMessage(Protocol.REQUEST_CHANGE_EMOTION, new HashMap<String, Object>() {
                                            public static final long serialVersionUID = 1L;
                                            {
                                                put("emotion", position);
                                            }
                                        });

                                        // The dialog closes after one pick, so each opening sends
                                        // at most one emotion.
                                        m_dlgEmotion.cancel();
                                    }
                                });

                                m_dlgEmotion.show();
                            }
                        });

                        break;
                    case ADD_FRIEND:
                        // A second request to the same player is refused with an error popup until
                        // id_of_add_friend changes.
                        if (id_of_add_friend == id) {
                            Game.s_instance.ShowPopUp(Text.pool[61], Text.pool[496], PopUpType.SHOW_INFO, PopUpTitle.ERROR, "cancel");
                            return;
                        }
                        id_of_add_friend = id;
                        Game.s_instance.ShowPopUp(Text.pool[61], Font.replaceWithValue(Text.pool[194], new String[]{name}), PopUpType.SHOW_INFO, PopUpTitle.INFO, "waitingfeedback");
                        // The info popup is shown and the thread pauses for a second before the
                        // request is sent. This blocks whichever thread delivers the click.
                        Utils.Sleep(1000);

                        Client.SendMessage(Protocol.REQUEST_ADD_FRIEND, new HashMap<String, Object>() {
                            public static final long serialVersionUID = 1L;

                            {
                                put("friendid", id);
                                put("friendname", name);
                            }
                        });
                        break;
                }
            }
        });
        m_QuickAction.show(v);
    }
    // endregion

    // region Events Handler
    @Override
    public void OnTouch(Input.TouchEvent touchEvent) {
        // The base screen handles the touch first, so observers and players waiting for their turn
        // still get its handling before the return below.
        super.OnTouch(touchEvent);
        // Only a seated player may move, and only on their own turn
        if (m_MyPos == Cons.PosInTable.OBSERVERS
                || (m_Turn == Cons.Turn.HOST && m_MyPos != Cons.PosInTable.HOST)
                || (m_Turn == Cons.Turn.OPP && m_MyPos != Cons.PosInTable.OPP))
            return;

        // Moves are taken only in the PLAYING state. While pieces move, flip or capsize, or a
        // result is showing, touches do nothing.
        if (m_CapsizeState == CapsizeState.PLAYING) {
            // Only type 1 events pick a square. Other touch types change no cursor.
            if (touchEvent.type == 1) {
                // Touch points are rounded to the nearest grid intersection: adding half a square
                // before dividing snaps to it. With left 40 and squareWidth 60, x 95 gives
                // (95-40+30)/60 = 1, while x 65 gives column 0.
                int c = (touchEvent.x - left + squareWidth / 2) / squareWidth;
                int r = (touchEvent.y - top + squareHeight / 2) / squareHeight;
                // Only columns 0..8 and rows 0..9 are accepted, so a touch outside that grid is
                // ignored but still clears the pending event below. Integer division truncates
                // toward zero, so a touch up to half a square left of or above the grid still maps
                // to 0.
                if (c >= 0 && r >= 0 && c <= 8 && r <= 9) {
                    cursorX = c;
                    cursorY = r;

                    clickSquare();
                }
                // The touch is cleared after a type 1 event whether or not it hit the board, so it
                // is not handled a second time.
                m_TouchEvent = null;
            }
        }
    }
    // endregion
}
