package ru.calbeto.packet;

/**
 * Told of a packet sent or received for it.
 */
public interface PacketCallback {
    void onPacket(Packet packet, boolean flag);
}
