/*
 * Describes an order offered to the driver and keeps the driver's current pick among the offered
 * times. The getters return the constructor values. Only timeIndex changes, through adjustTime,
 * and getTime reads the entry at that index.
 */
package ru.calbeto.taxi.driver.model.auction;

import java.util.Vector;

import ru.calbeto.taxi.driver.media.RequestData;

/**
 * An order offered to the driver: its description, the times he may choose from and the answer
 * data sent back when he accepts it.
 */
public class Order {
    String id;
    String description;
    RequestData request;
    String details;
    Vector times;
    int timeIndex;
    /**
     * Counted in seconds, whereas AuctionConfirmation counts its window in milliseconds.
     */
    int timeoutSeconds;
    int params;

    public Order(String id, String description, RequestData request, String details, Vector times,
                 int timeIndex, int timeoutSeconds, int params) {
        this.id = id;
        this.description = description;
        this.request = request;
        this.details = details;
        this.times = times;
        this.timeIndex = timeIndex;
        this.timeoutSeconds = timeoutSeconds;
        this.params = params;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public RequestData getRequest() {
        return request;
    }

    public String getDetails() {
        return details;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public int getParams() {
        return params;
    }

    public RequestData getTime() {
        // Throws ArrayIndexOutOfBoundsException when the index is out of range, for example with
        // an empty times Vector or a start index past its end.
        return (RequestData) times.elementAt(timeIndex);
    }

    public void adjustTime(int step) {
        // Clamps to 0..size-1. With four times at index 2, step +5 gives 3 and step -5 gives 0.
        // With no times the upper bound is -1, so the result is 0.
        timeIndex = Math.max(0, Math.min(times.size() - 1, timeIndex + step));
    }
}
