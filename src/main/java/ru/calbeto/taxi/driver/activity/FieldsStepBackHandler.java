/*
 * Back-button handler for a RegisterListField step. It clears the stored values, then either
 * closes the registration activity with RESULT_CANCELED or reopens the previous step.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;

import ru.calbeto.taxi.driver.register.RegisterListField;
import ru.calbeto.taxi.driver.fields.StepButtonCallback;

class FieldsStepBackHandler implements StepButtonCallback {
	final ActivityRegister register;
	final RegisterListField data;

	FieldsStepBackHandler(ActivityRegister register, RegisterListField data) {
		this.register = register;
		this.data = data;
	}

	@Override
	public void onConfirm() {
		register.registration.setValues(null);
		// A previous step of zero or below means there is no earlier step.
		if(data.getPrevStep() <= 0) {
			register.setResult(Activity.RESULT_CANCELED);
			register.finish();
		} else {
			register.showAlert("");
			register.registration.openStep(data.getRegistrationId(), data.getLogin(), data.getPassword(), data.getPrevStep());
		}
	}
}
