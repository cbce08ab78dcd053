package ru.calbeto.taxi.driver.activity;

import android.view.View;

class ContactSelectorClickListener implements View.OnClickListener {
	final ActivityContactSelector activity;
	
	ContactSelectorClickListener(ActivityContactSelector activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Any click sends the SMS to the selected contacts.
		activity.onSendClick();
	}
}
