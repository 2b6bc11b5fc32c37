package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.bradanor.velocityweather.Core.LayerException;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items of the visible region, clustered. Items closer on screen than {@link #CLUSTER_DP} to a
 * shown one join its cluster; each cluster is one marker with its size. The items are fetched
 * again, and clustered anew, when the camera stops and on refresh.
 */
public abstract class ClusterLayer<T> extends RegionLayer<T> {

    private static final int CLUSTER_DP = 40;

    private final String tag;
    private final String noun;
    private List<T> items = new ArrayList<>();
    /** Clusters by the index of their first item; each holds the indices of its items. */
    private Map<Integer, List<Integer>> clusters = new LinkedHashMap<>();
    private final LayerMarkers markers = new LayerMarkers(this);

    /**
     * @param tag  the log tag
     * @param noun the items in the plural, e.g. "buoys"
     */
    protected ClusterLayer(String tag, String noun) {
        super(tag, "No " + noun);
        this.tag = tag;
        this.noun = noun;
    }

    protected abstract LatLng getCoordinate(T item);

    /**
     * The marker of a cluster of the given size; its anchor is its bottom centre.
     */
    protected abstract Bitmap getClusterBitmap(Context context, int size);

    /**
     * The title of a cluster of one item.
     */
    protected abstract String getTitle(T item);

    protected List<T> getItems() {
        return new ArrayList<>(items);
    }

    public Map<Integer, List<Integer>> getClusters() {
        return new LinkedHashMap<>(clusters);
    }

    @Override
    protected void setVisible(boolean visible) {
        markers.setVisible(visible);
    }

    @Override
    protected void removeObjects() {
        markers.removeAll();
    }

    @Override
    protected void showItems(List<T> result) {
        markers.removeAll();
        try {
            Projection projection = getProjection();
            float limit = CLUSTER_DP * getScale();
            Map<Integer, List<Integer>> newClusters = new LinkedHashMap<>();
            List<Point> bases = new ArrayList<>();
            List<Integer> baseIndices = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                Point point = projection.toScreenLocation(getCoordinate(result.get(i)));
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
            items = new ArrayList<>(result);
            clusters = newClusters;

            for (Map.Entry<Integer, List<Integer>> cluster : newClusters.entrySet()) {
                T base = result.get(cluster.getKey());
                int size = cluster.getValue().size();
                markers.add(new MarkerOptions()
                        .position(getCoordinate(base))
                        .icon(BitmapDescriptorFactory.fromBitmap(getClusterBitmap(getContext(), size)))
                        .anchor(0.5f, 1f)
                        .title(size > 1 ? size + " " + noun : getTitle(base)));
            }
        } catch (LayerException e) {
            Log.d(tag, e.getMessage());
        }
    }
}
