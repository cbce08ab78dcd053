/*
 * Wraps a DetailedPanel so that closing it reports back to the owning PhotoInspection. Every panel
 * argument passes unchanged to the superclass constructor.
 */
package ru.calbeto.taxi.driver.app;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.taxi.driver.ui.DetailedPanel;

/**
 * Summary dialog of a photo inspection. Closing it ends the inspection.
 */
class InspectionDialog extends DetailedPanel {
    /**
     * Owning inspection, told when this dialog closes.
     */
    final PhotoInspection processor;

    InspectionDialog(PhotoInspection processor, boolean expandable, int type, String title, Vector items, Vector source,
                     Vector primaryIds, int defaultId, Vector secondaryIds, Hashtable labelOverrides, String label, int level,
                     short requestId, int requestParam, short cancelId, int cancelParam, boolean sticky, boolean pinnable, byte flags) {
        super(expandable, type, title, items, source, primaryIds, defaultId, secondaryIds, labelOverrides, label, level,
                requestId, requestParam, cancelId, cancelParam, sticky, pinnable, flags);
        this.processor = processor;
    }

    @Override
    public void close() {
        // The panel closes first, so onDialogClosed runs only after the superclass close has
        // finished; passing this lets the processor tell which dialog closed.
        super.close();
        processor.onDialogClosed(this);
    }
}
