package ru.calbeto.taxi.driver.connected;

import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.calbeto.location.GpsTracker;
import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The step screen's map opened by GPS fixes near the order's point (in a JVM of its own: GpsTracker keeps its last fix). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZoomControlsShadow.class)
public class GeofenceMapTest {

    @Test
    public void nearTheOrdersPointTheStepScreenOpensTheMap() throws Exception {
        // granted before the start: the app listens to GPS from its logon
        MapFragmentTest.grant();
        // settings record tag 70 = geofence radius (ServerConfig.geofenceRadius), 300 m
        try (final AppHarness app = new AppHarness("driver", "on 1 1 10=z:0 11=z:1 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:60 22=h:0 70=i:300")) {
            MapFragmentTest.orderWithPickup(app);
            java.lang.reflect.Field manager = GpsTracker.class.getDeclaredField("locationManager");
            manager.setAccessible(true);
            final LocationManager lm = (LocationManager) manager.get(GpsTracker.getInstance());
            app.until("GPS listening", () -> shadowOf(lm).getLocationUpdateListeners().contains(GpsTracker.getInstance()));
            // the first fix only seeds; the second, 2 km away, leaves the list; the third, 100 m away, opens the map
            shadowOf(lm).simulateLocation(MapFragmentTest.fix(55.72, 37.50));
            ServerConfig.getInstance().setServerTime(ServerConfig.getInstance().getServerTime() + 3000);
            shadowOf(lm).simulateLocation(MapFragmentTest.fix(55.72, 37.50));
            app.idle(300);
            assertNull(app.activity.findViewById(R.id.btn_hide_map));
            ServerConfig.getInstance().setServerTime(ServerConfig.getInstance().getServerTime() + 3000);
            shadowOf(lm).simulateLocation(MapFragmentTest.fix(55.7009, 37.50));
            app.until("map opened", () -> app.activity.findViewById(R.id.btn_hide_map) != null);
        }
    }
}
