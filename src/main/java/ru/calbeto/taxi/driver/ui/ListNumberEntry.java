package ru.calbeto.taxi.driver.ui;

/**
 * Number chosen from a list: the selected index and its value.
 */
public class ListNumberEntry extends NumberEntry {
    public int selection;

    public ListNumberEntry(int id, byte type, String title, int selection, double value) {
        super(id, type, title, value);
        this.selection = selection;
    }
}
