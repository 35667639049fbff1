/*
 * Drives a password-reset request from an email form to the game server, with one step done per
 * call to update. The button click only checks the address and moves m_State to CONNECT. Later
 * updates connect, send a signed authenticate message, then send the email in a REQUEST_PASSWORD
 * message and wait in GET_RESULT. HandleMessage shows the server's answer, while OnPopUpEnd and
 * OnDisconnected can drop the request and return to NONE. m_isReceiveResult tells OnDisconnected
 * whether a reply has already arrived.
 */
package vn.com.welvorio.CC;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import vn.com.welvorio.authenticator.SecureInfo;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_ResendPassword extends OnlineScreen {
	/**
	 * NONE waits for a click; GET_RESULT is never handled in update and only waits for a reply, a
	 * closed popup or a disconnect.
	 */
	enum ResendPasswordState implements Screen.State
	{
		NONE,					//0
		CONNECT,				//1
		SEND_PASSWORD_REQUEST,	//2
		GET_RESULT;				//3
	}
	private View m_ResendPasswordView;
	
	/**
	 * Set by HandleMessage and cleared on each CONNECT step, then read by OnDisconnected, so it is
	 * declared volatile for reads across threads.
	 */
	private volatile boolean m_isReceiveResult;
	@Override
	public void init()
	{
		super.init();
		
		// Views are built in a runnable posted to the UI thread, so the state and flag below are
		// set before the layout and listener exist.
		Game.s_instance.runOnUiThread(new Runnable()
        {
            public void run() 
            {
                m_ResendPasswordView = Game.s_instance.getLayoutInflater().inflate(R.layout.forgotpassword, null);
                Game.s_instance.AddLayout(m_ResendPasswordView);
                
                TextView emailAddress = (TextView)Game.s_instance.findViewById(R.id.lblEmailToSend);
                emailAddress.setText(Text.pool[31] + ":");
                
                TextView forgotPasswordInfo = (TextView)Game.s_instance.findViewById(R.id.lblForgotPasswordInfo);
                forgotPasswordInfo.setText(Text.pool[33]);
                
                Button btnResendPassword = (Button)Game.s_instance.findViewById(R.id.btnReSendPassword);
                btnResendPassword.setText(Text.pool[34]);
                
                // The click does no network work itself; it only sets CONNECT so the next update
                // starts the flow.
                btnResendPassword.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						EditText txtEmailAddress = (EditText)Game.s_instance.findViewById(R.id.txtEmailToSend);
						
						InputMethodManager imm = (InputMethodManager) txtEmailAddress.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(txtEmailAddress.getWindowToken(), 0);
						
						String email = txtEmailAddress.getText().toString();
						if (Utils.isEmailOK(email))
						{
							m_State = ResendPasswordState.CONNECT;
						}
						else
						{
							// An invalid address leaves the state unchanged and shows an error
							// popup.
							Game.s_instance.ShowPopUp(Text.pool[31], Text.pool[26], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
						}
					}
                });
            }
        });
		m_State = ResendPasswordState.NONE;
		
		m_isReceiveResult = false;
		
		m_iInitState = k_iINIT_DONE;
	}
	
	@Override
	public void update(float deltaTime)
	{
		synchronized (m_State)
		{
			super.update(deltaTime);
			// Each case advances one step, so connecting, authenticating and requesting happen on
			// successive updates.
			switch((ResendPasswordState)m_State)
			{
				case CONNECT:
					m_isReceiveResult = false;
					
					// The status popup stays up while the loop thread pauses and then connects.
					Game.s_instance.ShowPopUp(null, Text.pool[12], PopUpType.SHOW_STATUS, null, null);
					Utils.Sleep(1000);
					Connector.Connect("game-server.example", 9999);
					if (!Connector.IsConnected())
					{
						// A failed connect returns to NONE, so the user must press the button
						// again.
						Game.s_instance.ShowPopUp(Text.pool[40], Text.pool[11], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
						m_State = ResendPasswordState.NONE;
						break;
					}
	    			
	    			// A fresh 9-letter otv is sent together with the signature computed over it,
	    			// so each attempt carries a new pair.
	    			final String otv = RandomString(9);
        			final String signature = new SecureInfo().GenSignature("API_KEY_PLACEHOLDER", "APP_CODE_PLACEHOLDER", otv, "222222");
    				Client.SendMessage(Protocol.AUTHENTICATE_NOT_CHECK_VERSION, new HashMap<String, Object>() {
	    				public static final long serialVersionUID = 1L;

						{
		    				put("otv", otv);	
		    				put("accesscode", "APP_CODE_PLACEHOLDER");
		    				put("signature", signature);
		    			}});
    				// No reply to the authenticate message is awaited; the password request goes
    				// out on the next update.
    				m_State = ResendPasswordState.SEND_PASSWORD_REQUEST;
					break;
				case SEND_PASSWORD_REQUEST:
					Game.s_instance.ShowPopUp(null, Text.pool[37], PopUpType.SHOW_STATUS, null, null);
					Utils.Sleep(1000);

	    			EditText txtEmailToSend = (EditText)Game.s_instance.findViewById(R.id.txtEmailToSend);
	    			
					// The address is read from the field again, so it is whatever the field holds
					// now, not necessarily the one checked at click time.
					final String emailAddress = txtEmailToSend.getText().toString();
	    			Client.SendMessage(Protocol.REQUEST_PASSWORD, new HashMap<String, Object>() {
	    				public static final long serialVersionUID = 1L;

						{
		    				put("email", emailAddress);
		    			}});
	    			
	    			m_State = ResendPasswordState.GET_RESULT;
					break;
			}	
		}
	}

	@Override
	public void paint(Canvas g, float deltaTime) 
	{
	}

	@Override
	public void pause() 
	{
		
	}

	@Override
	public void resume()
	{
		
	}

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

	@Override
	public boolean HandleMessage(IMessage msg)
	{
		if (!super.HandleMessage(msg))
		{
			Protocol protocol = msg.GetProtocol();
			HashMap<String, Object> params = msg.GetParam();
			if (protocol == Protocol.REPLY_PASSWORD_REQUEST)
			{
				m_isReceiveResult = true;
				
				// The reply must carry an Integer under "errorcode".
				int errorCode = ((Integer)params.get("errorcode")).intValue();
				String result;
				PopUpTitle icon = PopUpTitle.ERROR;
				// Code 1 is shown as success under the INFO title; any other code, such as 0, is
				// turned into text by ReturnCode.GetMessage and shown under ERROR.
				if (errorCode == 1)
				{
					result = Text.pool[38];
					icon = PopUpTitle.INFO;
				}
				else
				{
					result = ReturnCode.GetMessage(errorCode);
				}
				
				Game.s_instance.ShowPopUp(Text.pool[34], result, PopUpType.SHOW_INFO, icon, null);
			}
		}
		// Returns true for every message, whether or not it was the reply.
		return true;
	}

	@Override
	protected void ShowMessage(String msg, Cons.MessageType type) {
		
	}

	@Override
	protected void EndMessage() {
		
	}
	
	@Override
	public void OnPopUpEnd(PopUpResult res)
	{
		super.OnPopUpEnd(res);
		// Closing a popup with no icon chosen while a request is in progress cancels it,
		// disconnects and goes back to NONE.
		if (res.getChosenIcon() == PopUpIcon.NULL)
		{
			if (m_State == ResendPasswordState.CONNECT || 
					m_State == ResendPasswordState.SEND_PASSWORD_REQUEST ||
						m_State == ResendPasswordState.GET_RESULT)
			{
				if (Connector.IsConnected())
				{
					Connector.Disconnect();
				}
				
				m_State = ResendPasswordState.NONE;
			}
		}
	}
	
	

	@Override
	public void OnDisconnected()
	{
		synchronized (m_State)
		{
			// A disconnect before the reply is reported as an error and resets the flow; after the
			// reply it is ignored.
			if (!m_isReceiveResult)
			{
				Game.s_instance.EndPopUp();
				Game.s_instance.ShowPopUp(Text.pool[40], Text.pool[44], 
						PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
				
				m_State = ResendPasswordState.NONE;
			}
		}
	}
	
	private static final String _chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random _rng = new SecureRandom();
    	
	private String RandomString(int length)
	{
		char[] text = new char[length];
        for (int i = 0; i < length; i++)
        {
            // Each letter is drawn uniformly from the 26 in _chars, so length 9 gives 26^9
            // possible strings.
            text[i] = _chars.charAt(_rng.nextInt(_chars.length()));
        }
        return new String(text);
	}
}
