package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * A snapshot of a layer drawn over the map while the map animates. The map lays it over the whole
 * map view, calls {@link #prepareForAnimation(List)} with the timeline, waits for each frame with
 * {@link #isExistAnimationFrame(ProductInstance)}, shows it with
 * {@link #showAnimationFrame(ProductInstance)} and finally calls {@link #onDestroy()}. Views of
 * layers without time steps draw the same picture for every frame and need not override these.
 */
public abstract class AnimationView extends View {

    protected Layer layer;

    public AnimationView(Context context, Layer layer) {
        super(context);
        this.layer = layer;
    }

    public Layer getLayer() {
        return layer;
    }

    /**
     * Pixels per density-independent pixel.
     */
    public float getScale() {
        return getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * The screen points of the coordinates, in order.
     */
    public static List<Point> getPolyPoints(Projection projection, List<LatLng> coordinates) {
        List<Point> points = new ArrayList<>();
        if (coordinates != null) {
            for (LatLng coordinate : coordinates) {
                points.add(projection.toScreenLocation(coordinate));
            }
        }
        return points;
    }

    /**
     * Whether the bounds meet the visible region's bounds; a region or bounds crossing the
     * antimeridian is taken as reaching round from its west edge to its east edge.
     */
    public boolean transectionRectangles(VisibleRegion visibleRegion, LatLngBounds bounds) {
        if (visibleRegion == null || bounds == null) {
            return false;
        }
        LatLngBounds view = visibleRegion.latLngBounds;
        if (bounds.northeast.latitude < view.southwest.latitude || bounds.southwest.latitude > view.northeast.latitude) {
            return false;
        }
        return overlaps(view.southwest.longitude, view.northeast.longitude, bounds.southwest.longitude, bounds.northeast.longitude);
    }

    private static boolean overlaps(double west1, double east1, double west2, double east2) {
        double span1 = span(west1, east1);
        double span2 = span(west2, east2);
        // distance eastward from each west edge to the other's
        double from1 = ((west2 - west1) % 360 + 360) % 360;
        double from2 = ((west1 - west2) % 360 + 360) % 360;
        return from1 <= span1 || from2 <= span2;
    }

    private static double span(double west, double east) {
        return east >= west ? east - west : east - west + 360;
    }

    /**
     * Starts getting the frames of the timeline ready.
     */
    public void prepareForAnimation(List<ProductInstance> timeline) {
    }

    /**
     * Whether the frame of the time step is ready to be shown.
     */
    public boolean isExistAnimationFrame(ProductInstance productInstance) {
        return true;
    }

    /**
     * Shows the frame of the time step; may be called off the main thread.
     */
    public void showAnimationFrame(ProductInstance productInstance) {
    }

    /**
     * Called when the view is taken off the map; stops any work still running.
     */
    protected void onDestroy() {
    }
}
