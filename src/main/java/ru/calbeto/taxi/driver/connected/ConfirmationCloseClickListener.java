/*
 * Routes a close tap to the fragment's dismiss, which sends the same confirm answer as the
 * timeout, at most once.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

 class ConfirmationCloseClickListener implements View.OnClickListener {

    final AuctionConfirmationFragment fragment;

    ConfirmationCloseClickListener(AuctionConfirmationFragment fragment) {
            this.fragment = fragment;
        }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
