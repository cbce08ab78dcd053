/*
 * Close button for the send-message screen. It finishes the activity with RESULT_CANCELED without
 * sending the typed text, and logs any exception instead of letting the click fail.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import ru.calbeto.taxi.driver.media.ErrorLogger;

class SendMessageCloseListener implements OnClickListener {

	final ActivitySendMessageToMaxima activity;

	SendMessageCloseListener(ActivitySendMessageToMaxima activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		} catch(Exception e) {
			ErrorLogger.log("Ошибка при закрытии окна", e);
		}
	}
}
