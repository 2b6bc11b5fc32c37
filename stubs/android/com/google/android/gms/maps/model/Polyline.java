// Stand-in for Google Play services maps: com.google.android.gms.maps.model.Polyline, a line the stand-in map
// records and draws through its projected points.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends MapShape {

    private final List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(Host host, PolylineOptions options) {
        super(host);
        points = new ArrayList<LatLng>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
        zIndex = options.getZIndex();
        visible = options.isVisible();
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        // Segments are straight between projected points even when geodesic is set, where Play
        // services follows great circles.
        canvas.drawPath(path(projection, points, false), paint);
    }
}
