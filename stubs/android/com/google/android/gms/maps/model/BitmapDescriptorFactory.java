// Stand-in for Google Play services maps: com.google.android.gms.maps.model.BitmapDescriptorFactory, makes
// BitmapDescriptors from bitmaps, resources, files, or a default pin.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // the map keeps its own copy: callers recycle their bitmap right after
        return new BitmapDescriptor(image.copy(image.getConfig(), false), 0, null, HUE_RED);
    }

    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor(null, 0, absolutePath, HUE_RED);
    }

    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, 0, null, hue);
    }
}
