/*
 * Shows the given message as a toast through the base activity when run, and logs any exception
 * instead of letting it escape.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.media.Logger;

class ShowMessageRunnable implements Runnable {
	final ActivityBase activity;
	final String message;
	
	ShowMessageRunnable(ActivityBase activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			this.activity.showToast(message);
		} catch (Exception e) {
			Logger.log(e);
		}
	}
}
