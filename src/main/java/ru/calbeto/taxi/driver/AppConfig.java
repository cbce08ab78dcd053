/*
 * Holds app-wide build and state flags: whether the installed app is debuggable, and a static
 * connection flag.
 */
package ru.calbeto.taxi.driver;

import android.content.pm.ApplicationInfo;

import ru.calbeto.taxi.driver.app.AppAplication;

/**
 * Флаги сборки и состояния приложения.
 */
public final class AppConfig {
    public static final Double DEFAULT_VALUE = Double.valueOf(0.0D);
    public static final Double DOUBLE_ZERO = Double.valueOf(0.0D);

    /**
     * Changes only through setConnected; nothing here updates it by itself.
     */
    static boolean connected;

    public static boolean isDebug() {
        // isDebug returns false while no application instance exists yet.
        AppAplication app = AppAplication.getInstance();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setConnected(boolean value) {
        connected = value;
    }
}
