/*
 * Shows a timed splash sequence, then waits for a touch to open the main menu through the loading
 * screen. On start it reads a stored four-character options string and applies it. If the string
 * is absent or malformed, it first shows an options panel whose OK button writes a new string. An
 * integer state, advanced in update by timers, picks the current phase, while UI work is always
 * posted to the UI thread. The panel's click handler and OnTouch also change the state or the
 * screen.
 */
package vn.com.welvorio.CC;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import vn.com.welvorio.framework.Audio;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Input;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Timer;

public class Screen_Splash extends Screen implements Cons{
	/**
	 * Timer for the current timed phase; replaced on each transition and set to null on reaching
	 * state 2.
	 */
	private Timer m_Timer;
	/**
	 * Limits state 2 to one screen switch per delay window, since a runnable is posted on every
	 * update.
	 */
	private Timer m_DelayTimer;
	/**
	 * 0 and 1 are the timed splash phases, 2 waits for a touch, 3 waits before the options panel,
	 * and 4 waits for OK.
	 */
	private int m_iState;
	
	private String str_options;
	
	@Override
	public void init() 
	{
		m_Timer = new Timer(3000);
		Game.s_instance.runOnUiThread(new Runnable() {
	        public void run() 
	        {
	        	Game.s_instance.AddLayout(Game.s_instance.getLayoutInflater().inflate(R.layout.splash, null));

	            TextView txtAnyKey = (TextView)Game.s_instance.findViewById(R.id.txtAnyKey);
	            txtAnyKey.setText(Text.pool[118]);
	            txtAnyKey.setVisibility(View.INVISIBLE);
	        }
	    });
	    str_options = Game.s_instance.LoadGame("CCOptions", null);
	    Utils.Debug(""+str_options);
	    
        // A null or wrong-length string, as on first run, sends the splash to state 3 to ask for
        // options.
        if (str_options != null && str_options.length() == 4) 
        {
        	// Digits are language, sound, touch assist and vibrate, from index 0 to 3, where '1'
        	// turns the flag off; for example "0100" means language 0, sound off, touch assist on
        	// and vibrate on.
        	if (str_options.charAt(3) == '1') 
				Screen.s_isVibrate = false;
			else 
				Screen.s_isVibrate = true;
			if (str_options.charAt(2) == '1') 
				Screen.s_isTouchVisualAssist = false;
			else 
				Screen.s_isTouchVisualAssist = true;
			if (str_options.charAt(1) == '1') 
				Audio.s_isSoundOn = false;
			else 
				Audio.s_isSoundOn = true;
			if (str_options.charAt(0) == '1') 
				Text.SetCurrLanguage(1);
			else 
				Text.SetCurrLanguage(0);
        	
        	m_iState = 0;
        	
        } 
        else 
        {
        	m_iState = 3;
        	
        }
	}

	@Override
	public void update(float deltaTime)
	{
		switch (m_iState)
		{
			case 0:
				if (m_Timer.TimerExpired())
				{
					m_iState++;
					// A new timer is made at each transition, so each phase waits its own full
					// period.
					m_Timer = new Timer(3000);
					Game.s_instance.runOnUiThread(new Runnable() {
				        public void run() 
				        {
				        	ImageView imgSplash = (ImageView)Game.s_instance.findViewById(R.id.imgSplash);
				        	imgSplash.setImageResource(R.drawable.splash);
				        }
				    });
				}
				break;
			case 1:
				if (m_Timer.TimerExpired())
				{
					m_iState++;
					m_Timer = null;
					Game.s_instance.runOnUiThread(new Runnable() {
				        public void run() 
				        {
				        	LinearLayout layoutAnyKey = (LinearLayout)Game.s_instance.findViewById(R.id.layoutAnyKey);
				        	layoutAnyKey.setVisibility(View.VISIBLE);
				        }
				    });
				}
				break;
			case 2:
				Game.s_instance.runOnUiThread(new Runnable() 
		        {
		            public void run() 
		            {
		            	// The first post, or any post after the delay runs out, switches screens
		            	// and restarts the delay; posts within the delay do nothing.
		            	if (m_DelayTimer == null || m_DelayTimer.TimerExpired())
		            	{
		            		m_DelayTimer = new Timer(700);
		            		
			            	Screen_Loading loadingScreen = new Screen_Loading();
			            	loadingScreen.initLoading(Cons.SCREEN.MAINMENU, false);
			            	Game.s_instance.setScreen(loadingScreen);
		            	}
		            	else
		            	{
		            		m_DelayTimer.GetPercentPassedTime();
		            	}
		            }
		        });
				break;
			case 3:
	            // This still uses the timer from init, so the panel appears after the same wait as
	            // the first splash phase.
	            if (m_Timer.TimerExpired()) 
	            {
	            	m_Timer = new Timer(3000);
					m_iState = 4;
					Game.s_instance.runOnUiThread(new Runnable() {
				        public void run() 
				        {
				        	final LinearLayout layoutOptions = (LinearLayout)Game.s_instance.findViewById(R.id.ll_option);
				        	layoutOptions.setVisibility(View.VISIBLE);
				        	
				        	final Bitmap s_imgBG = Utils.getResizedBitmap(BitmapFactory.decodeResource(Game.s_instance.getResources(), R.drawable.background), Game.s_iSCREEN_W, Game.s_iSCREEN_H);
				        	final ImageView imgSplash = (ImageView)Game.s_instance.findViewById(R.id.imgSplash);
				        	imgSplash.setImageBitmap(s_imgBG);
				        	
				        	final TextView tv_language = (TextView)Game.s_instance.findViewById(R.id.lblLanguage);
				        	final TextView tv_sound = (TextView)Game.s_instance.findViewById(R.id.lblSound);

				        	tv_language.setText(Text.pool[155] + ":");
				        	tv_sound.setText(Text.pool[156] + ":");
				        	
				        	List<String> listLanguages = new LinkedList<String>();
				        	listLanguages.add(Text.pool[157]);
				        	listLanguages.add(Text.pool[158]);
				        	List<String> listSound = new LinkedList<String>();
				        	listSound.add(Text.pool[162]);
				        	listSound.add(Text.pool[163]);
				        	
				        	final Spinner s_languages = (Spinner) Game.s_instance.findViewById(R.id.spinner_Language);
							s_languages.setAdapter(new Spinner_Adapter(listLanguages));
							
							final Spinner s_sound = (Spinner) Game.s_instance.findViewById(R.id.spinner_Sound);
							s_sound.setAdapter(new Spinner_Adapter(listSound));
							
							final Button btn_OK = (Button)Game.s_instance.findViewById(R.id.btnOK);
							btn_OK.setText(Text.pool[181]);
							btn_OK.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Touch assist is chosen by screen size, not by the user.
									if (Game.s_iScreenSize == 0)
										Screen.s_isTouchVisualAssist = true;
									else 
										Screen.s_isTouchVisualAssist = false;
									
									// Spinner positions are 0 or 1, so the string always has four
									// characters; for example language 1, sound 0 and touch assist
									// on gives "1000".
									str_options = ""+s_languages.getSelectedItemPosition()+s_sound.getSelectedItemPosition()+((Screen.s_isTouchVisualAssist)?'0':'1')+'0';
									// Only the '1' cases are applied; otherwise the current sound
									// and language settings are left as they are.
									if (str_options.charAt(1) == '1') 
										Audio.s_isSoundOn = false;
									if (str_options.charAt(0) == '1') 
										Text.SetCurrLanguage(1);

									Game.s_instance.SaveGame("CCOptions", str_options);
									Utils.Debug("Save newOption " + str_options);
									
									// Returning to state 0 waits on the timer made when state 4
									// began, then continues through the normal splash sequence.
									m_iState = 0;
									layoutOptions.setVisibility(View.GONE);
								}});
				        }
				    });
				}
	            break;
			default:
				// State 4 does nothing here until the OK click sets state 0.
				break;
		}
	}
	
	

	@Override
	public void paint(Canvas g, float deltaTime) 
	{
		
	}

	@Override
	public void pause() 
	{
		
	}

	@Override
	public void resume() 
	{
		
	}

	@Override
	public void dispose() 
	{
		// Removes the layout added in init.
		Game.s_instance.RemoveLayout();
	}
	
	@Override
	public void OnTouch(Input.TouchEvent touchEvent) 
	{
		// type 0: touch down
		if (touchEvent.type == 0)
		{
			// A touch in state 2 opens the main menu at once instead of waiting for the next
			// update.
			if (m_iState == 2)
			{
				Screen_Loading loadingScreen = new Screen_Loading();
            	loadingScreen.initLoading(Cons.SCREEN.MAINMENU, false);
            	Game.s_instance.setScreen(loadingScreen);
			}
		}
	}
}
