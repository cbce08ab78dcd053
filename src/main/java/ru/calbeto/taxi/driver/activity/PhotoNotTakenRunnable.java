package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.service.ServiceAccessor;

class PhotoNotTakenRunnable implements Runnable {
	final ActivityBase activity;
	
	PhotoNotTakenRunnable(ActivityBase activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Any exception from onPhotoTaken(false) is logged here instead of propagating out of run.
		try {
			ServiceAccessor.getInstance().onPhotoTaken(false);
		} catch (Exception e) {
			ErrorLogger.log("Ошибка при обработке снимка с камеры (false)", e);
		}
	}
}
