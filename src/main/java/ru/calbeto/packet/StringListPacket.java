/*
 * Builds an outgoing type 65 packet of strings followed by a short value and a byte flag.
 */
package ru.calbeto.packet;

import java.util.Enumeration;
import java.util.Vector;
import ru.calbeto.taxi.driver.media.TextFormat;

public class StringListPacket extends Packet {
    public StringListPacket(int value, String[] strings, byte flag) {
	this.typeCode = 65;

	// A null array or a single empty string means no strings are sent; otherwise every element,
	// empty ones included, becomes its own tag 0 field in array order.
	if (strings != null && (strings.length != 1 || !TextFormat.isEmptyString(strings[0]))) {
	    Vector v = new Vector();

	    for (int i = 0, b = strings.length; i < b; i++)
		v.add(strings[i]);

	    this.strings = v;
	} else {
	    this.strings = null;
	}

	this.value = value;
	this.flag = flag;
    }

    final byte stringTag = 0;
    Vector strings;


    final byte intTag = 1;
    int value;

    final byte byteTag = 2;
    byte flag;

    @Override
    protected Vector encodeFields() {
	final Vector v = super.encodeFields();

	if (strings != null) {
	    for (Enumeration e = strings.elements(); e.hasMoreElements(); )
		v.addElement(PacketCodec.encodeStringField(stringTag, (String)e.nextElement()));
	}

	// Although value is an int, it is written as a 2-byte short field, so it must fit in two
	// bytes.
	v.addElement(PacketCodec.encodeShortField(intTag, value));
	v.addElement(PacketCodec.encodeByteField(byteTag, flag));

	return v;
    }
}
