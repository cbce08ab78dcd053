package ru.calbeto.location;

/**
 * Told of the GPS state: 0 off, 1 on without a fix, 2 fix acquired.
 */
public interface GpsStateObserver {
    void onStateChanged(int state);
}
