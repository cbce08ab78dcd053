/*
 * Handles every MediaPlayer error by resetting the player and attaching this listener again,
 * whatever the what and extra codes are.
 */
package ru.calbeto.taxi.driver.media;

import android.media.MediaPlayer;

import ru.calbeto.taxi.driver.AppConfig;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {

	final SoundConfig config;

	PlayerErrorListener(SoundConfig config) {
		this.config = config;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			if (AppConfig.isDebug())
				Logger.debug(String.format("MediaPlayer.onError 1 (what = %s extra=%s)", what, extra));
			mp.reset();
			mp.setOnErrorListener(this);
		} catch (Exception e) {
			ErrorLogger.log("MediaPlayer.setOnErrorListener", e);
		}
		// Returning true tells MediaPlayer the error was handled, so it does not go on to call the
		// completion listener.
		return true;
	}
}
