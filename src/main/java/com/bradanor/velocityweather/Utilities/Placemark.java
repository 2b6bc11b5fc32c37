package com.bradanor.velocityweather.Utilities;

import com.google.android.gms.maps.model.LatLng;

/**
 * One result of a reverse geocoding: the place's city, state and country (any may be null).
 */
public class Placemark {
    public final LatLng coordinate;
    public final String city;
    public final String state;
    public final String country;

    public Placemark(LatLng coordinate, String city, String state, String country) {
        this.coordinate = coordinate;
        this.city = city;
        this.state = state;
        this.country = country;
    }
}
