package ru.calbeto.taxi.driver.ui;

/**
 * String chosen from a list: the selected index and its text.
 */
public class ListStringEntry extends FieldEntry {
    public int selection;

    public ListStringEntry(int id, byte type, String title, int selection, String value) {
        super(id, type, title, value);
        this.selection = selection;
    }
}
