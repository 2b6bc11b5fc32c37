/*
 * Shows the lightning strikes of the visible region as markers and gives the map a fixed set of
 * time steps to animate. The RegionLoader below fetches the strikes when the layer loads, when the
 * camera changes and on refresh. Before each request its onRegion hook stores the region and
 * rebuilds the twelve time steps, so getAnimationView returns null until a region has been read
 * once. Each answer replaces all shown markers through LayerMarkers, which also carries the
 * layer's visibility. Unloading cancels the request under way and removes the markers.
 */
package com.bradanor.velocityweather.Map.LightningStrikes;

import android.util.Log;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.LightningStrike;
import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.LayerMarkers;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.RegionLoader;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The lightning strikes of the visible region: the latest strikes as markers (positive or negative
 * cloud-to-ground icons), and, while the map animates, the strikes of each frame's time window.
 * Its own time steps are the last hour in steps of {@link #getTimestep()} minutes, newest first.
 * The strikes are fetched again when the camera stops and on refresh.
 */
public class LightningStrikesLayer extends AnimationLayer {

    private static final String TAG = "LightningStrikesLayer";
    /**
     * The time step is in minutes: 12 steps of 5 minutes cover the last 60 minutes.
     */
    private static final float TIMESTEP = 5f;
    private static final int STEPS = 12;
    /**
     * The pattern writes a literal Z, so the formatter must be set to UTC before use, as
     * updateProductInstances does.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * LayerMarkers keeps its own visible flag, so markers added while the layer is hidden are
     * created hidden.
     */
    private final LayerMarkers markers = new LayerMarkers(this);
    private List<ProductInstance> productInstances = new ArrayList<>();
    private VisibleRegion lastVisibleRegion;
    /**
     * onRegion runs before the request is sent, even if the request later fails, so
     * lastVisibleRegion and the time steps follow the last region asked for, not the last one
     * answered.
     */
    private final RegionLoader<LightningStrike> loader = new RegionLoader<LightningStrike>(this, TAG, "No strikes") {
        @Override
        protected void onRegion(VisibleRegion region) {
            lastVisibleRegion = region;
            updateProductInstances();
        }

        @Override
        protected RequestTextProduct request(VisibleRegion region, Callback<LightningStrike> callback) {
            return VelocityWeatherAPI.getInstance().requestLightningStrikes(region.farLeft, region.nearRight, callback::onResponse);
        }

        @Override
        protected void show(List<LightningStrike> strikes) {
            showStrikes(strikes);
        }
    };

    public VisibleRegion getLastVisibleRegion() {
        return lastVisibleRegion;
    }

    @Override
    public List<ProductInstance> getProductInstances() {
        // Hands out a copy, so callers cannot change the list that updateProductInstances
        // replaces.
        return new ArrayList<>(productInstances);
    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @Override
    public float getTimestep() {
        return TIMESTEP;
    }

    @Override
    protected void layerDidLoad(LayerOptions options) {
        loader.load();
    }

    @Override
    protected void layerDidUnload() {
        loader.cancel();
        markers.removeAll();
    }

    @Override
    protected void onCameraChange(CameraPosition position) {
        loader.load();
    }

    @Override
    protected void onRefresh() {
        loader.load();
    }

    @Override
    protected void setVisible(boolean visible) {
        markers.setVisible(visible);
    }

    @Override
    protected AnimationView getAnimationView() {
        // A null region means the loader has not read a projection yet, so there is nothing to
        // animate.
        if (lastVisibleRegion == null) {
            return null;
        }
        try {
            return new LightningStrikesAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * The time steps of the last hour, on whole multiples of the time step, newest first.
     */
    private void updateProductInstances() {
        // 5 minutes give a step of 300000 ms; the integer division then rounds the current time
        // down to a step boundary, e.g. 12:07:42 gives 12:05:00, and the list runs 12:05, 12:00, …
        // 11:10.
        long step = (long) (TIMESTEP * 60000);
        long newest = System.currentTimeMillis() / step * step;
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<ProductInstance> instances = new ArrayList<>();
        for (int i = 0; i < STEPS; i++) {
            // i is widened to long before it is multiplied by step, so the product cannot overflow
            // int.
            Date date = new Date(newest - i * step);
            instances.add(new ProductInstance(format.format(date), date));
        }
        productInstances = instances;
        // Listeners are told only after the new list is in place, so they read the new steps.
        notifyProductInstancesChanged();
    }

    private void showStrikes(List<LightningStrike> strikes) {
        // The old markers go first; if adding one fails, the strikes added before it stay shown
        // and the rest are skipped.
        markers.removeAll();
        try {
            for (LightningStrike strike : strikes) {
                // An intensity above zero gets the positive icon, and zero or below gets the
                // negative one; anchor (0.5, 1) puts the icon's bottom centre on the strike.
                markers.add(new MarkerOptions()
                        .position(strike.getCoordinate())
                        .icon(strike.getIntensity() > 0
                                ? LightningStrikesResources.getPositiveBitmapDescriptor(getContext())
                                : LightningStrikesResources.getNegativeBitmapDescriptor(getContext()))
                        .anchor(0.5f, 1f));
            }
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
        }
    }
}
