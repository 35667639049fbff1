/*
 * Shows the About page as Android views rather than canvas drawing, which is why update and paint
 * are empty. init draws the background, then on the UI thread inflates the about layout, adds it
 * to the game, and fills the title and body text. The body is a Text.pool template with the app
 * version name substituted and rendered as HTML. The back key leaves through a loading screen to
 * the main menu, and dispose removes the added layout.
 */
package vn.com.welvorio.CC;

import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Screen;

public class Screen_About extends Screen implements Cons {
	private View	m_aboutView;

	public Screen_About () {
	}
	
	public void init() {
		Utils.DrawBackground();
		// View inflation and text changes go through runOnUiThread because Android allows view
		// work only on the UI thread. This means init returns before the views exist.
		Game.s_instance.runOnUiThread(new Runnable() {
			public void run() {
				m_aboutView = Game.s_instance.getLayoutInflater().inflate(R.layout.about, null);
		    	Game.s_instance.AddLayout(m_aboutView);
		    	
				TextView tv_title = (TextView) Game.s_instance.findViewById(R.id.tvAbout_title);
				tv_title.setText(Text.pool[159]);
				
				String about = Text.pool[164] ;
				// If the package lookup throws, the exception is swallowed and the literal text
				// "null" is shown as the version.
				String version = "null" ;  
		        try{    
		            PackageInfo pInfo = Game.s_instance.getPackageManager().getPackageInfo(
		            		Game.s_instance.getPackageName(), 0);
		            version = pInfo.versionName; 
		        }catch(Exception e){}
				
				TextView tv_about = (TextView) Game.s_instance.findViewById(R.id.tvAbout);
				// The version is passed as the only argument to Font.replaceWithValue. The filled
				// template is then parsed as HTML, so markup in the pool string is rendered.
				tv_about.setText(Html.fromHtml(Font.replaceWithValue(about, new Object[] {version})));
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
		// Only the back key is handled, and any other key is ignored. Going back builds a loading
		// screen aimed at the main menu instead of switching there directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Screen_Loading loadingScreen = new Screen_Loading();
			loadingScreen.initLoading(SCREEN.MAINMENU, false);
			Game.s_instance.setScreen(loadingScreen);
		}
	}
}
