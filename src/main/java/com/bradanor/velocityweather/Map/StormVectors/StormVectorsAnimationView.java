/*
 * A custom-drawn overlay view that paints storm vectors straight onto a canvas for animation. The
 * constructor keeps the vectors whose bounds transectionRectangles accepts against the map's
 * visible region, and for each one it precomputes the screen path and marker rectangle through the
 * given projection. onDraw then only paints these points.
 */
package com.bradanor.velocityweather.Map.StormVectors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

final class StormVectorsAnimationView extends AnimationView {
    /**
     * Fixed at construction, so it reflects the projection passed in at that time.
     */
    private List<StormVectorAnimationPoint> stormVectorAnimationPoints = new ArrayList<>();

    public StormVectorsAnimationView(Context context, StormVectorsLayer layer, Projection projection) {
        super(context, layer);

        // Both sizes are 10 × scale, truncated, so a scale of 1.5 gives 15.
        int dimension = (int) (10 * this.getScale());
        int lineWidth = (int) (10 * this.getScale());

        VisibleRegion vr = projection.getVisibleRegion();
        List<StormVector> vectors = layer.getStormVectors();


        for (StormVector vector : vectors) {
            if (this.transectionRectangles(vr, vector.getBounds())) {
                this.stormVectorAnimationPoints.add(new StormVectorAnimationPoint(projection, this.getScale(), vector, dimension, lineWidth));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (StormVectorAnimationPoint p : this.stormVectorAnimationPoints) {
            canvas.drawPath(p.polylinePath, p.polylinePaint);

            // Each point's paint is reset before each rectangle: first a white fill, then a 2 ×
            // scale border in the marker colour on top.
            p.markerPaint.setStyle(Paint.Style.FILL);
            p.markerPaint.setColor(Color.WHITE);
            canvas.drawRect(p.markerRect, p.markerPaint);

            p.markerPaint.setColor(p.markerColor);
            p.markerPaint.setStyle(Paint.Style.STROKE);
            p.markerPaint.setStrokeWidth(2 * this.getScale());
            canvas.drawRect(p.markerRect, p.markerPaint);
        }
    }
}
