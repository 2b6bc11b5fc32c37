/*
 * Shows the ships of the visible region through ClusterLayer. requestItems asks the API for the
 * ships inside the far-left to near-right rectangle, and the other overrides supply each ship's
 * position, the bitmap for a cluster of a given size and the title of a lone ship. getShips hands
 * out the base layer's current items.
 */
package com.bradanor.velocityweather.Map.Ships;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.Ship;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.ClusterLayer;
import com.bradanor.velocityweather.Map.RegionLoader;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.List;

/**
 * The ships of the visible region, clustered as {@link ClusterLayer} tells; a single ship's marker
 * has its id as title.
 */
public class ShipsLayer extends ClusterLayer<Ship> {

    private static final String TAG = "ShipsLayer";

    public ShipsLayer() {
        super(TAG, "ships");
    }

    public List<Ship> getShips() {
        return getItems();
    }

    @Override
    protected RequestTextProduct requestItems(VisibleRegion region, RegionLoader.Callback<Ship> callback) {
        return VelocityWeatherAPI.getInstance().requestShips(region.farLeft, region.nearRight, callback::onResponse);
    }

    @Override
    protected LatLng getCoordinate(Ship ship) {
        return ship.getCoordinate();
    }

    @Override
    protected Bitmap getClusterBitmap(Context context, int size) {
        // ShipsResources draws a new bitmap on each call and prints the count only when the size
        // is above 1.
        return ShipsResources.getBitmap(context, size);
    }

    @Override
    protected String getTitle(Ship ship) {
        return ship.getId();
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            // Returns null when no map projection can be had, so this layer then has no animation
            // view.
            return new ShipsAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }
}
