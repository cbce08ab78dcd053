package ru.calbeto.taxi.driver.protocol.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;

/**
 * Incoming packet of type 76 (car); only the common fields are read.
 */
public class CarPacket extends Packet {
    public CarPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 76;
    }
}
