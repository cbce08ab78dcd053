/*
 * Runnable that captures one position fix at construction, including coordinates, accuracy, time,
 * source and whether it comes from history, and later passes it unchanged to the service's
 * sendLocation; exceptions are only logged.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.taxi.driver.media.Logger;

/**
 * Задача отправки позиции.
 */
class SendLocationTask implements Runnable {

    private final TaxiService service;
    private final boolean fromHistory;
    private final double latitude;
    private final double longitude;
    private final double accuracy;
    private final long time;
    private final int source;

    /**
     * No validation happens here, so NaN or out-of-range coordinates reach sendLocation as given.
     */
    SendLocationTask(TaxiService service, boolean fromHistory,
                    double latitude, double longitude, double accuracy,
                    long time, int source) {
        this.service = service;
        this.fromHistory = fromHistory;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            service.sendLocation(fromHistory, latitude, longitude, accuracy, time, source);
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
