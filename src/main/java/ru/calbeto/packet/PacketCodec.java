/*
 * Converts values to and from the tag-length-value field layout the packet classes use: a 2-byte
 * tag, a 2-byte length, then the value. Encoders build whole fields or bare values through
 * ByteReader. Decoders take a whole field and read its value from offset 4, so parseField methods
 * can pass the field straight in. readString and sliceField work at arbitrary offsets for nested
 * or packed data, and concatenate joins encoded pieces into one buffer.
 */
package ru.calbeto.packet;

import java.util.Calendar;
import java.util.Date;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.RequestData;

/**
 * Кодечик для пакетов
 */
public final class PacketCodec {
    public static byte[] encodeByte(byte v) {
        return new byte[]{v} ;
    }

    public static byte[] encodeDouble(double v) {
        // The double travels as its raw IEEE 754 bits in an 8-byte long.
        return encodeLong(Double.doubleToLongBits(v));
    }

    public static byte[] encodeShort(int v) {
        final byte[] b = new byte[2];
        ByteReader.writeShort(b, 0, v);
        return b;
    }

    public static byte[] encodeInt(int v) {
        final byte[] b = new byte[4];
        ByteReader.writeInt(b, 0, v);
        return b;
    }

    public static byte[] encodeLong(long v) {
        final byte[] b = new byte[8];
        ByteReader.writeLong(b, 0, v);
        return b;
    }

    /**
     * Packs local calendar time into the bytes second, minute, hour, day, month and year, followed
     * by two zero bytes. It then reinterprets them as a long through ByteReader.readLong, with the
     * same flag that decodeLong uses.
     */
    public static long encodeTimestamp(long timestamp) {
        // Calendar.getInstance uses the default time zone, so the same instant yields different
        // fields on differently configured devices.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));

        // Calendar.MONTH is zero-based, hence the plus one giving 1 to 12; years up to 2000
        // collapse to 0, and later years become their offset from 2000.
        final byte[] b = new byte[] {
            (byte)calendar.get(Calendar.SECOND),
            (byte)calendar.get(Calendar.MINUTE),
            (byte)calendar.get(Calendar.HOUR_OF_DAY),
            (byte)calendar.get(Calendar.DAY_OF_MONTH),
            (byte)(calendar.get(Calendar.MONTH) + 1),
            (byte)(calendar.get(Calendar.YEAR) > 2000 ? calendar.get(Calendar.YEAR) - 2000 : 0),
            0,
            0
        };

        return ByteReader.readLong(b, 0, true);
    }

    public static byte[] encodeByteField(int tag, byte v) {
        // Field size is the 4 header bytes plus the value: 5 for a byte, 6 for a short, 8 for an
        // int and 12 for a long or double.
        final byte[] data = new byte[5];

        ByteReader.writeShort(data, 0, tag);
        ByteReader.writeShort(data, 2, 1);
        ByteReader.writeByte(data, 4, v);

        return data;
    }


    public static byte[] encodeShortField(int tag, int v) {
        final byte[] data = new byte[6];

        ByteReader.writeShort(data, 0, tag);
        ByteReader.writeShort(data, 2, 2);
        ByteReader.writeShort(data, 4, v);

        return data;
    }

    public static byte[] encodeIntField(int tag, int v) {
        final byte[] data = new byte[8];

        ByteReader.writeShort(data, 0, tag);
        ByteReader.writeShort(data, 2, 4);
        ByteReader.writeInt(data, 4, v);

        return data;
    }

    public static byte[] encodeDoubleField(int tag, double v) {
        final byte[] data = new byte[12];

        ByteReader.writeShort(data, 0, tag);
        ByteReader.writeShort(data, 2, 8);
        ByteReader.writeLong(data, 4, Double.doubleToLongBits(v));

        return data;
    }

    public static byte[] encodeLongField(int tag, long v) {
        final byte[] data = new byte[12];

        ByteReader.writeShort(data, 0, tag);
        ByteReader.writeShort(data, 2, 8);
        ByteReader.writeLong(data, 4, v);

        return data;
    }

    public static byte[] encodeStringField(int tag, String v) {
        final byte[] valueBytes = ByteReader.getBytes(v, true);
        // The length field holds the byte count from ByteReader.getBytes, not the character count,
        // and it must fit in two bytes.
        final byte[] data = new byte[valueBytes.length + 4];

        ByteReader.writeShort(data, 0, tag);
        ByteReader.writeShort(data, 2, valueBytes.length);
        System.arraycopy(valueBytes, 0, data, 4, valueBytes.length);

        return data;
    }

    public static byte[] encodeBytesField(int tag, byte[] v) {
        final byte[] data = new byte[v.length + 4];

        ByteReader.writeShort(data, 0, tag);
        ByteReader.writeShort(data, 2, v.length);
        System.arraycopy(v, 0, data, 4, v.length);

        return data;
    }

    /**
     * Produces a bare string value: a 2-byte byte count followed by the bytes, with no tag.
     */
    public static byte[] encodeString(String v) {
        final byte[] valueBytes = ByteReader.getBytes(v, true);

        final byte[] b = new byte[2 + valueBytes.length];
        ByteReader.writeShort(b, 0, valueBytes.length);
        System.arraycopy(valueBytes, 0, b, 2, valueBytes.length);

        return b;
    }

    public static double decodeDouble(byte[] data) {
        // Reads the 8 value bytes at offset 4, past the field header.
        return Double.longBitsToDouble(ByteReader.readLong(data, 4, true));
    }


    public static long decodeLong(byte[] data) {
        return ByteReader.readLong(data, 4, true);
    }


    public static int decodeInt(byte[] data) {
        return ByteReader.readInt(data, 4);
    }

    public static int decodeShort(byte[] data) {
        return ByteReader.readUnsignedShort(data, 4);
    }

    public static byte decodeByte(byte[] data) {
        return ByteReader.readByte(data, 4);
    }

    public static boolean decodeBoolean(byte[] data) {
        // Only a byte equal to 1 counts as true; 2 or any other nonzero value reads as false.
        return decodeByte(data) == 1;
    }

    public static String decodeString(byte[] data) {
        // Reading at offset 2 treats the field's own length as the string prefix, so the text
        // starts at offset 4 and runs for exactly the declared length.
        return readString(data, 2);
    }

    public static byte[] decodeBytes(byte[] data) {
        // Copies exactly the declared length from offset 4; a zero length gives an empty array.
        int valueLength = ByteReader.readUnsignedShort(data, 2);
        byte[] value = new byte[valueLength];
        System.arraycopy(data, 4, value, 0, value.length);

        return value;
    }

    public static String readString(byte[] data, int start) {
        final int valueLength = ByteReader.readUnsignedShort(data, start);

        // An empty string returns without calling ByteReader.readString.
        if (valueLength == 0)
            return "";

        final byte[] valueBytes = new byte[valueLength];
        System.arraycopy(data, start + 2, valueBytes, 0, valueBytes.length);

        return ByteReader.readString(valueBytes, true);
    }

    /**
     * Expects a field whose value holds two nested fields: an int key field at offset 4 and a
     * string field right after it. With an 8-byte key field at 4, the value field is sliced at 12.
     * Returns null if either nested field is absent or runs past the end.
     */
    public static RequestData decodeKeyValue(byte[] data) {
        final byte[] keyField = sliceField(data, 4);

        if (keyField != null) {
            final int key = decodeInt(keyField);
            final byte[] valueField = sliceField(data, keyField.length + 4);

            if (valueField != null) {
                String value = decodeString(valueField);

                return new RequestData(key, value);
            }
        }
        return null;
    }

    public static byte[] concatenate(byte[][] b) {
        // Null or empty input gives an empty array, not null.
        if (b == null || b.length == 0)
            return new byte[0];

        int length = 0;

        for (int i = 0; i < b.length; ++i) {
            // Null entries are skipped in both passes, so they add no length and no bytes.
            if (b[i] != null)
                length += b[i].length;
        }

        int offset = 0;
        final byte[] buffer = new byte[length];

        for (int i = 0; i < b.length; ++i) {
            if (b[i] != null) {
                System.arraycopy(b[i], 0, buffer, offset, b[i].length);
                offset += b[i].length;
            }
        }
        return buffer;
    }

    /**
     * Returns the field at offset including its 4-byte header, or null when offset reaches the
     * array end or the header and declared length run past it. For example, a 20-byte array at
     * offset 4 with length 8 gives a 12-byte slice.
     */
    public static byte[] sliceField(final byte[] value, int offset) {
        if (offset >= value.length)
            return null;

        int length = ByteReader.readUnsignedShort(value, offset + 2);

        if (offset + 4 + length > value.length)
            return null;

        length += 4;
        final byte[] field = new byte[length];
        System.arraycopy(value, offset, field, 0, field.length);

        return field;
    }
}
