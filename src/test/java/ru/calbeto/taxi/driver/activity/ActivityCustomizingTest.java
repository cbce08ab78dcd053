/*
 * Tests the ActivityCustomizing windows the main screen opens for server-driven screens: menus,
 * input forms, the driver-state grid and a two-button panel. open() waits for the waiting screen's
 * "Свободен" from AppHarness.LOGON, then window() runs a trigger and catches the started intent
 * for an ActivityCustomizing class. It then builds that activity under Robolectric. Each test
 * sends packets through the DispatchServer or the service, interacts with the window's views, and
 * reads the server log for what the app sent back.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.DualButtonPanel;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.calbeto.taxi.driver.AppHarness.find;
import static ru.calbeto.taxi.driver.AppHarness.texts;
import static ru.calbeto.taxi.driver.connected.ConnectedFragmentTest.*;

@RunWith(RobolectricTestRunner.class)
public class ActivityCustomizingTest {

    /**
     * Lets a trigger lambda call methods that throw checked exceptions, such as
     * DispatchServer.send.
     */
    public interface Show {
        void run() throws Exception;
    }

    /** Shows a screen on the waiting screen and runs the ActivityCustomizing(_ForStateView) that the main screen starts for it. */
    static ActivityController<? extends ActivityCustomizing> open(AppHarness app, Show show) throws Exception {
        // Waits for "Свободен", the text of the waiting screen in AppHarness.LOGON, so the trigger
        // runs only after login has finished.
        app.shows("Свободен");
        return window(app, show);
    }

    /** Runs show and the ActivityCustomizing(_ForStateView) that the main screen starts for the screen it shows. */
    public static ActivityController<? extends ActivityCustomizing> window(AppHarness app, Show show) throws Exception {
        // Runs the trigger, then waits for the main screen to start an activity whose class name
        // contains ActivityCustomizing, and builds that class from the captured intent with
        // setup().
        show.run();
        Intent[] started = new Intent[1];
        app.until("a screen started", () -> {
            // Drains every started intent in turn; if several match, the last one is kept.
            for (Intent next; (next = shadowOf(app.activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().contains("ActivityCustomizing")) started[0] = next;
            }
            return started[0] != null;
        });
        // The class is loaded by name so the _ForStateView subclass is built when that is what was
        // started.
        return Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(ActivityCustomizing.class), started[0]).setup();
    }

    @Test
    public void menuScreenAsList() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            ActivityController<? extends ActivityCustomizing> menu = open(app, () -> app.server.send(
                    "32 255=b:0 0=i:18 6=s:Break 5=s:Why 3=x:1415 7=b:20,x:d097d0b0d0bdd18fd182 7=b:21,x:d09ed0b1d0b5d0b4"));
            View root = menu.get().getWindow().getDecorView();
            app.until("the menu shown", () -> texts(root).containsAll(asList("Why", "Занят", "Обед")));

            tap(app, root, "Обед");
            // Waits for a type-58 packet whose field 0 is the byte 0x15, then for the window to
            // finish.
            app.sent("recv 58 0=0x15");
            app.until("closed", () -> menu.get().isFinishing());
            menu.destroy();
        }
    }

    @Test
    public void withoutItsScreenTheWindowShowsTheError() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            app.shows("Свободен");
            // Built with an empty intent, the window has no screen to show and must show this
            // error in a dialog.
            Robolectric.buildActivity(ActivityCustomizing.class, new Intent()).setup();
            app.until("the error shown", () -> ActivityBaseTest.dialogTexts().contains("Для ActivityCustomizing не задан AppView"));
        }
    }

    @Test
    public void inputFormRequiredFieldThenSend() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            // text field 7 "Имя*" (required, empty), number field 8 "Км" = 5
            ActivityController<? extends ActivityCustomizing> form = open(app,
                    () -> app.server.send("32 255=b:0 0=i:20 4=s:Form 5=b:1 3=b:3,i:7,s:Имя*,i:0 3=b:0,i:8,s:Км,i:5"));
            View root = form.get().getWindow().getDecorView();
            app.until("the form shown", () -> texts(root).containsAll(asList("Имя*", "Км", "5")));
            String ok = form.get().getString(R.string.command_ok);
            tap(app, root, ok);
            // With the required field empty, pressing OK must show a message naming the field and
            // send nothing of type 32.
            app.until("the required field message", () -> ActivityBaseTest.dialogTexts().contains(": Имя*"));
            assertFalse(app.server.log().toString().contains("recv 32"));

            // The EditText is found among the siblings of the field's label in the same row.
            ViewGroup row = (ViewGroup) find(root, "Имя*").getParent();
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof EditText) ((EditText) row.getChildAt(i)).setText("Иван");
            }
            tap(app, root, ok);
            String sent = app.sent("recv 32 ");
            // Field 0 carries the form id, 20 = 0x14, followed by one pair per field: 101 with the
            // field id, 100 with its value as text.
            assertTrue(sent, sent.startsWith("recv 32 0=0x00000014 239=0x00 101=0x00000007 100=\"Иван\" 101=0x00000008 100=\"5\""));
            form.destroy();
        }
    }

    @Test
    public void inputFormScrolledKeepsEachValue() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            // 30 number fields "N1".."N30" = 101..130: scrolling binds recycled rows to other fields
            StringBuilder fields = new StringBuilder(), expected = new StringBuilder();
            for (int i = 1; i <= 30; i++) {
                // Field i gets the value 100 + i; for i = 30 the expected pair is 101=0x0000001e
                // 100="130".
                fields.append(" 3=b:0,i:").append(i).append(",s:N").append(i).append(",i:").append(100 + i);
                expected.append(String.format(" 101=0x%08x 100=\"%d\"", i, 100 + i));
            }
            ActivityController<? extends ActivityCustomizing> form = open(app, () -> app.server.send("32 255=b:0 0=i:20 4=s:Form 5=b:1" + fields));
            View root = form.get().getWindow().getDecorView();
            app.until("the form shown", () -> texts(root).contains("N1"));
            ListView list = (ListView) find(root, "N1").getParent().getParent();
            // Scrolls 50 px at a time, at most 100 times, until the last row is bound.
            for (int i = 0; i < 100 && find(root, "N30") == null; i++) list.scrollListBy(50);
            assertNotNull(find(root, "N30"));
            tap(app, root, form.get().getString(R.string.command_ok));
            String sent = app.sent("recv 32 ");
            // The whole series must come back in field order, so no recycled row may carry another
            // field's value.
            assertTrue(sent, sent.startsWith("recv 32 0=0x00000014 239=0x00" + expected));
            form.destroy();
        }
    }

    @Test
    public void inputFormBooleanRangeAndChoiceFields() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            // group 1 "Авто", boolean 2 (yes), range 3 (1..8, 4), single choice 4 of two options
            ActivityController<? extends ActivityCustomizing> form = open(app, () -> app.server.send("32 255=b:0 0=i:20 4=s:Form 5=b:1 "
                    + "3=b:6,i:1,s:Авто 3=b:4,i:2,s:Кондиционер,b:1 3=b:7,i:3,s:Места,i:1,i:8,i:4 3=b:8,i:4,s:Оплата,b:0,s:Нал,s:Карта"));
            View root = form.get().getWindow().getDecorView();
            app.until("the form shown", () -> texts(root).containsAll(asList("Авто", "Кондиционер", "Места: 4", "1", "8", "Оплата")));
            ViewGroup row = (ViewGroup) find(root, "Кондиционер").getParent();
            // The checkbox starts checked from b:1, and one click must send "false".
            assertTrue(((CheckBox) row.getChildAt(1)).isChecked());
            row.getChildAt(1).performClick();
            SeekBar seats = (SeekBar) ((ViewGroup) find(root, "8").getParent()).getChildAt(1);
            // The range starts at 1, so progress 5 must be sent as 1 + 5 = 6.
            seats.setProgress(5);
            // The listener's stop-tracking call is made by hand here, in case setProgress alone
            // does not reach it.
            shadowOf(seats).getOnSeekBarChangeListener().onStopTrackingTouch(seats);

            tap(app, root, "Оплата");
            android.app.AlertDialog choice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            // Selecting position 1, the second option, and confirming must make the row show
            // "Карта" and send it as the value.
            choice.getListView().performItemClick(null, 1, 1);
            choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.until("the choice shown", () -> texts(root).contains("Карта"));

            tap(app, root, form.get().getString(R.string.command_ok));
            String sent = app.sent("recv 32 ");
            assertTrue(sent, sent.startsWith("recv 32 0=0x00000014 239=0x00 101=0x00000002 100=\"false\" 101=0x00000003 100=\"6\" 101=0x00000004 100=\"Карта\""));
            form.destroy();
        }
    }

    @Test
    public void driverStateOpensTheStateViewGridAndClosesOnTheServersWord() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            // packet 64 with a title and a row of table 51 (row "7"): the state-view window shows it as a grid; 64 with 17 closes it
            ActivityController<? extends ActivityCustomizing> state = open(app, () -> app.server.send("64 7=s:Смена 13=h:51,s:7,b:0,i:0,s:al"));
            assertTrue(state.get() instanceof ActivityCustomizing_ForStateView);
            // Opening the grid must make the app ask for table 51, sent as 0x33.
            app.sent("recv 34 0=0x00000033");
            // The row value "Значение%207" must be shown with %20 as a space.
            app.server.send("17 2=h:51,i:1,s:t 1=h:0,s:7,b:0,i:0,i:0,s:Значение%207,s:-");
            View root = state.get().getWindow().getDecorView();
            app.until("the grid shown", () -> root.findViewById(R.id.cg_lv_content) != null && texts(root).contains("Значение 7"));
            // the next rows replace the open window's rows
            app.server.send("64 21=s:Перерыв,i:0,b:0,s:p");
            app.until("the new row shown", () -> texts(root).contains("Перерыв") && !texts(root).contains("Значение 7"));
            // Field 17 set to true must close the state window.
            app.server.send("64 17=z:1");
            app.until("closed", () -> state.get().isFinishing());
            state.destroy();
        }
    }

    @Test
    public void twoButtonAlert() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            List<String> pressed = new ArrayList<>();
            // Each button's handler records its label, so the list shows which handlers ran and in
            // what order.
            DualButtonPanel alert = new DualButtonPanel("Q", "Take?", "Yes", v -> pressed.add("Yes"), "No", v -> pressed.add("No"));
            ActivityController<? extends ActivityCustomizing> screen = open(app, () -> ServiceAccessor.getInstance().showPanel(alert));
            View root = screen.get().getWindow().getDecorView();
            app.until("the alert shown", () -> texts(root).containsAll(asList("Take?", "Yes", "No")));
            tap(app, root, "No");
            tap(app, root, "Yes");
            // Both handlers must have run, in tap order, so the first tap must leave the second
            // button still tappable.
            assertEquals(asList("No", "Yes"), pressed);
            screen.destroy();
        }
    }
}
