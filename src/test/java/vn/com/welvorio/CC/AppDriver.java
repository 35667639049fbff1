/*
 * Drives the CC activity under Robolectric for end-to-end tests. start builds the activity and
 * sets it up. runUntil then alternates between advancing the main looper and sleeping, so the
 * render thread can run, and it checks its condition under the Game.s_instance lock. waitScreen,
 * click, clickInDialog and tap are all built on runUntil. The Display shadow makes the render view
 * draw into the static screen bitmap, which saveScreen copies and overlays with the view hierarchy
 * and the newest dialog. stop must follow every start; it takes the activity through pause, stop
 * and destroy.
 */
package vn.com.welvorio.CC;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.RenderView;

/**
 * Runs the app as its host does: creates CC, resumes it, and keeps the main looper turning while
 * RenderView's thread runs the screens. The display is the host's part: {@link Display} gives the
 * SurfaceView a valid surface whose canvas draws on {@link #screen}.
 */
public class AppDriver {
	/**
	 * These match the w480dp-h800dp-mdpi qualifiers the tests run with. At mdpi one dp is one
	 * pixel, so the views and the 480 by 800 framebuffer share coordinates.
	 */
	public static final int WIDTH = 480, HEIGHT = 800;
	/**
	 * One bitmap serves every test in the JVM and is not cleared between tests here. The render
	 * side writes it through lockCanvas, and saveScreen copies it.
	 */
	public static Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

	/**
	 * Replaces SurfaceView.getHolder for the test classes that list this class in their Config
	 * shadows, so a SurfaceView's holder is always the static one below.
	 */
	@Implements(SurfaceView.class)
	public static class Display extends ShadowSurfaceView {
		/**
		 * Always reports valid, so code that checks isValid before drawing goes ahead.
		 */
		private static final Surface SURFACE = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};
		/**
		 * Callbacks are dropped, so no surface lifecycle events are delivered. Each lockCanvas
		 * returns a fresh Canvas over screen, and the dirty region is ignored. unlockCanvasAndPost
		 * has nothing to do, because the drawing has already landed in the bitmap.
		 */
		private static final SurfaceHolder HOLDER = new SurfaceHolder() {
			public void addCallback(Callback callback) {}
			public void removeCallback(Callback callback) {}
			public boolean isCreating() { return false; }
			public void setType(int type) {}
			public void setFixedSize(int width, int height) {}
			public void setSizeFromLayout() {}
			public void setFormat(int format) {}
			public void setKeepScreenOn(boolean screenOn) {}
			public Canvas lockCanvas() { return new Canvas(screen); }
			public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
			public void unlockCanvasAndPost(Canvas canvas) {}
			public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
			public Surface getSurface() { return SURFACE; }
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return HOLDER;
		}
	}

	public ActivityController<CC> controller;
	public CC app;

	public static AppDriver start() {
		AppDriver d = new AppDriver();
		// setup takes the activity through create, start and resume until it is visible, so its
		// views exist when this returns.
		d.controller = Robolectric.buildActivity(CC.class).setup();
		d.app = d.controller.get();
		return d;
	}

	/** Lets the render thread and the UI thread run until the condition holds. */
	public void runUntil(String what, BooleanSupplier condition, long timeoutMs) {
		// The deadline is in wall-clock time because the render thread runs on real time, while
		// idleFor moves only the looper's simulated clock.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Moves the looper's clock on too, so the views are laid out and drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			// The check runs holding the same Game.s_instance lock that saveScreen takes, so it
			// reads game state while no other holder of that lock is inside it.
			synchronized (Game.s_instance) {
				if (condition.getAsBoolean())
					return;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " on " + app.getCurrentScreen());
			try {
				// The real sleep gives the render thread time between checks; idling the looper
				// alone does not advance it.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public <T> T waitScreen(Class<T> type) {
		// Screens get up to 30 seconds; the view waits below use 15.
		runUntil(type.getSimpleName(), () -> type.isInstance(app.getCurrentScreen()), 30000);
		return type.cast(app.getCurrentScreen());
	}

	/** Waits until the view is shown, then clicks it. */
	public View click(int id) {
		runUntil("view " + id, () -> { View v = app.findViewById(id); return v != null && v.isShown(); }, 15000);
		View v = app.findViewById(id);
		// performClick runs the listener at once. idle then runs whatever the listener posted to
		// the main looper before the caller goes on.
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	/** Waits until the newest dialog shows the view, then clicks it. */
	public View clickInDialog(int id) {
		runUntil("dialog view " + id, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			View v = d == null ? null : d.findViewById(id);
			return d != null && d.isShowing() && v != null && v.isShown();
		}, 15000);
		// Looked up again after the wait, in the latest dialog that the condition found showing
		// the view.
		View v = ShadowDialog.getLatestDialog().findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	/** A tap on the render view at framebuffer coordinates. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void touch(int action, int x, int y) {
		// Down time and event time are both the current uptime. Within tap, the 60 ms sleep after
		// DOWN puts UP later.
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		// The event goes to the render view directly. Coordinates are framebuffer pixels, which
		// equal view pixels at the 480 by 800 mdpi size.
		RenderView view = (RenderView) app.findViewById(R.id.renderView);
		view.dispatchTouchEvent(e);
		e.recycle();
		// Lets the render thread take the event before the next one.
		try {
			Thread.sleep(60);
		} catch (InterruptedException ex) {
			throw new AssertionError(ex);
		}
	}

	public void saveScreen(String name) throws Exception {
		// The path is relative to the test run's working directory.
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		Bitmap shown;
		synchronized (Game.s_instance) {
			// Copied while holding the Game.s_instance lock, like runUntil's checks. The mutable
			// copy is what the views are drawn onto next, so screen itself is not touched.
			shown = screen.copy(Bitmap.Config.ARGB_8888, true);
		}
		// The views over the render view, and the newest dialog at the bottom of the screen.
		Canvas canvas = new Canvas(shown);
		app.findViewById(R.id.WrapperLayout).draw(canvas);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			View decor = d.getWindow().getDecorView();
			// The dialog's decor is drawn bottom-aligned. For example, a decor 300 pixels high
			// starts at y 500 on the 800-pixel screen.
			canvas.translate(0, HEIGHT - decor.getHeight());
			decor.draw(canvas);
		}
		shown.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	public void stop() {
		controller.pause().stop().destroy();
	}
}
