package ru.calbeto.packet;

/**
 * A frame or field that breaks the protocol.
 */
public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }

    /**
     * A numbered error (231 short frame, 232 length mismatch, 233 bad start byte) with its detail.
     */
    public ProtocolException(int code, int extra) {
        super("Protocol error " + code + " (" + extra + ")");
    }
}
