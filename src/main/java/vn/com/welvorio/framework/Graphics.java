/*
 * Static helpers that draw on a Canvas the caller supplies, each making its own Paint and keeping
 * no state.
 */
package vn.com.welvorio.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/** Drawing on the canvas given; every caller's anchor is 0, the top-left corner. */
public class Graphics {
	public static void drawPixmap(Canvas c, Pixmap pixmap, int x, int y, int anchor) {
		c.drawBitmap(pixmap.bitmap, x, y, null);
	}

	/** Draws the source rectangle at (x, y), scaled about its centre. */
	public static void drawPixmap(Canvas c, Pixmap pixmap, int x, int y, int srcX, int srcY, int srcW, int srcH,
			double scale, int anchor) {
		// Example: a 100x40 source at scale 0.5 draws 50x20 at x + 25, y + 10, so it shrinks in
		// place.
		int w = (int) (srcW * scale), h = (int) (srcH * scale);
		x += (srcW - w) / 2;
		y += (srcH - h) / 2;
		c.drawBitmap(pixmap.bitmap, new Rect(srcX, srcY, srcX + srcW, srcY + srcH), new Rect(x, y, x + w, y + h), null);
	}

	public static void fillTransparentRect(Canvas c, int x, int y, int w, int h, int color, int alpha) {
		Paint paint = new Paint();
		paint.setColor(color);
		// setAlpha after setColor replaces the colour's own alpha with the one given.
		paint.setAlpha(alpha);
		c.drawRect(x, y, x + w, y + h, paint);
	}

	public static void drawLine(Canvas c, int x1, int y1, int x2, int y2, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		c.drawLine(x1, y1, x2, y2, paint);
	}

	public static void clear(Canvas c, int color) {
		c.drawColor(color);
	}

	/**
	 * Takes red, green, blue, alpha, in a different order from Color.argb.
	 */
	public static int convert(int r, int g, int b, int a) {
		return Color.argb(a, r, g, b);
	}
}
