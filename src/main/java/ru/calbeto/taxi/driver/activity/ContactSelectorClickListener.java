package ru.calbeto.taxi.driver.activity;

import android.view.View;

class ContactSelectorClickListener implements View.OnClickListener {
	final ActivityContactSelector activity;
	
	ContactSelectorClickListener(ActivityContactSelector activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Any click reloads the contact selection in the activity.
		activity.reloadSelection();
	}
}
