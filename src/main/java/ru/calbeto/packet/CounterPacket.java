/*
 * Decodes an incoming type 86 packet whose tag 0 field holds a four-byte integer value; other tags
 * go to the base parser.
 */
package ru.calbeto.packet;

public class CounterPacket extends Packet {
    public CounterPacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 86;
    }

    public int value;

    @Override
    protected void parseField(int tag, byte[] data) throws ProtocolException {
	switch (tag) {
	case 0:
	    value = PacketCodec.decodeInt(data);
	    break;
	default:
	    super.parseField(tag, data);
	}
    }
}
