/*
 * Checks how MapLauncher.showRouteOnMap picks a navigation app and what it hands over, with the
 * app context and the intent starter replaced by recording proxies. Each test clears MapLauncher's
 * static checked flags and writes the app choice into setting 98. It then reads the recorded calls
 * in order: an intent for a route or a point, or a dialog when no app is installed or the
 * coordinates are missing.
 */
package ru.calbeto.location;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.calbeto.messages.AppContext;
import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.ui.IntentStarter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapLauncherTest {
    final Context context = RuntimeEnvironment.getApplication();
    final List<Object[]> calls = new ArrayList<>();
    AppContext appContext;
    IntentStarter starter;

    /** Records each call as {method name, first argument}. */
    <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            // Only the first argument is kept, so every method reached through these proxies must
            // take at least one.
            calls.add(new Object[] {method.getName(), args[0]});
            // Returning null suits only methods returning void or an object; a primitive return
            // would fail to unbox.
            return null;
        }));
    }

    @Before
    public void setUp() {
        // These static flags survive between tests, so they are reset to keep one test's install
        // state out of the next.
        MapLauncher.yandexNaviChecked = MapLauncher.yandexMapsChecked = MapLauncher.progorodChecked = MapLauncher.googleMapsChecked = false;
        appContext = recorder(AppContext.class);
        starter = recorder(IntentStarter.class);
    }

    void show(String app, double lat1, double lon1, double lat2, double lon2) {
        ServerConfig.getInstance().getSettings(context).setString(98, app);
        MapLauncher.showRouteOnMap(context, appContext, starter, lat1, lon1, lat2, lon2, "Ленина, 1");
    }

    @Test
    public void yandexNavigatorGetsTheRouteOrThePoint() {
        // Installs the navigator package with an activity for its show-point action before any
        // launch.
        AppHarness.install("ru.yandex.yandexnavi", "Navi", new Intent("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP").setPackage("ru.yandex.yandexnavi"));

        show("default", 55.75, 37.60, 55.70, 37.50);
        Intent route = (Intent) calls.get(0)[1];
        assertEquals("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP", route.getAction());
        assertEquals(55.75, route.getDoubleExtra("lat_from", 0), 0);
        assertEquals(37.50, route.getDoubleExtra("lon_to", 0), 0);

        // A zero start point means there is no origin, so only the destination is shown as a
        // point, with the address as its description.
        show("default", 0, 0, 55.70, 37.50);
        Intent point = (Intent) calls.get(1)[1];
        assertEquals("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP", point.getAction());
        assertEquals("Ленина, 1", point.getStringExtra("desc"));

        // A zero destination cannot be shown at all, so a message dialog is recorded instead of an
        // intent.
        show("default", 55.75, 37.60, 0, 0);
        assertEquals(Arrays.asList("showMessageDialog", "Невозможно показать точку на карте - координаты не определены"), Arrays.asList(calls.get(2)));
    }

    @Test
    public void missingNavigationAppIsReported() {
        // With no map app installed, an error dialog is the only recorded call.
        show("default", 55.75, 37.60, 55.70, 37.50);
        assertEquals(Arrays.asList("showErrorDialog", "Карты не обнаружены.\nУстановите Яндекс.Навигатор, Яндекс.Карты или Прогород."), Arrays.asList(calls.get(0)));
        assertEquals(1, calls.size());
    }
}
