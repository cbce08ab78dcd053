/*
 * Runnable that forwards the enabled flag captured at construction to the service's sendAlarm,
 * catching any exception and logging it through ErrorLogger rather than letting it leave run.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.taxi.driver.media.ErrorLogger;

/**
 * Задача отправки сигнала тревоги.
 */
class SendAlarmTask implements Runnable {

    private final TaxiService service;
    private final boolean enabled;

    SendAlarmTask(TaxiService service, boolean enabled) {
        this.service = service;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        try {
            service.sendAlarm(enabled);
        } catch (Exception e) {
            ErrorLogger.log("Ошибка при отправке сигнала \"Тревога\"", e);
        }
    }
}
