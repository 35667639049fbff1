/*
 * Uses Graphics.drawPixmap to draw one 2x2 frame from a sheet of two frames onto a blank 8x8
 * bitmap. It then samples pixels to check that only the chosen source rectangle was drawn, with
 * its top-left corner at the target point.
 */
package vn.com.welvorio.framework;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	@Test
	public void drawsTheSourceRectangleAtTheTarget() {
		int r = Color.RED, b = Color.BLUE;
		// a sheet of two 2x2 frames: red on the left, blue on the right
		Bitmap sheet = Bitmap.createBitmap(new int[] { r, r, b, b, r, r, b, b }, 4, 2, Bitmap.Config.ARGB_8888);
		Bitmap target = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

		// The target is (3,5), the source origin (2,0) and the size 2x2. That picks the blue right
		// frame, which should cover x 3..4 and y 5..6.
		Graphics.drawPixmap(new Canvas(target), new Pixmap(sheet, Pixmap.PixmapFormat.ARGB8888), 3, 5, 2, 0, 2, 2, 1, 0);

		assertEquals(b, target.getPixel(3, 5));
		assertEquals(b, target.getPixel(4, 6));
		// A new bitmap is all zero (transparent), so a zero on each side of the square shows that
		// nothing was drawn past its edges.
		assertEquals(0, target.getPixel(2, 5));
		assertEquals(0, target.getPixel(5, 5));
		assertEquals(0, target.getPixel(3, 4));
	}
}
