package ru.calbeto.observer;

/**
 * Message of the application bus: a code, an optional payload and the class of the screen it is
 * addressed to (null for every screen).
 */
public class BusMessage {
    public int code;
    public Object payload;
    public Class sender;

    public BusMessage(int code) {
        this(code, null);
    }

    public BusMessage(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
