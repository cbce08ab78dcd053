/*
 * Click handler that asks the owning service to cancel an update; any exception from that call is
 * logged as a warning and never reaches the view.
 */
package ru.calbeto.taxi.driver.service;

import android.view.View;

import ru.calbeto.taxi.driver.media.Logger;

class CancelUpdateClickListener implements View.OnClickListener {
    final TaxiService service;

    CancelUpdateClickListener(TaxiService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        try {
            service.cancelUpdate();
        } catch (Exception e) {
            Logger.warn("Ошибка при отмене обновления", e);
        }
    }
}
