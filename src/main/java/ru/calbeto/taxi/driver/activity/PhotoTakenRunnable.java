package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.service.ServiceAccessor;

class PhotoTakenRunnable implements Runnable {
	final ActivityBase activity;
	
	PhotoTakenRunnable(ActivityBase activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Any exception from onPhotoTaken(true) is logged here instead of propagating out of run.
		try {
			ServiceAccessor.getInstance().onPhotoTaken(true);
		} catch (Exception e) {
			ErrorLogger.log("Ошибка при обработке снимка с камеры (true)", e);
		}
	}
}
