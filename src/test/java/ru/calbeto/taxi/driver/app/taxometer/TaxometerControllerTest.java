/*
 * Checks TaxometerController's time pricing by moving ServerConfig's clock instead of waiting. The
 * test's numbers rely on later() adding to the shift already set, so 2 min and then 6.5 min make
 * 8.5 min. A TaxometerListener records each saved segment as "orderId:type;" in saved, and the fee
 * is read after each recalculate(). Mid-ride, a tariff from timeTariff in the other interval mode
 * is swapped in to compare rounding, and a saveSegment/restoreSegment pair brackets an idle
 * stretch.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.order.Order;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TaxometerControllerTest {
    final StringBuilder saved = new StringBuilder();
    TaxometerController controller;

    /**
     * Stops the controller and zeroes the clock shift, so the moved clock does not carry over into
     * the next test.
     */
    @After
    public void stop() {
        controller.stop();
        ServerConfig.getInstance().setServerTime(0);
    }

    /** Time only: 10 per 2 min after 3 free minutes, idle 6 per min; time/money steps 1. */
    static Order timeTariff(byte intervalMode) {
        Order o = new Order();
        o.isTaxometer = 2;
        o.totalCost = 10;
        o.taxometerCost = 2;
        o.waitMinutes = 3;
        o.taxometerIdle = 1;
        // Packs two shorts and a double into the buffer handed to readField: 2 + 2 + 8 = 12 bytes.
        o.readField(java.nio.ByteBuffer.allocate(12).putShort((short) 6666).putShort((short) 8).putDouble(6).array());
        o.driverManualCost = 1;
        o.timeStep = 1.0;
        o.distanceStep = 0.1;
        o.moneyStep = 1.0;
        o.intervalMode = intervalMode;
        return o;
    }

    void later(long ms) {
        // Takes the shifted current time, subtracts the real time and adds ms; the assertions
        // below depend on successive calls accumulating.
        ServerConfig.getInstance().setServerTime(ServerConfig.getInstance().getCurrentTime() - System.currentTimeMillis() + ms);
    }

    @Test
    public void pricesTimeBeyondFreeMinutesByWholeIntervalsAndIdleApart() {
        controller = new TaxometerController(new TaxometerListener() {
            public void onSegmentSaved(String orderId, String zone, double meters, int timeMs, int idleMs, long at, int type, int before, long start) {
                saved.append(orderId).append(':').append(type).append(';');
            }
            public void onZoneUpdated(String zone, double lat, double lon) { }
            public void onRecalculated() { }
            public void onStateChanged(int idleMs) { }
            public void onModeChanged(int type) { }
        }, timeTariff(Order.calcTypeNormal));
        controller.saveSegment(); // a pause before the order saves nothing
        // The order id given here, T1, is the one onSegmentSaved later reports.
        controller.setOrder("T1", timeTariff(Order.calcTypeNormal));
        controller.setMinPrice(25);
        controller.start();
        later(2 * 60000);
        controller.recalculate();
        // At 2 minutes the ride is still inside the 3 free minutes, so the total falls back to the
        // minimum of 25.
        assertEquals("within the free minutes the minimal price", 25, controller.getResult().total, 0.001);
        later(6 * 60000 + 30000);
        controller.recalculate();
        // 8.5 min: 5.5 paid, rounded up to 6 = 3 intervals
        assertEquals(30, controller.getFee(), 0.001);
        // Same tariff in default interval mode: the 5.5 paid minutes round down to 4, giving 2 ×
        // 10 = 20.
        controller.setTariff(timeTariff(Order.calcTypeDefault));
        // rounded down to 4 = 2 intervals
        assertEquals(20, controller.getFee(), 0.001);

        // Opening a segment here and restoring it after 3 minutes makes those minutes idle: 20 for
        // time plus 3 × 6 = 18 gives 38.
        controller.saveSegment();
        later(3 * 60000);
        controller.recalculate();
        controller.restoreSegment();
        controller.recalculate();
        // 3 idle minutes at 6 on top, time does not run while idle
        assertEquals(38, controller.getFee(), 0.001);
        assertEquals(1, controller.getSegmentType());
        // The segment saved for order T1 is reported with type 3.
        assertTrue(saved.toString(), saved.toString().contains("T1:3;"));
    }
}
