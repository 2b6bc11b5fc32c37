/*
 * Holds a precomputed screen position and two paints for one circular spaghetti-plot marker, so
 * drawing it needs no projection work.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

final class SpaghettiAnimationPoint {
    public final Point point;
    public final int diameter;
    public final Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpaghettiAnimationPoint(Projection projection, float scale, int diameter, int color, SpaghettiPlotPoint point) {
        LatLng pointCoord = new LatLng(point.coordinate.latitude, point.coordinate.longitude);
        this.point = projection.toScreenLocation(pointCoord);

        mainPaint.setColor(color);
        // The colored outline is 2·scale wide and is drawn over the white fill paint.
        mainPaint.setStrokeWidth(2 * scale);
        mainPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setStyle(Paint.Style.FILL);

        // The stored value is used as the circle radius when drawn: 15 at scale 2 gives 15·2/4 =
        // 7.5, truncated to 7.
        this.diameter = (int)(diameter * scale / 4);
    }
}
