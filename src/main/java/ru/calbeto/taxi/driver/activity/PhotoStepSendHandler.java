/*
 * Confirm handler for a photo registration step. No next step closes the activity as cancelled,
 * and a missing photo posts a warning. Otherwise the photo is sent for the next step.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.register.PhotoFieldData;
import ru.calbeto.taxi.driver.fields.RegisterPhotoCallback;

class PhotoStepSendHandler implements RegisterPhotoCallback {
	final ActivityRegister register;
	final PhotoFieldData data;

	PhotoStepSendHandler(ActivityRegister register, PhotoFieldData data) {
		this.register = register;
		this.data = data;
	}

	@Override
	public void onPhotoConfirm(PhotoFieldData field) {
		if(field.getNextStep() <= 0) {
			register.setResult(Activity.RESULT_CANCELED);
			register.finish();
		} else {
			if(field.getPhoto() == null) {
				MessageBus.post(new BusMessage(9, register.getString(R.string.self_register__photo__no_photo)));
			} else {
				register.showAlert("");
				// The registration id and credentials come from the stored data, while the photo
				// comes from the confirmed field argument.
				register.registration.sendValue(data.getRegistrationId(), data.getLogin(), data.getPassword(), data.getNextStep(), field.getPhoto());
			}
		}
	}
}
