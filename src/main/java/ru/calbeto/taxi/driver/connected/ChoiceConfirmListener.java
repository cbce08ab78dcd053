/*
 * Copies the checked rows of a choice dialog into its ChoiceItem when OK is pressed, then has the
 * input list redraw so the row shows the new selection.
 */
package ru.calbeto.taxi.driver.connected;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import ru.calbeto.taxi.driver.ui.ChoiceItem;

class ChoiceConfirmListener implements DialogInterface.OnClickListener {
    final ParamItemClickListener listener;
    final ChoiceItem item;

    ChoiceConfirmListener(ParamItemClickListener listener, ChoiceItem item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Earlier checks are cleared first, so a row missing from the checked array, or false in
        // it, ends up unchecked. Single-choice items then go through select and multi-choice items
        // through toggle.
        item.clearChecked();
        SparseBooleanArray choices = ((AlertDialog) dialog).getListView().getCheckedItemPositions();

        for (int i = 0; i < choices.size(); i++) {
            int key = choices.keyAt(i);

            if (choices.get(key)) {
                if (!item.multiple) {
                    item.select(key);
                }
                else {
                    item.toggle(key);
                }
            }
        }

        listener.fragment.inputAdapter.notifyDataSetChanged();
    }
}
