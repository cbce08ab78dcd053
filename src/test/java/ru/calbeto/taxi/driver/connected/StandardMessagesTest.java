/*
 * Checks the ready-message path from end to end. A state packet adds a command button that opens
 * ActivityCustomizing, and packet 53 fills that screen's list with ready texts. A picked text is
 * inserted into the input at the caret, and the send button writes the whole input to the server
 * as recv 63.
 */
package ru.calbeto.taxi.driver.connected;

import android.Manifest;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import static ru.calbeto.taxi.driver.AppHarness.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StandardMessagesTest {

    @Test
    public void readyTextGoesIntoInputAndIsSentToServer() throws Exception {
        // Fine location is granted before the harness starts the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try (AppHarness app = new AppHarness("driver",
                "on 34 17 2=h:84,i:0,s:menu",
                "on 34 17 2=h:85,i:0,s:buttons 1=h:1,s:7,b:0,i:0,i:0,s:Закрыть,s: 1=h:2,s:37,b:0,i:0,i:0,s:Отправить,s:")) {
            app.shows("Свободен");
            app.server.send("32 255=b:3 0=i:17 5=s:Свободен 6=b:37 8=b:37,x:534d53");
            app.shows("SMS");
            // The click only records an intent to start ActivityCustomizing. Robolectric does not
            // start it, so the test takes that intent and builds the screen itself.
            find(app.activity.getWindow().getDecorView(), "SMS").performClick();

            app.until("customizing screen started", () -> shadowOf(app.activity).peekNextStartedActivity() != null);
            Intent open = shadowOf(app.activity).getNextStartedActivity();
            ActivityCustomizing screen = Robolectric.buildActivity(ActivityCustomizing.class, open).setup().get();
            View root = screen.getWindow().getDecorView();
            // Two ready texts, numbered 1 and 2, with percent-encoded spaces.
            app.server.send("53 1=s:1,s:Опаздываю%20на%205%20минут 1=s:2,s:Клиент%20не%20выходит");
            app.until("ready texts listed", () -> find(root, "Клиент не выходит") != null);

            ListView list = (ListView) screen.findViewById(R.id.id_sm_list);
            EditText input = (EditText) screen.findViewById(R.id.id_sm_message);
            input.setText("Через 5 минут буду. ");
            // The caret is moved to the end of the typed text, so the picked text is added after
            // it.
            input.setSelection(input.length());
            // Position 1 is the second ready text, "Клиент не выходит", and it is inserted at the
            // caret.
            list.performItemClick(null, 1, 1);
            assertEquals("Через 5 минут буду. Клиент не выходит", input.getText().toString());

            View send = screen.findViewById(R.id.id_sm_btn_send);
            // The send button may still be hidden, so the test waits for it to become VISIBLE
            // before clicking.
            app.until("send command shown", () -> send.getVisibility() == View.VISIBLE);
            send.performClick();
            assertEquals("recv 63 0=\"Через 5 минут буду. Клиент не выходит\"", app.sent("recv 63"));
        }
    }
}
