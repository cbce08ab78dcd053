package ru.calbeto.taxi.driver.connected;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.calbeto.location.GpsTracker;
import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.order.Taxometer;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZoomControlsShadow.class)
public class MapFragmentTest {

    static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(++fixCount * 6000000000L);
        return l;
    }

    static int fixCount;

    static void near(double lat, double lon, IGeoPoint p) {
        assertNotNull(p);
        assertEquals(lat, p.getLatitude(), 1e-4);
        assertEquals(lon, p.getLongitude(), 1e-4);
    }

    /** Storage and location, which the map asks for. */
    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Sends an order (501, the took step) and its pickup point, and waits for its step screen. */
    static void orderWithPickup(AppHarness app) throws Exception {
        app.sent("recv 34 ");
        OfferPopupsTest.registered(app);
        app.server.send("13 3=s:501 25=i:1");
        app.until("took screen", () -> Taxometer.getInstance().getState() == 1);
        // 32/6: the order's data with the pickup point (35/36)
        app.server.send("32 255=b:0 0=i:6 3=s:501 35=d:55.70 36=d:37.50");
        app.until("took screen with the geofence", () -> Taxometer.getInstance().getCurrentScreen() != null
                && ((CustomizableContentPanel) Taxometer.getInstance().getCurrentScreen()).isNearGeofence(55.70, 37.50, 1)
                && app.activity.getCurrentView() == Taxometer.getInstance().getCurrentScreen());
        // the page of the step screen is built again once the point has come: let that happen first
        app.idle(300);
    }

    @Test
    public void theOrdersMapAsksForTheRouteShowsPositionsAndItsButtonsWork() throws Exception {
        grant();
        try (final AppHarness app = new AppHarness("driver")) {
            ServerConfig.getInstance().setServerTime(ServerConfig.getInstance().getServerTime() + 3000);
            GpsTracker.getInstance().onLocationChanged(fix(55.75, 37.60));
            orderWithPickup(app);
            ConnectedFragmentTest.tap(app, "Карта");
            app.until("map opened", () -> app.activity.findViewById(R.id.btn_hide_map) != null);
            MapFragment found = null;
            for (Fragment page : app.activity.getSupportFragmentManager().getFragments())
                for (Fragment f : page.getChildFragmentManager().getFragments()) if (f instanceof MapFragment) found = (MapFragment) f;
            final MapFragment map = found;
            map.mapView.setUseDataConnection(false);
            near(55.75, 37.60, map.myLocationOverlay.getMyLocation());
            near(55.70, 37.50, map.clientLocationOverlay.getMyLocation());

            // the route request carries the order's id (501); its answers (94) come as 42 through the order screen
            app.sent("recv 58 0=\"^\" 1=0x000001f5");
            app.server.send("94 2=d:55.72 3=d:37.55");
            app.until("courier on the map", () -> map.driverLocationOverlay.getMyLocation() != null);
            near(55.72, 37.55, map.driverLocationOverlay.getMyLocation());
            // within 15 m of the order's point the courier is not shown
            app.server.send("94 2=d:55.70005 3=d:37.50005");
            app.until("courier hidden near the order point", () -> map.driverLocationOverlay.getMyLocation() == null);

            // a GPS fix while the map is open centres it there
            ServerConfig.getInstance().setServerTime(ServerConfig.getInstance().getServerTime() + 3000);
            GpsTracker.getInstance().onLocationChanged(fix(55.76, 37.61));
            app.idle(100);
            near(55.76, 37.61, map.mapView.getMapCenter());

            // overview: all points in sight
            ConnectedFragmentTest.tap(app, "Обзор");
            app.until("zoomed out to all points", () -> map.mapView.getZoomLevel() < 15);
            assertTrue(map.mapView.getBoundingBox().contains(new org.osmdroid.util.GeoPoint(55.75, 37.60)));
            assertTrue(map.mapView.getBoundingBox().contains(new org.osmdroid.util.GeoPoint(55.70, 37.50)));

            ConnectedFragmentTest.tap(app, "Я");
            near(55.75, 37.60, map.mapView.getMapCenter());

            // back to the order screen with its map button
            ConnectedFragmentTest.tap(app, "Список");
            app.shows("Карта");
            assertFalse(map.mapView.isShown());
        }
    }
}
