/*
 * Handles refusal to enable GPS: logs it, clears the activity's GPS dialog reference, and shows
 * the dialog again while ServerConfig.gpsEnabled is true.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.location.GpsTracker;

class GpsDeclinedDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	GpsDeclinedDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GpsTracker.log("Пользователь отказался включать GPS");
		activity.gpsDialog = null;
		if(ServerConfig.gpsEnabled) {
			activity.showGpsDialog();
		}
	}
}
