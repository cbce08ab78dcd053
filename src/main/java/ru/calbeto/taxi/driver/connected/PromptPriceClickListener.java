/*
 * Forwards a tap to acceptOrderAtTime, which accepts the order at the selected time unless an
 * accept was already sent.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

class PromptPriceClickListener implements View.OnClickListener {

    final AssignOrderFragment fragment;

    PromptPriceClickListener(AssignOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.acceptOrderAtTime();
    }
}
