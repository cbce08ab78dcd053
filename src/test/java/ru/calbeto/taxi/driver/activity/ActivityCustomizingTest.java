package ru.calbeto.taxi.driver.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import ru.calbeto.observer.Message2;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.DualButtonPanel;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.calbeto.taxi.driver.connected.ConnectedFragmentTest.*;

@RunWith(RobolectricTestRunner.class)
public class ActivityCustomizingTest {

    interface Show {
        void run() throws Exception;
    }

    /** Shows a screen and runs the ActivityCustomizing(_ForStateView) that the main screen starts for it. */
    static ActivityController<? extends ActivityCustomizing> open(AppHarness app, Show show) throws Exception {
        app.shows("Свободен");
        show.run();
        Intent[] started = new Intent[1];
        app.until("a screen started", () -> {
            for (Intent next; (next = shadowOf(app.activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().contains("ActivityCustomizing")) started[0] = next;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(ActivityCustomizing.class), started[0]).setup();
    }

    @Test
    public void menuScreenAsListAndStateViewWindow() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            ActivityController<? extends ActivityCustomizing> menu = open(app, () -> app.server.send(
                    "32 255=b:0 0=i:18 6=s:Break 5=s:Why 3=x:1415 7=b:20,x:d097d0b0d0bdd18fd182 7=b:21,x:d09ed0b1d0b5d0b4"));
            View root = menu.get().getWindow().getDecorView();
            app.until("the menu shown", () -> texts(root).containsAll(asList("Why", "Занят", "Обед")));

            // the same screen as the state-view window (bus 37); it closes with its screen
            ActivityController<? extends ActivityCustomizing> state = open(app,
                    () -> MessageBus.post(new Message2(37, ServiceAccessor.getInstance().getViewParams(menu.get().viewId))));
            assertTrue(state.get() instanceof ActivityCustomizing_ForStateView);
            app.until("the state view shown", () -> texts(state.get().getWindow().getDecorView()).contains("Why"));

            tap(app, root, "Обед");
            app.sent("recv 58 0=0x15");
            app.until("both closed", () -> menu.get().isFinishing() && state.get().isFinishing());
            state.destroy();
            menu.destroy();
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
            app.until("the required field message", () -> ActivityBaseTest.dialogTexts().contains(": Имя*"));
            assertFalse(app.server.log().toString().contains("recv 32"));

            ViewGroup row = (ViewGroup) find(root, "Имя*").getParent();
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof EditText) ((EditText) row.getChildAt(i)).setText("Иван");
            }
            tap(app, root, ok);
            String sent = app.sent("recv 32 ");
            assertTrue(sent, sent.startsWith("recv 32 0=0x00000014 239=0x00 101=0x00000007 100=\"Иван\" 101=0x00000008 100=\"5\""));
            form.destroy();
        }
    }

    @Test
    public void twoButtonAlert() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            List<String> pressed = new ArrayList<>();
            DualButtonPanel alert = new DualButtonPanel("Q", "Take?", "Yes", v -> pressed.add("Yes"), "No", v -> pressed.add("No"));
            ActivityController<? extends ActivityCustomizing> screen = open(app, () -> ServiceAccessor.getInstance().showPanel(alert));
            View root = screen.get().getWindow().getDecorView();
            app.until("the alert shown", () -> texts(root).containsAll(asList("Take?", "Yes", "No")));
            tap(app, root, "No");
            tap(app, root, "Yes");
            assertEquals(asList("No", "Yes"), pressed);
            screen.destroy();
        }
    }
}
