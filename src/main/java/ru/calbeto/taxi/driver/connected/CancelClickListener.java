package ru.calbeto.taxi.driver.connected;

import android.content.DialogInterface;

/**
 * Cancel button of a choice dialog: closes the dialog without choosing.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
