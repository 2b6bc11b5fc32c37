package com.bradanor.velocityweather.Map.StormVectors;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.List;

/**
 * One storm vector projected to the screen: its arrow as a path and its marker square, centred on
 * the start point, in the vector type's colour.
 */
final class StormVectorAnimationPoint {
    public final Path polylinePath = new Path();
    public final Paint polylinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect markerRect;
    public final int markerColor;

    /**
     * @param dimension side of the marker square in pixels
     * @param lineWidth stroke width of the arrow in pixels
     */
    public StormVectorAnimationPoint(Projection projection, float scale, StormVector vector, int dimension, int lineWidth) {
        markerColor = vector.getType() != null ? vector.getType().getColor() : android.graphics.Color.TRANSPARENT;

        List<Point> points = AnimationView.getPolyPoints(projection, vector.arrowPoints);
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                polylinePath.moveTo(points.get(i).x, points.get(i).y);
            } else {
                polylinePath.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        polylinePaint.setColor(markerColor);
        polylinePaint.setStyle(Paint.Style.STROKE);
        polylinePaint.setStrokeWidth(lineWidth);
        polylinePaint.setStrokeJoin(Paint.Join.ROUND);

        Point from = projection.toScreenLocation(vector.fromPoint);
        int half = dimension / 2;
        markerRect = new Rect(from.x - half, from.y - half, from.x - half + dimension, from.y - half + dimension);
    }
}
