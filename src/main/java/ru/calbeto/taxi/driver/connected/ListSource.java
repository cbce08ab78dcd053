/*
 * Declares two operations: getItems returns a Vector of items, and logCommand accepts a MenuEntry.
 */
package ru.calbeto.taxi.driver.connected;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.MenuEntry;

public interface ListSource
{
    void logCommand(MenuEntry params);

    public Vector getItems();
}
