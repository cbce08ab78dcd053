package ru.calbeto.taxi.driver.protocol.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;

/**
 * Incoming packet of type 92 (queue); only the common fields are read.
 */
public class QueuePacket extends Packet {
    public QueuePacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 92;
    }
}
