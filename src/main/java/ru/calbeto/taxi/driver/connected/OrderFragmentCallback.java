package ru.calbeto.taxi.driver.connected;

/**
 * Told when the route map is closed, to show its list again.
 */
public interface OrderFragmentCallback {

    void onMapClosed(MapFragment mapFragment);
}
