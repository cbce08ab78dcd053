package ru.calbeto.taxi.driver.media;

import android.media.MediaPlayer;

import ru.calbeto.messages.Task;

/**
 * Releases a finished player after the delay and marks its sound completed.
 */
class DelayedCompletion extends Task {
    final PlayerCompletionListener listener;
    final MediaPlayer player;

    DelayedCompletion(PlayerCompletionListener listener, int delayMs, MediaPlayer player) {
        super(delayMs);
        this.listener = listener;
        this.player = player;
    }

    @Override
    protected void execute() {
        player.release();
        listener.config.completed = true;
    }
}
