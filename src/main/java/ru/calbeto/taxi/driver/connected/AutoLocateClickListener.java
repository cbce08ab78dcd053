/*
 * Click handler for the autolocate button that asks the owning map fragment to recenter the map on
 * the phone's own location marker.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

class AutoLocateClickListener implements View.OnClickListener {
    final MapFragment owner;

    AutoLocateClickListener(MapFragment ownerFragment) {
        owner = ownerFragment;
    }

    @Override
    public void onClick(View view) {
        owner.centerOnDriver();
    }
}
