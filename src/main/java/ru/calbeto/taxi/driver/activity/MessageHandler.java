/*
 * Passes each message this handler receives straight to the activity's handleMessage; the handler
 * keeps no other state.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
	final ActivityBase activity;
	
	MessageHandler(ActivityBase activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		activity.handleMessage(msg);
	}
}
