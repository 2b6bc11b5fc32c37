package com.bradanor.velocityweather.Map.Buoys;

import android.graphics.Point;
import android.util.Log;

import com.bradanor.velocityweather.Core.Buoy;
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
 * The buoys of the visible region. Buoys closer on screen than {@link #CLUSTER_DP} to a shown one
 * join its cluster; each cluster is one marker with its size. The buoys are fetched again, and
 * clustered anew, when the camera stops and on refresh.
 */
public class BuoysLayer extends Layer {

    private static final String TAG = "BuoysLayer";
    private static final int CLUSTER_DP = 40;

    private List<Buoy> buoys = new ArrayList<>();
    /** Clusters by the index of their first buoy; each holds the indices of its buoys. */
    private Map<Integer, List<Integer>> clusters = new LinkedHashMap<>();
    private final List<Marker> markers = new ArrayList<>();
    private RequestTextProduct request;
    private boolean visible = true;

    public List<Buoy> getBuoys() {
        return new ArrayList<>(buoys);
    }

    public Map<Integer, List<Integer>> getClusters() {
        return new LinkedHashMap<>(clusters);
    }

    @Override
    protected void layerDidLoad(LayerOptions options) {
        loadBuoys();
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
        loadBuoys();
    }

    @Override
    protected void onRefresh() {
        loadBuoys();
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
            return new BuoysAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    private void loadBuoys() {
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
        request = VelocityWeatherAPI.getInstance().requestBuoys(region.farLeft, region.nearRight,
                new VelocityWeatherAPI.RequestBuoysCallback() {
                    @Override
                    public void onResponse(List<Buoy> result, Throwable error) {
                        request = null;
                        if (error != null || result == null) {
                            Log.d(TAG, "No buoys: " + (error != null ? error.getMessage() : "empty answer"));
                            return;
                        }
                        showBuoys(result);
                    }
                });
    }

    private void showBuoys(List<Buoy> result) {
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
            buoys = new ArrayList<>(result);
            clusters = newClusters;

            for (Map.Entry<Integer, List<Integer>> cluster : newClusters.entrySet()) {
                Buoy base = result.get(cluster.getKey());
                int size = cluster.getValue().size();
                markers.add(addMarker(new MarkerOptions()
                        .position(base.getCoordinate())
                        .icon(BitmapDescriptorFactory.fromBitmap(BuoysResources.getBitmap(getContext(), size)))
                        .anchor(0.5f, 1f)
                        .title(size > 1 ? size + " buoys" : (base.getName() != null ? base.getName() : base.getId()))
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
