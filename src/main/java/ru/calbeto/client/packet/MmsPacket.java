/*
 * Builds and reads packets of type 27 that carry one part of a free MMS. The first constructor
 * fills every field for sending, and encodeFields writes them all after the base fields. The
 * byte-array constructor is for the server's confirmation, of which parseField decodes only the id
 * and the part index.
 */
package ru.calbeto.client.packet;

import java.util.Vector;

import ru.calbeto.packet.Encodable;
import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;

/**
 * Packet of type 27: one part of a free MMS. The server confirms each part with a packet of the
 * same type carrying the id and the part index.
 */
public class MmsPacket extends Packet implements Encodable {
    public MmsPacket(int id, int itemCount, int itemIndex, int itemParts, int chunkIndex, byte type, int partIndex, byte[] data) {
	// The type code is fixed here, since this constructor does not call a base constructor that
	// takes it.
	typeCode = 27;

	this.id = id;
	this.itemCount = itemCount;
	this.itemIndex = itemIndex;
	this.itemParts = itemParts;
	this.chunkIndex = chunkIndex;
	this.type = type;
	this.partIndex = partIndex;
	this.data = data;
    }

    public MmsPacket(byte[] data) throws ProtocolException {
	super(data);

	// The type code is assigned only after the base constructor has run with the raw bytes.
	typeCode = 27;
    }

    /**
     * Tags 0 to 7 name the fields on the wire; each constant goes with the field declared right
     * after it.
     */
    private static final int idTag = 0;
    public int id;

    private static final int itemCountTag = 1;
    int itemCount;

    private static final int itemIndexTag = 2;
    int itemIndex;

    private static final int itemPartsTag = 3;
    int itemParts;

    private static final int chunkIndexTag = 4;
    int chunkIndex;

    private static final int typeTag = 5;
    byte type;

    private static final int partIndexTag = 6;
    public int partIndex;

    private static final int dataTag = 7;
    byte[] data;

    @Override
    protected void parseField(int tag, byte[] data) throws ProtocolException {
	switch (tag) {
	case idTag:
	    id = PacketCodec.decodeInt(data);
	    break;
	case partIndexTag:
	    partIndex = PacketCodec.decodeInt(data);
	    break;
	default:
	    super.parseField(tag, data);
	}
    }

    @Override
    protected Vector encodeFields() {
	// The eight fields go after the base fields in tag order 0 to 7; type is written as one byte
	// and data as raw bytes.
	Vector v = super.encodeFields();

	v.addElement(PacketCodec.encodeIntField(idTag, id));
	v.addElement(PacketCodec.encodeIntField(itemCountTag, itemCount));
	v.addElement(PacketCodec.encodeIntField(itemIndexTag, itemIndex));
	v.addElement(PacketCodec.encodeIntField(itemPartsTag, itemParts));
	v.addElement(PacketCodec.encodeIntField(chunkIndexTag, chunkIndex));
	v.addElement(PacketCodec.encodeByteField(typeTag, type));
	v.addElement(PacketCodec.encodeIntField(partIndexTag, partIndex));
	v.addElement(PacketCodec.encodeBytesField(dataTag, data));

	return v;
    }
}
