/*
 * Offline replay-challenge menu: init shows a layout with two buttons, each opening a replay
 * challenge screen (create or solve) through Screen_Loading, and the back key returns to the
 * offline options screen. OnPopUpEnd handles the prompt about continuing a saved
 * human-versus-human capsize game. OK and Cancel both load VS_HUMAN_CAPSIZE, but Cancel first
 * clears the saved replay string.
 */
package vn.com.welvorio.CC;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.SaveLoadData;
import vn.com.welvorio.framework.Screen;

public class Screen_OfflineCothe extends Screen implements Cons
{
	private View	m_CoupOptionView;
	
	@Override
	public void init() {
		
		Utils.DrawBackground();

		// All layout work runs on the UI thread, and both buttons pass true as the third
		// initLoading argument.
		Game.s_instance.runOnUiThread(new Runnable() {
			
			public void run(){
				m_CoupOptionView = Game.s_instance.getLayoutInflater().inflate(R.layout.offline_coup, null);				
				Game.s_instance.AddLayout(m_CoupOptionView);
				
				TextView tittle = (TextView)Game.s_instance.findViewById(R.id.lblTitle);
				tittle.setText(Text.pool[327]);
				
				Button btnVSPLAYER = (Button)Game.s_instance.findViewById(R.id.btnVSPLAYER);
				btnVSPLAYER.setText(Text.pool[337]);
				
				btnVSPLAYER.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Screen_Loading loadingScr = new Screen_Loading();
						loadingScr.initLoading(SCREEN.CREATE_CHALLENGING_REPLAY, false, true);
						Game.s_instance.setScreen(loadingScr);
					}
				});
				
				Button btnWatchReplay = (Button)Game.s_instance.findViewById(R.id.btnWatchReplay);
				btnWatchReplay.setText(Text.pool[338]);
				
				btnWatchReplay.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Screen_Loading loadingScr = new Screen_Loading();
						loadingScr.initLoading(SCREEN.SOLVE_CHALLENGING_REPLAY, false, true);
						Game.s_instance.setScreen(loadingScr);
					}
				});
			}
		});

	}
	
	@Override
	public void update(float deltaTime) {
		
	}

	@Override
	public void paint(Canvas canvas, float deltaTime) {

		
	}

	@Override
	public void pause() {
		
		
	}

	@Override
	public void resume() {
		
		
	}

	@Override
	public void dispose() {
		Game.s_instance.RemoveLayout();
		
	}

	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the offline options screen through Screen_Loading rather than ending the
		// app.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			//User exit
			//Return to offline menu screen
			Screen_Loading loadingScreen = new Screen_Loading();
			loadingScreen.initLoading(Cons.SCREEN.OFFLINE_OPTION, false);
			Game.s_instance.setScreen(loadingScreen);
		}
	}
	
	public void OnPopUpEnd(PopUpResult res){
		super.OnPopUpEnd(res);
		// Only the pop-up named "continue_vshuman_capsize_game" is handled here, after the base
		// class has seen the result; other choices do nothing.
		if (res!= null && res.getCallerName() == "continue_vshuman_capsize_game") {
			if (res.getChosenIcon() == PopUpIcon.OK){
				Screen_Loading loadingScr = new Screen_Loading();
				loadingScr.initLoading(SCREEN.VS_HUMAN_CAPSIZE, false, true);
				Game.s_instance.setScreen(loadingScr);
			} else if (res.getChosenIcon() == PopUpIcon.CANCEL){
				
				// Cancel deletes the saved "CCVSHumanCapsizeReplay" string first, so the
				// VS_HUMAN_CAPSIZE screen loaded next no longer finds it, while OK leaves it in
				// place.
				Game.s_instance.Clear("CCVSHumanCapsizeReplay", SaveLoadData.Type.STRING);
				
				Screen_Loading loadingScr = new Screen_Loading();
				loadingScr.initLoading(SCREEN.VS_HUMAN_CAPSIZE, false, true);
				Game.s_instance.setScreen(loadingScr);
			}	
			
		} 
	}

}
