package vn.com.welvorio.CC;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Screen;

public class Screen_OnlineCapsizeGame extends OnlineScreen {

    enum OnlineGameState implements Screen.State {
        NONE
    }

    // --- State
    public enum CapsizeState implements Screen.State {
        NULL,
        GET_INFO, PLAYING, MOVE_PIECE, FLIP_CAPTURED_PIECE, SHOW_CAPSIZED_PIECE, FLIP_PIECE, SHOW_RESULT, WAIT_FOR_END_GAME,

    }

    // --- Screen
    private Undo undo;

    private Dialog m_dlgResult;

    private Dialog m_dlgVote;

    private Dialog m_dlgEmotion;

    private QuickAction m_QuickAction;

    // --- Data
    private Dialog m_List_User;
    private int cursorX, cursorY, cursorX2, cursorY2;

    private int[] useremotionlist;
    private int[] useridlist;
    private String[] usernamelist;
    private int[] userlevellist;



    public boolean m_isShow;


    private static byte[] rsData;

    public void CloseDialog() {
        // Dialogs and popups are dismissed on the UI thread, because Android views may only be
        // touched from the thread that created them.
        Game.s_instance.runOnUiThread(new Runnable() {
            public void run() {

                if (m_dlgResult != null && m_dlgResult.isShowing())
                    m_dlgResult.dismiss();

                if (m_dlgVote != null && m_dlgVote.isShowing())
                    m_dlgVote.dismiss();


                if (m_dlgEmotion != null && m_dlgEmotion.isShowing())
                    m_dlgEmotion.dismiss();

                if (m_List_User != null && m_List_User.isShowing())
                    m_List_User.dismiss();

                if (m_QuickAction != null)
                    m_QuickAction.dismiss();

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

    class Undo {
        private int curX;
        private int curY;
        private final int SIZE = 512;
        private byte[] rsData;
        private boolean flag = false;
        private int count = -1;
        private short MAX_BUFFSIZE = 256;
        private short[] buffer = new short[MAX_BUFFSIZE];
        private byte turn = 46;

        public Undo() {
            for (int i = 0; i < MAX_BUFFSIZE; i++)
                buffer[i] = -1;
        }

        public void set_flag() {
            flag = true;
        }

        public boolean get_flag() {
            return flag;
        }

        public void clear_flag() {
            flag = false;
        }

        // this method is to append data to buffer which is used for undo
        // data is the current board data, X, Y is the cursor position to restore
        public void add(byte data[], int X, int Y) {
            // The first call only snapshots the board and records nothing. Each later call records
            // one turn: an (old value, index, turn) triple for every byte that differs from the
            // snapshot, then Y and X on top, so undo pops X first.
            if (rsData != null) {
                for (short i = 0; i < SIZE; i++) {
                    // Growing whenever fewer than five slots remain leaves room for the three
                    // writes of a triple and the two cursor writes that follow.
                    if (count + 5 > MAX_BUFFSIZE)
                        inc_buff();
                    if (data[i] != rsData[i]) {
                        // Board bytes and indices 0..511 are stored in shorts, so a recorded old
                        // value is never confused with index bits.
                        buffer[++count] = rsData[i];
                        buffer[++count] = i;
                        buffer[++count] = turn;
                    }
                }
                if (count + 5 > MAX_BUFFSIZE)
                    inc_buff();
                // Cursor values pass through a byte cast, so anything above 127 comes back
                // negative on undo.
                buffer[++count] = (byte) Y;
                buffer[++count] = (byte) X;
                // The snapshot becomes the new baseline, so the next call records only what
                // changed during the following turn.
                System.arraycopy(data, 0, rsData, 0, SIZE);
                // The turn marker alternates between 46 and 54 (100 - 46), which lets undo tell
                // where one turn's triples end and the previous turn's begin.
                turn = (byte) (100 - turn);
            } else {
                rsData = new byte[SIZE];
                System.arraycopy(data, 0, rsData, 0, SIZE);
                count = -1;
            }
            System.out.println("done");
        }

        // method to increase the maximum buffer size
        public void inc_buff() {
            // Grows by a fixed 50 slots. For example, 256 becomes 306, and then 356.
            short[] new_buffer = new short[MAX_BUFFSIZE + 50];
            System.arraycopy(buffer, 0, new_buffer, 0, MAX_BUFFSIZE);
            MAX_BUFFSIZE += 50;
            buffer = new_buffer;
        }

        // method for undo
        public void undo(byte sqr[]) {
            // With count at -1 nothing has been recorded yet, so undo does nothing.
            if (count > -1) {
                curX = buffer[count];
                curY = buffer[count - 1];
                count -= 2;

                // restore the (old value, index, turn) entries recorded
                // for the previous turn
                while (count > -1 && buffer[count] == (100 - turn)) {
                    // Each triple is read as marker at count, index at count - 1 and old value at
                    // count - 2.
                    rsData[buffer[count - 1]] = (byte) buffer[count - 2];
                    count -= 3;
                }
                System.arraycopy(rsData, 0, sqr, 0, SIZE);
                // Flipping turn back means the next undo matches the markers of the turn before
                // this one.
                turn = (byte) (100 - turn);
                rsData[0] = 1;
                reset();
                cursorX = curX;
                cursorY = curY;
                cursorX2 = curX;
                cursorY2 = curY;
            }
        }

        /**
         * Returns everything to the constructor state and drops the snapshot, so the next add
         * starts a fresh baseline and no undo history is kept.
         */
        public void refresh() {
            flag = false;
            count = -1;
            MAX_BUFFSIZE = 256;
            buffer = new short[MAX_BUFFSIZE];
            turn = 46;
            for (int i = 0; i < MAX_BUFFSIZE; i++)
                buffer[i] = -1;
            rsData = null;

        }
    }

    public class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // When no user list is loaded, one placeholder row is reported so the list shows a
            // message instead of being empty.
            return (useridlist == null) ? 1 : useridlist.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = Game.s_instance.getLayoutInflater().inflate(
                        R.layout.user_item, null);

            TextView txt_username = (TextView) convertView
                    .findViewById(R.id.tv_username);
            TextView txt_userlevel = (TextView) convertView
                    .findViewById(R.id.tv_userlevel);
            ImageView img_emotion = (ImageView) convertView
                    .findViewById(R.id.imgPlayerStatus);
            ImageView img_level = (ImageView) convertView
                    .findViewById(R.id.img_Level);

            // Recycled views may come from either branch, so each branch sets background, colour
            // and visibility for every child.
            if (useridlist == null) {
                convertView.setBackgroundDrawable(null);
                txt_username.setText(Text.pool[46]);
                txt_username.setTextColor(Color.BLACK);
                txt_userlevel.setVisibility(View.GONE);
                img_emotion.setVisibility(View.GONE);
                img_level.setVisibility(View.GONE);

            } else {
                convertView.setBackgroundResource(R.drawable.button);
                txt_username.setText(usernamelist[position]);
                txt_username.setTextColor(Color.WHITE);
                img_emotion.setVisibility(View.VISIBLE);
                img_emotion.setImageDrawable(Chat
                        .GetEmotionDrawable(useremotionlist[position]));
                txt_userlevel.setVisibility(View.VISIBLE);
                txt_userlevel.setText(Utils
                        .GetLevelTitle(userlevellist[position]));
                img_level.setVisibility(View.VISIBLE);
                img_level.setBackgroundResource(Utils
                        .GetLevelImageResourceId(userlevellist[position],""));
            }
            return convertView;
        }

        public Object getItem(int position) {
            return (position >= usernamelist.length) ? null : usernamelist[position];
        }

        public long getItemId(int position) {
            return (position >= useridlist.length) ? -1 : useridlist[position];
        }
    }

}
