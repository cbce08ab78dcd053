package ru.calbeto.location;

/**
 * Receives the position fixes of GpsTracker.
 */
public interface EventListener {
    void onPositionChanged(boolean fromHistory, double latitude, double longitude, double speed, long time, int bearing);
}
