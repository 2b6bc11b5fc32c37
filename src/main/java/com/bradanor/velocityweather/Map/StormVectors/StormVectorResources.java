/*
 * Draws and caches the rectangular storm-vector marker icon and a filled circle used for city
 * points. Lookups go through the shared MediaManager caches. The descriptor getter tries its
 * descriptor cache first, then falls back to the bitmap getter, which tries the bitmap cache under
 * the same key before drawing.
 */
package com.bradanor.velocityweather.Map.StormVectors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public abstract class StormVectorResources {
    public static BitmapDescriptor getBitmapDescriptor(int width, int height, float scale, int color, Boolean selected) {
        // Scale sets the stroke width but isn't part of the key, so icons of equal size drawn at
        // different scales share one cache entry.
        String key = String.format("StormVector_%dx%d_%d_%b", width, height, color, selected);
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

        if (descriptor == null) {
            Bitmap bitmap = StormVectorResources.getBitmap(width, height, scale, color, selected);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

            MediaManager.getInstance().addBitmapDescriptorToCache(key, descriptor);
        }

        return descriptor;
    }

    public static Bitmap getBitmap(int width, int height, float scale, int color, Boolean selected) {
        String key = String.format("StormVector_%dx%d_%d_%b", width, height, color, selected);
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);

        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            Rect rectF = new Rect(0, 0, width, height);

            // A selected icon is a solid rectangle in the colour; an unselected icon is white with
            // a coloured border. A stroke is centred on the rectangle's edge, so about half of the
            // 4 × scale width falls outside the bitmap and is clipped.
            if (selected) {
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rectF, paint);
            } else {

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawRect(rectF, paint);

                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4 * scale);
                canvas.drawRect((rectF), paint);
            }

            MediaManager.getInstance().addBitmapToCache(key, bitmap);
        }

        return bitmap;
    }

    /**
     * Draws a filled circle whose diameter is twice the radius, so a radius of 8 gives a
     * 16-pixel-square bitmap. Only the descriptor is cached here; the source bitmap is recycled
     * after conversion and never enters the bitmap cache.
     */
    public static BitmapDescriptor getCityBitmapDescriptor(int radius, int color) {
        String key = String.format("ManualStormVectorCity_%d_%d", radius, color);
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

        if (descriptor == null) {
            Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            final Paint paint;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(radius, radius, radius, paint);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            bitmap.recycle();

            MediaManager.getInstance().addBitmapDescriptorToCache(key, descriptor);
        }

        return descriptor;
    }
}
