package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;

/**
 * Clears the grid selection (-1 means none), then refreshes the buttons and the grid. Failures are
 * only logged.
 */
class MenuClickListener implements android.view.View.OnClickListener
{


    MenuClickListener(TariffGridController host)
    {
        this.host = host;
    }

    final TariffGridController host;

    @Override
    public void onClick(View v)
    {
        try
        {
            host.gridAdapter.setSelection(-1);
            host.updateButtons();
            host.gridView.refresh();
        } catch (Exception e) {
            ErrorLogger.logError("Ошибка в меню (<)", e);
        }
    }
}
