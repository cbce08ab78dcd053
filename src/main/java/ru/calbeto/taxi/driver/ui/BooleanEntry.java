/*
 * Field entry whose value is the given flag, boxed as a Boolean.
 */
package ru.calbeto.taxi.driver.ui;

public class BooleanEntry extends FieldEntry {

    public BooleanEntry(int id, byte type, String title, boolean value) {
        super(id, type, title, Boolean.valueOf(value));
    }
}
