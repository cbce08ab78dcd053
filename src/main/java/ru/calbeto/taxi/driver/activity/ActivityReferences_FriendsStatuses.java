package ru.calbeto.taxi.driver.activity;

import android.widget.ListView;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.model.ReferralInfo;
import ru.calbeto.taxi.driver.service.ServiceAccessor;

/**
 * Statuses of the invited friends: how much of the plan each has done.
 */
public class ActivityReferences_FriendsStatuses extends ActivityBase {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_references__friends_statuses;
	}

	@Override
	protected String getTitleKey() {
		return getString(R.string.references__friends_title);
	}

	@Override
	protected String getSubtitleKey() {
		return "";
	}

	@Override
	protected void onAfterCreate() {
		ReferencesFriendsStatusAdapter adapter = new ReferencesFriendsStatusAdapter(this);
		ReferralInfo rc = ServiceAccessor.getInstance().getReferralInfo();
		if (rc != null && rc.getFriendStatuses() != null) {
			adapter.setItems(rc.getFriendStatuses());
		}
		((ListView) findViewById(R.id.items)).setAdapter(adapter);
	}
}
