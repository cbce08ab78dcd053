/*
 * Holds one form input; only its text value can change after construction. The static helpers
 * convert form values to and from text. Booleans are written as "1" or "0". Dates go through
 * SimpleDateFormat with the given format, or dd.MM.yyyy when the format is null.
 */
package ru.calbeto.taxi.driver.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.calbeto.taxi.driver.fields.FieldType;

/**
 * One input of a registration form: sent as key:value, shown with its title; dates are kept as
 * text in the item's date format.
 */
public class FieldItem {
    static final String DEFAULT_DATE_FORMAT = "dd.MM.yyyy";

    private final String key;
    private final String title;
    private final FieldType type;
    private final boolean required;
    private final String dateFormat;
    private String value;

    public FieldItem(String key, String title, FieldType type, boolean required, String dateFormat, String value) {
        this.key = key;
        this.title = title;
        this.type = type;
        this.required = required;
        this.dateFormat = dateFormat;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public FieldType getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static String formatBoolean(boolean value) {
        return value ? "1" : "0";
    }

    public static boolean parseBoolean(String value) {
        // Accepts "1" or "true" in any letter case; null and every other text give false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static String formatDate(int year, int month, int day, String format) {
        Calendar date = Calendar.getInstance();
        // clear drops the current time of day and any leftover fields. month is zero-based as in
        // Calendar, so month 0, day 5 formats as 05.01 followed by the year.
        date.clear();
        date.set(year, month, day);
        // Locale.US keeps the digits Latin whatever the device locale is.
        return new SimpleDateFormat(format != null ? format : DEFAULT_DATE_FORMAT, Locale.US).format(date.getTime());
    }

    /**
     * Today when the text does not match the format.
     */
    public static Calendar parseDate(String value, String format) {
        Calendar date = Calendar.getInstance();
        try {
            // Parsing is lenient by default, so a day such as 32.01 rolls over into February
            // instead of failing. With the default format the time part becomes midnight.
            date.setTime(new SimpleDateFormat(format != null ? format : DEFAULT_DATE_FORMAT, Locale.US).parse(value));
        } catch (ParseException e) {
            // keeps today
        }
        return date;
    }
}
