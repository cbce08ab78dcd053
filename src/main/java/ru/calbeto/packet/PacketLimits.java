package ru.calbeto.packet;

/**
 * Size limits of packet fields.
 */
public final class PacketLimits {
    /**
     * Largest value of one data field of a file packet (the length header of a field is 2 bytes).
     */
    public static final int CHUNK_SIZE = 15360;
}
