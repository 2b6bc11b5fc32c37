/*
 * Holds one app-wide device location, created by init and read through getInstance, which returns
 * null until init runs. The location starts as the last known fix of the best fine provider. While
 * listening, an update replaces it only when isBetterLocation judges the update better. When there
 * is no fix, the getters fall back to latitude and longitude stored in the "enter2" preferences.
 * Listening depends on the service flag given to init and on the user's stored consent, which
 * enableLocation and the dialog helpers change. The current coordinates can also be written into a
 * WebView form by script.
 */
package com.lorsavan;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.dialog.DialogButton;
import com.telsavio.gridview.library.dialog.DialogUtils;
import com.telsavio.gridview.library.listener.OnAlertButtonClickListener;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.LocationUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

public class LocationMgr implements LocationListener {

    private final static String TAG = "LOGATION_MGR";

    private static final int ONE_MINUTE = 1000 * 60;//1 min
    /**
     * Updates come at most every two minutes and only after 10 m of movement; both values are
     * passed to requestLocationUpdates.
     */
    private static final int MIN_TIME_IN_MILLS = ONE_MINUTE * 2;
    private static final int MIN_DINSTANCE_IN_METERS = 10;

    /**
     * The provider used for updates. It is null when none is enabled, which blocks listening, and
     * isLocationServiceEnabled may replace it.
     */
    private String bestProvider ;
    private static LocationMgr instance;
    private LocationManager locationManager;
    /**
     * The user's consent, mirrored in the "enter2" preference userAllowLocation, which defaults to
     * false.
     */
    private boolean userAllowLocation;
    private boolean enableService;
    /**
     * The best fix so far, or null. While it is null, getLatitude and getLongitude return the
     * defaults.
     */
    private Location location;
    private double defaultLatitude;
    private double defaultLongitude;

    private LocationMgr(Context context, boolean enableLocationService) {
        this.userAllowLocation = SharedPreferencesUtils.getBoolean(context, "enter2", "userAllowLocation", false);
        enableService = enableLocationService;
        defaultLatitude = getValueFromPreferences(context, "latitude");
        defaultLongitude = getValueFromPreferences(context, "longitude");
        bestProvider = LocationUtils.returnBestFineLocationProviderEnabled(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Starting from the last known fix means coordinates exist before any update arrives,
        // though the fix may still be null.
        if(bestProvider != null)
            location = locationManager.getLastKnownLocation(bestProvider);
    }

    public static void init(Context context, boolean enableLocationService) {
        // Later calls are ignored, so the context and flag from the first call stay in effect.
        if(instance == null)
            instance = new LocationMgr(context, enableLocationService);
    }

    public static LocationMgr getInstance() {
        return instance;
    }

    public void startListening() {
        // Registers the singleton itself as the listener. Without a provider, consent or the
        // service flag it silently does nothing.
        if (enableService && userAllowLocation && instance != null && bestProvider != null)
            locationManager.requestLocationUpdates(bestProvider, MIN_TIME_IN_MILLS, MIN_DINSTANCE_IN_METERS, instance);
    }

    public void stopListening() {
        if(instance != null)
            locationManager.removeUpdates(instance);
    }

    public Location getLocation() {
        return location;
    }

    public double getLatitude() {
        // Falls back to the stored default, which is 0 when no valid preference exists.
        return location == null ? defaultLatitude : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? defaultLongitude : location.getLongitude();
    }

    public double getDefaultLatitude(){
        return defaultLatitude;
    }

    public double getDefaultLongitude(){
        return defaultLongitude;
    }

    @Override
    public void onLocationChanged(Location location){
        // An update replaces the stored fix only when it is judged better; rejected updates are
        // dropped.
        if (isBetterLocation(location, this.location)) {
            this.location = location;
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle){
        Log.d(TAG, "Status changed " + i);
    }

    @Override
    public void onProviderEnabled(String s){
        Log.d(TAG, "Provider enabled " + s);
    }

    @Override
    public void onProviderDisabled(String s){
        Log.d(TAG, "Provider disabled " + s);
    }

    //Check better location
    private boolean isBetterLocation(Location location, Location currentBestLocation) {

        boolean isBestLocation;

        // Any fix beats having none.
        if (currentBestLocation == null)
            isBestLocation = true;
        else {

            // A fix more than a minute newer wins outright, and one more than a minute older
            // loses, whatever its accuracy.
            int MIN_TIME_DELTA = 60000;

            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > MIN_TIME_DELTA;
            boolean isSignificantlyOlder = timeDelta < -MIN_TIME_DELTA;
            boolean isNewer = timeDelta > 0;

            // If it's been more than 60 seconds since the current location, use the new location
            if (isSignificantlyNewer)
                isBestLocation = true;
                // If the new location is more than 60 seconds older, treat it as worse
            else if (isSignificantlyOlder)
                isBestLocation = false;
            else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                // Accuracy is in meters, and the difference is truncated to an int. For example, a
                // new fix at 50.6 against a current one at 50.0 counts as equally accurate, so a
                // newer fix is accepted.
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // For example, current fix 50 m and a new fix 30 s later at 80 m: the new fix is
                // less accurate, but it is newer, within the 200 m margin and from the same
                // provider, so it is accepted. From a different provider it would be rejected.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate)
                    isBestLocation = true;
                else if (isNewer && !isLessAccurate)
                    isBestLocation = true;
                else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
                    isBestLocation = true;
                else
                    isBestLocation = false;
            }
        }
        return isBestLocation;
    }

    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }

    private double getValueFromPreferences(Context context, String coordinateKey ){
        double result = 0;
        // A missing or non-numeric value gives 0.
        if (SharedPreferencesUtils.contains(context, "enter2", coordinateKey)) {
            String value = SharedPreferencesUtils.getString(context, "enter2", coordinateKey);
            if (StringUtils.isDouble(value)) {
                result = Double.parseDouble(value);
            }
        }

        return result;
    }

    public void loadLocationIntoWebView(WebView webView){
        // Runs only when both the service flag and consent are set. The coordinates may be
        // defaults when there is no fix.
        if(enableService && userAllowLocation)
            webView.loadUrl(getJavascriptCode());
    }

    private String getJavascriptCode(){
        // Builds a javascript: URL that writes the coordinates into the first element whose
        // post_field attribute is latitude or longitude. Each field has its own try, so a failure
        // on one still sets the other, and errors go to the page console.
        return  "javascript:" +
                "try{" +
                "    if( document.querySelectorAll( '[post_field=latitude]' ).length > 0 )" +
                "   {" +
                "        document.querySelectorAll( '[post_field=latitude]' )[ 0 ].value = "+ String.valueOf(getLatitude())+";" +
                "    }" +
                "}catch(e){ console.log( e ); }" +
                "try{" +
                "    if( document.querySelectorAll( '[post_field=longitude]' ).length > 0 ){" +
                "        document.querySelectorAll( '[post_field=longitude]' )[ 0 ].value = "+ String.valueOf(getLongitude())+";" +
                "    }" +
                "}catch(e){ console.log( e ); }";
    }

    public static void askToEnableLocation(final Context context, OnAlertButtonClickListener positiveListener){
        // Shown only when the manager exists, the service flag is on, consent has not been given
        // and the user has not opted out of being asked.
        if(instance!=null && !instance.userAllowLocation && instance.enableService && !SharedPreferencesUtils.getBoolean(context, "enter2", "userAllowLocationDontAskAgain")){
            DialogUtils.simpleAlertTwoButton(context,
                    "Posizione",
                    "Vuoi abilitare la geolocalizzazione?",
                    new DialogButton(context.getString(R.string.dialog_ok), new OnAlertButtonClickListener() {
                        @Override
                        public void onClickListener() {
                            // OK sets both the in-memory flag and the preference, then calls the
                            // optional listener. It does not start listening itself.
                            instance.userAllowLocation = true;
                            SharedPreferencesUtils.setBoolean(context, "enter2", "userAllowLocation", true);
                            if(positiveListener != null)
                                positiveListener.onClickListener();
                        }
                    }),
                    new DialogButton(context.getString(R.string.dialog_cancel), new OnAlertButtonClickListener() {
                        @Override
                        public void onClickListener() {
                            instance.userAllowLocation = false;
                            SharedPreferencesUtils.setBoolean(context, "enter2", "userAllowLocation", false);
                        }
                    }),
                    new DialogButton(context.getString(R.string.dontshow), new OnAlertButtonClickListener() {
                        @Override
                        public void onClickListener() {
                            // This button only stores the opt-out and leaves consent unchanged.
                            SharedPreferencesUtils.setBoolean(context, "enter2", "userAllowLocationDontAskAgain", true);
                        }
                    }));
        }
    }

    public static void askToEnableLocationService(Context context){
        // Shown without any condition. OK opens the system location settings screen, and cancel
        // does nothing.
        DialogUtils.simpleAlertTwoButton(context,
                "Posizione",
                "Il servizio di localizzazione è disabilitato, attivarlo",
                new DialogButton(context.getString(R.string.dialog_ok), new OnAlertButtonClickListener() {
                    @Override
                    public void onClickListener() {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(myIntent);
                    }
                }),
                new DialogButton(context.getString(R.string.dialog_cancel), new OnAlertButtonClickListener() {
                    @Override
                    public void onClickListener() {

                    }
                }));
    }

    public static void enableLocation(Context context, boolean enable){
        // The preference is written even before init, so a manager created later reads this choice
        // in its constructor.
        SharedPreferencesUtils.setBoolean(context, "enter2", "userAllowLocation", enable);
        if(instance!=null){
            instance.userAllowLocation = enable;
            // Starting still needs the service flag and a provider, as checked in startListening.
            if(enable)
                instance.startListening();
            else
                instance.stopListening();
        }
    }

    public static void alertLocationDisable(Context context){
        // Uses the same conditions as askToEnableLocation but without the opt-out check, and only
        // informs the user.
        if(instance != null && !instance.userAllowLocation && instance.enableService){
            DialogUtils.simpleAlertOneButton(context,
                    "Attenzione",
                    "Non hai abilitato la geolocalizzazione, i valori forniti sono quelli predefiniti oppure gli ultimi rilevati dal dispositivo",
                    new DialogButton(context.getString(R.string.dialog_ok), new OnAlertButtonClickListener() {
                        @Override
                        public void onClickListener() {

                        }
                    }));
        }
    }

    public static boolean isLocationEnabledFromPSetup(){
        return instance!=null && instance.enableService;
    }

    public static boolean isUserAllowLocation(){
        return instance != null && instance.userAllowLocation;
    }

    public static boolean isLocationLatLonAvailable(){
        // True once a fix exists, either from the last known location at construction or from an
        // accepted update. init must have run first.
        return instance.location != null;
    }

    public static boolean isLocationServiceEnabled(Context context) {
        boolean isEnabled = false;
        if(instance!= null){
            // Replaces bestProvider with the best enabled provider of any kind, so later
            // startListening calls use it. The passive provider does not count as an enabled
            // service.
            instance.bestProvider = LocationUtils.returnBestLocationProviderEnabled(context);
            isEnabled = !LocationManager.PASSIVE_PROVIDER.equalsIgnoreCase(instance.bestProvider) && instance.bestProvider != null;
        }
        return isEnabled;
    }
}
