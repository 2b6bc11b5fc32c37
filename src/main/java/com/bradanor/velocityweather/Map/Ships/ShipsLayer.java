package com.bradanor.velocityweather.Map.Ships;

import android.graphics.Point;
import android.util.Log;

import com.bradanor.velocityweather.Core.Ship;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ships of the visible region. Ships closer on screen than {@link #CLUSTER_DP} to a shown one
 * join its cluster; each cluster is one marker with its size. The ships are fetched again, and
 * clustered anew, when the camera stops and on refresh.
 */
public class ShipsLayer extends Layer {

    private static final String TAG = "ShipsLayer";
    private static final int CLUSTER_DP = 40;

    private List<Ship> ships = new ArrayList<>();
    /** Clusters by the index of their first ship; each holds the indices of its ships. */
    private Map<Integer, List<Integer>> clusters = new LinkedHashMap<>();
    private final List<Marker> markers = new ArrayList<>();
    private RequestTextProduct request;
    private boolean visible = true;

    public List<Ship> getShips() {
        return new ArrayList<>(ships);
    }

    public Map<Integer, List<Integer>> getClusters() {
        return new LinkedHashMap<>(clusters);
    }

    @Override
    protected void layerDidLoad(LayerOptions options) {
        loadShips();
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
        loadShips();
    }

    @Override
    protected void onRefresh() {
        loadShips();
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
        try {
            return new ShipsAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    private void loadShips() {
        VisibleRegion region;
        try {
            region = getProjection().getVisibleRegion();
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return;
        }
        if (request != null) {
            request.cancel();
        }
        request = VelocityWeatherAPI.getInstance().requestShips(region.farLeft, region.nearRight,
                new VelocityWeatherAPI.RequestShipsCallback() {
                    @Override
                    public void onResponse(List<Ship> result, Throwable error) {
                        request = null;
                        if (error != null || result == null) {
                            Log.d(TAG, "No ships: " + (error != null ? error.getMessage() : "empty answer"));
                            return;
                        }
                        showShips(result);
                    }
                });
    }

    private void showShips(List<Ship> result) {
        removeMarkers();
        try {
            Projection projection = getProjection();
            float limit = CLUSTER_DP * getScale();
            Map<Integer, List<Integer>> newClusters = new LinkedHashMap<>();
            List<Point> bases = new ArrayList<>();
            List<Integer> baseIndices = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                Point point = projection.toScreenLocation(result.get(i).getCoordinate());
                int joined = -1;
                for (int j = 0; j < bases.size(); j++) {
                    if (Math.hypot(point.x - bases.get(j).x, point.y - bases.get(j).y) < limit) {
                        joined = baseIndices.get(j);
                        break;
                    }
                }
                if (joined < 0) {
                    bases.add(point);
                    baseIndices.add(i);
                    newClusters.put(i, new ArrayList<Integer>());
                    joined = i;
                }
                newClusters.get(joined).add(i);
            }
            ships = new ArrayList<>(result);
            clusters = newClusters;

            for (Map.Entry<Integer, List<Integer>> cluster : newClusters.entrySet()) {
                Ship base = result.get(cluster.getKey());
                int size = cluster.getValue().size();
                markers.add(addMarker(new MarkerOptions()
                        .position(base.getCoordinate())
                        .icon(BitmapDescriptorFactory.fromBitmap(ShipsResources.getBitmap(getContext(), size)))
                        .anchor(0.5f, 1f)
                        .title(size > 1 ? size + " ships" : base.getId())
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
