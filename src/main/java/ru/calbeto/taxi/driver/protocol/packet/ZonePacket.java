package ru.calbeto.taxi.driver.protocol.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;

/**
 * Incoming packet of type 25 (zone); only the common fields are read.
 */
public class ZonePacket extends Packet {
    public ZonePacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 25;
    }
}
