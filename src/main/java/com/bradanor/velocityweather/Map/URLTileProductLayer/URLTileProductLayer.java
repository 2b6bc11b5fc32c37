/*
 * Shows a graphical product as one server-rendered image of the visible area per time step,
 * instead of tiles. Loading or refreshing asks for the product's time steps; each answer replaces
 * the list, tells the base class, and fetches the newest step's image on a single background
 * thread. Every camera stop fetches that image again for the new area. A counter numbers each
 * fetch, so only the fetch asked for last replaces the ground overlay, on the main thread.
 * Unloading cancels the time-step request, stops the background thread, voids any fetch in flight
 * and removes the overlay.
 */
package com.bradanor.velocityweather.Map.URLTileProductLayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.RequestGraphicalProduct;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A graphical product drawn as one image of the whole visible area (WMS) per time step instead of
 * tiles. Without animation the newest time step's image lies on the map as a ground overlay,
 * fetched again when the camera stops; while the map animates,
 * {@link URLTileProductAnimationView} draws the time steps.
 */
public class URLTileProductLayer extends AnimationLayer {

    private static final String TAG = "URLTileProductLayer";

    private final RequestGraphicalProduct product;
    /**
     * Finished images are posted here so the map objects are only changed on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so image fetches run one after another in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Replaced as a whole on each answer and never changed in place; the getters hand out copies.
     */
    private List<ProductInstance> productInstances = new ArrayList<>();
    private RequestTextProduct request;
    private GroundOverlay overlay;
    /**
     * Numbers the image fetches. Only a fetch whose number is still the latest may change the
     * overlay.
     */
    private int frameRequest = 0;
    private boolean visible = true;

    public URLTileProductLayer(String productCode, String productConfig) {
        this.product = new RequestGraphicalProduct(productCode, productConfig);
    }

    public String getProductCode() {
        return product.getCode();
    }

    @Override
    public List<ProductInstance> getProductInstances() {
        return new ArrayList<>(productInstances);
    }

    /**
     * A linear scan for the latest date. On equal dates the first in the list is kept, and with no
     * time steps the result is null.
     */
    public ProductInstance getNewestProductInstance() {
        ProductInstance newest = null;
        for (ProductInstance instance : productInstances) {
            if (newest == null || instance.getDate().after(newest.getDate())) {
                newest = instance;
            }
        }
        return newest;
    }

    @Override
    public boolean isAnimated() {
        // Always true, so the map may take this layer's time steps as its timeline whenever it has
        // some.
        return true;
    }

    /**
     * Minutes between the two newest time steps.
     */
    @Override
    public float getTimestep() {
        ProductInstance newest = getNewestProductInstance();
        if (newest == null) {
            return 0f;
        }
        // Long.MAX_VALUE marks that no gap has been found yet.
        long gap = Long.MAX_VALUE;
        for (ProductInstance instance : productInstances) {
            long diff = newest.getDate().getTime() - instance.getDate().getTime();
            // Only time steps before the newest count, so the newest itself (a difference of 0) is
            // skipped. Steps at 12:00, 12:10 and 12:20 give a smallest gap of 600000 ms.
            if (diff > 0 && diff < gap) {
                gap = diff;
            }
        }
        // The gap in milliseconds becomes minutes, so 600000 gives 10. With a single time step no
        // gap is found and 0 is returned.
        return gap == Long.MAX_VALUE ? 0f : gap / 60000f;
    }

    /**
     * The image of the area between sw and ne (spherical Mercator metres) at the size and time
     * step; blocks the calling thread. Null on failure.
     */
    public byte[] requestWMSFrame(PointF ne, PointF sw, int width, int height, String time) {
        return product.requestFrame(ne, sw, width, height, time);
    }

    @Override
    protected void layerDidLoad(LayerOptions options) {
        loadInstances();
    }

    @Override
    protected void layerDidUnload() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        // Stops the background thread and interrupts any fetch running on it.
        executor.shutdownNow();
        // Raising the counter makes an image already posted to the main thread be dropped instead
        // of laid on the map.
        frameRequest++;
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }
    }

    @Override
    protected void onCameraChange(CameraPosition position) {
        // The map calls this once the camera has stopped, so each stop fetches a fresh image of
        // the new area.
        loadFrame();
    }

    @Override
    protected void onRefresh() {
        loadInstances();
    }

    @Override
    protected void setVisible(boolean visible) {
        this.visible = visible;
        if (overlay != null) {
            overlay.setVisible(visible);
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            // Each call builds a new view, bound to the projection of the current camera.
            return new URLTileProductAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    private void loadInstances() {
        // A refresh while the time-step request is still pending cancels it and starts over.
        if (request != null) {
            request.cancel();
        }
        request = product.requestProductInstances(new RequestGraphicalProduct.RequestProductInstancesCallback() {
            @Override
            public void onRequest(AnimationLayerType type, List<ProductInstance> instances, Throwable error) {
                // Cleared first, so the next load does not cancel a request that has already
                // finished.
                request = null;
                // On failure the previous time steps and image are kept as they were.
                if (error != null || instances == null) {
                    Log.d(TAG, "No time steps for " + product.getCode() + ": " + (error != null ? error.getMessage() : "empty answer"));
                    return;
                }
                productInstances = new ArrayList<>(instances);
                notifyProductInstancesChanged();
                // The image can only be fetched once a newest time step is known.
                loadFrame();
            }
        });
    }

    /**
     * Fetches the newest time step's image of the visible area in the background and lays it on
     * the map over that area.
     */
    private void loadFrame() {
        final ProductInstance newest = getNewestProductInstance();
        // Nothing is fetched without time steps, or after unload, when the thread is shut down and
        // a submit would be rejected.
        if (newest == null || executor.isShutdown()) {
            return;
        }
        final Projection projection;
        try {
            projection = getProjection();
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return;
        }
        WeatherMapView view = getWeatherMapView();
        // The image is asked for at the view's pixel size. A view that is not laid out yet has
        // size zero, and nothing is fetched.
        final int width = view.getWidth();
        final int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The projected rectangle goes into the request, while the corner coordinates below place
        // the overlay. Both are taken on the main thread from the camera of this moment.
        final MapHelper.WMSMapRect rect = MapHelper.getVisibleWMSMapRect(view, projection);
        // The bottom-left and top-right screen corners become the overlay's south-west and
        // north-east corners.
        final LatLng southWest = projection.fromScreenLocation(new Point(0, height));
        final LatLng northEast = projection.fromScreenLocation(new Point(width, 0));
        // Numbered on the main thread before submitting. If fetches 4 and 5 are under way and 4
        // finishes last, the counter reads 5, so the image from fetch 4 is dropped.
        final int requestNumber = ++frameRequest;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Blocks the background thread for the whole network request.
                byte[] bytes = requestWMSFrame(rect.ne, rect.sw, width, height, newest.getTime());
                // A missing answer and bytes that cannot be decoded both end here with no bitmap.
                final Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                if (bitmap == null) {
                    Log.d(TAG, "No image of " + product.getCode() + " at " + newest.getTime());
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer fetch or an unload has raised the counter since this fetch
                        // began, so its image is dropped.
                        if (requestNumber != frameRequest) {
                            return;
                        }
                        try {
                            // The new overlay is added before the old one is removed, so the area
                            // is never left empty between images.
                            GroundOverlay previous = overlay;
                            overlay = addGroundOverlay(new GroundOverlayOptions()
                                    .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                                    .positionFromBounds(LatLngBounds.builder().include(southWest).include(northEast).build())
                                    .transparency(1 - getOpacity())
                                    .zIndex(getZIndex())
                                    .visible(visible));
                            if (previous != null) {
                                previous.remove();
                            }
                        } catch (LayerException e) {
                            Log.d(TAG, e.getMessage());
                        }
                    }
                });
            }
        });
    }
}
