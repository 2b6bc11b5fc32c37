/*
 * Loads weather map product lists from a bundled JSON asset and pairs them with the user's choices
 * kept in a private SharedPreferences file. One shared instance holds four product lists (weather,
 * forecast, warning, other), the current selection for three of them, and the map type, opacity
 * and measurement system. loadConfigFile must run first: it fills the lists, restores stored
 * selections by matching product codes, and falls back to the first entry. Each setter updates its
 * field at once and then writes it to preferences, so the next load restores it.
 */
package com.telsavio.gridview.app.module.baronweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.bradanor.velocityweather.Map.AnimationLayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Baron weather map product configuration and the user's stored map selections.
 */

public class MapModel {

    /**
     * The weather, warning and other keys name both the arrays in the config JSON and the
     * preference entries holding the selected code; the forecast key is read only from JSON, as
     * forecast choices are stored under the weather key.
     */
    private static final String WEATHER_PRODUCT_KEY = "WEATHER_PRODUCT";
    private static final String MAP_TYPE_KEY = "MAP_TYPE_KEY";
    private static final String TRANSPARENCY = "TRANSPARENCY";
    private static final String FORECAST_PRODUCT_KEY = "FORECAST_PRODUCT";
    private static final String WARNING_PRODUCT_KEY = "WARNING_PRODUCT";
    private static final String OTHER_PRODUCT_KEY = "OTHER_PRODUCT";
    private static final String PREFERENCES_FILE = "VELOCITY_WEATHER_SAMPLE_PREFERENCES";
    private static final String PRODUCT_CONFIG_FILE = "ProductConfig.json";
    public static final String LIGHTNING_STRIKES = "lightning_strikes";
    public static final String POLYGON_ALERTS = "alert-poly";
    public static final String ALL_ALERTS = "alert-all";
    public static final String MARINE_ALERTS = "alert-marine";
    public static final String NHC_TRACK = "nhc_track";
    public static final String HURRICANE_HUNTER = "hurricane_hunter";
    public static final String SPAGHETTI_PLOTS = "spaghetti_plots";
    public static final String BARON_STORM_VECTORS = "baron_storm_vectors";
    /**
     * Besides naming a product code, this is the other-product selection used when nothing is
     * stored yet.
     */
    public static final String BASIC_SENSORS = "sensor_basic";
    public static final String ADVANCED_SENSORS = "sensor_advanced";
    public static final String NWS_STORM_VECTORS = "nws_storm_vectors";

    //Measurement system
    private static final String MEASUREMENT_SYSTEM = "MEASUREMENT_SYSTEM";

    private static volatile MapModel instance = null;

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock make
     * sure only one instance is created even when threads race on first use.
     */
    public static MapModel getInstance() {
        if (instance == null)
            synchronized (MapModel.class) {
                if (instance == null)
                    instance = new MapModel();
            }
        return instance;
    }

    /**
     * RADAR when selectedWeatherProduct came from the weather list, FORECAST when it came from the
     * forecast list; the setters and the restore loops keep the two in step.
     */
    public AnimationLayer.AnimationLayerType weatherLayerType = AnimationLayer.AnimationLayerType.RADAR;

    public List<MapModelProductConfig> weatherProducts;

    public List<MapModelProductConfig> forecastProducts;

    public List<MapModelProductConfig> warningProducts;

    public List<MapModelProductConfig> otherProducts;

    /**
     * May point into either weatherProducts or forecastProducts; a non-null value also tells
     * loadConfigFile that the config is already loaded.
     */
    public MapModelProductConfig selectedWeatherProduct;

    public MapModelProductConfig selectedWarningProduct;

    public MapModelProductConfig selectedOtherProduct;

    public int selectedMapType;

    public int selectedOpacity;

    private int selectedMeasurementSystem;


    /**
     * Reads the config asset and restores selections; it does nothing if a weather product is
     * already selected. If the asset can't be read or a top-level array is missing, it logs and
     * returns with the lists left as they were, null on first run, and a later call tries again.
     */
    public void loadConfigFile(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

        if (selectedWeatherProduct != null) {
            return;
        }

        AssetManager assetManager = context.getAssets();

        JSONArray weatherProducts;
        JSONArray forecastProducts;
        JSONArray warningProducts;
        JSONArray otherProducts;
        try {
            InputStream ims = assetManager.open(PRODUCT_CONFIG_FILE);
            int size = ims.available();
            byte[] buffer = new byte[size];
            ims.read(buffer);
            ims.close();

            String json = new String(buffer);

            JSONObject jsonObject = new JSONObject(json);

            // getJSONArray throws if any of the four arrays is missing, so all four must be
            // present for anything to load.
            weatherProducts = jsonObject.getJSONArray(WEATHER_PRODUCT_KEY);
            forecastProducts = jsonObject.getJSONArray(FORECAST_PRODUCT_KEY);
            warningProducts = jsonObject.getJSONArray(WARNING_PRODUCT_KEY);
            otherProducts = jsonObject.getJSONArray(OTHER_PRODUCT_KEY);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Log.e("MapModel", e.getLocalizedMessage());
            return;
        }
        //parse weather layers configurations
        this.weatherProducts = new ArrayList<>(weatherProducts.length());

        // Null when nothing is stored; TextUtils.equals treats two nulls as equal, so a product
        // whose JSON lacks a code would then match.
        String storedSelectedWeatherProductCode = sharedPreferences.getString(WEATHER_PRODUCT_KEY, null);
        for (int i = 0; i < weatherProducts.length(); i++) {
            try {
                // Each entry is read as a string and parsed again, so an entry can be an object or
                // a string holding JSON; warning and other entries must be objects.
                JSONObject productJson = new JSONObject(weatherProducts.getString(i));

                MapModelProductConfig product = parseModelProduct(productJson);
                if (TextUtils.equals(storedSelectedWeatherProductCode, product.code)) {
                    this.selectedWeatherProduct = product;
                    weatherLayerType = AnimationLayer.AnimationLayerType.RADAR;
                }

                this.weatherProducts.add(product);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("MapModel", e.getLocalizedMessage());
            }
        }
        //parse Forecast layers configurations
        this.forecastProducts = new ArrayList<>(weatherProducts.length());

        // Forecast choices share the weather preference key, so the stored code is matched here
        // too; a match in this loop overrides one from the weather loop and switches the layer
        // type to FORECAST.
        for (int i = 0; i < forecastProducts.length(); i++) {
            try {
                JSONObject productJson = new JSONObject(forecastProducts.getString(i));

                MapModelProductConfig product = parseModelProduct(productJson);
                if (TextUtils.equals(storedSelectedWeatherProductCode, product.code)) {
                    this.selectedWeatherProduct = product;
                    weatherLayerType = AnimationLayer.AnimationLayerType.FORECAST;
                }

                this.forecastProducts.add(product);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("MapModel", e.getLocalizedMessage());
            }
        }
        this.warningProducts = new ArrayList<>(warningProducts.length());

        String storedSelectedWarningProductCode = sharedPreferences.getString(WARNING_PRODUCT_KEY, null);
        for (int i = 0; i < warningProducts.length(); i++) {
            try {
                JSONObject productJson = warningProducts.getJSONObject(i);

                MapModelProductConfig product = parseModelProduct(productJson);
                if (TextUtils.equals(storedSelectedWarningProductCode, product.code)) {
                    this.selectedWarningProduct = product;
                }

                this.warningProducts.add(product);
            } catch (JSONException e) {
                Log.e("MapModel", e.getLocalizedMessage());
            }
        }

        this.otherProducts = new ArrayList<>(otherProducts.length());

        // Unlike the other lists, a missing stored value defaults to BASIC_SENSORS, so that
        // product is selected if the config holds it.
        String storedSelectedOtherProductCode = sharedPreferences.getString(OTHER_PRODUCT_KEY, BASIC_SENSORS);

        for (int i = 0; i < otherProducts.length(); i++) {
            try {
                JSONObject productJson = otherProducts.getJSONObject(i);

                MapModelProductConfig product = parseModelProduct(productJson);
                if (TextUtils.equals(storedSelectedOtherProductCode, product.code)) {
                    this.selectedOtherProduct = product;
                }

                this.otherProducts.add(product);
            } catch (JSONException e) {
                Log.e("MapModel", e.getLocalizedMessage());
            }
        }
        //here we set the default map type and measurement system and opacity
        this.selectedMapType = sharedPreferences.getInt(MAP_TYPE_KEY, 1);
        // Stored values are used when present; otherwise map type 1, measurement system 1 and
        // opacity 50.
        this.selectedMeasurementSystem = sharedPreferences.getInt(MEASUREMENT_SYSTEM, 1);
        this.selectedOpacity = sharedPreferences.getInt(TRANSPARENCY, 50);

        // If nothing was restored, the first entry is chosen and also saved; with an empty or null
        // list the setter returns and the selection stays null.
        if (this.selectedWeatherProduct == null) {
            setSelectedWeatherProduct(context, 0);
        }

        if (this.selectedWarningProduct == null) {
            setSelectedWarningProduct(context, 0);
        }

        if (this.selectedOtherProduct == null) {
            android.util.Log.d("D", "Map Model set selectedOtherProduct");
            setSelectedOtherProduct(context, 0);
        }else{
            android.util.Log.d("D", "Map Model set selectedOtherProduct selectedOtherProduct = "+ this.selectedOtherProduct.displayName +" " + this.selectedOtherProduct.toString());
        }
        android.util.Log.d("D", "Map Model selectedWeatherProduct = "+(this.selectedWeatherProduct == null ? null : this.selectedWeatherProduct.code) +" selectedWarningProduct = " +(this.selectedWarningProduct == null ? null : this.selectedWarningProduct.code) +" selectedOtherProduct = "+(this.selectedOtherProduct == null ? null : this.selectedOtherProduct.code));
    }

    /**
     * Each field is read on its own, so a missing code or displayName gives null and a missing
     * timestep gives 0f; this method never throws, and the callers' catch blocks only cover
     * reading the array entry.
     */
    private MapModelProductConfig parseModelProduct(JSONObject productJson) {
        String code = null;
        String displayName = null;
        float timestep = 0f;

        try {
            code = productJson.getString("code");
        } catch (JSONException e) {
            Log.d("Product", "No code");
        }
        try {
            displayName = productJson.getString("displayName");
        } catch (JSONException e) {
            Log.d("Product", "No displayName");
        }
        try {
            timestep = (float) productJson.getDouble("timestep");
        } catch (JSONException e) {
            Log.d("Product", "No timestep");
        }

        return new MapModelProductConfig(code, displayName, timestep);
    }

    /**
     * index must lie within weatherProducts or List.get throws IndexOutOfBoundsException; an empty
     * or unloaded list makes this a no-op. Selecting here marks the layer as RADAR.
     */
    public void setSelectedWeatherProduct(Context context, int index) {
        if (weatherProducts == null || weatherProducts.size() <= 0)
            return;

        selectedWeatherProduct = weatherProducts.get(index);

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(WEATHER_PRODUCT_KEY, selectedWeatherProduct.code);

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        weatherLayerType = AnimationLayer.AnimationLayerType.RADAR;
    }

    /**
     * Stored under the weather key because forecast and weather products share one selection; the
     * layer type becomes FORECAST.
     */
    public void setSelectedForecastProduct(Context context, int index) {
        if (forecastProducts == null || forecastProducts.size() <= 0)
            return;

        selectedWeatherProduct = forecastProducts.get(index);

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(WEATHER_PRODUCT_KEY, selectedWeatherProduct.code);

        editor.apply();
        weatherLayerType = AnimationLayer.AnimationLayerType.FORECAST;
    }

    public void setSelectedWarningProduct(Context context, int index) {
        if (warningProducts == null || warningProducts.size() <= 0)
            return;

        selectedWarningProduct = warningProducts.get(index);

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(WARNING_PRODUCT_KEY, selectedWarningProduct.code);

        editor.apply();
    }

    /**
     * Same index rule as the other setters; the sensors check only logs.
     */
    public void setSelectedOtherProduct(Context context, int index) {
        if (otherProducts == null || otherProducts.size() <= 0) {
            android.util.Log.d("D", "Map Model set selectedOtherProduct otherProducts == null");
            return;
        }

        selectedOtherProduct = otherProducts.get(index);
        android.util.Log.d("D", "Map Model set selectedOtherProduct method");
        if(otherProducts.get(index).code.equals(BASIC_SENSORS)){
            android.util.Log.d("D", "Map Model set selectedOtherProduct method sensors Basic");
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(OTHER_PRODUCT_KEY, selectedOtherProduct.code);

        editor.apply();
    }

    /**
     * No range check: any int is kept and stored, and loadConfigFile restores it as is.
     */
    public void setSelectedMapType(Context context, int mapType) {
        this.selectedMapType = mapType;

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(MAP_TYPE_KEY, selectedMapType);

        editor.apply();
    }

    public void setSelectedMeasurementSystem(Context context, int measurementSystem) {
        this.selectedMeasurementSystem = measurementSystem;

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(MEASUREMENT_SYSTEM, selectedMeasurementSystem);

        editor.apply();
    }

    public int getSelectedMeasurementSystem() {
        return this.selectedMeasurementSystem;
    }

    /**
     * The value goes into selectedOpacity and is stored under the TRANSPARENCY key, which
     * loadConfigFile reads back with 50 as the default.
     */
    public void setSelectedTransparency(Context context, int transparency) {
        this.selectedOpacity = transparency;

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(TRANSPARENCY, selectedOpacity);

        editor.apply();
    }

    /**
     * Immutable product entry built by parseModelProduct; code is the value matched against stored
     * selections and saved by the setters. As a non-static inner class, each instance keeps a
     * reference to its MapModel.
     */
    public class MapModelProductConfig {
        public final String code;
        public final String displayName;
        public final float timestep;

        public MapModelProductConfig(String code, String displayName, float timestep) {
            this.code = code;
            this.displayName = displayName;
            this.timestep = timestep;
        }
    }
}
