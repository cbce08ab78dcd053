package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.media.Logger;

class MessagesRefreshRunnable implements Runnable {
	final SeviceDeskMessagesActivity activity;
	
	MessagesRefreshRunnable(SeviceDeskMessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Exceptions are logged, so a failure in loadReplies does not propagate out of
		// run.
		try {
			activity.loadReplies();
		} catch (Exception e) {
			Logger.log(e);
		}
	}
}
