/*
 * Builds and caches the map icons for spaghetti plots: a circular point marker and a coloured text
 * label. Each descriptor getter first checks the shared MediaManager descriptor cache. On a miss
 * it renders the bitmap through the matching bitmap getter, which keeps its own bitmap cache under
 * the same key string, then wraps and caches the result.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public abstract class SpaghettiResources {
    public static BitmapDescriptor getMarkerBitmapDescriptor(int width, int height, int color, Boolean selected, float scale) {
        // The key covers size, colour and selection but not scale, so calls that differ only in
        // scale share one cached icon.
        String key=String.format("Spaghetti_Marker_%dx%d_%d_%b", width, height, color, selected);
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

        if (descriptor == null) {
            Bitmap bitmap = SpaghettiResources.getMarkerBitmap(width, height, color, selected, scale);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

            MediaManager.getInstance().addBitmapDescriptorToCache(key, descriptor);
        }

        return descriptor;
    }

    public static BitmapDescriptor getTextBitmapDescriptor(int height, int color, String text) {
        String key=String.format("Spaghetti_Text_%d_%d_%s", height, color, text);
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

        if (descriptor == null) {
            Bitmap bitmap = SpaghettiResources.getTextBitmap(height, color, text);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

            MediaManager.getInstance().addBitmapDescriptorToCache(key, descriptor);
        }

        return descriptor;
    }

    public static Bitmap getMarkerBitmap(int width, int height, int color, Boolean selected, float scale) {
        String key=String.format("Spaghetti_Marker_%dx%d_%d_%b", width, height, color, selected);
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);

        // A cached bitmap that has been recycled can't be drawn, so it is rendered again and its
        // cache entry is replaced.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            // With colour 0 the canvas stays blank, which gives a fully transparent icon.
            if (color != 0) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);


                if (!selected) {
                    // Integer division sets the ring radius, so a height of 30 gives 7. A selected
                    // marker's white disc extends 2 × scale beyond the ring, to 11 at scale 2,
                    // forming a halo; when unselected, the disc just fills the ring.
                    canvas.drawCircle(width / 2, height / 2, height / 4, paint);
                } else {
                    canvas.drawCircle(width / 2, height / 2, (height / 4) + (2 * scale), paint);
                }

                // The coloured ring is stroked over the white disc, centred on the same radius.
                paint.setColor(color);
                paint.setStrokeWidth(2 * scale);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(width / 2, height / 2, height / 4, paint);
            }

            MediaManager.getInstance().addBitmapToCache(key, bitmap);
        }

        return bitmap;
    }

    /**
     * Text size is 80% of the height and the bitmap is 20% wider than the measured text: text
     * measuring 100 pixels gives a width of 120, drawn from x = 12 with its baseline at 80% of the
     * height. The rectangle is filled in the given colour before the paint turns white for the
     * text.
     */
    public static Bitmap getTextBitmap(int height, int backgroundColor, String text) {
        String key=String.format("Spaghetti_Text_%d_%d_%s", height, backgroundColor, text);
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);

        if (bitmap == null || bitmap.isRecycled()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(height * .8f);
            paint.setColor(backgroundColor);
            int width = (int) (paint.measureText(text) * 1.2f);

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            RectF rectF = new RectF(0, 0, width, height);

            canvas.drawRect(rectF, paint);

            paint.setColor(Color.WHITE);
            canvas.drawText(text, (width * .1f), (height * .8f), paint);

            MediaManager.getInstance().addBitmapToCache(key, bitmap);
        }

        return bitmap;
    }
}
