package ru.calbeto.utils.geo;

public class GeoUtils {
    static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Great-circle distance in kilometres between two points in decimal degrees.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * A point is undefined when a coordinate is missing or zero.
     */
    public static boolean isUndefined(Double latitude, Double longitude) {
        return latitude == null || longitude == null || latitude.doubleValue() == 0 || longitude.doubleValue() == 0;
    }
}
