package ru.calbeto.packet;

/**
 * Incoming packet of type 19 (generic); only the common fields are read.
 */
public class GenericPacket extends Packet {
    public GenericPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 19;
    }
}
