package ru.calbeto.taxi.driver.app;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.ListItem;

/**
 * Rows of the inspection summary: the number of photos taken, then the status line (item 1)
 * that StatusUpdate rewrites.
 */
class SummaryRows extends Vector {
    final PhotoInspection processor;

    SummaryRows(PhotoInspection processor) {
        this.processor = processor;
        addElement(new ListItem("photos", "\u0424\u043e\u0442\u043e: " + processor.photos.size()));
        addElement(new ListItem(StatusUpdate.KEY, ""));
    }
}
