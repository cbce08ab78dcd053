/*
 * Runnable for the alarm confirmation step that drives the service's update state: when disabled
 * it resets the state to 0, and when enabled it sets state and step to 2 and may show a message.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.taxi.driver.FeatureFlags;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.media.Logger;

/**
 * Задача вибрации/мигания экраном (подтверждение сигнала "Тревога").
 */
class AlarmTask implements Runnable {

    private final TaxiService service;
    private final boolean enabled;

    AlarmTask(TaxiService service, boolean enabled) {
        this.service = service;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        try {
            if (!enabled) {
                service.setUpdateState(0);
                return;
            }

            service.setUpdateState(2);
            // Settings are fetched after the state is set but before the step is set, so a failure
            // here leaves the state at 2 without the step; the exception is only logged.
            FeatureFlags config = ServerConfig.getInstance().getSettings(service);
            service.setUpdateStep(2);

            if (config.isEnabled(136)) {
                service.showUpdateMessage(1, "");
            }

        } catch (Exception e) {
            Logger.warn("Ошибка в процессе вибрации/мигания (подтверждение сигнала \"Тревога\")", e);
        }
    }
}
