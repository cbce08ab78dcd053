/*
 * Relays each tab change from the TabHost to the activity's selectTab, passing the new tab's id
 * string.
 */
package ru.calbeto.taxi.driver.activity;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
	final ActivityCustomizing activity;
	
	TabChangeListener(ActivityCustomizing activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTabChanged(String tabId) {
		activity.selectTab(tabId);
	}
}
