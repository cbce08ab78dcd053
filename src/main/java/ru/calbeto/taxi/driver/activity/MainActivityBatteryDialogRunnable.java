/*
 * Runnable that calls showBatteryDialog on the main activity, with no exception handling of its
 * own.
 */
package ru.calbeto.taxi.driver.activity;

class MainActivityBatteryDialogRunnable implements Runnable {
	final MainActivity activity;

	MainActivityBatteryDialogRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showBatteryDialog();
	}
}
