package ru.calbeto.taxi.driver.connected;

import android.widget.TabHost;

/**
 * Builds the page of the tab the user switched to.
 */
class TabChangeListener implements TabHost.OnTabChangeListener {
    final ConnectedFragment owner;

    TabChangeListener(ConnectedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTabChanged(String tabId) {
        owner.selectTab(tabId);
    }
}
