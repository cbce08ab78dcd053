/*
 * Carries a file block with type code 26: a size, an optional count and a byte payload. Encoding
 * splits the payload into PacketLimits.CHUNK_SIZE pieces and writes each as its own tag 2 field.
 * Parsing joins repeated tag 2 fields back together in arrival order.
 */
package ru.calbeto.packet;

import java.util.Vector;

public class FileDataPacket extends Packet implements Encodable {
    public FileDataPacket(int count, int size, byte[] data) {
	this.size = size;
	this.data = data;

	this.count = count;

	typeCode = 26;
    }

    private final byte sizeTag = 1;
    int size;

    private final byte dataTag = 2;
    byte[] data;

    private final byte countTag = 3;
    int count;

    @Override
    protected void parseField(int tag, byte[] data) throws ProtocolException {
	switch (tag) {
	case sizeTag:
	    size = PacketCodec.decodeInt(data);
	    break;
	case dataTag:
	    // The first chunk is taken as is, and each later chunk is appended by copying into a new
	    // array, so three chunks yield one array of their summed length.
	    if (this.data == null) {
		this.data = PacketCodec.decodeBytes(data);
	    } else {
		byte[] part = PacketCodec.decodeBytes(data);

		byte[] newData = new byte[this.data.length + part.length];
		System.arraycopy(this.data, 0, newData, 0, this.data.length);
		System.arraycopy(part, 0, newData, this.data.length, part.length);
		this.data = newData;
	    }
	    break;
	case countTag:
	    count = PacketCodec.decodeInt(data);
	    break;
	default:
	    super.parseField(tag, data);
	}
    }

    @Override
    protected Vector encodeFields() {
	Vector v = super.encodeFields();

	v.addElement(PacketCodec.encodeIntField(sizeTag, size));

	// A zero count is left out.
	if (count != 0)
	v.addElement(PacketCodec.encodeIntField(countTag, count));

	int offset = 0;

	// The strict comparison leaves the last piece for after the loop: with 2.5 chunks of data the
	// loop writes two full chunks and the tail writes the half; with exactly one chunk the loop
	// does nothing.
	while (data.length > offset + PacketLimits.CHUNK_SIZE) {
	    byte[] part = new byte[PacketLimits.CHUNK_SIZE];
	    System.arraycopy(data, offset, part, 0, PacketLimits.CHUNK_SIZE);
	    v.addElement(PacketCodec.encodeBytesField(dataTag, part));

	    offset += PacketLimits.CHUNK_SIZE;
	}

	// This tail is always written, so an empty payload still produces one zero-length tag 2 field;
	// data must be non-null because its length is read.
	byte[] part = new byte[data.length - offset];
	System.arraycopy(data, offset, part, 0, part.length);
	v.addElement(PacketCodec.encodeBytesField(dataTag, part));

	return v;
    }
}
