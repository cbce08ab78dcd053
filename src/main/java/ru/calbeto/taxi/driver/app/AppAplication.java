/*
 * Keeps the running Application object in a static field and hands it to GpsTracker when the
 * process starts.
 */
package ru.calbeto.taxi.driver.app;

import android.app.Application;

import ru.calbeto.location.GpsTracker;

/**
 * Приложение.
 */
public class AppAplication extends Application {
    static AppAplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static AppAplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GpsTracker.setContext(this);
    }
}
