/*
 * Dismisses a dialog when run, but only if it is still showing and still has a window with a
 * window manager. Failures are logged, and IllegalArgumentException is logged only as a warning.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.Window;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

class DialogDismissRunnable implements Runnable {
	final android.support.v7.app.AlertDialog initialDialog;
	android.support.v7.app.AlertDialog dialog;
	final ActivityBase activity;
	
	DialogDismissRunnable(ActivityBase activity, android.support.v7.app.AlertDialog dialog) {
		this.activity = activity;
		initialDialog = dialog;
		this.dialog = initialDialog;
	}
	
	@Override
	public void run() {
		String message = "Ошибка при закрытии диалога";
		try {
			// These early returns keep dismiss from being called on a dialog that is already
			// closed or whose window is gone.
			if ((dialog == null) || !dialog.isShowing()) return;
			Window window = dialog.getWindow();
			if ((window == null) || (window.getWindowManager() == null)) return;
			dialog.dismiss();
		} catch (IllegalStateException e) {
			// The suffix records in the log which kind of exception occurred.
			message += " (is)";
			ErrorLogger.log(message, e);
		} catch (IllegalArgumentException e) {
			message += " (iae)";
			Logger.warn(message, e);
		} catch (Exception e) {
			ErrorLogger.log(message, e);
		}
	}
}
