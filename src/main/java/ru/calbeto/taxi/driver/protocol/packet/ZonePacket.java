/*
 * Collects the tariff zone polygons of packet 25: parseField turns each field 12289 into a Route
 * and appends it to zones, and every other tag goes to the base parser.
 */
package ru.calbeto.taxi.driver.protocol.packet;

import java.util.Vector;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;
import ru.calbeto.taxi.driver.app.order.Route;

/**
 * Incoming packet of type 25 (zone): each field 12289 is one tariff zone's polygon (Route).
 */
public class ZonePacket extends Packet {
    public Vector zones;

    public ZonePacket(byte[] data) throws ProtocolException {
	super(data);

	typeCode = 25;
	// zones has no initializer, so a vector already filled by parseField during super(data) is
	// kept; this only supplies an empty one when no zone arrived.
	if (zones == null) {
	    zones = new Vector();
	}
    }

    @Override
    protected void parseField(int type, byte[] data) throws ProtocolException {
	if (type == 12289) {
	    if (zones == null) {
		zones = new Vector();
	    }
	    zones.add(Route.parse(data));
	} else {
	    super.parseField(type, data);
	}
    }
}
