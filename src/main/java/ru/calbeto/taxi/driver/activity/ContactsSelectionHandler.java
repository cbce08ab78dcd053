/*
 * Reacts to selection changes in the contact selector. It shows the bottom bar with a send label
 * that counts the selected contacts, or hides the bar and restores the plain label when nothing is
 * selected.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import ru.calbeto.taxi.driver.media.ErrorLogger;

class ContactsSelectionHandler implements ContactSelectionListener {
	final ActivityContactSelector activity;
	
	ContactsSelectionHandler(ActivityContactSelector activity) {
		this.activity = activity;
	}

	@Override
	public void onSelectionChanged(Vector contacts) {
		try {
			// A null or empty vector counts as no selection; for example, three contacts make the
			// bar visible and put 3 into the label.
			boolean visibility = !((contacts == null) || contacts.size() == 0);
			if (visibility) {
				activity.bottomBar.setVisibility(View.VISIBLE);
				activity.sendButton.setText((activity).getString(R.string.references__send_sms_n, contacts.size()));
			} else {
				activity.bottomBar.setVisibility(View.GONE);
				activity.sendButton.setText((activity).getString(R.string.references__send_sms));
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
