/*
 * Packet callback that, for every packet received, ignores the packet and its flag and only asks
 * the MessageBus to refresh.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.observer.MessageBus;
import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCallback;

class TaxiServiceListener implements PacketCallback {
    final TaxiService service;

    TaxiServiceListener(TaxiService service) {
        this.service = service;
    }

    @Override
    public void onPacket(Packet packet, boolean flag) {
        MessageBus.refresh();
    }
}
