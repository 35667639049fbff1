/*
 * Main menu screen. init works out the title scaling, then on the Android UI thread it inflates
 * the menu layout, wires its buttons to Screen_Loading transitions or pop-ups, restarts the shared
 * intro music and reads the vibrate flag from the saved "CCOptions" string. The options icon
 * builds a QuickAction whose handlers each toggle one global setting, rewrite one character of
 * that four-character string and relabel their own item. paint plays the title frame animation
 * once, then keeps drawing the static title image. dispose stops the music and releases the
 * screen's assets and layout.
 */
package vn.com.welvorio.CC;

import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.Audio;
import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Input;
import vn.com.welvorio.framework.Music;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Screen;

public class Screen_Mainmenu extends Screen implements Cons {

	/**
	 * Static so that a later menu instance can stop music started by an earlier one; it is null
	 * when loading or playing the track threw.
	 */
	public static Music  m_SoundIntro;

	private ImageView	imv_Option;
	
	private String 		s_language;
	private String		s_sound;
	private String		s_vibrate;
	
	private Pixmap 		m_imgGameTitle;
	
	/**
	 * True while the title frame animation is still running; paint clears it when playScript
	 * returns false, and from then on draws m_imgGameTitle instead.
	 */
	private boolean		m_isTitleEff;
	private FrameImage 	m_frTitle;
	
	FrameImage			m_frameVSCOM;
	FrameImage			m_frameVSHUMAN;
	
	/**
	 * The title box spans the full screen width, and its height is scaled by the same ratio:
	 * screen width 720 with a 480x100 title gives ratio 1.5 and a 720x150 box.
	 */
	private int			m_iScaleTitleW;
	private int			m_iScaleTitleH;

	private View m_mainmenuView;	

	@Override
	public void init() {
		m_imgGameTitle = (Pixmap) Assets.pool[15];
		m_frTitle = new FrameImage((Pixmap) Assets.pool[23], CC.s_layout.GetTitleWidth(), 
				CC.s_layout.GetTitleHeight());
		m_frTitle.setScript(new int[] {0, 1, 2, 3, 4, 5, 6}, 0, 120, 1);
		
		m_isTitleEff = true;
		
		m_iScaleTitleW = Game.s_iSCREEN_W;
		float ratio = (float)Game.s_iSCREEN_W / CC.s_layout.GetTitleWidth();
		m_iScaleTitleH = Math.round(CC.s_layout.GetTitleHeight() * ratio);
		
		// Views may only be created and changed on the UI thread, so inflation, listeners, music
		// start and option loading all run in this Runnable.
		Game.s_instance.runOnUiThread(new Runnable() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void run(){
				
				m_mainmenuView = Game.s_instance.getLayoutInflater().inflate(R.layout.main_menu, null);				
				// The findViewById calls below search through Game.s_instance rather than
				// m_mainmenuView, so they depend on this layout having been added first.
				Game.s_instance.AddLayout(m_mainmenuView);
				
				Button btn_offline = (Button)Game.s_instance.findViewById(R.id.btnOffline);
				btn_offline.setText(Text.pool[153]);
				// Each navigation button hands a target SCREEN to a fresh Screen_Loading and
				// switches to that, rather than building the target screen directly.
				btn_offline.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Screen_Loading loadingScr = new Screen_Loading();
						loadingScr.initLoading(SCREEN.OFFLINE_OPTION, false);
						Game.s_instance.setScreen(loadingScr);
					}
				});
				
				Button btn_online = (Button)Game.s_instance.findViewById(R.id.btnOnline);
				btn_online.setText(Text.pool[154]);
				btn_online.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Screen_Loading loadingScr = new Screen_Loading();
						loadingScr.initLoading(SCREEN.LOGIN, false);
						Game.s_instance.setScreen(loadingScr);
					}
				});
				
				imv_Option = (ImageView)Game.s_instance.findViewById(R.id.imgOption);
				imv_Option.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						
						// A new QuickAction is built on every click, so its labels always reflect
						// the current settings.
						getOptionQuickAction().show(v);
					}
				});
				
				ImageView imv_About = (ImageView)Game.s_instance.findViewById(R.id.imgAbout);
				imv_About.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						
						Screen_Loading loadingScr = new Screen_Loading();
						loadingScr.initLoading(SCREEN.ABOUT, false);
						Game.s_instance.setScreen(loadingScr);
					}
				});
				
				ImageView imv_Help = (ImageView)Game.s_instance.findViewById(R.id.imgHelp);
				imv_Help.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						
						Screen_Loading loadingScr = new Screen_Loading();
						loadingScr.initLoading(SCREEN.GAME_DESC, false);
						Game.s_instance.setScreen(loadingScr);
					}
				});
				
				ImageView imv_Exit = (ImageView)Game.s_instance.findViewById(R.id.imgExit);
				imv_Exit.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						v.startAnimation(Utils.GetFlashAnimation());
						
						// The pop-up is tagged "exit", and its result comes back through
						// OnPopUpEnd, which quits only on OK.
						Game.s_instance.ShowPopUp(Text.pool[160], Text.pool[161], 
									PopUpType.DIALOG, PopUpTitle.DIALOG, "exit");
					}
				});
				
				// Sound nhac nen
				if (m_SoundIntro != null && m_SoundIntro.isPlaying()) {	
					// Stops a track left playing by an earlier menu instance before m_SoundIntro
					// is replaced; otherwise the old reference would be lost while it still plays.
					m_SoundIntro.stop();
				}
				
				try {
					m_SoundIntro = new Music((AssetFileDescriptor) Assets.pool[25]);	
					m_SoundIntro.play();
				} catch (Exception e) {
					// A failed load leaves the menu silent, and every later use of m_SoundIntro
					// checks for null.
					m_SoundIntro = null;
				}
				
				// Load options info
				String str_options = Game.s_instance.LoadGame("CCOptions", null);
				// A missing options string, or one shorter than four characters, turns vibration
				// off.
				if (str_options == null || str_options.length() < 4)
				{
					//Neu ko co luu
					s_isVibrate = false;
				}else
				{
					// 4th char is the vibrate flag: '0' on, '1' off
					if (str_options.charAt(3) == '1')
					{
						s_isVibrate = false;
					}else
					{
						s_isVibrate = true;
					}
				}
			}
		});
	}
	
	/**
	 * Builds a fresh options popup. The current touch assist, language, sound and vibrate settings
	 * pick each item's label, and the items take positions 0 to 3 in that order. Each action id is
	 * the OptionGameMenu ordinal, so the click listener can map it back with values()[actionId].
	 */
	private QuickAction getOptionQuickAction() {
		if (Text.GetCurrLanguage() == 0)
			s_language = Text.pool[157];
		else
			s_language = Text.pool[158];
		
		if (Audio.s_isSoundOn)
			s_sound = Text.pool[162];
		else
			s_sound = Text.pool[163];
		
		if (Screen.s_isVibrate)
			s_vibrate = Text.pool[162];
		else
			s_vibrate = Text.pool[163];
		
		QuickAction quickAction = new QuickAction(m_mainmenuView.getContext(), 1, true);

		quickAction.addActionItem(new ActionItem(OptionGameMenu.TOUCH_SUPPORT.ordinal(), 
				Text.pool[420]+ ": "+
				(Screen.s_isTouchVisualAssist ? Text.pool[162] : Text.pool[163]),
				Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		
		quickAction.addActionItem(new ActionItem(OptionGameMenu.LANGUAGE.ordinal(), 
				Text.pool[155]+ ": " + s_language,
				Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		
		quickAction.addActionItem(new ActionItem(OptionGameMenu.SOUND.ordinal(), 
				Text.pool[156] + ": "+  s_sound,
				Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		
		quickAction.addActionItem(new ActionItem(OptionGameMenu.VIBRATE.ordinal(), 
				Text.pool[451] + ": "+  s_vibrate,
				Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		
		// Every case flips one global setting and reloads "CCOptions". It rewrites that setting's
		// own character, '0' meaning on or language 0 and '1' otherwise, saves the string and
		// replaces the popup item at the position it was added at. The saved string must hold at
		// least four characters here, since each case reads indices up to 3.
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (OptionGameMenu.values()[actionId])
				{
				case TOUCH_SUPPORT:
				{
					String str_options = Game.s_instance.LoadGame("CCOptions", null);
					
					Screen.s_isTouchVisualAssist = !Screen.s_isTouchVisualAssist;
					
					// Keeps the language and sound characters at indices 0 and 1 and the vibrate
					// one at 3, and writes the touch assist flag at index 2, '0' when assist is on.
					str_options = str_options.substring(0, 2)
							+ (Screen.s_isTouchVisualAssist ? "0" : "1") + str_options.charAt(3);
					
					Game.s_instance.SaveGame("CCOptions", str_options);
					
					source.changeActionItem(new ActionItem(OptionGameMenu.TOUCH_SUPPORT.ordinal(), 
							Text.pool[420]+ ": "+
							(Screen.s_isTouchVisualAssist ? Text.pool[162] : Text.pool[163]), 
							Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 0);
				}
				break;
				case LANGUAGE:
				{
					// Language
					if(Text.GetCurrLanguage() == 0)
						Text.SetCurrLanguage(1);
					else {
						Text.SetCurrLanguage(0);
					}
					
					// The labels are read from Text.pool again after the switch, so they match the
					// new language state.
					if (Text.GetCurrLanguage() == 0)
						s_language = Text.pool[157];
					else
						s_language = Text.pool[158];
					
					// Sound
					if (Audio.s_isSoundOn)
						s_sound = Text.pool[162];
					else
						s_sound = Text.pool[163];
					
					String str_options = Game.s_instance.LoadGame("CCOptions", null);
					
					// Index 0 is rebuilt from the new language and indices 1 to 3 are copied, so
					// "1010" after switching to language 0 becomes "0010".
					String newOption = "";
					// Language_option
					newOption+= (Text.GetCurrLanguage() == 0) ? "0" : "1";
					
					// Sound_option
					newOption += str_options.substring(1, 4);
					Game.s_instance.SaveGame("CCOptions", newOption);
					
					// The sound and touch assist items and both menu buttons are relabelled so
					// that their text is taken from Text.pool again after the language change.
					source.changeActionItem(new ActionItem(OptionGameMenu.SOUND.ordinal(), 
							Text.pool[156] + ": "+  s_sound,
							Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 2);
					
					source.changeActionItem(new ActionItem(OptionGameMenu.LANGUAGE.ordinal(), 
							Text.pool[155] + ": "+  s_language,
							Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 1);
					
					source.changeActionItem(new ActionItem(OptionGameMenu.TOUCH_SUPPORT.ordinal(), 
							Text.pool[420]+ ": "+
							(Screen.s_isTouchVisualAssist ? Text.pool[162] : Text.pool[163]),
							Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 0);
					
					Button btn_offline = (Button)Game.s_instance.findViewById(R.id.btnOffline);
					btn_offline.setText(Text.pool[153]);
					
					Button btn_online = (Button)Game.s_instance.findViewById(R.id.btnOnline);
					btn_online.setText(Text.pool[154]);
				}
				break;
				case SOUND:
				{
					// Sound
					Audio.s_isSoundOn = !Audio.s_isSoundOn;
					if (Audio.s_isSoundOn)
						s_sound = Text.pool[162];
					else
					{
						// Turning sound off also stops the intro track at once; turning it back on
						// does not restart it.
						if (m_SoundIntro != null && m_SoundIntro.isPlaying()) {	
							m_SoundIntro.stop();
						}
						s_sound = Text.pool[163];
					}
					
					String str_options = Game.s_instance.LoadGame("CCOptions", null);
					
					// Keeps language at index 0 and touch assist and vibrate at 2 and 3, so "0010"
					// with sound now off becomes "0110".
					String newOption = ""+str_options.charAt(0);
					newOption+=Audio.s_isSoundOn ? "0" : "1";
					newOption+=str_options.substring(2, 4);
					
					Game.s_instance.SaveGame("CCOptions", newOption);
					
					source.changeActionItem(new ActionItem(OptionGameMenu.SOUND.ordinal(), 
							Text.pool[156] + ": "+  s_sound,
							Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 2);
				}
				break;
				case VIBRATE:
				{
					// Vibrate
					Screen.s_isVibrate = !Screen.s_isVibrate;
					if (Screen.s_isVibrate)
						s_vibrate = Text.pool[162];
					else
					{
						s_vibrate = Text.pool[163];
					}
					
					String str_options = Game.s_instance.LoadGame("CCOptions", null);
					
					// Copies indices 0 to 2 and writes the vibrate flag at index 3, so "0011" with
					// vibration now on becomes "0010".
					String newOption = ""+str_options.charAt(0);
					newOption += str_options.charAt(1);
					newOption += str_options.charAt(2);
					newOption += Screen.s_isVibrate ? "0" : "1";
					
					Game.s_instance.SaveGame("CCOptions", newOption);
					Utils.Debug("Save newOption " + newOption);
					
					source.changeActionItem(new ActionItem(OptionGameMenu.VIBRATE.ordinal(), 
							Text.pool[451] + ": "+  s_vibrate,
							Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 3);
				}
				break;
				}
			}
		});

		return quickAction;
	}

	@Override
	public void OnTouch(Input.TouchEvent touchEvent) {

	}

	@Override
	public void update(float deltaTime) {

	}

	@Override
	public void paint(Canvas canvas, float deltaTime) {
		Utils.DrawBackground();
		// Draw title animation
		if (m_isTitleEff)
		{
			// playScript draws the next frame into the full-width title box and returns whether
			// the animation keeps running. The next if is separate, not an else, so the static
			// title is drawn in the same frame the animation ends.
			m_isTitleEff = m_frTitle.playScript(canvas, 0, CC.s_layout.GetTitleOffsetY()
					+ 0, m_iScaleTitleW, m_iScaleTitleH);
		}
		if (!m_isTitleEff)
        {
            Rect srcRect = new Rect();
            Rect dstRect = new Rect();

            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = m_imgGameTitle.getWidth();
            srcRect.bottom = m_imgGameTitle.getHeight();

            dstRect.left = 0;
            dstRect.top = CC.s_layout.GetTitleOffsetY() + 0;
            dstRect.right = m_iScaleTitleW;
            // The height is recomputed from the static image's own width, which can differ from
            // the animation frame width used in init.
            float ratio = (float)Game.s_iSCREEN_W / m_imgGameTitle.getWidth();
            int scaleTitleH = Math.round(m_imgGameTitle.getHeight() * ratio);
            dstRect.bottom = CC.s_layout.GetTitleOffsetY() + scaleTitleH;

            canvas.drawBitmap(m_imgGameTitle.bitmap, srcRect, dstRect, null);
        }
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		// Stops the shared music before the menu's assets are freed and its layout is removed.
		if (m_SoundIntro != null && m_SoundIntro.isPlaying()) {	
			m_SoundIntro.stop();
		}
		
		Assets.FreeResource(SCREEN.MAINMENU);
		
		Game.s_instance.RemoveLayout();
	}

	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			//User exit
			//Xuat hien Popup 
			Game.s_instance.ShowPopUp(Text.pool[160],	Text.pool[161], 
										PopUpType.DIALOG, PopUpTitle.DIALOG, "exit");
		}
	};
	
	public void OnPopUpEnd(PopUpResult res) {
		// Only the "exit" pop-up with OK chosen ends the app; the render view is stopped before
		// System.exit ends the process.
		if (res.getCallerName() == "exit" && res.getChosenIcon() == PopUpIcon.OK) {	
			Game.s_renderView.stop();
			
			System.exit(0);
		}
	};
}
