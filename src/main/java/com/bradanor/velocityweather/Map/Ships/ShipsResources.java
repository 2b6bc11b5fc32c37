package com.bradanor.velocityweather.Map.Ships;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws the marker of a ship cluster: a blue hull whose keel point is the bottom centre of the
 * bitmap, with the number of ships in it when there is more than one.
 */
public abstract class ShipsResources {

    /**
     * A new bitmap on every call; the caller owns it.
     */
    public static Bitmap getBitmap(Context context, int clusterSize) {
        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) (30 * density);
        int height = (int) (22 * density);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Path hull = new Path();
        hull.moveTo(density, density);
        hull.lineTo(width - density, density);
        hull.lineTo(width * 0.7f, height - density);
        hull.lineTo(width / 2f, height);
        hull.lineTo(width * 0.3f, height - density);
        hull.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x1E, 0x50, 0xA0));
        canvas.drawPath(hull, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * density);
        paint.setColor(Color.WHITE);
        canvas.drawPath(hull, paint);

        if (clusterSize > 1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setFakeBoldText(true);
            paint.setTextSize(clusterSize > 99 ? 8 * density : 11 * density);
            canvas.drawText(String.valueOf(clusterSize), width / 2f, height * 0.45f - (paint.descent() + paint.ascent()) / 2, paint);
        }
        return bitmap;
    }
}
