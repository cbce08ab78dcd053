/*
 * Handles a click on a settings preference by asking OptionsActivity_Signals to reset the default
 * sound file path. Any exception is logged, and the click is reported as unhandled.
 */
package ru.calbeto.taxi.driver;

import android.preference.Preference;

import ru.calbeto.taxi.driver.media.ErrorLogger;

class SoundPathResetListener implements Preference.OnPreferenceClickListener {
    final OptionsActivity_Signals settingsActivity;

    SoundPathResetListener(OptionsActivity_Signals activity) {
        this.settingsActivity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        try {
            settingsActivity.resetDefaultSoundPath();
        } catch (Exception ex) {
            ErrorLogger.log("Ошибка при редактировании пути по-умолчанию к звуковым файлам", ex);
        }

        // Returning false leaves the click to the preference's default handling.
        return false;
    }
}
