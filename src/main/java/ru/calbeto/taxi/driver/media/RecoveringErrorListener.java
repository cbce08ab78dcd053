/*
 * Handles MediaPlayer errors by resetting the player only for the server-died and unknown codes,
 * leaving it as it is for other codes. In every case this listener is attached again.
 */
package ru.calbeto.taxi.driver.media;

import android.media.MediaPlayer;

import ru.calbeto.taxi.driver.AppConfig;

class RecoveringErrorListener implements MediaPlayer.OnErrorListener {

	final SoundConfig config;

	RecoveringErrorListener(SoundConfig config) {
		this.config = config;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			if (AppConfig.isDebug())
				Logger.debug(String.format("MediaPlayer.onError 2 (what = %s extra=%s)", what, extra));
			if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED || what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
				mp.reset();
			}
			mp.setOnErrorListener(this);
		} catch (Exception e) {
			ErrorLogger.log("MediaPlayer.setOnErrorListener 2", e);
		}
		// True marks the error as handled, which keeps MediaPlayer from calling the completion
		// listener afterwards.
		return true;
	}
}
