package ru.calbeto.taxi.driver.app;

/**
 * One captured inspection photo: its saved file and the state of its upload.
 */
class PhotoEntry {
    final PhotoInspection processor;
    String path;
    long requestId = 0L;
    boolean uploaded = false;
    boolean failed = false;

    PhotoEntry(PhotoInspection processor, String path) {
        this.processor = processor;
        this.path = path;
    }
}
