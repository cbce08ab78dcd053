package ru.calbeto.taxi.driver.media;

import java.util.Vector;

import ru.calbeto.utils.geo.GeoPoint2;

/**
 * Zone polygons: a Vector of GeoPoint2 corners.
 */
public final class ZoneParser {

    /**
     * The corners as {latitudes, longitudes}.
     */
    public static Object parse(Vector polygon) {
        double[][] shape = new double[2][polygon.size()];
        for (int i = 0; i < polygon.size(); i++) {
            GeoPoint2 p = (GeoPoint2) polygon.elementAt(i);
            shape[0][i] = p.latitude;
            shape[1][i] = p.longitude;
        }
        return shape;
    }

    /**
     * Whether the point lies inside the polygon (even-odd rule).
     */
    public static boolean contains(Vector polygon, GeoPoint2 point) {
        boolean inside = false;
        int n = polygon.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            GeoPoint2 a = (GeoPoint2) polygon.elementAt(i);
            GeoPoint2 b = (GeoPoint2) polygon.elementAt(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
