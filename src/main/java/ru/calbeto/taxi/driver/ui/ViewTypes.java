package ru.calbeto.taxi.driver.ui;

/**
 * The row kinds an ItemExtra may report as its view type.
 */
public class ViewTypes {
    public static final int TEXT = 0;

    public static int count() {
        return 1;
    }
}
