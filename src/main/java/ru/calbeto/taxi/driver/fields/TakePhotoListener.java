/*
 * Starts the camera flow from the take-photo button through the owner's requestCameraPermission,
 * logging and showing any exception instead of letting it leave the click handler.
 */
package ru.calbeto.taxi.driver.fields;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

class TakePhotoListener implements View.OnClickListener
{
    final PhotoInputFragment owner;

    TakePhotoListener(PhotoInputFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            this.owner.requestCameraPermission();
        } catch (Exception ex) {
            Logger.log(ex);
            ErrorLogger.show(ex.getMessage());
        }
    }
}
