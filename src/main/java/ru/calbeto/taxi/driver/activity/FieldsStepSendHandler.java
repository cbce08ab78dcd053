/*
 * Submit handler for a RegisterListField step. It checks that every required FieldItem has a value
 * and, if any are empty, posts a bus message naming them. Otherwise it clears the stored values
 * and sends all values for the next step.
 */
package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.model.FieldItem;
import ru.calbeto.taxi.driver.register.RegisterListField;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.fields.RegisterListCallback;

class FieldsStepSendHandler implements RegisterListCallback {
	final ActivityRegister register;
	final RegisterListField data;

	FieldsStepSendHandler(ActivityRegister register, RegisterListField data) {
		this.register = register;
		this.data = data;
	}

	@Override
	public void onValuesConfirm(Vector values) {
		StringBuilder sb = new StringBuilder();
		boolean foundNotFilled = false;
		for(Object o : values) {
			FieldItem item = (FieldItem)o;
			if(item.isRequired()) {
				if(TextFormat.isEmptyString(item.getValue())) {
					// Titles are joined with comma-newline, the separator going before every title
					// but the first. For example, empty required fields titled Name and Phone give
					// "Name,\nPhone" after the not-filled text.
					sb.append(foundNotFilled ? ",\n" : "").append(item.getTitle());
					foundNotFilled = true;
				}
			}
		}
		if(foundNotFilled) {
			MessageBus.post(new BusMessage(9, register.getString(R.string.self_register__values__not_filled) + sb.toString()));
			return;
		}
		register.showAlert("");
		register.registration.setValues(null);
		register.registration.sendValue(data.getRegistrationId(), data.getLogin(), data.getPassword(), data.getNextStep(), values);
	}
}
