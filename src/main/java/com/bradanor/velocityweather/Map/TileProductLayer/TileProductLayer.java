package com.bradanor.velocityweather.Map.TileProductLayer;

import android.util.Log;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.RequestGraphicalProduct;
import com.bradanor.velocityweather.GroundOverlays.TileManager;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * A tile product (radar, forecast, warnings, ...) on the map. The {@link TileManager} keeps the
 * tiles of the visible area for the product's first time step as ground overlays; while the map
 * animates, an animated layer's {@link TileProductAnimationView} draws the other time steps.
 */
public class TileProductLayer extends AnimationLayer {

    private static final String TAG = "TileProductLayer";
    /** The styled base map's tiles lie at z-index 0; product tiles go just above. */
    private static final float TILE_Z_OFFSET = 0.001f;

    private final RequestGraphicalProduct product;
    private final float timestep;
    private final boolean animated;
    private TileManager tileManager;
    private List<ProductInstance> productInstances = new ArrayList<>();

    private final RequestGraphicalProduct.RequestProductInstancesCallback instancesCallback =
            new RequestGraphicalProduct.RequestProductInstancesCallback() {
                @Override
                public void onRequest(AnimationLayerType type, List<ProductInstance> instances, Throwable error) {
                    if (error == null && instances != null) {
                        productInstances = new ArrayList<>(instances);
                        notifyProductInstancesChanged();
                    }
                }
            };

    /**
     * @param code     product code
     * @param config   product configuration, e.g. "Standard-Mercator"
     * @param timestep minutes between time steps
     * @param animated whether the layer follows the map's animation loop
     */
    public TileProductLayer(String code, String config, float timestep, boolean animated) {
        this.product = new RequestGraphicalProduct(code, config);
        this.timestep = timestep;
        this.animated = animated;
    }

    @Override
    protected void layerDidLoad(LayerOptions options) {
        try {
            tileManager = new TileManager(getContext(), getMap(), getWeatherMapView());
            tileManager.setProduct(product, getOpacity(), getZIndex() + TILE_Z_OFFSET, instancesCallback);
        } catch (LayerException e) {
            Log.d(TAG, "Cannot load " + product.getCode() + ": " + e.getMessage());
        }
    }

    @Override
    protected void layerDidUnload() {
        if (tileManager != null) {
            tileManager.close();
            tileManager = null;
        }
    }

    @Override
    protected void onCameraChange(CameraPosition position) {
        if (tileManager != null) {
            tileManager.updateTiles(position);
        }
    }

    @Override
    protected void onRefresh() {
        if (tileManager != null) {
            tileManager.reloadTiles(instancesCallback);
        }
    }

    @Override
    protected void setVisible(boolean visible) {
        if (tileManager != null) {
            tileManager.setVisible(visible);
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        if (!animated || productInstances.isEmpty()) {
            return null;
        }
        try {
            return new TileProductAnimationView(getContext(), this, getProjection(), getCameraPosition().zoom);
        } catch (LayerException e) {
            Log.d(TAG, "No animation view: " + e.getMessage());
            return null;
        }
    }

    RequestGraphicalProduct getProduct() {
        return product;
    }

    @Override
    public List<ProductInstance> getProductInstances() {
        return new ArrayList<>(productInstances);
    }

    @Override
    public boolean isAnimated() {
        return animated;
    }

    @Override
    public float getTimestep() {
        return timestep;
    }
}
