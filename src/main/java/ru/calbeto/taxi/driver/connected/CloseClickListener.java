/*
 * Forwards a tap on the close control to the fragment's sendCancel, which acts only on the first
 * tap.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
    final TakeOrderFragment _t;

    CloseClickListener(TakeOrderFragment _t)
    {
        this._t = _t;
    }

    public void onClick(View v)
    {
        this._t.sendCancel();
    }
}
