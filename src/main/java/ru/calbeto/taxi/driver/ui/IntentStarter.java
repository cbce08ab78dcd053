package ru.calbeto.taxi.driver.ui;

import android.content.Intent;

/**
 * Starts an external app; shows errorText when that fails.
 */
public interface IntentStarter {
    void startActivity(Intent intent, String errorText);

    void sendBroadcast(Intent intent, String errorText);
}
