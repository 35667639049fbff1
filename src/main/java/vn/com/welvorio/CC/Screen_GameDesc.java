/*
 * Shows the game description page by reusing the About layout and view ids with different text. On
 * the UI thread it inflates and adds the layout, sets the title, and renders the description as
 * HTML. Back goes to the main menu through a loading screen, and dispose removes the layout.
 */
package vn.com.welvorio.CC;

import android.graphics.Canvas;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Screen;

public class Screen_GameDesc extends Screen implements Cons {
	private View	m_aboutView;

	public Screen_GameDesc () {
	}
	
	public void init() {
		Utils.DrawBackground();
		Game.s_instance.runOnUiThread(new Runnable() {
			public void run() {
				m_aboutView = Game.s_instance.getLayoutInflater().inflate(R.layout.about, null);
		    	Game.s_instance.AddLayout(m_aboutView);
		    	
				TextView tv_title = (TextView) Game.s_instance.findViewById(R.id.tvAbout_title);
				tv_title.setText(Text.pool[166]); //game desc
				
				String about = Text.pool[165];
				
				TextView tv_about = (TextView) Game.s_instance.findViewById(R.id.tvAbout);
				// The shared about view is restyled here with 10 px side padding and left
				// alignment. This differs from the About screen, which leaves the view as the
				// layout defines it.
				tv_about.setPadding(10, 0, 10, 0);
				tv_about.setGravity(Gravity.LEFT);
				// Unlike the About screen, the text is rendered as HTML without any value
				// substitution.
				tv_about.setText(Html.fromHtml(about));
			}
		});
	}
	
	public void update(float deltaTime) {
	}

	public void paint(Canvas canvas, float deltaTime) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void dispose() {
		Game.s_instance.RemoveLayout();
	}
	
	@Override
	public void OnKeyDown(int keyCode, KeyEvent msg) {
		// Back is the only key handled. It returns to the main menu by way of a loading screen,
		// the same path the About screen takes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Screen_Loading loadingScreen = new Screen_Loading();
			loadingScreen.initLoading(SCREEN.MAINMENU, false);
			Game.s_instance.setScreen(loadingScreen);
		}
	}
}
