/*
 * Plain holder for one notification's title, message, tag and time, set directly through public
 * fields; it also keeps the NotificationHistory passed when it was built.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * One notification of NotificationHistory.
 */
public class NotificationEntry {
    final NotificationHistory history;
    public String title;
    public String message;
    public String tag;
    public String time;

    NotificationEntry(NotificationHistory history) {
        this.history = history;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the message field, since there is no separate content field.
     */
    public String getContent() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
