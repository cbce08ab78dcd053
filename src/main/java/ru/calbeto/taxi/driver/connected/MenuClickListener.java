package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;

/**
 * Pages the grid back by one page, then refreshes the buttons and the grid. Failures are only
 * logged.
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
            host.gridAdapter.scrollPages(-1);
            host.updateButtons();
            host.gridView.refreshCells();
        } catch (Exception e) {
            ErrorLogger.log("Ошибка в меню (<)", e);
        }
    }
}
