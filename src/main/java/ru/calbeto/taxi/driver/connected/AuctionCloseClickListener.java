/*
 * Posts bus message 67 with the fragment's auction id. The listener itself changes no view and
 * sends no bid, and leaves the rest to whatever handles that message.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;

/**
 * Closes the auction popup without a bid.
 */
class AuctionCloseClickListener implements View.OnClickListener {
    final AuctionFragment fragment;

    AuctionCloseClickListener(AuctionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MessageBus.post(new BusMessage(67, fragment.auction.getId()));
    }
}
