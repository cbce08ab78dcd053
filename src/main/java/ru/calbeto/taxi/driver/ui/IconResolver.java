package ru.calbeto.taxi.driver.ui;

/**
 * Gives the drawable of a command (0 when it has none).
 */
public interface IconResolver {
    int iconForCode(int code);

    int iconForItem(MenuEntry item);
}
