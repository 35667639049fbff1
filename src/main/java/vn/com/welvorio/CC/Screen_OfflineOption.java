/*
 * Shows the top offline menu with three buttons, each loading its own screen through
 * Screen_Loading: OFFLINE_COTUONG, OFFLINE_COUP or OFFLINE_COTHE. The layout is inflated and wired
 * on the UI thread in init and removed in dispose. Back loads MAINMENU.
 */
package vn.com.welvorio.CC;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Screen;

public class Screen_OfflineOption extends Screen implements Cons { 
	private ChessType 		chess_type = ChessType.TUONG;	
	private View 			m_OfflineOptionView;
	
	public Screen_OfflineOption() {
		super();
	}
	
	@Override
	public void init() {
		Utils.DrawBackground();	
		// The runnable is posted, so init returns before the buttons are wired.
		Game.s_instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				m_OfflineOptionView = Game.s_instance.getLayoutInflater().inflate(R.layout.offlineoption, null);				
				Game.s_instance.AddLayout(m_OfflineOptionView);
				
				TextView tittle = (TextView)Game.s_instance.findViewById(R.id.lblTitle);
				tittle.setText(Text.pool[418]);
				
				Button btnCotuong = (Button)Game.s_instance.findViewById(R.id.btnCoTuong);
				// Uses pool entry 183, the same entry Screen_OfflineCotuong sets as its title, so
				// the button and the screen it loads share one text.
				btnCotuong.setText(Text.pool[183]);
				btnCotuong.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Screen_Loading loading 	= new Screen_Loading();
						loading.initLoading(SCREEN.OFFLINE_COTUONG, false);
	                	Game.s_instance.setScreen(loading);
					}
				});
				
				Button btnCoup = (Button)Game.s_instance.findViewById(R.id.btnCoUp);
				// Uses pool entry 184, the same entry Screen_OfflineCoup sets as its title.
				btnCoup.setText(Text.pool[184]);
				btnCoup.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						Screen_Loading loading 	= new Screen_Loading();
						loading.initLoading(SCREEN.OFFLINE_COUP, false);
						Game.s_instance.setScreen(loading);
					}
				});
				
				Button btnCoThe = (Button)Game.s_instance.findViewById(R.id.btnCoThe);
				btnCoThe.setText(Text.pool[327]);
				btnCoThe.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						Screen_Loading loading 	= new Screen_Loading();
						loading.initLoading(SCREEN.OFFLINE_COTHE, false);
						Game.s_instance.setScreen(loading);
					}
				});
			}
		});
	}

	@Override
	public void update(float deltaTime) {}

	@Override
	public void paint(Canvas g, float deltaTime) {}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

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
			loading.initLoading(SCREEN.MAINMENU, false);
        	Game.s_instance.setScreen(loading);
		}
	}
}
