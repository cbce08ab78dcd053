/*
 * Value holder for a won auction that awaits the driver's answer: its identifiers and texts, the
 * two answer requests, the winning price and time, and the answer window. Every field is set once
 * in the constructor, and no method here changes it.
 */
package ru.calbeto.taxi.driver.model.auction;

import ru.calbeto.taxi.driver.media.RequestData;

/**
 * A won auction waiting for the driver's answer: ready to go (readyRequest) or confirm as it
 * stands (confirmRequest), within duration milliseconds.
 */
public class AuctionConfirmation {
    String id;
    String description;
    /**
     * Plain text, unlike the two answer requests, which carry an id with a label.
     */
    String request;
    RequestData confirmRequest;
    RequestData readyRequest;
    RequestData price;
    RequestData time;
    /**
     * Answer window in milliseconds; nothing in this class counts it down or checks it.
     */
    long duration;

    /**
     * Stores every argument as given; any null is kept and handed back by the matching getter.
     */
    public AuctionConfirmation(String id, String description, String request, RequestData confirmRequest,
                               RequestData readyRequest, RequestData price, RequestData time, long duration) {
        this.id = id;
        this.description = description;
        this.request = request;
        this.confirmRequest = confirmRequest;
        this.readyRequest = readyRequest;
        this.price = price;
        this.time = time;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getRequest() {
        return request;
    }

    public RequestData getConfirmRequest() {
        return confirmRequest;
    }

    public RequestData getReadyRequest() {
        return readyRequest;
    }

    public RequestData getPrice() {
        return price;
    }

    public RequestData getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }
}
