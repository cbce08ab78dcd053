package ru.calbeto.taxi.driver.media;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;

/**
 * Error reports: log writes them to the log, show also puts them in an error dialog on the open
 * screen (bus message 2).
 */
public class ErrorLogger {

    public static void log(String text) {
        Logger.error(text);
    }

    public static void log(Throwable e) {
        Logger.log(e);
    }

    public static void log(String text, Throwable e) {
        Logger.error(text, e);
    }

    public static void logWarning(String text, Throwable e) {
        Logger.warn(text, e);
    }

    public static void show(String text) {
        Logger.error(text);
        MessageBus.post(new BusMessage(2, text));
    }

    public static void show(String text, Throwable e) {
        Logger.error(text, e);
        MessageBus.post(new BusMessage(2, e != null && e.getMessage() != null ? text + "\n" + e.getMessage() : text));
    }
}
