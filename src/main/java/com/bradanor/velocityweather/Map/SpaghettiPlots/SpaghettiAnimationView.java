/*
 * Draws a spaghetti plot: one colored track per model, start and end markers, and a name label at
 * each track's end. The constructor converts every model into screen-space pieces through the
 * given projection, so onDraw only paints them. Drawing order is tracks, then markers, then
 * labels, which leaves the labels on top. The base view receives no layer.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bradanor.velocityweather.Core.SpaghettiPlot;
import com.bradanor.velocityweather.Core.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

final class SpaghettiAnimationView extends AnimationView {
    private List<SpaghettiAnimationPolyline> spaghettiAnimationPolylines = new ArrayList<>();
    private List<SpaghettiAnimationPoint> spaghettiAnimationPoints = new ArrayList<>();
    private List<SpaghettiAnimationTextPoint> spaghettiAnimationTextPoints = new ArrayList<>();

    public SpaghettiAnimationView(Context context, SpaghettiPlotLayer layer, Projection projection) {
        super(context, null);
        SpaghettiPlot spaghettiPlot = layer.getSpaghettiPlot();

        // Base marker size in unscaled units; markers use a quarter of it as their radius, and
        // labels use its full scaled value as their height.
        int diameter = 15;
        // Track stroke width, twice the view scale.
        float scaledWidth = 2 * this.getScale();

        for (SpaghettiPlotModel model : spaghettiPlot.getModels()) {
            spaghettiAnimationPolylines.add(new SpaghettiAnimationPolyline(projection, model.getLatLngPoints(), model.color, scaledWidth));
            List<SpaghettiPlotPoint> points = model.getPoints();
            // Only models with more than two points get markers and a label; shorter tracks are
            // drawn on their own.
            if (points.size() > 2) {
                spaghettiAnimationPoints.add(new SpaghettiAnimationPoint(projection, this.getScale(), diameter, model.color, points.get(0)));
                spaghettiAnimationPoints.add(new SpaghettiAnimationPoint(projection, this.getScale(), diameter, model.color, points.get(points.size() - 1)));
                // The label is centered on the last point, over the end marker, and is filled with
                // a darker shade of the model color.
                spaghettiAnimationTextPoints.add(new SpaghettiAnimationTextPoint(projection, points.get(points.size() - 1).coordinate, model.name, (int)(diameter * this.getScale()), getDarkerColor(model.color)));
            }
        }
    }

    /**
     * Subtracts 100 from each channel, clamping at 0, and returns an opaque color because
     * Color.rgb drops alpha: (200, 80, 150) becomes (100, 0, 50).
     */
    private int getDarkerColor(int source) {
        int redS = 100;
        int greenS = 100;
        int blueS = 100;
        int red = Color.red(source) - redS > 0  ? Color.red(source) - redS : 0;
        int green = Color.green(source) - greenS > 0 ? Color.green(source) - greenS : 0;
        int blue = Color.blue(source) - blueS > 0 ? Color.blue(source) - blueS : 0;
        return Color.rgb(red, green, blue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (SpaghettiAnimationPolyline animationPolyline : spaghettiAnimationPolylines) {
            canvas.drawPath(animationPolyline.path, animationPolyline.paint);
        }
        for (SpaghettiAnimationPoint animationPoint : spaghettiAnimationPoints) {
            // White fill first, then the colored ring over it, both with the same radius.
            canvas.drawCircle(animationPoint.point.x, animationPoint.point.y, animationPoint.diameter, animationPoint.centerPaint);
            canvas.drawCircle(animationPoint.point.x, animationPoint.point.y, animationPoint.diameter, animationPoint.mainPaint);
        }
        for (SpaghettiAnimationTextPoint animationPoint : spaghettiAnimationTextPoints) {
            // Box first, then text, so the text is drawn on top of the box.
            canvas.drawRect(animationPoint.rect, animationPoint.rectPaint);
            canvas.drawText(animationPoint.text, animationPoint.textPoint.x, animationPoint.textPoint.y, animationPoint.textPaint);
        }
    }

}
