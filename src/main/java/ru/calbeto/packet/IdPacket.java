/*
 * Builds an outgoing type 34 packet whose only own field is the integer id, always written under
 * tag 0.
 */
package ru.calbeto.packet;

import java.util.Vector;

public class IdPacket extends Packet {
    public IdPacket(int id) {
	this.typeCode = 34;
	this.id = id;
    }


    final byte idTag = 0;
    int id;

    @Override
    protected Vector encodeFields() {
	Vector v = super.encodeFields();

	v.addElement(PacketCodec.encodeIntField(idTag, id));

	return v;
    }
}
