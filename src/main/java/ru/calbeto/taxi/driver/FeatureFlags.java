/*
 * Stores settings in SharedPreferences under numeric ids.
 */
package ru.calbeto.taxi.driver;

import android.content.SharedPreferences;

/**
 * Настройки приложения с числовыми ключами.
 */
public class FeatureFlags {
    final SharedPreferences prefs;

    public FeatureFlags(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Each id becomes its decimal string as the key; for example, id 134 gives "134", the same key
     * as the sound checkbox in OptionsActivity_Signals.
     */
    static String key(int id) {
        return String.valueOf(id);
    }

    public boolean isEnabled(int id) {
        // A missing key reads as disabled.
        return getBoolean(id, false);
    }

    public boolean getBoolean(int id, boolean defaultValue) {
        // Reading a key that was stored with another type throws a ClassCastException, as
        // SharedPreferences does.
        return prefs.getBoolean(key(id), defaultValue);
    }

    public String getString(int id, String defaultValue) {
        return prefs.getString(key(id), defaultValue);
    }

    public void setString(int id, String value) {
        // commit writes synchronously, and its success result is ignored.
        prefs.edit().putString(key(id), value).commit();
    }

    public void putString(int id, String value) {
        // Same as setString.
        setString(id, value);
    }

    public int getInt(int id, int defaultValue) {
        return prefs.getInt(key(id), defaultValue);
    }

    public void putInt(int id, int value) {
        prefs.edit().putInt(key(id), value).commit();
    }

    public long getLong(int id, long defaultValue) {
        return prefs.getLong(key(id), defaultValue);
    }

    public void putLong(int id, long value) {
        prefs.edit().putLong(key(id), value).commit();
    }
}
