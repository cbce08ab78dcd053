package ru.calbeto.taxi.driver.connected;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.ui.MenuEntry;

/**
 * Passes a tapped grid item to the owner as a zone selection, or to the menu fragment as the chosen
 * entry. The item at that position must be a MenuEntry, or the cast fails.
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {

	final TariffGridController owner;
	final MenuFragment menu;

	MenuItemClickListener(TariffGridController owner){

		this.owner = owner;
		this.menu = null;
	} 

	MenuItemClickListener(MenuFragment menu){

		this.owner = null;
		this.menu = menu;
	}

	@Override
	public void onItemClick(AdapterView parent, View view,	int position, long id) {

		MenuEntry entry = (MenuEntry) parent.getItemAtPosition(position);
		if (menu != null)
			menu.onMenuItemSelected(entry);
		else
			owner.onZoneSelected(entry);
	}
}
