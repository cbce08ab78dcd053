/*
 * Forwards clicks on the map view to the fragment's onMapClick, which opens the map panel.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

class MapClickListener implements View.OnClickListener
{
    final CustomizingListFragment owner;

    MapClickListener(CustomizingListFragment context)
    {
        this.owner = context;
    }

    @Override
    public void onClick(View v) {
        owner.onMapClick();
    }


}
