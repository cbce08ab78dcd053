package ru.calbeto.taxi.driver.app.taxometer;

/**
 * Taxometer callbacks. onSegmentSaved gives the order's current zone totals (metres, time and idle
 * ms), the time of the save, the segment type, the type before idle and the segment start.
 */
public interface TaxometerListener {
    void onRecalculated();
    void onStateChanged(int state);
    void onZoneUpdated(String zoneName, double latitude, double longitude);
    void onSegmentSaved(String orderId, String zoneName,
                               double distanceMeters, int timeMs, int idleMs,
                               long infoTimestamp, int segmentType, int typeBeforeIdle,
                               long startTime);
    void onModeChanged(int mode);
}
