package com.bradanor.velocityweather.Map.LightningStrikes;

import android.util.Log;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.LightningStrike;
import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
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
    private static final float TIMESTEP = 5f;
    private static final int STEPS = 12;
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private final List<Marker> markers = new ArrayList<>();
    private List<ProductInstance> productInstances = new ArrayList<>();
    private VisibleRegion lastVisibleRegion;
    private RequestTextProduct request;
    private boolean visible = true;

    public VisibleRegion getLastVisibleRegion() {
        return lastVisibleRegion;
    }

    @Override
    public List<ProductInstance> getProductInstances() {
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
        loadStrikes();
    }

    @Override
    protected void layerDidUnload() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        removeMarkers();
    }

    @Override
    protected void onCameraChange(CameraPosition position) {
        loadStrikes();
    }

    @Override
    protected void onRefresh() {
        loadStrikes();
    }

    @Override
    protected void setVisible(boolean visible) {
        this.visible = visible;
        for (Marker marker : markers) {
            marker.setVisible(visible);
        }
    }

    @Override
    protected AnimationView getAnimationView() {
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
        long step = (long) (TIMESTEP * 60000);
        long newest = System.currentTimeMillis() / step * step;
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<ProductInstance> instances = new ArrayList<>();
        for (int i = 0; i < STEPS; i++) {
            Date date = new Date(newest - i * step);
            instances.add(new ProductInstance(format.format(date), date));
        }
        productInstances = instances;
        notifyProductInstancesChanged();
    }

    private void loadStrikes() {
        VisibleRegion region;
        try {
            region = getProjection().getVisibleRegion();
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return;
        }
        lastVisibleRegion = region;
        updateProductInstances();
        if (request != null) {
            request.cancel();
        }
        request = VelocityWeatherAPI.getInstance().requestLightningStrikes(region.farLeft, region.nearRight,
                new VelocityWeatherAPI.RequestLightningStrikesCallback() {
                    @Override
                    public void onResponse(List<LightningStrike> strikes, Throwable error) {
                        request = null;
                        if (error != null || strikes == null) {
                            Log.d(TAG, "No strikes: " + (error != null ? error.getMessage() : "empty answer"));
                            return;
                        }
                        showStrikes(strikes);
                    }
                });
    }

    private void showStrikes(List<LightningStrike> strikes) {
        removeMarkers();
        try {
            for (LightningStrike strike : strikes) {
                markers.add(addMarker(new MarkerOptions()
                        .position(strike.getCoordinate())
                        .icon(strike.getIntensity() > 0
                                ? LightningStrikesResources.getPositiveBitmapDescriptor(getContext())
                                : LightningStrikesResources.getNegativeBitmapDescriptor(getContext()))
                        .anchor(0.5f, 1f)
                        .alpha(getOpacity())
                        .zIndex(getZIndex())
                        .visible(visible)));
            }
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    private void removeMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }
}
