package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class MainActivityDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainActivityDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Any button, whatever which is, cancels the push notification.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.cancelPushNotification();
	}
}
