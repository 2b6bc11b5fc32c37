package com.bradanor.velocityweather.Map;

import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.List;

/**
 * A layer that shows the items of the visible region. A {@link RegionLoader} fetches them when
 * the layer loads, when the camera stops and on refresh; when the layer unloads, the request under
 * way is cancelled and the shown objects are removed.
 */
public abstract class RegionLayer<T> extends Layer {

    private final RegionLoader<T> loader;

    /**
     * @param tag     the log tag
     * @param noItems the log line's start when no items came, e.g. "No buoys"
     */
    protected RegionLayer(String tag, String noItems) {
        loader = new RegionLoader<T>(this, tag, noItems) {
            @Override
            protected RequestTextProduct request(VisibleRegion region, Callback<T> callback) {
                return requestItems(region, callback);
            }

            @Override
            protected void show(List<T> items) {
                showItems(items);
            }
        };
    }

    /**
     * Sends the request for the items of the region.
     */
    protected abstract RequestTextProduct requestItems(VisibleRegion region, RegionLoader.Callback<T> callback);

    /**
     * Shows the items that came in place of the shown ones.
     */
    protected abstract void showItems(List<T> items);

    /**
     * Removes the layer's objects from the map.
     */
    protected abstract void removeObjects();

    @Override
    protected void layerDidLoad(LayerOptions options) {
        loader.load();
    }

    @Override
    protected void layerDidUnload() {
        loader.cancel();
        removeObjects();
    }

    @Override
    protected void onCameraChange(CameraPosition position) {
        loader.load();
    }

    @Override
    protected void onRefresh() {
        loader.load();
    }
}
