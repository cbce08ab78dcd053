package ru.calbeto.taxi.driver.connected;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped grid cell: a menu cell runs its command, a form cell shows the item's commands.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
    final GridMenuController menu;
    final CustomizingGridFragment form;

    GridItemClickListener(GridMenuController menu) {
        this.menu = menu;
        this.form = null;
    }

    GridItemClickListener(CustomizingGridFragment form) {
        this.menu = null;
        this.form = form;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (menu != null) {
            menu.selectItem(menu.adapter.getEntry(position));
        } else {
            form.showChoices(form.gridAdapter.getOrder(position));
        }
    }
}
