/*
 * Converts between latitude/longitude, pixel coordinates and tile numbers on a square Mercator
 * world map. The map's side is tileSize shifted left by the zoom level. Tile size and the derived
 * maximum zoom are static and shared by all callers: setTileSize changes both, and getMapSize caps
 * the zoom at that maximum.
 */
package map.tile;

import android.graphics.Point;

import org.osmdroid.util.GeoPoint;

public final class TileSystem {
    protected static int tileSize = 256;
    private static int maxZoomLevel = 22;

    private static double clamp(double value, double minValue, double maxValue) {
        return Math.min(Math.max(value, minValue), maxValue);
    }

    public static int getTileSize() {
        return tileSize;
    }

    public static Point latLongToPixelXY(double latitude, double longitude, int levelOfDetail, Point reuse) {
        if (reuse == null) {
            reuse = new Point();
        }
        // Longitude maps to x in 0..1 from west to east; latitude is clamped to ±85.05112878 so
        // that the log below stays finite and y stays within about 0..1.
        double clampedLatitude = clamp(latitude, -85.05112878D, 85.05112878D);
        double x = (clamp(longitude, -180.0D, 180.0D) + 180.0D) / 360.0D;
        double sinLatitude = Math.sin(clampedLatitude * Math.PI / 180.0D);
        // Mercator y runs 0 at the north edge to 1 at the south: the log of (1+sin)/(1−sin) is
        // divided by 4π, so at the equator sin is 0 and y is 0.5.
        double y = 0.5D - Math.log((sinLatitude + 1.0D) / (1.0D - sinLatitude)) / 12.566370614359172D;
        int mapSize = getMapSize(levelOfDetail);
        double size = mapSize;
        double maxPixel = mapSize - 1;
        // Adding 0.5 rounds to the nearest pixel before truncation, and the clamp keeps the result
        // on the map: longitude 180 at level 0 gives 256.5, which is clamped to 255.
        reuse.x = ((int) clamp(x * size + 0.5D, 0.0D, maxPixel));
        reuse.y = ((int) clamp(y * size + 0.5D, 0.0D, maxPixel));
        return reuse;
    }

    public static Point pixelXYToTileXY(int pixelX, int pixelY, Point reuse) {
        if (reuse == null) {
            reuse = new Point();
        }
        // Integer division; with 256-pixel tiles, pixel 300 falls in tile 1.
        reuse.x = (pixelX / tileSize);
        reuse.y = (pixelY / tileSize);
        return reuse;
    }

    public static GeoPoint pixelXYToLatLong(int pixelX, int pixelY, int levelOfDetail, GeoPoint reuse) {
        if (reuse == null) {
            reuse = new GeoPoint(0, 0);
        }
        double mapSize = getMapSize(levelOfDetail);
        double maxPixel = mapSize - 1.0D;
        double x = clamp(pixelX, 0.0D, maxPixel) / mapSize - 0.5D;
        // Inverse of the projection above: pixelY is clamped and turned into a fraction of the
        // map, then converted back to degrees of latitude through exp and atan.
        double latitude = 90.0D - 360.0D * Math.atan(Math.exp(-(0.5D - clamp(pixelY, 0.0D, maxPixel) / mapSize) * 2.0D * Math.PI)) / Math.PI;
        double longitude = 360.0D * x;
        // Stored as millionths of a degree, with the cast truncating toward zero.
        reuse.setLatitudeE6((int) (1000000.0D * latitude));
        reuse.setLongitudeE6((int) (1000000.0D * longitude));
        return reuse;
    }

    public static void setTileSize(int size) {
        // For a size of 256 the log is 8, so the maximum zoom becomes 31 − 8 − 1 = 22, and 256 <<
        // 22 stays a positive int.
        maxZoomLevel = (31 - (int) (Math.log(size) / Math.log(2.0D)) - 1);
        tileSize = size;
    }

    public static int getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public static int getMapSize(int levelOfDetail) {
        // Zoom levels above the maximum are capped, so the shift cannot push the map size past int
        // range.
        if (levelOfDetail >= getMaxZoomLevel()) {
            levelOfDetail = getMaxZoomLevel();
        }
        return tileSize << levelOfDetail;
    }
}
