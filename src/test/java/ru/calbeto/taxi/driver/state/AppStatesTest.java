/*
 * Checks that packets pushed by the scripted server move the service's current state from
 * WaitingState to ActiveState, then OrderState, then CompletedState. It also checks that the panel
 * title follows the text in tag 5.
 */
package ru.calbeto.taxi.driver.state;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.DetailedPanel;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppStatesTest {

    static AppState state() {
        return ServiceAccessor.getInstance().getCurrentState();
    }

    @Test
    public void serverPacketsChangeTheState() throws Exception {
        try (AppHarness app = new AppHarness("driver")) {
            app.shows("Свободен");
            assertTrue(state() instanceof WaitingState);
            // Tag 255 with byte 1 leads to ActiveState, and byte 2 (below) leads to
            // CompletedState. The %20 in the script is unescaped to a space, so the title reads
            // with a space.
            app.server.send("32 255=b:1 0=i:17 5=s:На%20линии");
            app.until("active state", () -> state() instanceof ActiveState);
            assertEquals("На линии", ((DetailedPanel) state().getCurrentScreen()).getTitle());
            app.server.send("13 25=i:1 3=s:77 9=s:Иван");
            app.until("order mode", () -> state() instanceof OrderState);
            assertNotNull(state().getCurrentScreen());
            app.server.send("32 255=b:2 0=i:17 5=s:Смена%20закрыта");
            app.until("completed state", () -> state() instanceof CompletedState);
            assertEquals("Смена закрыта", ((DetailedPanel) state().getCurrentScreen()).getTitle());
        }
    }
}
