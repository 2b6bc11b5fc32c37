package com.bradanor.velocityweather.Map.Buoys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws the marker of a buoy cluster: an orange disc on a short pole whose foot is the bottom
 * centre of the bitmap, with the number of buoys in it when there is more than one.
 */
public abstract class BuoysResources {

    /**
     * A new bitmap on every call; the caller owns it.
     */
    public static Bitmap getBitmap(Context context, int clusterSize) {
        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) (24 * density);
        int height = (int) (32 * density);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float radius = width / 2f - density;
        // The pole, from the disc down to the bottom edge.
        Path pole = new Path();
        pole.moveTo(width / 2f - 3 * density, width / 2f);
        pole.lineTo(width / 2f + 3 * density, width / 2f);
        pole.lineTo(width / 2f, height);
        pole.close();
        paint.setColor(Color.DKGRAY);
        canvas.drawPath(pole, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
        canvas.drawCircle(width / 2f, width / 2f, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * density);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(width / 2f, width / 2f, radius, paint);

        if (clusterSize > 1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setFakeBoldText(true);
            paint.setTextSize(clusterSize > 99 ? 8 * density : 11 * density);
            canvas.drawText(String.valueOf(clusterSize), width / 2f, width / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
        return bitmap;
    }
}
