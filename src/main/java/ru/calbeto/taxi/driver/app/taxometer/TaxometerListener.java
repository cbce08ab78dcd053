package ru.calbeto.taxi.driver.app.taxometer;

/**
 * Taxometer callbacks. In onSegmentSaved, idle time and distance arrive as long and travel time as
 * double.
 */
public interface TaxometerListener {
    void onFinished();
    void onStateChanged(int state);
    void onZoneUpdated(String zoneName, double dist, double travelTimeMs);
    void onSegmentSaved(String zoneName, String zoneType,
                               double travelTimeMs, int timeStep, int freeMinutes,
                               long idleTimeMs, int idleStep, int freeTime,
                               long dist);
    void onModeChanged(int mode);
}
