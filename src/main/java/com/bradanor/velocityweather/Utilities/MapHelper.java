package com.bradanor.velocityweather.Utilities;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map geometry helpers.
 */
public class MapHelper {
    /** Half the circumference of the spherical Mercator earth, in metres. */
    private static final double ORIGIN_SHIFT = Math.PI * 6378137.0;
    private static final double MAX_LATITUDE = 85.05112878;

    /**
     * The visible map area as a WMS request sees it: the north-east and south-west corners in
     * spherical Mercator metres (EPSG:3857; x = easting, y = northing), and the screen rectangle,
     * in view pixels, that an image of that area covers.
     */
    public static class WMSMapRect {
        public final PointF ne;
        public final PointF sw;
        public final RectF frame;

        public WMSMapRect(PointF ne, PointF sw, RectF frame) {
            this.ne = ne;
            this.sw = sw;
            this.frame = frame;
        }
    }

    /**
     * The area shown by the map view: its top-left and bottom-right pixels are projected to
     * coordinates and converted to Mercator metres; the frame is the whole view.
     */
    public static WMSMapRect getVisibleWMSMapRect(View mapView, Projection projection) {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        LatLng northWest = projection.fromScreenLocation(new Point(0, 0));
        LatLng southEast = projection.fromScreenLocation(new Point(width, height));

        PointF ne = toMercator(northWest.latitude, southEast.longitude);
        PointF sw = toMercator(southEast.latitude, northWest.longitude);
        return new WMSMapRect(ne, sw, new RectF(0, 0, width, height));
    }

    /**
     * Spherical Mercator metres of a coordinate; latitudes are clamped to the Mercator limit.
     */
    public static PointF toMercator(double latitude, double longitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double x = longitude * ORIGIN_SHIFT / 180.0;
        double y = Math.log(Math.tan((90.0 + lat) * Math.PI / 360.0)) * 6378137.0;
        return new PointF((float) x, (float) y);
    }
}
