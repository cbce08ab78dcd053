/*
 * Back-button handler for a RegisterTextField step. A previous step of zero or less closes the
 * registration activity with RESULT_CANCELED. Otherwise an empty alert is shown and the previous
 * step reopens with the stored id, login and password.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;

import ru.calbeto.taxi.driver.register.RegisterTextField;
import ru.calbeto.taxi.driver.fields.StepButtonCallback;

class ValueStepBackHandler implements StepButtonCallback {
	final ActivityRegister register;
	final RegisterTextField data;

	ValueStepBackHandler(ActivityRegister register, RegisterTextField data) {
		this.register = register;
		this.data = data;
	}

	@Override
	public void onConfirm() {
		if(data.getPrevStep() <= 0) {
			register.setResult(Activity.RESULT_CANCELED);
			register.finish();
		} else {
			register.showAlert("");
			register.registration.openStep(data.getRegistrationId(), data.getLogin(), data.getPassword(), data.getPrevStep());
		}
	}
}
