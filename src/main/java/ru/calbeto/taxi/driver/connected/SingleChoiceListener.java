package ru.calbeto.taxi.driver.connected;

import android.content.DialogInterface;

/**
 * Click on a row of a single choice dialog. The dialog's list keeps the checked row itself, and
 * ChoiceConfirmListener reads it when OK is pressed, so the click needs no further action.
 */
class SingleChoiceListener implements DialogInterface.OnClickListener {
    final ParamItemClickListener listener;

    SingleChoiceListener(ParamItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
