package ru.calbeto.taxi.driver.app.order;

/**
 * Класс <b>Flags</b>.
 * Вспомогательный класс, содержит состояния флага.
 */
public class Flags 
{
    /**
     * Byte state values: 0 means off and 1 means on.
     */
    public static byte flagOff = 0;
    public static byte flagOn = 1;
}
