/*
 * Decodes a route description into plain fields, which createInfo then passes to a RouteInfo.
 * parseField maps field codes to members: 0 to comment, 1 to region, 2 and 3 to the latitude and
 * longitude of one shared LatLon, 4 and 6 to the via and finish lists, 5 to distance, 7 to
 * duration, 8 to the done flag and 9 to price. Unknown codes go to the base Packet parser.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

import ru.calbeto.packet.Encodable;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.Packet;
import ru.calbeto.packet.ProtocolException;
import ru.calbeto.utils.geo.LatLon;

/**
 * Сообщение с описанием маршрута.
 */
public final class RouteMessage extends Packet implements Encodable
{
    final short tagStreet = 0;
    final short tagHouse = 1;
    final short tagFrom = 2;
    final short tagTo = 3;
    final short tagVia = 4;
    final short tagStart = 5;
    final short tagFinish = 6;
    final short tagPrice = 7;
    final short tagDiscount = 8;
    final short tagMode = 9;

    private boolean done;
    public String comment;
    public String region;
    public LatLon coordinates;
    public Vector via;
    public Vector finish;
    /**
     * These are boxed, so distance, duration and price stay null when their field never arrives,
     * and createInfo passes that null on.
     */
    public Integer distance;
    public Integer duration;
    public Integer price;

    /**
     * Конструктор.
     * @param source байто-массив.
     * @throws ProtocolException
     */
    public RouteMessage(byte[] source) throws ProtocolException
    {
        super(source);
        // The type code is assigned after the superclass constructor has returned.
        typeCode = 94;
    }

    @Override
    protected void parseField(int code, byte[] value) throws ProtocolException
    {
        switch (code)
        {
            case tagStreet:
                comment = PacketCodec.decodeString(value);
                break;
            case tagTo:
                // Whichever coordinate arrives first creates the LatLon with the other part at 0.
                // For example, longitude 37.6 first gives (0, 37.6), and a later latitude field of
                // 55.7 then overwrites only the latitude.
                if (coordinates == null)
                    coordinates = new LatLon(0, PacketCodec.decodeDouble(value));
                else coordinates.longitude = PacketCodec.decodeDouble(value);
                break;
            case tagFrom:
                if (coordinates == null)
                    coordinates = new LatLon(PacketCodec.decodeDouble(value), 0);
                else coordinates.latitude = PacketCodec.decodeDouble(value);
                break;
            case tagHouse:
                region = PacketCodec.decodeString(value);
                break;
            case tagDiscount:
                done = PacketCodec.decodeBoolean(value);
                break;
            case tagPrice:
                duration = PacketCodec.decodeInt(value);
                break;
            case tagVia:
                // Via and finish points accumulate in arrival order, and each vector stays null if
                // no such field appears.
                if (via == null) via = new Vector();
                via.addElement(PacketCodec.decodeKeyValue(value));
                break;
            case tagMode:
                price = PacketCodec.decodeInt(value);
                break;
            case tagFinish:
                if (finish == null) finish = new Vector();
                finish.addElement(PacketCodec.decodeKeyValue(value));
                break;
            case tagStart:
                distance = PacketCodec.decodeInt(value);
                break;
            default:
                super.parseField(code, value);
        }
    }

    public ru.calbeto.taxi.driver.model.route.RouteInfo createInfo()
    {
        return new ru.calbeto.taxi.driver.model.route.RouteInfo(
                comment, region, coordinates, via, finish, distance, duration, price);
    }

    public boolean isDone()
    {
        return done;
    }
}
