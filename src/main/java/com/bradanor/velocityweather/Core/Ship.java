package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

/**
 * A ship that reports marine observations, at its last reported position.
 */
public class Ship {
    private final String id;
    private final LatLng coordinate;

    public Ship(String id, LatLng coordinate) {
        this.id = id;
        this.coordinate = coordinate;
    }

    public String getId() {
        return id;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }
}
