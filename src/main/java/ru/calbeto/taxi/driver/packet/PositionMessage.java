/*
 * Reads a position report into public fields. Each field is first offered to an OrderData that is
 * created on demand. Only fields that OrderData rejects are sent on by a 16-bit tag, which is read
 * from the field's first two bytes, to the driver name, coordinate or motion members. The
 * hasPosition and hasMotion flags tell callers which groups arrived. Anything else falls back to
 * the ResultPacket parser with the original field code.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet.Encodable;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;
import ru.calbeto.packet.ResultPacket;
import ru.calbeto.taxi.driver.app.order.OrderData;
import ru.calbeto.taxi.driver.media.ByteReader;

public class PositionMessage extends ResultPacket implements Encodable
{
    public OrderData position;
    public String driverName;
    public double latitude;
    public double longitude;
    public boolean hasPosition;
    public double speed;
    public double heading;
    public boolean hasMotion;
    protected final byte codeName = 25;
    protected final byte codeLatitude = 35;
    protected final byte codeLongitude = 36;
    protected final byte codeSpeed = 37;
    protected final byte codeHeading = 38;

    public PositionMessage(byte[] source) throws ProtocolException
    {
        super(source);
    }

    @Override
    protected void parseField(int tag, byte[] value) throws ProtocolException
    {
        if (position == null) position = new OrderData();
        // A field accepted by OrderData is consumed here and never reaches the switch below.
        if (position.parse(value)) return;

        int orderTag = ByteReader.readShort(value, 0);
        switch (orderTag)
        {
            case codeName:
                driverName = PacketCodec.decodeString(value);
                break;
            case codeLatitude:
                latitude = PacketCodec.decodeDouble(value);
                // Either coordinate alone sets the flag. For example, a report with only latitude
                // 55.7 leaves longitude at 0.0 while hasPosition is true.
                hasPosition = true;
                break;
            case codeLongitude:
                longitude = PacketCodec.decodeDouble(value);
                hasPosition = true;
                break;
            case codeSpeed:
                speed = PacketCodec.decodeDouble(value);
                hasMotion = true;
                break;
            case codeHeading:
                heading = PacketCodec.decodeDouble(value);
                hasMotion = true;
                break;
            default:
                super.parseField(tag, value);
        }
    }
}
