/*
 * Runs an in-game chat panel: a dialog holding a styled message log, a recipient field, a content
 * field and an emoticon picker. The constructor builds the dialog on the UI thread, and Show opens
 * it. Sending by the Done key or the Send button goes through SendChat, which sends a request
 * through Client, then hands a local IMessage echo to the current OnlineScreen. Incoming text
 * reaches AddMessage, which styles it and appends it to the shared m_stChatLog, trimming older
 * lines past about 7000 characters. AddEmotion turns "#N" codes into image spans from the static
 * emoticon tables. Callers may run on any thread, and every view change is posted through
 * runOnUiThread.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.HashMap;

import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.LinkTouchMovementMethod;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.TouchableSpan;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * Holds one chat dialog and its history. m_dlgChat, the views and m_stChatLog stay null until the
 * constructor's posted runnable has run, so Show, Close and AddMessage depend on that runnable
 * having run first.
 */
public class Chat implements Cons {
	private ScrollView scroller;
	private LinearLayout chat_layout;
	private ImageView extra_ChatLog;
	/**
	 * Minimum height of the collapsed chat layout. It is the sum of three view heights read when
	 * the dialog is built, and it is restored every time the log is collapsed.
	 */
	private int height_chat_layout;
	/**
	 * True while the enlarged log view is open. In that state sending a message leaves the dialog
	 * open, and in the collapsed state sending closes it.
	 */
	public boolean is_extra;

	/**
	 * Set to true by Show before its UI work is posted, and cleared by cancel, by Close and by a
	 * send made while collapsed. AddMessage and TrimChatLog refresh the TextView only while this
	 * is true.
	 */
	public boolean m_isShow;
	private Dialog m_dlgChat = null;
	private Dialog m_dlgEmotion = null;
	/**
	 * The whole chat history, with colour, style, image and touch spans. AddMessage drops messages
	 * while it is null, which is the case until the constructor's UI runnable has run.
	 */
	private SpannableStringBuilder m_stChatLog = null;

	/**
	 * Number of emoticons. The drawable table, the ID table and the picker labels "#1" to "#48"
	 * all follow this count.
	 */
	static final int k_iSMILEY_NUM = 48;
	/**
	 * Index i holds the drawable drawn for the code "#(i+1)", so "#1" uses index 0 and "#48" uses
	 * index 47.
	 */
	private static Drawable[] s_emotionList = new Drawable[k_iSMILEY_NUM];

	/**
	 * Resource IDs in the same order as s_emotionList.
	 */
	private static int[] s_emotionIDList;

	static {
		// Runs when the class first loads, so Game.s_instance and its resources must already exist
		// by then.
		int index = 0;
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo02);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo05);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo10);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo14);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo15);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo18);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo19);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo20);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo21);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo22);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo24);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo25);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo27);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo28);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo29);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo30);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo32);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo33);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo37);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo38);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo44);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo45);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo48);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo49);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo50);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo51);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo52);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo53);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo56);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo57);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo58);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo60);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo61);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo64);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo67);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo69);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo70);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo71);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo72);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo73);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo74);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo76);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo77);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo79);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo80);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo82);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo83);
		s_emotionList[index++] = Game.s_instance.getResources().getDrawable(R.drawable.popo84);

		// ImageSpan sizes and draws a drawable by its bounds, so each emoticon gets its natural
		// size here. Without this a drawable would keep empty bounds and take no space in the
		// text.
		for (Drawable d : s_emotionList) {
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		// Filled in exactly the same order as s_emotionList so that an index means the same
		// emoticon in both tables.
		s_emotionIDList = new int[k_iSMILEY_NUM];
		index = 0;
		s_emotionIDList[index++] = R.drawable.popo02;
		s_emotionIDList[index++] = R.drawable.popo05;
		s_emotionIDList[index++] = R.drawable.popo10;
		s_emotionIDList[index++] = R.drawable.popo14;
		s_emotionIDList[index++] = R.drawable.popo15;
		s_emotionIDList[index++] = R.drawable.popo18;
		s_emotionIDList[index++] = R.drawable.popo19;
		s_emotionIDList[index++] = R.drawable.popo20;
		s_emotionIDList[index++] = R.drawable.popo21;
		s_emotionIDList[index++] = R.drawable.popo22;
		s_emotionIDList[index++] = R.drawable.popo24;
		s_emotionIDList[index++] = R.drawable.popo25;
		s_emotionIDList[index++] = R.drawable.popo27;
		s_emotionIDList[index++] = R.drawable.popo28;
		s_emotionIDList[index++] = R.drawable.popo29;
		s_emotionIDList[index++] = R.drawable.popo30;
		s_emotionIDList[index++] = R.drawable.popo32;
		s_emotionIDList[index++] = R.drawable.popo33;
		s_emotionIDList[index++] = R.drawable.popo37;
		s_emotionIDList[index++] = R.drawable.popo38;
		s_emotionIDList[index++] = R.drawable.popo44;
		s_emotionIDList[index++] = R.drawable.popo45;
		s_emotionIDList[index++] = R.drawable.popo48;
		s_emotionIDList[index++] = R.drawable.popo49;
		s_emotionIDList[index++] = R.drawable.popo50;
		s_emotionIDList[index++] = R.drawable.popo51;
		s_emotionIDList[index++] = R.drawable.popo52;
		s_emotionIDList[index++] = R.drawable.popo53;
		s_emotionIDList[index++] = R.drawable.popo56;
		s_emotionIDList[index++] = R.drawable.popo57;
		s_emotionIDList[index++] = R.drawable.popo58;
		s_emotionIDList[index++] = R.drawable.popo60;
		s_emotionIDList[index++] = R.drawable.popo61;
		s_emotionIDList[index++] = R.drawable.popo64;
		s_emotionIDList[index++] = R.drawable.popo67;
		s_emotionIDList[index++] = R.drawable.popo69;
		s_emotionIDList[index++] = R.drawable.popo70;
		s_emotionIDList[index++] = R.drawable.popo71;
		s_emotionIDList[index++] = R.drawable.popo72;
		s_emotionIDList[index++] = R.drawable.popo73;
		s_emotionIDList[index++] = R.drawable.popo74;
		s_emotionIDList[index++] = R.drawable.popo76;
		s_emotionIDList[index++] = R.drawable.popo77;
		s_emotionIDList[index++] = R.drawable.popo79;
		s_emotionIDList[index++] = R.drawable.popo80;
		s_emotionIDList[index++] = R.drawable.popo82;
		s_emotionIDList[index++] = R.drawable.popo83;
		s_emotionIDList[index++] = R.drawable.popo84;
	}

	/**
	 * A value of zero or more is an index into the emoticon table, from 0 to 47. A negative value
	 * is negated and passed to Download.GetAvatar, so -5 asks for GetAvatar(5). A value of 48 or
	 * more indexes past the end of the array.
	 */
	public static Drawable GetEmotionDrawable(int emotion) {
		return emotion >= 0 ? s_emotionList[emotion] : Download.GetAvatar(-emotion);
	}

	/**
	 * Returns the shared static array itself, which AddEmotion also reads.
	 */
	public static Drawable[] GetEmotionList() {
		return s_emotionList;
	}

	/**
	 * All construction is posted to the UI thread, so the fields are not ready when this
	 * constructor returns.
	 */
	public Chat() {
		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_dlgChat = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
				m_dlgChat.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_dlgChat.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				Rect displayRectangle = new Rect();
				Window window = Game.s_instance.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

				m_dlgChat.setContentView(R.layout.chat);
				final EditText editContent = (EditText) m_dlgChat.findViewById(R.id.editContent);
				final EditText editToName = (EditText) m_dlgChat.findViewById(R.id.editToName);
				// The recipient hint is chosen once, from the user's section at build time. A
				// section other than ROOM or TABLE leaves it without a hint.
				editContent.setHint(Text.pool[214]);
				if (Client.s_ThisUser.m_Section == Section.ROOM)
					editToName.setHint(Text.pool[212]);
				else if (Client.s_ThisUser.m_Section == Section.TABLE) {
					editToName.setHint(Text.pool[213]);
				}

				// The keyboard Done action follows the same send path as the Send button below.
				editContent.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							final String cont = editContent.getText().toString();
							// Removing all whitespace lets blank input such as "  \n" count as
							// empty and be ignored.
							String temp = cont.replaceAll("\\s", "");
							if (temp.length() != 0) {
								@SuppressWarnings("serial")
								IMessage msg = new IMessage() {
									@Override
									public IMessage newMessage() {
										return null;
									}

									@Override
									public void SetProtocol(Protocol p) {
									}

									@Override
									public void SetParam(HashMap<String, Object> params) {
									}

									@Override
									public Protocol GetProtocol() {
										// An empty recipient means public chat, and any recipient
										// text means private chat.
										return editToName.getText().toString().equals("") ? Protocol.PUBLIC_CHAT : Protocol.PRIVATE_CHAT;
									}

									@Override
									public HashMap<String, Object> GetParam() {
										final String toName = editToName.getText().toString();
										// A public echo carries the user's own name. A private
										// echo carries ">" plus the recipient, and AddMessage's
										// PRIVATE case strips that marker again when it sets the
										// reply target.
										return toName.equals("") ? new HashMap<String, Object>() {
											public static final long serialVersionUID = 1L;

											{
												put("fromname", Client.s_ThisUser.m_Info.Username);
												put("content", cont);
											}
										} : new HashMap<String, Object>() {
											public static final long serialVersionUID = 1L;

											{
												put("fromname", ">" + toName);
												put("content", cont);
											}
										};
									}
								};
								// SendChat reads both fields again and clears the content field,
								// so cont has to be captured before this call.
								Chat.this.SendChat();
								// With the log collapsed, a send closes the dialog. With it
								// expanded, the dialog stays open so the user can keep chatting.
								if (!is_extra) {
									m_isShow = false;
									// Private messages are always echoed. Public ones are not
									// echoed in EDIT_INFO, HALL or REPLAYTUBE, where SendChat does
									// not send public chat either. An exception from the cast or
									// from HandleMessage is swallowed here.
									if (msg
											.GetProtocol() != Protocol.PUBLIC_CHAT
											|| (Client.s_ThisUser.m_Section != Section.EDIT_INFO
													&& Client.s_ThisUser.m_Section != Section.HALL && Client.s_ThisUser.m_Section != Section.REPLAYTUBE))
										try {
											((OnlineScreen) Game.s_instance.getCurrentScreen()).HandleMessage(msg);
										} catch (Exception e) {
										}

									// The keyboard is hidden before the dialog is cancelled.
									m_dlgChat.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
									m_dlgChat.cancel();
								} else {
									if (msg
											.GetProtocol() != Protocol.PUBLIC_CHAT
											|| (Client.s_ThisUser.m_Section != Section.EDIT_INFO
													&& Client.s_ThisUser.m_Section != Section.HALL && Client.s_ThisUser.m_Section != Section.REPLAYTUBE))
										try {
											((OnlineScreen) Game.s_instance.getCurrentScreen()).HandleMessage(msg);
										} catch (Exception e) {
										}
								}

							}
						}
						// Returning false leaves the action unconsumed, so the editor still
						// applies its default handling.
						return false;
					}
				});

				// Runs for every cancel, whether from the back key, from Close or after a send. It
				// clears the typed text and the shown flag.
				m_dlgChat.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Game.s_instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								editContent.setText("");
							}
						});
						m_isShow = false;

					}
				});

				// Emotion button
				Button btnEmotion = (Button) m_dlgChat.findViewById(R.id.btnSmiley);
				btnEmotion.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						// Opens a separate emoticon dialog on top of the chat dialog.
						ShowEmotionList();
					}
				});

				// Send button
				Button btnSend = (Button) m_dlgChat.findViewById(R.id.btnSend);
				// Same flow as the Done key, except that an exception from the screen cast or from
				// HandleMessage is not caught here.
				btnSend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						final String cont = editContent.getText().toString();
						String temp = cont.replaceAll("\\s", "");
						if (temp.length() != 0) {
							@SuppressWarnings("serial")
							IMessage msg = new IMessage() {
								@Override
								public IMessage newMessage() {
									return null;
								}

								@Override
								public void SetProtocol(Protocol p) {
								}

								@Override
								public void SetParam(HashMap<String, Object> params) {
								}

								@Override
								public Protocol GetProtocol() {
									return editToName.getText().toString().equals("") ? Protocol.PUBLIC_CHAT : Protocol.PRIVATE_CHAT;
								}

								@Override
								public HashMap<String, Object> GetParam() {
									final String toName = editToName.getText().toString();
									return toName.equals("") ? new HashMap<String, Object>() {
										public static final long serialVersionUID = 1L;

										{
											put("fromname", Client.s_ThisUser.m_Info.Username);
											put("content", cont);
										}
									} : new HashMap<String, Object>() {
										public static final long serialVersionUID = 1L;

										{
											put("fromname", ">" + toName);
											put("content", cont);
										}
									};
								}
							};
							Chat.this.SendChat();
							if (!is_extra) {
								m_isShow = false;
								if (msg
										.GetProtocol() != Protocol.PUBLIC_CHAT
										|| (Client.s_ThisUser.m_Section != Section.EDIT_INFO && Client.s_ThisUser.m_Section != Section.HALL
												&& Client.s_ThisUser.m_Section != Section.REPLAYTUBE))
									((OnlineScreen) Game.s_instance.getCurrentScreen()).HandleMessage(msg);
								m_dlgChat.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								m_dlgChat.cancel();
							} else {
								if (msg
										.GetProtocol() != Protocol.PUBLIC_CHAT
										|| (Client.s_ThisUser.m_Section != Section.EDIT_INFO && Client.s_ThisUser.m_Section != Section.HALL
												&& Client.s_ThisUser.m_Section != Section.REPLAYTUBE))
									((OnlineScreen) Game.s_instance.getCurrentScreen()).HandleMessage(msg);
							}

						}
					}
				});

				TextView txt_To = (TextView) m_dlgChat.findViewById(R.id.lbl_To);
				txt_To.setText(Text.pool[210]);

				TextView txtChatLog = (TextView) m_dlgChat.findViewById(R.id.txtChatLog);
				txtChatLog.setMovementMethod(new LinkTouchMovementMethod());
				// This replaces the link handler set just above. Show installs
				// LinkTouchMovementMethod again each time the dialog opens.
				txtChatLog.setMovementMethod(new ScrollingMovementMethod());

				scroller = (ScrollView) m_dlgChat.findViewById(R.id.scllChatLog);
				chat_layout = (LinearLayout) m_dlgChat.findViewById(R.id.llChatLog);
				LinearLayout layout2 = (LinearLayout) m_dlgChat.findViewById(R.id.linearLayout2);
				LinearLayout layout3 = (LinearLayout) m_dlgChat.findViewById(R.id.linearLayout3);

				extra_ChatLog = (ImageView) m_dlgChat.findViewById(R.id.extra_chat_dialog);
				// The collapsed minimum height, saved so the toggle and Show can restore it.
				height_chat_layout = extra_ChatLog.getHeight() + layout2.getHeight() + layout3.getHeight();
				chat_layout.setMinimumHeight(height_chat_layout);
				// The dialog starts collapsed, with the scrolling log hidden and the "up" arrow
				// shown.
				scroller.setVisibility(View.GONE);
				extra_ChatLog.setImageResource(R.drawable.go_up);
				is_extra = false;
				// Toggles between the collapsed and expanded log. The flag set here also decides
				// whether a send closes the dialog.
				extra_ChatLog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());

						if (!is_extra) {
							// When expanded, the layout is made at least as tall as the screen and
							// the scroll view is shown.
							chat_layout.setMinimumHeight(Game.s_iSCREEN_H);
							scroller.setVisibility(View.VISIBLE);
							extra_ChatLog.setImageResource(R.drawable.go_down);
							final ScrollView scroller = (ScrollView) m_dlgChat.findViewById(R.id.scllChatLog);
							// The scroll is posted so it runs after the layout pass for the newly
							// visible view, and lands on the newest line.
							scroller.post(new Runnable() {
								@Override
								public void run() {
									scroller.fullScroll(ScrollView.FOCUS_DOWN);
								}
							});
							is_extra = true;
						} else {
							chat_layout.setMinimumHeight(height_chat_layout);
							scroller.setVisibility(View.GONE);
							extra_ChatLog.setImageResource(R.drawable.go_up);
							is_extra = false;
						}
					}
				});

				// Created last. AddMessage ignores messages until this exists.
				m_stChatLog = new SpannableStringBuilder();
				m_isShow = false;
			}
		});
	}

	/**
	 * Opens the dialog for public chat. It clears the recipient, reloads the full log, collapses
	 * the log view, then sizes the window to full width and height at the bottom of the screen
	 * with the keyboard shown.
	 */
	public void Show() {
		// Set before the UI work is posted, so a message added meanwhile also refreshes the
		// dialog.
		m_isShow = true;
		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
				// The current window attributes are copied and then widened. They are applied only
				// after show().
				lp.copyFrom(m_dlgChat.getWindow().getAttributes());
				lp.width = LayoutParams.MATCH_PARENT;
				lp.height = LayoutParams.MATCH_PARENT;
				m_dlgChat.show();
				EditText editToName = (EditText) m_dlgChat.findViewById(R.id.editToName);
				editToName.setText("");
				TextView txtChatLog = (TextView) m_dlgChat.findViewById(R.id.txtChatLog);
				txtChatLog.setText(m_stChatLog);
				// Restores the link handler so that tapping a sender's name works.
				txtChatLog.setMovementMethod(new LinkTouchMovementMethod());
				final ScrollView scroller = (ScrollView) m_dlgChat.findViewById(R.id.scllChatLog);
				scroller.post(new Runnable() {
					@Override
					public void run() {
						scroller.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});

				chat_layout.setMinimumHeight(height_chat_layout);
				scroller.setVisibility(View.GONE);
				extra_ChatLog.setImageResource(R.drawable.go_up);
				is_extra = false;

				m_dlgChat.getWindow().setAttributes(lp);
				m_dlgChat.getWindow().setGravity(Gravity.BOTTOM);
				m_dlgChat.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
				m_dlgChat.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
	}

	/**
	 * Same as Show(), but the recipient field is filled in first, so sending starts as private
	 * chat to toName.
	 */
	public void Show(final String toName) {
		m_isShow = true;
		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
				lp.copyFrom(m_dlgChat.getWindow().getAttributes());
				lp.width = LayoutParams.MATCH_PARENT;
				lp.height = LayoutParams.MATCH_PARENT;
				m_dlgChat.show();
				EditText editToName = (EditText) m_dlgChat.findViewById(R.id.editToName);
				editToName.setText(toName);
				TextView txtChatLog = (TextView) m_dlgChat.findViewById(R.id.txtChatLog);
				txtChatLog.setText(m_stChatLog);
				txtChatLog.setMovementMethod(new LinkTouchMovementMethod());
				final ScrollView scroller = (ScrollView) m_dlgChat.findViewById(R.id.scllChatLog);
				scroller.post(new Runnable() {
					@Override
					public void run() {
						scroller.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});

				chat_layout.setMinimumHeight(height_chat_layout);
				scroller.setVisibility(View.GONE);
				extra_ChatLog.setImageResource(R.drawable.go_up);
				is_extra = false;

				m_dlgChat.getWindow().setAttributes(lp);
				m_dlgChat.getWindow().setGravity(Gravity.BOTTOM);
				m_dlgChat.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
				m_dlgChat.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
	}

	public void OnPopUpEnd(PopUpResult res) {

	}

	/**
	 * Does nothing unless the dialog is shown. cancel also fires the cancel listener, which clears
	 * the content field and the flag again. The emoticon dialog is dismissed if it is open.
	 */
	public void Close() {
		if (m_isShow) {
			Game.s_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EditText editContent = (EditText) m_dlgChat.findViewById(R.id.editContent);
					editContent.setText("");
				}
			});
			// Called on the caller's thread, while the clearing of the content field is posted.
			m_dlgChat.cancel();
			if (m_dlgEmotion != null)
				if (m_dlgEmotion.isShowing())
					m_dlgEmotion.dismiss();
			m_isShow = false;
		}
	}

	/**
	 * Appends one formatted entry to the history. PUBLIC and PRIVATE need a non-null fromName,
	 * because its length and text are used. INFO and SYSTEM accept a null fromName.
	 */
	public void AddMessage(final String msg, final String fromName, final MessageType type) {
		if (m_stChatLog != null) {
			int length = m_stChatLog.length();
			// Estimates the entry's size as the message plus the name plus 4 characters for "[",
			// "]: ". For example, a log of 6900 characters, a 100-character message and the name
			// "bob" give 6900+100+7=7007, which is over 7000, so the older half is trimmed first.
			if ((length + msg.length() + (fromName == null ? 0 : fromName.length() + 4)) > 7000) {
				TrimChatLog();
			}

			final SpannableStringBuilder newMsg = new SpannableStringBuilder();
			// A newline separates entries, and the very first entry gets none.
			if (m_stChatLog.length() > 0)
				newMsg.append('\n');

			final SpannableStringBuilder content;
			// Only player messages have "#N" codes turned into images. INFO and SYSTEM text is
			// kept literally.
			if (type == MessageType.PRIVATE || type == MessageType.PUBLIC) {
				content = AddEmotion(msg);
			} else {
				content = new SpannableStringBuilder(msg);
			}

			switch (type) {
			// INFO lines are dark grey and italic.
			case INFO: {
				int start = newMsg.length();
				int end = start + content.length();
				newMsg.append(content);
				newMsg.setSpan(new ForegroundColorSpan(Color.DKGRAY), start, end, 0);
				newMsg.setSpan(new StyleSpan(Typeface.ITALIC), start, end, 0);
			}
				break;
			case PUBLIC: {

				int start = newMsg.length();
				// The span end is counted from the converted content, which can be shorter than
				// msg because "#12" becomes one image character. For "bob", "[bob]: " has 3+4=7
				// characters.
				int end = start + content.length() + fromName.length() + 4;
				newMsg.append("[" + fromName + "]: ");
				newMsg.append(content);

				newMsg.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, 0);

				TouchableSpan touchableSpan = new TouchableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setAntiAlias(true);
					}

					@Override
					public boolean onTouch(View widget, MotionEvent m) {
						Game.s_instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								EditText edtToName = (EditText) m_dlgChat.findViewById(R.id.editToName);
								edtToName.setText(fromName);
							}
						});
						return true;
					}
				};
				// The touch span covers only the name inside the brackets. With start 0 and "bob",
				// it covers characters 1 to 3, and tapping them puts "bob" in the recipient field.
				newMsg.setSpan(touchableSpan, start + 1, start + 1 + fromName.length(), 0);
			}
				break;
			case PRIVATE: {
				int start = newMsg.length();
				int end = start + content.length() + fromName.length() + 4;
				newMsg.append("[" + fromName + "]: ");

				newMsg.append(content);
				// Private lines are blue, and their name is underlined by the span's draw state.
				newMsg.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, 0);

				TouchableSpan touchableSpan = new TouchableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(true);
						ds.setAntiAlias(true);
					}

					@Override
					public boolean onTouch(View widget, MotionEvent m) {
						Game.s_instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								EditText edtToName = (EditText) m_dlgChat.findViewById(R.id.editToName);
								// A name with the ">" marker belongs to the user's own echoed
								// private message. The marker is dropped so that a reply goes to
								// the original recipient.
								if (fromName.startsWith(">")) // dont add it to
																// toname
									edtToName.setText(fromName.substring(1, fromName.length()));
								else
									edtToName.setText(fromName);
							}
						});
						return true;
					}
				};
				// For a name with the marker, the span starts one character later so that ">"
				// cannot be tapped.
				if (fromName.startsWith(">")) // dont add it to toname
					newMsg.setSpan(touchableSpan, start + 2, start + 1 + fromName.length(), 0);
				else
					newMsg.setSpan(touchableSpan, start + 1, start + 1 + fromName.length(), 0);
			}
				break;
			// SYSTEM lines are red.
			case SYSTEM: {
				int start = newMsg.length();
				int end = start + content.length();
				newMsg.append(content);
				newMsg.setSpan(new ForegroundColorSpan(Color.RED), start, end, 0);
			}
				break;
			}

			// The history is changed on the calling thread, and the view is updated afterwards on
			// the UI thread.
			m_stChatLog.append(newMsg);
			if (m_isShow) {
				// set text on GUI
				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView txtChatLog = (TextView) m_dlgChat.findViewById(R.id.txtChatLog);
						// Once the text view is taller than the screen, only the new entry is
						// appended. Otherwise the whole log is set again, which also brings in any
						// trimming.
						if (txtChatLog.getHeight() > Game.s_iSCREEN_H) {
							txtChatLog.append(newMsg);
						} else
							txtChatLog.setText(m_stChatLog);

						final ScrollView scroller = (ScrollView) m_dlgChat.findViewById(R.id.scllChatLog);
						scroller.post(new Runnable() {
							@Override
							public void run() {
								scroller.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Sends what the user typed, reading both fields directly. A blank message is dropped without
	 * clearing. A recipient that fails Utils.isUsernameOK produces a local INFO note,
	 * Text.pool[49], instead of a request. Every other path that is not blank clears the content
	 * field.
	 */
	private void SendChat() {
		EditText edtToName = (EditText) m_dlgChat.findViewById(R.id.editToName);
		EditText edtContent = (EditText) m_dlgChat.findViewById(R.id.editContent);
		final String toName = edtToName.getText().toString();
		final String content = edtContent.getText().toString();
		content.trim();
		// Same blank test as the send handlers: text made only of whitespace is not sent.
		String temp = content.replaceAll("\\s", "");
		if (temp.length() == 0) {
			return;
		}
		// A non-empty recipient makes the message a private chat request carrying "toname" and
		// "content".
		if (toName.length() > 0) {
			if (Utils.isUsernameOK(toName))
				Client.SendMessage(Protocol.REQUEST_PRIVATE_CHAT, new HashMap<String, Object>() {
					public static final long serialVersionUID = 1L;
					{
						put("toname", toName);
						put("content", content);
					}
				});
			else
				AddMessage(Text.pool[49], null, MessageType.INFO);
		} else {
			// Public chat is not sent from these sections. The typed text is just discarded.
			if ((Client.s_ThisUser.m_Section == Section.EDIT_INFO || Client.s_ThisUser.m_Section == Section.HALL || Client.s_ThisUser.m_Section == Section.REPLAYTUBE)) {
				edtContent.setText("");
				return;
			}

			Client.SendMessage(Protocol.REQUEST_PUBLIC_CHAT, new HashMap<String, Object>() {
				public static final long serialVersionUID = 1L;
				{
					put("content", content);
				}
			});
		}
		// The content field is cleared after a successful send or after the INFO note, but the
		// recipient is kept for the next message.
		edtContent.setText("");
	}

	/**
	 * Builds and shows a new emoticon dialog on each call. Tapping a cell appends its label, such
	 * as "#7", to the content field, and AddEmotion later turns that label into an image.
	 */
	public void ShowEmotionList() {
		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_dlgEmotion = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
				m_dlgEmotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_dlgEmotion.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				m_dlgEmotion.setContentView(R.layout.emotion);

				GridView gridView = (GridView) m_dlgEmotion.findViewById(R.id.gridView1);
				String[] smileyText = new String[Chat.k_iSMILEY_NUM];
				for (int i = 0; i < smileyText.length; i++) {
					// Labels start at 1, so label "#n" matches table index n-1.
					smileyText[i] = "#" + (i + 1);
				}
				gridView.setAdapter(new ImageAdapter(Game.s_instance, smileyText));

				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// The label TextView's text is the emoticon code that gets inserted.
						final TextView emotionItem = (TextView) v.findViewById(R.id.grid_item_label);
						Game.s_instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								EditText editContent = (EditText) m_dlgChat.findViewById(R.id.editContent);
								editContent.append(emotionItem.getText());
							}
						});
					}
				});

				m_dlgEmotion.show();
			}
		});
	}

	/**
	 * Drops roughly the older half of the history. It searches for the first newline at or after
	 * the midpoint and keeps what follows it. For a length of 7000 with a newline at 3620, i is
	 * 3621 and characters 3621 to 6999 remain. If no newline is found, indexOf gives -1, i becomes
	 * 0 and nothing is dropped.
	 */
	private void TrimChatLog() {
		int i = m_stChatLog.toString().indexOf('\n', m_stChatLog.length() / 2) + 1;
		SpannableStringBuilder s = new SpannableStringBuilder(TextUtils.substring(m_stChatLog, i, m_stChatLog.length()));
		// TextUtils.substring returns a plain String, so the spans are copied across separately to
		// keep colours, images and tap targets.
		TextUtils.copySpansFrom(m_stChatLog, i, m_stChatLog.length(), null, s, 0);
		// The reference is swapped, so the text view still shows the old builder until it is set
		// again below.
		m_stChatLog = s;

		if (m_isShow) {
			// set text on GUI
			Game.s_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView txtChatLog = (TextView) m_dlgChat.findViewById(R.id.txtChatLog);
					txtChatLog.setText(m_stChatLog);

					final ScrollView scroller = (ScrollView) m_dlgChat.findViewById(R.id.scllChatLog);

					scroller.post(new Runnable() {
						@Override
						public void run() {
							scroller.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			});
		}
	}

	// Replaces "#N" smiley codes in the text with image spans
	private SpannableStringBuilder AddEmotion(String text) {
		// A character state machine. State 0 copies text, state 1 follows a '#', and state 2
		// follows '#' and a digit from 1 to 9. "hi #3!" becomes "hi ", an image and "!". "#12"
		// becomes the image at index 11. "#50" stays as text. "#123" becomes the "#12" image
		// followed by "3". "#a" and a trailing "#" stay as text.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int state = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (state) {
			case 0: {
				if (c == '#') {
					// A '#' as the last character cannot begin a code, so it is kept as text.
					if (i + 1 == text.length()) {
						builder.append(c);
						break;
					}
					state = 1;
				} else
					builder.append(c);
				break;
			}
			// A '0' or a letter after '#' is not a code. "#0" and "#x" are copied through and
			// scanning returns to state 0.
			case 1: {
				if (c >= '1' && c <= '9') {

					// State 2 is entered only when another character follows, so that state never
					// has to handle the end of the text.
					if (i + 1 < text.length()) {
						state = 2;
						break;
					} else {
						// A final single digit from 1 to 9 maps to index 0 to 8. "ok #4" ends with
						// the image at index 3.
						int emotionIndex = Integer.parseInt(new StringBuilder(String.valueOf(c)).toString());
						int pos = builder.length();
						builder.append("#"); // add emotion
						builder.setSpan(new ImageSpan(s_emotionList[emotionIndex - 1]), pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					}
				} else {
					// "##" keeps the first '#' as text and stays in state 1, so "##5" gives "#"
					// followed by the image for 5.
					if (c == '#') {
						builder.append(c);
					} else {
						builder.append("#" + c);
						state = 0;
					}

					break;
				}
			}
			case 2: {
				if (c >= '0' && c <= '9') {
					// Joins the previous digit with this one. The previous character is the 1 to 9
					// digit that led to state 2.
					String emotionText = new StringBuilder(String.valueOf(text.charAt(i - 1))).append(c).toString();
					int emotionIndex = Integer.parseInt(emotionText);
					// Two-digit codes from 10 to 48 become images. 49 to 99 are written back as
					// text, so "#49" stays "#49".
					if (emotionIndex <= Chat.k_iSMILEY_NUM) {
						int pos = builder.length();
						builder.append("#"); // add emotion
						builder.setSpan(new ImageSpan(s_emotionList[emotionIndex - 1]), pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else
						builder.append(new StringBuilder(String.valueOf('#')).append(emotionText).toString());

					state = 0;
				} else {
					// The code was a single digit followed by a non-digit. That digit's image is
					// emitted before the current character is handled.
					int emotionIndex = Integer.parseInt(new StringBuilder(String.valueOf(text.charAt(i - 1))).toString());
					int pos = builder.length();
					builder.append("#");
					builder.setSpan(new ImageSpan(s_emotionList[emotionIndex - 1]), pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// A '#' right after a one-digit code can begin the next code, so "#5#6" gives
					// two images. At the end of the text it is kept as text.
					if (c == '#') {
						if (i + 1 == text.length()) {
							builder.append(c);
							break;
						}
						state = 1;
					} else {
						builder.append(c);
						state = 0;
					}
				}
				break;
			}
			default:
				break;
			}
		}
		return builder;
	}

	/**
	 * Grid adapter for the emoticon picker. Each cell shows a code label and its picture.
	 */
	public static class ImageAdapter extends BaseAdapter {
		private Context context;
		private final String[] mobileValues;

		public ImageAdapter(Context context, String[] mobileValues) {
			this.context = context;
			this.mobileValues = mobileValues;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycles the cell view when the grid provides one, and inflates a new one only
				// otherwise.
				convertView = Game.s_instance.getLayoutInflater().inflate(R.layout.smiley, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.grid_item_label);
			textView.setText(mobileValues[position]);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
			String mobile = mobileValues[position];
			// The label-to-picture chain follows the same order as the static tables. A label
			// outside "#1" to "#48" leaves the image unchanged, so a recycled cell would keep its
			// old picture.
			if (mobile.equals("#1")) {
				imageView.setImageResource(R.drawable.popo02);
			} else if (mobile.equals("#2")) {
				imageView.setImageResource(R.drawable.popo05);
			} else if (mobile.equals("#3")) {
				imageView.setImageResource(R.drawable.popo10);
			} else if (mobile.equals("#4")) {
				imageView.setImageResource(R.drawable.popo14);
			} else if (mobile.equals("#5")) {
				imageView.setImageResource(R.drawable.popo15);
			} else if (mobile.equals("#6")) {
				imageView.setImageResource(R.drawable.popo18);
			} else if (mobile.equals("#7")) {
				imageView.setImageResource(R.drawable.popo19);
			} else if (mobile.equals("#8")) {
				imageView.setImageResource(R.drawable.popo20);
			} else if (mobile.equals("#9")) {
				imageView.setImageResource(R.drawable.popo21);
			} else if (mobile.equals("#10")) {
				imageView.setImageResource(R.drawable.popo22);
			} else if (mobile.equals("#11")) {
				imageView.setImageResource(R.drawable.popo24);
			} else if (mobile.equals("#12")) {
				imageView.setImageResource(R.drawable.popo25);
			} else if (mobile.equals("#13")) {
				imageView.setImageResource(R.drawable.popo27);
			} else if (mobile.equals("#14")) {
				imageView.setImageResource(R.drawable.popo28);
			} else if (mobile.equals("#15")) {
				imageView.setImageResource(R.drawable.popo29);
			} else if (mobile.equals("#16")) {
				imageView.setImageResource(R.drawable.popo30);
			} else if (mobile.equals("#17")) {
				imageView.setImageResource(R.drawable.popo32);
			} else if (mobile.equals("#18")) {
				imageView.setImageResource(R.drawable.popo33);
			} else if (mobile.equals("#19")) {
				imageView.setImageResource(R.drawable.popo37);
			} else if (mobile.equals("#20")) {
				imageView.setImageResource(R.drawable.popo38);
			} else if (mobile.equals("#21")) {
				imageView.setImageResource(R.drawable.popo44);
			} else if (mobile.equals("#22")) {
				imageView.setImageResource(R.drawable.popo45);
			} else if (mobile.equals("#23")) {
				imageView.setImageResource(R.drawable.popo48);
			} else if (mobile.equals("#24")) {
				imageView.setImageResource(R.drawable.popo49);
			} else if (mobile.equals("#25")) {
				imageView.setImageResource(R.drawable.popo50);
			} else if (mobile.equals("#26")) {
				imageView.setImageResource(R.drawable.popo51);
			} else if (mobile.equals("#27")) {
				imageView.setImageResource(R.drawable.popo52);
			} else if (mobile.equals("#28")) {
				imageView.setImageResource(R.drawable.popo53);
			} else if (mobile.equals("#29")) {
				imageView.setImageResource(R.drawable.popo56);
			} else if (mobile.equals("#30")) {
				imageView.setImageResource(R.drawable.popo57);
			} else if (mobile.equals("#31")) {
				imageView.setImageResource(R.drawable.popo58);
			} else if (mobile.equals("#32")) {
				imageView.setImageResource(R.drawable.popo60);
			} else if (mobile.equals("#33")) {
				imageView.setImageResource(R.drawable.popo61);
			} else if (mobile.equals("#34")) {
				imageView.setImageResource(R.drawable.popo64);
			} else if (mobile.equals("#35")) {
				imageView.setImageResource(R.drawable.popo67);
			} else if (mobile.equals("#36")) {
				imageView.setImageResource(R.drawable.popo69);
			} else if (mobile.equals("#37")) {
				imageView.setImageResource(R.drawable.popo70);
			} else if (mobile.equals("#38")) {
				imageView.setImageResource(R.drawable.popo71);
			} else if (mobile.equals("#39")) {
				imageView.setImageResource(R.drawable.popo72);
			} else if (mobile.equals("#40")) {
				imageView.setImageResource(R.drawable.popo73);
			} else if (mobile.equals("#41")) {
				imageView.setImageResource(R.drawable.popo74);
			} else if (mobile.equals("#42")) {
				imageView.setImageResource(R.drawable.popo76);
			} else if (mobile.equals("#43")) {
				imageView.setImageResource(R.drawable.popo77);
			} else if (mobile.equals("#44")) {
				imageView.setImageResource(R.drawable.popo79);
			} else if (mobile.equals("#45")) {
				imageView.setImageResource(R.drawable.popo80);
			} else if (mobile.equals("#46")) {
				imageView.setImageResource(R.drawable.popo82);
			} else if (mobile.equals("#47")) {
				imageView.setImageResource(R.drawable.popo83);
			} else if (mobile.equals("#48")) {
				imageView.setImageResource(R.drawable.popo84);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return mobileValues.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the code's number without the '#', so "#12" gives 12.
			return Integer.parseInt(mobileValues[position].substring(1));
		}

		@Override
		public long getItemId(int position) {
			// Every item reports the same id, 0.
			return 0;
		}
	}
}
