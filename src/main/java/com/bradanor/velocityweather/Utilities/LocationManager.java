package com.bradanor.velocityweather.Utilities;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Names a coordinate for display, e.g. "Ontario, California".
 */
public class LocationManager {

    /**
     * Synchronous; returns "city, state" of the first place found that has a city, the city or
     * state alone when only one is known, or an empty string when nothing is found.
     */
    public static String requestLocationName(Context context, LatLng coordinate) {
        List<Placemark> placemarks = new Geocoder(context).reverseGeocodeCoordinate(coordinate);
        String fallback = "";
        for (Placemark placemark : placemarks) {
            boolean hasCity = !TextUtils.isEmpty(placemark.city);
            boolean hasState = !TextUtils.isEmpty(placemark.state);
            if (hasCity && hasState) {
                return placemark.city + ", " + placemark.state;
            } else if (hasCity) {
                return placemark.city;
            } else if (hasState && fallback.isEmpty()) {
                fallback = placemark.state;
            }
        }
        return fallback;
    }
}
