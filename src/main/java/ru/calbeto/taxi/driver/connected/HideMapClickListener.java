/*
 * Click handler for the hide-map button that hands control back to the fragment's registered
 * callback through returnToListener.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

class HideMapClickListener implements View.OnClickListener {
    final MapFragment owner;

    HideMapClickListener(MapFragment ownerFragment) {
        owner = ownerFragment;
    }

    @Override
    public void onClick(View view) {
        owner.returnToListener();
    }
}
