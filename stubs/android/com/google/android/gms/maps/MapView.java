// Stand-in for Google Play services maps: com.google.android.gms.maps.MapView, a renderer stand-in: a plain view
// that keeps one GoogleMap, hands it to getMapAsync callbacks, and draws what the map records (tile and ground
// overlays, polygons, polylines, markers, the shown info window) on a plain background, projected with Web
// Mercator arithmetic. A drag pans the camera; taps and long presses go to the map's listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.MapShape;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap map;
    private final GestureDetector gestures;
    private final RectF infoWindowBounds = new RectF();
    private Marker dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        map = new GoogleMap(this);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                Projection projection = map.getProjection();
                CameraPosition camera = map.getCameraPosition();
                Point center = new Point(Math.round(getWidth() / 2f + dx), Math.round(getHeight() / 2f + dy));
                map.setCamera(new CameraPosition(projection.fromScreenLocation(center), camera.zoom, camera.tilt, camera.bearing));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY());
                if (marker != null && marker.isDraggable()) {
                    dragged = marker;
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDragStart(marker);
                    }
                } else if (map.mapLongClickListener != null) {
                    map.mapLongClickListener.onMapLongClick(
                            map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
                }
            }
        });
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * This and the other lifecycle methods below have empty bodies in this stub, whereas the
     * library's MapView must have them forwarded from its host and does its set-up and teardown in
     * them.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    private void tap(float x, float y) {
        Marker shown = map.infoWindowMarker;
        if (shown != null && map.infoWindow != null && infoWindowBounds.contains(x, y)) {
            if (map.infoWindowClickListener != null) {
                map.infoWindowClickListener.onInfoWindowClick(shown);
            }
            return;
        }
        Marker marker = markerAt(x, y);
        if (marker != null) {
            // Unless the listener takes the tap, the map shows the marker's info window and centres on it.
            if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
                map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
            return;
        }
        // A tap on empty map only hides the shown info window in this stub; the library also
        // passes the tap to the map's click listener, and nothing in this view calls one.
        if (shown != null) {
            shown.hideInfoWindow();
        }
    }

    private Marker markerAt(float x, float y) {
        List<MapShape> shapes = sortedShapes();
        Projection projection = map.getProjection();
        for (int i = shapes.size() - 1; i >= 0; i--) {
            MapShape shape = shapes.get(i);
            RectF bounds = shape instanceof Marker && shape.isVisible() ? shape.getTouchBounds(projection) : null;
            if (bounds != null && bounds.contains(x, y)) {
                return (Marker) shape;
            }
        }
        return null;
    }

    /** Tile overlays, ground overlays, then polygons and polylines, then markers; each by z-index. */
    private List<MapShape> sortedShapes() {
        List<MapShape> shapes = new ArrayList<MapShape>(map.shapes);
        Collections.sort(shapes, new Comparator<MapShape>() {
            @Override
            public int compare(MapShape a, MapShape b) {
                int byKind = rank(a) - rank(b);
                return byKind != 0 ? byKind : Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return shapes;
    }

    private static int rank(MapShape shape) {
        return shape instanceof GroundOverlay ? 1 : shape instanceof Marker ? 3 : 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In this stub the scroll-gestures switch also cuts off taps, long presses and marker
        // drags; in the library, turning scroll or all gestures off still leaves marker and map
        // clicks working.
        if (!map.getUiSettings().isScrollGesturesEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && dragged != null) {
            // after the long press that picks a marker up, the gesture detector reports no scrolls: the marker follows
            dragged.setPosition(map.getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
            if (map.markerDragListener != null) {
                map.markerDragListener.onMarkerDrag(dragged);
            }
        }
        gestures.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragged != null) {
            Marker marker = dragged;
            dragged = null;
            if (map.markerDragListener != null) {
                map.markerDragListener.onMarkerDragEnd(marker);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Where the library draws map tiles, this stub fills the view with one flat colour for
        // each map type.
        switch (map.getMapType()) {
            case GoogleMap.MAP_TYPE_NONE:
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
            case GoogleMap.MAP_TYPE_HYBRID:
                canvas.drawColor(0xff2e3b2a);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                canvas.drawColor(0xffdde5d0);
                break;
            default:
                canvas.drawColor(0xffeae6df);
        }
        Projection projection = map.getProjection();
        for (MapShape shape : sortedShapes()) {
            if (shape.isVisible()) {
                shape.draw(canvas, projection);
            }
        }
        View window = map.infoWindow;
        RectF markerBounds = map.infoWindowMarker != null ? map.infoWindowMarker.getTouchBounds(projection) : null;
        if (window != null && markerBounds != null) {
            window.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            float left = markerBounds.centerX() - window.getMeasuredWidth() / 2f;
            float top = markerBounds.top - window.getMeasuredHeight();
            infoWindowBounds.set(left, top, left + window.getMeasuredWidth(), markerBounds.top);
            canvas.save();
            canvas.translate(left, top);
            window.draw(canvas);
            canvas.restore();
        }
    }
}
