package ru.calbeto.taxi.driver.protocol.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;

/**
 * Incoming packet of type 90 (shift); only the common fields are read.
 */
public class ShiftPacket extends Packet {
    public ShiftPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 90;
    }
}
