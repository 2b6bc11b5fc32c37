package com.bradanor.velocityweather.Map.ManualStormVector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/*
	Layer resource helper that controls all of the different types of resources regarding the layer.
 */
public abstract class ManualStormVectorResources {

    // Marker circle.

    /**
     * Get the bitmap for the circle marker.
     *
     * @param radius Radius of the circle.
     * @return Returns a circle bitmap with the specified radius.
     */
    public static Bitmap getBitmap(int radius, float scale, int color, Boolean selected) {
        // The cache key holds radius, colour and selected but not scale. The first scale used for
        // a combination is the one that stays cached.
        String identifier = String.format("ManualStormVector_%d_%d_%b", radius, color, selected);

        Bitmap b = MediaManager.getInstance().getBitmapFromCache(identifier);

        if (b == null) {
            // The bitmap is 2 × radius square, with the circle centred and touching the edges.
            b = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

            if(selected){
                p.setColor(color);
                p.setStyle(Paint.Style.FILL);
                c.drawCircle(radius, radius, radius, p);
            } else {
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.WHITE);
                c.drawCircle(radius, radius, radius, p);

                p.setColor(color);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(2 * scale);
                // A 2 × scale stroke centred at radius − scale spans from radius − 2 × scale out
                // to radius, so the ring fits inside the bitmap.
                c.drawCircle(radius, radius, radius - scale, p);
            }

            MediaManager.getInstance().addBitmapToCache(identifier, b);
        }

        return b;
    }

    /**
     * Get the bitmap descriptor for the circle marker.
     *
     * @param radius Radius of the circle.
     * @return Returns a circle bitmap descriptor with the specified radius.
     */
    public static BitmapDescriptor getBitmapDescriptor(int radius, float scale, int color, Boolean selected) {
        // Uses the same key as getBitmap, but in the separate descriptor cache.
        String identifier = String.format("ManualStormVector_%d_%d_%b", radius, color, selected);

        BitmapDescriptor b = MediaManager.getInstance().getBitmapDescriptorFromCache(identifier);

        if (b == null) {
            Bitmap bitmap = getBitmap(radius, scale, color, selected);
            b = BitmapDescriptorFactory.fromBitmap(bitmap);

            MediaManager.getInstance().addBitmapDescriptorToCache(identifier, b);
        }

        return b;
    }

    // Distance.

    /**
     * Get the bitmap descriptor
     *
     * @param text The distance representation.
     * @return Returns a bitmap descriptor with the outlined distance text.
     */
    public static BitmapDescriptor getDistanceBitmapDescriptor(String text, int radius, float scale) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(radius * 2.5f);

        float width = p.measureText(text);

        // Width is the measured text truncated to whole pixels. Empty text measures 0, and
        // createBitmap rejects a zero width. Height is four radii.
        Bitmap b = Bitmap.createBitmap((int) width, radius * 4, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);

        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL);
        // The baseline sits scale pixels above the bottom edge.
        c.drawText(text, 0, radius * 4 - scale, p);

        p.setColor(Color.DKGRAY);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(scale);
        c.drawText(text, 0, radius * 4 - scale, p);

        BitmapDescriptor bt = BitmapDescriptorFactory.fromBitmap(b);
        // Not cached: every call builds a new bitmap and recycles it once the descriptor is made.
        b.recycle();

        return bt;
    }

    // Cities.

    /**
     * Get the bitmap descriptor for the cities.
     *
     * @param radius Radius of the circle.
     * @return Returns a circle bitmap descriptor with the specified radius.
     */
    public static BitmapDescriptor getCityBitmapDescriptor(int radius, int color) {
        // The City prefix keeps these keys apart from the marker keys of the same radius and
        // colour.
        String identifier = String.format("ManualStormVectorCity_%d_%d", radius, color);

        BitmapDescriptor b = MediaManager.getInstance().getBitmapDescriptorFromCache(identifier);

        if (b == null) {
            Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            p.setStyle(Paint.Style.FILL);
            c.drawCircle(radius, radius, radius, p);

            b = BitmapDescriptorFactory.fromBitmap(bitmap);
            bitmap.recycle();

            MediaManager.getInstance().addBitmapDescriptorToCache(identifier, b);
        }

        return b;
    }
}
