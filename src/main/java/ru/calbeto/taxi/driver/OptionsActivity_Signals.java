package ru.calbeto.taxi.driver;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

/**
 * Настройки сигналов: общий флаг звуковых сигналов (настройка 134) и папка со звуками.
 */
public class OptionsActivity_Signals extends PreferenceActivity {
    static final String SOUND_PATH = "sound_path";

    EditTextPreference soundPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.signals_title);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

        CheckBoxPreference enabled = new CheckBoxPreference(this);
        enabled.setKey("134");
        enabled.setTitle(R.string.signals_enabled);
        enabled.setDefaultValue(Boolean.TRUE);
        screen.addPreference(enabled);

        soundPath = new EditTextPreference(this);
        soundPath.setKey(SOUND_PATH);
        soundPath.setTitle(R.string.signals_sound_path);
        screen.addPreference(soundPath);

        Preference reset = new Preference(this);
        reset.setTitle(R.string.signals_reset_sound_path);
        reset.setOnPreferenceClickListener(new SoundPathResetListener(this));
        screen.addPreference(reset);

        setPreferenceScreen(screen);
        addPreferencesFromResource(R.xml.signals_options);
    }

    void resetDefaultSoundPath() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove(SOUND_PATH).commit();
        soundPath.setText(null);
    }
}
