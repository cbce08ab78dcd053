/*
 * Forwards a tap to submitBid, which sends the currently selected price and time as a bid.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

 class SubmitBidClickListener implements View.OnClickListener {

    final AuctionFragment fragment;

    SubmitBidClickListener(AuctionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitBid();
    }
}
