/*
 * Builds a one-time draw cache of buoy cluster markers for the part of the map visible when the
 * view is created, then paints that cache on each draw. The constructor walks the layer's clusters
 * and keeps those whose key buoy lies inside the projection's visible bounds. For each kept
 * cluster it loads one bitmap per cluster size and stores a screen point. onDraw only replays the
 * stored list. onDetachedFromWindow recycles and clears the bitmaps, so any later draw finds none
 * and paints nothing.
 */
package com.bradanor.velocityweather.Map.Buoys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;

import com.bradanor.velocityweather.Core.Buoy;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
final class BuoysAnimationView extends AnimationView {

    /**
     * Keyed by cluster size, meaning the number of buoys in a cluster, so clusters of equal size
     * share one bitmap that is loaded once.
     */
    private Map<Integer, Bitmap> bitmaps = new HashMap<>();
    /**
     * Each pair holds the top-left screen point for a marker and the cluster size used to look up
     * its bitmap.
     */
    private List<Pair<Point, Integer>> coordinates = new ArrayList<>();

    public BuoysAnimationView(Context context, Layer layer, Projection projection) {
        super(context, layer);

        // Generate draw cache
        Map<Integer, List<Integer>> clusters = ((BuoysLayer)layer).getClusters();
        List<Buoy> buoys = ((BuoysLayer)layer).getBuoys();
        LatLngBounds visibleRegion = projection.getVisibleRegion().latLngBounds;

        for (Map.Entry<Integer, List<Integer>> element : clusters.entrySet()) {
            // The cluster key is used as an index into the buoy list, and a null entry there is
            // skipped.
            Buoy baseElement = buoys.get(element.getKey());
            if (baseElement != null && visibleRegion.contains(baseElement.getCoordinate())) {

                // Buoy Image
                int cluster = element.getValue().size();
                if (!bitmaps.containsKey(cluster)) {
                    Bitmap bitmap = BuoysResources.getBitmap(context, cluster);
                    bitmaps.put(cluster, bitmap);
                }

                // Buoy Coordinate
                Point point = projection.toScreenLocation(baseElement.getCoordinate());
                // Shifts the point so the bitmap's bottom-centre sits on the buoy; for example, a
                // 40x60 bitmap for a buoy at screen point (200,300) is drawn from (180,240).
                point.x -= bitmaps.get(cluster).getWidth() / 2;
                point.y -= bitmaps.get(cluster).getHeight();
                coordinates.add(new Pair<>(point, cluster));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for(Pair<Point, Integer> pair : coordinates) {
            Bitmap bitmap = bitmaps.get(pair.second);
            // Skips bitmaps that onDetachedFromWindow has already recycled or removed from the
            // map.
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, pair.first.x, pair.first.y, null);
            }
        }
    }
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (Bitmap bitmap : bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
