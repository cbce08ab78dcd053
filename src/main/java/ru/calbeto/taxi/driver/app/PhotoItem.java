package ru.calbeto.taxi.driver.app;

/**
 * One photo the inspection asks for: its place in the list, its code and the prompt title.
 */
class PhotoItem {
    final PhotoInspection processor;
    int index;
    int code;
    String title;

    PhotoItem(PhotoInspection processor, int index, int code, String title) {
        this.processor = processor;
        this.index = index;
        this.code = code;
        this.title = title;
    }
}
