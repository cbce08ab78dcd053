/*
 * Dialog click handler that, whatever button is pressed, opens the system screen asking to exempt
 * this app from battery optimizations, using a package: URI built from the activity's package
 * name. NEW_TASK starts that screen in its own task, and any exception is only logged.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import ru.calbeto.taxi.driver.media.Logger;

class BatteryOptimizationDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	BatteryOptimizationDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch(Exception e) {
			Logger.log(e);
		}
	}
}
