/*
 * Decodes a stop description. Field codes 0 to 4 set the title, subtitle, start point, end point
 * and radius, and other codes go to the base Packet parser. createInfo turns these values into a
 * StopInfo.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;
import ru.calbeto.taxi.driver.media.RequestData;

public final class StopMessage extends Packet
{
    final short tagTitle = 0;

    final short tagSubtitle = 1;
    final short tagStart = 2;
    final short tagEnd = 3;
    final short tagRadius = 4;
    public String title;
    public String subtitle;
    public RequestData startPoint;
    public RequestData endPoint;
    /**
     * Remains 0 when no radius field arrives.
     */
    public int radius;

    public StopMessage(byte[] source) throws ProtocolException
    {
        super(source);
        typeCode = 95;
    }

    @Override
    protected void parseField(int code, byte[] value) throws ProtocolException
    {
        // A repeated code replaces the earlier value, so only the last field of each code is kept.
        switch (code)
        {
            case tagTitle:
                title = PacketCodec.decodeString(value);
                break;
            case tagSubtitle:
                subtitle = PacketCodec.decodeString(value);
                break;
            case tagStart:
                startPoint = PacketCodec.decodeKeyValue(value);
                break;
            case tagEnd:
                endPoint = PacketCodec.decodeKeyValue(value);
                break;
            case tagRadius:
                radius = PacketCodec.decodeInt(value);
                break;
            default:
                super.parseField(code, value);
        }
    }

    public ru.calbeto.taxi.driver.model.route.StopInfo createInfo()
    {
        // The three trailing arguments are always passed as 0.
        return new ru.calbeto.taxi.driver.model.route.StopInfo(title, subtitle, startPoint, endPoint, radius, 0, 0, 0);
    }
}
