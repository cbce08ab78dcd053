/*
 * Moves the tariff grid one page forward, then updates the buttons and redraws the cells, so both
 * are set from the page already moved to; any exception is logged, not thrown.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;

class AreasNextClickListener implements View.OnClickListener {
    final TariffGridController owner;

    AreasNextClickListener(TariffGridController ownerFragment) {
        owner = ownerFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            owner.gridAdapter.scrollPages(1);
            owner.updateButtons();
            owner.gridView.refreshCells();
        } catch (Exception e) {
            ErrorLogger.log("\u041e\u0448\u0438\u0431\u043a\u0430 \u0432 \u043c\u0435\u043d\u044e (>)", e);
        }
    }
}
