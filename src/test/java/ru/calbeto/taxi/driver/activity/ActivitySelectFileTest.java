/*
 * Tests the file picker on a temporary tree in two modes, any file and folders only, and also
 * through the signals settings screen that starts it to choose the sound folder. The open helper
 * builds the picker with the extras it reads. The names helper flattens the adapter into a
 * space-separated string, and tap clicks the row with a given name. A pick is read back as
 * RESULT_OK with the absolute path in the "result" extra.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.OptionsActivity_Signals;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySelectFileTest {
    /**
     * JUnit gives each test a fresh root folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    ActivitySelectFile open(File start, boolean foldersOnly) {
        // Sets the start folder and the mode flag, plus the stock one-line row layout and its text
        // view id for drawing the rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySelectFile.class)
                .putExtra("start_folder", start.getAbsolutePath()).putExtra("show_folders_only", foldersOnly)
                .putExtra("list_layout", android.R.layout.simple_list_item_1).putExtra("list_id_text_view", android.R.id.text1);
        return Robolectric.buildActivity(ActivitySelectFile.class, intent).setup().get();
    }

    static String names(ActivitySelectFile picker) {
        StringBuilder out = new StringBuilder();
        // Names come in adapter order; the tests expect the parent entry ".." first and then the
        // folder's entries.
        for (int i = 0; i < picker.adapter.getCount(); i++) out.append(((FileListItem) picker.adapter.getItem(i)).name).append(' ');
        return out.toString().trim();
    }

    /**
     * Clicks every row with that name. If no row matches, nothing is clicked and no error is
     * raised.
     */
    static void tap(ActivitySelectFile picker, String name) {
        ListView list = picker.getListView();
        for (int i = 0; i < picker.adapter.getCount(); i++) {
            if (((FileListItem) picker.adapter.getItem(i)).name.equals(name)) list.performItemClick(null, i, i);
        }
    }

    @Test
    public void browsesFoldersAndReturnsTheChosenFileOrFolder() throws Exception {
        File root = tmp.getRoot();
        // The tree is root/a.txt, root/b/c.jpg and the empty folder root/b/d.
        new File(root, "b/d").mkdirs();
        new File(root, "a.txt").createNewFile();
        new File(root, "b/c.jpg").createNewFile();
        ActivitySelectFile picker = open(root, false);
        // ".." is listed even at the temporary root.
        assertEquals(".. a.txt b", names(picker));
        tap(picker, "b");
        assertEquals(".. c.jpg d", names(picker));
        // ".." goes back to the root and "b" opens again, so the file tap below happens after a
        // round trip.
        tap(picker, "..");
        tap(picker, "b");
        // In any-file mode, tapping a file finishes the picker with that file's absolute path.
        tap(picker, "c.jpg");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new File(root, "b/c.jpg").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("result"));

        // folders only: a file is not taken, a folder asks to be chosen or opened
        picker = open(root, true);
        // In folders-only mode, tapping a file leaves the picker open.
        tap(picker, "a.txt");
        assertFalse(picker.isFinishing());
        tap(picker, "b");
        // The negative button opens folder b instead of choosing it. Idling the main looper runs
        // the posted work before the rows are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(".. c.jpg d", names(picker));
        tap(picker, "d");
        // The positive button chooses folder d and finishes the picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        assertEquals(new File(root, "b/d").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void signalsScreenPicksTheSoundFolder() throws Exception {
        File sounds = new File(tmp.getRoot(), "sounds");
        sounds.mkdirs();
        try (AppHarness app = new AppHarness(null)) {
            // Sets sound_path to the temporary root first, so the picker starts there.
            PreferenceManager.getDefaultSharedPreferences(app.activity).edit().putString("sound_path", tmp.getRoot().getAbsolutePath()).commit();
            shadowOf(app.activity).clickMenuItem(R.id.menu__id_item__signals);
            OptionsActivity_Signals signals = Robolectric.buildActivity(OptionsActivity_Signals.class,
                    shadowOf(app.activity).getNextStartedActivity()).setup().get();
            // Clicking the preference starts the picker for result; the picker is built from that
            // recorded intent.
            signals.findPreference("sound_path").performClick(signals.getPreferenceScreen());
            ShadowActivity.IntentForResult pick = shadowOf(signals).getNextStartedActivityForResult();
            ActivitySelectFile picker = Robolectric.buildActivity(ActivitySelectFile.class, pick.intent).setup().get();
            assertEquals(".. sounds", names(picker)); // starts in the folder set before
            tap(picker, "sounds");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The picker's code and intent are handed back to the signals screen by hand, since
            // built activities do not pass results to one another.
            shadowOf(signals).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            // The chosen folder is stored under sound_path and shown as the preference summary.
            assertEquals(sounds.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(signals).getString("sound_path", ""));
            assertEquals(sounds.getAbsolutePath(), signals.findPreference("sound_path").getSummary().toString());
        }
    }
}
