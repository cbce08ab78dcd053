package ru.calbeto.taxi.driver.app;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.OrderData;

/**
 * Update of the summary's status line: replaces the title of the row keyed KEY, keeping its
 * place (flags 2, status -1).
 */
class StatusUpdate extends Vector {
    static final String KEY = "status";
    final PhotoInspection processor;

    StatusUpdate(PhotoInspection processor, String message) {
        this.processor = processor;
        addElement(new OrderData(KEY, message, -1, (byte) 2, 0, 0, "", 0));
    }
}
