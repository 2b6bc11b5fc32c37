/*
 * Holds an observing station's identifier, name and map position in final fields set once by the
 * constructor; the METAR parser builds one from a reading's "station" block, so a station always
 * carries a position.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

/**
 * An observing station: its identifier (e.g. "KONT"), name and position.
 */
public class Station {
    private final String stationId;
    private final String name;
    private final LatLng coordinate;

    public Station(String stationId, String name, LatLng coordinate) {
        this.stationId = stationId;
        this.name = name;
        this.coordinate = coordinate;
    }

    public String getStationId() {
        return stationId;
    }

    public String getName() {
        return name;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }
}
