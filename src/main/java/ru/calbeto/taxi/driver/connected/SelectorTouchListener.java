package ru.calbeto.taxi.driver.connected;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on a selector row drops the focus of the field being edited; the row click itself goes
 * on to the list, which opens the choice dialog.
 */
class SelectorTouchListener implements View.OnTouchListener {
    final InputItemsAdapter adapter;

    SelectorTouchListener(InputItemsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View focused = ((Activity) adapter.context).getCurrentFocus();

        if (focused != null) {
            focused.clearFocus();
        }
        return false;
    }
}
