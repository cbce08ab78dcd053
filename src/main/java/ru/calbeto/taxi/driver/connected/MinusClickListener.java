/*
 * Scrolls the menu adapter one page back, then updates the arrow buttons and redraws the grid
 * cells so both show the new page; any exception is logged, not thrown.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;

class MinusClickListener implements View.OnClickListener
{
    final MenuFragment _t;

    MinusClickListener(MenuFragment _t)
    {
        this._t = _t;
    }

    public void onClick(View v)
    {
        try
        {
            // Scrolling comes first because the arrow state and the cells are read from the
            // adapter's new page.
            this._t.menuAdapter.scrollPages(-1);
            this._t.updateArrowButtons();
            this._t.gridView.refreshCells();
        }
        catch (Exception e)
        {
            ErrorLogger.log("Ошибка в меню (<)", e);
        }

    }
}
