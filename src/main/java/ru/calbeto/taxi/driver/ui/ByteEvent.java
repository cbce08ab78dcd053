package ru.calbeto.taxi.driver.ui;

/**
 * An option of an indicator: the command code it sends.
 */
public class ByteEvent {
    public final byte code;
    public int number;

    public ByteEvent(byte code) {
        this.code = code;
    }
}
