/*
 * Runnable posted by MapFragment.postLocation that moves the own-location marker, stores the
 * position in the static lastLocation and refits the map when needed. A zero point clears the
 * marker instead. Both branches end by redrawing the map, and any exception is logged.
 */
package ru.calbeto.taxi.driver.connected;

import org.osmdroid.util.GeoPoint;

import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.location.SpeedCalculator;

class UpdatePositionTask implements Runnable {
    final MapFragment owner;

    final double lat;
    final double lon;

    UpdatePositionTask(MapFragment ownerFragment, double latitude, double longitude) {
        owner = ownerFragment;
        lat = latitude;
        lon = longitude;
    }

    @Override
    public void run() {
        try {
            if (!SpeedCalculator.isZeroPoint(lat, lon)) {
                MapFragment.lastLocation = new GeoPoint(lat, lon);
                owner.myLocationOverlay.setLocation(new GeoPoint(MapFragment.lastLocation));

                // A refit happens on the first position after onCreateView, or whenever a marker
                // has a location but its placed flag is still false. Example: the first call with
                // own and order markers refits and sets driverPlaced and clientPlaced. When
                // handleEvent later shows the second driver, driverPlacedFlag is still false, so
                // the next position refits again.
                if (!owner.initialized ||
                        !owner.driverPlaced && owner.myLocationOverlay.getMyLocation() != null ||
                        !owner.clientPlaced && owner.clientLocationOverlay.getMyLocation() != null ||
                        !owner.driverPlacedFlag && owner.driverLocationOverlay.getMyLocation() != null) {
                    owner.initialized = true;
                    GeoPoint[] pts = new GeoPoint[]{
                            owner.myLocationOverlay.getMyLocation(),
                            owner.clientLocationOverlay.getMyLocation(),
                            owner.driverLocationOverlay.getMyLocation()};

                    // The flags only change from false to true, so a marker that later disappears
                    // does not reset its flag.
                    owner.driverPlaced = owner.driverPlaced || pts[0] != null;
                    owner.clientPlaced = owner.clientPlaced || pts[1] != null;
                    owner.driverPlacedFlag = owner.driverPlacedFlag || pts[2] != null;

                    owner.zoomToBounds(pts, false);
                }
            } else {
                owner.myLocationOverlay.setLocation(null);
            }

            owner.mapView.invalidate();
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
