package ru.calbeto.taxi.driver.protocol.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;

/**
 * Incoming packet of type 36 (tariff); only the common fields are read.
 */
public class TariffPacket extends Packet {
    public TariffPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 36;
    }
}
