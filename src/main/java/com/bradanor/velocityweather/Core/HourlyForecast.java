/*
 * Holds one hourly forecast step: its start time, weather code as value and text, a daylight flag
 * and the temperature, in package-private fields read through getters.
 */
package com.bradanor.velocityweather.Core;

import java.util.Date;

/**
 * The NDFD forecast for one hour at a point.
 */
public class HourlyForecast {
    Date validBegin;
    String weatherCodeValue;
    String weatherCodeText;
    /**
     * Counts as day unless something sets it.
     */
    boolean daylight = true;
    DataValue temperature;

    public Date getValidBegin() {
        return validBegin;
    }

    public String getWeatherCodeValue() {
        return weatherCodeValue;
    }

    public String getWeatherCodeText() {
        return weatherCodeText;
    }

    public boolean getDaylight() {
        return daylight;
    }

    public DataValue getTemperature() {
        return temperature;
    }
}
