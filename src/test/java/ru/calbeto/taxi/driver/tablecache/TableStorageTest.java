/*
 * Tests TableStorage's cache of server tables. A missing table is requested once through the
 * listener, and a saved table is kept in a database and survives a new storage instance. A
 * different hash drops the kept copy, and a read racing a save does not leave the table empty. The
 * listener only records requested ids and loaded contents.
 */
package ru.calbeto.taxi.driver.tablecache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TableStorageTest {
    final List<Integer> asked = new ArrayList<>();
    final List<OptionGroup> loaded = new ArrayList<>();
    final TableListener listener = new TableListener() {
        public void requestLoad(int idTable) { asked.add(idTable); }
        public void onContentLoaded(OptionGroup content) { loaded.add(content); }
        public void onRowLoaded(CommandResult row) { }
    };

    /**
     * One-row table for saveTable; its data field holds the text the tests check.
     */
    static Vector rows(int table, String data) {
        return new Vector(Arrays.asList(new CommandResult(table, "1", data, (byte) 0, 5, 3, "-")));
    }

    @Test
    public void tablesAreAskedOnceKeptInTheDatabaseAndServed() {
        TableStorage.init(RuntimeEnvironment.getApplication(), listener);
        TableStorage storage = TableStorage.getInstance();
        // Two reads of a table not yet held both return null, but the table is asked for only
        // once.
        assertNull(storage.getTableContent(75, 0, false, false));
        assertNull(storage.getTableContent(75, 0, false, false));
        assertEquals(Arrays.asList(75), asked);

        assertTrue(storage.saveTable(75, 9, "areas", rows(75, "Центр")));
        assertEquals(1, loaded.size());
        assertEquals("Центр", ((CommandResult) loaded.get(0).items.get(0)).data);
        // an unasked table is kept without telling the screens
        assertTrue(storage.saveTable(1, 1, "names", rows(1, "Вокзал")));
        assertEquals(1, loaded.size());

        // a new storage over the same database serves them without asking
        TableStorage.init(RuntimeEnvironment.getApplication(), listener);
        // init replaces the singleton, and the old instance's database must be closed. Reading
        // through the new instance still counts as a content load, so loaded grows to 2 without a
        // new request.
        assertFalse("the replaced storage's database is closed", storage.database.isOpen());
        storage = TableStorage.getInstance();
        OptionGroup areas = storage.getTableContent(75, 9, true, false);
        assertEquals("Центр", ((CommandResult) areas.items.get(0)).data);
        assertEquals(2, loaded.size());
        assertEquals("Вокзал", storage.getRowByName(1, "1").data);
        assertEquals(Arrays.asList(75), asked);

        // another hash drops the kept copy and asks again
        assertNull(storage.getTableContent(75, 8, true, true));
        assertFalse(storage.hasTable(75));
        assertEquals(Arrays.asList(75, 75), asked);
    }

    @Test
    public void aReadOnAnotherThreadDuringASaveDoesNotKeepTheTableEmpty() throws Exception {
        // Hooks deleteTable so that, when the save deletes the old copy, getContent runs on
        // another thread and is waited for up to 500 ms. After the save, the table must still hold
        // its one row.
        TableStorage storage = new TableStorage(RuntimeEnvironment.getApplication(), listener) {
            @Override
            public void deleteTable(int id) {
                super.deleteTable(id);
                Thread reader = new Thread(() -> getContent(id));
                reader.start();
                try { reader.join(500); } catch (InterruptedException e) { }
            }
        };
        assertTrue(storage.saveTable(75, 9, "areas", rows(75, "Центр")));
        assertEquals(1, storage.getContent(75).items.size());
    }
}
