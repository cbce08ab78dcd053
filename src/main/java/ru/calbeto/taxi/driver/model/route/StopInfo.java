package ru.calbeto.taxi.driver.model.route;

import ru.calbeto.taxi.driver.media.RequestData;

/**
 * A stop sent by the server: title, subtitle, start and end points and the radius around it.
 */
public class StopInfo {
    public String title;
    public String subtitle;
    public RequestData startPoint;
    public RequestData endPoint;
    public int radius;
    public int minutes;
    public int price;
    public int flags;

    public StopInfo(String title, String subtitle, RequestData startPoint, RequestData endPoint, int radius,
                    int minutes, int price, int flags) {
        this.title = title;
        this.subtitle = subtitle;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.radius = radius;
        this.minutes = minutes;
        this.price = price;
        this.flags = flags;
    }
}
