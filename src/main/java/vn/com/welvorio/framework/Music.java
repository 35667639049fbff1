/*
 * Prepares one MediaPlayer in the constructor, which blocks until it is ready, then starts it only
 * while Audio.s_isSoundOn is true.
 */
package vn.com.welvorio.framework;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/** Plays one music asset; the descriptor stays open for the next Music made from it. */
public class Music {
	private final MediaPlayer m_Player = new MediaPlayer();

	public Music(AssetFileDescriptor afd) throws IOException {
		m_Player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		m_Player.prepare();
	}

	public void play() {
		// Calling play while already playing does nothing, so the track does not restart.
		if (Audio.s_isSoundOn && !m_Player.isPlaying())
			m_Player.start();
	}

	/** Pauses and rewinds, so a later play() starts from the beginning. */
	public void stop() {
		if (m_Player.isPlaying())
			m_Player.pause();
		m_Player.seekTo(0);
	}

	public boolean isPlaying() {
		return m_Player.isPlaying();
	}
}
