/*
 * Steps the auction's selected price up by one and shows the new price text. It then relabels the
 * submit button, because the leader match depends on the price. Exceptions are logged, not
 * rethrown.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.taxi.driver.media.Logger;

 class MorePriceClickListener implements View.OnClickListener {

    final AuctionFragment fragment;

    MorePriceClickListener(AuctionFragment fragment) {
            this.fragment = fragment;
        }

    @Override
    public void onClick(View v) {
        try {

            fragment.auction.adjustPrice(+1);
            fragment.priceView.setText(fragment.auction.getPrice().text);
            fragment.updateButtonText();

        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
