package ru.calbeto.taxi.driver.media;

import android.content.Context;

/**
 * Signals events to the driver: signal(event, caption) shows the notice unless isSuppressed
 * holds it back.
 */
public abstract class SignalBase {
    protected Context context;
    protected SignalSettings settings;
    protected SignalCallback callback;

    public SignalBase(Context context, SignalSettings settings, SignalCallback callback) {
        this.context = context;
        this.settings = settings;
        this.callback = callback;
    }

    public void signal(int event, String caption) {
        if (!isSuppressed(event)) {
            showNotice(event, caption);
        }
    }

    /**
     * True holds the signal back: signals are switched off.
     */
    protected boolean isSuppressed(int event) {
        return settings != null && !settings.isActive();
    }

    protected void showNotice(int event, String caption) {
        if (callback != null) {
            callback.onNotice(event, caption);
        }
    }
}
