package com.bradanor.velocityweather.Utilities;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding through the platform geocoder. Calls are synchronous: they block the calling
 * thread for as long as the platform service takes.
 */
public class Geocoder {
    private static final String TAG = "Geocoder";
    private static final int MAX_RESULTS = 5;

    private final Context context;

    public Geocoder(Context context) {
        this.context = context;
    }

    /**
     * Returns the places found at the coordinate, best first; an empty list when there are none,
     * when no geocoder service exists or when the lookup fails.
     */
    public List<Placemark> reverseGeocodeCoordinate(LatLng coordinate) {
        List<Placemark> placemarks = new ArrayList<>();
        if (coordinate == null || !android.location.Geocoder.isPresent()) {
            return placemarks;
        }
        try {
            android.location.Geocoder geocoder = new android.location.Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(coordinate.latitude, coordinate.longitude, MAX_RESULTS);
            if (addresses != null) {
                for (Address address : addresses) {
                    String city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                    placemarks.add(new Placemark(coordinate, city, address.getAdminArea(), address.getCountryName()));
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.d(TAG, "reverseGeocodeCoordinate failed: " + e.getMessage());
        }
        return placemarks;
    }
}
