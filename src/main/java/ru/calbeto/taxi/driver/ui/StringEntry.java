/*
 * Text field that keeps a public maxLength beside its String value.
 */
package ru.calbeto.taxi.driver.ui;

public class StringEntry extends FieldEntry {
    public int maxLength;

    public StringEntry(int id, byte type, String title, String value, int maxLength) {
        super(id, type, title, value);
        this.maxLength = maxLength;
    }
}
