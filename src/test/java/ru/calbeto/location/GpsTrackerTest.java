package ru.calbeto.location;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.order.Taxometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackerTest {
    static int fixCount;

    /** A fix 6 s after the previous one: the 5 s / 10 m request lets it through. */
    static Location fix(double lat, double lon, float bearing, float speedMs) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setBearing(bearing);
        if (speedMs >= 0) l.setSpeed(speedMs);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(++fixCount * 6000000000L);
        return l;
    }

    /** The double logged as hex for tag in a "recv 46" line. */
    static double field(String line, int tag) {
        String hex = line.split(" " + tag + "=0x")[1].split(" ")[0];
        return Double.longBitsToDouble(Long.parseUnsignedLong(hex, 16));
    }

    /** The last packet 46 logged from index from on with part in its line, or null. */
    static String sent46(AppHarness app, int from, String part) {
        String found = null;
        List<String> log = app.server.log();
        for (String line : log.subList(from, log.size())) if (line.startsWith("recv 46 ") && line.contains(part)) found = line;
        return found;
    }

    static void advanceServerClock(long ms) {
        ServerConfig.getInstance().setServerTime(ServerConfig.getInstance().getServerTime() + ms);
    }

    @Test
    public void permissionStartsGpsFixesGoUpAsPacket46AndStaleFixIsCleared() throws Exception {
        try (final AppHarness app = new AppHarness("driver")) {
            // after the logon the service asks for the permission through the screen's broker
            app.until("location permission asked", () -> shadowOf(app.activity).getLastRequestedPermission() != null);
            ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
            assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
            final GpsTracker gps = GpsTracker.getInstance();
            assertFalse(gps.started);
            shadowOf(app.activity.getApplication()).grantPermissions(request.requestedPermissions);
            app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
            app.until("GPS listening", () -> gps.started);

            // the first fix only seeds; the next one (> 2 s later) goes to the server with speed km/h and heading
            shadowOf(gps.locationManager).simulateLocation(fix(55.75, 37.60, 0, 10));
            app.until("fix taken", () -> gps.hasValidSignal());
            advanceServerClock(3000);
            shadowOf(gps.locationManager).simulateLocation(fix(55.76, 37.61, 90, 10));
            app.until("position with heading 90 sent", () -> sent46(app, 0, " 251=0x0000005a") != null);
            String line = sent46(app, 0, " 251=0x0000005a");
            assertEquals(55.456, field(line, 1), 1e-9);   // degrees.minutes, as LocationPacket converts
            assertEquals(37.366, field(line, 2), 1e-9);
            assertEquals(36.0, field(line, 3), 1e-9);

            // 180 s without a fix: the terminal monitor clears it and sends the last point with speed 0
            final int from = app.server.log().size();
            advanceServerClock(181000);
            app.until("stale fix sent with speed 0", () -> sent46(app, from, " 3=0x0000000000000000") != null);
            assertFalse(GpsTracker.fillFromLastFix(new Vector()));
            assertEquals(0.0, SpeedCalculator.getAverageSpeed(), 0);
        }
    }

    @Test
    public void currentPositionComesFromAFreshFixOrTheLastKnownOne() throws Exception {
        GpsTracker gps = GpsTracker.getInstance();
        advanceServerClock(3000);
        gps.onLocationChanged(fix(55.75, 37.60, 45, -1));
        advanceServerClock(1000);
        Vector v = new Vector();
        assertTrue(GpsTracker.fillFromLastFix(v));
        assertEquals(Arrays.asList(55.75, 37.60, 45.0), v);
        assertTrue(GpsTracker.obtainFix(null, null, new Vector()));
        assertEquals(55.75, GpsTracker.getCurrentPoint().getLatitude(), 0);

        // a fix 90 s old no longer counts; without a locator key (setting 43) there is no network fallback
        advanceServerClock(89000);
        assertFalse(GpsTracker.fillFromLastFix(new Vector()));
        ServerConfig.getInstance().locatorApiKey = "";
        assertFalse(GpsTracker.obtainFix(null, null, new Vector()));

        // the receiver's last known fix, else nothing
        shadowOf(gps.locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        assertNull(gps.requestCurrentLocation());
        shadowOf(gps.locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(55.70, 37.50, 0, -1));
        assertEquals(Arrays.asList(55.70, 37.50), gps.requestCurrentLocation());
    }

    @Test
    public void withoutAFixTheRouteToThePickupStartsAtTheNetworkLocatorsPosition() throws Exception {
        // settings record tag 43 = the locator key; the config gives the locator's address (the stand-in)
        try (final AppHarness app = new AppHarness("driver", "on 1 1 10=z:0 11=z:1 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:60 22=h:0 43=s:KEY1",
                "config {\"locator_url\":\"http://127.0.0.1:$HTTP_PORT/geolocation\"}",
                "http /geolocation {\"position\":{\"latitude\":\"55.5\",\"longitude\":\"37.25\",\"precision\":\"120\",\"type\":\"gsm\"}}")) {
            AppHarness.install("ru.yandex.yandexnavi", "Navi", new Intent("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP").setPackage("ru.yandex.yandexnavi"));
            app.sent("recv 34 ");
            GpsTracker.lastLocationUpdateTimeMs = 0;
            // an order with its pickup point (32/6), then the route command 152
            app.server.send("13 3=s:501 25=i:1");
            app.until("took screen", () -> Taxometer.getInstance().getState() == 1);
            app.server.send("32 255=b:0 0=i:6 3=s:501 35=d:55.70 36=d:37.50");
            app.until("pickup point", () -> Taxometer.getInstance().hasCoordinates);
            Taxometer.getInstance().onAction(152);

            assertTrue(app.sent("http POST /geolocation ").contains("KEY1"));
            Intent route = app.started();
            assertEquals("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP", route.getAction());
            assertEquals(55.3, route.getDoubleExtra("lat_from", 0), 1e-9);   // degrees.minutes, as fetchCoordinatesFromYandex converts
            assertEquals(37.15, route.getDoubleExtra("lon_from", 0), 1e-9);
            assertEquals(55.70, route.getDoubleExtra("lat_to", 0), 1e-9);
        }
    }
}
