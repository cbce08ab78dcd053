package ru.calbeto.taxi.driver.media;

import android.content.Context;

/**
 * Signals events to the driver: signal(event, caption) shows the notice unless shouldSignal
 * holds it back.
 */
public abstract class SignalBase {
    protected Context context;
    protected SignalSettings controller;
    protected SignalCallback callback;

    public SignalBase(Context context, SignalSettings settings, SignalCallback callback) {
        this.context = context;
        this.controller = settings;
        this.callback = callback;
    }

    public void signal(int event, String caption) {
        if (!shouldSignal(event)) {
            showNotice(event, caption);
        }
    }

    /**
     * True holds the signal back: signals are switched off.
     */
    protected boolean shouldSignal(int event) {
        return controller != null && !controller.isActive();
    }

    protected void showNotice(int event, String caption) {
        if (callback != null) {
            callback.onNotice(event, caption);
        }
    }
}
