package ru.calbeto.taxi.driver.connected;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.ui.ListItem;

/**
 * A tapped list row shows the commands of its item.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final CustomizingListFragment owner;

    ItemClickListener(CustomizingListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the row from the parent's adapter at the tapped position and casts it, so the
        // adapter must hold ListItem objects or a ClassCastException is thrown.
        owner.showChoices((ListItem) parent.getItemAtPosition(position));
    }
}
