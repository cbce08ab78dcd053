package ru.calbeto.taxi.driver.app.order;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.connected.ConnectedFragmentTest;
import ru.calbeto.taxi.driver.connected.OfferPopupsTest;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.state.OrderState;

import static org.junit.Assert.*;

/** Status packets (13) move the order through its steps; the step screens show and their commands reach the server. */
@RunWith(RobolectricTestRunner.class)
public class OrderStepsTest {

    /** The settings record with one order-command permission (tag 8): command 16 needs the link and is sent. */
    static final String PERMISSIONS = "on 1 1 10=z:0 11=z:1 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:60 22=h:0 8=x:10010100";

    static void step(AppHarness app, int step) throws Exception {
        app.server.send("13 3=s:501 25=i:" + step);
        app.until("step " + step, () -> Taxometer.getInstance().getState() == step);
    }

    @Test
    public void statusesMoveTheOrderAndItsCommandsGoOut() throws Exception {
        try (AppHarness app = new AppHarness("driver", PERMISSIONS)) {
            app.sent("recv 34 ");
            OfferPopupsTest.registered(app);
            app.server.send("13 3=s:501 9=s:Иванов 14=d:350 25=i:1");
            app.until("took screen", () -> Taxometer.getInstance().getState() == 1
                    && ServiceAccessor.getInstance().getCurrentState() instanceof OrderState
                    && Taxometer.getInstance().getCurrentScreen() != null
                    && app.activity.getCurrentView() == Taxometer.getInstance().getCurrentScreen());

            Taxometer.getInstance().onAction(16);
            assertEquals("recv 58 0=0x10", app.sent("recv 58 "));

            step(app, 2);
            // The server changes the pickup address and the comment of the order (32/23, kind 5)
            app.server.send("32 255=b:0 0=i:23 1=i:501 3=b:5 8=s:Ленина%2C%205 10=s:Подъезд%202");
            app.shows("Ленина, 5");
            assertEquals(2, Taxometer.getInstance().getState());
            step(app, 3);
            step(app, 4);
            assertEquals("recv 58 0=0x1e", app.sent("recv 58 0=0x1e"));

            // Completed without a taxometer price: the payment check screen (status 29: 2 = paid)
            app.server.send("13 3=s:501 29=i:2 25=i:6");
            app.until("payment screen", () -> Taxometer.getInstance().paymentScreen != null
                    && app.activity.getCurrentView() == Taxometer.getInstance().paymentScreen);
            // a later update without the payment status: the fare screen with the server's price
            app.server.send("13 3=s:501 14=d:520 25=i:6");
            app.shows("К оплате: 520");
            assertEquals(6, Taxometer.getInstance().getState());

            app.server.send("13 3=s:999 25=i:2");
            assertEquals("recv 74 0=0x02 1=\"501:6\" 2=0x02", app.sent("recv 74 "));
            assertEquals(1, app.server.log().stream().filter(l -> l.startsWith("recv 74 ")).count());
        }
    }

    /** Steps 1-4 of order after order, the window redrawing all along: the step that the server sets holds, with its trip screen (issue 27). */
    @Test
    public void stepHoldsWhileTheWindowRedraws() throws Exception {
        try (AppHarness app = new AppHarness("driver", PERMISSIONS)) {
            app.sent("recv 34 ");
            OfferPopupsTest.registered(app);
            for (int order = 1; order <= 60; order++) {
                for (int step = 1; step <= 4; step++) app.server.send("13 3=s:R" + order + " 25=i:" + step);
                // the window handles its messages (bus 14) without pause while the service takes the steps
                long end = System.currentTimeMillis() + 10000;
                while (System.currentTimeMillis() < end && !(Taxometer.getInstance().getState() == 4
                        && app.activity.getCurrentView() == Taxometer.getInstance().orderScreen)) {
                    ShadowLooper.idleMainLooper();
                }
                app.idle(100);
                assertEquals("order " + order, 4, Taxometer.getInstance().getState());
                assertSame("order " + order, Taxometer.getInstance().orderScreen, app.activity.getCurrentView());
                // back to the waiting screen: the order ends
                app.server.send("32 255=b:3 0=i:17 5=s:Свободен");
                app.until("order " + order + " ended", () -> !(ServiceAccessor.getInstance().getCurrentState() instanceof OrderState));
            }
        }
    }

    /** The "has left" screen's route command (152, in the server's command table 89) starts OpenNavigatorTask: the navigator gets the pickup point of 32/6. */
    @Test
    public void routeCommandOpensTheNavigatorAtThePickup() throws Exception {
        AppHarness.install("ru.yandex.yandexnavi", null, new Intent("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP").setPackage("ru.yandex.yandexnavi"));
        try (AppHarness app = new AppHarness("driver", PERMISSIONS)) {
            app.sent("recv 34 ");
            OfferPopupsTest.registered(app);
            step(app, 1);
            app.server.send("32 255=b:0 0=i:6 3=s:501 35=d:55.70 36=d:37.50");
            app.until("pickup point", () -> Taxometer.getInstance().hasCoordinates);
            step(app, 2);
            app.server.send("17 2=h:89,i:1,s:left 1=h:1,s:152,b:0,i:0,i:0,s:Маршрут,s:-");
            ConnectedFragmentTest.tap(app, app.activity.getWindow().getDecorView(), "Маршрут");
            Intent route = app.started();
            assertEquals("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP", route.getAction());
            assertEquals(55.70, route.getDoubleExtra("lat", 0), 0);
            assertEquals(37.50, route.getDoubleExtra("lon", 0), 0);
        }
    }

    /** The driver's own price of the order is kept in db_tx (the order journal) and is the order's price again after a restart. */
    @Test
    public void ownPriceOfTheOrderSurvivesRestart() throws Exception {
        for (int run = 0; run < 2; run++) {
            try (AppHarness app = new AppHarness("driver", PERMISSIONS)) {
                app.sent("recv 34 ");
                OfferPopupsTest.registered(app);
                app.server.send("17 2=h:87,i:1,s:timer 1=h:1,s:39,b:0,i:0,i:0,s:Своя%20цена,s:-");
                app.server.send("13 3=s:R7 14=d:300 25=i:4");
                app.until("with client", () -> Taxometer.getInstance().getState() == 4);
                Taxometer t = Taxometer.getInstance();
                if (run == 0) {
                    t.setPriceStep(10);
                    t.setCalcType((byte) 1);
                    TaxometerTest.enterPrice(app, "351");
                }
                app.until(run == 0 ? "own price 360" : "own price restored", () -> t.getTotal() == 360);
            }
        }
    }
}
