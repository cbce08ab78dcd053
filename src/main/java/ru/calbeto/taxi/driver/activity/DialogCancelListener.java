/*
 * When the dialog is cancelled, asks the base activity to clear its alert dialog.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final ActivityBase activity;
	
	DialogCancelListener(ActivityBase activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.clearAlertDialog();
	}
}
