package ru.calbeto.taxi.driver.protocol.packets;

import ru.calbeto.observer.BusMessage;

/**
 * Bus message 50: the support-desk counter changed (replies were read).
 */
public class ServiceDeskUpdatePacket extends BusMessage {
    public ServiceDeskUpdatePacket(int counter) {
        super(50, Integer.valueOf(counter));
    }
}
