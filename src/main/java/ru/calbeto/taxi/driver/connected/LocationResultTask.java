package ru.calbeto.taxi.driver.connected;

import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.utils.geo.location.LocationResult;

/**
 * Shows the position found by the locator as my position; a failed answer changes nothing.
 */
class LocationResultTask implements Runnable {
    final MapFragment owner;
    final LocationResult result;

    LocationResultTask(MapFragment ownerFragment, LocationResult locationResult) {
        owner = ownerFragment;
        result = locationResult;
    }

    @Override
    public void run() {
        if (result.failed) {
            return;
        }
        try {
            new UpdatePositionTask(owner, Double.parseDouble(result.latitude), Double.parseDouble(result.longitude)).run();
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
