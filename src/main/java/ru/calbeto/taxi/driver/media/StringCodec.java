package ru.calbeto.taxi.driver.media;

/**
 * Декодер строк, которые приложение скрывает (имя и содержимое файла конфигурации). Не написан:
 * скрытые строки остаются скрытыми, вызывающий код переходит к своим значениям по умолчанию.
 */
public final class StringCodec {

    public static String decode(byte[] data) {
        throw new UnsupportedOperationException("скрытая строка");
    }

    public static String decode(String data) {
        throw new UnsupportedOperationException("скрытая строка");
    }
}
