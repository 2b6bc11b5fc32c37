/*
 * Loads the marker_icon drawable scaled to 35 dp tall, as a Maps BitmapDescriptor for the marker
 * and as a plain Bitmap for the animation view, so both pins come out the same size.
 */
package com.telsavio.gridview.app.module.baronweather.metarpin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.telsavio.gridview.app.R;

public class MetarPinResources {
    
    public static BitmapDescriptor getBitmapDescriptor(Context context) {
        int drawableId = R.drawable.marker_icon;
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        // Converts dp to pixels and truncates the result: density 2.0 gives 70, and density 1.5
        // gives 52.5, which becomes 52.
        int pinHeightPixels = (int) (35 * scale);
        return MediaManager.getInstance().getBitmapDescriptor(context, drawableId, pinHeightPixels);
    }

    public static Bitmap getBitmap(Context context) {
        int drawableId = R.drawable.marker_icon;
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        int pinHeightPixels = (int) (35 * scale);
        return MediaManager.getInstance().getBitmap(context, drawableId, pinHeightPixels);
    }

}
