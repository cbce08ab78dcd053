/*
 * Decodes an incoming type 17 order list. A tag 2 field gives a sequence number, a total and an
 * optional label. Each tag 1 field adds one order entry as a CommandResult.
 */
package ru.calbeto.packet;

import java.util.Vector;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.tablecache.CommandResult;

public class OrderListPacket extends Packet {
    public OrderListPacket(byte[] data) throws ProtocolException {
	super(data);

	this.typeCode = 17;
    }


    public int total;

    public Vector entries;
    public String label;

    public short sequence;


    @Override
    protected void parseField(int tag, byte[] data) throws ProtocolException {
    	switch (tag) {
    	case 2:
    	    // Offsets count from the start of the field, past its 2-byte tag and 2-byte length, so
    	    // the sequence sits at 4 and the total at 6.
    	    sequence = (short)ByteReader.readUnsignedShort(data, 4);
    	    total = ByteReader.readInt(data, 6);

    	    // A label needs more than its 2-byte length prefix at 10 and 11, so the field must be
    	    // at least 13 bytes.
    	    if (12 < data.length)
    	    	label = PacketCodec.readString(data, 10);
    	    break;
    	case 1:
    	    short number = (short)ByteReader.readUnsignedShort(data, 4);

    	    int start = 6;
    	    String client = PacketCodec.readString(data, start);
    	    // Skips the string's length prefix and bytes: client "AB" at 6 moves start to 10, so
    	    // status is at 10, orderId at 11 and addressId at 15.
    	    start += ByteReader.readUnsignedShort(data, start) + 2;

    	    byte status = ByteReader.readByte(data, start); start += 1;
    	    int orderId = ByteReader.readInt(data, start); start += 4;
    	    int addressId = ByteReader.readInt(data, start); start += 4;
    	    String address = PacketCodec.readString(data, start); start += ByteReader.readUnsignedShort(data, start) + 2;
    	    String addressInfo = PacketCodec.readString(data, start);
    	    ByteReader.readUnsignedShort(data, start);

    	    // The vector is created lazily, so entries stays null when no tag 1 field arrives;
    	    // entries keep arrival order.
    	    if (entries == null)
    	    	entries = new Vector();

    	    entries.add(new CommandResult(number, client, status, address, orderId, addressId, addressInfo));
    	    break;
        default:
            super.parseField(tag, data);
    	}
    }
}
