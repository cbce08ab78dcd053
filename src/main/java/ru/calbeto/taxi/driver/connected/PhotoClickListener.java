/*
 * Forwards taps on the photo view to onPhotoClick, which decides whether the photo may be changed.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

class PhotoClickListener implements android.view.View.OnClickListener
{

    PhotoClickListener(DriverInfoFragment host)
    {
        this.host = host;
    }

    final DriverInfoFragment host;

    @Override
    public void onClick(View v)
    {
        host.onPhotoClick();
    }
}
