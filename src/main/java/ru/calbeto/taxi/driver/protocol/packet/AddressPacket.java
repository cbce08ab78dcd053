package ru.calbeto.taxi.driver.protocol.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;

/**
 * Incoming packet of type 56 (address); only the common fields are read.
 */
public class AddressPacket extends Packet {
    public AddressPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 56;
    }
}
