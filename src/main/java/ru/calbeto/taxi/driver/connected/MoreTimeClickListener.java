package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.taxi.driver.media.Logger;

/**
 * Moves the offered time one step later. The label changes only if adjustTime succeeds; errors are
 * just logged.
 */
class MoreTimeClickListener implements View.OnClickListener
{
    final TakeOrderFragment _t;

    MoreTimeClickListener(TakeOrderFragment _t)
    {
        this._t = _t;
    }

    public void onClick(View v)
    {
        try
        {
            this._t.order.adjustTime(1);
            this._t.timeView.setText(this._t.order.getTime().text);
        }
        catch (Exception e)
        {
            Logger.log(e);
        }
    }
}
