/*
 * Integer field that carries public min and max bounds beside its boxed Integer value.
 */
package ru.calbeto.taxi.driver.ui;

public class RangeEntry extends FieldEntry {
    public int min;
    public int max;

    public RangeEntry(int id, byte type, String title, int min, int max, int value) {
        super(id, type, title, Integer.valueOf(value));
        this.min = min;
        this.max = max;
    }
}
