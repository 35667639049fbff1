package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Music;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.SaveLoadData;
import vn.com.welvorio.framework.Timer;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineGame extends OnlineScreen {

	public boolean flipped;
	private String message;
	private Dialog m_dlgResult;
	private long host_exp_change;
	private long opp_exp_change;
	private long host_money_change;
	private long opp_money_change;
	public Cons.PosInTable m_MyPos;
	public boolean m_HasbeenKicked;
	
	private volatile int phase;
	private ArrayList<Integer> m_MoveList;
	private String m_strHostName;
	private String m_strOppName;
	private int width;
	private int height;
	private Dialog m_List_User;
	private Music m_sndEndGame;

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void dispose() {
		super.dispose();
		// The end-game sound is stopped before the screen's resources are freed.
		if(m_sndEndGame != null && m_sndEndGame.isPlaying())
			m_sndEndGame.stop();
		
		Assets.FreeResource(Cons.SCREEN.ONLINE_GAME);
		Game.s_instance.RemoveLayout();
		
		// The render view's surface is returned to its default stacking so later screens' windows
		// draw over it.
		Game.s_renderView.setZOrderOnTop(false);
		CloseDialog();
	}
	
	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Game.s_instance.ShowPopUp(
						Text.pool[167],
						Text.pool[200],
						PopUpType.DIALOG, PopUpTitle.DIALOG,
						"end");
				break;
		}
	}
	
	/**
	 * Khử popup
	 */
	@Override
	public void OnPopUpEnd(PopUpResult res) {
		super.OnPopUpEnd(res);
		if (res == null || res.getCallerName() == null)
			return;

		// "end" and "goout" behave the same. Without a connection they fall back to the login
		// loading screen; otherwise they ask the server to move back to the room.
		if (res.getCallerName() == "end") {
			if (res.getChosenIcon() == PopUpIcon.OK) {
				if (!Connector.IsConnected()) {
					Screen_Loading loadingScreen = new Screen_Loading();
					loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
					Game.s_instance.setScreen(loadingScreen);
				} else {
					Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
						private static final long serialVersionUID = 1L;
						{
							put("section", Section.ROOM.ordinal());
							// Integer division drops the last two digits of the section id, for
							// example 1203 becomes 12.
							put("sectionID", Client.s_ThisUser.m_iSectionID / 100);
						}
					});
					Game.s_instance.show_ad();
				}
			}
		} else if (res.getCallerName() == "goout") {
			if (res.getChosenIcon() == PopUpIcon.OK) {
				if (!Connector.IsConnected()) {
					Screen_Loading loadingScreen = new Screen_Loading();
					loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
					Game.s_instance.setScreen(loadingScreen);
				} else {
					Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
						private static final long serialVersionUID = 1L;
						{
							put("section", Section.ROOM.ordinal());
							put("sectionID", Client.s_ThisUser.m_iSectionID / 100);
						}
					});
					Game.s_instance.show_ad();
				}
			}
		} else if (res.getCallerName() == "disconnect") {
			if (res.getChosenIcon() == PopUpIcon.OK) {
				if (Connector.IsConnected()) {
					Connector.Disconnect();
				}

				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
				Game.s_instance.setScreen(loadingScreen);
			}
		} else if (res.getCallerName() == "inputfilename") {
			if (res.getChosenIcon() == PopUpIcon.OK) {
				SaveReplay(res.getInput());
			}
		} else if (res.getCallerName().equals("cancel_load_userintable")) {
			// This runs whatever icon was chosen. When connected it needs m_List_User to have been
			// created.
			if (!Connector.IsConnected()) {
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
				Game.s_instance.setScreen(loadingScreen);
			} else {
				m_List_User.dismiss();
			}
		} else if (res.getCallerName().equals("draw_request")) {
			// Any icon other than OK is sent as a refusal.
			if (res.getChosenIcon() == PopUpIcon.OK) {// Neu dông ý
				Client.SendMessage(Protocol.REPLY_DRAW_REQUEST, new HashMap<String, Object>() {
					private static final long serialVersionUID = 1L;
					{
						put("isaccepted", true);
					}
				});
			} else {// Neu không
					// đồng ý
				Client.SendMessage(Protocol.REPLY_DRAW_REQUEST, new HashMap<String, Object>() {
					private static final long serialVersionUID = 1L;
					{
						put("isaccepted", false);
					}
				});
			}
		} else if (res.getCallerName().equals("gameover")) {
			// Every choice on the game-over popup returns to the table screen.
			Screen_Loading loadingScreen = new Screen_Loading();
			loadingScreen.initLoading(Cons.SCREEN.TABLE, false);
			Game.s_instance.setScreen(loadingScreen);
		}
	}
	
	public void SaveReplay(String filename) {
		
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File (sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoTuong");
		dir.mkdirs();
		File file = new File(dir, filename);
		
		String hostname;
		String oppname;
		
		// The name written first is the red side. Host and observers write the host first unless
		// flipped; a guest writes the opponent first unless flipped. For example, an unflipped
		// guest writes m_strOppName then m_strHostName.
		if(m_MyPos == Cons.PosInTable.HOST || m_MyPos ==  Cons.PosInTable.OBSERVERS) {
			if(!flipped) {
				hostname = m_strHostName;
				oppname = m_strOppName;
			}
			else {
				hostname = m_strOppName;
				oppname = m_strHostName;
			}
		} else {
			if(flipped) {
				hostname = m_strHostName;
				oppname = m_strOppName;
			}
			else {
				hostname = m_strOppName;
				oppname = m_strHostName;
			}
		}
		
		try {
			// Resolving both paths makes a name such as "../x" or one with extra separators fail
			// here when it lands outside the replay folder; the IOException then shows the error
			// popup below.
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
				throw new IOException(filename);
			FileOutputStream out =  new FileOutputStream(file);
			// Magic string | RED_NAME | "!@#):>" | BLACK_NAME | "!@#):>" | MOVE_LOG
			// names in UTF-16LE, 2 bytes per move (low byte first)
			out.write("LVClassicReplay".getBytes());
			// Names carry no length prefix, so a reader finds the end of each one by the
			// separator. The separator is written as six single bytes, not as UTF-16.
			out.write(hostname.getBytes("UTF-16LE"));
			out.write('!');
			out.write('@');
			out.write('#');
			out.write(')');
			out.write(':');
			out.write('>');
			out.write(oppname.getBytes("UTF-16LE"));
			out.write('!');
			out.write('@');
			out.write('#');
			out.write(')');
			out.write(':');
			out.write('>');
			
			// Only the low 16 bits of each move are kept. For example, 0x0312 is written as 0x12
			// then 0x03.
			for(int move : m_MoveList) {
				int low_byte = move & 0xFF;
				out.write(low_byte);
				int high_byte = move >> 8 & 0xFF;
				out.write(high_byte);
			}
			
			out.close();
			// Hiding the save button is posted to the UI thread because the view may only be
			// changed there. It is reached only after every write succeeded.
			Game.s_instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Button btnSave = (Button)m_dlgResult.findViewById(R.id.btnSave);
					btnSave.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			// Any failure, including a rejected name, ends here and leaves the save button visible
			// so the user can retry.
			Game.s_instance.ShowPopUp(
					Text.pool[120],
					Text.pool[121],
					PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
			e.printStackTrace();
		}	
	}
	
	private void ShowResult() {
					
		if(m_sndEndGame != null)
			m_sndEndGame.play();
			
		phase = 4;
		Game.s_instance.Clear("CCReplay", SaveLoadData.Type.STRING);
		Game.s_instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				m_dlgResult = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
	    		m_dlgResult.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		m_dlgResult.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    		Rect displayRectangle = new Rect();
	            Window window = Game.s_instance.getWindow();
	            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
	    		m_dlgResult.setContentView(R.layout.online_game_result);
	    		
	    		// Cancelling the dialog does the same as pressing OK, so back-press cannot skip
	    		// the observer exit or the vote dialog.
	    		m_dlgResult.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						m_dlgResult.dismiss();
						
						if(m_MyPos == Cons.PosInTable.OBSERVERS) {
							if(m_HasbeenKicked) {
								// The flag is cleared before the delayed message is handled so the
								// kick is not processed twice.
								m_HasbeenKicked = false;
								((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
							}	
							else {
								Screen_Loading loadingScreen = new Screen_Loading();
						    	loadingScreen.initLoading(Cons.SCREEN.TABLE, false);
						    	Game.s_instance.setScreen(loadingScreen);
						    	Game.s_instance.show_ad();
							}
						} else {
							ShowVoteDialog();
						}					
					}
				});
	    		
	    		TextView txtResultTitle = (TextView)m_dlgResult.findViewById(R.id.txtTitle);
	    		txtResultTitle.setText(Text.pool[127]);
	    		
	    		TextView txtResult = (TextView)m_dlgResult.findViewById(R.id.txtResult);
	    		txtResult.setText(Html.fromHtml(message));
	    		
	    		// Non-negative changes get a leading "+": 15 gives "+15", 0 gives "+0", and -5
	    		// stays "-5".
	    		String statisticsResult = Font.replaceWithValue(Text.pool[126], new Object[] {
	    				m_strHostName, 
	    				host_exp_change >= 0 ? "+" + host_exp_change : host_exp_change,
	    				host_money_change >= 0 ? "+" + host_money_change : host_money_change,
	    				m_strOppName, 
	    				opp_exp_change >= 0 ? "+" + opp_exp_change : opp_exp_change,
	    				opp_money_change >= 0 ? "+" + opp_money_change : opp_money_change });
	    		TextView txtStatisticsResult = (TextView)m_dlgResult.findViewById(R.id.txtStatisticsResult);
	    		txtStatisticsResult.setText(Html.fromHtml(statisticsResult));
	    		
	    		Button btnSave = (Button)m_dlgResult.findViewById(R.id.btnSave);
	    		btnSave.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						String fileName;
						// This uses the same name order as SaveReplay, so the file name matches
						// the red and black order inside the file. The timestamp follows the
						// second name with no separator.
						if(m_MyPos == Cons.PosInTable.HOST || m_MyPos ==  Cons.PosInTable.OBSERVERS) {
							if(flipped)
								fileName = m_strOppName + " vs " + m_strHostName + Utils.getCurrentTimeStamp() +  ".lv";
							else
								fileName = m_strHostName + " vs " + m_strOppName + Utils.getCurrentTimeStamp() +  ".lv";
						}
						else {
							if(flipped)
								fileName = m_strHostName + " vs " + m_strOppName + Utils.getCurrentTimeStamp() +  ".lv";
							else
								fileName = m_strOppName + " vs " + m_strHostName + Utils.getCurrentTimeStamp() +  ".lv";
						}
						
						Game.s_instance.ShowInputPopUp(
								Text.pool[132],
								Text.pool[133], 
								fileName,
								PopUpTitle.DIALOG,
								"inputfilename");	
					}
	    		});
	    		
	    		Button btnOK = (Button)m_dlgResult.findViewById(R.id.btnOK);
	    		btnOK.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						m_dlgResult.dismiss();
						if(m_MyPos == Cons.PosInTable.OBSERVERS) {
							if(m_HasbeenKicked) {
								m_HasbeenKicked = false;
								((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
							}
							else {
								Screen_Loading loadingScreen = new Screen_Loading();
						    	loadingScreen.initLoading(Cons.SCREEN.TABLE, false);
						    	Game.s_instance.setScreen(loadingScreen);
						    	Game.s_instance.show_ad();
							}
						} else {
							ShowVoteDialog();
						}
					}
	    		});
	    		
	    		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(m_dlgResult.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

	    		// Full width, wrapped height and bottom gravity are applied to the window once the
	    		// dialog is showing.
	    		m_dlgResult.show();
	    		m_dlgResult.getWindow().setAttributes(lp);
	    		m_dlgResult.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    		m_dlgResult.getWindow().setGravity(Gravity.BOTTOM);
			}
		});

	}
	
	@Override
	protected void ShowMessage(String message, Cons.MessageType type) {
		// While the chat, friend or send-message panel is open the message is dropped and the
		// timer is left untouched.
		if (m_Chat.m_isShow || m_Friend.m_isShow || m_SendMessage.m_isShow)
			return;
		
		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				// The fade-in lasts one second.
				animation.setDuration(1000);
				animation.setInterpolator(new LinearInterpolator());
				
				LinearLayout msgLayout = (LinearLayout)Game.s_instance.findViewById(R.id.MessageLayout);
		    	TextView txtMessage = (TextView)Game.s_instance.findViewById(R.id.txtMessage);
		    	
		    	txtMessage.setTypeface(null, Typeface.NORMAL);
		    	switch (type) {
				case PUBLIC:
					txtMessage.setTextColor(Game.s_instance.getResources().getColor(R.color.saddle_brown));
					break;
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
				default:
					break;
				}
		    	txtMessage.setText(message);
		    	msgLayout.setVisibility(View.VISIBLE);
		    	msgLayout.startAnimation(animation);
			}
		});
		
		// The timer is replaced right away on the calling thread, before the posted UI update has
		// run.
		m_ShowMessageTimer = new Timer(10000);
	}
}
