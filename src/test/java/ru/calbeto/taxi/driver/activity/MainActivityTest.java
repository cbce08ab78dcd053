/*
 * Checks a cold start. Launching MainActivity starts TaxiService; once the service is created and
 * started and the main looper has run for a second, the service state exists, the activity reports
 * registered, and the login, password, server and connect views are visible.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.service.TaxiService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsLoginScreenWithServiceRunning() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The started service is only recorded, so it is built from that intent, created and given
        // a start command with start id 1.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(TaxiService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TaxiService.class, started).create().startCommand(0, 1);
        // Runs the main looper for one second so the work the service and activity posted can
        // happen.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertNotNull(ServiceAccessor.getInstance().getCurrentState());
        assertTrue(activity.registered);
        for (int id : new int[] {R.id.login, R.id.password, R.id.servers, R.id.connect_button}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
