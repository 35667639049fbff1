/*
 * Shows a progress bar while the resources for the next screen load, then builds and switches to
 * that screen. One of the initLoading overloads sets the target screen and the wait and draw
 * modes, and resets progress through init. Each update call loads one resource ID from the
 * target's LoadingScript and advances the step counter. When all steps are done and no wait is
 * pending, the matching screen is created and handed any flags and buffered messages. A disconnect
 * halts loading and routes back to a fresh loading screen aimed at LOGIN.
 */
package vn.com.welvorio.CC;

import android.graphics.Canvas;

import java.util.ArrayList;

import vn.com.welvorio.framework.FrameImage;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Input;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.RenderView;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Timer;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;

public class Screen_Loading extends Screen implements Cons{
	/**
	 * Static, so the step count is shared by every loading-screen instance; any instance's init
	 * resets it to 0.
	 */
	private static int s_iCurrentStep;
	private FrameImage m_fimgLoading;
	
	/**
	 * Static target screen, also shared across instances; its LoadingScript supplies the resource
	 * IDs walked by update, paint and OnTouch.
	 */
	private static SCREEN s_NextScreen;
	/**
	 * While true, the switch to the next screen is held back after loading finishes, until the
	 * bottom-right touch area is tapped.
	 */
	private boolean s_isWait;
	/**
	 * Set by OnDisconnected; update and paint return at once while it is true.
	 */
	private boolean s_isBreak;
	private Timer m_DelayTimer;
	/**
	 * Extra arguments passed on to the next screen; GAME reads index 0 as a Boolean and index 1 as
	 * an Integer.
	 */
	private ArrayList<Object> m_Flags;
	
	/**
	 * Defaults to false, so a new instance set up with the two- or three-argument overload without
	 * waiting never draws anything.
	 */
	private boolean s_isDraw;
	
	/**
	 * Collects every message that arrives during loading so the online game screens can receive
	 * them once they exist.
	 */
	private ArrayList<IMessage> m_msgBuffer;
	
	@Override
	public void init() {
		// Restarting at step 0 makes the next update load the first script entry again.
		s_iCurrentStep = 0;
		Pixmap pixmap = Pixmap.newPixmap(Game.s_strAssetPath + k_strFileName[16], Pixmap.PixmapFormat.ARGB4444);
		// Frame width and height both come from the pixmap width.
		m_fimgLoading = new FrameImage(pixmap, pixmap.getWidth(), pixmap.getWidth());
		// A new list drops any messages buffered by an earlier loading run.
		m_msgBuffer = new ArrayList<IMessage>();
	}
	
	public void initLoading(SCREEN nextScreen, boolean isWait)
	{
		s_isBreak = false;
		s_isWait = isWait;
		if (s_isWait)
		{
			// Only the waiting case forces drawing off; otherwise s_isDraw keeps whatever value it
			// already had.
			s_isDraw = false;
		}
		s_NextScreen = nextScreen;
		init();
	}
	
	public void initLoading(SCREEN nextScreen, ArrayList<Object> flags, boolean isWait)
	{
		s_isBreak = false;
		s_isWait = isWait;
		if (s_isWait)
		{
			s_isDraw = false;
		}
		s_NextScreen = nextScreen;
		init();
		// Stored after init because init does not touch m_Flags; the caller's list is kept, not
		// copied.
		m_Flags = flags;
	}
	
	public void initLoading(SCREEN nextScreen, boolean isWait, boolean isDraw)
	{
		s_isBreak = false;
		s_isWait = isWait;
		// These overloads turn drawing on whatever isWait and isDraw are.
		s_isDraw = true;
		s_NextScreen = nextScreen;
		init();
	}
	
	public void initLoading(SCREEN nextScreen, ArrayList<Object> flags, boolean isWait, boolean isDraw)
	{
		s_isBreak = false;
		s_isWait = isWait;
		s_isDraw = true;
		s_NextScreen = nextScreen;
		init();
		m_Flags = flags;
	}
	
	@Override
	public void OnTouch(Input.TouchEvent event) {
		if (!s_isWait)
		{
			return;
		}
		int[] script = s_NextScreen.LoadingScript();
		int iTotalStep = script.length;
		// Touches count only after the last resource has loaded.
		if (s_iCurrentStep == iTotalStep)
		{
			// 0: touch down
			if (event.type == 0)
			{
				// tapping the bottom-right area ends the wait
				if (Utils.inBounds(event, Game.s_iSCREEN_W - 20 - 60, Game.s_iSCREEN_H - 20 - 60, 60, 60))
				{
					// On the next update, the step still equals the total, so the screen switch
					// runs.
					s_isWait = false;
				}
			}
		}
	}
	
	@Override
	public boolean HandleMessage(IMessage msg) {
		// Buffered before normal handling so no message is lost while the target screen does not
		// exist yet.
		m_msgBuffer.add(msg);
		return super.HandleMessage(msg);
	}
	
	@Override
	public void update(float deltaTime) {
		if (s_isBreak)
		{
			return;
		}
		int[] script = s_NextScreen.LoadingScript();
		int iTotalStep = script.length;
		if (s_iCurrentStep < iTotalStep)
		{
			// Exactly one resource loads per update, spreading the work over frames; with a
			// 5-entry script the fifth call loads the last one and may switch screens in the same
			// call.
			Assets.LoadResource(script[s_iCurrentStep]);
		}
		if (s_iCurrentStep < iTotalStep)
		{
			s_iCurrentStep++;
		}
		// current step == total step -> start the next screen
		if (!s_isWait && s_iCurrentStep == iTotalStep)
		{
			switch(s_NextScreen) {
			case SPLASH:
				Screen_Splash splashScreen = new Screen_Splash();
				splashScreen.init();
				Game.s_instance.setScreen(splashScreen);
				break;
			case GAME:
				Screen_Game gameScreen = new Screen_Game();
				gameScreen.init();
				// Without flags, a saved game is restored only when both the "CCData" and
				// "CCReplay" entries exist; reset runs either way.
				if (m_Flags == null)
				{
					String GameData = null;
					String ReplayData = null;
					GameData = Game.s_instance.LoadGame("CCData", null);
					ReplayData = Game.s_instance.LoadGame("CCReplay", null);
					if (GameData != null && ReplayData != null)
					{
						gameScreen.LoadGame();
					}
					gameScreen.reset();
					Game.s_instance.setScreen(gameScreen);
				}
				else
				{
					// The casts and get calls need at least two elements of these types, or they
					// throw.
					gameScreen.flipped = (Boolean) m_Flags.get(0);
					gameScreen.level = (Integer) m_Flags.get(1);
					// Cleared so a later switch to GAME from this instance takes the saved-game
					// path.
					m_Flags = null;
					gameScreen.reset();
					Game.s_instance.setScreen(gameScreen);
				}
				break;
			case ONLINE_GAME:
				Screen_OnlineGame onlineGameScreen = new Screen_OnlineGame();
				onlineGameScreen.init();
				// Flags go in before the buffered messages, which are then replayed in arrival
				// order.
				onlineGameScreen.HandleFlags(m_Flags);
				
				for (IMessage msg : m_msgBuffer) {
					onlineGameScreen.HandleMessage(msg);
				}
				
				Game.s_instance.setScreen(onlineGameScreen);
				break;
			case ONLINE_CAPSIZEGAME:
				Screen_OnlineCapsizeGame onlineCapsizeGameScreen = new Screen_OnlineCapsizeGame();
				onlineCapsizeGameScreen.init();
				onlineCapsizeGameScreen.HandleFlags(m_Flags);
				
				for (IMessage msg : m_msgBuffer) {
					onlineCapsizeGameScreen.HandleMessage(msg);
				}
				
				Game.s_instance.setScreen(onlineCapsizeGameScreen);
				break;
			case CREATE_CHALLENGING_REPLAY:
				Screen_CreateChallengingReplay createChallengingReplayScreen = new Screen_CreateChallengingReplay();
				createChallengingReplayScreen.init();
				Game.s_instance.setScreen(createChallengingReplayScreen);
				break;
			case SOLVE_CHALLENGING_REPLAY:
				Screen_SolveChallengingReplay solveChallengingReplayScreen = new Screen_SolveChallengingReplay();
				solveChallengingReplayScreen.init();
				Game.s_instance.setScreen(solveChallengingReplayScreen);
				break;
			case VS_HUMAN:
				Screen_VSHuman VSHumanScreen = new Screen_VSHuman();
				VSHumanScreen.init();
				String VSHumanGameData = null;
				String VSHumanReplayData = null;
				VSHumanGameData = Game.s_instance.LoadGame("CCVSHumanData", null);
				VSHumanReplayData = Game.s_instance.LoadGame("CCVSHumanReplay", null);
				if (VSHumanGameData != null && VSHumanReplayData != null)
				{
					VSHumanScreen.LoadGame();
				}
				VSHumanScreen.reset();
				Game.s_instance.setScreen(VSHumanScreen);
				break;
			case VS_HUMAN_CAPSIZE:
				Screen_VSHuman_Capsize VSHumanCapsizeScreen = new Screen_VSHuman_Capsize();
				VSHumanCapsizeScreen.init();
				// Reuses the local declared in the VS_HUMAN case, since all cases share the
				// switch's scope; only the replay entry is checked here.
				VSHumanReplayData = Game.s_instance.LoadGame("CCVSHumanCapsizeReplay", null);
				if (VSHumanReplayData != null)
				{
					VSHumanCapsizeScreen.LoadGame();
				}
				Game.s_instance.setScreen(VSHumanCapsizeScreen);
				break;
			case REPLAY:
				Screen_Replay replayScreen = new Screen_Replay();
				replayScreen.init();
				Game.s_instance.setScreen(replayScreen);
				break;
			case CAPSIZE_REPLAY:
				Screen_CapsizeReplay capsizeReplayScreen = new Screen_CapsizeReplay();
				capsizeReplayScreen.init();
				Game.s_instance.setScreen(capsizeReplayScreen);
				break;
			case MAINMENU:
				Screen_Mainmenu mainmenuScreen = new Screen_Mainmenu();
				mainmenuScreen.init();
				Game.s_instance.setScreen(mainmenuScreen);
				break;
			case OFFLINE_OPTION:
				Screen_OfflineOption offlineOptionScreen = new Screen_OfflineOption();
				offlineOptionScreen.init();
				Game.s_instance.setScreen(offlineOptionScreen);
				break;
			case OFFLINE_COTUONG:
				Screen_OfflineCotuong offlineCotuongScreen = new Screen_OfflineCotuong();
				offlineCotuongScreen.init();
				Game.s_instance.setScreen(offlineCotuongScreen);
				break;
			case OFFLINE_COUP:
				Screen_OfflineCoup offlineCoupScreen = new Screen_OfflineCoup();
				offlineCoupScreen.init();
				Game.s_instance.setScreen(offlineCoupScreen);
				break;
			case OFFLINE_COTHE:
				Screen_OfflineCothe offlineCotheScreen = new Screen_OfflineCothe();
				offlineCotheScreen.init();
				Game.s_instance.setScreen(offlineCotheScreen);
				break;
			case OPTION_NEWGAME:
				Screen_OptionNewGame optionnewgameScreen = new Screen_OptionNewGame();
				optionnewgameScreen.init();
				Game.s_instance.setScreen(optionnewgameScreen);
				break;
			case ABOUT:
				Screen_About aboutScreen = new Screen_About();
				aboutScreen.init();
				Game.s_instance.setScreen(aboutScreen);
				break;
			case GAME_DESC:
				Screen_GameDesc gameDescScreen = new Screen_GameDesc();
				gameDescScreen.init();
				Game.s_instance.setScreen(gameDescScreen);
				break;
			case LOGIN:
				Screen_LogIn loginScreen = new Screen_LogIn();
				loginScreen.init();
				Game.s_instance.setScreen(loginScreen);
				break;
			case SIGNUP:
				Screen_SignUp signUpScreen = new Screen_SignUp();
				signUpScreen.init();
				Game.s_instance.setScreen(signUpScreen);
				break;
			case RESEND_PASSWORD:
				Screen_ResendPassword resendPasswordScreen = new Screen_ResendPassword();
				resendPasswordScreen.init();
				Game.s_instance.setScreen(resendPasswordScreen);
				break;
			case HALL:
				Screen_Hall hallScreen = new Screen_Hall();
				hallScreen.init();
				Game.s_instance.setScreen(hallScreen);
				break;
			case ROOM:
				Screen_Room roomScreen = new Screen_Room();
				roomScreen.init();
				// Flags are optional for ROOM, unlike the online game and replay screens.
				if (m_Flags != null)
				{
					roomScreen.HandleFlags(m_Flags);
				}
				Game.s_instance.setScreen(roomScreen);
				break;
			case TABLE:
				Screen_Table tableScreen = new Screen_Table();
				tableScreen.init();
				Game.s_instance.setScreen(tableScreen);
				break;
			case EDIT_INFO:
				Screen_EditInfo editInfoScreen = new Screen_EditInfo();
				editInfoScreen.init();
				Game.s_instance.setScreen(editInfoScreen);
				break;
			case REPLAYTUBE:
				Screen_ReplayTube replayTubeScreen = new Screen_ReplayTube();
				replayTubeScreen.init();
				Game.s_instance.setScreen(replayTubeScreen);
				break;
			case RANK:
				Screen_Rank rankscreen = new Screen_Rank();
				rankscreen.init();
				Game.s_instance.setScreen(rankscreen);
				break;
			case SHOP:
				Screen_Shop shopscreen = new Screen_Shop();
				shopscreen.init();
				Game.s_instance.setScreen(shopscreen);
				break;
			case ONLINE_REPLAY:
				Screen_OnlineReplay onlineReplayScreen = new Screen_OnlineReplay();
				onlineReplayScreen.init();
				onlineReplayScreen.HandleFlags(m_Flags);
				
				Game.s_instance.setScreen(onlineReplayScreen);
				break;
			// Unlisted targets switch nowhere, and each later update repeats this no-op.
			default:
			}
			// If a disconnect flagged s_isBreak while the new screen was being built, control goes
			// back to this screen.
			if (s_isBreak)
			{
				// stay on the loading screen
				Game.s_instance.setScreen(this);
			}
		}
	}

	@Override
	public void paint(Canvas canvas, float deltaTime) {
		if (s_isBreak)
		{
			return;
		}
		if (!s_isDraw)
		{
			return;
		}
		int[] script = s_NextScreen.LoadingScript();
		int iTotalStep = script.length;
		// cur is the index of the last loaded step; for step 3 of 4 the debug line prints (2 + 1)
		// * 100 / 4 = 75.
		int cur = s_iCurrentStep - 1;
		if (iTotalStep > 0 && cur < iTotalStep)
		{
			Utils.Debug("Loading process: " + (cur + 1) * 100 / iTotalStep);
		}
		Utils.DrawBackground();
		
		// The bar shows only while steps remain, that is while the step is below the total.
		if (cur + 1 < iTotalStep)
		{
			DrawLoading(RenderView.s_canvas);
		}
		else
		{
			if (s_isWait)
			{
				// While waiting after loading, a 700 timer starts when none exists or the previous
				// one has expired.
				if (m_DelayTimer == null || m_DelayTimer.TimerExpired())
				{
					m_DelayTimer = new Timer(700);
				}
			}
		}
	}
	
	private void DrawLoading(Canvas canvas)
	{
		m_fimgLoading.drawFrame(canvas, 0, CC.s_layout.GetLoadingFramePosX(), CC.s_layout.GetLoadingFramePosY(), 0, 0);
		
		int[] script = s_NextScreen.LoadingScript();
		int iTotalStep = script.length;
		// Picks one of ten fill frames; for step 3 of 7, floor(30 / 7) = 4. The caller draws only
		// while the step is below a positive total, so the frame stays between 0 and 9.
		int iFrame = (int) Math.floor(s_iCurrentStep * 10.0 / iTotalStep);
		if (iFrame > 0)
		{
			// Frame 0 is always drawn first as the empty bar, and the fill frame is laid over it.
			m_fimgLoading.drawFrame(canvas, iFrame, CC.s_layout.GetLoadingFramePosX(), CC.s_layout.GetLoadingFramePosY(), 0, 0);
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
	}
	
	@Override
	public void OnDisconnected() {
		// Stops further loading and drawing until the popup closes.
		s_isBreak = true;
		String title = Text.pool[40];
		String msg = Text.pool[44];
		// The "Disconnected" caller name is what OnPopUpEnd matches on.
		Game.s_instance.ShowPopUp(title, msg, PopUpType.SHOW_INFO, PopUpTitle.ERROR, "Disconnected");
	}

	@Override
	public void OnPopUpEnd(PopUpResult res)
	{
		if (res.getCallerName() == "Disconnected")
		{
			// A fresh instance aimed at LOGIN without waiting; its init also resets the shared
			// static step count.
			Screen_Loading loadingScr = new Screen_Loading();
			loadingScr.initLoading(SCREEN.LOGIN, false);
			Game.s_instance.setScreen(loadingScr);
			// Client cleanup runs after the login loading screen is already installed.
			Client.CleanUp();
		}
	}
	
}
