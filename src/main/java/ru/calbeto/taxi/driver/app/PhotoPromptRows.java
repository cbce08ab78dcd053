package ru.calbeto.taxi.driver.app;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.ListItem;

/**
 * Row of a photo prompt: the photo to take, keyed by its code.
 */
class PhotoPromptRows extends Vector {
    final PhotoInspection processor;

    PhotoPromptRows(PhotoInspection processor, PhotoItem photo) {
        this.processor = processor;
        addElement(new ListItem(String.valueOf(photo.code), photo.title));
    }
}
