/*
 * Forwards a tap to sendReady, which sends the ready confirmation unless the fragment already sent
 * an answer.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

 class ReadyClickListener implements View.OnClickListener {

    final AuctionConfirmationFragment fragment;

    ReadyClickListener(AuctionConfirmationFragment fragment) {
            this.fragment = fragment;
        }

    @Override
    public void onClick(View v) {
        fragment.sendReady();
    }
}
