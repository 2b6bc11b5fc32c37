package com.bradanor.velocityweather.Core;

import android.graphics.PointF;

import com.bradanor.velocityweather.Map.AnimationLayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * A graphical (tile) product, named by its code and configuration (e.g. "Standard-Mercator"):
 * its list of time steps, its tiles and its whole-area (WMS) frames. Paths: see
 * {@link VelocityWeatherAPI}.
 */
public class RequestGraphicalProduct {
    private final String code;
    private final String config;

    public interface RequestProductInstancesCallback {
        /**
         * On success type is RADAR or FORECAST and instances is the list as sent (index 0 first);
         * on failure both are null and error is set.
         */
        void onRequest(AnimationLayer.AnimationLayerType type, List<ProductInstance> instances, Throwable error);
    }

    public RequestGraphicalProduct(String code, String config) {
        this.code = code;
        this.config = config;
    }

    public String getCode() {
        return code;
    }

    public String getConfig() {
        return config;
    }

    /**
     * Asks for the product's time steps; the callback runs on the main thread.
     */
    public RequestTextProduct requestProductInstances(final RequestProductInstancesCallback callback) {
        String path = VelocityWeatherAPI.productPath("instances", code, config) + ".json";
        return APIClient.getInstance().performTextRequest(path, new Session.RequestTextCallback() {
            @Override
            public void onResponse(String text, Throwable throwable) {
                if (throwable != null) {
                    callback.onRequest(null, null, throwable);
                    return;
                }
                AnimationLayer.AnimationLayerType type;
                List<ProductInstance> instances;
                try {
                    JSONObject json = new JSONObject(text);
                    type = "forecast".equalsIgnoreCase(json.optString("type"))
                            ? AnimationLayer.AnimationLayerType.FORECAST : AnimationLayer.AnimationLayerType.RADAR;
                    instances = VelocityWeatherAPI.parseProductInstances(json);
                } catch (JSONException e) {
                    callback.onRequest(null, null, new Throwable("Invalid answer: " + e.getMessage(), e));
                    return;
                }
                callback.onRequest(type, instances, null);
            }
        });
    }

    /**
     * Fetches one tile (XYZ numbering, row 0 at the north) of the given time step, blocking the
     * calling thread. Returns the PNG bytes, or null on failure.
     */
    public byte[] requestProduct(int z, int x, int y, String time) {
        String path = String.format(Locale.US, "%s/%s/%d/%d/%d.png",
                VelocityWeatherAPI.productPath("tiles", code, config), RequestParams.encode(time), z, x, y);
        return APIClient.getInstance().performSyncRequest(path);
    }

    /**
     * Fetches one image of the area between sw and ne (spherical Mercator metres) at the given
     * size and time step, blocking the calling thread. Returns the PNG bytes, or null on failure.
     */
    public byte[] requestFrame(PointF ne, PointF sw, int width, int height, String time) {
        RequestParams params = new RequestParams()
                .put("bbox", String.format(Locale.US, "%.2f,%.2f,%.2f,%.2f", sw.x, sw.y, ne.x, ne.y))
                .put("width", String.valueOf(width))
                .put("height", String.valueOf(height));
        String path = VelocityWeatherAPI.productPath("wms", code, config) + "/" + RequestParams.encode(time) + ".png?" + params;
        return APIClient.getInstance().performSyncRequest(path);
    }
}
