package com.bradanor.velocityweather.Map;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.WeatherMapException;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A weather map: a Google map carrying weather layers, with an animation loop over the time steps
 * of its animated layers.
 */
public interface WeatherMap {

    /**
     * The state of the animation loop. PAUSED is a loop held while the screen is paused; it goes on
     * when the screen resumes.
     */
    enum AnimationState {
        PLAYING,
        PAUSED,
        STOPPED
    }

    interface OnCreateWeatherMapListener {
        /**
         * The map is ready (error null) or cannot be shown.
         */
        void onWeatherMapLoaded(Throwable error);
    }

    interface OnWeatherMapDelegate {
        /**
         * The shown time step changed, or the animation state did. Progress is the place of the
         * time step in the timeline, 0 (first) to 100 (last).
         */
        void onTimelineStateChanged(AnimationState state, ProductInstance productInstance, int progress);
    }

    void setOnWeatherMapDelegate(OnWeatherMapDelegate delegate);

    void moveCamera(LatLng coordinate, int zoom);

    CameraPosition getCameraPosition();

    void setMapType(int mapType);

    /**
     * Minutes between automatic reloads of the layers' data; 0 turns them off.
     */
    void setRefreshPeriod(int minutes);

    void startAnimation();

    void stopAnimation();

    Layer addLayer(Class<? extends Layer> layerClass, LayerOptions options) throws WeatherMapException;

    void removeLayer(Layer layer);

    void removeLayersByType(Class<? extends Layer> layerClass);

    void refresh();

    void onResume();

    void onPause();

    void onDestroy();
}
