/*
 * Click handler for the overview button that fits the map to all markers present, after a
 * one-second delay.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

class OverviewClickListener implements View.OnClickListener {
    final MapFragment owner;

    OverviewClickListener(MapFragment ownerFragment) {
        owner = ownerFragment;
    }

    @Override
    public void onClick(View view) {
        owner.zoomToAll();
    }
}
