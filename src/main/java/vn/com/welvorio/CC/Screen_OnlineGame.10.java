package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import java.util.HashMap;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineGame extends OnlineScreen {

	/**
	 * Records board changes as a stack of shorts. Each changed cell is a triple (old value, cell
	 * index, turn tag), and each recorded move ends with the pair (cursorY, cursorX), so the top
	 * of the stack is always a cursorX.
	 */
	class Undo {
		private int curX, curY;
		private byte[] rsData;
		private final int SIZE = 512;

		private boolean flag = false;

		private int count = -1;

		private short MAX_BUFFSIZE = 256;
		private short buffer[];

		/**
		 * Turn tag for the next recorded move. It alternates 46 and 54, because 100 - 46 = 54.
		 */
		private byte turn = 46;

		public Undo() {

			buffer = new short[MAX_BUFFSIZE];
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

		/**
		 * The first call after construction or refresh() only stores a 512-byte snapshot and
		 * records nothing. Later calls push the old value of every cell that differs from the
		 * snapshot, then the cursor, then update the snapshot. _rsData must hold at least SIZE
		 * bytes.
		 */
		public void add(byte[] _rsData, int cursorX, int cursorY) {

			if (rsData != null) {
				// check if there is a change on rsData
				for (short i = 0; i < SIZE; i++) {
					// Grow while at least 5 free slots remain. For example, count 252 with
					// capacity 256 gives 257 > 256, so capacity grows to 306 before the next
					// triple is written.
					if (count + 5 > MAX_BUFFSIZE)
						inc_buff();
					if (_rsData[i] != rsData[i]) {
						buffer[++count] = rsData[i];
						buffer[++count] = i;
						buffer[++count] = turn;
					}
				}
				if (count + 5 > MAX_BUFFSIZE)
					inc_buff();
				// The cursor is cast to byte, so coordinates outside -128..127 are not restored
				// exactly.
				buffer[++count] = (byte) cursorY;
				buffer[++count] = (byte) cursorX;

				System.arraycopy(_rsData, 0, rsData, 0, SIZE);

				turn = (byte) (100 - turn);
			} else {
				rsData = new byte[SIZE];
				System.arraycopy(_rsData, 0, rsData, 0, SIZE);
				count = -1;
			}
			System.out.println("done");
		}

		/**
		 * Grows capacity by 50 and keeps the existing entries.
		 */
		public void inc_buff() {
			short[] new_buffer = new short[MAX_BUFFSIZE + 50];
			System.arraycopy(buffer, 0, new_buffer, 0, MAX_BUFFSIZE);
			MAX_BUFFSIZE += 50;
			buffer = new_buffer;
		}

		/**
		 * Pops the last recorded move into sqr and leaves the stack unchanged when it is empty.
		 * The cursor pair is read first because it sits above that move's triples.
		 */
		public void undo(byte[] sqr) {
			if (count > -1) {

				// store the position
				curX = buffer[count];
				curY = buffer[count - 1];
				count -= 2;
				// Only triples tagged with the last move's turn (100 - turn) belong to that move.
				// Popping stops at the first other tag.
				while (count > -1 && buffer[count] == 100 - turn) {
					rsData[buffer[count - 1]] = (byte) buffer[count - 2];
					count -= 3;
				}
				System.arraycopy(rsData, 0, sqr, 0, SIZE);
				turn = (byte) (100 - turn);
				// Set after the copy, so only the stored snapshot gets this value, not sqr.
				rsData[0] = 1;

				// set position
				reset();
				// These are the enclosing screen's cursor fields, since Undo is an inner class.
				cursorX = curX;
				cursorY = curY;
				cursorX2 = curX;
				cursorY2 = curY;

			}
		}

		/**
		 * Returns to the state after construction, so the next add() takes a fresh snapshot.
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

	private Undo undo;

	public boolean m_isShow;

	enum OnlineGameState implements Screen.State {
		NONE
	}

	private Dialog m_dlgEmotion, m_dlgResult, m_dlgVote, m_List_User;
	public boolean m_HasbeenKicked;
	public Cons.PosInTable m_MyPos;
	private QuickAction m_QuickAction;
	private int m_iHostID, m_iOppID;
	private String m_strHostName, m_strOppName;
	private int cursorX, cursorY, cursorX2, cursorY2;
	private static byte[] rsData;
	private int[] useridlist;
	private String[] usernamelist;
	private int[] useremotionlist;
	private int[] userlevellist;
	private int width, height;

	/**
	 * All three exits (back, OK, Cancel) do the same follow-up. A pending kick replays
	 * m_DelayedMessage on the current screen; otherwise the table screen is loaded.
	 */
	private void ShowVoteDialog() {
		m_dlgVote = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		m_dlgVote.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dlgVote.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		Rect displayRectangle = new Rect();

		Window window = Game.s_instance.getWindow();

		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		m_dlgVote.setContentView(R.layout.vote);
		m_dlgVote.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				m_dlgVote.dismiss();
				if (m_HasbeenKicked) {
					m_HasbeenKicked = false;
					((OnlineScreen) Game.s_instance.getCurrentScreen())
							.HandleMessage(m_DelayedMessage);
				} else {
					Screen_Loading loadingScreen2 = new Screen_Loading();
					loadingScreen2.initLoading(Cons.SCREEN.TABLE, false);
					Game.s_instance.setScreen(loadingScreen2);
				}
			}
		});
		TextView txtVoteTitle = (TextView) m_dlgVote.findViewById(R.id.txtTitle);
		txtVoteTitle.setText(Text.pool[129]);
		TextView txtVoteMsg = (TextView) m_dlgVote.findViewById(R.id.txtInfo);
		// The host sees the opponent's name, and everyone else sees the host's.
		txtVoteMsg
				.setText(Html.fromHtml(m_MyPos == Cons.PosInTable.HOST ? Font.replaceWithValue(Text.pool[128],
						new String[] { m_strOppName }) : Font
						.replaceWithValue(Text.pool[128],
								new String[] { m_strHostName })));
		Button btnOK = (Button) m_dlgVote.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RatingBar rtVote = (RatingBar) m_dlgVote
						.findViewById(R.id.rtVote);
				// A rating that rounds to 0 sends nothing. The host rates the opponent, and others
				// rate the host.
				final int vote = Math.round(rtVote.getRating());
				if (vote != 0)
					Client.SendMessage(Protocol.RATE,
							new HashMap<String, Object>() {

								public static final long serialVersionUID = 1L;

								{
									put("userid",
											m_MyPos == Cons.PosInTable.HOST ? m_iOppID
													: m_iHostID);
									put("rating", vote);
								}
							});
				m_dlgVote.dismiss();
				if (m_HasbeenKicked) {
					m_HasbeenKicked = false;
					((OnlineScreen) Game.s_instance.getCurrentScreen())
							.HandleMessage(m_DelayedMessage);
				} else {
					Screen_Loading loadingScreen2 = new Screen_Loading();
					loadingScreen2.initLoading(Cons.SCREEN.TABLE, false);
					Game.s_instance.setScreen(loadingScreen2);
				}
			}
		});
		Button btnCancel = (Button) m_dlgVote.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_dlgVote.dismiss();
				if (m_HasbeenKicked) {
					m_HasbeenKicked = false;
					((OnlineScreen) Game.s_instance.getCurrentScreen())
							.HandleMessage(m_DelayedMessage);
				} else {
					Screen_Loading loadingScreen2 = new Screen_Loading();
					loadingScreen2.initLoading(Cons.SCREEN.TABLE, false);
					Game.s_instance.setScreen(loadingScreen2);
				}
			}
		});
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copies attributes from m_dlgResult, so the result dialog must already exist.
		lp.copyFrom(m_dlgResult.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		m_dlgVote.show();
		// Attributes are applied after show() so that the full width and bottom gravity take
		// effect on the shown window.
		m_dlgVote.getWindow().setAttributes(lp);
		m_dlgVote.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_dlgVote.getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void EndMessage() {
		Game.s_instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LinearLayout msgLayout = (LinearLayout) Game.s_instance
						.findViewById(R.id.MessageLayout);
				if (msgLayout != null)
					msgLayout.setVisibility(View.GONE);
			}
		});
	}

	public class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list still yields one row, which shows the placeholder text with no level or
			// emotion.
			return useridlist == null ? 1 : useridlist.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = Game.s_instance.getLayoutInflater().inflate(
						R.layout.user_item, null);
			}
			TextView txt_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			TextView txt_userlevel = (TextView) convertView
					.findViewById(R.id.tv_userlevel);
			ImageView img_emotion = (ImageView) convertView
					.findViewById(R.id.imgPlayerStatus);
			ImageView img_level = (ImageView) convertView
					.findViewById(R.id.img_Level);
			if (useridlist == null) {
				convertView.setBackgroundDrawable(null);
				txt_username.setText(Text.pool[46]);
				txt_username.setTextColor(Color.BLACK);
				txt_userlevel.setVisibility(View.GONE);
				img_emotion.setVisibility(View.GONE);
				img_level.setVisibility(View.GONE);
			} else {
				convertView.setBackgroundResource(R.drawable.button);
				// The name, emotion and level arrays are indexed in parallel with useridlist and
				// must be at least as long.
				txt_username.setText(usernamelist[position]);
				txt_username.setTextColor(Color.WHITE);
				img_emotion.setVisibility(View.VISIBLE);
				img_emotion.setImageDrawable(Chat
						.GetEmotionDrawable(useremotionlist[position]));
				txt_userlevel.setVisibility(View.VISIBLE);
				txt_userlevel
						.setText(Utils.GetLevelTitle(userlevellist[position]));
				img_level.setVisibility(View.VISIBLE);
				img_level.setBackgroundResource(Utils
						.GetLevelImageResourceId(userlevellist[position], ""));
			}
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return position >= usernamelist.length ? null : usernamelist[position];
		}

		@Override
		public long getItemId(int position) {
			return position >= useridlist.length ? -1 : useridlist[position];
		}

	}

	@Override
	public void CloseDialog() {
		// Dialogs are touched only on the UI thread, and each one is closed only if it exists and
		// is showing.
		Game.s_instance.runOnUiThread(new Runnable() {

			@Override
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
				if(m_SendMessage != null && m_SendMessage.m_isShow)
					m_SendMessage.Close();
			}
		});
	}

}
