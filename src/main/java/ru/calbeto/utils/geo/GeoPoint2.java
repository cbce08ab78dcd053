package ru.calbeto.utils.geo;

/**
 * A point in decimal degrees. EMPTY (0, 0) stands for "no position".
 */
public class GeoPoint2 {
    public static final GeoPoint2 EMPTY = new GeoPoint2(0, 0);

    public double latitude;
    public double longitude;

    public GeoPoint2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public static boolean isEmpty(GeoPoint2 point) {
        return point == null || (point.latitude == 0 && point.longitude == 0);
    }
}
