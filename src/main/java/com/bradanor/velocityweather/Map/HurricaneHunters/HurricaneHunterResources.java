/*
 * Creates and caches the hurricane hunter marker images: selected and unselected point circles
 * drawn in code, and an airplane marker composed from two bundled images. Each Bitmap getter looks
 * in the shared MediaManager bitmap cache under a fixed key and redraws the image when the entry
 * is missing or recycled. Each BitmapDescriptor getter uses MediaManager's descriptor cache under
 * the same key string, and on a miss builds the descriptor from the matching Bitmap getter. The
 * descriptor getters test only for null.
 */
package com.bradanor.velocityweather.Map.HurricaneHunters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public abstract class HurricaneHunterResources {

    public static BitmapDescriptor getSelectedPointBitmapDescriptor(Context context) {
        String CacheKey = "HurricaneHunter_Selected";
        // On a miss the descriptor is built from getSelectedPointBitmap, which may itself be
        // served from the bitmap cache, and is then stored so later calls skip both steps.
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(CacheKey);

        if (descriptor == null) {
            Bitmap bitmap = getSelectedPointBitmap(context);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache(CacheKey, descriptor);
        }
        return descriptor;
    }

    public static BitmapDescriptor getUnselectedPointBitmapDescriptor(Context context) {
        String CacheKey = "HurricaneHunter_Unselected";
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(CacheKey);

        if (descriptor == null) {
            Bitmap bitmap = getUnselectedPointBitmap(context);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache(CacheKey, descriptor);
        }
        return descriptor;
    }

    public static BitmapDescriptor getAirplaneBitmapDescriptor(Context context) {
        String CacheKey = "HurricaneHunter_Airplane";
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(CacheKey);

        if (descriptor == null) {
            Bitmap bitmap = getAirplanePointBitmap(context);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache(CacheKey, descriptor);
        }
        return descriptor;
    }

    public static Bitmap getSelectedPointBitmap(Context context) {
        String CacheKey = "HurricaneHunter_Selected";
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(CacheKey);

        // A recycled bitmap can no longer be drawn, so it is treated like a cache miss and
        // redrawn.
        if (bitmap == null || bitmap.isRecycled())
        {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The marker is a 25 dp square, for example 50x50 pixels at density 2.
            int size = (int) (25 * metrics.density);
            int circleSize = (int) (25 * metrics.density);
            bitmap = Bitmap.createBitmap(circleSize, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            // At density 2 the centre is (25,25) and the radius is 50/4 = 12 by integer division;
            // the circle is filled white, then outlined in orange with a 6-pixel stroke.
            canvas.drawCircle(circleSize/2, size/2, size/4, paint);
            paint.setColor(Color.argb(255, 239, 130, 61));
            paint.setStrokeWidth((float)(3*metrics.density));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(circleSize/2, size/2, size/4, paint);
            paint.setColor(Color.argb(200, 45, 113, 173));
            paint.setStrokeWidth((float)(4*metrics.density));
            // This outer translucent blue ring is what sets the selected marker apart. At density
            // 2 its radius is 12 + 6 = 18 with an 8-pixel stroke, so it reaches 22 pixels from the
            // centre, inside the 25-pixel half-width.
            canvas.drawCircle(circleSize/2, size/2, (float)(size/4+3*metrics.density), paint);
            MediaManager.getInstance().addBitmapToCache(CacheKey, bitmap);
        }
        return bitmap;
    }

    public static Bitmap getUnselectedPointBitmap(Context context) {
        String CacheKey = "HurricaneHunter_Unselected";
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(CacheKey);

        if (bitmap == null || bitmap.isRecycled())
        {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int size = (int) (25 * metrics.density);
            int circleSize = (int) (25 * metrics.density);
            bitmap = Bitmap.createBitmap(circleSize, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            // Draws the same white disc and orange outline as the selected marker, without the
            // blue outer ring.
            canvas.drawCircle(circleSize/2, size/2, size/4, paint);
            paint.setColor(Color.argb(255, 239, 130, 61));
            paint.setStrokeWidth((float)(3*metrics.density));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(circleSize/2, size/2, size/4, paint);
            MediaManager.getInstance().addBitmapToCache(CacheKey, bitmap);
        }
        return bitmap;
    }

    public static Bitmap getAirplanePointBitmap(Context context) {
        String CacheKey = "HurricaneHunter_Airplane";
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(CacheKey);

        if (bitmap == null || bitmap.isRecycled())
        {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The airplane marker is a 100 dp square, four times the width of the point markers.
            int size = (int) (100 * metrics.density);
            int circleSize = (int) (100 * metrics.density);
            bitmap = Bitmap.createBitmap(circleSize, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // The rectangle runs from a quarter to three quarters of each side; with a size of 200
            // it is (50,50)-(150,150), so the airplane is scaled to half the marker's width.
            Rect airplaneRect =
                    new Rect(circleSize/4,
                            size/4,
                            3*circleSize/4,
                            3*size/4);
            Bitmap airplaneBitmap = MediaManager.getInstance().getBitmap(context, Resources.getHunterAirplaneImageId());
            // A null source rectangle draws the whole source image scaled into the destination
            // rectangle.
            canvas.drawBitmap(airplaneBitmap, null , airplaneRect, paint);
            // Both source images are recycled right after they are copied into the composite; only
            // the composite is cached.
            airplaneBitmap.recycle();

            Rect circlesRect = new Rect(0,0,circleSize,size);
            Bitmap circleBitmap = MediaManager.getInstance().getBitmap(context, Resources.getHunterCirclesImageId());
            // The circles image is drawn after the airplane and over the full area, so it lies on
            // top of it.
            canvas.drawBitmap(circleBitmap, null , circlesRect, paint);
            circleBitmap.recycle();

            MediaManager.getInstance().addBitmapToCache(CacheKey, bitmap);

        }
        return bitmap;
    }

}
