/*
 * Decodes an order list packet of type code 28. Fields with tags 0, 7 and 8 each become one order
 * item in items, and all three kinds go through insertItem. The other tags fill counters, size
 * settings and a keyed label table.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.CodeMapper;
import ru.calbeto.taxi.driver.ui.DetailedItemData;
import ru.calbeto.taxi.driver.ui.OrderData;
import ru.calbeto.taxi.driver.ui.SimpleItemData;

public class OrderBasePacket extends Packet
{
	public Vector items;
	public int kind2;
	public long stamp;
	public int count;
	public int offset;
	public int step;
	public int slots;
	public int timeLimit;
	public int width;
	public int height;
	public Hashtable labels;

	public OrderBasePacket(byte[] buffer) throws ProtocolException
	{
		super(buffer);
		typeCode = 28;
	}

	@Override
	protected void parseField(int tag, byte[] value) throws ProtocolException
	{
		// The list is created on the first field of any tag, so items is non-null once any field
		// has been parsed.
		if (items == null) {
			items = new Vector();
		}
		OrderData item;
		switch (tag) {
			case 0:
				item = OrderData.fromBytes(value);
				insertItem(item, true);
				break;
			case 1:
				stamp = PacketCodec.decodeLong(value);
				break;
			case 2:
				kind2 = PacketCodec.decodeByte(value);
				break;
			case 3:
				count = PacketCodec.decodeInt(value);
				break;
			case 4:
				// The cast keeps the 16-bit sign, so a raw 0xFFFF becomes -1.
				offset = (short)PacketCodec.decodeShort(value);
				break;
			case 5:
				step = PacketCodec.decodeInt(value);
				break;
			case 6:
				if (labels == null) {
					labels = new Hashtable();
				}
				// one-byte key followed by the label text
				int length = ByteReader.readShort(value, 2) - 1;
				if (length < 0 || value.length < 4 + 1 + length) {
					throw new ProtocolException("Invalid field length: " + length);
				}
				int key = CodeMapper.map(ByteReader.readByte(value, 4));
				byte[] bytes = new byte[length];
				System.arraycopy(value, 4 + 1, bytes, 0, bytes.length);
				String str = ByteReader.readString(bytes, true);
				labels.put(key, str);
				break;
			case 7:
				item = new SimpleItemData(ByteReader.readShort(value, 4), ByteReader.readInt(value, 6));
				insertItem(item, false);
				break;
			case 8:
				// The first string has a short length prefix, so later offsets skip its length
				// plus 2. With a 3-byte string the byte is at 11, the int at 12 and the last
				// string at 16.
				item = new DetailedItemData(ByteReader.readShort(value, 4),
					PacketCodec.readString(value, 6),
					ByteReader.readByte(value, 6 + ByteReader.readShort(value, 6) + 2),
					ByteReader.readInt(value, 6 + ByteReader.readShort(value, 6) + 2 + 1),
					PacketCodec.readString(value, 6 + ByteReader.readShort(value, 6) + 2 + 1 + 4));
				insertItem(item, false);
				break;
			case 9:
				slots = (short)PacketCodec.decodeShort(value);
				break;
			case 10:
				timeLimit = PacketCodec.decodeInt(value);
				break;
			case 11:
				width = PacketCodec.decodeInt(value);
				break;
			case 12:
				height = PacketCodec.decodeInt(value);
				break;
			default:
				super.parseField(tag, value);
		}
	}

	/**
	 * When ordered is false the item is appended. Otherwise it goes before the first item whose
	 * status is at least its own, which keeps the list sorted by status; statuses 1,3,3 plus a new
	 * 3 give 1,3(new),3,3.
	 */
	void insertItem(OrderData aItem, boolean ordered)
	{
		if (!ordered) {
			items.addElement(aItem);
		} else {
			for (int i = 0; i < items.size(); i++) {
				OrderData item = (OrderData)items.elementAt(i);
				if (item.status >= aItem.status) {
					items.insertElementAt(aItem, i);
					return;
				}
			}
			items.addElement(aItem);
		}
	}
}
