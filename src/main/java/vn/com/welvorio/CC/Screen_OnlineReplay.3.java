package vn.com.welvorio.CC;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Sound;

public class Screen_OnlineReplay extends OnlineScreen implements Cons {
	private Sound m_sndNewGame;
	private	Sound	m_sndSelect	;
	private  	Sound	m_sndMove;
	private Dialog m_dlgPostComment;
	private Dialog m_dlgEmotion;
	/**
	 * Turns "#N" tokens (N from 1 to 47) into a one-character "#" span carrying emotion image N-1;
	 * any other text is copied as is. State 0 is plain text, 1 follows a '#', 2 holds a first
	 * digit.
	 */
	private SpannableStringBuilder AddEmotion(String string) {
		int state = 0;
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		for (int i = 0; i < string.length(); i++) {
			char ch = string.charAt(i);
			switch (state) {
				case 0:
					if (ch == '#') {
						// A '#' as the very last character stays literal text, since no digit can
						// follow it.
						if (i + 1 == string.length())
							ssb.append(ch);
						else
							state = 1;
					} else {
						ssb.append(ch);
					}
					break;
				case 1:
					if (ch >= '1' && ch <= '9') {
						// A digit with more input after it waits in state 2, which reads the
						// second digit from string.charAt(i - 1).
						if (i+1 < string.length()) {
							state = 2;
						} else {
							int a = Integer.parseInt(new StringBuilder().append(ch).toString());
							int start = ssb.length();
							ssb.append("#");
							Drawable d = (Chat.GetEmotionDrawable(a-1));
							ssb.setSpan(new ImageSpan(d), start, start+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					} else if (ch == '#') {
						ssb.append(ch);
					} else {
						ssb.append("#" + ch);
						state = 0;
					}
					break;
				case 2:
					if (ch >= '0' && ch <= '9') {
						String st = new StringBuilder().append(string.charAt(i - 1)).append(ch).toString();
						int a = Integer.parseInt(st);
						// Two digits form the number only below 48, so "#12" is image index 11,
						// while "#48" and "#99" stay text.
						if (a < 48) {
							int start = ssb.length();
							ssb.append("#");
							Drawable d = (Chat.GetEmotionDrawable(a -1));
							ssb.setSpan(new ImageSpan(d), start, start+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							ssb.append(new StringBuilder().append('#').append(st).toString());
						}
						state = 0;
					} else {
						int a = Integer.parseInt(new StringBuilder()
								.append(string.charAt(i - 1)).toString());
						int start = ssb.length();
						ssb.append("#");
						Drawable d = (Chat.GetEmotionDrawable(a-1));
						ssb.setSpan(new ImageSpan(d), start, start+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The closing '#' may open the next token, so "#3#4" yields two images.
						if (ch == '#') {
							if (i + 1 == string.length())
								ssb.append(ch);
							else
								state = 1;
						} else {
							ssb.append(ch);
							state = 0;
						}
					}
					break;
				default:
					break;
			}
		}
		return ssb;
	}
	private void initSound()
	{
		m_sndNewGame = (Sound)Assets.pool[28];
		m_sndSelect	= (Sound)Assets.pool[29];
		m_sndMove	= (Sound)Assets.pool[27];
	}
	/** Show emotion list  */
	public void ShowEmotionList() {
		Game.s_instance.runOnUiThread(new Runnable() {
			public void run() {
				m_dlgEmotion	= new Dialog(Game.s_instance,R.style.DialogSlideAnim);
				m_dlgEmotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_dlgEmotion.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				m_dlgEmotion.setContentView(R.layout.emotion);
				GridView gridView = (GridView) m_dlgEmotion.findViewById(R.id.gridView1);
				// The grid shows the labels "#1" to "#48", and a click appends the tapped label to
				// the comment field, where it is later read back as a token.
				final String[] mThumbIds = new String[48];
				for (int j=0; j< mThumbIds.length; j++) {
					mThumbIds[j] = "#" + (j+1);
				}
				gridView.setAdapter(new Chat.ImageAdapter(Game.s_instance, mThumbIds));
				gridView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						final TextView emotionItem = ((TextView) v.findViewById(R.id.grid_item_label));
						Game.s_instance.runOnUiThread(new Runnable() {
							public void run() {
								EditText edtContent = (EditText) m_dlgPostComment.findViewById(R.id.editContent);
								edtContent.append(emotionItem.getText());
							}
						});
					}
				});



				m_dlgEmotion.show();
			}
		});
	}
}
