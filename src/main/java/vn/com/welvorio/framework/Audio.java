/*
 * Shares one SoundPool of up to 20 streams among every sound loaded from assets/snd, and makes the
 * volume keys control the music stream. Music reads s_isSoundOn before playing.
 */
package vn.com.welvorio.framework;

import android.app.Activity;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class Audio {
	/** Sound and music play only while this is on. */
	public static boolean s_isSoundOn = true;

	private final AssetManager m_Assets;
	private final SoundPool m_SoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);

	public Audio(Activity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		m_Assets = activity.getAssets();
	}

	/** Loads assets/snd/fileName. */
	public Sound newSound(String fileName) throws IOException {
		return new Sound(m_SoundPool, m_SoundPool.load(m_Assets.openFd("snd/" + fileName), 0));
	}
}
