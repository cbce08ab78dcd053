/*
 * Blocks its thread for timeout seconds, then cancels the waiting dialog the activity held when
 * this runnable was built, not any later one.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Dialog;

import ru.calbeto.taxi.driver.media.Logger;

class DialogTimeoutRunnable implements Runnable {
	final ActivityBase base;
	final int timeoutSeconds;
	final Dialog dialog;
	final int timeoutMillis;

	DialogTimeoutRunnable(ActivityBase base, int timeout) {
		this.base = base;
		this.timeoutSeconds = timeout;
		this.dialog = base.waitingDialog;
		this.timeoutMillis = timeout * 1000;
	}

	@Override
	public void run() {
		try {
			Object blocker = new Object();
			synchronized(blocker) {
				// An interrupt throws here, is logged, and the cancel is skipped.
				blocker.wait(timeoutMillis);
			}
			dialog.cancel();
		} catch(Exception e) {
			Logger.log(e);
		}
	}
}
