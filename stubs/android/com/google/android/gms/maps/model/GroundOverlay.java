// Stand-in for Google Play services maps: com.google.android.gms.maps.model.GroundOverlay, an image the
// stand-in map records and draws stretched over its projected lat/lng rectangle.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

public final class GroundOverlay extends MapShape {

    private final BitmapDescriptor image;
    private final LatLngBounds bounds;
    private final float bearing;
    private float transparency;

    public GroundOverlay(Host host, GroundOverlayOptions options) {
        super(host);
        image = options.getImage();
        bounds = options.getBounds();
        bearing = options.getBearing();
        transparency = options.getTransparency();
        zIndex = options.getZIndex();
        visible = options.isVisible();
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        host.changed();
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        Bitmap bitmap = image != null ? image.bitmap(host.getContext()) : null;
        // Without an image or bounds this stub keeps the overlay and silently draws nothing; the
        // library's addGroundOverlay rejects such options with IllegalArgumentException.
        if (bitmap == null || bounds == null) {
            return;
        }
        Point sw = projection.toScreenLocation(bounds.southwest);
        Point ne = projection.toScreenLocation(bounds.northeast);
        RectF rect = new RectF(sw.x, ne.y, ne.x, sw.y);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, 1f - transparency))));
        canvas.save();
        canvas.rotate(bearing, rect.centerX(), rect.centerY());
        canvas.drawBitmap(bitmap, null, rect, paint);
        canvas.restore();
    }
}
