/*
 * Fetches the buoys of the visible region and lets ClusterLayer group them into markers. This
 * class supplies the request, each buoy's coordinate, the cluster bitmap, the single-buoy title
 * and the animation view. getBuoys returns the items of the last answer through getItems, which
 * copies them.
 */
package com.bradanor.velocityweather.Map.Buoys;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bradanor.velocityweather.Core.Buoy;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.ClusterLayer;
import com.bradanor.velocityweather.Map.RegionLoader;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.List;

/**
 * The buoys of the visible region, clustered as {@link ClusterLayer} tells; a single buoy's
 * marker has its name, or its id when it has none, as title.
 */
public class BuoysLayer extends ClusterLayer<Buoy> {

    private static final String TAG = "BuoysLayer";

    public BuoysLayer() {
        super(TAG, "buoys");
    }

    public List<Buoy> getBuoys() {
        return getItems();
    }

    @Override
    protected RequestTextProduct requestItems(VisibleRegion region, RegionLoader.Callback<Buoy> callback) {
        // The box between the region's far-left and near-right corners bounds the request.
        return VelocityWeatherAPI.getInstance().requestBuoys(region.farLeft, region.nearRight, callback::onResponse);
    }

    @Override
    protected LatLng getCoordinate(Buoy buoy) {
        return buoy.getCoordinate();
    }

    @Override
    protected Bitmap getClusterBitmap(Context context, int size) {
        // Builds a new bitmap for each cluster size asked for.
        return BuoysResources.getBitmap(context, size);
    }

    @Override
    protected String getTitle(Buoy buoy) {
        // Falls back to the id only when the name is null, so an empty name is still used.
        return buoy.getName() != null ? buoy.getName() : buoy.getId();
    }

    @Override
    protected AnimationView getAnimationView() {
        // Null when the layer is not on a loaded map.
        try {
            return new BuoysAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }
}
