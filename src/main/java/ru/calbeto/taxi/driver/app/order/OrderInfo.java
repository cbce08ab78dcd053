/*
 * Holds the data of one order as passed to the single constructor; nothing is validated or copied,
 * and the fields are read back through final getters, with hasRoute telling whether a route id
 * came with it.
 */
package ru.calbeto.taxi.driver.app.order;

import java.util.Vector;

/**
 * Данные заказа, отправляемые водителем на сервер (пакет 50):
 * адрес, координаты, количество, статус, приоритет, примечание, тариф,
 * точка, и для отмеченного заказа - расстояние, время, цена и маршрут;
 * список выбранных услуг (Charge).
 */
public class OrderInfo
{
    int address;
    int coordinates;
    int count;
    int status;
    boolean flagged;
    int priority;
    String note;
    boolean active;
    int rate;
    int limit;
    double latitude;
    double longitude;
    int distance;
    int duration;
    int price;
    /**
     * Null when the order has no route.
     */
    byte[] routeId;
    /**
     * The caller's Vector is kept as is, so later changes to it show through getExtras.
     */
    Vector extras;
    
    /**
     * Arguments are taken in field order; note, routeId and extras may be null.
     */
    public OrderInfo( int address, int coordinates, int count, int status, boolean flagged, int priority, String note,
	    boolean active, int rate, int limit, double latitude, double longitude, int distance, int duration, int price,
	    byte[] routeId, Vector extras )
    {
	this.address = address;
	this.coordinates = coordinates;
	this.count = count;
	this.status = status;
	this.flagged = flagged;
	this.priority = priority;
	this.note = note;
	this.active = active;
	this.rate = rate;
	this.limit = limit;
	this.latitude = latitude;
	this.longitude = longitude;
	this.distance = distance;
	this.duration = duration;
	this.price = price;
	this.routeId = routeId;
	this.extras = extras;
    }
    
    public final int getAddress() { return address; }
    public final int getCoordinates() { return coordinates; }
    public final int getCount() { return count; }
    public final int getStatus() { return status; }
    public final boolean isFlagged() { return flagged; }
    public final int getPriority() { return priority; }
    public final String getNote() { return note; }
    public final boolean isActive() { return active; }
    public final int getRate() { return rate; }
    public final int getLimit() { return limit; }
    public final double getLatitude() { return latitude; }
    public final double getLongitude() { return longitude; }
    public final int getDistance() { return distance; }
    public final int getDuration() { return duration; }
    public final int getPrice() { return price; }
    /**
     * Tests only for null; an empty array still counts as a route.
     */
    public final boolean hasRoute() { return routeId != null; }
    /**
     * Returns the stored array itself, not a copy.
     */
    public final byte[] getRouteId() { return routeId; }
    public final Vector getExtras() { return extras; }
}
