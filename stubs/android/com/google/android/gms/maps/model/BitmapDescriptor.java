// Stand-in for Google Play services maps: com.google.android.gms.maps.model.BitmapDescriptor, the image of a
// marker or ground overlay: a bitmap, a resource, a file, or a default pin of a hue, made into a bitmap when drawn.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BitmapDescriptor {

    private Bitmap bitmap;
    private final int resourceId;
    private final String path;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, String path, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.path = path;
        this.hue = hue;
    }

    /** The image as a bitmap (made once); null when the resource or file cannot be read. */
    Bitmap bitmap(Context context) {
        if (bitmap == null) {
            if (resourceId != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            } else if (path != null) {
                bitmap = BitmapFactory.decodeFile(path);
            } else {
                bitmap = pin(context, hue);
            }
        }
        return bitmap;
    }

    private static Bitmap pin(Context context, float hue) {
        float density = context.getResources().getDisplayMetrics().density;
        int w = Math.max(1, Math.round(22 * density));
        int h = Math.max(1, Math.round(36 * density));
        Bitmap pin = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pin);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.HSVToColor(new float[] {hue, 0.9f, 0.9f}));
        canvas.drawRect(w / 2f - density, w / 2f, w / 2f + density, h, paint);
        canvas.drawCircle(w / 2f, w / 2f, w / 2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(w / 2f, w / 2f, w / 6f, paint);
        return pin;
    }
}
