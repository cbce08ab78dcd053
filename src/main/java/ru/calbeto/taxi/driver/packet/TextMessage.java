/*
 * Decodes a packet of type code 4 whose field 1 carries a number, which is kept as text.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet.Packet;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;

public final class TextMessage extends Packet
{
    public String text;

    public TextMessage(byte[] source) throws ProtocolException
    {
        super(source);
        typeCode = 4;
    }

    @Override
    protected void parseField(int code, byte[] value) throws ProtocolException
    {
        switch (code)
        {
            case 1:
                int x = PacketCodec.decodeInt(value);
                // Only positive values become text: 42 gives "42", while 0 or -5 give an empty
                // string.
                text = x > 0 ? x + "" : "";
                break;
            default:
                super.parseField(code, value);
        }
    }
}
