package ru.calbeto.taxi.driver.media;

/**
 * Command codes travel as single bytes; map gives the code as an unsigned number (byte -1 is
 * command 255).
 */
public final class CodeMapper {

    public static int map(int code) {
        return code & 0xFF;
    }
}
