package ru.calbeto.taxi.driver.events;

/**
 * Payload of bus message 66 asking for the order completion alert.
 */
public class OrderEvent {
    public final String orderId;

    public OrderEvent(String orderId) {
        this.orderId = orderId;
    }
}
