/*
 * Posted through the fragment's handler when the photo upload fails. It calls suspendBusy and
 * shows the upload-error text, then the request's error message on a new line. Any exception along
 * the way is only logged.
 */
package ru.calbeto.taxi.driver.connected;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

class SetPhotoErrorRunnable implements Runnable
{

    SetPhotoErrorRunnable(DriverInfoFragment host, String message)
    {
        this.host = host;
        this.message = message;
    }

    final DriverInfoFragment host;
    final String message;

    @Override
    public void run()
    {
        try
        {
            host.suspendBusy();
            ErrorLogger.show(host.getString(R.string.error__set_driver_photo) + "\n" + message);
        }
        catch(Exception ex)
        {
            Logger.log(ex);
        }
    }
}
