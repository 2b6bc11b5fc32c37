/*
 * Projects a list of coordinates to the screen once, as a closed path, and prepares an
 * anti-aliased fill paint and stroke paint whose colours have their alpha scaled by the opacity.
 * Because the points are projected in the constructor, the path matches only the projection it was
 * given.
 */
package com.bradanor.velocityweather.Map.PolyAlerts;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A polygon projected to the screen once, with the paints to fill and outline it. The opacity
 * scales the alpha of both colours.
 */
public class AnimationPolygon {
    public final Path path = new Path();
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnimationPolygon(Projection projection, List<LatLng> coordinates, float strokeWidth, int strokeColor,
                            int fillColor, float opacity) {
        List<Point> points = AnimationView.getPolyPoints(projection, coordinates);
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            // The first point starts the path, and each later point adds a line to it.
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        // An empty list leaves the path empty, and closing is skipped.
        if (!points.isEmpty()) {
            path.close();
        }

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(withOpacity(fillColor, opacity));

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(withOpacity(strokeColor, opacity));
    }

    private static int withOpacity(int color, float opacity) {
        // The opacity is clamped to 0–1 before scaling: alpha 200 at opacity 0.5 gives 100, and
        // opacity 2 keeps 200.
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, opacity)));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
