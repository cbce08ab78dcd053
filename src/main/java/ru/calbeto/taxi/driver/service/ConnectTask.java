/*
 * Runnable that asks the service to reconnect; any exception is caught and logged as a warning
 * instead of propagating out of run.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.taxi.driver.media.Logger;

class ConnectTask implements Runnable {

    private final TaxiService service;

    ConnectTask(TaxiService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.reconnect();
        } catch (Exception e) {
            Logger.warn("Подключиться не удалось", e);
        }
    }
}
