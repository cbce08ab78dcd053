/*
 * Holds one order's fields, decodes them from a byte packet and turns them into a ListItem for the
 * list UI. fromBytes reads fixed fields in a set order, then optional trailing fields only if the
 * buffer is long enough. toListItem copies the result into a ListItem, choosing the constructor by
 * whether a street is present.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.packet.PacketCodec;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.utils.geo.LatLon;

public class OrderData {

	public int priority;
	public int status, cost, count;
	public byte flags;
	public String name, address, street;
	public LatLon coordinates;
	public ItemExtra extra;
	public OrderData(String name, String address, int status,
			 int cost, int count, String street, int priority)
	{
		this(name, address, status, (byte)0, cost, count, street, priority);
	}
	
	public OrderData(String name, String address, int status, byte flags,
			int cost, int count, String street, int priority)
	{
		this.name = name;
		this.address = address;
		this.cost = cost;
		this.count = count;
		this.street = street;
		this.setStatus(status);
		this.flags = flags;
		this.priority = priority;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public static final OrderData fromBytes(byte[] bytes){
		// Decoding starts four bytes into the array; use the two-argument form to read from
		// another position.
		return fromBytes(bytes,4);
	}
	public static final OrderData fromBytes(byte[] bytes, int offset){
		int pos = offset;
		// Each string has a 2-byte length prefix, so pos moves past the prefix plus that length; a
		// length of 5 advances pos by 7.
		String name = PacketCodec.readString(bytes, pos); pos += 2+ByteReader.readShort(bytes, pos);
		int status = ByteReader.readInt(bytes, pos); pos += 4;
		int cost = ByteReader.readInt(bytes, pos); pos += 4;
		int count= ByteReader.readInt(bytes, pos); pos += 4;
		String address = PacketCodec.readString(bytes, pos); pos += 2+ByteReader.readShort(bytes, pos);
		String street = PacketCodec.readString(bytes, pos); pos += 2+ ByteReader.readShort(bytes, pos);
		// Priority and coordinates are optional trailing fields
		int priority = 0;
		// A buffer that ends early leaves priority at 0 and lat/lon at 0.0; a full lat without a
		// full lon keeps lon at 0.0.
		if(pos+4<=bytes.length) {priority = ByteReader.readInt(bytes, pos); pos+=4;}
		double lat,lon;
		lat=lon=0.;
		if(pos+8<=bytes.length) { lat = ByteReader.readDouble(bytes,pos); pos+=8;}
		if(pos+8<=bytes.length) { lon = ByteReader.readDouble(bytes,pos);}
		// Coordinates are always set, to (0,0) when absent; extra is not decoded and stays unset
		// here.
		OrderData  data =new OrderData(name, address, status, cost, count, street, priority);
		data.coordinates=new LatLon(lat,lon);
		return data;
		
	}

	public ListItem toListItem() {
		ListItem item;
		// A non-empty street selects the constructor that also takes the street; otherwise only
		// name, address and cost are passed.
		if (!TextFormat.isEmptyString(street)) {
			item = new ListItem(name, street, address,cost);
		} else			
		item = new ListItem(name, address,cost);
		item.setPosition(priority);
		item.order = status;
		item.extra = extra;
		item.setRegion(coordinates);
		return item;
	}
}
