/*
 * Shows an offline menu with two buttons: play against another player and watch a replay. The
 * player button checks one saved replay key. When that key is present, a dialog tagged with a
 * caller name opens and OnPopUpEnd decides the next screen. Otherwise VS_HUMAN_CAPSIZE loads at
 * once through Screen_Loading. init adds the inflated layout, dispose removes it, and Back loads
 * OFFLINE_OPTION.
 */
package vn.com.welvorio.CC;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.SaveLoadData;
import vn.com.welvorio.framework.Screen;

public class Screen_OfflineCoup  extends Screen implements Cons { 
	/**
	 * Assigned only inside the UI-thread runnable from init.
	 */
	private View 					m_CoupOptionView;

	public Screen_OfflineCoup() {
		super();			
	}
	
	@Override
	public void init() {
		Utils.DrawBackground();	
		// View work is posted to the UI thread, so the buttons may not be wired yet when init
		// returns.
		Game.s_instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				m_CoupOptionView = Game.s_instance.getLayoutInflater().inflate(R.layout.offline_coup, null);
				Game.s_instance.AddLayout(m_CoupOptionView);
				
				TextView tittle = (TextView)Game.s_instance.findViewById(R.id.lblTitle);
				tittle.setText(Text.pool[184]);

				Button btnVSPLAYER = (Button)Game.s_instance.findViewById(R.id.btnVSPLAYER);
				btnVSPLAYER.setText(Text.pool[138]);
				btnVSPLAYER.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike Screen_OfflineCotuong, only the replay key decides whether a
						// saved match exists; no separate data key is read.
						String arrReplay 	= Game.s_instance.LoadGame("CCVSHumanCapsizeReplay", null);
						if (arrReplay != null) {
							Game.s_instance.ShowPopUp(Text.pool[139], Text.pool[140], PopUpType.DIALOG, PopUpTitle.DIALOG, "continue_vshuman_capsize_game");
						} else {						
							
							Screen_Loading loading 	= new Screen_Loading();
							loading.initLoading(SCREEN.VS_HUMAN_CAPSIZE, false, true);
		                	Game.s_instance.setScreen(loading);
						}
					}
				});
				
				Button btnWatchReplay = (Button)Game.s_instance.findViewById(R.id.btnWatchReplay);
				btnWatchReplay.setText(Text.pool[119]);
				btnWatchReplay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Screen_Loading loading 	= new Screen_Loading();
						loading.initLoading(SCREEN.CAPSIZE_REPLAY, false, true);
	                	Game.s_instance.setScreen(loading);
					}
				});
			}
		});
	}

	@Override
	public void update(float deltaTime) {
		
	}

	@Override
	public void paint(Canvas g, float deltaTime) {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void dispose() {
		// Undoes the AddLayout call made in init.
		Game.s_instance.RemoveLayout();		
	}
	
	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) {
		// Only Back is handled; other keys are ignored.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Screen_Loading loading 	= new Screen_Loading();
			loading.initLoading(SCREEN.OFFLINE_OPTION, false);
        	Game.s_instance.setScreen(loading);
		}
	}
	
	@Override
	public void OnPopUpEnd(PopUpResult res) {
		super.OnPopUpEnd(res);
		// Acts only on the dialog tagged by the player button; other results get just the base
		// handler.
		if (res != null && res.getCallerName() == "continue_vshuman_capsize_game") {
			PopUpIcon icon = res.getChosenIcon();			
			if (icon == PopUpIcon.OK) {
				Screen_Loading loading 	= new Screen_Loading();
				loading.initLoading(SCREEN.VS_HUMAN_CAPSIZE, false, true);
            	Game.s_instance.setScreen(loading);
			}
			else if (icon == PopUpIcon.CANCEL) {
				Game.s_instance.Clear("CCVSHumanCapsizeReplay", SaveLoadData.Type.STRING);
				
				Screen_Loading loading 	= new Screen_Loading();
				loading.initLoading(SCREEN.VS_HUMAN_CAPSIZE, false, true);
            	Game.s_instance.setScreen(loading);
			}		
		}
	}
}
