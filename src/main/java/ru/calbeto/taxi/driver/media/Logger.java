/*
 * Thin wrappers over android.util.Log that write every line under one tag. String.valueOf turns a
 * null text into "null", so Log always receives a message. Note that log(String) writes at verbose
 * level while log(Throwable) writes at error level.
 */
package ru.calbeto.taxi.driver.media;

import android.util.Log;

public class Logger {
    static final String TAG = "TaxiDriver";

    public static void debug(String text) {
        Log.d(TAG, String.valueOf(text));
    }

    public static void info(String text) {
        Log.i(TAG, String.valueOf(text));
    }

    public static void log(String text) {
        Log.v(TAG, String.valueOf(text));
    }

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void warn(String text) {
        Log.w(TAG, String.valueOf(text));
    }

    public static void warn(String text, Throwable e) {
        Log.w(TAG, String.valueOf(text), e);
    }

    public static void error(String text) {
        Log.e(TAG, String.valueOf(text));
    }

    public static void error(String text, Throwable e) {
        Log.e(TAG, String.valueOf(text), e);
    }
}
