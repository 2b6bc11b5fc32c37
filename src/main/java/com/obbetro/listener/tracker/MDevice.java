/*
 * Gathers the facts about the phone that are sent with events: the OS, model, manufacturer and
 * carrier map is filled once in the constructor and returned as is, while getDeviceLocation builds
 * a fresh map on every call. The location is read only when fine or coarse location permission is
 * granted, and the newest fix among the enabled providers is used.
 */
package com.obbetro.listener.tracker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Device facts sent with each event: the phone (OS, model, carrier) and, when the app may read
 * it, the last known location.
 */
public class MDevice {

    private static final String TAG = MDevice.class.getSimpleName();

    private final Context context;
    private final Map<String, Object> deviceMobile = new HashMap<String, Object>();

    public MDevice(Context context) {
        // The application context is kept for later location reads; the telephony lookup below
        // uses the context as passed.
        this.context = context.getApplicationContext();
        deviceMobile.put(MConstants.OS_TYPE, "android");
        deviceMobile.put(MConstants.OS_VERSION, Build.VERSION.RELEASE);
        deviceMobile.put(MConstants.DEVICE_MODEL, Build.MODEL);
        deviceMobile.put(MConstants.DEVICE_MANUFACTURER, Build.MANUFACTURER);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephony != null ? telephony.getNetworkOperatorName() : null;
        // A null or empty operator name leaves the CARRIER key out of the map rather than storing
        // an empty value.
        if (carrier != null && !carrier.isEmpty()) {
            deviceMobile.put(MConstants.CARRIER, carrier);
        }
    }

    /**
     * Returns the map itself, so changes made by a caller show up in every later call.
     */
    public Map<String, Object> getDeviceMobile() {
        return deviceMobile;
    }

    /**
     * The most recent last known location of any provider, or an empty map.
     */
    public Map<String, Object> getDeviceLocation() {
        Map<String, Object> map = new HashMap<String, Object>();
        Location location = getLastKnownLocation();
        if (location != null) {
            map.put(MConstants.LATITUDE, location.getLatitude());
            map.put(MConstants.LONGITUDE, location.getLongitude());
            map.put(MConstants.ALTITUDE, location.getAltitude());
            map.put(MConstants.LATLONG_ACCURACY, location.getAccuracy());
            map.put(MConstants.SPEED, location.getSpeed());
            map.put(MConstants.BEARING, location.getBearing());
        }
        return map;
    }

    private Location getLastKnownLocation() {
        // Gives up only when both permissions are denied; either one is enough to go on.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked, and the fix with the latest getTime wins: a GPS
            // fix at time 1000 and a network fix at 2000 yield the network fix.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // If a SecurityException is thrown anyway, it is logged and whatever best fix was
            // found before it is still returned.
            MLogger.e(TAG, "location not readable: %s", e.toString());
        }
        return best;
    }
}
