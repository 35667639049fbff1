package vn.com.welvorio.framework;

import android.graphics.Canvas;
import android.view.KeyEvent;

import vn.com.welvorio.logic.IMessage;

/**
 * One game screen driven each frame by RenderView: OnTouch, then update, then paint, all on the
 * render thread under the Game lock.
 */
public abstract class Screen 
{
	public static boolean s_isVibrate = false;
	public static boolean s_isTouchVisualAssist = false;
	
	public State m_State;
		
	public interface State{
	}
	
	public Input.TouchEvent m_TouchEvent;
		
	public abstract void update(float deltaTime);
	public abstract void paint(Canvas g, float deltaTime);
	public abstract void pause();
	public abstract void resume();
	public abstract void dispose();
		
	public void OnTouch(Input.TouchEvent touchEvent)
	{
		// Keeps only the latest event; subclasses read it during update.
		m_TouchEvent = touchEvent;
	}
	
	public void OnKeyDown(int keyCode, KeyEvent event)
	{
		return;
	}
	
	/**
	 * Hàm khởi tạo một Screen có dùng thread
	 */
	public abstract void init();
	
	
	/**
	 * Hàm xử lý Message nhận đc từ Server
	 * @param iPackage gói tin nhận từ server
	 */
	public boolean HandleMessage(IMessage iPackage)
	{
		// False means the message was not handled by this screen.
		return false;
	}
	
	
	/**
	 * Hàm dùng xử lý khi Mất kết nối đến Server
	 * 		- Cần khởi tạo hàm này cho những class dùng thread
	 */
	public void OnDisconnected()
	{
		
	}
	
	
	/**
	 * Hàm dùng khi kết nối được lại đến server sau khi mất kết nối
	 * 		- Cần khởi tạo hàm này cho những class dùng thread
	 */						
	public void OnReconnect()
	{
		
	}
	
	
	public void OnPopUpEnd(PopUpResult res) {}
	
	public void OnResume()
	{
		
	}

}
