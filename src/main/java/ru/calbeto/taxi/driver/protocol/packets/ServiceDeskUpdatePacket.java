package ru.calbeto.taxi.driver.protocol.packets;

import ru.calbeto.observer.Message2;

/**
 * Bus message 50: the support-desk counter changed (replies were read).
 */
public class ServiceDeskUpdatePacket extends Message2 {
    public ServiceDeskUpdatePacket(int counter) {
        super(50, Integer.valueOf(counter));
    }
}
