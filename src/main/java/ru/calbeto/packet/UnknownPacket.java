/*
 * Represents a packet by its type code alone and parses no payload.
 */
package ru.calbeto.packet;

public class UnknownPacket extends Packet {
    public UnknownPacket(int type) {
        this.typeCode = type;
    }
}
