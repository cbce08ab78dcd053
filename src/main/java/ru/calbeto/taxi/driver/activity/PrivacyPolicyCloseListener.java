/*
 * Close button for the privacy policy screen. It finishes the screen with RESULT_CANCELED for the
 * caller's onActivityResult, logging any exception rather than letting the click fail.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import ru.calbeto.taxi.driver.media.ErrorLogger;

class PrivacyPolicyCloseListener implements OnClickListener {
	final ActivityPrivacyPolicy policy;

	PrivacyPolicyCloseListener(ActivityPrivacyPolicy policy) {
		this.policy = policy;
	}

	@Override
	public void onClick(View v) {
		try {
			policy.setResult(Activity.RESULT_CANCELED);
			policy.finish();
		} catch(Exception e) {
			ErrorLogger.log("Ошибка при закрытии окна", e);
		}
	}
}
