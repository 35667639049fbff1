/*
 * Shows an offline menu with three buttons: play against the computer, play against another
 * player, and watch a replay. Each button either goes straight to another screen through
 * Screen_Loading or, when a saved match is found under its keys, opens a dialog tagged with a
 * caller name. OnPopUpEnd later reads that tag and the chosen icon to pick the next screen. init
 * adds the inflated layout, dispose removes it, and Back loads OFFLINE_OPTION.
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

public class Screen_OfflineCotuong extends Screen implements Cons {  
	/**
	 * Assigned inside the UI-thread runnable posted by init, so it stays null until that runnable
	 * has run.
	 */
	private View 					m_CotuongOptionView;

	public Screen_OfflineCotuong() {
		super();				
	}
	
	@Override
	public void init() {
		Utils.DrawBackground();	
		// Inflating and wiring the views is posted to the UI thread, so init can return before the
		// buttons exist. The views are then found through Game.s_instance, not through the
		// inflated view.
		Game.s_instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				m_CotuongOptionView = Game.s_instance.getLayoutInflater().inflate(R.layout.offline_cotuong, null);
				Game.s_instance.AddLayout(m_CotuongOptionView);
				
				TextView tittle = (TextView)Game.s_instance.findViewById(R.id.lblTitle);
				tittle.setText(Text.pool[183]);
				
				Button btnVSCOM = (Button)Game.s_instance.findViewById(R.id.btnVSCOM);
				btnVSCOM.setText(Text.pool[137]);
				btnVSCOM.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A saved match counts only when both the data key and the replay key load
						// as non-null. If either is missing, for example data saved but replay
						// null, no dialog appears and OPTION_NEWGAME loads instead.
						String arrData 		= Game.s_instance.LoadGame("CCData", null);
						String arrReplay 	= Game.s_instance.LoadGame("CCReplay", null);
						if (arrData != null && arrReplay != null) {
							Game.s_instance.ShowPopUp(Text.pool[139], Text.pool[140], PopUpType.DIALOG, PopUpTitle.DIALOG, "continue_game");
						} else {
							Screen_Loading loading 	= new Screen_Loading();
							loading.initLoading(SCREEN.OPTION_NEWGAME, false);
		                	Game.s_instance.setScreen(loading);
						}
					}
				});

				Button btnVSPLAYER = (Button)Game.s_instance.findViewById(R.id.btnVSPLAYER);
				btnVSPLAYER.setText(Text.pool[138]);
				btnVSPLAYER.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same two-key check as the computer button, but on the CCVSHuman keys.
						// The no-save path passes true as a third argument to initLoading, unlike
						// the OPTION_NEWGAME path.
						String arrData 		= Game.s_instance.LoadGame("CCVSHumanData", null);
						String arrReplay 	= Game.s_instance.LoadGame("CCVSHumanReplay", null);
						if (arrData != null && arrReplay != null) {
							Game.s_instance.ShowPopUp(Text.pool[139], Text.pool[140], PopUpType.DIALOG, PopUpTitle.DIALOG, "continue_vshuman_game");
						} else {
							Screen_Loading loading 	= new Screen_Loading();
							loading.initLoading(SCREEN.VS_HUMAN, false, true);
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
						loading.initLoading(SCREEN.REPLAY, false, true);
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
		// Pairs with the AddLayout call made in init.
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
		// Handles the dialog opened by the computer button, picked out by the caller tag given to
		// ShowPopUp. OK resumes through SCREEN.GAME.
		if (res != null && res.getCallerName() == "continue_game") {
			PopUpIcon icon = res.getChosenIcon();			
			if (icon == PopUpIcon.OK) {
				Screen_Loading loading 	= new Screen_Loading();
				loading.initLoading(SCREEN.GAME, false, true);
            	Game.s_instance.setScreen(loading);
			}
			else if (icon == PopUpIcon.CANCEL) {
				Screen_Loading loading 	= new Screen_Loading();
				loading.initLoading(SCREEN.OPTION_NEWGAME, false);
            	Game.s_instance.setScreen(loading);
			}		
		}
		
		if (res != null && res.getCallerName() == "continue_vshuman_game") {
			PopUpIcon icon = res.getChosenIcon();			
			if (icon == PopUpIcon.OK) {
				Screen_Loading loading 	= new Screen_Loading();
				loading.initLoading(SCREEN.VS_HUMAN, false, true);
            	Game.s_instance.setScreen(loading);
			}
			else if (icon == PopUpIcon.CANCEL) {
				Game.s_instance.Clear("CCVSHumanData", SaveLoadData.Type.STRING);
				Game.s_instance.Clear("CCVSHumanReplay", SaveLoadData.Type.STRING);
				
				Screen_Loading loading 	= new Screen_Loading();
				loading.initLoading(SCREEN.VS_HUMAN, false, true);
            	Game.s_instance.setScreen(loading);
			}		
		}
	}
}
