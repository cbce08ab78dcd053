package ru.calbeto.taxi.driver.connected;

import org.osmdroid.util.GeoPoint;

import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.utils.geo.GeoUtils;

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
            if (!GeoUtils.isEmptyPoint(lat, lon)) {
                MapFragment.lastLocation = new GeoPoint(lat, lon);
                owner.myLocationOverlay.a(new GeoPoint(MapFragment.lastLocation));

                if (!owner.initialized ||
                        !owner.driverPlaced && owner.myLocationOverlay.c() != null ||
                        !owner.clientPlaced && owner.clientLocationOverlay.c() != null ||
                        !owner.driverPlacedFlag && owner.driverLocationOverlay.c() != null) {
                    owner.initialized = true;
                    GeoPoint[] pts = new GeoPoint[]{
                            owner.myLocationOverlay.c(),
                            owner.clientLocationOverlay.c(),
                            owner.driverLocationOverlay.c()};

                    owner.driverPlaced = owner.driverPlaced || pts[0] != null;
                    owner.clientPlaced = owner.clientPlaced || pts[1] != null;
                    owner.driverPlacedFlag = owner.driverPlacedFlag || pts[2] != null;

                    owner.zoomToBounds(pts, false);
                }
            } else {
                owner.myLocationOverlay.a(null);
            }

            owner.mapView.invalidate();
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
