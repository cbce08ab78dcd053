package ru.calbeto.taxi.driver.messages;

/**
 * Payload of bus message 66: a popup with a title and a text.
 */
public class InfoMessage {
    public final String title;
    public final String text;

    public InfoMessage(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
