/*
 * Runs one event signal. It first hands the popup text to the callback, then plays the event's
 * sound at the volume saved in preferences. Each run makes its own player and a SoundConfig, which
 * the listeners share.
 */
package ru.calbeto.taxi.driver.media;

import android.media.MediaPlayer;
import android.preference.PreferenceManager;

/**
 * Plays the sound of an event (getSoundResource) and hands its popup text to the callback.
 */
class SignalRunnable implements Runnable {
    final SoundSignal signal;
    final int event;
    final String popup;

    SignalRunnable(SoundSignal signal, int event, String popup) {
        this.signal = signal;
        this.event = event;
        this.popup = popup;
    }

    @Override
    public void run() {
        if (signal.callback != null) {
            signal.callback.onNotice(event, popup);
        }
        int resource = SoundSignal.getSoundResource(event);
        // Resource 0 means the event has no sound; the popup has already been delivered by this
        // point.
        if (resource == 0) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(signal.context, resource);
        if (player == null) {
            return;
        }
        SoundConfig config = new SoundConfig(player);
        // The preference holds a percentage, 100 by default, so 50 gives 0.5.
        float volume = PreferenceManager.getDefaultSharedPreferences(signal.context).getInt("signals_volume", 100) / 100f;
        player.setVolume(volume, volume);
        player.setOnErrorListener(new PlayerErrorListener(config));
        player.setOnCompletionListener(new PlayerCompletionListener(config));
        player.start();
        // Once playback has started, errors go to RecoveringErrorListener instead of
        // PlayerErrorListener.
        player.setOnErrorListener(new RecoveringErrorListener(config));
    }
}
