/*
 * Keeps the rows of one server table in insertion order and finds them by row id.
 */
package ru.calbeto.taxi.driver.tablecache;

import java.util.Vector;

/**
 * Содержимое таблицы сервера.
 */
public class OptionGroup {
    public int id;
    public Vector items = new Vector();

    public OptionGroup(int id) {
        this.id = id;
    }

    public void addRow(int idTable, String rowId, String data, byte rowHash, int tag1, int tag2, String description) {
        items.addElement(new CommandResult(idTable, rowId, data, rowHash, tag1, tag2, description));
    }

    public CommandResult getRow(String name) {
        // A linear search returns the first match, so a duplicate id hides later rows. Rows with a
        // null id are skipped, and a null name finds nothing.
        for (int i = 0; i < items.size(); i++) {
            CommandResult row = (CommandResult) items.elementAt(i);
            if (row.rowId != null && row.rowId.equals(name)) {
                return row;
            }
        }
        return null;
    }
}
