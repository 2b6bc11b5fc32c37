/*
 * Loads the positive and negative lightning strike icons at a screen-dependent size, either as a
 * Bitmap for drawing on a canvas or as a BitmapDescriptor for map markers. Each method takes the
 * image id from Resources and asks MediaManager for the image at a fixed width.
 */
package com.bradanor.velocityweather.Map.LightningStrikes;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * Class that helps to get the resources for the LightningStrikesLayer.
 */
public abstract class LightningStrikesResources {
    /**
     * Getting the bitmap descriptor for the +CG
     */
    public static BitmapDescriptor getPositiveBitmapDescriptor(Context context) {
        int iconId = Resources.getPositiveLightningStrikeImageId();

        float density = context.getResources().getDisplayMetrics().density;
        // The width is 15 density-independent pixels in screen pixels: a density of 2.0 gives 30
        // px, and the cast truncates fractions.
        int width = (int) (15 * density);

        return MediaManager.getInstance().getBitmapDescriptor(context, iconId, width);
    }

    /**
     * Getting the bitmap for the +CG
     */
    public static Bitmap getPositiveBitmap(Context context) {
        int iconId = Resources.getPositiveLightningStrikeImageId();

        float density = context.getResources().getDisplayMetrics().density;
        // Uses the same width as the descriptor, so icons drawn on a canvas match the markers in
        // size.
        int width = (int) (15 * density);

        return MediaManager.getInstance().getBitmap(context, iconId, width);
    }

    /**
     * Getting the bitmap descriptor for the -CG
     */
    public static BitmapDescriptor getNegativeBitmapDescriptor(Context context) {
        int iconId = Resources.getNegativeLightningStrikeImageId();

        float density = context.getResources().getDisplayMetrics().density;
        // Same 15 dp sizing as the positive icon, so both polarities render at equal width.
        int width = (int) (15 * density);

        return MediaManager.getInstance().getBitmapDescriptor(context, iconId, width);
    }

    /**
     * Getting the bitmap for the -CG
     */
    public static Bitmap getNegativeBitmap(Context context) {
        int iconId = Resources.getNegativeLightningStrikeImageId();

        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) (15 * density);

        return MediaManager.getInstance().getBitmap(context, iconId, width);
    }
}
