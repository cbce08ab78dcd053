package ru.calbeto.messages.observer;

/**
 * Payload of bus messages 800/8000: a message shown for some seconds (in the notification
 * history when seconds is 0 or less).
 */
public class CommandMessage {
    public String title;
    public String message;
    public int seconds;

    public CommandMessage(String title, String message, int seconds) {
        this.title = title;
        this.message = message;
        this.seconds = seconds;
    }
}
