package ru.calbeto.common.observer;

/**
 * Payload of bus message 30: a new row with the given text for the panel with the given id.
 */
public class ItemAddedData {
    public long ownerId;
    public String text;

    public ItemAddedData(long ownerId, String text) {
        this.ownerId = ownerId;
        this.text = text;
    }
}
