package ru.calbeto.taxi.driver.protocol.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;

/**
 * Incoming packet of type 41 (chat); only the common fields are read.
 */
public class ChatPacket extends Packet {
    public ChatPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 41;
    }
}
