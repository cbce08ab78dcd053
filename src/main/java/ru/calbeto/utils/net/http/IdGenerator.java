package ru.calbeto.utils.net.http;

/**
 * Идентификаторы HTTP-запросов, уникальные в процессе.
 */
public final class IdGenerator {
    static long lastRequestId;

    public static synchronized long nextRequestId() {
        return ++lastRequestId;
    }
}
