package ru.calbeto.taxi.driver.media;

import android.media.MediaPlayer;

/**
 * The player of one signal sound; completed is set once it has finished and been released.
 */
class SoundConfig {
    final MediaPlayer player;
    volatile boolean completed;

    SoundConfig(MediaPlayer player) {
        this.player = player;
    }
}
