package ru.calbeto.events;

/**
 * Told when the data it watches has changed.
 */
public interface Callback {
    void onChanged();
}
