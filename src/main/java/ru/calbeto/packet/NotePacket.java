package ru.calbeto.packet;

/**
 * Incoming packet of type 20 (note); only the common fields are read.
 */
public class NotePacket extends Packet {
    public NotePacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 20;
    }
}
