/*
 * Forwards a click to the fragment's acceptOrder, which sends the order acceptance at most once
 * per fragment.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

class AcceptOrderClickListener implements View.OnClickListener {

    final AssignOrderFragment fragment;

    AcceptOrderClickListener(AssignOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.acceptOrder();

    }

}
