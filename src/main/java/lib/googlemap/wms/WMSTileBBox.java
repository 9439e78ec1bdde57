/*
 * Immutable holder of one tile's four bounds, set once by the constructor and read through
 * getters; WMSTileProvider.getBoundingBox builds one per tile, with each minimum one tile size
 * below its maximum.
 */
package lib.googlemap.wms;

/**
 * Bounds of a map tile in EPSG:3857 metres.
 */
public class WMSTileBBox {

    private double minX;
    private double minY;
    private double maxX;
    private double maxY;

    public WMSTileBBox(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public double getMinX() {
        return this.minX;
    }

    public double getMinY() {
        return this.minY;
    }

    public double getMaxX() {
        return this.maxX;
    }

    public double getMaxY() {
        return this.maxY;
    }

}
