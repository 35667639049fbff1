/*
 * Base activity for a game. onCreate measures the screen and picks an image asset folder. It then
 * builds a full-screen bitmap frame buffer for the RenderView, creates the shared FileIO, Audio
 * and Input objects, and calls the subclass's init() and getStartScreen(). Most state is held in
 * static fields that point at the single running instance, so screens and helpers reach it through
 * s_instance. Lifecycle callbacks hold a wake lock while the activity is resumed and pass pause
 * and resume on to the current Screen and the RenderView. Dialogs are built on the UI thread and
 * report the chosen button back to the current screen through OnPopUpEnd.
 */
package vn.com.welvorio.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

import vn.com.welvorio.CC.R;
import vn.com.welvorio.framework.SaveLoadData.Type;

/**
 * The constructor stores itself in s_instance, so the most recently constructed Game is the one
 * every static helper and Runnable below uses.
 */
public abstract class Game extends Activity {
	public InterstitialAd interstitial;
	AdRequest adreques;
	 /**
	  * Posts to the UI thread. If the interstitial has finished loading it is shown; otherwise the
	  * StartAppAd is shown and a new one is loaded straight after, so the next fallback call has
	  * content.
	  */
	 public void show_ad(){
		  s_instance.runOnUiThread(new Runnable(){
		   @Override
		   public void run() {
		    if(interstitial.isLoaded()){
		     interstitial.show(); 
		     Log.e(getClass().toString(), "show admob");
		    }
		    else{
		      startAppAd.showAd();
			  startAppAd.loadAd();
			  Log.e(getClass().toString(), "show startapp");
		    }
		   }
		   
		  });
		 
		    
	 }
	 /**
	  * Builds a fresh request marked for the emulator test device and starts loading the
	  * interstitial. It is called once in onCreate and again from onAdClosed, so a closed ad is
	  * replaced.
	  */
	 private void requestNewInterstitial() {
		 adreques = new AdRequest.Builder()
		      .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		      .build();
			 interstitial.loadAd(adreques);
	 }
	/**
	 * Size classes shared by s_iScreenDPSize and s_iScreenSize, numbered from smallest to largest
	 * so callers can compare them numerically.
	 */
	public final static int k_iTINY_SIZE = 0;
	public final static int k_iSMALL_SIZE = 1;
	public final static int k_iNORMAL_SIZE = 2;
	public final static int k_iLARGE_SIZE = 3;
	public final static int k_iHD_SIZE = 4;
	public final static int k_ifullHD_SIZE = 5;
	
	/**
	 * Size class taken from the screen measured in density-independent units; set in onCreate.
	 */
	public static int s_iScreenDPSize;
	/**
	 * Size class taken from the raw pixel width only; it is chosen together with s_strAssetPath.
	 */
	public static int s_iScreenSize;
	/**
	 * Folder prefix under assets for images that match s_iScreenSize; it ends with a slash so file
	 * names can be appended directly.
	 */
	public static String s_strAssetPath;
	private StartAppAd startAppAd = new StartAppAd(this);
	public static WakeLock s_wakeLock;
	public static RenderView s_renderView;
	public static int s_iSCREEN_W;
	public static int s_iSCREEN_H;
	/**
	 * Music stream volume at start-up, as a fraction from 0 to 1.
	 */
	public static float s_fCurrVolume;
	public static Game s_instance = null;
	public static List<Input.KeyEvent> s_keyEvents;
	public static Input s_input;
	public static FileIO s_fileIO;
	public static AssetManager s_assets;
	public static Audio s_audio;
	/**
	 * The current screen; volatile, so a swap made by setScreen is seen by any thread that reads
	 * it.
	 */
	private volatile static Screen s_screen;
	/**
	 * Pop-ups opened by ShowPopUp, kept so EndPopUp can dismiss them all; guarded by
	 * m_PopUpDlgLock.
	 */
	private static ArrayList<Dialog>m_lstDialog = new ArrayList<Dialog>();
	static EditText text;
	static TextView temp;
	/**
	 * Single bottom status dialog reused across calls; it is created lazily and set back to null
	 * by EndPopUp.
	 */
	private Dialog m_ProgressDlg;
	private static Object m_ProgressDlgLock = new Object();
	private static Object m_PopUpDlgLock = new Object();
	
	public Game(){
		super();
		s_instance = this;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     // Initialize the libary with your own appId and devId
        StartAppSDK.init(this, "YOUR_DEV_ID", "YOUR_APP_ID",true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Width and height are read in pixels from the default display, and every later size
        // decision uses these two values.
        Game.s_iSCREEN_W = getWindowManager().getDefaultDisplay().getWidth();
        Game.s_iSCREEN_H = getWindowManager().getDefaultDisplay().getHeight();

        //kiem tra tinh chinh xác cua DPI va chiều cao, rong
        float f =  getResources().getDisplayMetrics().density;
        // Dividing by density converts pixels to dp. For example, a 720x1280 pixel screen at
        // density 2.0 gives 360 by 640 dp. Width 360 fails the 480 test, so it lands in the
        // 470/320 branch as k_iSMALL_SIZE.
        float fHeight = Game.s_iSCREEN_H/f;
        float fWidth = Game.s_iSCREEN_W/f;
        Log.d("CC", ""+Game.s_iSCREEN_W);
        Log.d("CC", ""+Game.s_iSCREEN_H);
        Log.d("CC", f + " " + fHeight + " " + fWidth);

        //xet bo dan dpi, kich thuoc
        if(fHeight >= 1920 && fWidth >= 1080){
            Game.s_iScreenDPSize = Game.k_iLARGE_SIZE;
            Log.d("CC", "full HD");
        }
        else if(fHeight >= 960 && fWidth >= 720){
            Game.s_iScreenDPSize = Game.k_iLARGE_SIZE;
            Log.d("CC", "HD");
        }
        else if(fHeight >= 640 && fWidth >= 480){
            Game.s_iScreenDPSize = Game.k_iNORMAL_SIZE;
            Log.d("CC", "large");
        }
        else if(fHeight >= 470 && fWidth >= 320){
            Game.s_iScreenDPSize = Game.k_iSMALL_SIZE;
            Log.d("CC", "normal");
        }
        else{
            Game.s_iScreenDPSize = Game.k_iTINY_SIZE;
            Log.d("CC", "small");
        }

        //Xet bo anh
        if (Game.s_iSCREEN_W < 320) {
        	Log.d("CC", "tiny size");
            Game.s_strAssetPath = "img_tiny_size/"; 
            Game.s_iScreenSize = Game.k_iTINY_SIZE;
    	}    
        else if (Game.s_iSCREEN_W < 480) {
        	Log.d("CC", "small size");
        	Game.s_strAssetPath = "img_small_size/"; 
        	Game.s_iScreenSize = Game.k_iSMALL_SIZE;
        }
        else if (Game.s_iSCREEN_W < 600) {
        	Log.d("CC", "normal size");
        	Game.s_strAssetPath = "img_normal_size/";
        	Game.s_iScreenSize = Game.k_iNORMAL_SIZE;
        }
        else if (Game.s_iSCREEN_W < 720) {
            Log.d("CC", "large size");
            Game.s_strAssetPath = "img_large_size/";
            Game.s_iScreenSize = Game.k_iLARGE_SIZE;
        }
        else if (Game.s_iSCREEN_W < 1080) {
            Log.d("CC", "HD size");
            Game.s_strAssetPath = "img_large_size/";
            Game.s_iScreenSize = Game.k_iHD_SIZE;
        }else {
            Log.d("CC", "full HD size");
            Game.s_strAssetPath = "img_large_size/";
            Game.s_iScreenSize = Game.k_ifullHD_SIZE;
        }

        // Half the difference between the stored screen size and the current display size, passed
        // to Input as its padding.
        int paddingWidth = (Game.s_iSCREEN_W-getWindowManager().getDefaultDisplay().getWidth())/2;
        int paddingHeight = (Game.s_iSCREEN_H-getWindowManager().getDefaultDisplay().getHeight())/2;
        // The frame buffer matches the screen in pixels at 4 bytes per pixel; for example,
        // 720x1280 takes about 3.7 MB.
        Bitmap frameBuffer = Bitmap.createBitmap(Game.s_iSCREEN_W, Game.s_iSCREEN_H,
                Config.ARGB_8888);     

        // The layout must be set before findViewById can find the RenderView, and the RenderView
        // must be initialised before Input is built on it.
        setContentView(R.layout.main);
        
        s_renderView = (RenderView)findViewById(R.id.renderView);
        s_renderView.init(frameBuffer);
        s_fileIO = new FileIO();
        s_audio = new Audio(this);
        s_input = new Input(this, s_renderView,paddingWidth,paddingHeight);
        
        s_assets = getAssets();
        
        // init() runs after all shared helpers exist, so subclasses can use them. The screen from
        // getStartScreen() then becomes current directly, without setScreen's pause and dispose of
        // a previous one.
        init();
        
        s_screen = getStartScreen();
        // The wake lock is created here but only acquired in onResume, keeping the screen on while
        // the activity is in front.
        s_wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK,"LVGame");
		AudioManager aMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		s_fCurrVolume = (float)aMgr.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)aMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		   // The listener is attached after the first load request has started. A closed ad
		   // triggers the next request, while a failed load is only logged; show_ad keeps using
		   // the StartAppAd fallback while the interstitial is not loaded.
		   interstitial = new InterstitialAd(s_instance);
		  interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		  requestNewInterstitial();

		  interstitial.setAdListener(new AdListener() {
			   @Override
			   public void onAdClosed() {
			    // reload new quangcao vao inter
			    requestNewInterstitial();
			  
			   }
			   
			   @Override
			   public void onAdFailedToLoad(int errorCode){
				    Log.e(getClass().toString(), "onAdFailedToLoad");
			   }
			  });
    }
    
    /**
     * Called once from onCreate, after init(); the returned screen is resumed in onResume.
     */
    public abstract Screen getStartScreen();
    public abstract void init();
    
    @Override
    public void onResume(){
        super.onResume();
        // The wake lock comes first, then the screen, then the RenderView, so the screen is
        // resumed before rendering restarts. onPause stops the RenderView before pausing the
        // screen.
        s_wakeLock.acquire();
        s_screen.resume();
        s_renderView.resume();
        startAppAd.onResume();
    }    
    
    @Override
    public void onPause(){
        super.onPause();
        s_wakeLock.release();
        s_renderView.pause();
        s_screen.pause();
        startAppAd.onPause();
        
        // The screen is disposed only when the activity is finishing, not on an ordinary pause.
        if (isFinishing())
            s_screen.dispose();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Every key goes to the current screen and true is returned, so the system handles no key
    	// here, Back included.
    	getCurrentScreen().OnKeyDown(keyCode, event);
    	return true;
    }
    
    /**
     * Pauses and disposes the outgoing screen before swapping. The new screen is not resumed here;
     * only onResume calls resume.
     */
    public void setScreen(Screen screen){
        if (screen == null)
            throw new IllegalArgumentException("Screen must not be null");
        
        s_screen.pause();
        s_screen.dispose();
        s_screen = screen;
    }  
    
    public Screen getCurrentScreen(){
        return s_screen;
    }    

    /**
     * Thin wrappers that pass this activity as the context to SaveLoadData.
     */
    public void SaveGame(String name, int value) {
        SaveLoadData.Save(this, name, value);
    }
    
    public void SaveGame(String name, String value) {
        SaveLoadData.Save(this, name, value);
    }
    
    public int LoadGame(String name, int null_value)
    {
        return SaveLoadData.Load(this, name, null_value);
    }
    
    public String LoadGame(String name, String null_value)
    {
        return SaveLoadData.Load(this, name, null_value);
    }
    
    public void Clear(String name, Type type)
    {
       SaveLoadData.Clear(this, name, type);
    }
    
    
    
    /**
     * Shows the reusable status dialog full width at the bottom, with cancelling turned off. The
     * info text is parsed as HTML before the work is posted to the UI thread, and callerName is
     * not used.
     */
    public void ShowStatusNonCancelable(String info, final String callerName)
	{
        final Spanned s = Html.fromHtml(info);
		s_instance.runOnUiThread(new Runnable(){
 			@Override
 			public void run() {
 				if(m_ProgressDlg == null)
 				{
 					m_ProgressDlg = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
 					m_ProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
 					m_ProgressDlg.getWindow().setBackgroundDrawable(
 					       new ColorDrawable(android.graphics.Color.TRANSPARENT));
 					m_ProgressDlg.setContentView(R.layout.loading);
 				}
 				TextView text = (TextView)m_ProgressDlg.findViewById(R.id.lblStatus);
 				text.setText(s);
 				// Width fills the screen and height wraps the content. The copy is applied after
 				// show(), so it replaces the window attributes in place at that point.
 				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(); 
 				lp.copyFrom(m_ProgressDlg.getWindow().getAttributes());
 				lp.width = WindowManager.LayoutParams.FILL_PARENT; 
 				lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
 				m_ProgressDlg.setCancelable(false);
 				m_ProgressDlg.show();			
 				m_ProgressDlg.getWindow().setAttributes(lp);
 				m_ProgressDlg.getWindow().setGravity(Gravity.BOTTOM); 
 			}
 		});
	}
    
    /**
     * Blocks the calling thread. An interrupt is printed and swallowed, so the sleep may end
     * early.
     */
    public void Sleep(int duration)
    {
    	try {
			Thread.sleep(duration);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * SHOW_STATUS reuses the cancellable progress dialog. Any other type builds a new pop-up,
	 * records it in m_lstDialog and shows it at the bottom of the screen.
	 */
	public void ShowPopUp(final String title, final String info, final PopUpType type, final PopUpTitle icon, final String callerName)
	{
        final Spanned s = Html.fromHtml(info);
		s_instance.runOnUiThread(new Runnable(){
 			@Override
 			public void run() {
 				if(type == PopUpType.SHOW_STATUS) {
 					synchronized (m_ProgressDlgLock) {
	 					if(m_ProgressDlg == null)
	 					{
	 						m_ProgressDlg = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
	 						m_ProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	 						m_ProgressDlg.getWindow().setBackgroundDrawable(
	 							       new ColorDrawable(android.graphics.Color.TRANSPARENT));
	 						m_ProgressDlg.setContentView(R.layout.loading);
	 					}
	 					TextView text = (TextView)m_ProgressDlg.findViewById(R.id.lblStatus);
	 					text.setText(s);
	 					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	 					lp.copyFrom(m_ProgressDlg.getWindow().getAttributes());
	 					lp.width = WindowManager.LayoutParams.FILL_PARENT;
	 					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	 					// Cancelling with Back reports PopUpIcon.NULL, under the original caller
	 					// name, to whichever screen is current at that moment.
	 					m_ProgressDlg.setOnCancelListener(new OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								PopUpResult res = new PopUpResult();
								res.setCallerName(callerName);
								res.setChosenIcon(PopUpIcon.NULL);
								s_instance.getCurrentScreen().OnPopUpEnd(res);
							}
					 	});
	 					m_ProgressDlg.show();
	 					m_ProgressDlg.getWindow().setAttributes(lp);
	 					m_ProgressDlg.getWindow().setGravity(Gravity.BOTTOM); 
 					}
 				} else {
 					
 					// EndPopUp is called only when a status dialog exists, and it then also
 					// dismisses every earlier listed pop-up. Otherwise earlier pop-ups stay open
 					// beneath the new one.
 					if(m_ProgressDlg != null){
 						EndPopUp();
 					}
 					synchronized (m_PopUpDlgLock) {
 						final Dialog m_PopUpDlg = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
 						m_lstDialog.add(m_PopUpDlg);
 						m_PopUpDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
 						m_PopUpDlg.getWindow().setBackgroundDrawable(
 							       new ColorDrawable(android.graphics.Color.TRANSPARENT));
 						m_PopUpDlg.setContentView(R.layout.popup);
 						TextView text = (TextView)m_PopUpDlg.findViewById(R.id.txtInfo);
 						text.setText(s);
 						TextView txtTitle = (TextView)m_PopUpDlg.findViewById(R.id.txtTitle);
 						txtTitle.setText(title);
 						ImageView imgIcon = (ImageView)m_PopUpDlg.findViewById(R.id.imgPopupIcn);
 						// A null icon hides the image; any value other than the three handled
 						// keeps the image the layout sets.
 						if(icon != null) {
 							switch (icon) {
 							case ERROR:
 								imgIcon.setImageResource(R.drawable.error);
 								break;
 							case INFO:
 								imgIcon.setImageResource(R.drawable.info);
 								break;
 							case DIALOG:
 								imgIcon.setImageResource(R.drawable.dialog);
 								break;
 							}
 						}
 						else
 							imgIcon.setVisibility(View.INVISIBLE);
 						Button btnOK = (Button)m_PopUpDlg.findViewById(R.id.btnOK);
 						Button btnCancel = (Button)m_PopUpDlg.findViewById(R.id.btnCancel);
 						// DIALOG wires both OK and Cancel. SHOW_INFO hides Cancel and reports NULL
 						// instead of CANCEL when Back is pressed. A type matching neither case
 						// leaves the buttons without listeners.
 						switch(type)
 						{
 						case DIALOG:
 							btnOK.setOnClickListener(new View.OnClickListener(){
 								@Override
 								public void onClick(View v) {						
 									PopUpResult res = new PopUpResult();
 									res.setCallerName(callerName);
 									res.setChosenIcon(PopUpIcon.OK);
 									// The dialog is dismissed before OnPopUpEnd runs, but it stays
 									// in m_lstDialog until EndPopUp clears the list.
 									m_PopUpDlg.dismiss();
 									s_instance.getCurrentScreen().OnPopUpEnd(res);
 								}
 							});
 							
 							btnCancel.setOnClickListener(new View.OnClickListener(){
 								@Override
 								public void onClick(View v) {						
 									PopUpResult res = new PopUpResult();
 									res.setCallerName(callerName);
 									res.setChosenIcon(PopUpIcon.CANCEL);
 									m_PopUpDlg.dismiss();
 									s_instance.getCurrentScreen().OnPopUpEnd(res);
 								}
 							});
 							m_PopUpDlg.setOnCancelListener(new OnCancelListener(){

								@Override
								public void onCancel(DialogInterface dialog) {
									PopUpResult res = new PopUpResult();
									res.setCallerName(callerName);
									res.setChosenIcon(PopUpIcon.CANCEL);
									s_instance.getCurrentScreen().OnPopUpEnd(res);
								}
 							});
 							break;
 						case SHOW_INFO:
 							btnCancel.setVisibility(View.INVISIBLE);
 							btnOK.setOnClickListener(new View.OnClickListener(){
 								@Override
 								public void onClick(View v) {						
 									PopUpResult res = new PopUpResult();
 									res.setCallerName(callerName);
 									res.setChosenIcon(PopUpIcon.OK);
 									m_PopUpDlg.dismiss();
 									s_instance.getCurrentScreen().OnPopUpEnd(res);
 								}
 							});
 							m_PopUpDlg.setOnCancelListener(new OnCancelListener(){
								@Override
								public void onCancel(DialogInterface dialog) {
									PopUpResult res = new PopUpResult();
									res.setCallerName(callerName);
									res.setChosenIcon(PopUpIcon.NULL);
									s_instance.getCurrentScreen().OnPopUpEnd(res);
								}
 							});
 							break;							
 						}						
 						WindowManager.LayoutParams lp = new WindowManager.LayoutParams(); 
 						lp.copyFrom(m_PopUpDlg.getWindow().getAttributes());
 						lp.width = WindowManager.LayoutParams.FILL_PARENT; 
 						lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 						
 						m_PopUpDlg.show();
 						m_PopUpDlg.getWindow().setAttributes(lp);
 						m_PopUpDlg.getWindow().setGravity(Gravity.BOTTOM);
 					}
 				}
 			}
 		});
	}
	    
	/**
	 * Works like a DIALOG pop-up with an added text field prefilled with hint; OK returns the
	 * typed text through setInput. This dialog is never added to m_lstDialog, so EndPopUp does not
	 * dismiss it.
	 */
	public void ShowInputPopUp(final String title, final String info, final String hint, final PopUpTitle icon, final String callerName)
	{
        final Spanned s = Html.fromHtml(info);
		s_instance.runOnUiThread(new Runnable(){
 			@Override
 			public void run() {
 				
 				if(m_ProgressDlg != null){
					EndPopUp();
				}
				final Dialog m_PopUpDlg = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
				m_PopUpDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_PopUpDlg.getWindow().setBackgroundDrawable(
					       new ColorDrawable(android.graphics.Color.TRANSPARENT));
				m_PopUpDlg.setContentView(R.layout.input_popup);
				TextView text = (TextView)m_PopUpDlg.findViewById(R.id.txtInfo);
				text.setText(s);
				TextView txtTitle = (TextView)m_PopUpDlg.findViewById(R.id.txtTitle);
 				txtTitle.setText(title);				
				ImageView imgIcon = (ImageView)m_PopUpDlg.findViewById(R.id.imgPopupIcn);
 				if(icon != null) {
 					switch (icon) {
 					case ERROR:
 						imgIcon.setImageResource(R.drawable.error);
 						break;
 					case INFO:
 						imgIcon.setImageResource(R.drawable.info);
 						break;
 					case DIALOG:
 						imgIcon.setImageResource(R.drawable.dialog);
 						break;
 					}
 				}
 				else
 					imgIcon.setVisibility(View.INVISIBLE);
 				EditText edtInput = (EditText)m_PopUpDlg.findViewById(R.id.edtInput);
 				if(hint != null)
 					edtInput.setText(hint);
				Button btnOK = (Button)m_PopUpDlg.findViewById(R.id.btnOK);
				Button btnCancel = (Button)m_PopUpDlg.findViewById(R.id.btnCancel);
				btnOK.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {						
						PopUpResult res = new PopUpResult();
						res.setCallerName(callerName);
						res.setChosenIcon(PopUpIcon.OK);
						// The field is looked up again at click time, to read whatever the user
						// has typed by then.
						EditText edtInput = (EditText)m_PopUpDlg.findViewById(R.id.edtInput);
						res.setInput(edtInput.getText().toString());
						m_PopUpDlg.dismiss();
						s_instance.getCurrentScreen().OnPopUpEnd(res);
					}
				});
				
				btnCancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {						
						PopUpResult res = new PopUpResult();
						res.setCallerName(callerName);
						res.setChosenIcon(PopUpIcon.CANCEL);
						m_PopUpDlg.dismiss();
						s_instance.getCurrentScreen().OnPopUpEnd(res);
					}
				});
				// Back reports CANCEL with no input set.
				m_PopUpDlg.setOnCancelListener(new OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						PopUpResult res = new PopUpResult();
						res.setCallerName(callerName);
						res.setChosenIcon(PopUpIcon.CANCEL);
						s_instance.getCurrentScreen().OnPopUpEnd(res);
					}
				});
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(); 
				lp.copyFrom(m_PopUpDlg.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.FILL_PARENT; 
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
				m_PopUpDlg.show();
				m_PopUpDlg.getWindow().setAttributes(lp);
				m_PopUpDlg.getWindow().setGravity(Gravity.BOTTOM); 
 			}
		});
	}
	    
	/**
	 * Dismisses the status dialog and every pop-up in m_lstDialog, each under its own lock.
	 * Setting the status dialog to null makes the next status call build a fresh one.
	 */
	public void EndPopUp()
    {    
		synchronized (m_ProgressDlgLock) {
			if(m_ProgressDlg != null)
			{
				m_ProgressDlg.dismiss();
				m_ProgressDlg = null;
			}
		}
		synchronized (m_PopUpDlgLock) {
			for (Dialog dlg : m_lstDialog) {
				dlg.dismiss();
			}
			m_lstDialog.clear();
    	}
    }
    
    /**
     * Adds v to the WrapperLayout on the UI thread, stretched to fill it. RemoveLayout removes
     * every child of that wrapper, not just views added here.
     */
    public void AddLayout(final View v){
    	s_instance.runOnUiThread(new Runnable() {
			
    		@Override
			public void run() {
				LinearLayout wrapper = (LinearLayout)findViewById(R.id.WrapperLayout);
				v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				wrapper.addView(v);	
			}
		});
    }
    
    public void RemoveLayout(){
    	s_instance.runOnUiThread(new Runnable() {
			
    		@Override
			public void run() {
				LinearLayout wrapper = (LinearLayout)findViewById(R.id.WrapperLayout);
				wrapper.removeAllViews();
			}
		});
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
}
