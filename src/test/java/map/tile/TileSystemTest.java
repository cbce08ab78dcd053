/*
 * Checks TileSystem's conversions between coordinates, pixels and tiles, including clamping at the
 * edges and the zoom cap on map size.
 */
package map.tile;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TileSystemTest {

    @Test
    public void coordinatesToPixelsAndTilesAndBack() {
        Point p = TileSystem.latLongToPixelXY(0, 0, 0, null);
        // At zoom 0 the world is one 256-pixel tile, so (0, 0) lands at its centre.
        assertEquals(new Point(128, 128), p);
        // edges are clamped into the map, the poles beyond ±85.05° too
        assertEquals(new Point(511, 0), TileSystem.latLongToPixelXY(89, 180, 1, null));

        p = TileSystem.latLongToPixelXY(55.75, 37.62, 15, null);
        // A tile index is the pixel coordinate divided by the 256-pixel tile size.
        assertEquals(new Point(p.x / 256, p.y / 256), TileSystem.pixelXYToTileXY(p.x, p.y, null));
        GeoPoint back = TileSystem.pixelXYToLatLong(p.x, p.y, 15, null);
        assertEquals(55.75, back.getLatitude(), 1e-4);
        assertEquals(37.62, back.getLongitude(), 1e-4);

        // zoom is capped so that the map size stays a positive int
        assertEquals(256 << 22, TileSystem.getMapSize(30));
        // Tile size is static, so finally restores 256 for other tests. With 512-pixel tiles the
        // cap drops to 21, and 512 << 21 is again 2^30.
        TileSystem.setTileSize(512);
        try {
            assertEquals(21, TileSystem.getMaxZoomLevel());
            assertEquals(512 << 21, TileSystem.getMapSize(22));
        } finally {
            TileSystem.setTileSize(256);
        }
    }
}
