/*
 * Pairs one observation with the station it came from, taking the station from the observation
 * once at construction so the two stay fixed for the marker's lifetime.
 */
package com.bradanor.velocityweather.Map.Sensors;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.Station;

/**
 * One station of a {@link SensorsLayer} with its latest observation.
 */
public class SensorModel {
    final Station station;
    final Condition metar;

    SensorModel(Condition metar) {
        this.metar = metar;
        this.station = metar.getStation();
    }

    public Station getStation() {
        return station;
    }

    public Condition getMetar() {
        return metar;
    }
}
