/*
 * Draws pilot report symbols from an aircraft reports layer onto an animation overlay. Each onDraw
 * projects every report's coordinate to screen pixels and lays out its symbols around that point.
 * A report without sky condition gets icing and/or turbulence symbols, or a rotated sector graphic
 * when it has neither. A report with sky condition always gets the sector graphic, plus small
 * icing and turbulence boxes beside it. A nonzero flight level is written as text, and the width
 * of that text shifts where the boxes go.
 */
package com.bradanor.velocityweather.Map.AircraftReports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link AircraftReportsAnimationView} renders animations for the {@link com.bradanor.velocityweather.Map.AircraftReports.AircraftReportsLayer}
 */
final class AircraftReportsAnimationView extends AnimationView {

	/**
	 * a list of {@link AircraftReportModel} to be rendered
	 */
	private List<AircraftReportModel> models;
	/**
	 * Instance of the {@link Projection} reference
	 */
	private Projection projection;

	/**
	 * Construct {@link com.bradanor.velocityweather.Map.AircraftReports.AircraftReportsAnimationView} with the given {@code mapProjection} and {@code layer}
	 *
	 * @param context       {@link Context} to retrieve resources from
	 * @param layer         {@link Layer} to get the {@link AircraftReportModel}s from
	 * @param mapProjection {@link Projection} representing the projection of the map
	 */
	public AircraftReportsAnimationView(Context context, final Layer layer, Projection mapProjection) {
		super(context, layer);
		this.models = new ArrayList<>();
        this.projection = mapProjection;
		// The layer must be an AircraftReportsLayer or this cast throws; the list obtained here
		// replaces the empty one created above and is the one onDraw iterates.
		models = ((AircraftReportsLayer) layer).getAircraftReportModels();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(AircraftReportModel model : models){
            drawAircraftReport(canvas, model);
		}

	}

	/**
	 * Draw the given {@code aircraftReportModel} onto the given {@link Canvas}.
	 *
	 * @param canvas the {@link Canvas} to draw on
	 * @param aircraftReportModel the {@link AircraftReportModel} containing the properties to draw
	 */
    private void drawAircraftReport(final Canvas canvas, final AircraftReportModel aircraftReportModel) {

        // Reports without a coordinate are skipped entirely, including their flight level text.
        if(aircraftReportModel.report.getCoordinate()!=null) {
            final Point point = projection.toScreenLocation(aircraftReportModel.report.getCoordinate());
            float angle = 0;

            // Wind direction minus 90 is the rotation of the sector graphic: 90 gives 0 degrees
            // and 180 gives 90. With no wind direction the graphic is not rotated. Only the sector
            // branches use this angle.
            if (aircraftReportModel.report.getWindDirection() != null) {
                angle = (float) (aircraftReportModel.report.getWindDirection().getSourceValue() - 90);
            }

            int width = aircraftReportModel.width;
            int height = aircraftReportModel.height;

            if (aircraftReportModel.skyCondition == null) {
                // With both conditions, each symbol is drawn at half height, icing on top and
                // turbulence below, both centred horizontally. For height 40, icing starts at
                // point.y - 20 and turbulence at point.y.
                if (aircraftReportModel.icingCondition != null && aircraftReportModel.turbulenceCondition != null) {
                    //both turb and icing
                    canvas.drawBitmap(aircraftReportModel.getIcingAirRepBitmap(getContext(), aircraftReportModel.icingCondition.getIntensity(), height / 2), point.x - width * 0.5f, point.y - (height * 0.5f), null);
                    canvas.drawBitmap(aircraftReportModel.getTurbulenceAirRepBitmap(getContext(), aircraftReportModel.turbulenceCondition.getIntensity(), height / 2), point.x - width * 0.5f, point.y - (height * 0.5f) + (height / 2), null);
                } else if (aircraftReportModel.icingCondition != null && aircraftReportModel.turbulenceCondition == null) {
                    //only icing

                    canvas.drawBitmap(aircraftReportModel.getIcingAirRepBitmap(getContext(), aircraftReportModel.icingCondition.getIntensity(), height), point.x - width * 0.5f, point.y - (height * 0.5f), null);
                } else if (aircraftReportModel.icingCondition == null && aircraftReportModel.turbulenceCondition != null) {
                    //only turbulence
                    canvas.drawBitmap(aircraftReportModel.getTurbulenceAirRepBitmap(getContext(), aircraftReportModel.turbulenceCondition.getIntensity(), height), point.x - width * 0.5f, point.y - (height * 0.5f), null);
                } else {
                    //no icing or turbulence: draw the sectors
                    canvas.save();
                    // Rotation is about the report's screen point and is undone by restore, so
                    // later drawing is unrotated.
                    canvas.rotate(angle, point.x, point.y);
                    Bitmap bitmap = aircraftReportModel.getSectorsBitmap(width, height);
                    // The bitmap's top-left sits 15% of the width left of the point and 33% of the
                    // height above it, so the point falls inside the graphic rather than at its
                    // centre.
                    canvas.drawBitmap(bitmap, point.x - width * 0.15f, point.y - (height * 0.33f), null);
                    // The bitmap is built anew on each draw, so it is recycled right after use.
                    bitmap.recycle();
                    canvas.restore();
                }
            } else {
                if (aircraftReportModel.skyCondition != null) {

                    canvas.save();
                    canvas.rotate(angle, point.x, point.y);
                    Bitmap bitmap = aircraftReportModel.getSectorsBitmap(width, height);
                    canvas.drawBitmap(bitmap, point.x - width * 0.15f, point.y - (height * 0.33f), null);
                    bitmap.recycle();
                    canvas.restore();
                }
            }

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(height * 0.45f);
            // borderOffset is a horizontal span centred on the point; half of it sets where the
            // flight level text ends and where the small boxes start.
            int borderOffset = height;

            // With sky condition and at least one small box to draw, the span starts at 70% of the
            // height instead of the full height.
            if (aircraftReportModel.skyCondition != null && (aircraftReportModel.icingCondition != null || aircraftReportModel.turbulenceCondition != null)) {
                //only draw small boxes
                borderOffset = (int) (height * 0.7f);
            }

            // A flight level of 0 counts as absent: no text is drawn, and any boxes are placed by
            // the branch below.
            if (aircraftReportModel.report.getFlightLevel() != 0) {
                float measuredTextWidth = paint.measureText(Integer.toString(aircraftReportModel.report.getFlightLevel()));

                // Text wider than half the height widens the span by twice its width, otherwise by
                // one height. For example, height 40 and text width 30 add 60, giving borderOffset
                // 100, or 88 with small boxes.
                int internalOffset = measuredTextWidth > height / 2 ? (int) (measuredTextWidth * 2) : height;
                borderOffset += internalOffset;

                // The text ends at point.x + borderOffset / 2. With borderOffset 100 and width 30
                // it starts at point.x + 20, and for height 40 its baseline is point.y + 6, since
                // height / 2 is integer division.
                canvas.drawText(Integer.toString(aircraftReportModel.report.getFlightLevel()), point.x + (borderOffset / 2) - measuredTextWidth, point.y + (height * 0.65f) - height / 2, paint);

                // The boxes start at the span's left edge, moved right by however much the text
                // exceeds half the height. For height 40, width 30 and borderOffset 88 that is
                // point.x + 10 - 44 = point.x - 34, with icing above point.y and turbulence below
                // it.
                if (aircraftReportModel.skyCondition != null) {
                    //only draw small boxes
                    float turbIcingOffset = measuredTextWidth - height / 2 > 0 ? measuredTextWidth - (height / 2) : 0;

                    if (aircraftReportModel.icingCondition != null) {
                        canvas.drawBitmap(aircraftReportModel.getIcingAirRepBitmap(getContext(), aircraftReportModel.icingCondition.getIntensity(), height / 2), point.x + turbIcingOffset - borderOffset / 2, point.y - height / 2, null);
                    }
                    if (aircraftReportModel.turbulenceCondition != null) {
                        canvas.drawBitmap(aircraftReportModel.getTurbulenceAirRepBitmap(getContext(), aircraftReportModel.turbulenceCondition.getIntensity(), height / 2), point.x + turbIcingOffset - borderOffset / 2, point.y, null);
                    }
                }
            } else {
                //check for turb or icing
                if (aircraftReportModel.skyCondition != null && (aircraftReportModel.icingCondition != null || aircraftReportModel.turbulenceCondition != null)) {
                    //only draw small boxes
                    borderOffset += height;

                    // Without a flight level the span grows by another height, to 1.7 times the
                    // height, so for height 40 the boxes start at point.x - 34.
                    if (aircraftReportModel.icingCondition != null) {
                        canvas.drawBitmap(aircraftReportModel.getIcingAirRepBitmap(getContext(), aircraftReportModel.icingCondition.getIntensity(), height / 2), point.x - borderOffset / 2, point.y - height / 2, null);
                    }
                    if (aircraftReportModel.turbulenceCondition != null) {
                        canvas.drawBitmap(aircraftReportModel.getTurbulenceAirRepBitmap(getContext(), aircraftReportModel.turbulenceCondition.getIntensity(), height / 2), point.x - borderOffset / 2, point.y, null);
                    }
                }
            }
        }
    }
}
