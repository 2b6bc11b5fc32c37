/*
 * Lets the user set a storm and its heading by dragging two markers, and draws from these two
 * points an arrow, a cone, a distance label and dots for the stations inside the cone. markerPoint
 * and endPoint are the shared state: layerDidLoad sets them from the camera, the drag callbacks
 * copy them from the markers, and redraw rebuilds every shape from them through the public
 * geometry getters. loadCities asks for METARs inside the cone's bounding box after loading and
 * after each drag ends. It then redraws with the stations that fall inside the cone.
 */
package com.bradanor.velocityweather.Map.ManualStormVector;

import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Storm tracking by hand: the user drags the storm marker (red circle) onto a storm and the grey
 * end marker to where it is heading. The layer draws the arrow from the storm to the end point,
 * the cone of ±{@link #CONE_HALF_ANGLE} degrees around it, the distance to the end point under the
 * storm, and dots at the places (observing stations) inside the cone. The storm starts at the
 * camera's centre, heading north-east.
 */
public class ManualStormVectorLayer extends Layer {

    private static final String TAG = "ManualStormVectorLayer";
    /**
     * The cone spans the bearing ±20°, 40° in all.
     */
    private static final double CONE_HALF_ANGLE = 20.0;
    /**
     * With a 5° step the arc loop yields −20, −15 … +15, which is 8 points, and the closing +20
     * point makes 9 arc points after the storm.
     */
    private static final double ARC_STEP = 5.0;
    /**
     * Mean Earth radius in metres; distance and destination both use it, so every distance here is
     * in metres.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    /**
     * markerPoint stays null until layerDidLoad reads the camera; the geometry getters assume both
     * points are set.
     */
    private LatLng markerPoint;
    private LatLng endPoint;
    private boolean selected = false;
    /**
     * Replaced as a whole on each METAR answer and redrawn from on every redraw, so the dots
     * survive redraws.
     */
    private List<LatLng> citiesPoints = new ArrayList<>();

    private Marker stormMarker;
    private Marker endMarker;
    private Marker distanceMarker;
    private Polyline arrow;
    private Polyline direction;
    private Polygon cone;
    private Polyline coneBorder;
    private final List<Marker> cityMarkers = new ArrayList<>();
    /**
     * The METAR request under way, so that a newer loadCities or an unload can cancel it.
     */
    private RequestTextProduct request;
    /**
     * While this is false, redraw removes the shapes and draws none.
     */
    private boolean visible = true;

    public LatLng getMarkerPoint() {
        return markerPoint;
    }

    /**
     * True while the user drags the storm or its end point.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * The distance from the storm to the end point in the unit of the measurement system, e.g.
     * "25 km" or "16 mi".
     */
    public String getDistance() {
        // The metre distance is wrapped in a DataValue, which formats it in kilometres or miles.
        return new DataValue(distance(markerPoint, endPoint), Units.Meter).getDescription(Units.Kilometer, Units.Mile);
    }

    /**
     * The arrow head at the end point: one side, the tip, the other side.
     */
    public List<LatLng> getArrowPoints() {
        // The head's sides run back from the tip at 25° either side of the reverse bearing, at a
        // tenth of the shaft's length. With a bearing of 45° and a 20 km shaft, the sides are 2 km
        // from the end point at bearings 200° and 250°.
        double bearing = bearing(markerPoint, endPoint);
        double head = distance(markerPoint, endPoint) * 0.1;
        List<LatLng> points = new ArrayList<>();
        points.add(destination(endPoint, bearing + 180 - 25, head));
        points.add(endPoint);
        points.add(destination(endPoint, bearing + 180 + 25, head));
        return points;
    }

    /**
     * The arrow's shaft, from the storm to the end point.
     */
    public List<LatLng> getDirectionPoints() {
        List<LatLng> points = new ArrayList<>();
        points.add(markerPoint);
        points.add(endPoint);
        return points;
    }

    /**
     * The cone: the storm, then the arc at the end point's distance from the left edge to the
     * right edge.
     */
    public List<LatLng> getConePolygonPoints() {
        double bearing = bearing(markerPoint, endPoint);
        double distance = distance(markerPoint, endPoint);
        List<LatLng> points = new ArrayList<>();
        points.add(markerPoint);
        // The loop stops before +20°, so the exact right edge is added after it; this holds even
        // if the step did not divide the angle.
        for (double angle = -CONE_HALF_ANGLE; angle < CONE_HALF_ANGLE; angle += ARC_STEP) {
            points.add(destination(markerPoint, bearing + angle, distance));
        }
        points.add(destination(markerPoint, bearing + CONE_HALF_ANGLE, distance));
        return points;
    }

    /**
     * The cone's edges: the end of the left edge, the storm, the end of the right edge.
     */
    public List<LatLng> getConeBorderPoints() {
        double bearing = bearing(markerPoint, endPoint);
        double distance = distance(markerPoint, endPoint);
        List<LatLng> points = new ArrayList<>();
        // The left end matches the polygon's first arc point and the right end its last, so the
        // red border lies on the cone's edges.
        points.add(destination(markerPoint, bearing - CONE_HALF_ANGLE, distance));
        points.add(markerPoint);
        points.add(destination(markerPoint, bearing + CONE_HALF_ANGLE, distance));
        return points;
    }

    /**
     * The places in the storm's path (the observing stations inside the cone).
     */
    public List<LatLng> getCitiesPoints() {
        return new ArrayList<>(citiesPoints);
    }

    @Override
    protected void layerDidLoad(LayerOptions options) {
        try {
            Projection projection = getProjection();
            // The storm starts at the camera's centre.
            markerPoint = getCameraPosition().target;
            Point start = projection.toScreenLocation(markerPoint);
            // The end point is this many pixels right of the storm and the same number up the
            // screen, which puts it north-east of the storm. It is the larger of 60 pixels per
            // scale unit and a fifth of the map width: at scale 3 and width 1080, max(180, 216)
            // gives 216.
            int offset = Math.max((int) (60 * getScale()), getWeatherMapView().getWidth() / 5);
            endPoint = projection.fromScreenLocation(new Point(start.x + offset, start.y - offset));

            int radius = radius();
            stormMarker = addMarker(new MarkerOptions().position(markerPoint).anchor(0.5f, 0.5f).draggable(true)
                    .icon(ManualStormVectorResources.getBitmapDescriptor(radius, getScale(), Color.RED, false))
                    .zIndex(getZIndex()));
            endMarker = addMarker(new MarkerOptions().position(endPoint).anchor(0.5f, 0.5f).draggable(true)
                    .icon(ManualStormVectorResources.getBitmapDescriptor(radius, getScale(), Color.GRAY, false))
                    .zIndex(getZIndex()));
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            // When the projection or a marker fails, nothing is drawn and no stations are asked
            // for.
            return;
        }
        // The first redraw has no stations; redraw runs again when the METAR answer comes in.
        redraw();
        loadCities();
    }

    @Override
    protected void layerDidUnload() {
        // The request is cancelled first, so that a late answer cannot redraw shapes after the
        // layer has unloaded.
        if (request != null) {
            request.cancel();
            request = null;
        }
        removeShapes();
        if (stormMarker != null) {
            stormMarker.remove();
            endMarker.remove();
            stormMarker = null;
            endMarker = null;
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        // A null point means layerDidLoad did not get far enough to set the storm.
        if (markerPoint == null) {
            return null;
        }
        try {
            return new ManualStormVectorAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    protected void setVisible(boolean visible) {
        // The flag is stored before redraw because redraw reads it. Hiding removes the shapes
        // instead of hiding them, and showing draws them again.
        this.visible = visible;
        if (stormMarker != null) {
            stormMarker.setVisible(visible);
            endMarker.setVisible(visible);
        }
        redraw();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Drag events may reach this method for any marker on the map; only the storm and end
        // markers are handled.
        if (isOwnMarker(marker)) {
            selected = true;
            // The storm shows its selected icon while dragging.
            stormMarker.setIcon(ManualStormVectorResources.getBitmapDescriptor(radius(), getScale(), Color.RED, true));
            // Runs the drag step at once, so the shapes follow from the first event.
            onMarkerDrag(marker);
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if (isOwnMarker(marker)) {
            // Both positions are read, because either marker may be the one moving.
            markerPoint = stormMarker.getPosition();
            endPoint = endMarker.getPosition();
            redraw();
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (isOwnMarker(marker)) {
            selected = false;
            stormMarker.setIcon(ManualStormVectorResources.getBitmapDescriptor(radius(), getScale(), Color.RED, false));
            // The stations of the old cone stay drawn until the answer for the new cone arrives.
            onMarkerDrag(marker);
            loadCities();
        }
    }

    private boolean isOwnMarker(Marker marker) {
        // Before loading and after unloading, stormMarker is null, so no marker counts as the
        // layer's own.
        return stormMarker != null && (marker.equals(stormMarker) || marker.equals(endMarker));
    }

    private int radius() {
        // 6 pixels per scale unit, with a floor of 1: a scale of 0.1 gives 0, which becomes 1.
        return Math.max(1, (int) (6 * getScale()));
    }

    /**
     * Draws the arrow, cone, distance and places again for the current points.
     */
    private void redraw() {
        // Every shape is removed first, so repeated redraws never stack copies.
        removeShapes();
        if (markerPoint == null || !visible) {
            return;
        }
        float scale = getScale();
        float zIndex = getZIndex();
        try {
            // The fill and outline are black at alpha 50 of 255.
            cone = addPolygon(new PolygonOptions().addAll(getConePolygonPoints()).fillColor(Color.argb(50, 0, 0, 0))
                    .strokeColor(Color.argb(50, 0, 0, 0)).strokeWidth(scale).zIndex(zIndex));
            coneBorder = addPolyline(new PolylineOptions().addAll(getConeBorderPoints()).color(Color.RED)
                    .width(2 * scale).zIndex(zIndex));
            direction = addPolyline(new PolylineOptions().addAll(getDirectionPoints()).color(Color.GRAY)
                    .width(2 * scale).zIndex(zIndex));
            arrow = addPolyline(new PolylineOptions().addAll(getArrowPoints()).color(Color.GRAY)
                    .width(2 * scale).zIndex(zIndex));
            String distance = getDistance();
            // The label marker is added only when the formatted distance has text.
            if (!distance.isEmpty()) {
                distanceMarker = addMarker(new MarkerOptions().position(markerPoint).anchor(0.5f, 0f)
                        .icon(ManualStormVectorResources.getDistanceBitmapDescriptor(distance, radius(), scale))
                        .zIndex(zIndex));
            }
            for (LatLng city : citiesPoints) {
                // Station dots get half the storm marker's radius.
                cityMarkers.add(addMarker(new MarkerOptions().position(city).anchor(0.5f, 0.5f)
                        .icon(ManualStormVectorResources.getCityBitmapDescriptor(radius() / 2, Color.WHITE))
                        .zIndex(zIndex)));
            }
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    private void removeShapes() {
        if (cone != null) {
            cone.remove();
            coneBorder.remove();
            direction.remove();
            arrow.remove();
            cone = null;
        }
        if (distanceMarker != null) {
            distanceMarker.remove();
            distanceMarker = null;
        }
        // Only the dot markers are removed; citiesPoints is kept so the next redraw can place them
        // again.
        for (Marker marker : cityMarkers) {
            marker.remove();
        }
        cityMarkers.clear();
    }

    /**
     * Asks for the stations around the cone and keeps those inside it.
     */
    private void loadCities() {
        // The polygon is captured when the request is sent, so the answer is tested against the
        // cone as it was then, even if the user has dragged since.
        final List<LatLng> polygon = getConePolygonPoints();
        // Each bound starts at its opposite extreme, so the first point sets all four.
        double north = -90, south = 90, east = -180, west = 180;
        for (LatLng point : polygon) {
            north = Math.max(north, point.latitude);
            south = Math.min(south, point.latitude);
            east = Math.max(east, point.longitude);
            west = Math.min(west, point.longitude);
        }
        // An older request is cancelled, so its answer cannot overwrite stations of the newer
        // cone.
        if (request != null) {
            request.cancel();
        }
        // The corners are the box's north-west and south-east.
        request = VelocityWeatherAPI.getInstance().requestMETARs(new LatLng(north, west), new LatLng(south, east),
                new VelocityWeatherAPI.RequestMetarsCallback() {
                    @Override
                    public void onResponse(List<Condition> conditions, Throwable error) {
                        request = null;
                        // A failed or empty answer keeps the stations already shown.
                        if (error != null || conditions == null) {
                            Log.d(TAG, "No places: " + (error != null ? error.getMessage() : "empty answer"));
                            return;
                        }
                        List<LatLng> cities = new ArrayList<>();
                        for (Condition condition : conditions) {
                            // Conditions with no station or no coordinate are skipped.
                            if (condition.getStation() != null && condition.getStation().getCoordinate() != null
                                    && contains(polygon, condition.getStation().getCoordinate())) {
                                cities.add(condition.getStation().getCoordinate());
                            }
                        }
                        citiesPoints = cities;
                        redraw();
                    }
                });
    }

    /**
     * Whether the point lies inside the polygon (ray casting in latitude/longitude).
     */
    private static boolean contains(List<LatLng> polygon, LatLng point) {
        boolean inside = false;
        // Ray casting: j trails i and starts at the last vertex, so the closing edge is tested
        // too. Each edge that straddles the point's latitude and crosses it east of the point
        // flips inside, and an odd number of flips means inside. The straddle test guarantees that
        // b.latitude differs from a.latitude, so the division never divides by zero.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.longitude - from.longitude);
        // Haversine: a is the squared half-chord between the points on a unit sphere.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Central angle from the atan2 form, times the radius, gives metres.
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Initial bearing in degrees clockwise from north. */
    private static double bearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLon = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        // atan2 gives −180° to 180°; adding 360 and taking the remainder maps it into 0 to 360,
        // e.g. −90 becomes 270.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** The point at the distance (m) and bearing (degrees) from start. */
    private static LatLng destination(LatLng start, double bearingDegrees, double distance) {
        // Angular distance in radians along the great circle.
        double angular = distance / EARTH_RADIUS;
        double bearing = Math.toRadians(bearingDegrees);
        double lat1 = Math.toRadians(start.latitude);
        double lon1 = Math.toRadians(start.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angular) + Math.cos(lat1) * Math.sin(angular) * Math.cos(bearing));
        double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(angular) * Math.cos(lat1),
                Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
        // Longitude is brought back into [−180, 180): 190° gives (190 + 540) % 360 − 180 = −170.
        return new LatLng(Math.toDegrees(lat2), (Math.toDegrees(lon2) + 540) % 360 - 180);
    }
}
