/*
 * Decodes an incoming type 79 packet that carries one piece of a larger transfer: tag 1 is its
 * index, tag 2 the total count and tag 3 the raw payload bytes.
 */
package ru.calbeto.packet;

public class PartPacket extends Packet {
    public PartPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 79;
    }

    public int total;
    public int index;
    public byte[] payload;

    @Override
    protected void parseField(int tag, byte[] data) throws ProtocolException {
	switch (tag) {
	case 1:
	    index = PacketCodec.decodeInt(data);
	    break;
	case 2:
	    total = PacketCodec.decodeInt(data);
	    break;
	case 3:
	    payload = PacketCodec.decodeBytes(data);
	    break;
	default:
	    super.parseField(tag, data);
	}
    }

    @Override
    public String describe() {
	// Prints the index plus one, so index 0 with total 3 prints "No: 1 from 3".
	return String.format("%s No: %d from %d", super.describe(), index + 1, total);
    }
}
