package ru.calbeto.taxi.driver.model.route;

import java.util.Vector;

import ru.calbeto.utils.geo.LatLon;

/**
 * A route sent by the server: comment, region, start point, intermediate and final points, and
 * the distance, duration and price when they are known (null otherwise).
 */
public class RouteInfo {
    public String comment;
    public String region;
    public LatLon start;
    public Vector via;
    public Vector finish;
    public Integer distance;
    public Integer duration;
    public Integer price;

    public RouteInfo(String comment, String region, LatLon start, Vector via, Vector finish,
                     Integer distance, Integer duration, Integer price) {
        this.comment = comment;
        this.region = region;
        this.start = start;
        this.via = via;
        this.finish = finish;
        this.distance = distance;
        this.duration = duration;
        this.price = price;
    }
}
