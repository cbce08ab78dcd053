package ru.calbeto.taxi.driver.activity;

import android.view.View;

class ServiceDeskClickListener implements View.OnClickListener {
	final SeviceDeskActivity activity;

	ServiceDeskClickListener(SeviceDeskActivity activity) {
		this.activity = activity;
	}

	/**
	 * Any click on the attached view submits the message.
	 */
	@Override
	public void onClick(View v) {
		activity.submitMessage();
	}
}
