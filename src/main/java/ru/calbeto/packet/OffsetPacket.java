/*
 * Builds an outgoing type 37 packet that holds one integer offset, written under tag 0 after the
 * base fields.
 */
package ru.calbeto.packet;

import java.util.Vector;

public class OffsetPacket extends Packet {
    public OffsetPacket(int offset) {
	this.typeCode = 37;
	this.offset = offset;
    }

    int offset;

    @Override
    protected Vector encodeFields() {
	Vector v = super.encodeFields();

	v.addElement(PacketCodec.encodeIntField(0, offset));

	return v;
    }
}
