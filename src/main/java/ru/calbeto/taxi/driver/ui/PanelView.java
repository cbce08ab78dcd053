package ru.calbeto.taxi.driver.ui;

/**
 * Standard messages panel (view type 5): its rows come from the request table, the cancel table
 * gives its commands; the callback gets the driver's actions.
 */
public class PanelView extends CustomizableContentPanel {

    public PanelView(String title, PanelListener callback, short requestId, int requestParam, short cancelId, int cancelParam) {
        super(false, -1, title, null, null, 0, null, null, "", 0, requestId, requestParam, cancelId, cancelParam, false, false, (byte) 0);
        viewType = 5;
        setListener(callback);
    }
}
