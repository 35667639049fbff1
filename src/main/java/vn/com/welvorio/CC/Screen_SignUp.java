/*
 * Runs the account registration screen as a state machine that update() advances each frame. It
 * shows a terms popup first, then builds the sign-up form on the UI thread once that popup closes,
 * and waits in REGISTER. The sign-up button copies the form into fields and moves to CHECK_INFO.
 * Valid input leads to CONNECT, which authenticates with the server, and the server's
 * UPDATE_REQUIRED reply decides whether SIGNUP sends the registration or a change log is fetched
 * and an update offered. HandleMessage, OnPopUpEnd and OnDisconnected share m_State and
 * m_isReceiveResult with update(), and on failure each returns the screen to REGISTER.
 */
package vn.com.welvorio.CC;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import vn.com.welvorio.authenticator.SecureInfo;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.LinkTouchMovementMethod;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.TouchableSpan;
import vn.com.welvorio.lic.License;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_SignUp extends OnlineScreen
{
	/**
	 * update acts only on NONE, CHECK_INFO, CONNECT and SIGNUP. TERMS_OF_USE, REGISTER and
	 * GET_INFO are waiting states that only popup, button or server callbacks leave.
	 */
	enum SignUpState implements State
	{
		NONE,
		TERMS_OF_USE,
		REGISTER,
		CHECK_INFO,
		CONNECT,
		SIGNUP,
		GET_INFO,
	}

	/**
	 * Starting at NONE makes the first update show the terms popup. Clearing the result flag makes
	 * an early disconnect show its error popup.
	 */
	@Override
	public void init()
	{
		super.init();
		m_State = SignUpState.NONE;
		m_isReceiveResult = false;
		m_iInitState = k_iINIT_DONE;
	}
	
	@Override
	public void update(float deltaTime)
	{
		// Waiting states have no case, so during them a frame does nothing beyond super.update.
		synchronized(m_State)
		{
			super.update(deltaTime);
			switch ((SignUpState) m_State)
			{
			case NONE:
				{
					// OnPopUpEnd matches the caller name "TermsOfUse" to build the form when this
					// popup closes. Moving to TERMS_OF_USE at once keeps the popup from being
					// shown again on the next frame.
					Game.s_instance.ShowPopUp(Text.pool[30], Text.pool[15], PopUpType.SHOW_INFO, PopUpTitle.INFO, "TermsOfUse");
	
					m_State = SignUpState.TERMS_OF_USE;
				}
				break;
				
			case CHECK_INFO:
				{
					// The retype field is read here rather than in the button handler, so it is
					// compared as it stands on screen at validation time.
					EditText retypePassword = (EditText) Game.s_instance.findViewById(R.id.txtRetypePassword);
					String password2 = retypePassword.getText().toString();
					
					boolean isUsernameOK = Utils.isUsernameOK(m_strUsername);
					boolean isPasswordOK = Utils.isPasswordOK(m_strPassword);
					boolean isMatch = m_strPassword.equals(password2);
					boolean isEmailOK = Utils.isEmailOK(m_strEmail);
					CheckBox chkAgreeTOU = (CheckBox) Game.s_instance.findViewById(R.id.chkAgreeTOU);
					boolean isAgreeTOU = chkAgreeTOU.isChecked();
					
					// Any failed check returns the state to REGISTER, which makes the sign-up
					// button respond again.
					if (!isUsernameOK || !isPasswordOK || !isMatch || !isEmailOK || !isAgreeTOU || m_strAddress.equals("") || m_strPID.equals(""))
					{
						// The empty-field text comes first, then the username, password and email
						// texts, separated by <br><br>. The mismatch and terms texts are added
						// only when nothing else failed, so a bad email with mismatched passwords
						// shows only the email text.
						String error = "";
						if(m_strAddress.equals("") || m_strPID.equals(""))
							error = Text.pool[185] + ".";
						if(!isUsernameOK)
							error += (error.equals("") ? "" : "<br><br>") + Text.pool[22];
						if(!isPasswordOK)
							error += (error.equals("") ? "" : "<br><br>") + Text.pool[24];
						if(!isEmailOK)
							error += (error.equals("") ? "" : "<br><br>") + Text.pool[26];
						if(error.equals("") && !isMatch)
							error += Text.pool[27];
						if(error.equals("") && !isAgreeTOU)
							error += Text.pool[39];	
						
						Game.s_instance.ShowPopUp(Text.pool[19], error, PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
						m_State = SignUpState.REGISTER;
					}
					else
					{
						m_State = SignUpState.CONNECT;
					}
				}
				break;

			case CONNECT:
				{
					// Reset for this attempt so that a disconnect before any server answer makes
					// OnDisconnected show its error and return to REGISTER.
					m_isReceiveResult = false;
					
					// The status popup stays up through the one-second pause and the connect call,
					// all on the thread running update.
					Game.s_instance.ShowPopUp(null, Text.pool[12], PopUpType.SHOW_STATUS, null, null);
					Utils.Sleep(1000);
					Connector.Connect("chess-server.example", 9999);
					if(Connector.IsConnected())
					{
						// A fresh nine-letter value is made for each attempt, and it goes into
						// both the signature and the message.
						final String otv = RandomString(9);
						SecureInfo secure = new SecureInfo();
						final String signature = secure.GenSignature("111111", "chess", otv, "222222");
						Client.SendMessage(Protocol.AUTHENTICATE, new HashMap<String, Object>()
						{
							public static final long serialVersionUID = 1L;

							{
								put("otv", otv);
								put("accesscode", "chess");
								put("signature", signature);

								// The version stays 0 if the package lookup throws, since the
								// exception is swallowed.
								int versionCode = 0;
								try
								{
									PackageInfo pInfo = Game.s_instance.getPackageManager().getPackageInfo(Game.s_instance.getPackageName(), 0);
									versionCode = pInfo.versionCode;
								}
								catch(Exception e)
								{
								}
								
								put("version", versionCode);
							}
						});

						// GET_INFO waits until HandleMessage gets UPDATE_REQUIRED and picks the
						// next step.
						m_State = SignUpState.GET_INFO;
					}
					else
					{
						Game.s_instance.ShowPopUp(Text.pool[40], Text.pool[11], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
						m_State = SignUpState.REGISTER;
					}
				}
				break;
				
			// Reached only when HandleMessage saw UPDATE_REQUIRED with version -1.
			case SIGNUP:
				{
					Game.s_instance.ShowPopUp(null, Text.pool[37], PopUpType.SHOW_STATUS, null, null);
					Utils.Sleep(1000);
					
					Client.SendMessage(Protocol.SIGN_UP, new HashMap<String, Object>() {
						public static final long serialVersionUID = 1L;
						{
							put("username", m_strUsername);
							put("password", m_strPassword);
							put("email", m_strEmail);
							// True when the male radio button was checked at click time.
							put("sex", m_bSex);

							// The IMEI is read through License when the message is built, not when
							// the form is submitted.
							License lic = new License(Game.s_instance);				
							String imei = lic.getImei();
							
							put("imei", imei);
							put("pid", m_strPID);
							put("address", m_strAddress);
						}
					});
					
					// Waits again, this time for SIGN_UP_ACCEPTED or SIGN_UP_DENIED.
					m_State = SignUpState.GET_INFO;
				}
				break;

			}
		}
	}

	/**
	 * Draws nothing, because the form is an Android view added through AddLayout.
	 */
	@Override
	public void paint(Canvas canvas, float deltaTime)
	{

	}

	/**
	 * In any state, back leads through a loading screen to the login screen.
	 */
	@Override
	public void OnKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Screen_Loading loadingScreen = new Screen_Loading();
			loadingScreen.initLoading(Cons.SCREEN.LOGIN, false);
			Game.s_instance.setScreen(loadingScreen);
		}
	}
	
	/**
	 * The base class handles the message first. true is returned only for the four protocols
	 * below.
	 */
	@Override
	public boolean HandleMessage(IMessage msg)
	{
		if(super.HandleMessage(msg))
			return true;
		
		boolean returned = false;

		Protocol protocol = msg.GetProtocol();
		HashMap<String, Object> p = msg.GetParam();
		switch(protocol)
		{
		// The state is left at GET_INFO, and the flag makes a later disconnect skip the error
		// popup.
		case SIGN_UP_ACCEPTED:
			{
				m_isReceiveResult = true;
				Game.s_instance.ShowPopUp(null, Text.pool[28], PopUpType.SHOW_STATUS, PopUpTitle.INFO, null);
				Utils.Sleep(1000);
				Client.s_ThisUser.m_Info.ID = (Integer) p.get("id"); 
			}
			returned = true;
			break;
			
		case SIGN_UP_DENIED:
			{
				m_isReceiveResult = true;
				m_State = SignUpState.REGISTER;
				// The server's error code is turned into text by ReturnCode.GetMessage.
				int errorCode = (Integer) p.get("errorcode");
				Game.s_instance.ShowPopUp(Text.pool[19], ReturnCode.GetMessage(errorCode), PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
			}
			returned = true;
			break;
		
		case UPDATE_REQUIRED:
			{	
				// With version -1 the next update sends the registration. Any other value asks the
				// server for the change log instead.
				if ((Integer) p.get("version") == -1)
					m_State = SignUpState.SIGNUP;
				else
				{
					Utils.Debug("here?");
					Client.SendMessage(Protocol.GET_CHANGE_LOG);
				}
			}
			returned =true;
			break;
			
		case CHANGE_LOG:
			Utils.Debug("change log");
			// The flag is set before disconnecting, so if OnDisconnected then runs, it skips its
			// error popup and leaves the state alone.
			m_isReceiveResult = true;
			m_State = SignUpState.REGISTER;
			
			String changelog = (String)p.get("changelog");
			changelog += "<br><br><b>" + Text.pool[419] +"</b>";
			
			Connector.Disconnect();
			
			// The status popup is closed first. OnPopUpEnd matches the caller name
			// "update_new_version" to act on OK.
			Game.s_instance.EndPopUp();
			Game.s_instance.ShowPopUp(Text.pool[217], changelog, PopUpType.DIALOG, PopUpTitle.INFO, "update_new_version");
			
			returned = true;
			break;
		}	
		return returned;
	}
	
	@Override
	public void OnPopUpEnd(PopUpResult res)
	{
		// The three checks below are independent and run in order for every popup that closes.
		super.OnPopUpEnd(res);

		if(res.getCallerName() == "TermsOfUse")
		{
			// Views are created on the UI thread. The state is set to REGISTER right after
			// posting, so listeners see REGISTER once they exist.
			Game.s_instance.runOnUiThread(new Runnable() 
			{
				@Override
				public void run()
				{				
					m_SignUpView = Game.s_instance.getLayoutInflater().inflate(R.layout.signup, null);
					Game.s_instance.AddLayout(m_SignUpView);
					
					TextView lblUsername = (TextView) Game.s_instance.findViewById(R.id.lblUsername);
					lblUsername.setText(Text.pool[4] + ": ");
					
					TextView lblPassword = (TextView) Game.s_instance.findViewById(R.id.lblPassword);
					lblPassword.setText(Text.pool[5] + ": ");
					
					TextView lblRetypePassword = (TextView) Game.s_instance.findViewById(R.id.lblRetypePassword);
					lblRetypePassword.setText(Text.pool[16]);
					
					TextView lblEmail = (TextView) Game.s_instance.findViewById(R.id.lblEmail);
					lblEmail.setText(Text.pool[31] + ": ");
					
					TextView lblIdCard = (TextView) Game.s_instance.findViewById(R.id.lblPID);
					lblIdCard.setText(Text.pool[464] + ": ");
					
					TextView lblAddress = (TextView) Game.s_instance.findViewById(R.id.lblAddress);
					lblAddress.setText(Text.pool[465] + ": ");
					
					final RadioButton rdMale = (RadioButton) Game.s_instance.findViewById(R.id.rdMale);
					rdMale.setText(Text.pool[17]);
					
					RadioButton rdFemale = (RadioButton) Game.s_instance.findViewById(R.id.rdFemale);
					rdFemale.setText(Text.pool[18]);
					
					//BEGIN: Terms of Use
					TextView lblAgreeToTOU = (TextView) Game.s_instance.findViewById(R.id.lblAgreeTOU);
					lblAgreeToTOU.setMovementMethod(new LinkTouchMovementMethod());
					
					String s1 = Text.pool[29];
					String s2 = Text.pool[30];
					// i is where s2 starts in s, after s1 and the space, and j is where it ends.
					// For example, a five-char s1 and a three-char s2 give the range [6,9), which
					// is made bold and touchable.
					int i = s1.length() + 1;
					int j = s2.length() + i;
					String s = s1 + " " + s2;

					Spannable sText = new SpannableString(s); 
					sText.setSpan(new StyleSpan(Typeface.BOLD), i, j, 0);
					
					TouchableSpan touchableSpan = 
						new TouchableSpan()
						{
					    	@Override
					    	public void updateDrawState(TextPaint ds)
					    	{
					            ds.setUnderlineText(true);
					            ds.setAntiAlias(true);
					       	}
					     
					    	@Override 
					    	public boolean onTouch(View widget, MotionEvent m)
					    	{
					    		// Re-shows the terms popup with no caller name, so closing it does
					    		// not rebuild the form.
					    		Game.s_instance.ShowPopUp(Text.pool[30], Text.pool[15], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
					    		return true;
					    	} 
				    	};					
					sText.setSpan(touchableSpan, i, j, 0);
					lblAgreeToTOU.setText(sText);
					//END: Terms of Use
					
					Button btnSignUp = (Button) Game.s_instance.findViewById(R.id.btnSignUp);
					btnSignUp.setText(Text.pool[19]);
					btnSignUp.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// Clicks are ignored outside REGISTER, so a second submit cannot start
							// while a check or request is running.
							if(m_State == SignUpState.REGISTER)
							{
								EditText txtUsername = (EditText) Game.s_instance.findViewById(R.id.txtUsername);
								EditText txtPassword = (EditText) Game.s_instance.findViewById(R.id.txtPassword);
								EditText txtEmail = (EditText) Game.s_instance.findViewById(R.id.txtEmail);
								EditText txtPID = (EditText) Game.s_instance.findViewById(R.id.txtPID);
								EditText txtAddress = (EditText) Game.s_instance.findViewById(R.id.txtAddress);
								
								m_strUsername = txtUsername.getText().toString();
								m_strPassword = txtPassword.getText().toString();
								m_strEmail = txtEmail.getText().toString();
								m_strPID = txtPID.getText().toString();
								m_strAddress = txtAddress.getText().toString();

								if(rdMale.isChecked())
									m_bSex = true;
								else
									m_bSex = false;
								
								// Hides the soft keyboard using the username and password fields'
								// window tokens.
								InputMethodManager imm1 = (InputMethodManager)txtUsername.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm1.hideSoftInputFromWindow(txtUsername.getWindowToken(), 0);
								
								InputMethodManager imm2 = (InputMethodManager)txtPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm2.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
								
								// The next update checks these values in the CHECK_INFO case.
								m_State = SignUpState.CHECK_INFO;
							}
						}
					});
					
					Button btnHelpUsername = (Button) Game.s_instance.findViewById(R.id.btnHelpUsername);
					btnHelpUsername.setOnClickListener(new View.OnClickListener()
					{	
						@Override
						public void onClick(View view) 
						{
							if(m_State == SignUpState.REGISTER)
								Game.s_instance.ShowPopUp(Text.pool[4], Text.pool[21], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
						}
					});
					
					Button btnHelpPassword = (Button) Game.s_instance.findViewById(R.id.btnHelpPassword);
					btnHelpPassword.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view) 
						{
							if(m_State == SignUpState.REGISTER)
								Game.s_instance.ShowPopUp(Text.pool[5], Text.pool[23], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
						}
					});
					
					Button btnHelpEmail = (Button) Game.s_instance.findViewById(R.id.btnHelpEmail);
					btnHelpEmail.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view) 
						{
							if(m_State == SignUpState.REGISTER)
								Game.s_instance.ShowPopUp(Text.pool[31], Text.pool[25], PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
						}
					});
				}
			});
		
			m_State = SignUpState.REGISTER;
		}
		
		// A popup closed with no icon while connecting or waiting for a reply counts as a cancel:
		// the connection is dropped and the form becomes usable again.
		if ((res.getChosenIcon() == PopUpIcon.NULL) && (
				m_State == SignUpState.CONNECT ||
				m_State == SignUpState.SIGNUP ||
				m_State == SignUpState.GET_INFO)
				)
		{
			if(Connector.IsConnected())
			{
				Connector.Disconnect();
			}
			
			m_State = SignUpState.REGISTER;
		}
		
		// OK on the update dialog opens a market details view for this app's own package name.
		if(res != null && res.getCallerName() != null && res.getChosenIcon() == PopUpIcon.OK && res.getCallerName().equals("update_new_version"))
		{
			final String PACKAGE_NAME = Game.s_instance.getApplicationContext().getPackageName();
			final Intent intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("market://details?id="+PACKAGE_NAME));
			Game.s_instance.startActivity(intent);		
		}	
	}

	@Override
	public void pause()
	{

	}

	@Override
	public void resume()
	{

	}
	
	/**
	 * Alphabet for RandomString. SecureRandom picks each of the 26 letters with equal chance.
	 */
	private static final String _chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random _rng = new SecureRandom();
    // One-time value sent with the authentication signature
    private String RandomString( int len )
    {
	// Each character is drawn independently, so len 9 gives 26^9 possible values.
	char[] buffer = new char[len];
	for (int i = 0; i < len; i++)
	{
		buffer[i] = _chars.charAt(_rng.nextInt(_chars.length()));
	}
	return new String(buffer);
    }
    
    /**
     * Does nothing here, because this screen reports through Game popups instead.
     */
    @Override
    protected void ShowMessage(String message, Cons.MessageType type)
    {
    	
    }

	/**
	 * Also does nothing, since the popups this screen shows are closed through Game.
	 */
	@Override
	protected void EndMessage()
	{
		
	}
	
	/**
	 * Before a server result, the popup is replaced by a connection error and the form is
	 * unlocked. After a result, the disconnect is silent and the state is untouched.
	 */
	@Override 
	public void OnDisconnected()
	{
		if(!m_isReceiveResult)
		{
			Game.s_instance.EndPopUp();
	        Game.s_instance.ShowPopUp(Text.pool[40], Text.pool[44], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
		}
		
		synchronized(m_State)
		{
			if(!m_isReceiveResult)
			{
				m_State = SignUpState.REGISTER;
			}
		}
	}
	
	/**
	 * Form values captured when the sign-up button is clicked in REGISTER, then read by CHECK_INFO
	 * and SIGNUP.
	 */
	private String m_strUsername;
	private String m_strPassword;
	private String m_strEmail;
	private boolean m_bSex;
	private String m_strPID;
	private String m_strAddress;
	/**
	 * The inflated sign-up layout, assigned when the form is built.
	 */
	private View m_SignUpView;
	/**
	 * Current SignUpState, written by update, UI listeners, message and popup callbacks. It is
	 * also the object locked in update and OnDisconnected.
	 */
	private Screen.State m_State;
	
	/**
	 * True once the server accepted or denied the sign-up, or sent a change log. It is volatile
	 * because different callbacks write and read it.
	 */
	private volatile boolean m_isReceiveResult;
}
