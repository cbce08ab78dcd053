package ru.calbeto.taxi.driver.notifications.sources;

import java.util.Vector;

/**
 * The notifications a message list shows, newest first.
 */
public interface MessageSource {
    Vector getAll();
}
