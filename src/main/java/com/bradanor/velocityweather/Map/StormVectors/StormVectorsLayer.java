/*
 * Fetches the storm vectors inside the visible rectangle from the source given at construction and
 * shows each as an arrow polyline plus a square marker. markers maps each marker to its model and
 * arrows holds the polylines; at most one marker is selected at a time, and it carries a cone
 * polygon with a border line. showItems rebuilds everything and reselects the earlier selection by
 * vector id, removeObjects clears it all, and setVisible applies one flag to markers, arrows and
 * cone.
 */
package com.bradanor.velocityweather.Map.StormVectors;

import android.util.Log;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.RegionLayer;
import com.bradanor.velocityweather.Map.RegionLoader;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The storm cells of the visible region with where they head in the next hour: a square at each
 * cell and an arrow along its track, in the colour of its type. A tap on a square selects the cell
 * and shows the cone of its possible tracks. The cells are fetched again when the camera stops and
 * on refresh.
 */
public class StormVectorsLayer extends RegionLayer<StormVector> {

    private static final String TAG = "StormVectorsLayer";

    public static final String SOURCE_NWS = "nws";
    public static final String SOURCE_BARON = "baron";

    /**
     * Passed to the API unchanged with every request.
     */
    private final String source;
    /**
     * Replaced by a copy in each showItems; getStormVectors hands out another copy.
     */
    private List<StormVector> stormVectors = new ArrayList<>();
    private final Map<Marker, StormVectorModel> markers = new HashMap<>();
    private final List<Polyline> arrows = new ArrayList<>();
    private Marker selectedMarker;
    /**
     * Set and cleared together with selectedConeBorder, so a null check on one stands for both.
     */
    private Polygon selectedCone;
    private Polyline selectedConeBorder;
    private boolean visible = true;

    /**
     * @param source {@link #SOURCE_NWS} or {@link #SOURCE_BARON}
     */
    public StormVectorsLayer(String source) {
        super(TAG, "No storm vectors");
        this.source = source;
    }

    public List<StormVector> getStormVectors() {
        return new ArrayList<>(stormVectors);
    }

    @Override
    protected RequestTextProduct requestItems(VisibleRegion region, RegionLoader.Callback<StormVector> callback) {
        return VelocityWeatherAPI.getInstance().requestStormVectors(source, region.farLeft, region.nearRight, callback::onResponse);
    }

    @Override
    protected void setVisible(boolean visible) {
        this.visible = visible;
        for (Marker marker : markers.keySet()) {
            marker.setVisible(visible);
        }
        for (Polyline arrow : arrows) {
            arrow.setVisible(visible);
        }
        if (selectedCone != null) {
            selectedCone.setVisible(visible);
            selectedConeBorder.setVisible(visible);
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            return new StormVectorsAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public void onSelectMarker(Marker marker) {
        StormVectorModel model = markers.get(marker);
        if (model == null) {
            return;
        }
        // Decided before deselect clears selectedMarker: tapping the selected marker only
        // deselects it, while tapping another moves the selection to it.
        boolean select = !marker.equals(selectedMarker);
        deselect();
        if (select) {
            try {
                // The cone parts take the current visibility, and the marker's icon switches to
                // its selected variant (last argument true).
                selectedCone = addPolygon(model.createConePolygoneOptions().visible(visible));
                selectedConeBorder = addPolyline(model.createConeBorderOptions().visible(visible));
                marker.setIcon(StormVectorResources.getBitmapDescriptor(dimension(), dimension(), getScale(), model.getColor(), true));
                selectedMarker = marker;
            } catch (LayerException e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    private int dimension() {
        // Marker side of 10 dp, e.g. 30 px at scale 3.
        return (int) (10 * getScale());
    }

    private void deselect() {
        if (selectedMarker != null) {
            StormVectorModel model = markers.get(selectedMarker);
            if (model != null) {
                selectedMarker.setIcon(StormVectorResources.getBitmapDescriptor(dimension(), dimension(), getScale(), model.getColor(), false));
            }
            selectedMarker = null;
        }
        if (selectedCone != null) {
            selectedCone.remove();
            selectedConeBorder.remove();
            selectedCone = null;
            selectedConeBorder = null;
        }
    }

    @Override
    protected void showItems(List<StormVector> vectors) {
        // The id is read before removeObjects empties markers, because after that the selected
        // model can no longer be looked up.
        String selectedId = selectedMarker != null && markers.get(selectedMarker) != null
                ? markers.get(selectedMarker).getStormVector().getId() : null;
        removeObjects();
        stormVectors = new ArrayList<>(vectors);
        float scale = getScale();
        Marker reselect = null;
        try {
            for (StormVector vector : vectors) {
                StormVectorModel model = new StormVectorModel(vector, scale);
                // Each arrow is drawn at the layer's z-index; the marker is titled with the
                // direction it comes from and shows the speed in km/h and mph.
                arrows.add(addPolyline(model.createArrowOptions(getZIndex()).visible(visible)));
                Marker marker = addMarker(model.createMarkerOptions()
                        .icon(StormVectorResources.getBitmapDescriptor(dimension(), dimension(), scale, model.getColor(), false))
                        .title("From " + model.windDirectionDescription())
                        .snippet(vector.getSpeed().getDescription(Units.KilometerPerHour, Units.MilePerHour))
                        .zIndex(getZIndex())
                        .visible(visible));
                markers.put(marker, model);
                // A null selectedId matches no vector, so nothing is reselected when nothing was
                // selected.
                if (vector.getId() != null && vector.getId().equals(selectedId)) {
                    reselect = marker;
                }
            }
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
        }
        if (reselect != null) {
            // Reselection goes through onSelectMarker after all markers exist; selectedMarker is
            // null by then, so the tap counts as a selection and the cone is redrawn.
            onSelectMarker(reselect);
        }
    }

    @Override
    protected void removeObjects() {
        // Deselection runs first because it looks up the selected model in markers, which is
        // emptied below.
        deselect();
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
        for (Polyline arrow : arrows) {
            arrow.remove();
        }
        arrows.clear();
    }
}
