package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.view.View;

import com.bradanor.velocityweather.Core.LayerException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * A set of objects on a {@link WeatherMapExt}. The map creates the layer, attaches it and calls
 * {@link #layerDidLoad(LayerOptions)} once the Google map is ready; {@link #layerDidUnload()} when
 * it is removed. The map hands every layer its events (marker taps and drags, info windows, long
 * presses, camera moves, refreshes). While the map animates, a layer that gives an
 * {@link AnimationView} is hidden and its view is drawn instead.
 */
public abstract class Layer {

    private WeatherMapExt weatherMap;
    private LayerOptions options = new LayerOptions();
    private boolean loaded = false;

    // region Attachment (called by the map)
    void attach(WeatherMapExt weatherMap, LayerOptions options) {
        this.weatherMap = weatherMap;
        if (options != null) {
            this.options = options;
        }
    }

    boolean isLoaded() {
        return loaded;
    }

    void load() {
        if (!loaded) {
            loaded = true;
            layerDidLoad(options);
        }
    }

    void unload() {
        if (loaded) {
            loaded = false;
            layerDidUnload();
        }
        weatherMap = null;
    }
    // endregion

    // region Hooks
    /**
     * The map is ready: the layer puts its objects on it.
     */
    protected abstract void layerDidLoad(LayerOptions options);

    /**
     * The layer leaves the map: it removes its objects and stops its work.
     */
    protected void layerDidUnload() {
    }

    /**
     * The view drawn instead of the layer's map objects while the map animates; null to keep the
     * objects shown.
     */
    protected AnimationView getAnimationView() {
        return null;
    }

    /**
     * Shows or hides the layer's map objects.
     */
    protected void setVisible(boolean visible) {
    }

    /**
     * The camera stopped at a new position.
     */
    protected void onCameraChange(CameraPosition position) {
    }

    /**
     * Time to reload the layer's data.
     */
    protected void onRefresh() {
    }

    protected void onMapLongClick(LatLng position) {
    }

    public void onSelectMarker(Marker marker) {
    }

    public void onInfoWindowClick(Marker marker) {
    }

    public void onMarkerDragStart(Marker marker) {
    }

    public void onMarkerDrag(Marker marker) {
    }

    public void onMarkerDragEnd(Marker marker) {
    }

    /**
     * The info window of one of the layer's markers; null for markers of other layers.
     */
    public View getInfoWindow(Context context, Marker marker) {
        return null;
    }
    // endregion

    // region Services
    public Context getContext() {
        return weatherMap != null ? weatherMap.getContext() : null;
    }

    public WeatherMapView getWeatherMapView() {
        return weatherMap != null ? weatherMap.getWeatherMapView() : null;
    }

    public float getZIndex() {
        return options.getZIndex();
    }

    public float getOpacity() {
        return options.getOpacity();
    }

    /**
     * Pixels per density-independent pixel.
     */
    public float getScale() {
        Context context = getContext();
        return context != null ? context.getResources().getDisplayMetrics().density : 1f;
    }

    public GoogleMap getMap() throws LayerException {
        GoogleMap map = weatherMap != null ? weatherMap.getGoogleMap() : null;
        if (map == null) {
            throw new LayerException("The layer is not on a loaded map");
        }
        return map;
    }

    public Projection getProjection() throws LayerException {
        return getMap().getProjection();
    }

    public CameraPosition getCameraPosition() throws LayerException {
        return getMap().getCameraPosition();
    }

    public Marker addMarker(MarkerOptions options) throws LayerException {
        return getMap().addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) throws LayerException {
        return getMap().addPolyline(options);
    }

    public Polygon addPolygon(PolygonOptions options) throws LayerException {
        return getMap().addPolygon(options);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) throws LayerException {
        return getMap().addGroundOverlay(options);
    }

    /**
     * For animation layers: tells the map that the layer's time steps changed.
     */
    protected void notifyProductInstancesChanged() {
        if (weatherMap != null && this instanceof AnimationLayer) {
            weatherMap.onProductInstancesChanged((AnimationLayer) this);
        }
    }
    // endregion
}
