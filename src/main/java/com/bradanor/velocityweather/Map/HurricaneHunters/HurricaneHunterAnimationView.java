/*
 * Draws a hurricane hunter flight track as a screen-space overlay that is computed once. The
 * constructor projects each of the layer's point models to screen coordinates and stores them both
 * as a point list and as a yellow polyline path. onDraw replays that cache. The first point
 * carries the rotated airplane image, and every later point gets the unselected-point marker. With
 * an empty point list the bitmaps stay null and onDraw draws nothing.
 */
package com.bradanor.velocityweather.Map.HurricaneHunters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
final class HurricaneHunterAnimationView extends AnimationView {

    private List<Point> points = new ArrayList<>();
    private float airplaneRotation = 0;
    private Bitmap airplaneBitmap;
    private Bitmap pointBitmap;
    Paint paint = new Paint();
    Paint polylinePaint = new Paint();
    Path path = new Path();

    public HurricaneHunterAnimationView(Context context, HurricaneHunterLayer layer, Projection projection) {
        super(context, layer);

        // Generate draw cache
        List<HurricaneHunterPointModel> modelPoints = layer.getPoints();

        if (!modelPoints.isEmpty()) {
            for (int j=0; j<modelPoints.size(); j++) {
                HurricaneHunterPointModel pointModel = modelPoints.get(j);
                Point point = projection.toScreenLocation(pointModel.getCoordinate());
                points.add(point);
                // The first point starts the path with moveTo, and each later point extends it
                // with lineTo, so the line follows the list order.
                if (j!=0) {
                    path.lineTo(point.x, point.y);
                } else {
                    path.moveTo(point.x, point.y);
                }
            }
            airplaneRotation = layer.getAirplaneRotation();
            airplaneBitmap = HurricaneHunterResources.getAirplanePointBitmap(getContext());
            pointBitmap = HurricaneHunterResources.getUnselectedPointBitmap(getContext());
            polylinePaint.setColor(Color.YELLOW);
            polylinePaint.setStyle(Paint.Style.STROKE);
            // The stroke is 3 multiplied by the view's getScale() factor.
            polylinePaint.setStrokeWidth(3*getScale());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!points.isEmpty()) {
            canvas.drawPath(path, polylinePaint);
            // Starts at index 1 because the point at index 0 is drawn as the airplane instead.
            for (int i=1; i<points.size();i++) {
                Point point = points.get(i);
                canvas.drawBitmap(pointBitmap, point.x-(pointBitmap.getWidth()*0.5f), point.y-(pointBitmap.getHeight()*0.5f), paint);
            }
            // save and restore keep the rotation limited to the airplane. The pivot at the first
            // point turns the image in place around its centre, and drawing it last puts it above
            // the path and markers.
            canvas.save();
            canvas.rotate(airplaneRotation, points.get(0).x, points.get(0).y);
            canvas.drawBitmap(airplaneBitmap, points.get(0).x-(airplaneBitmap.getWidth()*0.5f), points.get(0).y-(airplaneBitmap.getHeight()*0.5f), paint);
            canvas.restore();
        }
    }
}
