package ru.calbeto.taxi.driver.activity;

import android.view.View;

/**
 * Any click on the attached view closes the screen.
 */
class ServiceDeskMessagesClickListener implements View.OnClickListener {
	final SeviceDeskMessagesActivity activity;
	
	ServiceDeskMessagesClickListener(SeviceDeskMessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.closeScreen();
	}

}
