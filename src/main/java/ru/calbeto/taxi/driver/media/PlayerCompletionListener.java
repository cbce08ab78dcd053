/*
 * Turns the end of a MediaPlayer playback into a DelayedCompletion event on the shared EventBus,
 * carrying this listener, the value 1000 and the player, so subscribers decide what happens next.
 */
package ru.calbeto.taxi.driver.media;

import android.media.MediaPlayer;

import ru.calbeto.messages.EventBus;
import ru.calbeto.taxi.driver.AppConfig;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
	final SoundConfig config;

	PlayerCompletionListener(SoundConfig config) {
		this.config = config;
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		try {
			// Any exception from posting or logging is caught and logged, so the player callback
			// never throws.
			EventBus.getInstance().post(new DelayedCompletion(this, 1000, mp));
			if (AppConfig.isDebug())
				Logger.debug("MediaPlayer.onCompletion");
		} catch (Exception e) {
			ErrorLogger.log("MediaPlayer.setOnCompletionListener", e);
		}
	}
}
