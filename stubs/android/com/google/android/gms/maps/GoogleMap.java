// Stand-in for Google Play services maps: com.google.android.gms.maps.GoogleMap, the map of a stand-in MapView.
// It records the markers, polygons, polylines and overlays added to it and the camera, tells the listeners of
// camera changes and taps (the MapView hands it the taps), and projects with plain Web Mercator arithmetic.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapShape;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<MapShape> shapes = new CopyOnWriteArrayList<MapShape>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    OnCameraChangeListener cameraChangeListener;
    OnMarkerClickListener markerClickListener;
    OnInfoWindowClickListener infoWindowClickListener;
    OnMarkerDragListener markerDragListener;
    OnMapLongClickListener mapLongClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    /** The marker whose info window is shown, and the window's view. */
    Marker infoWindowMarker;
    View infoWindow;

    final MapShape.Host host = new MapShape.Host() {
        @Override
        public Context getContext() {
            return view.getContext();
        }

        @Override
        public void removeShape(MapShape shape) {
            shapes.remove(shape);
            changed();
        }

        @Override
        public void changed() {
            view.postInvalidate();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            View window = null;
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null) {
                    window = frame(infoWindowAdapter.getInfoContents(marker));
                }
            }
            if (window == null && marker.getTitle() != null) {
                TextView text = new TextView(view.getContext());
                text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
                window = frame(text);
            }
            infoWindowMarker = marker;
            infoWindow = window;
            changed();
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                infoWindow = null;
                changed();
            }
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    private View frame(View contents) {
        if (contents == null) {
            return null;
        }
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.setBackgroundColor(Color.WHITE);
        int padding = Math.round(8 * view.getResources().getDisplayMetrics().density);
        frame.setPadding(padding, padding, padding, padding);
        frame.addView(contents);
        return frame;
    }

    private <T extends MapShape> T add(T shape) {
        shapes.add(shape);
        host.changed();
        return shape;
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(host, options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(host, options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(host, options));
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return add(new GroundOverlay(host, options));
    }

    public void clear() {
        shapes.clear();
        infoWindowMarker = null;
        infoWindow = null;
        host.changed();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.change.apply(camera));
    }

    /** Moves at once: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    void setCamera(CameraPosition position) {
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)),
                position.tilt, position.bearing);
        host.changed();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        host.changed();
    }

    /**
     * This stub only records the flag, so no location dot or button is drawn, unlike the Maps
     * library, which shows the my-location layer when it is enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}
