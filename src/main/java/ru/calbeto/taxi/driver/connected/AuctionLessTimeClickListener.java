/*
 * Moves the auction's selected time one step down and shows the new time text. Any exception from
 * the adjustment or the redraw is logged instead of escaping the click handler.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.taxi.driver.media.Logger;

 class AuctionLessTimeClickListener implements View.OnClickListener {

    final AuctionFragment fragment;

    AuctionLessTimeClickListener(AuctionFragment fragment) {
            this.fragment = fragment;
        }

    @Override
    public void onClick(View v) {
        try {

            fragment.auction.adjustTime(-1);
            fragment.timeView.setText(fragment.auction.getTime().text);

        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
