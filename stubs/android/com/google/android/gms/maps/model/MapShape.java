// Stand-in glue for the Google Play services maps stand-in (the library has no such class): the base of what
// the stand-in GoogleMap records and its MapView draws (markers, polygons, polylines, ground and tile overlays).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

import java.util.List;

public abstract class MapShape {

    /** The map side of the stand-in: it keeps the shapes and redraws the view. */
    public interface Host {
        Context getContext();

        void removeShape(MapShape shape);

        void changed();

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);
    }

    final Host host;
    boolean visible = true;
    float zIndex;

    MapShape(Host host) {
        this.host = host;
    }

    /** Draws the shape with the map's current projection. */
    public abstract void draw(Canvas canvas, Projection projection);

    /** The screen rectangle a tap hits, or null for shapes that take no taps. */
    public RectF getTouchBounds(Projection projection) {
        return null;
    }

    public void remove() {
        host.removeShape(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        host.changed();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        host.changed();
    }

    static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }
}
