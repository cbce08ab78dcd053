package ru.calbeto.taxi.driver.connected;

import android.view.View;

 /**
  * Closing goes through dismiss and sends the confirm request. It is ignored after any earlier
  * answer.
  */
 class CloseClickListener4 implements View.OnClickListener {

    final AuctionConfirmationFragment fragment;

    CloseClickListener4(AuctionConfirmationFragment fragment) {
            this.fragment = fragment;
        }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
