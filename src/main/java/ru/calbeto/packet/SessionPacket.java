package ru.calbeto.packet;

/**
 * Incoming packet of type 2 (session); only the common fields are read.
 */
public class SessionPacket extends Packet {
    public SessionPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 2;
    }
}
