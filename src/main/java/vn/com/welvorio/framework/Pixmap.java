/*
 * Wraps a decoded Bitmap; newPixmap reads the asset through Game.s_fileIO, closes the stream, and
 * turns a read error or a failed decode into a RuntimeException naming the file.
 */
package vn.com.welvorio.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class Pixmap {
	public enum PixmapFormat {
		ARGB8888, ARGB4444
	}

	public Bitmap bitmap;

	public Pixmap(Bitmap bitmap, PixmapFormat format) {
		this.bitmap = bitmap;
	}

	/** Decodes the asset at its own pixel size; the path is used as given. */
	public static Pixmap newPixmap(String fileName, PixmapFormat format) {
		try (InputStream in = Game.s_fileIO.readAsset(fileName)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null rather than throwing on data it cannot decode.
			if (bitmap == null)
				throw new RuntimeException("Can't decode " + fileName);
			return new Pixmap(bitmap, format);
		} catch (java.io.IOException e) {
			throw new RuntimeException("Can't load " + fileName, e);
		}
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
