/*
 * Callback that receives the CustomizableContentPanel on which the driver acted.
 */
package ru.calbeto.taxi.driver.ui;

public interface PanelListener {
    void onPanelAction(CustomizableContentPanel panel);
}
