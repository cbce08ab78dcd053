/*
 * Panel that passes every constructor argument unchanged to CustomizableContentPanel and differs
 * only in its fixed view type.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Panel of the driver-info page (view type 5).
 */
public class ScreenDialog extends CustomizableContentPanel {

    public ScreenDialog(boolean expandable, int type, String title, Vector items, Vector primaryIds, int defaultId, Vector secondaryIds, Hashtable labelOverrides,
                        String label, int level, short requestId, int requestParam, short cancelId, int cancelParam, boolean sticky, boolean pinnable, byte flags) {
        super(expandable, type, title, items, primaryIds, defaultId, secondaryIds, labelOverrides, label, level, requestId, requestParam, cancelId, cancelParam, sticky, pinnable, flags);
        // Assigned after the superclass constructor has run, so any viewType set during that
        // construction is replaced and this panel always uses view type 5.
        viewType = 5;
    }
}
