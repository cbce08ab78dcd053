package ru.calbeto.taxi.driver.messages.requests;

import java.util.Vector;

import ru.calbeto.taxi.driver.media.RequestData;

/**
 * Choices offered for a row: the row key, a title, the choices (RequestData), the one chosen by
 * default, and the list type and parameter the choice is sent back with.
 */
public class SelectionRequest {
    public final String key;
    public final String title;
    public final Vector<RequestData> items;
    public final Integer defaultId;
    public final int listType;
    public final int param;

    public SelectionRequest(String key, String title, Vector<RequestData> items, Integer defaultId, int listType, int param) {
        this.key = key;
        this.title = title;
        this.items = items;
        this.defaultId = defaultId;
        this.listType = listType;
        this.param = param;
    }
}
