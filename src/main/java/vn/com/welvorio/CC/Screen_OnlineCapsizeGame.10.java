package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import vn.com.welvorio.CC.Cons.MessageType;
import vn.com.welvorio.CC.Cons.PosInTable;
import vn.com.welvorio.CC.Cons.SCREEN;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Music;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.SaveLoadData;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Timer;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * Online game screen for the capsize variant: builds and saves replays, shows the end-of-game
 * result and vote dialogs, and displays chat or system messages over the board.
 */
public class Screen_OnlineCapsizeGame extends OnlineScreen {
	public static enum CapsizeState implements Screen.State {
		NULL, GET_INFO, PLAYING, MOVE_PIECE, FLIP_CAPTURED_PIECE, SHOW_CAPSIZED_PIECE, 
		FLIP_PIECE, SHOW_RESULT, WAIT_FOR_END_GAME
	}
	
	/**
	 * Writes a replay file under the external storage directory. Layout: ASCII header, red name,
	 * separator, black name, separator, then a two-byte little-endian value for each random square
	 * in board order, then two bytes for each move. Readers depend on this exact order.
	 */
	public void SaveReplay(String filename) {  
		File sdCard = Environment.getExternalStorageDirectory();
	    File dir = new File (sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoUp");
	    dir.mkdirs();
	    File file = new File(dir, filename);
	    
		String red, black;
		// Host and observers see the board from the host side, so red is the host unless the board
		// is flipped. The other seat swaps the two cases. The same mapping appears in the save
		// button and the two must stay in step.
		if(m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
			if(flipped) {
				red = m_strOppName;
				black = m_strHostName;
			}
			else {
				red = m_strHostName;
				black = m_strOppName;
			}
		}
		else {
			if(flipped) {
				red = m_strHostName;
				black = m_strOppName;
			} else {
				red = m_strOppName;
				black = m_strHostName;
			}
		}
	    
	    try {
	        FileOutputStream f = new FileOutputStream(file);
			f.write("LVCapsizeReplay".getBytes());
			// Names are written as UTF-16LE with no length prefix. A reader can only find where a
			// name ends by scanning for the six-byte separator.
			f.write(red.getBytes("UTF-16LE"));
			// separator after each player name
			f.write('!');
			f.write('@');
			f.write('#');
			f.write(')');
			f.write(':');
			f.write('>');
			f.write(black.getBytes("UTF-16LE"));
			f.write('!');
			f.write('@');
			f.write('#');
			f.write(')');
			f.write(':');
			f.write('>');
	        // Visits the 10x9 board row by row. Only squares marked 1 in RANDOM_POS are written,
	        // so the reader must walk the same mask in the same order to match values to squares.
	        for(int j = 0; j < 10; j++) {
	        	for(int i = 0; i < 9; i++) {
	        		if(CapsizeChess.RANDOM_POS[j][i] == 1) {
	        			// The flat index is row*9 + column, for example j=2, i=4 gives 22. Only
	        			// the low 16 bits are kept, so a value of 0x1234 is written as 0x34 then
	        			// 0x12.
	        			int p = m_Pos.m_RandomPos.get(j*9 + i);
	        			int b = p & 255;
	                    f.write(b);
	        			b = (p >> 8) & 255;
	                    f.write(b);
	        		}
	        	}
	        }
	        
	        // Each move keeps only its low 16 bits, low byte first. Anything above 0xFFFF would be
	        // silently cut off.
	        for(int i : m_Pos.m_MoveList) {
    			int b = i & 255;
                f.write(b);
    			b = (i >> 8) & 255;
                f.write(b);
	        }
	        
	        f.close();
	        
	        // The save button is hidden only after a successful write, so a failed save can be
	        // tried again. The change runs on the UI thread because this method can be called from
	        // elsewhere.
	        Game.s_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((Button)m_dlgResult.findViewById(R.id.btnSave)).setVisibility(View.GONE);
				}
			});
	    }
	    catch (Exception e) {
	    	// Any failure, including a missing storage directory or a write error, ends in an
	    	// error popup. A partly written file is left on disk as it is.
	    	Game.s_instance.ShowPopUp(Text.pool[120], Text.pool[121], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Plays the end sound, moves to the SHOW_RESULT state and builds the result dialog on the UI
	 * thread. The saved "CCReplay" entry is cleared first so an unfinished game is not offered
	 * again.
	 */
	private void ShowResult() {
		if(m_sndEndGame != null) m_sndEndGame.play();
		phase = 4;
		m_CapsizeState = CapsizeState.SHOW_RESULT;
		
		Game.s_instance.Clear("CCReplay", SaveLoadData.Type.STRING);
		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_dlgResult = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
				m_dlgResult.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_dlgResult.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				Rect displayRectangle = new Rect();
				Window window = Game.s_instance.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
				m_dlgResult.setContentView(R.layout.online_game_result);
				// Cancelling must follow the same path as OK. Observers never vote. If an observer
				// was kicked during the game, the held-back message is replayed now instead of
				// returning to the table.
				m_dlgResult.setOnCancelListener(new OnCancelListener() {
			        @Override
			        public void onCancel(DialogInterface dialog) {
			        	m_dlgResult.dismiss();
			        	if(m_MyPos == PosInTable.OBSERVERS) {
			        		if(m_HasbeenKicked) {
			        			m_HasbeenKicked = false;
			        			((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
			        		}
			        		else {
			        			Screen_Loading loadingScreen = new Screen_Loading();	
					            loadingScreen.initLoading(SCREEN.TABLE, false);
					            Game.s_instance.setScreen(loadingScreen);
					            Game.s_instance.show_ad();
			        		}
			        	}
			        	else ShowVoteDialog();
					}
			    });
				
				TextView txtResultTitle = (TextView) m_dlgResult.findViewById(R.id.txtTitle);
			    txtResultTitle.setText(Text.pool[127]);
			    
			    TextView txtResult = (TextView) m_dlgResult.findViewById(R.id.txtResult);
			    txtResult.setText(Html.fromHtml(message));
			    
			    // Positive changes get an explicit "+" so the values read as deltas. Zero is shown
			    // as "+0".
			    String statisticsResult = Font.replaceWithValue(Text.pool[126],new Object[]{m_strHostName, 
			    		host_exp_change >= 0 ? "+" + host_exp_change : host_exp_change,
			    		host_money_change >= 0 ? "+" + host_money_change : host_money_change,
			    		m_strOppName, 
			    		opp_exp_change >= 0 ? "+" + opp_exp_change : opp_exp_change,
			    		opp_money_change >= 0 ? "+" + opp_money_change : opp_money_change});
			    
			    TextView txtStatisticsResult = (TextView) m_dlgResult.findViewById(R.id.txtStatisticsResult);
			    txtStatisticsResult.setText(Html.fromHtml(statisticsResult));

			    Button btnSave = (Button)m_dlgResult.findViewById(R.id.btnSave);
			    btnSave.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String red, black;
						if(m_MyPos == PosInTable.HOST || m_MyPos == PosInTable.OBSERVERS) {
							if(flipped) {
								red = m_strOppName;
								black = m_strHostName;
							}
							else {
								red = m_strHostName;
								black = m_strOppName;
							}
						}
						else {
							if(flipped) {
								red = m_strHostName;
								black = m_strOppName;
							}
							else {
								red = m_strOppName;
								black = m_strHostName;
							}
						}
						
						// The suggested file name uses the same red/black order as the replay
						// header.
						String filename = String.valueOf(red)
							.concat(" vs ").concat(String.valueOf(black))
							.concat(Utils.getCurrentTimeStamp())
							.concat(".lv");
						Game.s_instance.ShowInputPopUp(
								Text.pool[132], 
								Text.pool[133], 
								filename, 
								PopUpTitle.DIALOG, 
								"inputfilename");
					}
				});
			    
			    Button btnOK = (Button)m_dlgResult.findViewById(R.id.btnOK);
			    btnOK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						m_dlgResult.dismiss();
						if(m_MyPos == PosInTable.OBSERVERS) {
			        		if(m_HasbeenKicked) {
			        			m_HasbeenKicked = false;
			        			((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
			        		}
			        		else {
			        			Screen_Loading loadingScreen = new Screen_Loading();	
					            loadingScreen.initLoading(SCREEN.TABLE, false);
					            Game.s_instance.setScreen(loadingScreen);
					            Game.s_instance.show_ad();
			        		}
			        	}
			        	else ShowVoteDialog();
					}
				});
			    
			    WindowManager.LayoutParams lp = new LayoutParams();
			    lp.copyFrom(m_dlgResult.getWindow().getAttributes());
				lp.width = LayoutParams.MATCH_PARENT;
				lp.height = LayoutParams.WRAP_CONTENT;
				// The layout parameters are set only after show(), which fixes the dialog to full
				// width at the bottom of the screen.
				m_dlgResult.show();
				m_dlgResult.getWindow().setAttributes(lp);
				m_dlgResult.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
				m_dlgResult.getWindow().setGravity(Gravity.BOTTOM);
			}
		});
	}	
	
	/**
	 * Asks the player to rate their opponent. Every way of closing it ends either by replaying a
	 * delayed kick message or by loading the table screen.
	 */
	private void ShowVoteDialog() 
	{
		m_dlgVote = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
		m_dlgVote.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dlgVote.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Rect displayRectangle = new Rect();
		Window window = Game.s_instance.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		m_dlgVote.setContentView(R.layout.vote);
		m_dlgVote.setOnCancelListener(new OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface dialog) {
	        	m_dlgVote.dismiss();
	        	if(m_HasbeenKicked) {
        			m_HasbeenKicked = false;
        			((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
        		}
        		else {
        			Screen_Loading loadingScreen = new Screen_Loading();	
		            loadingScreen.initLoading(SCREEN.TABLE, false);
		            Game.s_instance.setScreen(loadingScreen);
        		}
	        }
		});
		
		TextView txtVoteTitle = (TextView) m_dlgVote.findViewById(R.id.txtTitle);
		txtVoteTitle.setText(Text.pool[129]);
	    
	    TextView txtVoteMsg = (TextView) m_dlgVote.findViewById(R.id.txtInfo);
	    // Shows the name of the other seat: the opponent for the host, otherwise the host.
	    txtVoteMsg.setText(Html.fromHtml(
	    		m_MyPos == PosInTable.HOST ? 
	    		Font.replaceWithValue(Text.pool[128], new String[]{m_strOppName}) : 
	    		Font.replaceWithValue(Text.pool[128], new String[]{m_strHostName})));
	    
	    Button btnOK = (Button) m_dlgVote.findViewById(R.id.btnOK);
	    btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RatingBar rtVote = (RatingBar)m_dlgVote.findViewById(R.id.rtVote);
				// A rating of zero is treated as no vote, and nothing is sent.
				int vote = Math.round(rtVote.getRating());
				if(vote != 0)
				{
					Client.SendMessage(Protocol.RATE, new HashMap<String, Object>() {
						public static final long serialVersionUID = 1L;
						{
							// The rating is for the opponent seen from this seat, so the host
							// rates m_iOppID and the other seat rates m_iHostID.
							put("userid", m_MyPos == PosInTable.HOST ? m_iOppID : m_iHostID);
							put("rating", vote);
						}
					});
				}
				m_dlgVote.dismiss();
				if(m_HasbeenKicked) {
        			m_HasbeenKicked = false;
        			((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
        		}
        		else {
        			Screen_Loading loadingScreen = new Screen_Loading();	
		            loadingScreen.initLoading(SCREEN.TABLE, false);
		            Game.s_instance.setScreen(loadingScreen);
        		}
			}
		});
	    
	    Button btnCancel = (Button) m_dlgVote.findViewById(R.id.btnCancel);
	    btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dlgVote.dismiss();
				if(m_HasbeenKicked) {
        			m_HasbeenKicked = false;
        			((OnlineScreen)Game.s_instance.getCurrentScreen()).HandleMessage(m_DelayedMessage);
        		}
        		else {
        			Screen_Loading loadingScreen = new Screen_Loading();	
		            loadingScreen.initLoading(SCREEN.TABLE, false);
		            Game.s_instance.setScreen(loadingScreen);
        		}
			}
		});
	    
	    WindowManager.LayoutParams lp = new LayoutParams();
	    // The starting attributes are copied from the result dialog's window, so m_dlgResult must
	    // already exist when this runs.
	    lp.copyFrom(m_dlgResult.getWindow().getAttributes());
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		m_dlgVote.show();
		m_dlgVote.getWindow().setAttributes(lp);
		m_dlgVote.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		m_dlgVote.getWindow().setGravity(Gravity.BOTTOM);
	}
	
	@Override
	protected void ShowMessage(String message, MessageType type) {
		// Messages are shown only while the chat, friend and send-message panels are all closed.
		// Otherwise the message is dropped.
		if(!m_Chat.m_isShow && !m_Friend.m_isShow && !m_SendMessage.m_isShow){
			Game.s_instance.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					Animation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(1000);
			        animation.setInterpolator(new LinearInterpolator());
	
					LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
					TextView txtMessage = (TextView) Game.s_instance.findViewById(R.id.txtMessage);
					txtMessage.setTypeface(null, Typeface.NORMAL);
					switch(type) {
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
			
			// Restarts a 10-second timer, presumably checked elsewhere before EndMessage is called
			// to hide the layout.
			m_ShowMessageTimer = new Timer(10000);
		}
	}
	
	@Override
	protected void EndMessage() {
		Game.s_instance.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);				
				// The layout may be absent if the screen has already changed.
				if(msgLayout!= null)
					msgLayout.setVisibility(View.GONE);
			}
		});
	}
	
	private int				width, height;
	/**
	 * Volatile because this field is written from the UI thread and read by the game thread.
	 */
	private volatile int	phase;
	public boolean			flipped;
	public PosInTable 		m_MyPos;
	public boolean			m_HasbeenKicked;
	
	private int 					m_iHostID, m_iOppID;
	private String 					m_strHostName, m_strOppName;
	private long 					host_exp_change, opp_exp_change;
	private long 					host_money_change, opp_money_change;
	private CapsizeState 			m_CapsizeState;
	private Music 					m_sndEndGame;
	private Dialog 					m_dlgResult, m_dlgVote;
	private String 					message;
	private CapsizeChess 			m_Pos;
}
