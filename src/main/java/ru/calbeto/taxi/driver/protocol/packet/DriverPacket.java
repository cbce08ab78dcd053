package ru.calbeto.taxi.driver.protocol.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;

/**
 * Incoming packet of type 44 (driver); only the common fields are read.
 */
public class DriverPacket extends Packet {
    public DriverPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 44;
    }
}
