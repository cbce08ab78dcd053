/*
 * Bus timer listener that never reports itself finished and, every 10 seconds, asks the map
 * fragment's LocationTracker to update and sends a RouteEvent for the current order to the
 * service.
 */
package ru.calbeto.taxi.driver.connected;

import ru.calbeto.messages.DataChangeListener;
import ru.calbeto.taxi.driver.packet.RouteEvent;
import ru.calbeto.taxi.driver.service.ServiceAccessor;

class OrderListenerImpl implements DataChangeListener {
    final MapFragment owner;

    OrderListenerImpl(MapFragment ownerFragment) {
        owner = ownerFragment;
    }

    @Override
    public int getIntervalMs() {
        return 10000;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public void onTimer() {

        if (owner.locationTracker != null) {
            owner.locationTracker.update();
        }
        // Ids of 0 or below send no route request, so the timer then only drives the tracker.
        if (owner.orderId > 0) {
            ServiceAccessor.getInstance().sendHandlerMessage(new RouteEvent(owner.orderId));
        }
    }
}
