package ru.calbeto.taxi.driver.app;

/**
 * The server connection as TerminalMonitor sees it: its state, (re)connecting, sending the GPS
 * data, and switching the day (zone one) and night (zone two) modes.
 */
public interface TerminalConnection {
    boolean isConnected();

    boolean isConnecting();

    void connect();

    void disconnect();

    void sendGpsData();

    void switchToZoneOne();

    void switchToZoneTwo();
}
