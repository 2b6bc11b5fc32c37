/*
 * Shows a live weather map whose layers follow the choices held by the MapModel singleton and
 * whose controls stay disabled until the map reports that it has loaded. onCreateView registers an
 * observer on the location-provider setting and, when Google Play Services is available, calls
 * setUpWeatherMap, which stores a new WeatherMapExt in the static WeatherHome.weatherMapExt that
 * nearly every other method here reads. When the map calls onWeatherMapLoaded, the controls are
 * enabled and setProducts rebuilds the tile layers, legend, alert polygons and extra product; the
 * product picker's result triggers the same rebuild. A connectivity broadcast receiver sends each
 * network change to parseNetworkInfo, which shows an alert when offline, creates the map if it
 * does not exist yet, or refreshes it when the connection returns.
 */
package com.telsavio.gridview.app.module.baronweather.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bradanor.velocityweather.Core.APIClient;
import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.Legend;
import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Core.TropicalPoint;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Core.WeatherMapException;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.ManualStormVector.ManualStormVectorLayer;
import com.bradanor.velocityweather.Map.ManualStormVector.ManualStormVectorLayerOptions;
import com.bradanor.velocityweather.Map.Sensors.SensorModel;
import com.bradanor.velocityweather.Map.Sensors.SensorsLayer;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.TropicalHurricanes.TropicalHurricaneLayer;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapExt;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.bradanor.velocityweather.Utilities.LocationManager;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.google.android.gms.maps.model.LatLng;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.baronweather.MapModel;
import com.telsavio.gridview.app.module.baronweather.ProductPicker;
import com.telsavio.gridview.app.module.baronweather.WeatherHome;
import com.telsavio.gridview.app.module.baronweather.WeatherMapToolbar;
import com.telsavio.gridview.app.module.baronweather.metarpin.MetarPinLayer;
import com.telsavio.gridview.app.module.baronweather.metarpin.MetarPinLayerOptions;
import com.telsavio.gridview.app.module.baronweather.utilities.ConditionInfoDialog;
import com.telsavio.gridview.app.module.baronweather.utilities.LegendView;
import com.telsavio.gridview.app.module.baronweather.utilities.TropicalSummaryDialog;
import com.telsavio.gridview.library.utilities.LocationUtils;
import com.telsavio.gridview.library.utilities.Utils;

import java.util.List;

public class WeatherMapFragment extends Fragment
        implements WeatherMap.OnWeatherMapDelegate, WeatherMap.OnCreateWeatherMapListener {

    /**
     * Request code for the ProductPicker activity; onActivityResult compares it to decide whether
     * to reapply the products.
     */
    private static final int PRODUCT_PICKER = 101;
    /**
     * Passed to WeatherMapExt.setRefreshPeriod each time the map is built; its unit is whatever
     * that method expects.
     */
    private static final int refreshPeriod = 5;

    /**
     * Single dialog slot shared by showAlert and showWifiAlert; both create a dialog only when
     * this one is null or not showing, so this fragment shows at most one of them at a time.
     */
    private AlertDialog alertDialog;
    private LatLng coordinate;
    private WeatherMapView mapView;
    private WeatherMapToolbar weatherMapToolbar;
    private LegendView legendView;
    /**
     * Set only while the pin is shown and cleared by hideMetarPin; setProducts asks it to refresh
     * its info after the measurement system changes.
     */
    private MetarPinLayer metarPinLayer;
    /**
     * Non-null exactly while storm tracking is on; disableStormTracking uses it as the on/off
     * flag.
     */
    private ManualStormVectorLayer manualStormVectorLayer;
    private ImageButton pinButton;
    private ImageButton stormTrackingButton;
    /**
     * Tile layers added by the last setProducts call; each call passes both to removeTileProduct
     * before adding replacements.
     */
    private TileProductLayer weatherProductLayer;
    private TileProductLayer warningsProductLayer;
    /**
     * Last non-null NetworkInfo seen by parseNetworkInfo, kept so a change from disconnected to
     * connected can be detected.
     */
    private NetworkInfo currentNetworkStatus;
    /**
     * Preferences named "enter2"; setUpWeatherMap reads a stored latitude and longitude from them
     * as the fallback map centre.
     */
    SharedPreferences prefs;
    /**
     * Watches the location-provider setting; it is created and registered only when Play Services
     * is available and is unregistered in onDestroyView.
     */
    private ContentObserver gpsObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.baron_fragment_weather_map, container, false);

        // Loads the saved map choices into the MapModel singleton before the map or toolbar is set
        // up.
        MapModel.getInstance().loadConfigFile(getActivity());

        mapView = (WeatherMapView) v.findViewById(R.id.mapview);
        // The map view must receive onCreate with the saved state before any WeatherMapExt is
        // built on it.
        mapView.onCreate(savedInstanceState);

        final Context context = getContext();
        // Without Play Services no observer is registered and no map is built here; the map can
        // still be built later by parseNetworkInfo when a connected broadcast arrives while
        // WeatherHome.weatherMapExt is null.
        if (SharedFunctions.areGooglePlayServicesAvailable(context)){
            // The Handler is bound to the thread running onCreateView, so onChange runs there;
            // each time location is switched on, a new WeatherMapExt replaces the static one.
            gpsObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (LocationUtils.isLocationEnabled(context)){
                        WeatherMapFragment.this.setUpWeatherMap(SharedVariables.currentLocation);
                    }
                }
            };
            // The true flag also reports changes to URIs below the watched setting.
            context.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), true, gpsObserver);
            if (LocationUtils.canAccessLocation(context)){
                if (!LocationUtils.isLocationEnabled(context)) {
                    // The prompt does not stop the setup below; if the current location is still
                    // null, setUpWeatherMap falls back to the stored or the default coordinate.
                    LocationUtils.promptUserToEnableLocationInSystemSettings(context, null);
                }
                setUpWeatherMap(SharedVariables.currentLocation);
            }
        }

        // setUpUi ends by disabling all controls, so they stay off until onWeatherMapLoaded or a
        // restored connection enables them.
        setUpUi(v);
        setUpNetworkControl();

        return v;
    }

    @Override
    public void onDestroyView() {
        if (gpsObserver != null) {
            // The null check covers the case where Play Services was missing and no observer was
            // ever registered.
            getContext().getContentResolver().unregisterContentObserver(gpsObserver);
            gpsObserver = null;
        }
        super.onDestroyView();
    }

    /**
     * Does nothing when the network is down; parseNetworkInfo calls this again once a connection
     * appears and no map exists. Every exception is logged and swallowed.
     */
    private void setUpWeatherMap(Location currentLocation){
        boolean networkStatus = Utils.isNetworkAvailable(getActivity());

        try{
            if(networkStatus){
                // The fragment is passed as both the create listener and the delegate, so it
                // receives onWeatherMapLoaded and the timeline updates.
                WeatherHome.weatherMapExt = new WeatherMapExt(mapView, getActivity(), this);
                WeatherHome.weatherMapExt.setOnWeatherMapDelegate(this);
                prefs = getActivity().getSharedPreferences(
                        "enter2", Context.MODE_PRIVATE);

                // Centre priority: when a Location exists, the shared latitude and longitude
                // fields are used instead of the Location's own values; then both stored
                // preference strings; then a fixed default coordinate.
                if (currentLocation != null){
                    coordinate = new LatLng(
                            SharedVariables.currentLatitude,
                            SharedVariables.currentLongitude);
                }
                else if (prefs.contains("latitude") && prefs.contains("longitude")){
                    // The stored strings are parsed as float, which keeps about seven significant
                    // digits: "41.578518" becomes roughly 41.57852. A non-numeric string throws
                    // NumberFormatException, which the catch below logs, and the camera is not
                    // moved.
                    coordinate = new LatLng(
                            Float.valueOf(prefs.getString("latitude", "41.578518")).floatValue(),
                            Float.valueOf(prefs.getString("longitude", "-85.804958")).floatValue());
                }
                else {
                    coordinate = new LatLng(34.106390, -117.592200);
                }

                // Centres the camera on the chosen coordinate at zoom level 6.
                WeatherHome.weatherMapExt.moveCamera(coordinate, 6);
                WeatherHome.weatherMapExt.setRefreshPeriod(refreshPeriod);
            }
        }catch (Exception ex){
            Log.d("D", "Weather Map exception e = "+ ex);
        }
    }

    /**
     * Factory that puts the given text into the fragment's arguments under the key "msg".
     */
    public static WeatherMapFragment newInstance(String text){
        WeatherMapFragment f = new WeatherMapFragment();

        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("D", "On Activity Result in Fragment");
        // resultCode and data are ignored, so the products are reapplied whenever the picker
        // returns, even when it was cancelled.
        if(requestCode == PRODUCT_PICKER) setProducts();
    }

    /**
     * If pos is on screen, the existing child at index pos minus the first visible position is
     * returned; otherwise the adapter builds a new view without a recycled one. Example: first
     * visible position 10 with 5 children covers 10 to 14, so pos 12 returns child 2 and pos 20
     * goes to getView. Any exception is printed and null is returned.
     */
    public View getViewByPosition(int pos, ListView listView) {
        View view = null;
        try {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
            if (pos < firstListItemPosition || pos > lastListItemPosition ) {
                view = listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                view = listView.getChildAt(childIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void setUpUi(final View v) {
        weatherMapToolbar = (WeatherMapToolbar) v.findViewById(R.id.weatherMapToolbar);
        weatherMapToolbar.setOnToolbarClickListener(new WeatherMapToolbar.OnToolbarClickListener() {
          @Override
          public void onStateButtonClick(WeatherMap.AnimationState currentState) {
              // PLAYING starts the animation only when the network is up and shows the Wi-Fi alert
              // otherwise; any other state stops the animation.
              if (currentState == WeatherMap.AnimationState.PLAYING){
                  if(Utils.isNetworkAvailable(getActivity())){
                      try {
                          WeatherHome.weatherMapExt.startAnimation();
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                  } else {
                      showWifiAlert();
                  }
              } else {
                  WeatherHome.weatherMapExt.stopAnimation();
              }
          }

          @Override
          public void onProductButtonClick() {
              // The animation is stopped before the picker opens; the choice comes back through
              // onActivityResult with PRODUCT_PICKER.
              WeatherHome.weatherMapExt.stopAnimation();
              Intent i = new Intent(getActivity(), ProductPicker.class);
              startActivityForResult(i, PRODUCT_PICKER);
          }
        });

        pinButton = (ImageButton) v.findViewById(R.id.pin);
        pinButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // The pin and storm tracking exclude each other: tracking is turned off first, and
              // the button's selected state decides whether this click shows or hides the pin.
              disableStormTracking();
              if (!pinButton.isSelected())
                  showMetarPin(WeatherHome.weatherMapExt.getCameraPosition().target);
              else
                  hideMetarPin();
          }
        });

        stormTrackingButton = (ImageButton) v.findViewById(R.id.manualStormVector);
        stormTrackingButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // The pin is removed before storm tracking is toggled, matching the pin button's
              // handling.
              hideMetarPin();
              if (!stormTrackingButton.isSelected())
                  enableStormTracking();
              else
                  disableStormTracking();
          }
        });

        legendView = (LegendView) v.findViewById(R.id.legendView);

        // All controls start disabled so nothing touches the map before it has loaded.
        setUIEnabled(false);
    }

    public void setProducts() {
        // Does nothing until a map has been built, because every step below goes through
        // WeatherHome.weatherMapExt.
        if(WeatherHome.weatherMapExt != null){
            MapModel mapModel = MapModel.getInstance();
            // The config is reloaded each time so choices saved by ProductPicker since
            // onCreateView are used.
            mapModel.loadConfigFile(getActivity());
            try {
                WeatherHome.weatherMapExt.setMapType(mapModel.selectedMapType);
                // The measurement system is set before the legend request and the pin refresh that
                // follow.
                APIClient.getInstance().setMeasurementSystem(mapModel.getSelectedMeasurementSystem());

                setLegend(mapModel.selectedWeatherProduct.code);
                weatherMapToolbar.setWeatherProduct(mapModel.selectedWeatherProduct.displayName);

                if (metarPinLayer != null) metarPinLayer.updatePinInfo();

                // The old layers are removed before new ones are added, so product layers from
                // earlier calls do not pile up.
                WeatherHome.weatherMapExt.removeTileProduct(weatherProductLayer);
                WeatherHome.weatherMapExt.removeTileProduct(warningsProductLayer);

                // Opacity is stored as a percentage: a selectedOpacity of 75 becomes 0.75F.
                weatherProductLayer = WeatherHome.weatherMapExt.addTileProduct(
                        mapModel.selectedWeatherProduct.code, "Standard-Mercator",
                        mapModel.selectedOpacity / 100.0F,
                        mapModel.selectedWeatherProduct.timestep, true, 0.4F);

                // A warnings tile layer is added only for a non-null code other than "alert-poly";
                // "alert-poly" is drawn only through the NWS polygons enabled below.
                if (mapModel.selectedWarningProduct.code != null && !mapModel.selectedWarningProduct.code.equals("alert-poly")) {
                    warningsProductLayer =
                            WeatherHome.weatherMapExt.addTileProduct(mapModel.selectedWarningProduct.code,
                                    "Standard-Mercator",
                                    1.0F, 0.0F, false, 0.0F);
                }

                // The polygons are on for any non-null warning code, including "alert-poly" and
                // codes that also got a tile layer.
                WeatherHome.weatherMapExt.setNWSAlertPolygonsEnabled(mapModel.selectedWarningProduct.code != null);
                setOtherProduct(mapModel.selectedOtherProduct.code);
            }
            catch (Exception e){
                Log.d("D", "Baron config bad");
            }
        }
    }

    private void setOtherProduct(String productCode) {
        // Every map product is removed first, so at most one extra product stays on the map; a
        // null or unrecognised code leaves none.
        WeatherHome.weatherMapExt.removeMapProducts();
        // Both sensor codes share one layer callback and differ only in which product is
        // requested.
        if (TextUtils.equals(productCode, "sensor_basic") || TextUtils.equals(productCode, "sensor_advanced")){
            WeatherMapExt.Product product = TextUtils.equals(productCode, "sensor_basic")
                    ? WeatherMapExt.Product.BASIC_SENSORS
                    : WeatherMapExt.Product.ADVANCED_SENSORS;

            WeatherHome.weatherMapExt.addMapProduct(product, 0.9f,
                    new WeatherMapExt.MapProductCallback() {
                @Override
                public void onProductLoaded(Layer layer) {
                    ((SensorsLayer) layer).setOnSensorClickListener(new SensorsLayer.OnSensorClickListener() {
                @Override
                public void onClick(SensorModel data, SensorsLayer.SensorLayerType type, boolean isSelected) {
                    Station sensorData = data.getStation();
                    Condition conditionData = data.getMetar();
                    ConditionInfoDialog conditionInfoDialog = new ConditionInfoDialog(getActivity());
                    // Title fallback: the "location not found" string by default; with location
                    // access, the name looked up for the station's coordinate; if that is empty,
                    // the METAR station's name, or the default string again.
                    String title = getContext().getString(R.string.location_not_found);

                    if (LocationUtils.canAccessLocation(getContext())){
                        if (!LocationUtils.isLocationEnabled(getContext())) {
                            LocationUtils.promptUserToEnableLocationInSystemSettings(getContext(), null);
                        }
                        title = LocationManager.requestLocationName(getActivity(), sensorData.getCoordinate());
                        Log.d("D", "location = "+title);
                        if (TextUtils.isEmpty(title)){
                            if (conditionData.getStation() != null &&
                                    conditionData.getStation().getName() != null)
                                title = conditionData.getStation().getName();
                            else
                                title = getContext().getString(R.string.location_not_found);
                        }
                    }
                    // The dialog is given true as its second parameter only for taps on the
                    // ADVANCED sensor layer.
                    conditionInfoDialog.setParameters(conditionData, (type == SensorsLayer.SensorLayerType.ADVANCED));
                    conditionInfoDialog.setTitle(title);
                    conditionInfoDialog.show();
                }
            }); }
            });
        } else if (TextUtils.equals(productCode, "nhc_track")) {
            WeatherHome.weatherMapExt.addMapProduct(WeatherMapExt.Product.NHC_TRACK, 0.9f,
                    new WeatherMapExt.MapProductCallback() {
                        @Override
                        public void onProductLoaded(Layer layer) {
                            // The loaded layer is cast to the hurricane layer so a tap on a
                            // tropical point opens a summary dialog for that point.
                            TropicalHurricaneLayer tropicalHurricaneLayer = ((TropicalHurricaneLayer) layer);
                            tropicalHurricaneLayer.setOnTropicalHurricaneClickListener(
                                    new TropicalHurricaneLayer.OnTropicalHurricaneClickListener() {
                                        @Override
                                        public void onClick(TropicalHurricaneLayer.TropicalPointType type,
                                                            TropicalPoint data, boolean isSelected) {
                                            TropicalSummaryDialog tropicalSummaryDialog = new TropicalSummaryDialog(getActivity());
                                            tropicalSummaryDialog.setParameters(data);

                                            tropicalSummaryDialog.setTitle("Tropical summary");
                                            tropicalSummaryDialog.show();
                                        }
                                    }
                            );
                        }
                    }
            );
        } else if (TextUtils.equals(productCode, "spaghetti_plots")) {
            // These products are added without a callback, so no click handling is attached to
            // them.
            WeatherHome.weatherMapExt.addMapProduct(WeatherMapExt.Product.SPAGHETTI_PLOTS, 0.9f);
        } else if (TextUtils.equals(productCode, "hurricane_hunter")) {
            WeatherHome.weatherMapExt.addMapProduct(WeatherMapExt.Product.HURRICANE_HUNTER, 0.9f);
        } else if (TextUtils.equals(productCode, "nws_storm_vectors")) {
            WeatherHome.weatherMapExt.addMapProduct(WeatherMapExt.Product.NWS_STORM_VECTORS, 0.9f);
        } else if (TextUtils.equals(productCode, "baron_storm_vectors")) {
            WeatherHome.weatherMapExt.addMapProduct(WeatherMapExt.Product.BARON_STORM_VECTORS, 0.9f);
        } else if (TextUtils.equals(productCode, "lightning_strikes")) {
            WeatherHome.weatherMapExt.addMapProduct(WeatherMapExt.Product.LIGHTNING_STRIKES, 0.9f);
        }
        }

    private void setLegend(final String productCode) {
        // The legend is hidden first and shown again only when the request returns at least one
        // legend; the first one is displayed. On an error or an empty list it stays hidden.
        legendView.setVisibility(View.INVISIBLE);
        VelocityWeatherAPI.getInstance()
                .requestLegends(productCode, "Standard-Mercator",
                    new VelocityWeatherAPI.RequestProductLegendsCallback() {
                @Override
                public void onResponse(List<Legend> legends, Throwable error) {
                    if (legends != null && !legends.isEmpty()) {
                        legendView.setVisibility(View.VISIBLE);
                        legendView.setLegend(legends.get(0));
                    }
                }
        });
    }

    private void showMetarPin(LatLng coordinate) {
        // The button is marked selected before the layer is added; if addLayer throws, the
        // exception is only printed.
        pinButton.setSelected(true);

        try {
            metarPinLayer = (MetarPinLayer) WeatherHome.weatherMapExt.addLayer(MetarPinLayer.class, new MetarPinLayerOptions(coordinate));
        } catch (WeatherMapException e) {
            e.printStackTrace();
        }
    }

    private void hideMetarPin() {
        pinButton.setSelected(false);

        // Removes every MetarPinLayer by type, not just the one held in metarPinLayer.
        WeatherHome.weatherMapExt.removeLayersByType(MetarPinLayer.class);
        metarPinLayer = null;
    }

    private void enableStormTracking() {
        // The animation is stopped before the storm-vector layer is added; if adding fails, the
        // button is deselected so its state still matches the layer.
        WeatherHome.weatherMapExt.stopAnimation();

        stormTrackingButton.setSelected(true);

        try {
            manualStormVectorLayer = (ManualStormVectorLayer) WeatherHome.weatherMapExt.addLayer(ManualStormVectorLayer.class,
                    new ManualStormVectorLayerOptions());
        } catch (WeatherMapException e) {
            stormTrackingButton.setSelected(false);
        }
    }

    private void disableStormTracking() {
        // When tracking is already off, nothing happens, so the pin button can call this without
        // checking first.
        if (manualStormVectorLayer != null) {
            stormTrackingButton.setSelected(false);

            WeatherHome.weatherMapExt.removeLayer(manualStormVectorLayer);
            manualStormVectorLayer = null;
        }
    }

    /**
     * One switch for the toolbar buttons and both map buttons, used by setup, load and
     * network-change handling.
     */
    private void setUIEnabled(boolean enabled) {
        weatherMapToolbar.setButtonsEnabled(enabled);
        pinButton.setEnabled(enabled);
        stormTrackingButton.setEnabled(enabled);
    }

    @Override
    public void onWeatherMapLoaded(Throwable error) {
        // On success the controls are enabled and the saved products applied; on failure the error
        // message is shown in an alert.
        if (error == null) {
            setUIEnabled(true);
            setProducts();
        } else showAlert(getActivity(), error.getMessage());
    }

    @Override
    public void onTimelineStateChanged(final WeatherMap.AnimationState state, final ProductInstance productInstance,
                                       final int progress) {
        try {
            // The update is posted to the UI thread before the toolbar views are touched. If the
            // fragment is detached, getActivity() returns null and the resulting exception is
            // caught and printed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    weatherMapToolbar.setProgress(progress);
                    weatherMapToolbar.setTimestep(productInstance);
                    weatherMapToolbar.setButtonState(state);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAlert(Context context, String text) {
        // A new error dialog is built only when no alert from this fragment is currently showing.
        if (alertDialog == null || !alertDialog.isShowing()) {

            alertDialog = new AlertDialog.Builder(context).setTitle("Error")
                    .setMessage(text).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            }).show();
        }
    }

    private void showWifiAlert() {
        // Same single-dialog guard as showAlert; the dialog cannot be cancelled, so the user must
        // choose a button.
        if (alertDialog == null || !alertDialog.isShowing()) {

            alertDialog = new AlertDialog.Builder(getActivity()).setTitle("Internet is not connected")
                    .setMessage("This app works only with internet connection, set up wi-fi connection.")
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel closes the activity when no map has been built yet; otherwise it only
                    // hides the alert.
                    if(WeatherHome.weatherMapExt == null){
                        getActivity().finish();
                    } else {
                        hideAlert();
                    }
                }
            }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Retry reads the active network again and passes it through parseNetworkInfo,
                    // which shows this alert again if the device is still offline.
                    hideAlert();
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) getActivity()
                            .getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    parseNetworkInfo(networkInfo);
                }
            }).setCancelable(false).show();
        }
    }

    private void hideAlert(){
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void setUpNetworkControl(){
        // Builds the filter and receiver, stores them on WeatherHome (which unregisters the
        // receiver when destroyed) and registers them with the activity.
        WeatherHome.networkStateChangedFilter = new IntentFilter();
        WeatherHome.networkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        WeatherHome.networkStateIntentReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
              if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                  // The NetworkInfo is taken from the broadcast's extra rather than by querying
                  // ConnectivityManager.
                  android.net.NetworkInfo networkInfo =  intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                  parseNetworkInfo(networkInfo);
              }
          }
        };
        getActivity().registerReceiver(WeatherHome.networkStateIntentReceiver, WeatherHome.networkStateChangedFilter);
    }

    /**
     * Null info shows the alert and leaves currentNetworkStatus unchanged. Disconnected info
     * disables the controls and alerts. Connected info builds the map if none exists, or
     * re-enables, hides the alert and refreshes if the previous status was disconnected. Example:
     * going offline stores a disconnected status, so the next connected broadcast finds it and
     * refreshes the map.
     */
    private void parseNetworkInfo(NetworkInfo info){
        if (info == null){
            showWifiAlert();
        }
        else {
            if (!info.isConnectedOrConnecting()) {
                setUIEnabled(false);
                showWifiAlert();
            } else if(info.isConnectedOrConnecting() && WeatherHome.weatherMapExt == null){
                hideAlert();
                setUpWeatherMap(SharedVariables.currentLocation);
            } else if (currentNetworkStatus != null) {
                if (!currentNetworkStatus.isConnectedOrConnecting() && info.isConnectedOrConnecting()) {
                    setUIEnabled(true);
                    hideAlert();
                    WeatherHome.weatherMapExt.refresh();
                }
            }
            // Every non-null status is recorded, so the refresh branch fires only on the first
            // connected report after a disconnected one.
            currentNetworkStatus = info;

            Log.d("RSSActivity", "Network Type: " + info.getTypeName()
                    + ", subtype: " + info.getSubtypeName()
                    + ", available: "  + info.isConnected());
        }
    }
}
