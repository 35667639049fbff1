/*
 * Runs the game loop on its own thread. Each pass takes the Game instance lock, reads input, and
 * passes the newest touch event to the current screen and at most one queued network message to
 * the client. It then updates and paints the current screen into a shared off-screen bitmap. After
 * releasing the lock, it copies that bitmap, centred, onto the surface. init must run before
 * resume, and pause stops the loop and waits for the thread to end.
 */
package vn.com.welvorio.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import vn.com.welvorio.logic.Client;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.network.IPackage;

public class RenderView extends SurfaceView implements Runnable{
	private Thread 			renderThread = null;	
	public static Bitmap 	s_framebuffer = null;
	public static Canvas    s_canvas = null ;	
	//popup display
	public static Bitmap 	s_popupbuffer = null;
	public static Canvas    s_popupcanvas = null ;	
	//volatile
	private volatile boolean running = false;

	private static ArrayList<Integer> actionDone = new ArrayList<Integer>();
	
	private SurfaceHolder holder;
	private static int s_iTick ;
	
	public RenderView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public void init(Bitmap _framebuffer)
	{		
		s_framebuffer = _framebuffer;
		s_canvas	= new Canvas(s_framebuffer);
		holder		= getHolder();
		s_iTick		= 0;
	}
	
	public void resume()
	{
		running = true;
		renderThread = new Thread(this);
		renderThread.start();
		
	}
	
	@Override
	public void run() 
	{
		long startTime = System.nanoTime();
		while(running)
		{
			// Spins without sleeping until the surface becomes valid.
			if(holder.getSurface().isValid() == false)
			{
				continue;
			}
			
			synchronized(Game.s_instance)
			{
				actionDone.clear();
				
				// Seconds since the previous pass, e.g. 16,000,000 ns gives 0.016.
				float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
				startTime = System.nanoTime();
				
				// Wraps so the tick goes from 999999 back to 0.
				s_iTick = ( s_iTick + 1)%1000000;
				
				List<Input.TouchEvent> touchEvents	= Game.s_input.getTouchEvents();			
				Game.s_keyEvents				= Game.s_input.getKeyEvents();
								
				if(touchEvents.size() > 0)
				{
					// Only the last touch event of the batch reaches the screen; earlier ones from
					// the same pass are dropped.
					Game.s_instance.getCurrentScreen().OnTouch(touchEvents.get(touchEvents.size()-1));
				}
				
				if(Connector.s_lstMessage.size() > 0)
				{
					
					// Removing just the head means one message is handled per frame, and any
					// others wait for later passes.
					IPackage message = Connector.s_lstMessage.get(0);
					Connector.s_lstMessage.remove(0);
					Client.HandleMessage(message);
				}
												
				Game.s_instance.getCurrentScreen().update(deltaTime);
				
				Game.s_instance.getCurrentScreen().paint(s_canvas, deltaTime);
										
			}
			
			
			Canvas canvas = holder.lockCanvas();
			
			if(s_framebuffer != null)
			{
				// Offsets centre the buffer: a 1080-wide canvas and an 800-wide buffer give x =
				// 140.
				canvas.drawBitmap(s_framebuffer, (canvas.getWidth() - s_framebuffer.getWidth()) /2, (canvas.getHeight() - s_framebuffer.getHeight()) / 2, null);
			}
			
			holder.unlockCanvasAndPost(canvas);
			
			
		}
	}
	
	public void stop()
	{
		running = false;
	}
	
	public void pause()
	{
		running = false;
		while(true)
		{
			try
			{
				// Retries the join after an interrupt, so pause returns only once the loop thread
				// has exited; resume must have run first so renderThread is set.
				renderThread.join();				
				break;
			}
			catch(InterruptedException e)
			{
				
			}
		}
	}
	
	/**
	 * Kiểm tra xem 1 action đã được thực hiện trong vòng lặp update() hiện tại chưa
	 */
	public static boolean isInSameLoop(int actionID)
	{
		return actionDone.contains(actionID);
	}
	

	public static int GetTick()
    {
		return s_iTick;
    }
}
