/*
 * Drives the connected screen through AppHarness, which plays a scripted server, and checks both
 * the packets the app sends back and the views it builds. tap() finds a view by its text, walks up
 * to something clickable and clicks it. When the text sits in an AdapterView row, it uses
 * performItemClick so that list listeners fire. The tests cover the status and menu tabs sending a
 * command once, and the districts grid paging through table 75 and highlighting the district from
 * packet 64. They also cover list rows filled from server tables 50 and 51. Each test closes its
 * harness through try-with-resources.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import static java.util.Arrays.asList;
import static ru.calbeto.taxi.driver.AppHarness.find;
import static ru.calbeto.taxi.driver.AppHarness.texts;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConnectedFragmentTest {
    /** Waiting screen, commands 20 "Занят", 21 "Обед". */
    static final String SCREEN = "on 1 32 255=b:3 0=i:17 5=s:Свободен 6=x:1415 8=b:20,x:d097d0b0d0bdd18fd182 8=b:21,x:d09ed0b1d0b5d0b4";

    static void tap(AppHarness app, String text) throws Exception {
        tap(app, app.activity.getWindow().getDecorView(), text);
    }

    /** Waits for the view showing text under root and taps it (a list or grid row through its list). */
    public static void tap(AppHarness app, View root, String text) throws Exception {
        // Waits until the text appears, so a tap never races the screen being built.
        app.until("\"" + text + "\" shown", () -> find(root, text) != null);
        View view = find(root, text);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        // Rows of a list or grid are clicked through the list, with their position and id, because
        // item listeners sit on the AdapterView and a plain performClick on the row would not
        // reach them.
        if (view.getParent() instanceof AdapterView) {
            AdapterView list = (AdapterView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // Lets the work posted by the click run before the caller checks results.
        app.idle(100);
    }

    @Test
    public void statusPageAndMenuTabSendCommandsOnceAndKeepTheTab() throws Exception {
        try (AppHarness app = new AppHarness("driver", SCREEN)) {
            app.shows("Занят");
            assertTrue(app.texts().containsAll(asList("Статус", "Районы", "Меню", "Обед")));
            tap(app, "Занят");
            // 0x14 is 20, the "Занят" command.
            app.sent("recv 58 0=0x14");
            // A second tap on the same button; after 300 ms the log must still hold that packet
            // exactly once.
            tap(app, "Занят");
            app.idle(300);
            assertEquals(1, java.util.Collections.frequency(app.server.log(), "recv 58 0=0x14"));

            // the menu tab: the same commands in the paged grid
            tap(app, "Меню");
            // The menu tab hides the status page (tab1) before its grid is tapped; the packet sent
            // after is 0x15 = 21, the "Обед" command.
            app.until("status page hidden", () -> !app.activity.findViewById(R.id.tab1).isShown());
            tap(app, "Обед");
            app.sent("recv 58 0=0x15");

            // the kept screen of a re-created window (e.g. a theme change) stays on its last tab
            app.controller.recreate();
            // The recreated activity has a new decor view; the loop below polls up to 100 × 50 ms
            // = 5 s for tab3 to show with its grid.
            View again = app.controller.get().getWindow().getDecorView();
            for (int i = 0; i < 100 && !(again.findViewById(R.id.tab3).isShown() && find(again, "Обед") != null); i++) app.idle(50);
            assertTrue(texts(again).toString(),
                    again.findViewById(R.id.tab3).isShown() && !again.findViewById(R.id.tab1).isShown() && find(again, "Обед") != null);
        }
    }

    @Test
    public void areasTabPagesAndSendsTheTappedDistrict() throws Exception {
        // table 1: district names; table 75: ten districts, more than one 3x3 page
        StringBuilder names = new StringBuilder("17 2=h:1,i:1,s:names");
        StringBuilder areas = new StringBuilder("17 2=h:75,i:1,s:areas");
        for (int i = 1; i <= 10; i++) {
            names.append(" 1=h:").append(i).append(",s:").append(i).append(",b:0,i:0,i:0,s:").append(i == 1 ? "Центр" : "Zone" + i).append(",s:-");
            areas.append(" 1=h:").append(i).append(",s:").append(i).append(",b:0,i:").append(i).append(",i:3,s:x,s:").append(i).append("%20cars");
        }
        try (AppHarness app = new AppHarness("driver", SCREEN)) {
            app.shows("Занят");
            // The request for table 75: 0x4b is 75.
            app.sent("recv 34 0=0x0000004b");
            app.server.send(names.toString());
            app.server.send(areas.toString());
            tap(app, "Районы");
            app.shows("Центр");
            // With nine cells a page, rows 1 to 9 fill the first page, so "9 cars" is shown and
            // Zone10 is not.
            app.shows("9 cars");
            assertNull(find(app.activity.getWindow().getDecorView(), "Zone10"));
            View next = app.activity.findViewById(R.id.areas_button_right);
            assertTrue(next.isShown() && next.isEnabled());
            // The right button moves to the second page, which holds only Zone10; the left button
            // returns to the first.
            next.performClick();
            app.shows("Zone10");
            assertNull(find(app.activity.getWindow().getDecorView(), "Центр"));
            app.activity.findViewById(R.id.areas_button_left).performClick();
            tap(app, "Центр");
            // Tapping district 1 sends its id as a quoted string.
            app.sent("recv 65 0=\"1\"");
        }
    }

    /** The background colour of the grid cell showing text (0 when it has none). */
    static int cellColor(AppHarness app, String text) {
        // Climbs to the grid cell, the direct child of the AdapterView, because the background is
        // read from the cell, not from the text view.
        View view = find(app.activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        return view.getBackground() instanceof android.graphics.drawable.ColorDrawable
                ? ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor() : 0;
    }

    @Test
    public void areasGridHighlightsTheDistrictFromTheDriverState() throws Exception {
        try (AppHarness app = new AppHarness("driver", SCREEN)) {
            app.shows("Занят");
            app.sent("recv 34 0=0x0000004b");
            app.server.send("17 2=h:75,i:1,s:areas 1=h:1,s:1,b:0,i:0,i:3,s:x,s:one 1=h:2,s:2,b:0,i:0,i:3,s:x,s:two");
            tap(app, "Районы");
            app.shows("two");
            // With no current district set yet, both filled cells share one colour.
            assertEquals(cellColor(app, "one"), cellColor(app, "two"));
            // the seven blank cells of the page are views of their own
            android.view.ViewGroup grid = app.activity.findViewById(R.id.areas_items);
            // A HashSet of the children counts distinct views: 2 filled plus 7 blank cells give 9.
            java.util.Set<View> cells = new java.util.HashSet<>();
            for (int i = 0; i < grid.getChildCount(); i++) cells.add(grid.getChildAt(i));
            assertEquals(9, cells.size());
            // packet 64, field 14: the driver's current district
            app.server.send("64 14=h:2");
            // Polled until the colour changes, since the packet is handled asynchronously.
            app.until("district 2 highlighted", () -> cellColor(app, "two") != 0 && cellColor(app, "two") != cellColor(app, "one"));
            assertEquals(2, ru.calbeto.taxi.driver.service.ServiceAccessor.getInstance().getCurrentDistrict());
        }
    }

    @Test
    public void liveValuesFromServerTables() throws Exception {
        // two parts of table 50 side by side (rows 0 and 5) and one row of table 51 ("7"), filled in when the tables
        // arrive: both parts give way to table 50's row, which comes once
        try (AppHarness app = new AppHarness("driver", "on 1 32 255=b:3 0=i:17 5=s:Свободен 14=h:50,i:0 14=h:50,i:5 15=h:51,s:7,b:0,i:0,s:al")) {
            // 0x32 and 0x33 are the requests for tables 50 and 51.
            app.sent("recv 34 0=0x00000032");
            app.server.send("17 2=h:50,i:1,s:t 1=h:0,s:1,b:0,i:0,i:0,s:Строка%20таблицы,s:-");
            app.shows("Строка таблицы");
            app.sent("recv 34 0=0x00000033");
            app.server.send("17 2=h:51,i:1,s:t 1=h:0,s:7,b:0,i:0,i:0,s:Значение%207,s:-");
            app.shows("Значение 7");
            // Two list rows: one for table 50, its two parts merged, and one for table 51.
            assertEquals(2, ((android.widget.ListView) app.activity.findViewById(R.id.cl_lv_content)).getAdapter().getCount());
        }
    }
}
