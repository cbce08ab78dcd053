/*
 * Keeps an in-memory list of notifications shared through a lazily created singleton. add stamps
 * each entry with the server's current time as HH:mm, puts it first so the newest entry leads, and
 * posts bus message 66 carrying this history; clear posts nothing. getAll returns a copy, so
 * callers can hold it while entries change.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.notifications.sources.MessageSource;

public final class NotificationHistory implements MessageSource {
    static NotificationHistory instance;

    Vector entries = new Vector();

    public static synchronized NotificationHistory getInstance() {
        if (instance == null) {
            instance = new NotificationHistory();
        }
        return instance;
    }

    public synchronized void add(String title, String message) {
        NotificationEntry entry = new NotificationEntry(this);
        entry.title = title;
        entry.message = message;
        entry.tag = "";
        entry.time = TextFormat.formatDate(ServerConfig.getInstance().getCurrentTime(), "HH:mm");
        entries.insertElementAt(entry, 0);
        MessageBus.post(new BusMessage(66, this));
    }

    public synchronized void clear() {
        entries.clear();
    }

    public synchronized Vector getAll() {
        Vector items = new Vector();
        items.addAll(entries);
        return items;
    }
}
