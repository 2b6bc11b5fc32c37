/*
 * Runs a Google map carrying weather layers, with every call on the main thread. The constructor
 * starts the map asynchronously. Calls made before it is ready only store the camera, the map type
 * and the layers; mapReady then applies them, passes the map's tap, drag, long-click and
 * info-window events to every layer, and loads the layers. Camera moves and view size changes are
 * collapsed into one idle callback, which updates the base-map tiles, the layers and the animation
 * views. The animation loop takes a fixed timeline from a master layer, hides each layer that
 * offers an animation view, and steps the views frame by frame on a handler. Pausing the screen
 * holds the loop and the periodic refresh, and resuming starts both again.
 */
package com.bradanor.velocityweather.Map;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.RequestGraphicalProduct;
import com.bradanor.velocityweather.Core.WeatherMapException;
import com.bradanor.velocityweather.GroundOverlays.TileManager;
import com.bradanor.velocityweather.Map.HurricaneHunters.HurricaneHunterLayer;
import com.bradanor.velocityweather.Map.LightningStrikes.LightningStrikesLayer;
import com.bradanor.velocityweather.Map.PolyAlerts.PolyAlertsLayer;
import com.bradanor.velocityweather.Map.Sensors.SensorsLayer;
import com.bradanor.velocityweather.Map.SpaghettiPlots.SpaghettiPlotLayer;
import com.bradanor.velocityweather.Map.StormVectors.StormVectorsLayer;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.TropicalHurricanes.TropicalHurricaneLayer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The weather map on a {@link WeatherMapView}: its base map (Google map types or the service's
 * styled base maps), its layers (tile products, map products such as sensors or lightning, alert
 * polygons, and layers the app adds), the animation loop over the time steps of the animated tile
 * product, and the periodic refresh of the layers' data.
 *
 * Calls made before the Google map is ready (camera, map type, layers) are kept and applied when it
 * is. All methods are to be called on the main thread.
 */
public class WeatherMapExt implements WeatherMap {

    private static final String TAG = "WeatherMapExt";

    public static final int MAP_TYPE_BASIC = GoogleMap.MAP_TYPE_NORMAL;
    public static final int MAP_TYPE_SATELLITE = GoogleMap.MAP_TYPE_SATELLITE;
    /**
     * These values lie outside the Google map types, so setMapType can tell the styled base maps
     * apart from them.
     */
    public static final int MAP_TYPE_BARON_LIGHT = 100;
    public static final int MAP_TYPE_BARON_DARK = 101;
    /** Codes of the styled base maps on the map tile hosts ("CODE/Z/X/Y.png"). */
    public static final String STYLE_BARON_LIGHT = "baron-light";
    public static final String STYLE_BARON_DARK = "baron-dark";

    /** How long each frame stays; the last one longer, so the loop's end is seen. */
    private static final long FRAME_DELAY = 500;
    /**
     * The last frame stays three times as long as the others.
     */
    private static final long LAST_FRAME_DELAY = 1500;
    /** How often a frame not yet ready is checked again, and the longest wait for it. */
    private static final long FRAME_POLL = 100;
    /**
     * Checking every 100 ms until 10000 ms, a frame that is not ready is polled up to 100 times
     * before it is shown anyway.
     */
    private static final long MAX_FRAME_WAIT = 10000;
    /** The camera counts as stopped after this long without a change. */
    private static final long CAMERA_IDLE_DELAY = 300;
    /**
     * Map products sit above the alert polygons. Because layers are kept sorted by z-index, the
     * info-window lookup, which runs from the top, asks map products first.
     */
    private static final float MAP_PRODUCT_Z_INDEX = 0.7f;
    private static final float ALERT_POLYGONS_Z_INDEX = 0.5f;

    public enum Product {
        BASIC_SENSORS,
        ADVANCED_SENSORS,
        NHC_TRACK,
        SPAGHETTI_PLOTS,
        HURRICANE_HUNTER,
        NWS_STORM_VECTORS,
        BARON_STORM_VECTORS,
        LIGHTNING_STRIKES
    }

    public interface MapProductCallback {
        void onProductLoaded(Layer layer);
    }

    private final Activity activity;
    private final WeatherMapView mapView;
    /**
     * All delayed work (frame steps, camera idle, refresh) is posted here and cancelled through
     * its Runnable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OnCreateWeatherMapListener createListener;
    private OnWeatherMapDelegate delegate;
    private GoogleMap googleMap;
    /**
     * Set by onDestroy. A map that becomes ready afterwards is ignored, and addLayer refuses new
     * layers.
     */
    private boolean destroyed = false;
    /**
     * Switched by onPause and onResume. The periodic refresh is only scheduled while this is true.
     */
    private boolean resumed = true;

    /**
     * The camera target asked for before the map was ready; it is null when none is pending.
     */
    private LatLng pendingTarget;
    private int pendingZoom;
    /**
     * The type asked for last. It is kept even before the map is ready and applied in mapReady.
     */
    private int mapType = MAP_TYPE_BASIC;
    private TileManager styleTileManager;
    /**
     * The code of the styled base map now shown. It is compared so that asking again for the same
     * style does not reload its tiles.
     */
    private String styleCode;

    /** By z-index, then in the order added. */
    private final List<Layer> layers = new ArrayList<>();
    /**
     * The layers made by addMapProduct. They are also in layers, and removeMapProducts works from
     * this list.
     */
    private final List<Layer> mapProductLayers = new ArrayList<>();
    private PolyAlertsLayer alertPolygonsLayer;

    private AnimationState animationState = AnimationState.STOPPED;
    /**
     * The master layer's time steps sorted by date, fixed when the loop starts. frameIndex is the
     * step to show next.
     */
    private List<ProductInstance> timeline = new ArrayList<>();
    private int frameIndex = 0;
    /**
     * How long, in ms, the current frame has been waited for.
     */
    private long frameWait = 0;
    private final List<AnimationView> animationViews = new ArrayList<>();
    /**
     * Layers hidden while their animation view draws in their place; they are shown again when the
     * views are destroyed.
     */
    private final List<Layer> hiddenLayers = new ArrayList<>();

    private int refreshPeriod = 0;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            showNextFrame();
        }
    };

    private final Runnable cameraIdleTask = new Runnable() {
        @Override
        public void run() {
            onCameraIdle();
        }
    };

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // A running loop is not cut short; its layers are reloaded at the next period.
            if (animationState == AnimationState.STOPPED) {
                refreshLayers();
            }
            // The task reschedules itself, so the refresh repeats every period until it is
            // cancelled.
            scheduleRefresh();
        }
    };

    public WeatherMapExt(WeatherMapView mapView, Activity activity, OnCreateWeatherMapListener listener) {
        this.mapView = mapView;
        this.activity = activity;
        this.createListener = listener;

        // A non-zero status means Google Maps cannot start. The listener is told through a post,
        // so it runs after the constructor has returned the object.
        final int status = MapsInitializer.initialize(activity);
        if (status != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (createListener != null) {
                        createListener.onWeatherMapLoaded(new WeatherMapException("Google Maps is not available (status " + status + ")"));
                    }
                }
            });
            // No map is requested in that case, so googleMap stays null and later calls only store
            // their values.
            return;
        }

        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A new size shows another area, as a camera move does.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    scheduleCameraIdle();
                }
            }
        });
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mapReady(map);
            }
        });
    }

    // region Map set-up
    private void mapReady(GoogleMap map) {
        // The map arrived after onDestroy and is ignored.
        if (destroyed) {
            return;
        }
        googleMap = map;

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                scheduleCameraIdle();
            }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Every layer gets every tap and picks out its own markers. Looping over a copy
                // lets a handler add or remove layers without breaking the loop.
                for (Layer layer : new ArrayList<>(layers)) {
                    layer.onSelectMarker(marker);
                }
                // The map still shows the marker's info window and centres on it.
                return false;
            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                for (Layer layer : new ArrayList<>(layers)) {
                    layer.onInfoWindowClick(marker);
                }
            }
        });
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                for (Layer layer : new ArrayList<>(layers)) {
                    layer.onMarkerDragStart(marker);
                }
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                for (Layer layer : new ArrayList<>(layers)) {
                    layer.onMarkerDrag(marker);
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                for (Layer layer : new ArrayList<>(layers)) {
                    layer.onMarkerDragEnd(marker);
                }
            }
        });
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                for (Layer layer : new ArrayList<>(layers)) {
                    layer.onMapLongClick(point);
                }
            }
        });
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // The topmost layer that knows the marker draws its window.
                for (int i = layers.size() - 1; i >= 0; i--) {
                    View view = layers.get(i).getInfoWindow(activity, marker);
                    if (view != null) {
                        return view;
                    }
                }
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // The pending camera is applied before the layers load, so they load for the target area.
        if (pendingTarget != null) {
            moveCamera(pendingTarget, pendingZoom);
            pendingTarget = null;
        }
        // The stored map type is applied again, now that a map exists.
        setMapType(mapType);
        // Layers attached before the map was ready were only listed; they load here.
        for (Layer layer : new ArrayList<>(layers)) {
            layer.load();
        }
        // The refresh timer can only start now, because scheduleRefresh needs the map.
        scheduleRefresh();

        if (createListener != null) {
            createListener.onWeatherMapLoaded(null);
        }
    }

    Context getContext() {
        return activity;
    }

    WeatherMapView getWeatherMapView() {
        return mapView;
    }

    GoogleMap getGoogleMap() {
        return googleMap;
    }

    @Override
    public void setOnWeatherMapDelegate(OnWeatherMapDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void moveCamera(LatLng coordinate, int zoom) {
        if (googleMap == null) {
            pendingTarget = coordinate;
            pendingZoom = zoom;
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, zoom));
        }
    }

    /**
     * The camera; before the map is ready, the position asked for (or null).
     */
    @Override
    public CameraPosition getCameraPosition() {
        if (googleMap != null) {
            return googleMap.getCameraPosition();
        }
        // Before the map is ready, tilt and bearing are reported as zero.
        return pendingTarget != null ? new CameraPosition(pendingTarget, pendingZoom, 0, 0) : null;
    }

    /**
     * {@link #MAP_TYPE_BASIC}, {@link #MAP_TYPE_SATELLITE}, or the styled base maps
     * {@link #MAP_TYPE_BARON_LIGHT} and {@link #MAP_TYPE_BARON_DARK}, drawn from the service's map
     * tiles over an empty Google map. Other values give the basic map.
     */
    @Override
    public void setMapType(int mapType) {
        this.mapType = mapType;
        if (googleMap == null) {
            return;
        }
        // Styled base maps are drawn from tiles over a map with no Google base map beneath them.
        if (mapType == MAP_TYPE_BARON_LIGHT || mapType == MAP_TYPE_BARON_DARK) {
            String code = mapType == MAP_TYPE_BARON_LIGHT ? STYLE_BARON_LIGHT : STYLE_BARON_DARK;
            googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            // One tile manager is made and reused when switching between the light and dark
            // styles.
            if (styleTileManager == null) {
                styleTileManager = new TileManager(activity, googleMap, mapView);
                styleTileManager.setServer(TileManager.TargetServer.MAPS);
            }
            if (!code.equals(styleCode)) {
                styleCode = code;
                styleTileManager.setStyleMapsProduct(new RequestGraphicalProduct(code, null));
            }
        } else {
            // Any other type closes the styled tiles. Values other than satellite give the normal
            // map.
            closeStyleTiles();
            googleMap.setMapType(mapType == MAP_TYPE_SATELLITE ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    private void closeStyleTiles() {
        if (styleTileManager != null) {
            styleTileManager.close();
            styleTileManager = null;
            styleCode = null;
        }
    }

    private void scheduleCameraIdle() {
        // Each change pushes the idle call 300 ms further back. Changes at 0, 100 and 250 ms lead
        // to a single call at 550 ms.
        handler.removeCallbacks(cameraIdleTask);
        handler.postDelayed(cameraIdleTask, CAMERA_IDLE_DELAY);
    }

    private void onCameraIdle() {
        if (googleMap == null || destroyed) {
            return;
        }
        CameraPosition position = googleMap.getCameraPosition();
        if (styleTileManager != null) {
            styleTileManager.updateTiles(position);
        }
        for (Layer layer : new ArrayList<>(layers)) {
            // Layers that are not loaded get no camera updates.
            if (layer.isLoaded()) {
                layer.onCameraChange(position);
            }
        }
        // The animation views are snapshots of the old area: they are made again.
        if (animationState != AnimationState.STOPPED) {
            rebuildAnimationViews();
        }
    }
    // endregion

    // region Layers
    private void attachLayer(Layer layer, LayerOptions options) {
        layer.attach(this, options);
        // The layer goes after the last layer whose z-index is not above its own. With z-indices
        // 0.5, 0.7 and 0.7, a new 0.6 lands at index 1, and a new 0.7 goes after both 0.7s.
        int index = layers.size();
        while (index > 0 && layers.get(index - 1).getZIndex() > layer.getZIndex()) {
            index--;
        }
        layers.add(index, layer);
        // Before the map is ready the layer is only listed; mapReady loads it.
        if (googleMap != null) {
            layer.load();
            // A running loop rebuilds its views, so the new layer's view joins the animation.
            if (animationState != AnimationState.STOPPED) {
                rebuildAnimationViews();
            }
        }
    }

    /**
     * Creates a layer of the class (which needs a public constructor without arguments) and puts
     * it on the map with the options.
     */
    @Override
    public Layer addLayer(Class<? extends Layer> layerClass, LayerOptions options) throws WeatherMapException {
        if (destroyed) {
            throw new WeatherMapException("The weather map is destroyed");
        }
        Layer layer;
        try {
            // Needs an accessible constructor without arguments. An exception thrown by the
            // constructor itself is not wrapped in a WeatherMapException.
            layer = layerClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new WeatherMapException("Cannot create the layer " + layerClass.getName(), e);
        }
        // Null options become default options.
        attachLayer(layer, options != null ? options : new LayerOptions());
        return layer;
    }

    @Override
    public void removeLayer(Layer layer) {
        // An unknown layer, or one already removed, is left alone.
        if (layer == null || !layers.remove(layer)) {
            return;
        }
        mapProductLayers.remove(layer);
        if (layer == alertPolygonsLayer) {
            alertPolygonsLayer = null;
        }
        // The views are destroyed before the unload, which also shows the hidden layers again.
        // They are then rebuilt from the remaining layers, so the loop goes on without this one.
        boolean animating = animationState != AnimationState.STOPPED;
        if (animating) {
            destroyAnimationViews();
        }
        layer.unload();
        if (animating) {
            createAnimationViews();
        }
    }

    @Override
    public void removeLayersByType(Class<? extends Layer> layerClass) {
        // Works on a copy, because removeLayer changes layers.
        for (Layer layer : new ArrayList<>(layers)) {
            if (layerClass.isInstance(layer)) {
                removeLayer(layer);
            }
        }
    }

    /**
     * A tile product (e.g. radar) of the given code and configuration; an animated one drives the
     * animation loop, with time steps the given minutes apart.
     */
    public TileProductLayer addTileProduct(String code, String config, float opacity, float timestep,
                                           boolean animated, float zIndex) {
        TileProductLayer layer = new TileProductLayer(code, config, timestep, animated);
        attachLayer(layer, new LayerOptions().setZIndex(zIndex).setOpacity(opacity));
        return layer;
    }

    public void removeTileProduct(TileProductLayer layer) {
        removeLayer(layer);
    }

    /**
     * Shows or hides the areas of the active watches and warnings.
     */
    public void setNWSAlertPolygonsEnabled(boolean enabled) {
        if (enabled && alertPolygonsLayer == null) {
            alertPolygonsLayer = new PolyAlertsLayer();
            attachLayer(alertPolygonsLayer, new LayerOptions().setZIndex(ALERT_POLYGONS_Z_INDEX));
        } else if (!enabled && alertPolygonsLayer != null) {
            removeLayer(alertPolygonsLayer);
            alertPolygonsLayer = null;
        }
    }

    public void addMapProduct(Product product, float opacity) {
        addMapProduct(product, opacity, null);
    }

    /**
     * Puts the product's layer on the map; the callback gets the layer at once.
     */
    public void addMapProduct(Product product, float opacity, MapProductCallback callback) {
        Layer layer;
        switch (product) {
            case BASIC_SENSORS:
                layer = new SensorsLayer(SensorsLayer.SensorLayerType.BASIC);
                break;
            case ADVANCED_SENSORS:
                layer = new SensorsLayer(SensorsLayer.SensorLayerType.ADVANCED);
                break;
            case NHC_TRACK:
                layer = new TropicalHurricaneLayer();
                break;
            case SPAGHETTI_PLOTS:
                layer = new SpaghettiPlotLayer();
                break;
            case HURRICANE_HUNTER:
                layer = new HurricaneHunterLayer();
                break;
            case NWS_STORM_VECTORS:
                layer = new StormVectorsLayer(StormVectorsLayer.SOURCE_NWS);
                break;
            case BARON_STORM_VECTORS:
                layer = new StormVectorsLayer(StormVectorsLayer.SOURCE_BARON);
                break;
            case LIGHTNING_STRIKES:
            // Any other value gives the lightning layer.
            default:
                layer = new LightningStrikesLayer();
                break;
        }
        // Recorded before attaching, so removeMapProducts can find the layer.
        mapProductLayers.add(layer);
        attachLayer(layer, new LayerOptions().setZIndex(MAP_PRODUCT_Z_INDEX).setOpacity(opacity));
        // The callback is called synchronously, right after attaching.
        if (callback != null) {
            callback.onProductLoaded(layer);
        }
    }

    /**
     * Removes every layer added with addMapProduct.
     */
    public void removeMapProducts() {
        // Works on a copy, because removeLayer also drops each layer from mapProductLayers.
        for (Layer layer : new ArrayList<>(mapProductLayers)) {
            removeLayer(layer);
        }
        mapProductLayers.clear();
    }

    /**
     * Stops the animation and reloads every layer's data.
     */
    @Override
    public void refresh() {
        // Stopping the loop first shows any hidden layers again before their data is reloaded.
        stopAnimation();
        refreshLayers();
    }

    private void refreshLayers() {
        // Before the map is ready no layer is loaded, so there is nothing to refresh.
        if (googleMap == null) {
            return;
        }
        for (Layer layer : new ArrayList<>(layers)) {
            if (layer.isLoaded()) {
                layer.onRefresh();
            }
        }
    }

    @Override
    public void setRefreshPeriod(int minutes) {
        // A negative period counts as 0, which turns the refresh off.
        refreshPeriod = Math.max(0, minutes);
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // Any earlier timer is removed first, so every call restarts the full period. A period of
        // 5 minutes posts the task after 300000 ms.
        handler.removeCallbacks(refreshTask);
        // No timer runs while the refresh is off, while the screen is paused, before the map is
        // ready or after destroy.
        if (refreshPeriod > 0 && resumed && googleMap != null && !destroyed) {
            handler.postDelayed(refreshTask, refreshPeriod * 60000L);
        }
    }
    // endregion

    // region Animation
    /**
     * The layer whose time steps make the timeline: the first animated tile product that has
     * time steps, else any animated layer that has some.
     */
    private AnimationLayer getMasterLayer() {
        AnimationLayer fallback = null;
        // Layers are scanned in list order, lowest z-index first.
        for (Layer layer : layers) {
            if (layer instanceof AnimationLayer && ((AnimationLayer) layer).isAnimated()
                    && !((AnimationLayer) layer).getProductInstances().isEmpty()) {
                // A tile product wins even when another animated layer was found before it.
                if (layer instanceof TileProductLayer) {
                    return (AnimationLayer) layer;
                }
                if (fallback == null) {
                    fallback = (AnimationLayer) layer;
                }
            }
        }
        return fallback;
    }

    private static List<ProductInstance> sortedByDate(List<ProductInstance> instances) {
        List<ProductInstance> sorted = new ArrayList<>(instances);
        Collections.sort(sorted, new Comparator<ProductInstance>() {
            @Override
            public int compare(ProductInstance lhs, ProductInstance rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });
        return sorted;
    }

    private static int progress(int index, int count) {
        // Integer division rounds down: index 3 of 7 steps gives 3*100/6 = 50. A single time step
        // gives 100.
        return count > 1 ? index * 100 / (count - 1) : 100;
    }

    /**
     * Plays the time steps of the animated tile product from the oldest to the newest, over and
     * over. Layers with animation views are hidden and their views drawn instead.
     */
    @Override
    public void startAnimation() {
        // Nothing happens before the map is ready, after destroy, or while the loop is already
        // playing.
        if (googleMap == null || destroyed || animationState == AnimationState.PLAYING) {
            return;
        }
        // A paused loop continues from where it was held instead of starting over.
        if (animationState == AnimationState.PAUSED) {
            resumeAnimation();
            return;
        }
        AnimationLayer master = getMasterLayer();
        List<ProductInstance> instances = master != null ? sortedByDate(master.getProductInstances()) : new ArrayList<ProductInstance>();
        // Without a master layer or time steps, the state stays STOPPED and the delegate is told
        // so.
        if (instances.isEmpty()) {
            Log.d(TAG, "No time steps to animate");
            notifyStopped();
            return;
        }
        timeline = instances;
        frameIndex = 0;
        frameWait = 0;
        animationState = AnimationState.PLAYING;
        // Views are made only after the timeline is set, because each view prepares for a copy of
        // it.
        createAnimationViews();
        notifyDelegate(AnimationState.PLAYING, timeline.get(0), 0);
        // The first frame is shown through the handler, like every later one, so it waits for the
        // views too.
        handler.post(frameTask);
    }

    @Override
    public void stopAnimation() {
        if (animationState == AnimationState.STOPPED) {
            return;
        }
        // No frame step is left queued once the views are gone.
        handler.removeCallbacks(frameTask);
        destroyAnimationViews();
        animationState = AnimationState.STOPPED;
        notifyStopped();
    }

    private void resumeAnimation() {
        animationState = AnimationState.PLAYING;
        frameWait = 0;
        // frameIndex already points at the step to show next, so that is the step announced.
        notifyDelegate(AnimationState.PLAYING, timeline.get(frameIndex), progress(frameIndex, timeline.size()));
        handler.post(frameTask);
    }

    private void createAnimationViews() {
        for (Layer layer : new ArrayList<>(layers)) {
            // Only loaded layers that offer a view take part. Each such layer is hidden, and its
            // view is shown in its place.
            AnimationView view = layer.isLoaded() ? layer.getAnimationView() : null;
            if (view != null) {
                layer.setVisible(false);
                hiddenLayers.add(layer);
                mapView.addAnimationView(view);
                animationViews.add(view);
            }
        }
        for (AnimationView view : animationViews) {
            // Every view prepares for the whole timeline and gets its own copy of it.
            view.prepareForAnimation(new ArrayList<>(timeline));
        }
    }

    private void destroyAnimationViews() {
        for (AnimationView view : animationViews) {
            view.onDestroy();
            mapView.removeAnimationView(view);
        }
        animationViews.clear();
        for (Layer layer : hiddenLayers) {
            layer.setVisible(true);
        }
        hiddenLayers.clear();
    }

    private void rebuildAnimationViews() {
        destroyAnimationViews();
        createAnimationViews();
        // The wait for the current frame starts over for the new views.
        frameWait = 0;
    }

    /**
     * Shows the current time step once every view has its frame (or after the longest wait), then
     * moves on.
     */
    private void showNextFrame() {
        // A frame step still queued after a stop or a pause does nothing.
        if (animationState != AnimationState.PLAYING || timeline.isEmpty()) {
            return;
        }
        ProductInstance instance = timeline.get(frameIndex);
        boolean ready = true;
        for (AnimationView view : animationViews) {
            // A single view without the frame is enough to keep waiting.
            if (!view.isExistAnimationFrame(instance)) {
                ready = false;
                break;
            }
        }
        // The wait grows by 100 ms per check. At 10000 ms the frame is shown with whatever the
        // views have.
        if (!ready && frameWait < MAX_FRAME_WAIT) {
            frameWait += FRAME_POLL;
            handler.postDelayed(frameTask, FRAME_POLL);
            return;
        }
        frameWait = 0;
        for (AnimationView view : animationViews) {
            view.showAnimationFrame(instance);
        }
        notifyDelegate(AnimationState.PLAYING, instance, progress(frameIndex, timeline.size()));
        // After the last step the loop wraps to 0 with the longer delay. With 5 steps, indices 0
        // to 3 wait 500 ms each and index 4 waits 1500 ms.
        boolean last = frameIndex == timeline.size() - 1;
        frameIndex = last ? 0 : frameIndex + 1;
        handler.postDelayed(frameTask, last ? LAST_FRAME_DELAY : FRAME_DELAY);
    }

    /**
     * Tells the delegate what the map shows without animation: the master layer's first time step.
     */
    private void notifyStopped() {
        AnimationLayer master = getMasterLayer();
        if (master == null) {
            notifyDelegate(AnimationState.STOPPED, null, 0);
            return;
        }
        List<ProductInstance> instances = master.getProductInstances();
        List<ProductInstance> sorted = sortedByDate(instances);
        // The step reported is the first in the master's list as returned. Its progress comes from
        // its place in the date-sorted copy: the newest of 5 steps gives 100.
        ProductInstance shown = instances.get(0);
        notifyDelegate(AnimationState.STOPPED, shown, progress(sorted.indexOf(shown), sorted.size()));
    }

    void onProductInstancesChanged(AnimationLayer layer) {
        // Only the master layer's changes matter, and only while stopped; a running or paused loop
        // keeps its fixed timeline.
        if (animationState == AnimationState.STOPPED && layer == getMasterLayer()) {
            notifyStopped();
        }
    }

    private void notifyDelegate(AnimationState state, ProductInstance instance, int progress) {
        if (delegate != null) {
            delegate.onTimelineStateChanged(state, instance, progress);
        }
    }
    // endregion

    // region Lifecycle
    @Override
    public void onResume() {
        mapView.onResume();
        resumed = true;
        scheduleRefresh();
        if (animationState == AnimationState.PAUSED) {
            // startAnimation also resumes a paused loop; here the loop resumes without being
            // asked.
            resumeAnimation();
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        resumed = false;
        // The refresh timer is dropped while paused. On resume, scheduleRefresh starts a full
        // period again.
        handler.removeCallbacks(refreshTask);
        if (animationState == AnimationState.PLAYING) {
            handler.removeCallbacks(frameTask);
            // A paused loop keeps its timeline, frameIndex and views, so it can go on where it
            // stopped.
            animationState = AnimationState.PAUSED;
            notifyDelegate(AnimationState.PAUSED, timeline.get(frameIndex), progress(frameIndex, timeline.size()));
        }
    }

    /**
     * Removes every layer and stops all work; the map cannot be used afterwards.
     */
    @Override
    public void onDestroy() {
        // The delegate is dropped first, so the teardown reports no state changes.
        delegate = null;
        handler.removeCallbacks(frameTask);
        handler.removeCallbacks(cameraIdleTask);
        handler.removeCallbacks(refreshTask);
        // The views go before the layers unload, so the hidden layers are shown just before their
        // unload.
        destroyAnimationViews();
        animationState = AnimationState.STOPPED;
        for (Layer layer : new ArrayList<>(layers)) {
            layer.unload();
        }
        layers.clear();
        mapProductLayers.clear();
        alertPolygonsLayer = null;
        closeStyleTiles();
        // From here on, a late map callback is ignored and addLayer throws.
        destroyed = true;
        mapView.onDestroy();
    }
    // endregion
}
