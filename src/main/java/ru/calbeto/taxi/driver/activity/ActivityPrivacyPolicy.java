package ru.calbeto.taxi.driver.activity;

import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

/**
 * Shows the privacy policy text given in the "text" extra; Close returns RESULT_CANCELED.
 */
public class ActivityPrivacyPolicy extends ActivityBase {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_privacy_policy;
	}

	@Override
	protected String getTitleKey() {
		return getString(R.string.privacy_policy__title);
	}

	@Override
	protected String getSubtitleKey() {
		return "";
	}

	@Override
	protected void onAfterCreate() {
		((TextView) findViewById(R.id.policyText)).setText(getIntent().getStringExtra("text"));
		findViewById(R.id.btnClose).setOnClickListener(new PrivacyPolicyCloseListener(this));
	}
}
