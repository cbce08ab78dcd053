package ru.calbeto.utils.permissions.codes;

/**
 * Коды запросов разрешений и результатов Activity: 1..0xFFFF (FragmentActivity принимает
 * только младшие 16 бит).
 */
public final class RequestCodes {
    static int last;

    public static synchronized int next() {
        last = last % 0xFFFF + 1;
        return last;
    }
}
