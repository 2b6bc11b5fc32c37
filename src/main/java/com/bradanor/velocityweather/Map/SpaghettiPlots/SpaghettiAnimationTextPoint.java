/*
 * Precomputes a filled label box and its white text, centered on a map coordinate, with the box
 * width taken from the measured text.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

final class SpaghettiAnimationTextPoint {
    public final Point rectPoint;
    public final Point textPoint;
    public final int width;
    public final int height;
    public final String text;
    public final RectF rect;
    public final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpaghettiAnimationTextPoint(Projection projection, LatLng coordinate, String text, int height, int color) {
        this.text = text;

        rectPaint.setColor(color);
        textPaint.setTextSize(height * 0.8f);
        textPaint.setColor(Color.WHITE);

        this.height = height;
        // Adds 20% to the text width, leaving 10% padding on each side: text measuring 50 px in a
        // 30 px box gives width 60.
        this.width = (int)(textPaint.measureText(text) * 1.2f);

        rectPoint = projection.toScreenLocation(coordinate);
        // Moves the point to the box's top-left so the box is centered on the coordinate: a
        // coordinate at (200, 100) gives a box spanning 170–230 by 85–115.
        rectPoint.x = (int)(rectPoint.x - (width * 0.5f));
        rectPoint.y = (int)(rectPoint.y - (height * 0.5f));

        rect = new RectF(rectPoint.x, rectPoint.y, rectPoint.x + width, rectPoint.y + height);

        textPoint = projection.toScreenLocation(coordinate);
        // Text starts after the left padding, with its baseline at 0.8 of the height: (176, 109)
        // in the example above.
        textPoint.x = (int)(rectPoint.x + (width * 0.1f));
        textPoint.y = (int)(rectPoint.y + (height * 0.8f));
    }
}
