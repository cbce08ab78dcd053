/*
 * Decodes an incoming type 66 packet with a text (tag 0), a flag byte (tag 1) and any number of
 * single-byte values (tag 2).
 */
package ru.calbeto.packet;

import java.util.Vector;

public class TextListPacket extends Packet {
    public TextListPacket(byte[] data) throws ProtocolException {
	super(data);

	this.typeCode = 66;
    }

    final byte textTag = 0;
    String text;

    final byte flagTag = 1;
    public byte flag;

    final byte valuesTag = 2;
    public Vector values;

    @Override
    protected void parseField(int tag, byte[] data) throws ProtocolException {
	switch (tag) {
	    case textTag:
		text = PacketCodec.decodeString(data);
		break;
	    case flagTag:
		flag = PacketCodec.decodeByte(data);
		break;
	    case valuesTag:
		// The vector is created on the first tag 2 field, so values is null when none arrive; each
		// field appends one Byte in arrival order.
		if (values == null)
		    values = new Vector();

		values.addElement(new Byte(PacketCodec.decodeByte(data)));

		break;
	    default:
		super.parseField(tag, data);
		break;
	}
    }

    public String getText() {
	// Absent text reads as an empty string.
	return text == null ? "": text;
    }
}
