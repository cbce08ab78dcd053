package ru.calbeto.packet;

/**
 * Incoming packet of type 6 (position); only the common fields are read.
 */
public class PositionPacket extends Packet {
    public PositionPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 6;
    }
}
