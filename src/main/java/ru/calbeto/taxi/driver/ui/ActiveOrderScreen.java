package ru.calbeto.taxi.driver.ui;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Panel shown as a paged grid (view type 2); with list type 2 its items are the area values.
 */
public class ActiveOrderScreen extends CustomizableContentPanel {

    public ActiveOrderScreen(boolean expandable, int type, String title, Vector items, Vector primaryIds, int defaultId, Vector secondaryIds, Hashtable labelOverrides,
                             String label, int level, short requestId, int requestParam, short cancelId, int cancelParam, boolean sticky, boolean pinnable, byte flags) {
        super(expandable, type, title, items, primaryIds, defaultId, secondaryIds, labelOverrides, label, level, requestId, requestParam, cancelId, cancelParam, sticky, pinnable, flags);
        viewType = 2;
    }
}
