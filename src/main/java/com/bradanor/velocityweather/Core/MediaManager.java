/*
 * Turns drawable resources into ARGB bitmaps, optionally scaled so the longer side matches a
 * requested size, and wraps them as map marker descriptors. Descriptors are kept in a synchronized
 * map keyed by resource id and size, so repeated requests reuse them; bitmaps that callers build
 * go into a separate LRU cache bounded to an eighth of the heap. It also maps AIRMET/SIGMET hazard
 * types to outline colours. One shared instance is created lazily.
 */
package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the SDK's images and keeps the ones callers build in string-keyed caches. The getBitmap
 * methods return a new bitmap on every call, which the caller owns (and may recycle).
 */
public class MediaManager {
    private static MediaManager instance;

    /**
     * Capacity and entry sizes are both counted in kilobytes; the least recently used entries are
     * evicted first.
     */
    private final LruCache<String, Bitmap> bitmapCache;
    private final Map<String, BitmapDescriptor> descriptorCache = new HashMap<>();

    /**
     * Synchronized so concurrent first calls end up sharing one instance.
     */
    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    private MediaManager() {
        // An eighth of the heap, counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Weighs each bitmap by its byte count in kilobytes, at least 1; e.g. a 100x100
                // ARGB_8888 bitmap is 40000 bytes and counts as 39.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * The drawable at its own size, or null when resId names no drawable.
     */
    public Bitmap getBitmap(Context context, int resId) {
        Drawable drawable = getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        return draw(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * The drawable scaled, keeping its aspect, so that its longer side is size pixels; null when
     * resId names no drawable.
     */
    public Bitmap getBitmap(Context context, int resId, int size) {
        Drawable drawable = getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size (which report -1) fill a size by size square
        // instead.
        if (width <= 0 || height <= 0) {
            return draw(drawable, size, size);
        }
        // Example: a 48x24 drawable at size 96 gives scale 2 and a 96x48 bitmap.
        float scale = (float) size / Math.max(width, height);
        return draw(drawable, Math.round(width * scale), Math.round(height * scale));
    }

    /**
     * {@link #getBitmap(Context, int, int)} as a map marker image, cached per image and size.
     */
    public BitmapDescriptor getBitmapDescriptor(Context context, int resId, int size) {
        // The key holds both resource id and size, so one image at different sizes gets separate
        // entries.
        String key = "MediaManager_" + resId + "_" + size;
        BitmapDescriptor descriptor = getBitmapDescriptorFromCache(key);
        if (descriptor == null) {
            Bitmap bitmap = getBitmap(context, resId, size);
            // A missing drawable returns null and caches nothing, so the lookup is tried again on
            // the next call.
            if (bitmap == null) {
                return null;
            }
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            addBitmapDescriptorToCache(key, descriptor);
        }
        return descriptor;
    }

    public Bitmap getBitmapFromCache(String key) {
        return bitmapCache.get(key);
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            bitmapCache.put(key, bitmap);
        }
    }

    /**
     * Synchronized because HashMap is not thread-safe, whereas LruCache synchronizes itself.
     */
    public synchronized BitmapDescriptor getBitmapDescriptorFromCache(String key) {
        return descriptorCache.get(key);
    }

    public synchronized void addBitmapDescriptorToCache(String key, BitmapDescriptor descriptor) {
        if (key != null && descriptor != null) {
            descriptorCache.put(key, descriptor);
        }
    }

    /**
     * The outline colour of an AIRMET/SIGMET area.
     */
    public int getColorForHazardType(AirSigMet.HazardType hazardType) {
        // A null hazard gets the same gray as OTHER.
        if (hazardType == null) {
            return Color.GRAY;
        }
        switch (hazardType) {
            case MOUNTAIN_OBSCURATION:
                return Color.rgb(0xA0, 0x52, 0x2D);
            case IFR:
                return Color.rgb(0x99, 0x33, 0xFF);
            case TURBULENCE:
                return Color.rgb(0xFF, 0xA5, 0x00);
            case ICING:
                return Color.rgb(0x00, 0xBF, 0xFF);
            case CONVECTIVE:
                return Color.RED;
            case ASH:
                return Color.DKGRAY;
            default:
                return Color.GRAY;
        }
    }

    private static Drawable getDrawable(Context context, int resId) {
        // 0 is never a valid resource id, so it is rejected without a lookup.
        if (resId == 0) {
            return null;
        }
        try {
            // An unknown id throws NotFoundException, which is turned into null.
            return context.getResources().getDrawable(resId);
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    private static Bitmap draw(Drawable drawable, int width, int height) {
        // Each side is at least 1 pixel, since createBitmap rejects zero sizes; the bounds span
        // the whole canvas, so the drawable stretches to fill it.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
