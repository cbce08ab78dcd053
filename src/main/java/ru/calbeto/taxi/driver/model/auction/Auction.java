package ru.calbeto.taxi.driver.model.auction;

import java.util.Vector;

import ru.calbeto.taxi.driver.media.RequestData;

/**
 * An auction for an order: the driver picks a price and a time from the offered choices and
 * places a bid. The leader id is the id of the price that currently wins.
 */
public class Auction {
    String id;
    String description;
    Vector prices;
    int priceIndex;
    Vector times;
    int timeIndex;
    Integer leaderId;

    public Auction(String id, String description, Vector prices, int priceIndex, Vector times, int timeIndex,
                   Integer leaderId) {
        this.id = id;
        this.description = description;
        this.prices = prices;
        this.priceIndex = priceIndex;
        this.times = times;
        this.timeIndex = timeIndex;
        this.leaderId = leaderId;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public Integer getLeaderId() {
        return leaderId;
    }

    public RequestData getPrice() {
        return (RequestData) prices.elementAt(priceIndex);
    }

    public RequestData getTime() {
        return (RequestData) times.elementAt(timeIndex);
    }

    public void adjustPrice(int step) {
        priceIndex = Math.max(0, Math.min(prices.size() - 1, priceIndex + step));
    }

    public void adjustTime(int step) {
        timeIndex = Math.max(0, Math.min(times.size() - 1, timeIndex + step));
    }
}
