/*
 * Tests the order taxometer through the harness's fake server. Settings and order packets set
 * tariffs and extra services, time packets (3) move the server clock, and GPS fixes are fed
 * straight to GpsTracker. The tests share two fields: clock is the server time last sent, and it
 * stamps every fix; shown collects payloads of bus messages with code 13, from which next() takes
 * the screen just shown. Each test must call start() first, because it connects, registers the
 * handler and seeds clock; release() unregisters the handler after each test. answer() and
 * enterPrice() work the small input windows, checking that they send neither command 0 nor a
 * selection.
 */
package ru.calbeto.taxi.driver.app.order;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.calbeto.location.GpsTracker;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing;
import ru.calbeto.taxi.driver.activity.ActivityCustomizingTest;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.FareItem;
import ru.calbeto.taxi.driver.ui.ModeSwitchItem;
import ru.calbeto.taxi.driver.ui.TripInfoItem;
import ru.calbeto.taxi.driver.ui.lines.TextLine;

import static org.junit.Assert.*;
import static ru.calbeto.taxi.driver.AppHarness.find;
import static ru.calbeto.taxi.driver.connected.ConnectedFragmentTest.tap;

@RunWith(RobolectricTestRunner.class)
public class TaxometerTest {
    /** Settings record: command 18 allowed; services 5 "Багаж" 50 and 6 "Груз" (100 + 30 a km over 2 km, asks the km). */
    static final String SETTINGS = "on 1 1 10=z:0 11=z:1 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:60 22=h:0 8=x:12000100"
            + " 9=i:5,b:0,d:50,x:" + hex("Багаж") + " 9=i:6,b:1,b:0,d:2,d:0,d:100,d:30,d:0,d:0,x:" + hex("Груз");
    /** Order A1, default-zone tariff: 10/min, 20/km, idle 5/min; steps 1 min, 0.1 km, money 1, all rounded up; distance only. */
    static final String ORDER = "13 3=s:A1 6657=d:10 4098=i:1 4118=i:0 6659=d:20 4100=i:1 4119=i:0 4101=i:5 4102=i:20"
            + " 4103=i:10 4104=i:10 6666=d:5 4107=i:1 4112=d:1 4111=b:1 4114=d:0.1 4113=b:1 4110=d:1 4115=b:1 4120=b:1"
            + " 4116=s:Город 4117=b:1";
    /**
     * Server time in milliseconds as last set by later(); fix() stamps locations with it so fixes
     * and the app's clock agree.
     */
    long clock;
    /**
     * Bus 13 payloads in arrival order, filled on the main looper; next() reads the newest one and
     * clears the list.
     */
    final List<Object> shown = new ArrayList<>();
    final Handler screens = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            // Only code 13 is kept; the cast assumes every bus message's obj is a BusMessage.
            if (((BusMessage) m.obj).code == 13) shown.add(((BusMessage) m.obj).payload);
        }
    };

    /**
     * Encodes text for x: fields as UTF-8 bytes, each as two lowercase hex digits: "A" gives "41",
     * and a Cyrillic letter takes two bytes, so four digits.
     */
    static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) b.append(String.format("%02x", x));
        return b.toString();
    }

    /** Moves the server clock on through a time packet. */
    void later(AppHarness app, int seconds) throws Exception {
        // 1000L makes the product a long, so large second counts do not overflow int.
        clock += seconds * 1000L;
        app.server.send("3 0=l:" + clock);
        // The app's server time may lag the sent value by up to 1 s.
        app.until("server time", () -> ServerConfig.getInstance().getCurrentTime() >= clock - 1000);
    }

    void fix(AppHarness app, double lat, double lon) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The fix carries the server time, so the taxometer sees 10 s between fixes that are 10 s
        // apart in later().
        l.setTime(clock);
        // The fix goes straight to the tracker, skipping LocationManager.
        GpsTracker.getInstance().onLocationChanged(l);
        // Lets the app process the fix before the next step.
        app.idle(100);
    }

    /** Moves on 0.01° of latitude every 10 s, steps times, from lat at longitude 37.61. */
    void drive(AppHarness app, double lat, int steps) throws Exception {
        // Example: lat 55.70 with steps 3 gives fixes at 55.71, 55.72 and 55.73, 30 s of server
        // time, each step about 1.11 km.
        for (int i = 1; i <= steps; i++) {
            later(app, 10);
            fix(app, lat + 0.01 * i, 37.61);
        }
    }

    AppHarness start(String... settings) throws Exception {
        // Extra settings are appended directly, so each must start with a space, as " 63=i:300".
        AppHarness app = new AppHarness("driver", SETTINGS + String.join("", settings));
        // The handler is registered and the clock read only after connecting, so clock starts from
        // the server's time.
        app.until("connected", AppConfig::isConnected);
        MessageBus.register(screens);
        clock = ServerConfig.getInstance().getCurrentTime();
        return app;
    }

    @After
    public void release() {
        // Without this, the handler of a finished test would keep collecting the next test's
        // screens.
        MessageBus.unregister(screens);
    }

    /** The next screen the app shows (bus 13). */
    <T> T next(AppHarness app, final Class<T> type) throws Exception {
        // Only the newest entry is checked, so a screen of another type shown earlier is skipped;
        // clearing makes the next call wait for a new screen.
        app.until(type.getSimpleName(), () -> !shown.isEmpty() && type.isInstance(shown.get(shown.size() - 1)));
        T screen = type.cast(shown.get(shown.size() - 1));
        shown.clear();
        return screen;
    }

    static double total() {
        // getOrderInfo() returns null once the order has ended (see the timer test), so this suits
        // only a running order.
        return ServiceAccessor.getInstance().getOrderInfo().total;
    }

    /** Two fixes 10 s apart, then ORDER on the way (25=i:4): the zone taxometer's trip screen. */
    void onTheWay(AppHarness app) throws Exception {
        fix(app, 55.70, 37.60);
        later(app, 10);
        fix(app, 55.70, 37.61);
        app.server.send(ORDER + " 25=i:4");
        // The trip screen of the zone taxometer is a ModeSwitchItem.
        app.until("zone taxometer", () -> Taxometer.getInstance().getCurrentScreen() instanceof ModeSwitchItem);
    }

    @Test
    public void zoneTaxometerPricesTrackAndIdleThenFinishes() throws Exception {
        try (AppHarness app = start()) {
            onTheWay(app);
            drive(app, 55.70, 3);
            // two steps of 1.11 km, rounded up to 3 km at 20
            app.until("3 km priced", () -> total() == 60);
            app.shows("Город");
            app.shows("60.0₽");

            // Entering the stop is sent as command 0xf0 and leaving it as 0xf1.
            ServiceAccessor.getInstance().enterStopState();
            app.sent("recv 58 0=0xf0");
            // 110 s of stop becomes 2 minutes at 5: 60 + 10 = 70.
            later(app, 110);
            ServiceAccessor.getInstance().exitStopState();
            app.sent("recv 58 0=0xf1");
            app.until("2 idle minutes priced", () -> total() == 70);
            assertEquals(2, ServiceAccessor.getInstance().getOrderInfo().pricingMode.getType());

            // Command 18 goes out as 0x12.
            Taxometer.getInstance().onAction(18);
            app.sent("recv 58 0=0x12");
            // the fare screen's commands (table 88)
            app.server.send("17 2=h:88,i:1,s:fare 1=h:1,s:28,b:0,i:0,i:0,s:Добавить,s:- 1=h:2,s:38,b:0,i:0,i:0,s:Убрать,s:-");
            // Step 6, with the fare table 88 already known, brings up the FareItem.
            app.server.send(ORDER + " 25=i:6");
            app.until("fare screen", () -> Taxometer.getInstance().getCurrentScreen() instanceof FareItem);
            FareItem fare = (FareItem) Taxometer.getInstance().getCurrentScreen();
            // Here getDiscount() equals the trip total, 70.
            assertEquals(70, fare.getDiscount(), 0.001);
            assertEquals(3, fare.getZoneRate(), 0.001);
            assertEquals(2, fare.getZoneEnd(), 0.001);
            app.shows("К оплате: 70");
            // The app's own database is opened read-write (flag 0) to check that the journal row
            // of A1 holds the total.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("db_tx").getPath(), null, 0);
            try (Cursor c = db.rawQuery("select total_cost from table_order_journal where id_order=?", new String[]{"A1"})) {
                assertTrue(c.moveToFirst());
                assertEquals(70, c.getDouble(0), 0.001);
            }
            db.close();

            // extra services tapped in the taxometer's windows: a fixed one, one that asks the km, then removing the first
            View screen = app.activity.getWindow().getDecorView();
            // "Багаж" is a fixed 50: 70 + 50 = 120.
            answer(app, () -> tap(app, screen, "Добавить"), "Багаж", null);
            app.until("Багаж added", () -> ((FareItem) Taxometer.getInstance().getCurrentScreen()).getDiscount() == 120);
            // "Груз" asks for the km in a second window, which the next answer handles.
            answer(app, () -> tap(app, screen, "Добавить"), "Груз", null);
            // That window was already opened by the tap before, so show does nothing; the field
            // showing "0" gets 5 km: 100 + 30 × (5 − 2) = 190, and 120 + 190 = 310.
            answer(app, () -> { }, "0", "5");
            app.until("Груз added", () -> ((FareItem) Taxometer.getInstance().getCurrentScreen()).getDiscount() == 310);
            // Removing "Багаж" takes its 50 off: 310 − 50 = 260.
            answer(app, () -> tap(app, screen, "Убрать"), "Багаж", null);
            app.until("Багаж removed", () -> ((FareItem) Taxometer.getInstance().getCurrentScreen()).getDiscount() == 260);

            // Command 29 shows the trip details, which next() picks up from bus 13.
            Taxometer.getInstance().onAction(29);
            TripInfoItem info = next(app, TripInfoItem.class);
            StringBuilder lines = new StringBuilder();
            for (Object line : info.getLines()) lines.append(((TextLine) line).getText(app.activity)).append('|');
            // Each line ends in "|": the zone line, the extra-service line marked "(*)", and the
            // total 260 last.
            assertTrue(lines.toString(), lines.toString().matches(".*\\|Город: 70 \\(3 \\+ 0\\)\\|\\(\\*\\)Груз: +190\\| *260\\|"));
        }
    }

    @Test
    public void storedZonePolygonDecidesTheZoneOfFixes() throws Exception {
        try (AppHarness app = start()) {
            // packet 25: polygon of zone Z1 (55.90-55.95 x 37.55-37.65), stored in "db"
            app.server.send("25 12289=n:5:s:Z1,n:1:s:Центр,n:3:d:55.90,n:4:d:37.55,n:3:d:55.95,n:4:d:37.55,"
                    + "n:4:d:37.65,n:3:d:55.95,n:3:d:55.90,n:4:d:37.65");
            // Both fixes lie inside Z1's rectangle.
            fix(app, 55.91, 37.60);
            later(app, 10);
            fix(app, 55.91, 37.61);
            // the order's zone Z1: as the default tariff but 50 a km
            app.server.send(ORDER.replace("3=s:A1", "3=s:Z1") + " 12289=n:0:s:Z1,n:6657:d:10,n:4098:i:1,n:4118:i:0,"
                    + "n:6659:d:50,n:4100:i:1,n:4119:i:0,n:4101:i:5,n:4102:i:20,n:4103:i:10,n:4104:i:10,n:6666:d:5,n:4107:i:1 25=i:4");
            app.until("zone taxometer", () -> Taxometer.getInstance().getCurrentScreen() instanceof ModeSwitchItem);
            // Fixes go to 55.92, 55.93 and 55.94, all still below 55.95, so every segment is
            // priced by Z1.
            drive(app, 55.91, 3);
            // 2.22 km inside Z1, rounded up to 3 km at 50 (the default zone would give 60)
            app.until("3 km priced by Z1", () -> total() == 150);
        }
    }

    @Test
    public void restartInTheMiddleOfTripRestoresSavedSegments() throws Exception {
        try (AppHarness app = start()) {
            fix(app, 55.80, 37.60);
            later(app, 10);
            fix(app, 55.80, 37.61);
            app.server.send(ORDER.replace("3=s:A1", "3=s:R1") + " 25=i:4");
            app.until("zone taxometer", () -> Taxometer.getInstance().getCurrentScreen() instanceof ModeSwitchItem);
            // Two steps give fixes at 55.81 and 55.82: 1.11 km priced at 40.
            drive(app, 55.80, 2);
            app.until("1.11 km priced as 2", () -> total() == 40);
        }
        // A new harness with the same order R1 has to restore the saved segments instead of
        // starting from zero.
        try (AppHarness app = start()) {
            // The first fix is where the first run stopped, 55.82, so nothing is added between
            // runs.
            fix(app, 55.82, 37.61);
            app.server.send(ORDER.replace("3=s:A1", "3=s:R1") + " 25=i:4");
            app.until("zone taxometer", () -> Taxometer.getInstance().getCurrentScreen() instanceof ModeSwitchItem);
            app.until("saved 1.11 km restored", () -> total() == 40);
            later(app, 10);
            // One more 0.01° makes 2.22 km, priced as 3 km: 60.
            fix(app, 55.83, 37.61);
            app.until("trip goes on: 2.22 km priced as 3", () -> total() == 60);
        }
    }

    @Test
    public void timerModeWithoutGpsOwnPriceAndPaymentCheck() throws Exception {
        // settings key 60 (tag 63): at least 300 s with the client before the trip ends
        try (AppHarness app = start(" 63=i:300")) {
            fix(app, 0, 0);
            // the fare screen's commands (table 88); a non-cash order (payment status 29) that allows an own price
            // of at least 350, in steps of 10 rounded up
            app.server.send("17 2=h:88,i:1,s:fare 1=h:1,s:39,b:0,i:0,i:0,s:Своя%20цена,s:-");
            // Tag 4110 raised from 1 to 10 gives the price step of 10 for own prices.
            app.server.send(ORDER.replace("3=s:A1", "3=s:B1").replace("4110=d:1", "4110=d:10") + " 40=z:1 41=d:350 14=d:300 29=i:1 25=i:4");
            app.until("timer mode screen", () -> Taxometer.getInstance().getCurrentScreen() instanceof DetailedPanel);
            app.sent("recv 58 0=0x1e");
            // the screen's command table (87) gives command 18; too early, its message closes itself after 5 s
            app.server.send("17 2=h:87,i:1,s:timer 1=h:1,s:18,b:0,i:0,i:0,s:Завершить,s:- 1=h:2,s:39,b:0,i:0,i:0,s:Своя%20цена,s:-");
            // The trip has not lasted 300 s, so finishing is refused with a message instead.
            tap(app, app.activity.getWindow().getDecorView(), "Завершить");
            app.until("the message", () -> ShadowDialog.getLatestDialog().findViewById(R.id.pbAutoCloseTimeout) != null);
            Dialog message = ShadowDialog.getLatestDialog();
            assertTrue(message.isShowing());
            // At 4.5 s the message is still showing; after 5.1 s in all it has closed itself.
            ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
            assertTrue(message.isShowing());
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            assertFalse(message.isShowing());
            // The refused finish never sends command 18 (0x12).
            assertFalse(app.server.log().contains("recv 58 0=0x12"));
            assertNull(ServiceAccessor.getInstance().getOrderInfo());
            Taxometer t = Taxometer.getInstance();
            // The total is the order's own price, field 14 = 300.
            assertEquals(300, t.getTotal(), 0.001);

            // the driver's own price: rounded by the price step, at least the minimum (else message 123)
            enterPrice(app, "338");
            app.until("price refused", () -> t.getCurrentScreen() instanceof FareItem && ShadowDialog.getLatestDialog() != message
                    && ShadowDialog.getLatestDialog().findViewById(R.id.pbAutoCloseTimeout) != null);
            assertEquals(300, ((FareItem) t.getCurrentScreen()).getDiscount(), 0.001);
            app.shows("Своя цена");
            // 351 rounds up by the step of 10 to 360, at least 350, so it is taken.
            enterPrice(app, "351");
            app.until("price taken", () -> ((FareItem) t.getCurrentScreen()).getDiscount() == 360);
            app.shows("К оплате: 360");

            // completed without a zone price: the non-cash payment check, not paid yet
            app.server.send(ORDER.replace("3=s:A1", "3=s:B1") + " 25=i:6");
            app.until("payment check", () -> t.getCurrentScreen() instanceof DetailedPanel);
            // The action is handled, yet the check stays on screen because the order is not paid
            // yet.
            assertTrue(t.onAction(20));
            assertTrue(t.getCurrentScreen() instanceof DetailedPanel);
        }
    }

    @Test
    public void paidWaitingAfterFreeMinutesChargedWithClient() throws Exception {
        try (AppHarness app = start()) {
            // field 5, waiting tier (42-byte layout): 5 free minutes, 10 a minute
            String order = "13 3=s:W1 4=l:" + clock + " 5=x:0005" + "0000000000000000" + "4024000000000000"
                    + "0001" + "01" + "3ff0000000000000" + "01" + "3ff0000000000000";
            // Step 3 starts the wait at field 4's time, which is clock.
            app.server.send(order + " 25=i:3");
            app.until("waiting for the client", () -> Taxometer.getInstance().waitScreen != null);
            // 450 s is the 7.5 minutes of the assertion below.
            later(app, 450);
            app.server.send(order + " 25=i:4");
            app.until("waiting charged", () -> Taxometer.getInstance().waitingDialog != null);
            assertEquals("7.5 min - 5 free = 3 paid minutes", 30, Taxometer.getInstance().getTotal(), 0.001);
            // Confirming the waiting dialog sends command 0x1e (30) and leaves the order at step 4
            // with the same total.
            Taxometer.getInstance().waitingDialog.notifyChanged();
            app.sent("recv 58 0=0x1e");
            assertEquals(4, Taxometer.getInstance().getState());
            assertEquals(30, Taxometer.getInstance().getTotal(), 0.001);
        }
    }

    /**
     * The order's destination (47), fixed discount (44) and waiting limit (48): "Куда" opens the navigator there, the fare
     * is discounted, and finishing (31) asks the client's signature (settings tag 85 enables it).
     */
    @Test
    public void discountWaitingLimitAndDestinationOfTheOrder() throws Exception {
        // A navigator app has to be installed so that the route intent resolves.
        AppHarness.install("ru.yandex.yandexnavi", null, new Intent("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP").setPackage("ru.yandex.yandexnavi"));
        try (AppHarness app = start(" 85=z:1")) {
            fix(app, 55.70, 37.60);
            later(app, 10);
            fix(app, 55.70, 37.61);
            // commands of the trip (table 87) and of the fare screen (88)
            app.server.send("17 2=h:87,i:1,s:trip 1=h:1,s:153,b:0,i:0,i:0,s:Куда,s:-");
            app.server.send("17 2=h:88,i:1,s:fare 1=h:1,s:31,b:0,i:0,i:0,s:Завершить,s:-");
            // Discount 20 on the 60 of the trip gives the "К оплате: 40" checked below.
            String order = ORDER.replace("3=s:A1", "3=s:D1") + " 44=b:0,d:20,s:Скидка 47=d:55.75,d:37.65 48=i:100";
            app.server.send(order + " 25=i:4");
            app.until("zone taxometer", () -> Taxometer.getInstance().getCurrentScreen() instanceof ModeSwitchItem);
            drive(app, 55.70, 3);
            app.until("3 km priced", () -> total() == 60);

            tap(app, app.activity.getWindow().getDecorView(), "Куда");
            Intent route = app.started();
            // A set destination makes "Куда" build a route to field 47 instead of showing a point.
            assertEquals("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP", route.getAction());
            assertEquals(55.75, route.getDoubleExtra("lat_to", 0), 0);
            assertEquals(37.65, route.getDoubleExtra("lon_to", 0), 0);

            app.server.send(order + " 25=i:6");
            app.shows("К оплате: 40");
            tap(app, app.activity.getWindow().getDecorView(), "Завершить");
            app.until("client signature", () -> app.activity.findViewById(R.id.sign_positive) != null);
        }
    }

    /** The trip's command table (87) lists only "resume" (50): on the way the buttons still give 18 and the stop (33, sent as 240), then resume (241). */
    @Test
    public void tripCommandsOfOnlyResume() throws Exception {
        try (AppHarness app = start()) {
            app.server.send("17 2=h:87,i:1,s:trip 1=h:1,s:50,b:0,i:0,i:0,s:Продолжить,s:-");
            onTheWay(app);
            app.shows("В ПУТИ");
            // The second command button gives the stop, sent as 0xf0.
            app.activity.findViewById(R.id.ct_b_second_command).performClick();
            app.sent("recv 58 0=0xf0");
            // "Продолжить" is command 50 from table 87, sent as 0xf1.
            tap(app, app.activity.getWindow().getDecorView(), "Продолжить");
            app.sent("recv 58 0=0xf1");
        }
    }

    /**
     * Runs the window that show opens and taps text there; with a value, the field showing text gets it and OK is tapped.
     * The tap sends the server neither a command 0 (58) nor a selection (65).
     */
    static void answer(AppHarness app, ActivityCustomizingTest.Show show, String text, String value) throws Exception {
        // Builds the window that show's tap starts and returns its controller.
        ActivityController<? extends ActivityCustomizing> window = ActivityCustomizingTest.window(app, show);
        View root = window.get().getWindow().getDecorView();
        // With a value, the field whose text equals text gets the value, and OK is tapped; without
        // one, text itself is tapped.
        if (value != null) {
            app.until("\"" + text + "\" shown", () -> find(root, text) != null);
            ((EditText) find(root, text)).setText(value);
        }
        // Marks the log size so that only requests caused by this window are checked.
        int sent = app.server.log().size();
        tap(app, root, value != null ? window.get().getString(R.string.command_ok) : text);
        app.until("window closed", () -> window.get().isFinishing());
        window.destroy();
        // The check covers only the entries logged after the mark.
        String log = app.server.log().subList(sent, app.server.log().size()).toString();
        assertFalse(log, log.matches(".*recv (58 0=0x00|65 ).*"));
    }

    static void enterPrice(AppHarness app, String value) throws Exception {
        // The price field shows the current total as a whole number, so with a total of 300 it is
        // found as "300".
        answer(app, () -> tap(app, app.activity.getWindow().getDecorView(), "Своя цена"), String.valueOf((int) Taxometer.getInstance().getTotal()), value);
    }
}
