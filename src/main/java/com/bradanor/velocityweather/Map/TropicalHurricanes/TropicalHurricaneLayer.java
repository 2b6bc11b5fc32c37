/*
 * Loads the active storms' forecast cones, forecast tracks and past tracks from the weather
 * service and draws them as polygons, polylines and markers, keeping each drawn object so that
 * visibility changes and removal reach all of them. Loading and refreshing share one request: a
 * new one cancels the pending one, and each answer wipes the previous drawing before drawing
 * again. Each marker is mapped to its storm position and its kind, so a marker tap passed in by
 * the map becomes a listener call with a select or deselect flag. Unloading cancels the request
 * and removes everything drawn.
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import android.graphics.Color;
import android.util.Log;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.TropicalCone;
import com.bradanor.velocityweather.Core.TropicalHistory;
import com.bradanor.velocityweather.Core.TropicalPoint;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The active tropical storms: for each, the cone of its forecast track, the track with the storm
 * symbol at the current position and smaller symbols at the forecast positions, and the past track
 * as dots. A tap on a position goes to the click listener.
 */
public class TropicalHurricaneLayer extends Layer {

    private static final String TAG = "TropicalHurricaneLayer";

    public enum TropicalPointType {
        CURRENT,
        FORECAST,
        HISTORY
    }

    public interface OnTropicalHurricaneClickListener {
        /**
         * isSelected is true when the position becomes the selected one, false when a tap on the
         * selected position deselects it.
         */
        void onClick(TropicalPointType type, TropicalPoint data, boolean isSelected);
    }

    /**
     * Maps each marker this layer drew to its storm position. The key set is also the list of
     * markers to hide or remove, and any marker that is not in it is ignored by onSelectMarker.
     */
    private final Map<Marker, TropicalPoint> points = new HashMap<>();
    /**
     * Filled and cleared together with points, so every marker in points also has a kind here.
     */
    private final Map<Marker, TropicalPointType> pointTypes = new HashMap<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnTropicalHurricaneClickListener onTropicalHurricaneClickListener;
    /**
     * The pending tracks request; it is null once its answer arrives or after unload.
     */
    private RequestTextProduct request;
    /**
     * The marker selected last. It is cleared whenever the drawing is replaced, because that
     * marker no longer exists.
     */
    private Marker selectedMarker;
    /**
     * Kept so that objects drawn later, after a refresh, start with the current visibility.
     */
    private boolean visible = true;

    public void setOnTropicalHurricaneClickListener(OnTropicalHurricaneClickListener listener) {
        this.onTropicalHurricaneClickListener = listener;
    }

    @Override
    protected void layerDidLoad(LayerOptions options) {
        loadTracks();
    }

    @Override
    protected void layerDidUnload() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        // Everything drawn is removed. Nothing is shown again until the next load.
        removeObjects();
    }

    @Override
    protected void onRefresh() {
        loadTracks();
    }

    @Override
    protected void setVisible(boolean visible) {
        // Stored for later drawings, and applied at once to every object already drawn.
        this.visible = visible;
        for (Marker marker : points.keySet()) {
            marker.setVisible(visible);
        }
        for (Polygon polygon : polygons) {
            polygon.setVisible(visible);
        }
        for (Polyline polyline : polylines) {
            polyline.setVisible(visible);
        }
    }

    @Override
    public void onSelectMarker(Marker marker) {
        // The map passes each marker tap to every layer, so markers of other layers arrive here
        // too; they are not in points and are ignored.
        TropicalPoint point = points.get(marker);
        if (point == null) {
            return;
        }
        // A tap toggles the selection. Tapping A reports true, tapping A again reports false, and
        // tapping B after A reports true and moves the selection to B.
        boolean isSelected = !marker.equals(selectedMarker);
        selectedMarker = isSelected ? marker : null;
        if (onTropicalHurricaneClickListener != null) {
            onTropicalHurricaneClickListener.onClick(pointTypes.get(marker), point, isSelected);
        }
    }

    private void loadTracks() {
        // Only one request runs at a time: a refresh while a request is still pending cancels it
        // and starts over.
        if (request != null) {
            request.cancel();
        }
        request = VelocityWeatherAPI.getInstance().requestTropicalTracks(new VelocityWeatherAPI.RequestTropicalTracksCallback() {
            @Override
            public void onResponse(List<TropicalCone> cones, List<TropicalHistory> histories, Throwable error) {
                // Cleared first, so the next load does not cancel a request that has already
                // finished.
                request = null;
                if (error != null) {
                    Log.d(TAG, "No tropical tracks: " + error.getMessage());
                    return;
                }
                showTracks(cones, histories);
            }
        });
    }

    private void showTracks(List<TropicalCone> cones, List<TropicalHistory> histories) {
        // Each answer replaces the whole drawing. Removing first keeps the maps from holding
        // markers that are no longer shown.
        removeObjects();
        float scale = getScale();
        float zIndex = getZIndex();
        // Line and outline alpha comes from the layer opacity: an opacity of 0.5 gives
        // Math.round(127.5) = 128.
        int alpha = Math.round(255 * getOpacity());
        try {
            if (histories != null) {
                // Dot size in pixels is 16 times the screen scale, truncated: a scale of 2.5 gives
                // 40.
                int dot = (int) (16 * scale);
                for (TropicalHistory history : histories) {
                    List<LatLng> track = new ArrayList<>();
                    for (TropicalPoint point : history.getPoints()) {
                        track.add(point.getCoordinate());
                        // Each past position gets its own dark grey dot, which reports taps as
                        // HISTORY.
                        addPoint(point, TropicalPointType.HISTORY, new MarkerOptions()
                                .icon(TropicalHurricaneResources.getHistoryPointBitmapDescriptor(getContext(), dot, dot, Color.DKGRAY)));
                    }
                    // A line needs two positions, so a history with only one position shows just
                    // its dot.
                    if (track.size() > 1) {
                        polylines.add(addPolyline(new PolylineOptions().addAll(track).color(Color.argb(alpha, 0x40, 0x40, 0x40))
                                .width(2 * scale).zIndex(zIndex).visible(visible)));
                    }
                }
            }
            if (cones != null) {
                // The current-position symbol is 40 scaled pixels and the forecast symbols are 24.
                int currentSize = (int) (40 * scale);
                int forecastSize = (int) (24 * scale);
                for (TropicalCone cone : cones) {
                    // A polygon needs at least three corners; smaller outlines are skipped, but
                    // the track is still drawn.
                    if (cone.getPolygonPoints().size() > 2) {
                        // The fill is white at an alpha of 70 times the opacity, so it stays
                        // faint. The outline uses the full layer alpha.
                        polygons.add(addPolygon(new PolygonOptions().addAll(cone.getPolygonPoints())
                                .fillColor(Color.argb(Math.round(70 * getOpacity()), 255, 255, 255))
                                .strokeColor(Color.argb(alpha, 255, 255, 255)).strokeWidth(1.5f * scale)
                                .zIndex(zIndex).visible(visible)));
                    }
                    List<LatLng> track = new ArrayList<>();
                    List<TropicalPoint> forecast = cone.getPoints();
                    for (int i = 0; i < forecast.size(); i++) {
                        TropicalPoint point = forecast.get(i);
                        track.add(point.getCoordinate());
                        // A position's own classification picks its symbol; when it has none, the
                        // cone's type is used.
                        String type = point.getClassificationValue() != null ? point.getClassificationValue() : cone.getType();
                        // The first point of a cone's track is the storm's current position and
                        // gets the larger fan symbol. Every later point is a forecast position
                        // with the smaller base symbol.
                        if (i == 0) {
                            addPoint(point, TropicalPointType.CURRENT, new MarkerOptions()
                                    .icon(TropicalHurricaneResources.getFanPointBitmapDescriptor(getContext(), type, currentSize)));
                        } else {
                            addPoint(point, TropicalPointType.FORECAST, new MarkerOptions()
                                    .icon(TropicalHurricaneResources.getBasePointBitmapDescriptor(getContext(), type, forecastSize)));
                        }
                    }
                    // The forecast track is drawn in black, setting it apart from the dark grey
                    // past tracks.
                    if (track.size() > 1) {
                        polylines.add(addPolyline(new PolylineOptions().addAll(track).color(Color.argb(alpha, 0, 0, 0))
                                .width(2 * scale).zIndex(zIndex).visible(visible)));
                    }
                }
            }
        } catch (LayerException e) {
            // An exception stops the rest of this answer's drawing. Whatever was already drawn
            // stays until the next drawing or until unload.
            Log.d(TAG, e.getMessage());
        }
    }

    private void addPoint(TropicalPoint point, TropicalPointType type, MarkerOptions options) throws LayerException {
        // Markers are centred on their position and take the layer's opacity, z-index and current
        // visibility.
        Marker marker = addMarker(options.position(point.getCoordinate())
                .anchor(0.5f, 0.5f)
                .alpha(getOpacity())
                .zIndex(getZIndex())
                .visible(visible));
        points.put(marker, point);
        pointTypes.put(marker, type);
    }

    private void removeObjects() {
        for (Marker marker : points.keySet()) {
            marker.remove();
        }
        points.clear();
        pointTypes.clear();
        // After removal no marker stays selected, so the next tap on any new marker reports a
        // selection.
        selectedMarker = null;
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        polygons.clear();
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }
}
