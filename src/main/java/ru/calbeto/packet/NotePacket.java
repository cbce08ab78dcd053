package ru.calbeto.packet;

/**
 * Incoming packet of type 20 (notes): text 246 is the news for the driver info screen, a JSON array
 * of {id, text, date}. The server sends it before the logon's settings record.
 */
public class NotePacket extends Packet {
    public NotePacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 20;
    }
}
