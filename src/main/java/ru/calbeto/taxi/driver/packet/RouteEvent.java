package ru.calbeto.taxi.driver.packet;

import ru.calbeto.observer.BusMessage;

/**
 * Message 94 to the service: the route of the order (Integer payload) is wanted again.
 */
public class RouteEvent extends BusMessage {
    public RouteEvent(int orderId) {
        super(94, Integer.valueOf(orderId));
    }
}
