package lib.googlemap.wms;

import com.google.android.gms.maps.model.UrlTileProvider;

/**
 * Tile provider for a WMS server in EPSG:3857 (Web Mercator): the subclass builds the GetMap URL
 * from the bounds of each Google Maps tile.
 */
public abstract class WMSTileProvider extends UrlTileProvider {

    /**
     * Half the width of the Web Mercator world, in metres (pi * 6378137).
     */
    private static final double ORIGIN_SHIFT = 20037508.342789244;

    public WMSTileProvider(int width, int height) {
        super(width, height);
    }

    /**
     * Bounds in metres of the tile x,y at zoom, as Google Maps numbers them: x from the west edge,
     * y from the north edge, 2^zoom tiles per side.
     */
    protected WMSTileBBox getBoundingBox(int x, int y, int zoom) {
        double tileSize = 2 * ORIGIN_SHIFT / Math.pow(2, zoom);
        double minX = -ORIGIN_SHIFT + x * tileSize;
        double maxY = ORIGIN_SHIFT - y * tileSize;

        return new WMSTileBBox(minX, maxY - tileSize, minX + tileSize, maxY);
    }

}
