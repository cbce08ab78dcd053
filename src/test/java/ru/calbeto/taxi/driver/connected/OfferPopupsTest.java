/*
 * Drives the app against the harness's scripted server: each test sends an offer packet built by
 * offer(), checks the popup text on the main screen, clicks its buttons and compares the exact
 * "recv 65" or "recv 67" line the app writes back. connected() runs first in every test, so offers
 * arrive only after MainActivity has set its registered flag. Between offers a test waits for
 * popup_layer to hide, so each new offer opens its own popup. app.sent with a longer prefix picks
 * a later answer out of the server log.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.events.OrderEvent;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.RequestData;
import ru.calbeto.taxi.driver.model.auction.AuctionConfirmation;

import static org.junit.Assert.*;

/** Offers of the server (32/23) open the popups over the main screen; the driver's answers go back. */
@RunWith(RobolectricTestRunner.class)
public class OfferPopupsTest {

    /** A label field (5): code byte, then the text. */
    static String label(int code, String text) {
        // Each label field is a space, key 5, type x and the code as two hex digits, so label(20,
        // "300") starts as " 5=x:14".
        StringBuilder hex = new StringBuilder(String.format(" 5=x:%02x", code));
        // Appends every UTF-8 byte of the text as two hex digits: "300" adds 333030, giving "
        // 5=x:14333030". A Cyrillic letter takes two bytes, so four digits.
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // Under Robolectric a view animation runs to its end within one idle of the main looper, so a countdown
    // popup (assigned order with a timeout, auction confirmation) answers its timeout at once.

    /** Offer KIND with id 77, the description, times 10 ("5 мин"), 15 ("10 мин"), prices 20 ("300"), 21 ("350"). */
    static String offer(int kind, String more) {
        // The address is percent-encoded, and %2C and %20 come out as the comma and space the
        // tests look for in "Ленина, 5". Whatever MORE holds, such as " 9=i:2" or " 7=i:1", goes
        // after the four labels.
        return "32 255=b:0 0=i:23 1=i:77 3=b:" + kind + " 2=s:Ленина%2C%205 4=x:0f0a 17=x:1514"
                + label(10, "5 мин") + label(15, "10 мин") + label(20, "300") + label(21, "350") + more;
    }

    static AppHarness connected() throws Exception {
        AppHarness app = new AppHarness("driver");
        // Blocks until the app has written its "recv 34 " request, so the logon exchange is over
        // before the window flag is polled.
        app.sent("recv 34 ");
        registered(app);
        return app;
    }

    /** Waits until the window listens to the service: what the service posts before that does not reach it. */
    public static void registered(AppHarness app) throws Exception {
        // The flag is private to MainActivity, so it is opened by reflection and polled through
        // app.until under the label "window registered".
        Field registered = MainActivity.class.getDeclaredField("registered");
        registered.setAccessible(true);
        app.until("window registered", () -> registered.getBoolean(app.activity));
    }

    static void click(AppHarness app, int id) {
        app.activity.findViewById(id).performClick();
    }

    static boolean popupShown(AppHarness app) {
        // A popup counts as shown only while popup_layer is VISIBLE; GONE and INVISIBLE both read
        // as closed.
        return app.activity.findViewById(R.id.popup_layer).getVisibility() == View.VISIBLE;
    }

    @Test
    public void takeOrderStepsTheTimeAndTakesIt() throws Exception {
        try (AppHarness app = connected()) {
            // Kind 1 with field 9 set to 2; the popup first shows the time label "5 мин".
            app.server.send(offer(1, " 9=i:2"));
            app.shows("Ленина, 5");
            app.shows("5 мин");
            // lessTime and then moreTime leave the popup on "10 мин", so the answer carries that
            // label's code 15 as 0x000f, and 0x02 from field 9.
            click(app, R.id.lessTime);
            click(app, R.id.moreTime);
            app.shows("10 мин");
            click(app, R.id.btnTakeOrderContainer);
            assertEquals("recv 65 0=\"77\" 1=0x000f 2=0x02", app.sent("recv 65 "));
            app.until("popup closed", () -> !popupShown(app));

            // This offer has no field 9 and is closed with close. After 300 ms of idle there is
            // still only one recv 65 line, so closing this popup sent nothing.
            app.server.send(offer(1, ""));
            app.until("second offer", () -> popupShown(app));
            click(app, R.id.close);
            app.until("popup closed", () -> !popupShown(app));
            app.idle(300);
            assertEquals(1, app.server.log().stream().filter(l -> l.startsWith("recv 65 ")).count());
        }
    }

    @Test
    public void assignedOrderAcceptsOrAcceptsAtTimeOrTimesOut() throws Exception {
        try (AppHarness app = connected()) {
            app.server.send(offer(2, ""));
            app.shows("Ленина, 5");
            // Unlike kind 1, closing an assigned order answers at once with the first time label,
            // code 10 and "5 мин", and 0x03eb.
            click(app, R.id.close);
            assertEquals("recv 65 0=\"10\" 0=\"5 мин\" 0=\"77\" 1=0x03eb 2=0x00", app.sent("recv 65 "));
            app.until("popup closed", () -> !popupShown(app));

            app.server.send(offer(2, ""));
            app.until("second offer", () -> popupShown(app));
            // moreTime picks code 15. The prefix 0="15" skips the first answer, which also begins
            // with "recv 65 ".
            click(app, R.id.moreTime);
            click(app, R.id.btnPromptPriceContainer);
            assertEquals("recv 65 0=\"15\" 0=\"77\" 1=0x03ec 2=0x00", app.sent("recv 65 0=\"15\""));
            app.until("popup closed", () -> !popupShown(app));

            // With field 7 the popup counts down. The count staying at 2 once the fragment is gone
            // shows that the timeout sent no recv 65 of its own.
            app.server.send(offer(2, " 7=i:1"));
            app.until("countdown over", () -> app.activity.getSupportFragmentManager().findFragmentById(R.id.popup_layer) == null);
            assertEquals(2, app.server.log().stream().filter(l -> l.startsWith("recv 65 ")).count());
        }
    }

    @Test
    public void auctionBidAndConfirmation() throws Exception {
        try (AppHarness app = connected()) {
            // Auction offer, kind 3, with field 13 set to price code 21. morePrice turns the
            // button caption into auction_take.
            app.server.send(offer(3, " 13=i:21"));
            app.shows("300");
            app.shows(app.activity.getString(R.string.auction_offer_price));
            click(app, R.id.morePrice);
            app.shows(app.activity.getString(R.string.auction_take));
            click(app, R.id.moreTime);
            click(app, R.id.btnPromptPriceContainer);
            // The bid carries the order id, the chosen price code 21 with "350", and time code 15
            // with "10 мин".
            assertEquals("recv 65 0=\"77\" 0=\"21\" 0=\"350\" 0=\"15\" 0=\"10 мин\" 1=0x03ea 2=0x00", app.sent("recv 65 "));
            app.until("popup closed", () -> !popupShown(app));

            // Kind 4 with field 7 counts down and runs out within one idle, answering by itself
            // with price code 20 and "300" under 0x03ed.
            app.server.send(offer(4, " 7=i:1 9=i:20 13=i:21"));
            assertEquals("recv 65 0=\"20\" 0=\"300\" 0=\"77\" 1=0x03ed 2=0x00", app.sent("recv 65 0=\"20\""));
            app.until("popup closed", () -> !popupShown(app));

            // The fragment is built directly and never attached, with its confirmation given by
            // hand for order "78" and price codes 20 and 21.
            AuctionConfirmationFragment ready = new AuctionConfirmationFragment();
            ready.setConfirmation(new AuctionConfirmation("78", "", "78", new RequestData(20, "300"), new RequestData(21, "350"), null, null, 1));
            ready.sendReady();
            ready.confirmDeal();
            // confirmDeal answers with the second price, code 21 with "350", under 0x03ee.
            assertEquals("recv 65 0=\"21\" 0=\"350\" 0=\"78\" 1=0x03ee 2=0x00", app.sent("recv 65 0=\"21\""));
            app.idle(300);
            // After 300 ms no 0x03ed line for order "78" has been logged, so only the 0x03ee
            // confirmation went out for it.
            assertFalse(app.server.log().stream().anyMatch(l -> l.endsWith("\"78\" 1=0x03ed 2=0x00")));
        }
    }

    @Test
    public void clientSignatureSendsItsAnswerForTheOrder() throws Exception {
        try (AppHarness app = connected()) {
            // What Taxometer posts as the completion alert (order command 31)
            MessageBus.post(new BusMessage(66, new OrderEvent("501")));
            app.until("sign popup", () -> app.activity.findViewById(R.id.sign_positive) != null);
            click(app, R.id.sign_positive);
            // sign_positive answers 0x0001 and sign_negative 0xffff, each followed by the order
            // id; the second sent() filters on 0xffff to skip the first line.
            assertEquals("recv 67 0=0x0001 1=\"501\"", app.sent("recv 67 "));
            click(app, R.id.sign_negative);
            assertEquals("recv 67 0=0xffff 1=\"501\"", app.sent("recv 67 0=0xffff"));
        }
    }
}
