package ru.calbeto.taxi.driver.connected;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.calbeto.taxi.driver.AppHarness;

import static org.junit.Assert.*;

/** The order list of a state screen (32/17, entries 4): a row per order (its address; the client name is the row key), lowest status first, newest first among equals. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    @Test
    public void rowsShowSortedByStatus() throws Exception {
        try (AppHarness app = OfferPopupsTest.connected()) {
            app.server.send("32 255=b:3 0=i:17 5=s:Заказы"
                    + " 4=s:Петров,i:2,i:500,i:0,s:Мира%201,s:"
                    + " 4=s:Иванов,i:1,i:350,i:0,s:Ленина%205,s:"
                    + " 4=s:Сидоров,i:1,i:420,i:0,s:Гагарина%203,s:");
            app.shows("Мира 1");
            List<String> texts = app.texts();
            assertTrue(texts.toString(), texts.indexOf("Гагарина 3") < texts.indexOf("Ленина 5")
                    && texts.indexOf("Ленина 5") < texts.indexOf("Мира 1") && texts.indexOf("Гагарина 3") >= 0);
        }
    }
}
