package ru.calbeto.taxi.driver.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.model.ReferralInfo;
import ru.calbeto.taxi.driver.service.ServiceAccessor;

/**
 * Referral screen: the invitation text, inviting contacts by SMS and the statuses of invited friends.
 */
public class ActivityReferences extends ActivityBase {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_references;
	}

	@Override
	protected String getTitleKey() {
		return getString(R.string.references__title);
	}

	@Override
	protected String getSubtitleKey() {
		return "";
	}

	@Override
	protected void onAfterCreate() {
		ReferralInfo rc = ServiceAccessor.getInstance().getReferralInfo();
		((TextView) findViewById(R.id.smsText)).setText(rc == null ? "" : rc.getSmsText());
		// the data asked for by key 162 arrives as 83
		ServiceAccessor.getInstance().registerListener(handler);
		findViewById(R.id.btnSend).setOnClickListener(new ReferencesClickListener(this));
		findViewById(R.id.btnFriends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityReferences.this, ActivityReferences_FriendsStatuses.class));
			}
		});
	}

	@Override
	protected void handleServiceMessage(BusMessage mo) {
		if (mo.code == 83) {
			((TextView) findViewById(R.id.smsText)).setText(((ReferralInfo) mo.payload).getSmsText());
		}
		super.handleServiceMessage(mo);
	}

	@Override
	protected void onDestroy() {
		ServiceAccessor.getInstance().detachListener(handler, false);
		super.onDestroy();
	}

	/**
	 * Invites contacts by SMS.
	 */
	void openContactSelector() {
		startActivity(new Intent(this, ActivityContactSelector.class));
	}
}
