package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class MainActivityDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainActivityDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Any button, whatever which is, toggles the decor background.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.toggleDecorBackground();
	}
}
