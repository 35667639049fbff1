/*
 * Collects two settings from spinners, the playbefore choice and the level, before loading
 * SCREEN.GAME. init fills two string lists on the calling thread, then posts the view work to the
 * UI thread, where the spinners get adapters over those lists. The Play button reads both
 * selections at click time and passes them to Screen_Loading as a flags list. Back loads
 * OFFLINE_COTUONG.
 */
package vn.com.welvorio.CC;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Screen;

public class Screen_OptionNewGame extends Screen implements Cons { 
	private View 			m_OptionNewgameView;	
	/**
	 * Three level labels in spinner order; the selected position, 0 to 2, is passed on unchanged.
	 */
	private List<String>	listLevel;
	/**
	 * Two labels in spinner order; position 1 becomes true in the flags and position 0 becomes
	 * false.
	 */
	private List<String>	listPlayer;
	
	public Screen_OptionNewGame() {
		super();			
	}
	
	@Override
	public void init() {
		Utils.DrawBackground();
		// Built before the runnable is posted, so both lists are filled when the adapters are
		// created.
		listLevel = new LinkedList<String>();
		listLevel.add(Text.pool[145]);
		listLevel.add(Text.pool[146]);
		listLevel.add(Text.pool[147]);
		
		listPlayer = new LinkedList<String>();
		listPlayer.add(Text.pool[142]);
		listPlayer.add(Text.pool[143]);
		
		Game.s_instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				m_OptionNewgameView = Game.s_instance.getLayoutInflater().inflate(R.layout.option_newgame, null);
				Game.s_instance.AddLayout(m_OptionNewgameView);
				
				TextView tittle = (TextView)Game.s_instance.findViewById(R.id.lblTitle);
				tittle.setText(Text.pool[149]);
				
				TextView tv_playbefore = (TextView)Game.s_instance.findViewById(R.id.lblPlaybefore);
				tv_playbefore.setText(Text.pool[141] + ":");

				TextView tv_level = (TextView)Game.s_instance.findViewById(R.id.lblLevel);
				tv_level.setText(Text.pool[144] + ":");
											
				// Final so the Play click listener can read its selection.
				final Spinner s_playbefore = (Spinner)Game.s_instance.findViewById(R.id.spinner_playbefore);
				s_playbefore.setAdapter(new Spinner_Adapter(listPlayer));
				// The listeners do nothing; selections are read from the spinners only when Play
				// is clicked.
				s_playbefore.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});
				
				final Spinner s_level = (Spinner)Game.s_instance.findViewById(R.id.spinner_level);
				s_level.setAdapter(new Spinner_Adapter(listLevel));
				s_level.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});
				
				Button btn_play = (Button)Game.s_instance.findViewById(R.id.btnPlay);
				btn_play.setText(Text.pool[148]);
				btn_play.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						Screen_Loading loading 	= new Screen_Loading();
						// The order of the flags matters: index 0 is a Boolean and index 1 an
						// Integer. For example, the second playbefore entry with the third level
						// gives [true, 2], and the first entries give [false, 0].
						ArrayList<Object> flags = new ArrayList<Object>();
						flags.add(s_playbefore.getSelectedItemPosition() == 1);
						flags.add(s_level.getSelectedItemPosition());//level
						
						loading.initLoading(SCREEN.GAME, flags, false, true);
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
			loading.initLoading(SCREEN.OFFLINE_COTUONG, false);
        	Game.s_instance.setScreen(loading);
		}
	}
}
