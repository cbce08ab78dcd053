package ru.calbeto.taxi.driver.protocol.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;

/**
 * Incoming packet of type 42 (alert); only the common fields are read.
 */
public class AlertPacket extends Packet {
    public AlertPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 42;
    }
}
