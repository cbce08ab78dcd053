/*
 * Timer listener that shows the update-failed error string through the service every 60 seconds
 * and never reports itself finished; a failure while showing the error is logged, not rethrown.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.messages.DataChangeListener;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

/**
 * Монитор загрузки обновления.
 * Раз в минуту показывает сообщение о неудачном обновлении.
 */
class UpdateMonitor implements DataChangeListener {

    private final TaxiService service;
    public boolean cancelled;

    UpdateMonitor(TaxiService service) {
        this.service = service;
        this.cancelled = false;
    }

    @Override
    public void onTimer() {
        try {
            // The error text is looked up from the app's string resources on every tick.
            service.showError(service.getString(R.string.updating_fail));
        } catch (Exception e) {
            ErrorLogger.log("Ошибка при работе мониторинга обновления", e);
        }
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public int getIntervalMs() {
        // Fixed at 60000 ms and independent of any config value.
        return 60 * 1000;
    }
}
