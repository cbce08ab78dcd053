package ru.calbeto.messages;

/**
 * Something that is closed when its owner goes away.
 */
public interface Callback {
    void close();
}
