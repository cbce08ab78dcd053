/*
 * Confirm handler for a RegisterTextField step. No next step closes the activity as cancelled.
 * Empty text posts a bus warning unless the field allows empty values. Otherwise the value is sent
 * for the next step.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.register.RegisterTextField;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.fields.RegisterTextCallback;

class ValueStepSendHandler implements RegisterTextCallback {
	final ActivityRegister register;
	final RegisterTextField data;

	ValueStepSendHandler(ActivityRegister register, RegisterTextField data) {
		this.register = register;
		this.data = data;
	}

	@Override
	public void onValueConfirm(String value) {
		if(data.getNextStep() <= 0) {
			register.setResult(Activity.RESULT_CANCELED);
			register.finish();
		} else {
			if(TextFormat.isEmptyText(value) && !data.isEmptyAllowed()) {
				MessageBus.post(new BusMessage(9, register.getString(R.string.self_register__value__not_set)));
			} else {
				register.showAlert("");
				// The field's prefix is prepended, so prefix "ID-" with value "42" sends "ID-42".
				register.registration.sendValue(data.getRegistrationId(), data.getLogin(), data.getPassword(), data.getNextStep(), data.getPrefix() + value);
			}
		}
	}
}
