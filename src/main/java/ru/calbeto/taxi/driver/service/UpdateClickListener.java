/*
 * Click handler for the update message that asks the service to start the update; any exception is
 * logged through ErrorLogger so it does not propagate out of onClick.
 */
package ru.calbeto.taxi.driver.service;

import android.view.View;
import ru.calbeto.taxi.driver.media.ErrorLogger;

/**
 * Обработчик нажатия на сообщение об обновлении.
 */
class UpdateClickListener implements View.OnClickListener {

    private final TaxiService service;

    UpdateClickListener(TaxiService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        try {
            service.startUpdate();
        } catch (Exception e) {
            ErrorLogger.log("Ошибка при запуске обновления", e);
        }
    }
}
