package com.bradanor.velocityweather.Map;

import android.util.Log;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.List;

/**
 * Fetches the items of a layer's visible region for the layer to show. {@link #load()} asks for
 * the items of the region the layer's map shows, cancelling the request still under way, and
 * hands the answer to {@link #show(List)}; a failed or empty answer is logged and leaves the shown
 * items as they are. A layer loads when it loads, when the camera stops and on refresh, and
 * cancels when it unloads.
 */
public abstract class RegionLoader<T> {

    /** The answer of a region request: the items, or the error. */
    public interface Callback<T> {
        void onResponse(List<T> items, Throwable error);
    }

    private final Layer layer;
    private final String tag;
    private final String noItems;
    private RequestTextProduct request;

    /**
     * @param tag     the layer's log tag
     * @param noItems the log line's start when no items came, e.g. "No buoys"
     */
    protected RegionLoader(Layer layer, String tag, String noItems) {
        this.layer = layer;
        this.tag = tag;
        this.noItems = noItems;
    }

    /**
     * Sends the request for the items of the region.
     */
    protected abstract RequestTextProduct request(VisibleRegion region, Callback<T> callback);

    /**
     * Shows the items that came.
     */
    protected abstract void show(List<T> items);

    /**
     * The region about to be asked for; called before each request.
     */
    protected void onRegion(VisibleRegion region) {
    }

    public void load() {
        VisibleRegion region;
        try {
            region = layer.getProjection().getVisibleRegion();
        } catch (LayerException e) {
            Log.d(tag, e.getMessage());
            return;
        }
        onRegion(region);
        if (request != null) {
            request.cancel();
        }
        request = request(region, new Callback<T>() {
            @Override
            public void onResponse(List<T> items, Throwable error) {
                request = null;
                if (error != null || items == null) {
                    Log.d(tag, noItems + ": " + (error != null ? error.getMessage() : "empty answer"));
                    return;
                }
                show(items);
            }
        });
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
