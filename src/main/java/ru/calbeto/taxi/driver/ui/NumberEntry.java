/*
 * Numeric field whose value is a boxed Integer or Double; the constructor picks which, and string
 * input is parsed to match it.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * Integer (type 0) or decimal (type 1) field. Text typed in is parsed back to the number.
 */
public class NumberEntry extends FieldEntry {

    public NumberEntry(int id, byte type, String title, int value) {
        super(id, type, title, Integer.valueOf(value));
    }

    public NumberEntry(int id, byte type, String title, double value) {
        super(id, type, title, Double.valueOf(value));
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                // Parses into the kind the field holds now: with Integer 5, " 12 " becomes Integer
                // 12, while "1.5" throws and is caught below.
                super.setValue(this.value instanceof Integer ? (Object) Integer.valueOf(text) : (Object) Double.valueOf(text));
            } catch (NumberFormatException e) {
                // A failed parse stores the trimmed text itself, so the value is then a String.
                super.setValue(text);
            }
        } else {
            super.setValue(value);
        }
    }
}
