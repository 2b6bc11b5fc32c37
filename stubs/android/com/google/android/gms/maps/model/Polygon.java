// Stand-in for Google Play services maps: com.google.android.gms.maps.model.Polygon, an area the stand-in map
// records and draws: filled outline with its holes cut out, then the stroke.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * isGeodesic is never read, so edges run straight between projected points, while Play services
 * draws geodesic edges along great circles.
 */
public final class Polygon extends MapShape {

    private final List<LatLng> points;
    private final List<List<LatLng>> holes;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    public Polygon(Host host, PolygonOptions options) {
        super(host);
        points = new ArrayList<LatLng>(options.getPoints());
        holes = new ArrayList<List<LatLng>>(options.getHoles());
        fillColor = options.getFillColor();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
        zIndex = options.getZIndex();
        visible = options.isVisible();
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        Path outline = path(projection, points, true);
        for (List<LatLng> hole : holes) {
            outline.addPath(path(projection, hole, true));
        }
        outline.setFillType(Path.FillType.EVEN_ODD);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        canvas.drawPath(outline, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(outline, paint);
    }
}
