package ru.calbeto.taxi.driver;

/**
 * Ключи параметров сервера без собственного тега.
 */
public final class ConfigKeys {
    public static final Integer BOOLEAN_KEY = Integer.valueOf(75);
    public static final Integer STRING_KEY = Integer.valueOf(76);
}
