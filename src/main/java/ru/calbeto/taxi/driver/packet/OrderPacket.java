/*
 * Builds an outgoing packet of type code 50 from location records and optional order details. Each
 * add method encodes its fields at once into entries, and encodeFields appends them after the base
 * fields, so records must be added before encoding. Several records can be added, and their fields
 * are simply joined one after another.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.taxi.driver.app.order.Charge;
import ru.calbeto.taxi.driver.app.order.OrderInfo;
import ru.calbeto.taxi.driver.media.ByteReader;

public class OrderPacket extends Packet
{
	Vector entries;

	public OrderPacket()
	{
		super.typeCode = 50;
		entries = new Vector();
	}

	public final void addRecord(String coords, byte code, long timestamp)
	{
		// Fields are written as code (tag 0), then coordinates (tag 2), then the timestamp (tag 1)
		// only when timestamp is not -1, which stands for no time.
		entries.addElement(PacketCodec.encodeByteField(0, code));
		entries.addElement(PacketCodec.encodeStringField(2, coords));
		if (timestamp != -1) {
			entries.addElement(PacketCodec.encodeLongField(1, PacketCodec.encodeTimestamp(timestamp)));
		}
	}

	public final void addRecordAt(String coords, byte code, long timestamp, double lat, double lon)
	{
		addRecord(coords, code, timestamp);
		// The position is stored on the packet's own latitude and longitude fields rather than in
		// entries.
		this.latitude = lat;
		this.longitude = lon;
	}

	public final void addRecordWithInfo(String coords, byte code, long timestamp, OrderInfo info)
	{
		addRecord(coords, code, timestamp);
		addOrderInfo(entries, info);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public final void addRecordDefault(String coords, byte code, OrderInfo info)
	{
		// Passing -1 leaves out the timestamp field.
		addRecord(coords, code, -1);
		addOrderInfo(entries, info);
	}

	void addOrderInfo(Vector packet, OrderInfo info)
	{
		// A null info adds nothing. Tags 17 to 19 are written only for flagged orders, and the
		// route id (tag 13) only when the order is both flagged and has a route.
		if (info != null) {
			packet.addElement(PacketCodec.encodeIntField(4, info.getAddress()));
			packet.addElement(PacketCodec.encodeIntField(5, info.getCoordinates()));
			packet.addElement(PacketCodec.encodeIntField(6, info.getCount()));
			packet.addElement(PacketCodec.encodeIntField(7, info.getStatus()));
			packet.addElement(PacketCodec.encodeByteField(8, info.isFlagged() ? (byte)1 : (byte)0));
			packet.addElement(PacketCodec.encodeIntField(9, info.getPriority()));
			packet.addElement(PacketCodec.encodeStringField(16, info.getNote()));
			packet.addElement(PacketCodec.encodeByteField(10, info.isActive() ? (byte)1 : (byte)0));
			packet.addElement(PacketCodec.encodeIntField(11, info.getRate()));
			packet.addElement(PacketCodec.encodeIntField(12, info.getLimit()));
			packet.addElement(PacketCodec.encodeDoubleField(20, info.getLatitude()));
			packet.addElement(PacketCodec.encodeDoubleField(21, info.getLongitude()));
			if (info.isFlagged()) {
				packet.addElement(PacketCodec.encodeIntField(17, info.getDistance()));
				packet.addElement(PacketCodec.encodeIntField(18, info.getDuration()));
				packet.addElement(PacketCodec.encodeIntField(19, info.getPrice()));
				if (info.hasRoute()) {
					packet.addElement(PacketCodec.encodeBytesField(13, info.getRouteId()));
				}
			}
			if (info.getExtras() != null) {
				for (Enumeration en = info.getExtras().elements(); en.hasMoreElements();) {
					Charge extra = (Charge)en.nextElement();
					// field tag 3 with a 16-byte body: code, level, value
					byte[] buf = new byte[20];
					ByteReader.writeShort(buf, 0, 3);
					ByteReader.writeShort(buf, 2, 16);
					ByteReader.writeInt(buf, 4, extra.getCode());
					// intValue truncates toward zero, so a base value of 2.7 is written as 2,
					// while the value keeps full precision as raw double bits.
					ByteReader.writeInt(buf, 8, Double.valueOf(extra.baseValue).intValue());
					ByteReader.writeLong(buf, 12, Double.doubleToLongBits(extra.getValue()));
					packet.addElement(buf);
				}
			}
		}
	}

	@Override
	protected Vector encodeFields()
	{
		// Record fields follow the base fields in the order they were added.
		Vector packet = super.encodeFields();
		for (Enumeration en = entries.elements(); en.hasMoreElements();) {
			packet.addElement(en.nextElement());
		}
		return packet;
	}
}
