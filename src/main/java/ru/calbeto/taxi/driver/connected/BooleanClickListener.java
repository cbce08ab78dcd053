/*
 * Flips the Boolean value of the entry at the list position stored as the clicked checkbox's view
 * id. Ids past the end of the item list are ignored.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.taxi.driver.ui.BooleanEntry;

class BooleanClickListener implements View.OnClickListener {
    final InputItemsAdapter adapter;

    BooleanClickListener(InputItemsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int position = view.getId();

        if (position >= adapter.items.size()) {
            return;
        }

        BooleanEntry item = (BooleanEntry) adapter.items.get(position);
        item.setValue(!(Boolean)item.getRawValue());
    }
}
