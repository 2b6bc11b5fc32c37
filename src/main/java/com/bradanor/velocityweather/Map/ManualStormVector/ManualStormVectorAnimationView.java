/*
 * Draws a storm vector overlay: a shaded cone polygon, a red cone border, a gray arrow, a circle
 * marker, a distance label and dots for cities. The constructor projects all of the layer's
 * geographic points to screen pixels once and builds paths and paints from them. onDraw only
 * replays those, so the overlay matches the projection it was built with.
 */
package com.bradanor.velocityweather.Map.ManualStormVector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

final class ManualStormVectorAnimationView extends AnimationView {

    // region Fields
    private Path arrowPath;
    private Paint arrowPaint;

    private Paint circleMarkerPaint;
    private Point circleMarker;
    private int radius;

    private Paint distancePaint;
    private Point distancePoint;
    private String distance;

    private Paint conePolygonPaint;
    private Path conePolygonPath;

    private Paint coneBorderPaint;
    private Path coneBorderPath;

    private List<Point> citiesPoints;
    private Paint citiesPaint;

    private boolean selected;
    // endregion

    // region Constructor
    public ManualStormVectorAnimationView(Context context, ManualStormVectorLayer layer, Projection projection) {
        super(context, layer);

        this.circleMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.arrowPath = new Path();
        this.arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.conePolygonPath = new Path();
        this.conePolygonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.coneBorderPath = new Path();
        this.coneBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.distancePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.citiesPoints = new ArrayList<>();
        this.citiesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Works out to 6 times the scale: a scale of 2 gives a radius of 12 px.
        this.radius = (int)(6f * 0.5f * 2 * getScale());

        // Circle marker
        this.circleMarker = projection.toScreenLocation(layer.getMarkerPoint());
        this.circleMarkerPaint.setColor(Color.RED);
        this.circleMarkerPaint.setStyle(Paint.Style.FILL);
        this.circleMarkerPaint.setStrokeWidth(2 * getScale());

        this.selected = layer.isSelected();

        // Distance
        this.distance = layer.getDistance();

        this.distancePaint.setColor(Color.WHITE);
        this.distancePaint.setStyle(Paint.Style.FILL);
        // Text size is 2.5 radii, so a radius of 12 gives 30 px text.
        this.distancePaint.setTextSize(this.radius * 2.5f);

        float distanceWidth = this.distancePaint.measureText(this.distance);
        // Centers the label horizontally under the marker, with its baseline four radii below the
        // marker's center (48 px when the radius is 12).
        this.distancePoint = new Point((int)(this.circleMarker.x - distanceWidth / 2), (int)(this.circleMarker.y + this.radius * 4));

        // Arrow
        List<Point> arrowPath = getPolyPoints(projection, layer.getArrowPoints());

        this.arrowPaint.setColor(Color.GRAY);
        this.arrowPaint.setStyle(Paint.Style.STROKE);
        this.arrowPaint.setStrokeWidth(2 * getScale());

        // The arrow polyline needs at least three points. The direction arrow below adds a
        // separate two-point subpath through moveTo, so one paint draws both.
        this.arrowPath.moveTo(arrowPath.get(0).x, arrowPath.get(0).y);
        this.arrowPath.lineTo(arrowPath.get(1).x, arrowPath.get(1).y);
        this.arrowPath.lineTo(arrowPath.get(2).x, arrowPath.get(2).y);

        // Direction arrow
        List<Point> directionArrowPath = getPolyPoints(projection, layer.getDirectionPoints());

        this.arrowPath.moveTo(directionArrowPath.get(0).x, directionArrowPath.get(0).y);
        this.arrowPath.lineTo(directionArrowPath.get(1).x, directionArrowPath.get(1).y);

        // Cone polygon
        List<Point> polygonPath = getPolyPoints(projection, layer.getConePolygonPoints());

        this.conePolygonPaint.setColor(Color.argb(50, 0, 0, 0));
        this.conePolygonPaint.setStyle(Paint.Style.FILL);
        this.conePolygonPaint.setStrokeWidth(1 * getScale());

        // The loop starts again at the first point, adding a zero-length segment. close() then
        // joins the last point back to the first.
        this.conePolygonPath.moveTo(polygonPath.get(0).x, polygonPath.get(0).y);

        for (Point point : polygonPath) {
            this.conePolygonPath.lineTo(point.x, point.y);
        }
        this.conePolygonPath.close();

        // Cone border
        List<Point> borderPath = getPolyPoints(projection, layer.getConeBorderPoints());

        this.coneBorderPaint.setColor(Color.RED);
        this.coneBorderPaint.setStyle(Paint.Style.STROKE);
        this.coneBorderPaint.setStrokeWidth(2 * getScale());

        // Unlike the cone polygon, the border path is left open as a polyline.
        this.coneBorderPath.moveTo(borderPath.get(0).x, borderPath.get(0).y);

        for (Point point : borderPath) {
            this.coneBorderPath.lineTo(point.x, point.y);
        }

        // Cities
        this.citiesPoints = getPolyPoints(projection, layer.getCitiesPoints());

        this.citiesPaint.setColor(Color.WHITE);
    }
    // endregion

    // region Methods
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Manual cone polygon fill
        this.conePolygonPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(this.conePolygonPath, this.conePolygonPaint);

        // Manual cone polygon stroke
        this.conePolygonPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(this.conePolygonPath, this.conePolygonPaint);

        // Manual cone border
        canvas.drawPath(this.coneBorderPath, this.coneBorderPaint);

        // Manual direction arrow
        canvas.drawPath(this.arrowPath, this.arrowPaint);

        // Manual circle marker
        if(this.selected){
            canvas.drawCircle(this.circleMarker.x, this.circleMarker.y, this.radius, this.circleMarkerPaint);
        } else {
            this.circleMarkerPaint.setColor(Color.WHITE);
            this.circleMarkerPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(this.circleMarker.x, this.circleMarker.y, this.radius, this.circleMarkerPaint);

            this.circleMarkerPaint.setColor(Color.RED);
            this.circleMarkerPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(this.circleMarker.x, this.circleMarker.y, this.radius - getScale(), this.circleMarkerPaint);
        }

        // Draw distance
        this.distancePaint.setColor(Color.WHITE);
        this.distancePaint.setStyle(Paint.Style.FILL);
        canvas.drawText(this.distance, this.distancePoint.x, this.distancePoint.y, this.distancePaint);

        this.distancePaint.setStyle(Paint.Style.STROKE);
        this.distancePaint.setColor(Color.DKGRAY);
        this.distancePaint.setStrokeWidth(this.getScale());
        canvas.drawText(this.distance, this.distancePoint.x, this.distancePoint.y, this.distancePaint);

        // Cities points
        for (Point point : this.citiesPoints) {
            // radius / 2 is integer division: a radius of 7 gives dots of radius 3.
            canvas.drawCircle(point.x, point.y, radius / 2, this.citiesPaint);
        }
    }
    // endregion
}
