/*
 * Handles a tap in the dialog that CommandListScreen.showChoices opens for one row: it maps the
 * tapped index to the screen's current choices, acts on that entry, then closes the dialog.
 */
package ru.calbeto.taxi.driver.connected;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.MenuEntry;

class ChoiceClickListener implements DialogInterface.OnClickListener {
    final CommandListScreen owner;
    final ListItem item;

    ChoiceClickListener(CommandListScreen owner, ListItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int command = ((MenuEntry) owner.choices.elementAt(which)).id;
        // Id 255 is the entry showChoices puts first for rows with an action target.
        if (command == 255)
            owner.navigator.open(item.getActionTarget());
        else
            owner.dispatchSelection(new String[]{item.getKey()}, command, owner.listState.getType());
        dialog.dismiss();
    }
}
