package com.bradanor.velocityweather.Map.Sensors;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.Units;

import java.util.Locale;

/**
 * Drawing helpers of the advanced (station plot) sensors: the flight category colour, the wind
 * barb lines and the sky cover sectors.
 */
public final class AdvancedSensorModel {

    /** Flight category colours: LIFR, IFR, MVFR, VFR, and unknown visibility. */
    private static final int COLOR_LIFR = Color.MAGENTA;
    private static final int COLOR_IFR = Color.RED;
    private static final int COLOR_MVFR = Color.BLUE;
    private static final int COLOR_VFR = Color.parseColor("#FF009600");
    private static final int COLOR_UNKNOWN = Color.DKGRAY;

    private AdvancedSensorModel() {
    }

    /**
     * The colour of the station's flight category by visibility: below 1 mile LIFR, below 3 miles
     * IFR, up to 5 miles MVFR, above VFR.
     */
    public static int getColor(Condition metar) {
        if (metar == null || metar.getVisibility() == null) {
            return COLOR_UNKNOWN;
        }
        double miles = metar.getVisibility().getValue(Units.Mile);
        if (miles < 1) {
            return COLOR_LIFR;
        } else if (miles < 3) {
            return COLOR_IFR;
        } else if (miles <= 5) {
            return COLOR_MVFR;
        }
        return COLOR_VFR;
    }

    /**
     * The share of the station circle filled for the sky cover, in degrees: clear 0, few 90,
     * scattered 180, broken 270, overcast (or obscured) 360. Unknown cover fills nothing.
     */
    public static float getSectorsAngle(Condition metar) {
        String cover = metar != null ? metar.getCloudCoverText() : null;
        if (cover == null) {
            return 0f;
        }
        cover = cover.toLowerCase(Locale.US);
        if (cover.contains("overcast") || cover.contains("ovc") || cover.contains("obscured") || cover.contains("vv")) {
            return 360f;
        } else if (cover.contains("broken") || cover.contains("bkn") || cover.contains("mostly cloudy")) {
            return 270f;
        } else if (cover.contains("scattered") || cover.contains("sct") || cover.contains("partly")) {
            return 180f;
        } else if (cover.contains("few")) {
            return 90f;
        }
        return 0f;
    }

    /**
     * A line of the wind barb, 2 dp wide; barbs end in round caps, the shaft in a flat one so that
     * it starts exactly at the circle.
     */
    public static void drawLine(Canvas canvas, Paint paint, float scale, Point from, Point to, int color, boolean roundCap) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * scale);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setColor(color);
        canvas.drawLine(from.x, from.y, to.x, to.y, paint);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    /**
     * Fills sweepAngle degrees of the station circle, clockwise from startAngle (degrees clockwise
     * from the +x axis).
     */
    public static void drawSectors(Canvas canvas, Paint paint, float scale, Point centre, int radius, float startAngle,
                                   float sweepAngle, int color) {
        if (sweepAngle <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        RectF oval = new RectF(centre.x - radius, centre.y - radius, centre.x + radius, centre.y + radius);
        canvas.drawArc(oval, startAngle, Math.min(360f, sweepAngle), true, paint);
    }
}
