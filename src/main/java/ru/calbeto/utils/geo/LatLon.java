/*
 * Mutable point in decimal degrees; a null point or (0, 0) counts as empty.
 */
package ru.calbeto.utils.geo;

/**
 * A point in decimal degrees. EMPTY (0, 0) stands for "no position".
 */
public class LatLon {
    public static final LatLon EMPTY = new LatLon(0, 0);

    public double latitude;
    public double longitude;

    public LatLon(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Both coordinates must be zero, so a point on the equator alone is not empty.
     */
    public static boolean isEmpty(LatLon point) {
        return point == null || (point.latitude == 0 && point.longitude == 0);
    }
}
