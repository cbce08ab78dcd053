/*
 * Forwards taps on the rating caption to requestSettlements, which asks the service for the list
 * and reports failures.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

class SettlementsClickListener implements android.view.View.OnClickListener
{


    SettlementsClickListener(DriverInfoFragment host)
    {
        this.host = host;
    }

    final DriverInfoFragment host;

    @Override
    public void onClick(View v)
    {
        host.requestSettlements();
    }
}
