/*
 * Moves the order's selected time one step up and shows the new time text. Any exception from the
 * adjustment or the redraw is logged instead of escaping the click handler.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.taxi.driver.media.Logger;

class AssignMoreTimeClickListener implements View.OnClickListener {

    final AssignOrderFragment fragment;

    AssignMoreTimeClickListener(AssignOrderFragment fragment) {
            this.fragment = fragment;
        }

    @Override
    public void onClick(View v) {
        try {

            fragment.order.adjustTime(+1);
            fragment.timeView.setText(fragment.order.getTime().text);

        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
