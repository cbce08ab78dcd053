package ru.calbeto.taxi.driver.ui;

/**
 * An option of an indicator with the number sent beside its command code.
 */
public class ByteIntEvent extends ByteEvent {

    public ByteIntEvent(byte code, int number) {
        super(code);
        this.number = number;
    }
}
