package ru.calbeto.taxi.driver.media;

/**
 * A numbered text: an id with its label (a price or time choice, a route point).
 */
public class RequestData {
    public int id;
    public String text;

    public RequestData(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
