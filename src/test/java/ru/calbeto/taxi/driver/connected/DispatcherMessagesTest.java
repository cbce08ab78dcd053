/*
 * Checks how service messages reach the driver. Packet 4's text opens a message dialog,
 * showAutoClosingMessage with a positive delay shows a dialog that closes itself, and with 0
 * seconds the notice goes into the history list. dialogText reads a TextView from the latest
 * Robolectric dialog and returns null when nothing is showing, so until() keeps polling. An
 * InfoMessage posted on MessageBus with code 66 opens the popup layer.
 */
package ru.calbeto.taxi.driver.connected;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.calbeto.observer.*;
import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.messages.InfoMessage;
import ru.calbeto.taxi.driver.service.TaxiService;
import ru.calbeto.taxi.driver.ui.NotificationHistory;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DispatcherMessagesTest {

    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none, so an old dialog's text cannot satisfy a wait.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView view = (TextView) dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void textPacketShowsDialogAndTimedMessageClosesItself() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            app.shows("Свободен");
            // %20 in the script stands for a space in the text that is shown.
            app.server.send("4 246=s:Подъезжайте%20к%20офису");
            app.until("message dialog", () -> "Подъезжайте к офису".equals(dialogText(R.id.id_dm_text)));

            ((TaxiService) app.service.get()).showAutoClosingMessage("Диспетчер", "Через 2 секунды закроется", 2);
            app.until("timed dialog", () -> "Через 2 секунды закроется".equals(dialogText(R.id.tvMessage)));
            // The dialog is held in a variable before waiting, since a later dialog would replace
            // what getLatestDialog returns.
            Dialog timed = ShadowDialog.getLatestDialog();
            app.until("timed dialog closed by itself", () -> !timed.isShowing());
        }
    }

    @Test
    public void untimedMessageGoesToHistoryListAndInfoToPopup() throws Exception {
        // The history is a singleton shared across tests; clearing it keeps earlier notices out of
        // the ordering checks below.
        NotificationHistory.getInstance().clear();
        try (AppHarness app = new AppHarness("driver")) {
            app.shows("Свободен");
            TaxiService service = (TaxiService) app.service.get();
            service.showAutoClosingMessage("Первое", "старое", 0);
            service.showAutoClosingMessage("Второе", "новое", 0);
            app.shows("новое");
            // The newer notice is listed above the older one.
            assertTrue(app.texts().indexOf("Второе") < app.texts().indexOf("Первое"));
            // Each notice shows its time as two-digit hours and minutes, so two notices give at
            // least two matches.
            assertTrue("time of each notice", app.texts().stream().filter(t -> t.matches("\\d\\d:\\d\\d")).count() >= 2);

            app.activity.findViewById(R.id.bottom).performClick();
            app.until("history closed", () -> app.activity.findViewById(R.id.popup_layer).getVisibility() == View.GONE);

            MessageBus.post(new BusMessage(66, new InfoMessage("Внимание", "Вы уже в аукционе")));
            app.shows("Вы уже в аукционе");
            assertTrue(app.texts().contains("Внимание"));

            app.activity.findViewById(R.id.close).performClick();
            app.until("popup closed", () -> app.activity.findViewById(R.id.popup_layer).getVisibility() == View.GONE);
        }
    }
}
