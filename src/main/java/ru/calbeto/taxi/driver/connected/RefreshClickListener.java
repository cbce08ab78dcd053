/*
 * Forwards taps on the refresh button to refreshInfo, which shows any resulting error itself.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

class RefreshClickListener implements android.view.View.OnClickListener
{

    RefreshClickListener(DriverInfoFragment host)
    {
        this.host = host;
    }

    final DriverInfoFragment host;

    @Override
    public void onClick(View v)
    {
        host.refreshInfo();
    }
}
