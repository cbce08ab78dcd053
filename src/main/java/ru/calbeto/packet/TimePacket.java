/*
 * Decodes an incoming type 3 packet whose tag 0 field holds an 8-byte timestamp, which decodeLong
 * reads at offset 4.
 */
package ru.calbeto.packet;

public class TimePacket extends Packet {
    public TimePacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 3;
    }

    final byte timestampTag = 0;
    public long timestamp;

    @Override
    protected void parseField(int tag, byte[] data) throws ProtocolException {
	switch (tag) {
	case timestampTag:
	    timestamp = PacketCodec.decodeLong(data);
	    break;
	default:
	    super.parseField(tag, data);
	}
    }
}
