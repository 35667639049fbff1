/*
 * Plays one sound loaded in a SoundPool at the game's current volume on both channels, and only
 * while sound is switched on.
 */
package vn.com.welvorio.framework;

import android.media.SoundPool;

public class Sound {
	private final SoundPool m_SoundPool;
	private final int m_iSoundId;

	Sound(SoundPool soundPool, int soundId) {
		m_SoundPool = soundPool;
		m_iSoundId = soundId;
	}

	public void play() {
		if (Audio.s_isSoundOn)
			m_SoundPool.play(m_iSoundId, Game.s_fCurrVolume, Game.s_fCurrVolume, 0, 0, 1);
	}
}
