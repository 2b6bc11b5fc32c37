// Stand-in for Google Play services maps: com.google.android.gms.maps.model.Marker, a marker the stand-in map
// records and draws: its icon at its position, placed by its anchor, with its alpha and rotation.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

public final class Marker extends MapShape {

    private static int count;

    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private float anchorU;
    private float anchorV;
    private float alpha;
    private float rotation;
    private boolean draggable;
    private boolean flat;

    public Marker(Host host, MarkerOptions options) {
        super(host);
        synchronized (Marker.class) {
            id = "m" + count++;
        }
        position = options.getPosition();
        icon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
        title = options.getTitle();
        snippet = options.getSnippet();
        // The options' info-window anchor is not copied; MapView always centres the window above
        // the icon's top edge, which matches only the library's default anchor (0.5, 0).
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        alpha = options.getAlpha();
        rotation = options.getRotation();
        draggable = options.isDraggable();
        flat = options.isFlat();
        visible = options.isVisible();
        zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon != null ? icon : BitmapDescriptorFactory.defaultMarker();
        host.changed();
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        host.changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        host.changed();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isFlat() {
        return flat;
    }

    /**
     * flat is stored, but draw never reads it; because this stub's projection has no bearing or
     * tilt, flat and upright markers look alike.
     */
    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    @Override
    public void remove() {
        host.hideInfoWindow(this);
        super.remove();
    }

    @Override
    public RectF getTouchBounds(Projection projection) {
        Bitmap bitmap = icon.bitmap(host.getContext());
        if (position == null || bitmap == null) {
            return null;
        }
        Point p = projection.toScreenLocation(position);
        float left = p.x - anchorU * bitmap.getWidth();
        float top = p.y - anchorV * bitmap.getHeight();
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        RectF bounds = getTouchBounds(projection);
        if (bounds == null) {
            return;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, alpha))));
        canvas.save();
        canvas.rotate(rotation, bounds.left + anchorU * bounds.width(), bounds.top + anchorV * bounds.height());
        canvas.drawBitmap(icon.bitmap(host.getContext()), bounds.left, bounds.top, paint);
        canvas.restore();
    }
}
