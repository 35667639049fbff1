/*
 * Opens byte streams either from the app's assets, through the Game singleton's asset manager, or
 * at paths relative to the external storage root captured once at construction.
 */
package vn.com.welvorio.framework;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileIO {
	String externalStoragePath;

	public FileIO() {
		// The trailing separator lets callers pass names relative to the storage root, such as
		// "save.dat".
		externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	//Sử dụng trong file assets
	public InputStream readAsset(String file) throws IOException {
		return Game.s_instance.getAssets().open(file);
	}
	
	//Sử dụng trong Sdcard
	public InputStream readFile(String file) throws IOException {
		return new FileInputStream(externalStoragePath + file);
	}
	
	//Sử dụng trong Sdcard
	public OutputStream writeFile(String file) throws IOException {
		// FileOutputStream replaces any existing file content at that path.
		return new FileOutputStream(externalStoragePath + file);
	}
}
