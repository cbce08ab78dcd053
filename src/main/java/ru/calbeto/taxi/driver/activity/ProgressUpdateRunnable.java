/*
 * Advances a progress bar by one step each second by posting itself again on the handler.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Handler;
import android.widget.ProgressBar;

import ru.calbeto.taxi.driver.media.ErrorLogger;

class ProgressUpdateRunnable implements Runnable {
	final ProgressBar progressBar;
	final Handler handler;
	final ActivityBase activity;
	
	ProgressUpdateRunnable(ActivityBase activity, ProgressBar progressBar, Handler handler) {
		this.activity = activity;
		this.progressBar = progressBar;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		try {
			progressBar.setProgress(progressBar.getProgress() + 1);
			// The repost keeps the ticks going. If setProgress throws, the repost is skipped and
			// the updates stop.
			handler.postDelayed(this, 1000);
		} catch (Exception e) {
			ErrorLogger.log("Ошибка при обновлении прогресса диалога", e);
		}
	}
}
