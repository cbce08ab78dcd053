/*
 * Forwards a tap on the take-order container to the fragment's acceptOrder, which acts only once.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

class TakeOrderClickListener implements View.OnClickListener
{
    final TakeOrderFragment _t;

    TakeOrderClickListener(TakeOrderFragment _t)
    {
        this._t = _t;
    }

    public void onClick(View v)
    {
        this._t.acceptOrder();
    }
}
