package com.bradanor.velocityweather.Core;

import java.util.Date;

/**
 * The NDFD forecast for one day at a point: the daytime period and the day's extremes.
 */
public class DailyForecast {
    PeriodForecast daytimeForecast;
    DataValue temperatureMax;
    DataValue temperatureMin;

    /**
     * One period (daytime) of a daily forecast.
     */
    public static class PeriodForecast {
        Date validBegin;
        String weatherCodeValue;
        String weatherCodeText;

        public Date getValidBegin() {
            return validBegin;
        }

        public String getWeatherCodeValue() {
            return weatherCodeValue;
        }

        public String getWeatherCodeText() {
            return weatherCodeText;
        }
    }

    public PeriodForecast getDaytimeForecast() {
        return daytimeForecast;
    }

    public DataValue getTemperatureMax() {
        return temperatureMax;
    }

    public DataValue getTemperatureMin() {
        return temperatureMin;
    }
}
