/*
 * Reads and writes numbers at a given offset of a byte array, most significant byte first, and
 * converts between strings and bytes. No bounds are checked, so a short array throws
 * ArrayIndexOutOfBoundsException.
 */
package ru.calbeto.taxi.driver.media;

import java.io.UnsupportedEncodingException;

/**
 * Binary primitives of the protocol. Multi-byte numbers are big-endian (network order).
 */
public final class ByteReader {

    public static byte readByte(byte[] b, int offset) {
        return b[offset];
    }

    public static short readShort(byte[] b, int offset) {
        // The cast keeps the sign: bytes FF FE give -2, while readUnsignedShort gives 65534.
        return (short) (((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF));
    }

    public static int readUnsignedShort(byte[] b, int offset) {
        return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
    }

    public static int readInt(byte[] b, int offset) {
        // Masking each byte with 0xFF stops sign extension; bytes 00 00 01 02 give 258.
        return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16)
                | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
    }

    /**
     * bigEndian false reads the 8 bytes in the reverse order.
     */
    public static long readLong(byte[] b, int offset, boolean bigEndian) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            // Shifts the value left and ORs in the next byte; with bigEndian false the byte at
            // offset+7 is read first, so it ends up most significant.
            v = (v << 8) | (b[offset + (bigEndian ? i : 7 - i)] & 0xFF);
        }
        return v;
    }

    public static double readDouble(byte[] b, int offset) {
        return Double.longBitsToDouble(readLong(b, offset, true));
    }

    public static void writeByte(byte[] b, int offset, byte v) {
        b[offset] = v;
    }

    public static void writeShort(byte[] b, int offset, int v) {
        // Only the low 16 bits of v are kept.
        b[offset] = (byte) (v >> 8);
        b[offset + 1] = (byte) v;
    }

    /**
     * Takes a long but keeps only its low 32 bits, so 0x100000001 is written as 00 00 00 01.
     */
    public static void writeInt(byte[] b, int offset, long v) {
        b[offset] = (byte) (v >> 24);
        b[offset + 1] = (byte) (v >> 16);
        b[offset + 2] = (byte) (v >> 8);
        b[offset + 3] = (byte) v;
    }

    public static void writeLong(byte[] b, int offset, long v) {
        for (int i = 7; i >= 0; i--) {
            // Fills from the last byte back, shifting v right each time, so the first byte gets
            // the top 8 bits.
            b[offset + i] = (byte) v;
            v >>= 8;
        }
    }

    /**
     * Text of the bytes, UTF-8 when utf8 is set, else the platform charset.
     */
    public static String readString(byte[] b, boolean utf8) {
        return readString(b, 0, b.length, utf8);
    }

    public static String readString(byte[] b, int offset, int length, boolean utf8) {
        if (!utf8) {
            return new String(b, offset, length);
        }
        try {
            return new String(b, offset, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the bytes are read with the platform charset
            // instead.
            return new String(b, offset, length);
        }
    }

    public static byte[] getBytes(String s, boolean utf8) {
        if (!utf8) {
            return s.getBytes();
        }
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }
}
