/*
 * Works on zone polygons given as Vectors of LatLon corners. parse copies the corners into two
 * parallel arrays, and contains tests whether a point lies inside the polygon.
 */
package ru.calbeto.taxi.driver.media;

import java.util.Vector;

import ru.calbeto.utils.geo.LatLon;

/**
 * Zone polygons: a Vector of LatLon corners.
 */
public final class ZoneParser {

    /**
     * The corners as {latitudes, longitudes}.
     */
    public static Object parse(Vector polygon) {
        double[][] shape = new double[2][polygon.size()];
        for (int i = 0; i < polygon.size(); i++) {
            LatLon p = (LatLon) polygon.elementAt(i);
            shape[0][i] = p.latitude;
            shape[1][i] = p.longitude;
        }
        return shape;
    }

    /**
     * Whether the point lies inside the polygon (even-odd rule).
     */
    public static boolean contains(Vector polygon, LatLon point) {
        boolean inside = false;
        int n = polygon.size();
        // j trails i by one, so each pass takes the edge from j to i; the first pass closes the
        // polygon with the edge from n-1 to 0. An empty Vector gives false.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            LatLon a = (LatLon) polygon.elementAt(i);
            LatLon b = (LatLon) polygon.elementAt(j);
            // An edge counts only when it straddles the point's latitude, which also keeps a zero
            // latitude difference out of the division. The point must also lie at a smaller
            // longitude than the edge's crossing.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
