/*
 * Builds a chat dialog at the bottom of the screen where the player types a message and sends it
 * to the server through Client.SendMessage. It sends either feedback with no recipient or a
 * message to a named player. A static block loads 48 smiley drawables and their resource IDs in
 * one fixed order. Show() and Show(toName) set m_isFeedback, and DoSendMessage reads that flag to
 * choose the request type and the map fields. A grid picker appends "#n" smiley codes to the
 * message text. Close clears the text and hides both dialogs. All view work is posted to the UI
 * thread of Game.s_instance.
 */
package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.HashMap;

import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.protocolutil.Protocol;

public class SendMessage implements Cons {
	/**
	 * Set true by Show() and false by Show(toName); DoSendMessage reads it to pick
	 * REQUEST_FEEDBACK (content only) or REQUEST_SEND_MESSAGE (toname plus content).
	 */
	private boolean 			m_isFeedback;
	private Dialog 				m_dlgSendMessage;
	/**
	 * Set true by both Show overloads before their UI runnables run, so callers see it at once. It
	 * is cleared by Close and by the dialog's cancel listener, and Close does nothing while it is
	 * false.
	 */
	public boolean 				m_isShow;
	/**
	 * Stays null until ShowEmotionList first runs. A new Dialog replaces it on every call, and
	 * Close dismisses only the one held here.
	 */
	private Dialog 				m_dlgEmotion;
	/**
	 * Sizes both static arrays and the picker's label array. It must equal the number of entries
	 * assigned in the static block and the number of "#n" branches in ImageAdapter.getView.
	 */
	static final int 			k_iSMILEY_NUM	= 48;
	/**
	 * Index i holds the drawable for the picker label "#(i+1)". For example, index 0 is popo02,
	 * shown as "#1".
	 */
	public static Drawable[] 	s_emotionList	= new Drawable[k_iSMILEY_NUM];
	/**
	 * Resource IDs in the same order as s_emotionList, so the same index names the same smiley in
	 * both arrays.
	 */
	public static int[]   		s_emotionIDList;
	
	/**
	 * Runs once, on first use of the class, and reads resources through Game.s_instance, so that
	 * instance must already exist. The order of these assignments fixes the index-to-smiley
	 * mapping used everywhere else.
	 */
	static
	{
		int i = 0;
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo02);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo05);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo10);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo14);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo15);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo18);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo19);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo20);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo21);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo22);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo24);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo25);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo27);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo28);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo29);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo30);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo32);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo33);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo37);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo38);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo44);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo45);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo48);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo49);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo50);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo51);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo52);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo53);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo56);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo57);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo58);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo60);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo61);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo64);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo67);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo69);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo70);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo71);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo72);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo73);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo74);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo76);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo77);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo79);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo80);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo82);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo83);
		s_emotionList[i++] = Game.s_instance.getResources().getDrawable(R.drawable.popo84);
		
		// Gives each drawable bounds equal to its intrinsic size so it can be drawn without
		// further sizing. Every one of the 48 slots must be filled before this loop, or it throws
		// NullPointerException on the empty slot.
		for(Drawable d: s_emotionList)
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		
		
		// Refills a parallel table with the same 48 IDs in the same order as the drawables above,
		// reusing i from zero.
		s_emotionIDList = new int[k_iSMILEY_NUM];
		i = 0;
		s_emotionIDList[i++] = R.drawable.popo02;
		s_emotionIDList[i++] = R.drawable.popo05;
		s_emotionIDList[i++] = R.drawable.popo10;
		s_emotionIDList[i++] = R.drawable.popo14;
		s_emotionIDList[i++] = R.drawable.popo15;
		s_emotionIDList[i++] = R.drawable.popo18;
		s_emotionIDList[i++] = R.drawable.popo19;
		s_emotionIDList[i++] = R.drawable.popo20;
		s_emotionIDList[i++] = R.drawable.popo21;
		s_emotionIDList[i++] = R.drawable.popo22;
		s_emotionIDList[i++] = R.drawable.popo24;
		s_emotionIDList[i++] = R.drawable.popo25;
		s_emotionIDList[i++] = R.drawable.popo27;
		s_emotionIDList[i++] = R.drawable.popo28;
		s_emotionIDList[i++] = R.drawable.popo29;
		s_emotionIDList[i++] = R.drawable.popo30;
		s_emotionIDList[i++] = R.drawable.popo32;
		s_emotionIDList[i++] = R.drawable.popo33;
		s_emotionIDList[i++] = R.drawable.popo37;
		s_emotionIDList[i++] = R.drawable.popo38;
		s_emotionIDList[i++] = R.drawable.popo44;
		s_emotionIDList[i++] = R.drawable.popo45;
		s_emotionIDList[i++] = R.drawable.popo48;
		s_emotionIDList[i++] = R.drawable.popo49;
		s_emotionIDList[i++] = R.drawable.popo50;
		s_emotionIDList[i++] = R.drawable.popo51;
		s_emotionIDList[i++] = R.drawable.popo52;
		s_emotionIDList[i++] = R.drawable.popo53;
		s_emotionIDList[i++] = R.drawable.popo56;
		s_emotionIDList[i++] = R.drawable.popo57;
		s_emotionIDList[i++] = R.drawable.popo58;
		s_emotionIDList[i++] = R.drawable.popo60;
		s_emotionIDList[i++] = R.drawable.popo61;
		s_emotionIDList[i++] = R.drawable.popo64;
		s_emotionIDList[i++] = R.drawable.popo67;
		s_emotionIDList[i++] = R.drawable.popo69;
		s_emotionIDList[i++] = R.drawable.popo70;
		s_emotionIDList[i++] = R.drawable.popo71;
		s_emotionIDList[i++] = R.drawable.popo72;
		s_emotionIDList[i++] = R.drawable.popo73;
		s_emotionIDList[i++] = R.drawable.popo74;
		s_emotionIDList[i++] = R.drawable.popo76;
		s_emotionIDList[i++] = R.drawable.popo77;
		s_emotionIDList[i++] = R.drawable.popo79;
		s_emotionIDList[i++] = R.drawable.popo80;
		s_emotionIDList[i++] = R.drawable.popo82;
		s_emotionIDList[i++] = R.drawable.popo83;
		s_emotionIDList[i++] = R.drawable.popo84;
	}
	
	/**
	 * Creates and wires the dialog inside a UI-thread runnable. Called from another thread, the
	 * work is only queued, and m_dlgSendMessage stays null until it runs. Later Show or Close
	 * runnables post to the same queue, so they run after this one.
	 */
	public SendMessage() {
		Game.s_instance.runOnUiThread(new Runnable() {
			public void run() {
				m_dlgSendMessage = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
				m_dlgSendMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// A colour of 0 is fully transparent, so only the layout's own background shows.
				m_dlgSendMessage.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				
				Rect displayRectangle = new Rect();
		        Window window = Game.s_instance.getWindow();
		        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
				
				// The content view must be set before the findViewById calls below, or they return
				// null.
				m_dlgSendMessage.setContentView(R.layout.sendmessage);
				
				Button btnCancel = (Button)m_dlgSendMessage.findViewById(R.id.btnCancelSendMessage);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { // function for button Cancel
						v.startAnimation(Utils.GetFlashAnimation());
						Close();
					}
				});
				final EditText editContent = (EditText)m_dlgSendMessage.findViewById(R.id.editContent);
				// Handles the keyboard's Done action. Text that is empty or only whitespace is
				// ignored; otherwise the message is sent and the dialog closed. It returns false
				// in every case, so the default editor handling still runs.
				editContent.setOnEditorActionListener(new OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							String cont = editContent.getText().toString();
							cont.trim();
							// Strips every whitespace character, so "  \t " becomes "" and counts
							// as blank.
							String temp = cont.replaceAll("\\s", "");
							if(temp.length() == 0 || cont.length() == 0) {
								return false;
							}
							DoSendMessage();
							Close();
						}
						return false;
					}
				});
				// Fires when the dialog is cancelled, either through Close's cancel() or by the
				// user. It clears the typed text on the UI thread and marks the dialog hidden.
				m_dlgSendMessage.setOnCancelListener(new Dialog.OnCancelListener() {
					@Override
					public void onCancel (DialogInterface dialog) {
						Game.s_instance.runOnUiThread(new Runnable() {
							public void run() {
								editContent.setText("");
							}
						});
						m_isShow = false;
					}
				});
				// Opens the smiley grid; a picked smiley is appended to editContent.
				final Button btnEmotion = (Button)m_dlgSendMessage.findViewById(R.id.btnSmiley);
				btnEmotion.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { // function for button Smiley
						v.startAnimation(Utils.GetFlashAnimation());
						ShowEmotionList();
					}
				});
				final Button btnSend = (Button)m_dlgSendMessage.findViewById(R.id.btnSendMessage);
				// Button and label captions come from entries of Text.pool.
				btnSend.setText(Text.pool[216]);
				btnSend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { // function for button Send
						v.startAnimation(Utils.GetFlashAnimation());
						// Uses the same whitespace-only check as the Done handler. DoSendMessage
						// checks again before sending.
						String temp = editContent.getText().toString().replaceAll("\\s", "");
						if(temp.length() == 0) {
							return;
						}
						DoSendMessage();
						Close();
					}
				});
				TextView txt_To = (TextView)m_dlgSendMessage.findViewById(R.id.lbl_To);
				txt_To.setText(Text.pool[210]);
				// Starts hidden, even though Show may already have set the flag if it ran before
				// this runnable.
				m_isShow = false;
			}
		});
	}
	
	/**
	 * Opens the dialog in feedback mode. The flags are set on the calling thread, and the window
	 * is configured later on the UI thread.
	 */
	public void Show() {
		m_isFeedback = true;
		m_isShow = true;
		Game.s_instance.runOnUiThread(new Runnable() {
			public void run() {
				// Copies the window's current attributes and widens them to fill the parent. They
				// are applied only after show(), once the window exists on screen.
				android.view.WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(m_dlgSendMessage.getWindow().getAttributes());
				lp.width=WindowManager.LayoutParams.MATCH_PARENT;
				lp.height=WindowManager.LayoutParams.MATCH_PARENT;
				m_dlgSendMessage.show();
				
				TextView txtTitleSendMessage = (TextView)m_dlgSendMessage.findViewById(R.id.txtTitleSendMessage);
				txtTitleSendMessage.setText(Text.pool[222]); 
				
				EditText editToName = (EditText)m_dlgSendMessage.findViewById(R.id.editToName);
				// The recipient field gets a fixed Text.pool entry, not a player name.
				// DoSendMessage ignores it in feedback mode.
				editToName.setText(Text.pool[223]);
				
				// Attributes, gravity, fullscreen flag and keyboard mode are set after show(), so
				// each opening reapplies them to the shown window.
				m_dlgSendMessage.getWindow().setAttributes(lp);
				m_dlgSendMessage.getWindow().setGravity(Gravity.BOTTOM);
				m_dlgSendMessage.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Asks for the soft keyboard to stay visible while the dialog has focus.
				m_dlgSendMessage.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
	}
	
	/**
	 * Opens the dialog to message the player named toName. The name is written into the editable
	 * recipient field, and DoSendMessage reads it back from there, so a user edit changes the
	 * recipient.
	 */
	public void Show(final String toName) {
		m_isFeedback = false;
		m_isShow = true;
		Game.s_instance.runOnUiThread(new Runnable() {
			public void run() {	
				android.view.WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(m_dlgSendMessage.getWindow().getAttributes());
				lp.width=WindowManager.LayoutParams.MATCH_PARENT;
				lp.height=WindowManager.LayoutParams.MATCH_PARENT;
				m_dlgSendMessage.show();
				
				TextView txtTitleSendMessage = (TextView)m_dlgSendMessage.findViewById(R.id.txtTitleSendMessage);
				// Uses the same pool entry as the Send button caption.
				txtTitleSendMessage.setText(Text.pool[216]); 
				
				EditText editToName = (EditText)m_dlgSendMessage.findViewById(R.id.editToName);
				editToName.setText(toName);
				
				m_dlgSendMessage.getWindow().setAttributes(lp);
				m_dlgSendMessage.getWindow().setGravity(Gravity.BOTTOM);
				m_dlgSendMessage.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				m_dlgSendMessage.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
	}
	
	/**
	 * PopUpResult callback with no handling here.
	 */
	public void OnPopUpEnd(PopUpResult res) {
		
	} 

	/**
	 * Hides the dialog only while m_isShow is true, so repeated calls are harmless. It clears the
	 * text, cancels the main dialog (which also fires the cancel listener) and dismisses the
	 * picker if it is open.
	 */
	public void Close() {
		if(m_isShow) {
			Game.s_instance.runOnUiThread(new Runnable() {
				public void run() {
					// Text clearing is queued to the UI thread, so it may run after cancel()
					// below.
					EditText edtContent = (EditText)m_dlgSendMessage.findViewById(R.id.editContent);
					edtContent.setText("");
				}
			});
			m_dlgSendMessage.cancel();
			// The picker is a separate dialog and stays on screen unless dismissed here.
			if(m_dlgEmotion != null) {
				if(m_dlgEmotion.isShowing()) {
					m_dlgEmotion.dismiss();
				}
			}
			
			m_isShow = false;
		}
	}
	
	/**
	 * Reads the recipient and content on the UI thread and sends one request chosen by
	 * m_isFeedback. Content that is only whitespace is dropped silently. Content is sent as typed,
	 * with surrounding spaces kept.
	 */
	private void DoSendMessage() {
		Game.s_instance.runOnUiThread(new Runnable() {
			public void run() {
				EditText edtToName = (EditText)m_dlgSendMessage.findViewById(R.id.editToName);
				EditText edtContent = (EditText)m_dlgSendMessage.findViewById(R.id.editContent);
				final String toName = edtToName.getText().toString();
				final String content = edtContent.getText().toString();
				content.trim();
				// For example, content "  " becomes "", so the method returns without sending.
				String temp = content.replaceAll("\\s", "");
				if(temp.length() == 0) {
					return;
				}
				if(m_isFeedback) {
					// An anonymous HashMap subclass whose instance initializer fills the fields.
					// Feedback carries only the "content" key.
					Client.SendMessage(Protocol.REQUEST_FEEDBACK, new HashMap<String, Object>() {
				        public static final long serialVersionUID = 1L;
					    {   							
					       put("content", content);
					    }
					});
				} else {
					// A direct message carries "toname", taken from the recipient field, and
					// "content".
					Client.SendMessage(Protocol.REQUEST_SEND_MESSAGE, new HashMap<String, Object>() {
				        public static final long serialVersionUID = 1L;
					    {   							
					       put("toname", toName);
					       put("content", content);
					    }
					});
				}
				// Clears the input after sending. Both callers also call Close, which clears it
				// again.
				edtContent.setText("");
			}
		});
	}

	/**
	 * Builds and shows a new smiley picker dialog on each call. The grid labels "#1" to "#48" line
	 * up with the s_emotionList order.
	 */
	public void ShowEmotionList() {	
		Game.s_instance.runOnUiThread(new Runnable() {
			public void run() {
				m_dlgEmotion = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
				m_dlgEmotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_dlgEmotion.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				m_dlgEmotion.setContentView(R.layout.emotion);
				  
				GridView gridView = (GridView) m_dlgEmotion.findViewById(R.id.gridView1);
				// The label for index i is "#" followed by i+1, so index 0 gives "#1" and index 47
				// gives "#48".
				String[] smileyText = new String[k_iSMILEY_NUM];
				for(int i=0; i< k_iSMILEY_NUM; i++) {
					smileyText[i] = "#" + (i+1);
				}  
				// The adapter picks each image by matching the label text, not by position.
				gridView.setAdapter(new ImageAdapter(Game.s_instance, smileyText)); 
				 
				// OnItemClickListener on gridview 
				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View v, int position, long id) { // appends the picked smiley code to the message
						// The code comes from the tapped cell's label, so tapping position 2 reads
						// "#3".
						final TextView emotionItem = (TextView) v.findViewById(R.id.grid_item_label);
						
						// append adds the code at the end of the text, not at the cursor. The
						// picker stays open, so several smileys can be added in a row.
						Game.s_instance.runOnUiThread(new Runnable() {
							public void run() {
								EditText editContent = (EditText)m_dlgSendMessage.findViewById(R.id.editContent);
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
	 * Grid adapter that shows a label and an image for each "#n" string. The image is chosen by
	 * comparing the string against "#1" to "#48".
	 */
	public static class ImageAdapter extends BaseAdapter 
	{
		private Context context;
		private final String[] mobileValues;
		
		public ImageAdapter(Context context, String[] mobileValues) {
			this.context = context;
			this.mobileValues = mobileValues;
		}
		
		/**
		 * Reuses convertView when the grid supplies one; otherwise it inflates R.layout.smiley. A
		 * label that matches no branch leaves the ImageView with whatever image a recycled cell
		 * already had.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View gridView;
			
			if(convertView == null) {
				// Inflated without a parent, so the grid applies its own layout parameters to the
				// cell.
				gridView = Game.s_instance.getLayoutInflater().inflate(R.layout.smiley, null);
			} else {
				gridView = convertView;
			}
			TextView textView = (TextView) gridView.findViewById(R.id.grid_item_label);
			textView.setText(mobileValues[position]);
			
			ImageView imageView = (ImageView)gridView.findViewById(R.id.grid_item_image);
			
			// The branch order mirrors the static arrays: "#3" maps to popo10, which is index 2 of
			// s_emotionList and s_emotionIDList.
			String mobile = mobileValues[position];
			if(mobile.equals("#1"))
				imageView.setImageResource(R.drawable.popo02);
			else if(mobile.equals("#2"))
				imageView.setImageResource(R.drawable.popo05);
			else if(mobile.equals("#3"))
				imageView.setImageResource(R.drawable.popo10);
			else if(mobile.equals("#4"))
				imageView.setImageResource(R.drawable.popo14);
			else if(mobile.equals("#5"))
				imageView.setImageResource(R.drawable.popo15);
			else if(mobile.equals("#6"))
				imageView.setImageResource(R.drawable.popo18);
			else if(mobile.equals("#7"))
				imageView.setImageResource(R.drawable.popo19);
			else if(mobile.equals("#8"))
				imageView.setImageResource(R.drawable.popo20);
			else if(mobile.equals("#9"))
				imageView.setImageResource(R.drawable.popo21);
			else if(mobile.equals("#10"))
				imageView.setImageResource(R.drawable.popo22);
			else if(mobile.equals("#11"))
				imageView.setImageResource(R.drawable.popo24);
			else if(mobile.equals("#12"))
				imageView.setImageResource(R.drawable.popo25);
			else if(mobile.equals("#13"))
				imageView.setImageResource(R.drawable.popo27);
			else if(mobile.equals("#14"))
				imageView.setImageResource(R.drawable.popo28);
			else if(mobile.equals("#15"))
				imageView.setImageResource(R.drawable.popo29);
			else if(mobile.equals("#16"))
				imageView.setImageResource(R.drawable.popo30);
			else if(mobile.equals("#17"))
				imageView.setImageResource(R.drawable.popo32);
			else if(mobile.equals("#18"))
				imageView.setImageResource(R.drawable.popo33);
			else if(mobile.equals("#19"))
				imageView.setImageResource(R.drawable.popo37);
			else if(mobile.equals("#20")) 
				imageView.setImageResource(R.drawable.popo38);
			else if(mobile.equals("#21")) 
				imageView.setImageResource(R.drawable.popo44);
			else if(mobile.equals("#22")) 
				imageView.setImageResource(R.drawable.popo45);
			else if(mobile.equals("#23")) 
				imageView.setImageResource(R.drawable.popo48);
			else if(mobile.equals("#24"))
				imageView.setImageResource(R.drawable.popo49);
			else if(mobile.equals("#25"))
				imageView.setImageResource(R.drawable.popo50);
			else if(mobile.equals("#26"))
				imageView.setImageResource(R.drawable.popo51);
			else if(mobile.equals("#27"))
				imageView.setImageResource(R.drawable.popo52);
			else if(mobile.equals("#28"))
				imageView.setImageResource(R.drawable.popo53);
			else if(mobile.equals("#29"))
				imageView.setImageResource(R.drawable.popo56);
			else if(mobile.equals("#30"))
				imageView.setImageResource(R.drawable.popo57);
			else if(mobile.equals("#31"))
				imageView.setImageResource(R.drawable.popo58);
			else if(mobile.equals("#32"))
				imageView.setImageResource(R.drawable.popo60);
			else if(mobile.equals("#33"))
				imageView.setImageResource(R.drawable.popo61);
			else if(mobile.equals("#34"))
				imageView.setImageResource(R.drawable.popo64);
			else if(mobile.equals("#35"))
				imageView.setImageResource(R.drawable.popo67);
			else if(mobile.equals("#36"))
				imageView.setImageResource(R.drawable.popo69);
			else if(mobile.equals("#37"))
				imageView.setImageResource(R.drawable.popo70);
			else if(mobile.equals("#38"))
				imageView.setImageResource(R.drawable.popo71);
			else if(mobile.equals("#39"))
				imageView.setImageResource(R.drawable.popo72);
			else if(mobile.equals("#40"))
				imageView.setImageResource(R.drawable.popo73);
			else if(mobile.equals("#41"))
				imageView.setImageResource(R.drawable.popo74);
			else if(mobile.equals("#42"))
				imageView.setImageResource(R.drawable.popo76);
			else if(mobile.equals("#43"))
				imageView.setImageResource(R.drawable.popo77);
			else if(mobile.equals("#44"))
				imageView.setImageResource(R.drawable.popo79);
			else if(mobile.equals("#45"))
				imageView.setImageResource(R.drawable.popo80);
			else if(mobile.equals("#46"))
				imageView.setImageResource(R.drawable.popo82);
			else if(mobile.equals("#47"))
				imageView.setImageResource(R.drawable.popo83);
			else if(mobile.equals("#48"))
				imageView.setImageResource(R.drawable.popo84);
			
			return gridView;
		}

		/**
		 * One cell per label string; ShowEmotionList passes 48.
		 */
		@Override
		public int getCount() {
			return mobileValues.length;
		}

		/**
		 * Returns the number after the leading character as an Integer, so "#12" gives 12. A label
		 * not in the "#n" form throws NumberFormatException.
		 */
		@Override
		public Object getItem(int position) {
			return Integer.parseInt(mobileValues[position].substring(1));
		}

		/**
		 * Every item reports id 0; the click listener reads the label from the tapped view
		 * instead.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
