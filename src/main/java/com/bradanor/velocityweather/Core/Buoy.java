/*
 * Immutable value holding a buoy's id, display name and position, set once in the constructor and
 * read through getters.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

/**
 * A moored or drifting buoy that reports marine observations.
 */
public class Buoy {
    private final String id;
    private final String name;
    private final LatLng coordinate;

    /**
     * Stores the arguments as given; nulls are not rejected.
     */
    public Buoy(String id, String name, LatLng coordinate) {
        this.id = id;
        this.name = name;
        this.coordinate = coordinate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }
}
