package ru.calbeto.taxi.driver.media;

/**
 * Shows the notice of an event to the driver.
 */
public interface SignalCallback {
    void onNotice(int event, String caption);
}
