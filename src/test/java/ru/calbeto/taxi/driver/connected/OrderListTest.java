package ru.calbeto.taxi.driver.connected;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import static org.junit.Assert.*;

/** The order list of a state screen (32/17, entries 4): a row per order (its address, and in a counting list (flags 1) its minutes as a duration;
 * the client name is the row key), lowest status first, newest first among equals. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    @Test
    public void rowsShowSortedByStatus() throws Exception {
        try (AppHarness app = OfferPopupsTest.connected()) {
            app.server.send("32 255=b:3 0=i:17 5=s:Заказы 21=b:1"
                    + " 4=s:Петров,i:2,i:500,i:0,s:Мира%201,s:"
                    + " 4=s:Иванов,i:1,i:350,i:0,s:Ленина%205,s:"
                    + " 4=s:Сидоров,i:1,i:420,i:0,s:Гагарина%203,s:");
            app.shows("Мира 1");
            List<String> texts = app.texts();
            assertTrue(texts.toString(), texts.indexOf("Гагарина 3") < texts.indexOf("Ленина 5")
                    && texts.indexOf("Ленина 5") < texts.indexOf("Мира 1") && texts.indexOf("Гагарина 3") >= 0);
            View row = (View) AppHarness.find(app.activity.getWindow().getDecorView(), "Мира 1").getParent();
            assertEquals("8:20", ((TextView) row.findViewById(R.id.text_tag)).getText().toString());
        }
    }

    /** 60 changes rows of the list on screen (flags 0 add, 1 remove, 2 new address and status), 28 replaces the whole list. */
    @Test
    public void listPacketsUpdateTheListOnScreen() throws Exception {
        try (AppHarness app = OfferPopupsTest.connected()) {
            app.server.send("32 255=b:3 0=i:17 5=s:Заказы"
                    + " 4=s:Петров,i:2,i:500,i:0,s:Мира%201,s:"
                    + " 4=s:Иванов,i:1,i:350,i:0,s:Ленина%205,s:"
                    + " 4=s:Сидоров,i:3,i:420,i:0,s:Гагарина%203,s:");
            app.shows("Мира 1");
            // the added order goes by its status among the rows on screen (status 2 before 3)
            app.server.send("60 0=b:1,s:Петров,i:2,i:500,i:0,s:Мира%201,s:"
                    + " 0=b:0,s:Козлов,i:2,i:300,i:0,s:Садовая%207,s:"
                    + " 0=b:2,s:Иванов,i:1,i:350,i:0,s:Ленина%209,s:");
            app.shows("Садовая 7");
            app.shows("Ленина 9");
            List<String> texts = app.texts();
            assertTrue(texts.toString(), !texts.contains("Мира 1") && !texts.contains("Ленина 5")
                    && texts.indexOf("Ленина 9") < texts.indexOf("Садовая 7") && texts.indexOf("Садовая 7") < texts.indexOf("Гагарина 3"));
            // a new status moves the row to its place, once
            app.server.send("60 0=b:2,s:Сидоров,i:1,i:420,i:0,s:Гагарина%204,s:");
            app.shows("Гагарина 4");
            texts = app.texts();
            assertTrue(texts.toString(), texts.indexOf("Гагарина 4") == texts.lastIndexOf("Гагарина 4")
                    && texts.indexOf("Гагарина 4") < texts.indexOf("Ленина 9"));
            app.server.send("28 0=s:Орлов,i:3,i:700,i:0,s:Лесная%202,s: 0=s:Белов,i:1,i:200,i:0,s:Полевая%204,s:");
            app.shows("Лесная 2");
            texts = app.texts();
            assertTrue(texts.toString(), !texts.contains("Садовая 7") && texts.indexOf("Полевая 4") >= 0
                    && texts.indexOf("Полевая 4") < texts.indexOf("Лесная 2"));
        }
    }

    /** Two hidden counters (10, state 3) get a view each; a row's marked-up address (a template) changed by 60 shows its new text. */
    @Test
    public void hiddenCountersAndTemplatedRowUpdate() throws Exception {
        try (AppHarness app = OfferPopupsTest.connected()) {
            String hidden = " 10=b:0,l:0,b:3,b:0,b:0,b:0,b:0,s:A,s:a";
            app.server.send("32 255=b:3 0=i:17 5=s:Заказы" + hidden + hidden + " 4=s:Петров,i:2,i:500,i:0,s:%3Cb%3EМира%201%3C/b%3E,s:");
            app.shows("Мира 1");
            ViewGroup list = app.activity.findViewById(R.id.cl_lv_content);
            Set<View> rows = new HashSet<>();
            for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
            assertEquals(3, rows.size());
            app.server.send("60 0=b:2,s:Петров,i:2,i:500,i:0,s:%3Cb%3EМира%202%3C/b%3E,s:");
            app.shows("Мира 2");
        }
    }

    /** A sticky list (19) keeps its primary command (6) when a late row (minutes below 0) drops the secondary ones (7) but their first. */
    @Test
    public void stickyListKeepsThePrimaryCommandOfALateRow() throws Exception {
        try (AppHarness app = OfferPopupsTest.connected()) {
            app.server.send("32 255=b:3 0=i:17 5=s:Заказы 19=z:1 6=x:65 7=x:6667 8=b:101,x:43616c6c 8=b:102,x:44726f70 8=b:103,x:4c617465"
                    + " 4=s:Петров,i:2,i:-1,i:0,s:Мира%201,s:");
            ConnectedFragmentTest.tap(app, "Мира 1");
            Dialog dialog = ShadowDialog.getLatestDialog();
            List<String> texts = dialog == null ? null : AppHarness.texts(dialog.getWindow().getDecorView());
            assertTrue(String.valueOf(texts), texts != null && texts.contains("Call") && texts.contains("Drop") && !texts.contains("Late"));
        }
    }
}
