package ru.calbeto.taxi.driver.protocol.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;

/**
 * Incoming packet of type 51 (location); only the common fields are read.
 */
public class LocationPacket extends Packet {
    public LocationPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 51;
    }
}
