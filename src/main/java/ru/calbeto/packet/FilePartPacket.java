/*
 * Decodes an incoming type 78 packet that names a file (tag 1) and its number of parts (tag 2);
 * describe appends both to the base description.
 */
package ru.calbeto.packet;

public class FilePartPacket extends Packet {
    public FilePartPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 78;
    }

    public String fileName;
    public int partCount;

    @Override
    protected void parseField(int tag, byte[] data) throws ProtocolException {
	switch (tag) {
	case 1:
	    fileName = PacketCodec.decodeString(data);
	    break;
	case 2:
	    partCount = PacketCodec.decodeInt(data);
	    break;
	default:
	    super.parseField(tag, data);
	}
    }

    @Override
    public String describe() {
	return String.format("%s file: %s, parts: %d", super.describe(), fileName, partCount);
    }
}
