package ru.calbeto.taxi.driver.protocol.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;

/**
 * Incoming packet of type 83 (report); only the common fields are read.
 */
public class ReportPacket extends Packet {
    public ReportPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 83;
    }
}
