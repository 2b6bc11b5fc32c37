/*
 * Turns a list of coordinates into a stroked screen-space Path once, using the base view's point
 * helper, so the spaghetti view can draw each model's track with one call.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

final class SpaghettiAnimationPolyline {
    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpaghettiAnimationPolyline(Projection projection, List<LatLng> coordinates, int color, float scale) {
        List<Point> points = AnimationView.getPolyPoints(projection, coordinates);

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(scale);

        // Reads the first point before the loop, so the helper must return at least one point; the
        // loop then draws from it through every point in order.
        path.moveTo(points.get(0).x, points.get(0).y);

        for (Point point : points) {
            path.lineTo(point.x, point.y);
        }
    }
}
