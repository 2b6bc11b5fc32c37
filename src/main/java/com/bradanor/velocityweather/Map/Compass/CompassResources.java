/*
 * Supplies the compass image at a fixed 130 density-independent pixels, either as a Bitmap or as a
 * map BitmapDescriptor, loading both through the shared MediaManager.
 */
package com.bradanor.velocityweather.Map.Compass;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

public abstract class CompassResources {
    public static BitmapDescriptor getBitmapDescriptor(Context context) {
        int id = Resources.getCompassImageId();

        final float density = context.getResources().getDisplayMetrics().density;
        // On a screen with density 2.0 this is 260 pixels; the int cast drops any fraction, so 1.5
        // × 130 gives exactly 195.
        final int size = (int) (130 * density);
        return MediaManager.getInstance().getBitmapDescriptor(context, id, size);
    }

    public static Bitmap getBitmap(Context context) {
        int id = Resources.getCompassImageId();

        final float density = context.getResources().getDisplayMetrics().density;
        final int size = (int) (130 * density);
        return MediaManager.getInstance().getBitmap(context, id, size);
    }


}
