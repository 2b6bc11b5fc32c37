package com.bradanor.velocityweather.Core;

/**
 * One observation (METAR) of a station. Fields the report lacks are null.
 */
public class Condition {
    Station station;
    String weatherCodeValue;
    String weatherCodeText;
    Boolean daylight;
    DataValue temperature;
    DataValue dewPoint;
    DataValue windSpeed;
    DataValue windDirection;
    DataValue visibility;
    String cloudCoverText;
    String rawMetar;

    public Station getStation() {
        return station;
    }

    /**
     * The weather code, a number as text (e.g. "9002").
     */
    public String getWeatherCodeValue() {
        return weatherCodeValue;
    }

    public String getWeatherCodeText() {
        return weatherCodeText;
    }

    public Boolean getDaylight() {
        return daylight;
    }

    public DataValue getTemperature() {
        return temperature;
    }

    public DataValue getDewPoint() {
        return dewPoint;
    }

    public DataValue getWindSpeed() {
        return windSpeed;
    }

    /**
     * Direction the wind blows from, in degrees.
     */
    public DataValue getWindDirection() {
        return windDirection;
    }

    public DataValue getVisibility() {
        return visibility;
    }

    public String getCloudCoverText() {
        return cloudCoverText;
    }

    public String getRawMetar() {
        return rawMetar;
    }
}
