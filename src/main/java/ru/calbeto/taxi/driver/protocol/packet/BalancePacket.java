package ru.calbeto.taxi.driver.protocol.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;

/**
 * Incoming packet of type 80 (balance); only the common fields are read.
 */
public class BalancePacket extends Packet {
    public BalancePacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 80;
    }
}
