/*
 * Builds the signals settings screen in code: a checkbox for sound signals, a sound folder entry
 * and a reset entry. The folder is chosen in ActivitySelectFile. The path it returns is stored
 * under sound_path in the default preferences and shown as the summary of the folder entry.
 */
package ru.calbeto.taxi.driver;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import ru.calbeto.taxi.driver.activity.ActivitySelectFile;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.TextFormat;

/**
 * Настройки сигналов: общий флаг звуковых сигналов (настройка 134) и папка со звуками (выбор в ActivitySelectFile).
 */
public class OptionsActivity_Signals extends PreferenceActivity {
    static final String SOUND_PATH = "sound_path";

    Preference soundPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.signals_title);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

        CheckBoxPreference enabled = new CheckBoxPreference(this);
        // The key "134" is the same one FeatureFlags uses for id 134, so the checkbox and
        // FeatureFlags share one value.
        enabled.setKey("134");
        enabled.setTitle(R.string.signals_enabled);
        // The default applies only while no value is stored for the key.
        enabled.setDefaultValue(Boolean.TRUE);
        screen.addPreference(enabled);

        soundPath = new Preference(this);
        soundPath.setKey(SOUND_PATH);
        soundPath.setTitle(R.string.signals_sound_path);
        // The summary shows the stored folder, or nothing when no folder has been chosen.
        soundPath.setSummary(PreferenceManager.getDefaultSharedPreferences(this).getString(SOUND_PATH, null));
        soundPath.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Папка выбирается в ActivitySelectFile (только папки), а не вводится вручную
                Intent intent = new Intent(OptionsActivity_Signals.this, ActivitySelectFile.class)
                        .putExtra("show_folders_only", true)
                        .putExtra("list_layout", android.R.layout.simple_list_item_1)
                        .putExtra("list_id_text_view", android.R.id.text1);
                String folder = PreferenceManager.getDefaultSharedPreferences(OptionsActivity_Signals.this).getString(SOUND_PATH, "");
                // The start folder is passed only when TextFormat does not report the stored path
                // as empty; otherwise the picker uses its own start.
                if (!TextFormat.isEmptyString(folder)) {
                    intent.putExtra("start_folder", folder);
                }
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
                return true;
            }
        });
        screen.addPreference(soundPath);

        Preference reset = new Preference(this);
        reset.setTitle(R.string.signals_reset_sound_path);
        reset.setOnPreferenceClickListener(new SoundPathResetListener(this));
        screen.addPreference(reset);

        setPreferenceScreen(screen);
        // The preferences from the XML file are added to the screen set just above, after the
        // entries built in code.
        addPreferencesFromResource(R.xml.signals_options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled selection or any other request code leaves the stored path unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(SOUND_PATH, data.getStringExtra("result")).commit();
            soundPath.setSummary(data.getStringExtra("result"));
        }
    }

    void resetDefaultSoundPath() {
        // Removing the key makes later reads fall back to their defaults: null for the summary and
        // an empty string in the click handler.
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove(SOUND_PATH).commit();
        soundPath.setSummary(null);
    }
}
