/*
 * Loads the whole spaghetti plot in one request when the layer loads and on each refresh, whatever
 * the visible region, and turns each model of the answer into an overlay. The overlays list, the
 * visible flag and the pending request are the state that loading, hiding, selection and unloading
 * share. A usable answer replaces all overlays, while an error or an empty answer keeps the
 * previous ones.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.util.Log;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.SpaghettiPlot;
import com.bradanor.velocityweather.Core.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast tracks of the tropical storms by model ("spaghetti"): one
 * {@link SpaghettiPlotModelOverlay} per model. A tap on a model's marker selects that model.
 */
public class SpaghettiPlotLayer extends Layer {

    private static final String TAG = "SpaghettiPlotLayer";

    /**
     * Starts as an empty plot and is only replaced by a non-null answer, so getSpaghettiPlot never
     * returns null.
     */
    private SpaghettiPlot spaghettiPlot = new SpaghettiPlot();
    private final List<SpaghettiPlotModelOverlay> overlays = new ArrayList<>();
    /**
     * The request in flight, cleared when its answer arrives or the layer unloads.
     */
    private RequestTextProduct request;
    private boolean visible = true;

    public SpaghettiPlot getSpaghettiPlot() {
        return spaghettiPlot;
    }

    @Override
    protected void layerDidLoad(LayerOptions options) {
        loadPlot();
    }

    @Override
    protected void layerDidUnload() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        removeOverlays();
    }

    @Override
    protected void onRefresh() {
        loadPlot();
    }

    @Override
    protected void setVisible(boolean visible) {
        this.visible = visible;
        for (SpaghettiPlotModelOverlay overlay : overlays) {
            overlay.setVisible(visible);
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            return new SpaghettiAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public void onSelectMarker(Marker marker) {
        SpaghettiPlotModelOverlay selected = null;
        // Finds the overlay that owns the tapped marker; a marker owned by no overlay leaves the
        // selection unchanged.
        for (SpaghettiPlotModelOverlay overlay : overlays) {
            if (overlay.getSpaghettiPlotPointByMarker(marker) != null) {
                selected = overlay;
            }
        }
        if (selected == null) {
            return;
        }
        for (SpaghettiPlotModelOverlay overlay : overlays) {
            // Every overlay is told its state, so exactly the owning overlay ends up selected and
            // all others deselected.
            overlay.setSelected(overlay == selected);
        }
    }

    private void loadPlot() {
        // An earlier request still running is cancelled before the new one takes its place in
        // request.
        if (request != null) {
            request.cancel();
        }
        request = VelocityWeatherAPI.getInstance().requestSpaghettiPlot(new VelocityWeatherAPI.RequestSpaghettiPlotCallback() {
            @Override
            public void onResponse(SpaghettiPlot plot, Throwable error) {
                // Cleared first on both success and failure, so the next load starts from no
                // pending request.
                request = null;
                if (error != null || plot == null) {
                    Log.d(TAG, "No spaghetti plot: " + (error != null ? error.getMessage() : "empty answer"));
                    return;
                }
                // Old overlays are removed only now, once a usable plot has arrived.
                removeOverlays();
                spaghettiPlot = plot;
                for (SpaghettiPlotModel model : plot.getModels()) {
                    SpaghettiPlotModelOverlay overlay = new SpaghettiPlotModelOverlay(SpaghettiPlotLayer.this, model);
                    // New overlays take the layer's current visibility, so a hidden layer stays
                    // hidden after a reload.
                    overlay.setVisible(visible);
                    overlays.add(overlay);
                }
            }
        });
    }

    private void removeOverlays() {
        for (SpaghettiPlotModelOverlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }
}
