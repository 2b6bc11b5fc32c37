/*
 * Loads every reconnaissance flight, keeps only the one whose last report is newest, and draws it
 * as a yellow track with one marker per report. Loading happens on load and on refresh; each load
 * cancels the request still held in request, and its callback clears that field before drawing.
 * showLatestFlight clears all objects first, then rebuilds points, the heading, the track and the
 * marker-to-model map together. setVisible, onSelectMarker and removeObjects work from that map,
 * and the visible flag gives newly added objects the current visibility.
 */
package com.bradanor.velocityweather.Map.HurricaneHunters;

import android.graphics.Color;
import android.util.Log;

import com.bradanor.velocityweather.Core.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The latest reconnaissance flight into a tropical storm: the airplane at its last reported
 * position, turned to its heading, and its earlier reports along the flight track. A tap on a
 * report selects it and shows its summary.
 */
public class HurricaneHunterLayer extends Layer {

    private static final String TAG = "HurricaneHunterLayer";

    /** The flight's reports, newest (the airplane) first. */
    private List<HurricaneHunterPointModel> points = new ArrayList<>();
    /**
     * Stays 0 until a flight with at least two reports is shown.
     */
    private float airplaneRotation = 0;
    /**
     * Links each added marker to its model, so a tap can be resolved and every marker can be
     * hidden or removed.
     */
    private final Map<Marker, HurricaneHunterPointModel> markers = new HashMap<>();
    private Polyline track;
    private Marker selectedMarker;
    private RequestTextProduct request;
    /**
     * Remembered so that objects added by a later answer start with the current visibility.
     */
    private boolean visible = true;

    public List<HurricaneHunterPointModel> getPoints() {
        return new ArrayList<>(points);
    }

    /**
     * The airplane's heading, degrees clockwise from north, from its two last reports.
     */
    public float getAirplaneRotation() {
        return airplaneRotation;
    }

    @Override
    protected void layerDidLoad(LayerOptions options) {
        loadFlights();
    }

    @Override
    protected void layerDidUnload() {
        // The pending request is cancelled before the objects are removed.
        if (request != null) {
            request.cancel();
            request = null;
        }
        removeObjects();
    }

    @Override
    protected void onRefresh() {
        loadFlights();
    }

    @Override
    protected void setVisible(boolean visible) {
        this.visible = visible;
        for (Marker marker : markers.keySet()) {
            marker.setVisible(visible);
        }
        if (track != null) {
            track.setVisible(visible);
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            return new HurricaneHunterAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public void onSelectMarker(Marker marker) {
        HurricaneHunterPointModel model = markers.get(marker);
        // Taps on markers of other layers, and on the airplane, change nothing.
        if (model == null || model.getType() == HurricaneHunterPointModel.HurricaneHunterPointType.AIRPLANE) {
            return;
        }
        // The previous selection goes back to the unselected icon; tapping the selected marker
        // again just sets the same icon.
        if (selectedMarker != null && !selectedMarker.equals(marker)) {
            selectedMarker.setIcon(HurricaneHunterResources.getUnselectedPointBitmapDescriptor(getContext()));
        }
        selectedMarker = marker;
        marker.setIcon(HurricaneHunterResources.getSelectedPointBitmapDescriptor(getContext()));
    }

    private void loadFlights() {
        // Only one request is held; a new load cancels the earlier one.
        if (request != null) {
            request.cancel();
        }
        request = VelocityWeatherAPI.getInstance().requestHurricaneHunters(new VelocityWeatherAPI.RequestHurricaneHuntersCallback() {
            @Override
            public void onResponse(Map<String, List<HurricaneHunterPoint>> flights, Throwable error) {
                // Cleared first so that the next load does not cancel a request that has already
                // answered.
                request = null;
                // On error or a null map the objects already shown stay as they are.
                if (error != null || flights == null) {
                    Log.d(TAG, "No flights: " + (error != null ? error.getMessage() : "empty answer"));
                    return;
                }
                showLatestFlight(flights);
            }
        });
    }

    private void showLatestFlight(Map<String, List<HurricaneHunterPoint>> flights) {
        // Objects are cleared before a flight is chosen, so an answer whose flights have no
        // reports leaves the layer empty.
        removeObjects();
        // The flight whose last report is the most recent.
        String latestId = null;
        Date latest = null;
        for (Map.Entry<String, List<HurricaneHunterPoint>> flight : flights.entrySet()) {
            List<HurricaneHunterPoint> reports = flight.getValue();
            if (reports.isEmpty()) {
                continue;
            }
            Date time = reports.get(reports.size() - 1).getTime();
            // The first flight with reports is taken even if its last time is null. A later flight
            // replaces it when that flight has a time and the current one either has none or an
            // earlier one; on equal times the one met first stays.
            if (latestId == null || (time != null && (latest == null || time.after(latest)))) {
                latestId = flight.getKey();
                latest = time;
            }
        }
        if (latestId == null) {
            return;
        }

        List<HurricaneHunterPoint> reports = flights.get(latestId);
        List<HurricaneHunterPointModel> models = new ArrayList<>();
        List<LatLng> coordinates = new ArrayList<>();
        // Walks backwards so that index 0 holds the newest report, which becomes the airplane; all
        // older reports are BASE points.
        for (int i = reports.size() - 1; i >= 0; i--) {
            HurricaneHunterPointModel.HurricaneHunterPointType type = i == reports.size() - 1
                    ? HurricaneHunterPointModel.HurricaneHunterPointType.AIRPLANE
                    : HurricaneHunterPointModel.HurricaneHunterPointType.BASE;
            models.add(new HurricaneHunterPointModel(latestId, reports.get(i), type));
            coordinates.add(reports.get(i).getCoordinate());
        }
        points = models;
        // Bearing from the second-newest report to the newest; with a single report the heading is
        // 0.
        airplaneRotation = models.size() > 1 ? bearing(models.get(1).getCoordinate(), models.get(0).getCoordinate()) : 0;

        float scale = getScale();
        try {
            // A track needs at least two points.
            if (coordinates.size() > 1) {
                track = addPolyline(new PolylineOptions().addAll(coordinates).color(Color.YELLOW)
                        .width(3 * scale).zIndex(getZIndex()).visible(visible));
            }
            for (HurricaneHunterPointModel model : models) {
                boolean airplane = model.getType() == HurricaneHunterPointModel.HurricaneHunterPointType.AIRPLANE;
                Marker marker = addMarker(model.getPointMarkerOptions()
                        .icon(airplane ? HurricaneHunterResources.getAirplaneBitmapDescriptor(getContext())
                                : HurricaneHunterResources.getUnselectedPointBitmapDescriptor(getContext()))
                        .rotation(airplane ? airplaneRotation : 0)
                        .title(model.getAircraftId())
                        .snippet(model.getSummary())
                        .alpha(getOpacity())
                        .zIndex(getZIndex())
                        .visible(visible));
                // Markers added before a LayerException stay in the map and are removed on the
                // next clear.
                markers.put(marker, model);
            }
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Initial great-circle bearing from one point to another, degrees clockwise from north.
     */
    private static float bearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        // From (0,0) to (0,1): y is sin 1°, x is 0, so atan2 gives 90, due east.
        double dLon = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        // Adding 360 and taking the remainder maps atan2's range of -180 to 180 onto 0 to 360, so
        // -90 becomes 270.
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    private void removeObjects() {
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
        // The selection is dropped because its marker is gone.
        selectedMarker = null;
        if (track != null) {
            track.remove();
            track = null;
        }
        // Emptied so that getPoints matches what is on the map.
        points = new ArrayList<>();
    }
}
