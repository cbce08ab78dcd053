/*
 * Submit button for the send-message screen: passes the typed text to the service's
 * sendDeveloperMessage, then finishes with RESULT_OK.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.media.ErrorLogger;

class SendMessageSubmitListener implements OnClickListener {

	final ActivitySendMessageToMaxima activity;

	SendMessageSubmitListener(ActivitySendMessageToMaxima activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// If sending throws, setResult and finish are skipped, so the activity stays open and
			// only the error is logged.
			ServiceAccessor.getInstance().sendDeveloperMessage(activity.messageText.getText().toString());
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} catch(Exception e) {
			ErrorLogger.log("Ошибка при закрытии окна", e);
		}
	}
}
