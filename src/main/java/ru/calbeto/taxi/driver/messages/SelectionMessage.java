package ru.calbeto.taxi.driver.messages;

import ru.calbeto.taxi.driver.messages.requests.SelectionRequest;

/**
 * Payload of bus message 66: the popup where the driver picks one of the choices of a row.
 */
public class SelectionMessage {
    public final SelectionRequest request;

    public SelectionMessage(SelectionRequest request) {
        this.request = request;
    }
}
