/*
 * Draws the symbols for one pilot report into bitmaps. The constructor fixes a pixel size from the
 * scale and copies the report's conditions. The level methods turn icing or turbulence intensity
 * into a stroke count. The icing and turbulence symbol methods draw that count on a shared rounded
 * backing and keep the result in the MediaManager cache by level and size. getSectorsBitmap
 * instead builds a fresh bitmap on each call, filling the circle by sky cover and adding a wind
 * barb from the report's speed in knots.
 */
package com.bradanor.velocityweather.Map.AircraftReports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.AirRepIcingCondition;
import com.bradanor.velocityweather.Core.AirRepSkyCondition;
import com.bradanor.velocityweather.Core.AirRepTurbulenceCondition;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Units;

/**
 * One pilot report of an {@link AircraftReportsLayer} with its symbols: the sky cover circle with
 * the wind barb (drawn along +x, to be turned to the wind direction), and the icing and turbulence
 * symbols, whose strokes grow with the intensity (light one, moderate two, severe three).
 */
public class AircraftReportModel {

    /** Where the station circle lies in the sectors bitmap, as shares of its width and height. */
    private static final float CENTRE_X = 0.15f;
    private static final float CENTRE_Y = 0.33f;

    final AircraftReport report;
    final int width;
    final int height;
    /**
     * Conditions are copied out of the report at construction; any that are null stay null.
     */
    final AirRepSkyCondition skyCondition;
    final AirRepIcingCondition icingCondition;
    final AirRepTurbulenceCondition turbulenceCondition;

    /**
     * The size in pixels is the 40 x 30 base times scale, truncated: scale 1.5 gives 60 x 45.
     */
    AircraftReportModel(AircraftReport report, float scale) {
        this.report = report;
        this.width = (int) (40 * scale);
        this.height = (int) (30 * scale);
        this.skyCondition = report.getSkyCondition();
        this.icingCondition = report.getIcingCondition();
        this.turbulenceCondition = report.getTurbulenceCondition();
    }

    /**
     * Maps an icing intensity to a stroke count: NEG and NEGclr give 0; LGT_MOD and MOD give 2;
     * MOD_SEV, HVY and SEV give 3; null or any other value gives 1.
     */
    static int level(AirRepIcingCondition.IcingIntensity intensity) {
        if (intensity == null) {
            return 1;
        }
        switch (intensity) {
            case NEG:
            case NEGclr:
                return 0;
            case LGT_MOD:
            case MOD:
                return 2;
            case MOD_SEV:
            case HVY:
            case SEV:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Same scale for turbulence: NEG gives 0, LGT_MOD and MOD give 2, MOD_SEV through EXTM give 3,
     * and null or any other value gives 1.
     */
    static int level(AirRepTurbulenceCondition.TurbulenceIntensity intensity) {
        if (intensity == null) {
            return 1;
        }
        switch (intensity) {
            case NEG:
                return 0;
            case LGT_MOD:
            case MOD:
                return 2;
            case MOD_SEV:
            case SEV:
            case SEV_EXTM:
            case EXTM:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * The icing symbol (a cup with strokes rising from it) in a size x size square; kept in the
     * media cache, so the caller must not recycle it.
     */
    public Bitmap getIcingAirRepBitmap(Context context, AirRepIcingCondition.IcingIntensity intensity, int size) {
        int level = level(intensity);
        // The key holds both level and size, so each pair is drawn once and shared; a missing or
        // recycled cache entry is drawn again.
        String key = "AirRep_Icing_" + level + "_" + size;
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = symbolGround(size);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = symbolPaint(size, Color.rgb(0x00, 0x66, 0xCC));
            float inset = size * 0.2f;
            // Canvas angles run clockwise from +x, so the sweep from 0 to 180 draws the lower half
            // of the circle as a cup.
            canvas.drawArc(new RectF(inset, inset, size - inset, size - inset), 0, 180, false, paint);
            // Level 0 still draws one stroke, so NEG looks the same as light but is cached under
            // its own key.
            for (int i = 0; i < Math.max(1, level); i++) {
                // Strokes are centred on the middle and spaced 15% of size apart: level 3 at size
                // 40 puts them at x = 14, 20 and 26.
                float x = size / 2f + (i - (Math.max(1, level) - 1) / 2f) * size * 0.15f;
                canvas.drawLine(x, inset, x, size * 0.65f, paint);
            }
            MediaManager.getInstance().addBitmapToCache(key, bitmap);
        }
        return bitmap;
    }

    /**
     * The turbulence symbol (stacked carets) in a size x size square; kept in the media cache, so
     * the caller must not recycle it.
     */
    public Bitmap getTurbulenceAirRepBitmap(Context context, AirRepTurbulenceCondition.TurbulenceIntensity intensity, int size) {
        int level = level(intensity);
        String key = "AirRep_Turbulence_" + level + "_" + size;
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = symbolGround(size);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = symbolPaint(size, Color.rgb(0xE0, 0x60, 0x00));
            int carets = Math.max(1, level);
            // Carets share half the height: three carets at size 40 give step 40 * 0.5 / 4 = 5, so
            // their tops sit at 10, 15 and 20, each caret 12 pixels tall.
            float step = size * 0.5f / (carets + 1);
            for (int i = 0; i < carets; i++) {
                float top = size * 0.25f + i * step;
                Path caret = new Path();
                caret.moveTo(size * 0.2f, top + size * 0.3f);
                caret.lineTo(size / 2f, top);
                caret.lineTo(size * 0.8f, top + size * 0.3f);
                canvas.drawPath(caret, paint);
            }
            MediaManager.getInstance().addBitmapToCache(key, bitmap);
        }
        return bitmap;
    }

    /**
     * A new width x height bitmap (the caller recycles it): the circle at (15%, 33%) filled for
     * the sky cover, and the wind barb of the report's wind speed (knots) along +x.
     */
    public Bitmap getSectorsBitmap(int width, int height) {
        // Uses its arguments, not the width and height fields; sizes below 1 become 1, because
        // createBitmap rejects zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float cx = width * CENTRE_X;
        float cy = height * CENTRE_Y;
        // At 80 x 60 the centre is (12, 19.8), the radius is 0.8 * 12 = 9.6 and the stroke is 60 /
        // 15 = 4.
        float radius = Math.min(cx, cy) * 0.8f;
        float stroke = Math.max(1f, height / 15f);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        // The black wedge starts at the top (-90) and turns clockwise by the cover angle, over the
        // white disc.
        float sweep = skyCondition != null ? coverAngle(skyCondition.getSkyCover()) : 0f;
        if (sweep > 0) {
            paint.setColor(Color.BLACK);
            canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90, sweep, true, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.BLACK);
        // The outline is drawn after the fill so the wedge does not cover it.
        canvas.drawCircle(cx, cy, radius, paint);

        if (report.getWindSpeed() != null) {
            double knots = report.getWindSpeed().getValue(Units.Knot);
            // The shaft runs from the circle's right edge to one stroke short of the bitmap's
            // edge; barbs hang downward, barb pixels long, and are laid from the far end inward.
            float end = width - stroke;
            canvas.drawLine(cx + radius, cy, end, cy, paint);
            float barb = height - cy - stroke;
            // Spacing is a fifth of the shaft; a pennant takes one spacing and a full barb takes
            // half of one.
            float spacing = (end - cx - radius) / 5f;
            // Knots split into 50-knot pennants, 10-knot barbs and a 5-knot half barb: 65 knots
            // gives 1 pennant, (65 % 50) / 10 = 1 full barb, and a half barb because 65 % 10 = 5.
            int pennants = (int) (knots / 50);
            int full = (int) (knots % 50 / 10);
            boolean half = knots % 10 >= 5;
            float x = end;
            for (int i = 0; i < pennants; i++) {
                Path pennant = new Path();
                pennant.moveTo(x, cy);
                pennant.lineTo(x - spacing / 2, cy + barb);
                pennant.lineTo(x - spacing, cy);
                pennant.close();
                // Pennants are filled, so the style switches to fill and then back to stroke for
                // the barbs that follow.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(pennant, paint);
                paint.setStyle(Paint.Style.STROKE);
                x -= spacing;
            }
            for (int i = 0; i < full; i++) {
                canvas.drawLine(x, cy, x + spacing / 2, cy + barb, paint);
                x -= spacing / 2;
            }
            if (half) {
                // The half barb is half the length and half the slant of a full barb.
                canvas.drawLine(x, cy, x + spacing / 4, cy + barb / 2, paint);
            }
        }
        return bitmap;
    }

    /**
     * The share of the circle to fill: FEW a quarter, SCT half, BKN three quarters, and OVC, OVX,
     * IFR or IMC all of it; anything else, or null, leaves it empty.
     */
    private static float coverAngle(AirRepSkyCondition.SkyCover cover) {
        if (cover == null) {
            return 0f;
        }
        switch (cover) {
            case FEW:
                return 90f;
            case SCT:
                return 180f;
            case BKN:
                return 270f;
            case OVC:
            case OVX:
            case IFR:
            case IMC:
                return 360f;
            default:
                return 0f;
        }
    }

    /**
     * The backing for both symbols: a white rounded square at alpha 200, with corners rounded at
     * 15% of size.
     */
    private static Bitmap symbolGround(int size) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, size), Math.max(1, size), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(200, 255, 255, 255));
        canvas.drawRoundRect(new RectF(0, 0, size, size), size * 0.15f, size * 0.15f, paint);
        return bitmap;
    }

    /**
     * The stroke width is a twelfth of the size, at least one pixel, with round caps.
     */
    private static Paint symbolPaint(int size, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, size / 12f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        return paint;
    }
}
