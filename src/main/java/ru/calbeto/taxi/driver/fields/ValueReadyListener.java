/*
 * Confirms the entered value. For unmasked fields, rawValue is copied straight from the edit text,
 * because only the mask watcher fills it otherwise. If prefsKey is set, the value is committed to
 * preferences synchronously before config.callback receives it. Exceptions are logged and shown.
 */
package ru.calbeto.taxi.driver.fields;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;

class ValueReadyListener implements View.OnClickListener
{
    final ValueInputFragment owner;

    ValueReadyListener(ValueInputFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            if (TextFormat.isEmptyText(owner.config.mask)) {
                owner.rawValue = owner.valueEdit.getText().toString();
            }
            // save the value for the next time
            if (!TextFormat.isEmptyText(owner.config.prefsKey))
            {
                owner.preferences.edit().putString(owner.config.prefsKey, owner.rawValue).commit();
            }
            owner.config.callback.onValueConfirm(owner.rawValue);
        } catch (Exception ex) {
            Logger.log(ex);
            ErrorLogger.show(ex.getMessage());
        }
    }
}
