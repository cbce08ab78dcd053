package ru.calbeto.taxi.driver.fields;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

/**
 * Hands cancel to the cancel callback. Failures are logged and shown rather than thrown out of the
 * click.
 */
class ValueCancelListener implements View.OnClickListener
{
    final ValueInputFragment owner;

    ValueCancelListener(ValueInputFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            owner.config.cancelCallback.onConfirm();
        } catch (Exception ex) {
            Logger.log(ex);
            ErrorLogger.show(ex.getMessage());
        }
    }
}
