/*
 * Runnable that makes the service notify its connection listeners; an exception thrown while
 * notifying is caught and logged as a warning, not propagated out of run.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.taxi.driver.media.ErrorLogger;

class ConnectionStateTask implements Runnable {

    private final TaxiService service;

    ConnectionStateTask(TaxiService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.notifyConnectionListeners();
        } catch (Exception e) {
            ErrorLogger.logWarning("Ошибка при уведомлении об изменении состояния подключения", e);
        }
    }
}
