package ru.calbeto.taxi.driver.activity;

class MainActivityUpdateRunnable implements Runnable {
	final MainActivity activity;

	MainActivityUpdateRunnable(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Running this only shows the battery dialog; nothing else happens.
	 */
	@Override
	public void run() {
		activity.showBatteryDialog();
	}
}
