/*
 * Drives MainActivity through the message bus, checking that each kind of bus message shows its
 * dialog, toast or change on the screen. The test starts AppHarness with no login, waits for the
 * activity to listen, then posts codes through post(). Each step waits, through app.until, for the
 * dialog, toast, flag or theme that code should produce. dialogTexts() and background() read the
 * latest dialog so each step can be checked right after its post.
 */
package ru.calbeto.taxi.driver.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.calbeto.messages.observer.CommandMessage;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.observer.PermissionRequest;
import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.calbeto.taxi.driver.AppHarness.texts;

@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {

    /** The texts of the latest dialog, its message view included. */
    static String dialogTexts() {
        // ShadowDialog keeps the most recently created dialog, so this reads whichever dialog the
        // last post produced.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog yet the result is empty, so a contains() check simply keeps waiting.
        if (dialog == null) return "";
        String out = texts(dialog.getWindow().getDecorView()).toString();
        for (int id : new int[]{R.id.id_dm_text, R.id.tvMessage}) {
            // The message views' text is appended even when the visible-text walk already included
            // it, so a contains() check matches either way.
            if (dialog.findViewById(id) != null) out += ((TextView) dialog.findViewById(id)).getText();
        }
        return out;
    }

    static void post(int code, Object... payload) {
        // Only the first payload element is sent, and no payload sends null.
        MessageBus.post(new BusMessage(code, payload.length > 0 ? payload[0] : null));
    }

    static int background(Dialog dialog) {
        // Assumes the alert's decor view background is a ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor();
    }

    @Test
    public void serviceMessagesOnAnyScreen() throws Exception {
        try (AppHarness app = new AppHarness(null)) {
            MainActivity activity = app.activity;
            // Posts are made only after the activity's registered flag is set.
            app.until("screen listening", () -> activity.registered);
            for (int code : new int[]{1, 2, 8}) {   // message, error, info
                post(code, "Text " + code);
                app.until("dialog " + code, () -> dialogTexts().contains("Text " + code));
            }
            post(9, "Toast");
            app.until("toast", () -> "Toast".equals(ShadowToast.getTextOfLatestToast()));

            // CommandMessage with 2 as its last argument must close itself; the countdown bar must
            // end at progress 1 of max 1.
            post(800, new CommandMessage("Title", "Auto", 2));
            app.until("auto-closing message", () -> dialogTexts().contains("Auto"));
            Dialog auto = ShadowDialog.getLatestDialog();
            ProgressBar countdown = (ProgressBar) auto.findViewById(R.id.pbAutoCloseTimeout);
            app.until("auto-closing message closed", () -> !auto.isShowing());
            assertEquals(1, countdown.getProgress());
            assertEquals(1, countdown.getMax());

            post(43, Boolean.TRUE);
            app.until("waiting dialog", () -> activity.waitingDialog != null && activity.waitingDialog.isShowing());
            // The dialog is captured so the close check still refers to this dialog even if
            // activity.waitingDialog is replaced.
            Dialog waiting = activity.waitingDialog;
            post(43, Boolean.FALSE);
            app.until("waiting dialog closed", () -> !waiting.isShowing());

            post(601, "Alarm");
            app.until("alert", () -> activity.alertDialog != null && activity.alertDialog.isShowing());
            Dialog alert = activity.alertDialog;
            post(602);
            app.idle(100);
            int first = background(alert);
            post(602);
            app.idle(100);
            // Two 602 posts must switch the alert's background between white and black; checking
            // the sum accepts either order.
            assertEquals(activity.getResources().getColor(R.color.white) + activity.getResources().getColor(R.color.black), first + background(alert));
            post(603);
            app.until("alert closed", () -> !alert.isShowing());

            MessageBus.post(new PermissionRequest(77, new String[]{Manifest.permission.CAMERA}, "Camera", null));
            app.until("rationale", () -> dialogTexts().contains("Camera"));
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.idle(100);
            assertEquals(77, shadowOf(activity).getLastRequestedPermission().requestCode);

            assertTrue(shadowOf(activity).clickMenuItem(R.id.menu__id_item__about));
            app.until("about dialog", () -> dialogTexts().contains("Версия: ") && dialogTexts().contains("Модель: " + android.os.Build.MODEL)
                    && dialogTexts().contains("Ширина экрана: " + activity.getWindowManager().getDefaultDisplay().getWidth()));

            post(39);
            app.until("screen closing", activity::isFinishing);
            post(600, Integer.valueOf(1));
            // Code 39 finishes the screen, and code 600 with 1 must then switch the activity's
            // theme to AppTheme_Night.
            app.until("night theme", () -> activity.themeResId == R.style.AppTheme_Night);
        }
    }
}
