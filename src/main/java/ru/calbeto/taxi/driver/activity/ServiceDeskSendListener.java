/*
 * Handles the reply to sending a service desk message. A transport error, an empty body or an
 * ERROR line raises an alert; otherwise the activity is told that the message was sent.
 */
package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.response.ServerResponse;
import ru.calbeto.taxi.driver.response.ServerResponseListener;

class ServiceDeskSendListener implements ServerResponseListener {
	final SeviceDeskActivity activity;
	
	ServiceDeskSendListener(SeviceDeskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ServerResponse response) {
		if (response.error) {
			activity.showAlert(response.message);
			return;
		}
		
		if (TextFormat.isEmptyText(response.body)) {
			activity.showAlert(activity.getString(R.string.service_desk__error));
			return;
		}
		
		final Vector<String[]> result = new Vector<>();
		// The body consists of "key=value" lines; an ERROR key reports a failure
		for (String line : response.body.split("\n")) {
			int idx = line.indexOf('=');
			// Skips lines with no '=' or with '=' first; "ERROR=bad", for example, yields the key
			// ERROR and the value bad.
			if ((idx <= 0)) continue;
			String key = line.substring(0, idx);
			// Line escapes in the value are undone before the value goes into the alert text.
			String value = TextFormat.unescapeLines(line.substring(idx + 1, line.length()));
			// The key is matched case-insensitively, and the first ERROR line stops handling
			// without calling onMessageSent.
			if (key.equalsIgnoreCase("ERROR")) {
				activity.showAlert(String.format(activity.getString(R.string.service_desk__send_message_error), value));
				return;
			}
		}
		
		activity.onMessageSent();
	}
}
