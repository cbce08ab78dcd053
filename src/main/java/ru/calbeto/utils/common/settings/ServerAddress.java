/*
 * Host and port pair, read from and written as "host:port".
 */
package ru.calbeto.utils.common.settings;

/**
 * Адрес сервера: "хост:порт".
 */
public class ServerAddress {
    public final String host;
    public final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Разбирает "хост:порт"; null, если порта нет или он не число.
     */
    public static ServerAddress parse(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        // The split is at the last colon, so "a:b:80" gives host "a:b" and port 80.
        int pos = text.lastIndexOf(':');
        // Rejects a missing colon (-1), an empty host such as ":80" and an empty port such as
        // "host:".
        if (pos <= 0 || pos == text.length() - 1) {
            return null;
        }
        try {
            return new ServerAddress(text.substring(0, pos), Integer.parseInt(text.substring(pos + 1)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
