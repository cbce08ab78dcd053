/*
 * Runnable posted by MapFragment.zoomToBounds that zooms the fragment's map to a precomputed box;
 * any exception is logged and not thrown.
 */
package ru.calbeto.taxi.driver.connected;

import org.osmdroid.util.BoundingBoxE6;

import ru.calbeto.taxi.driver.media.Logger;

class ShowBoundsTask implements Runnable {
    final MapFragment owner;
    final BoundingBoxE6 box;

    ShowBoundsTask(MapFragment ownerFragment, BoundingBoxE6 aBox) {
        owner = ownerFragment;
        box = aBox;
    }

    @Override
    public void run() {
        try {
            owner.mapView.zoomToBoundingBox(box);
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
