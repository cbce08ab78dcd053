/*
 * Drives the message screen opened from the main screen's options menu twice against the harness's
 * fake server. The first instance gets text and is cancelled: it must finish with RESULT_CANCELED,
 * and its text must appear nowhere in the server log. The second instance is sent: it must finish
 * with RESULT_OK and produce one "recv 74" request that carries the typed text. open() builds each
 * instance from the intent that the menu click recorded, because Robolectric only records started
 * activities and does not launch them.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendMessageToMaximaTest {

    @Test
    public void sendGoesToServerAndCancelSendsNothing() throws Exception {
        // The try block closes the harness even when an assertion fails.
        try (AppHarness app = new AppHarness("driver")) {
            // The main screen has to show "Свободен" before its options menu is used.
            app.shows("Свободен");
            ActivitySendMessageToMaxima cancelled = open(app);
            ((TextView) cancelled.findViewById(R.id.id_smm_message)).setText("не отправлять");
            cancelled.findViewById(R.id.id_smm_btn_cancel).performClick();
            assertTrue(cancelled.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

            ActivitySendMessageToMaxima screen = open(app);
            ((TextView) screen.findViewById(R.id.id_smm_message)).setText("Карта не грузится");
            screen.findViewById(R.id.id_smm_btn_send).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // The whole request line is compared, so both the text and the fields around it are
            // checked.
            assertEquals("recv 74 0=0x00 1=\"Карта не грузится\" 2=0x00", app.sent("recv 74"));
            // The whole log is searched, not just "recv 74" lines, so the cancelled text did not
            // leave in any request.
            for (String line : app.server.log()) assertFalse(line.contains("не отправлять"));
        }
    }

    /** Opens the screen from the main screen's options menu. */
    static ActivitySendMessageToMaxima open(AppHarness app) {
        shadowOf(app.activity).clickMenuItem(R.id.menu__id_item__message_to_maxima);
        // setup() runs the screen through its lifecycle until it is resumed, so its views exist
        // for findViewById.
        return Robolectric.buildActivity(ActivitySendMessageToMaxima.class, shadowOf(app.activity).getNextStartedActivity()).setup().get();
    }
}
