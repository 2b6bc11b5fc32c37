package com.bradanor.velocityweather.GroundOverlays;

/**
 * Spherical Mercator (EPSG:3857) tile maths for 256 pixel tiles, in TMS orientation: tile column 0
 * is at longitude -180 and tile row 0 at the south edge of the world (latitude -85.0511), so rows
 * grow northward. At zoom z there are 2^z columns and 2^z rows.
 */
public class GlobalMercator {

    private static final int TILE_SIZE = 256;
    /** Half the circumference of the earth in spherical Mercator metres. */
    private static final double ORIGIN_SHIFT = Math.PI * 6378137.0;
    /** Metres per pixel at zoom 0. */
    private static final double INITIAL_RESOLUTION = 2 * ORIGIN_SHIFT / TILE_SIZE;
    private static final double MAX_LATITUDE = 85.05112878;

    /** A position in the tile grid; the integer parts are the tile, the fractions the place in it. */
    public static class Point {
        public final double x;
        public final double y;

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class LatLon {
        public final double lat;
        public final double lon;

        public LatLon(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }
    }

    /**
     * The fractional tile coordinates of a point at the given zoom, within the grid: latitudes
     * beyond the Mercator limit are clamped to it. For example (0, 0) at zoom 1 gives (1.0, 1.0).
     */
    public static Point getTileGridCoords(double lat, double lon, int zoom) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
        double mx = lon * ORIGIN_SHIFT / 180.0;
        double my = Math.log(Math.tan((90.0 + clamped) * Math.PI / 360.0)) * ORIGIN_SHIFT / Math.PI;
        double tileMetres = resolution(zoom) * TILE_SIZE;
        // The east edge (longitude 180) and the Mercator limit still fall in the last tile.
        double last = Math.pow(2, zoom) - 1e-9;
        return new Point(Math.max(0, Math.min(last, (mx + ORIGIN_SHIFT) / tileMetres)),
                Math.max(0, Math.min(last, (my + ORIGIN_SHIFT) / tileMetres)));
    }

    /**
     * The south-west corner of tile (x, y) at the given zoom; the corner of tile (x + 1, y + 1) is
     * its north-east corner.
     */
    public static LatLon getTileCorner(int x, int y, int zoom) {
        double tileMetres = resolution(zoom) * TILE_SIZE;
        double mx = x * tileMetres - ORIGIN_SHIFT;
        double my = y * tileMetres - ORIGIN_SHIFT;
        double lon = mx / ORIGIN_SHIFT * 180.0;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(my / ORIGIN_SHIFT * Math.PI)) - Math.PI / 2);
        return new LatLon(lat, lon);
    }

    private static double resolution(int zoom) {
        return INITIAL_RESOLUTION / Math.pow(2, zoom);
    }
}
