/*
 * Decodes a trip offer into public fields by field code. Strings, integers, the kind byte and
 * short values are read with PacketCodec. Codes 4 and 17 collect raw bytes into the ids and tags
 * vectors, and code 5 adds a labelled entry to extras. Unrecognised codes go to ResultPacket.
 * Repeated scalar codes overwrite the earlier value, while the list and map codes accumulate.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.packet.PacketCodec;
import ru.calbeto.packet.ProtocolException;
import ru.calbeto.packet.ResultPacket;
import ru.calbeto.taxi.driver.media.ByteReader;

public class TripInfoMessage extends ResultPacket
{
    public int timeout;
    public byte kind;
    public short rating;
    public int distance;
    public short bonus;
    public int amount;
    public String address;
    public int count;
    public String comment;
    public String phone;
    public String name;
    public Vector tags;
    public Vector ids;
    public Hashtable extras;

    public TripInfoMessage(byte[] source) throws ProtocolException
    {
        super(source);
    }

    /**
     * Returns a copy of length bytes from offset. It throws ProtocolException when either number
     * is negative or the range runs past the end of value.
     */
    private static byte[] readBytes(byte[] value, int offset, int length) throws ProtocolException
    {
        if (length < 0 || offset < 0 || offset > value.length || length > value.length - offset)
            throw new ProtocolException("Некорректная длина поля: " + length);
        byte[] data = new byte[length];
        System.arraycopy(value, offset, data, 0, length);
        return data;
    }

    @Override
    protected void parseField(int id, byte[] value) throws ProtocolException
    {
        switch (id)
        {
            case 16:
                name = PacketCodec.decodeString(value);
                break;
            case 11:
                phone = PacketCodec.decodeString(value);
                break;
            case 10:
                comment = PacketCodec.decodeString(value);
                break;
            case 9:
                count = PacketCodec.decodeInt(value);
                break;
            case 13:
                amount = PacketCodec.decodeInt(value);
                break;
            case 15:
                distance = PacketCodec.decodeInt(value);
                break;
            case 8:
                address = PacketCodec.decodeString(value);
                break;
            case 7:
                timeout = PacketCodec.decodeInt(value);
                break;
            case 3:
                kind = PacketCodec.decodeByte(value);
                break;
            case 12:
                // The decoded value is narrowed to short, so only its low 16 bits are kept.
                bonus = (short) PacketCodec.decodeShort(value);
                break;
            case 14:
                rating = (short) PacketCodec.decodeShort(value);
                break;
            case 4:
                if (ids == null) ids = new Vector();
                // Each byte after the first four is inserted at index 0, so the vector ends up
                // reversed. For example, data bytes 1, 2, 3 give [3, 2, 1], and a second field's
                // bytes land before the first field's.
                for (int it = 4; it < value.length; it++)
                    ids.insertElementAt(new Byte(value[it]), 0);
                break;
            case 5:
                if (extras == null) extras = new Hashtable();
                // The key is byte 4 and the label starts at byte 5, one byte shorter than the
                // length at bytes 2 to 3. A later field with the same key replaces the label.
                byte infoKey = ByteReader.readByte(value, 4);
                byte[] titleData = readBytes(value, 5, ByteReader.readShort(value, 2) - 1);
                String infoLabel = ByteReader.readString(titleData, true);
                extras.put(new Byte(infoKey), infoLabel);
                break;
            case 17:
                if (tags == null) tags = new Vector();
                for (int it = 4; it < value.length; it++)
                    tags.insertElementAt(new Byte(value[it]), 0);
                break;
            default:
                super.parseField(id, value);
        }
    }
}
