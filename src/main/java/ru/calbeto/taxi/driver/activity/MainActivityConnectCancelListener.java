/*
 * Cancel button for the connecting dialog. It closes the dialog, clears the static connectPending
 * flag, asks the activity to stop connecting, and drops the activity's dialog reference.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class MainActivityConnectCancelListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainActivityConnectCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		MainActivity.connectPending = false;
		activity.cancelConnecting();
		activity.connectDialog = null;
	}
}
