/*
 * Holds the values of one pilot report, set once in the constructor and returned unchanged by the
 * getters. The report model reads the sky, icing and turbulence conditions and the wind speed from
 * it to draw its symbols.
 */
package com.bradanor.velocityweather.Map.AircraftReports;

import com.bradanor.velocityweather.Core.AirRepIcingCondition;
import com.bradanor.velocityweather.Core.AirRepSkyCondition;
import com.bradanor.velocityweather.Core.AirRepTurbulenceCondition;
import com.bradanor.velocityweather.Core.DataValue;
import com.google.android.gms.maps.model.LatLng;

/**
 * A pilot report (PIREP/AIREP): where an aircraft reported, at which flight level
 * (hundreds of feet), the wind and temperature there, and any sky cover, icing or turbulence it
 * met. Conditions it did not report are null.
 */
public class AircraftReport {
    /**
     * All fields are final and set only by the constructor, so a report never changes after it is
     * created.
     */
    private final LatLng coordinate;
    private final int flightLevel;
    /**
     * Direction, speed and temperature keep their units inside DataValue; readers convert them, as
     * the model does with wind speed in knots.
     */
    private final DataValue windDirection;
    private final DataValue windSpeed;
    private final DataValue temperature;
    private final AirRepSkyCondition skyCondition;
    private final AirRepIcingCondition icingCondition;
    private final AirRepTurbulenceCondition turbulenceCondition;

    /**
     * Arguments are stored as given, with no checks; any value or condition passed as null stays
     * null, and readers must test for it.
     */
    public AircraftReport(LatLng coordinate, int flightLevel, DataValue windDirection, DataValue windSpeed,
                          DataValue temperature, AirRepSkyCondition skyCondition, AirRepIcingCondition icingCondition,
                          AirRepTurbulenceCondition turbulenceCondition) {
        this.coordinate = coordinate;
        this.flightLevel = flightLevel;
        this.windDirection = windDirection;
        this.windSpeed = windSpeed;
        this.temperature = temperature;
        this.skyCondition = skyCondition;
        this.icingCondition = icingCondition;
        this.turbulenceCondition = turbulenceCondition;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    /**
     * Hundreds of feet; 0 when not reported.
     */
    public int getFlightLevel() {
        return flightLevel;
    }

    public DataValue getWindDirection() {
        return windDirection;
    }

    public DataValue getWindSpeed() {
        return windSpeed;
    }

    public DataValue getTemperature() {
        return temperature;
    }

    public AirRepSkyCondition getSkyCondition() {
        return skyCondition;
    }

    public AirRepIcingCondition getIcingCondition() {
        return icingCondition;
    }

    public AirRepTurbulenceCondition getTurbulenceCondition() {
        return turbulenceCondition;
    }
}
