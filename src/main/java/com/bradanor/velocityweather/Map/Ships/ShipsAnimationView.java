/*
 * Paints ship cluster markers at screen positions fixed when the view is built. The constructor
 * keeps only clusters whose key ship lies in the visible region, projects that ship to a screen
 * point, and caches one bitmap per cluster size. onDraw then just copies those bitmaps to the
 * canvas, and detaching from the window recycles them.
 */
package com.bradanor.velocityweather.Map.Ships;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;

import com.bradanor.velocityweather.Core.Ship;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ShipsAnimationView extends AnimationView {

    /**
     * Keyed by cluster size, so clusters of equal size share one bitmap.
     */
    private Map<Integer, Bitmap> bitmaps = new HashMap<>();
    /**
     * Top-left draw position, paired with the cluster size used to look up its bitmap.
     */
    private List<Pair<Point, Integer>> coordinates = new ArrayList<>();

    public ShipsAnimationView(Context context, Layer layer, Projection projection) {
        super(context, layer);
        Map<Integer, List<Integer>> clusters = ((ShipsLayer)layer).getClusters();
        List<Ship> ships = ((ShipsLayer)layer).getShips();
        LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
        for (Map.Entry<Integer, List<Integer>> cluster : clusters.entrySet()) {
            // The cluster key is used as an index into the ship list.
            Ship ship = ships.get(cluster.getKey());
            if (ship != null && bounds.contains(ship.getCoordinate())) {
                int num = cluster.getValue().size();
                if (!bitmaps.containsKey(num)) {
                    Bitmap btm = ShipsResources.getBitmap(context, num);
                    bitmaps.put(num, btm);
                }
                Point girthPoint = projection.toScreenLocation(ship.getCoordinate());
                // Shifts the point so the bitmap's bottom center sits on the ship: a 40x60 bitmap
                // for a ship at (100, 200) is drawn from (70, 140).
                girthPoint.x -= bitmaps.get(num).getWidth() / 2;
                girthPoint.y -= bitmaps.get(num).getHeight();
                coordinates.add(new Pair<>(girthPoint, num));
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Pair<Point, Integer> coordinate : coordinates) {
            Bitmap bmp = bitmaps.get(coordinate.second);
            // Once onDetachedFromWindow has cleared the map, get returns null and nothing is
            // drawn.
            if (bmp != null && !bmp.isRecycled()) {
                canvas.drawBitmap(bmp, coordinate.first.x, coordinate.first.y, null);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (Bitmap btm : bitmaps.values()) {
            btm.recycle();
        }
        bitmaps.clear();
    }
}
