/*
 * Formats an int as decimal text, showing zero as "Unknown".
 */
package ru.calbeto.observer;

public class ValueFormatter {
    public static String toLabel(int value) {
        return value != 0 ? "" + value : "Unknown";
    }
}
