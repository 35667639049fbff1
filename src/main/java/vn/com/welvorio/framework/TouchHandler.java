package vn.com.welvorio.framework;

import android.view.View;

import java.util.List;

/**
 * Touch source polled per pointer index; getTouchEvents hands over the events collected since the
 * last call.
 */
public interface TouchHandler extends View.OnTouchListener
{
	//method định nghĩa việc phát hiện touched:
	public boolean 		isTouchDown		(int pointer);
	//method định nghĩa vị trí theo chiều ngang lúc touch
	public int 			getTouchX		(int pointer);
	//method định nghĩa vị trí theo chiều dọc lúc touch
	public int 			getTouchY		(int pointer);
	
	public List<Input.TouchEvent> getTouchEvents();
}
