package com.bradanor.velocityweather.Core;

/**
 * This class contains all information for icing forecasted inside a TAF Forecast.
 */
public class TAFIcingCondition {
    /**
     * Intensity is a primitive int, so an unset intensity reads as 0 and looks the same as an
     * explicit 0. The altitude values stay null until set.
     */
    private int intensity;
    private DataValue altitudeMin;
    private DataValue altitudeMax;

    /**
     * Constructs an empty TAF Icing Condition.
     */
    public TAFIcingCondition() {
    }

    /**
     * Sets the intensity.
     *
     * @param intensity The value that matches the TAF Icing Condition intensity.
     */
    @Deprecated
    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * Sets the minimum altitude.
     *
     * @param altitudeMin The value that matches the minimum altitude of this TAF Icing Condition.
     */
    @Deprecated
    public void setAltitudeMin(DataValue altitudeMin) {
        // Minimum and maximum altitudes are stored as given. Nothing checks that the minimum lies
        // below the maximum.
        this.altitudeMin = altitudeMin;
    }

    /**
     * Sets the maximum altitude.
     *
     * @param altitudeMax The value that matches the maximum altitude of this TAF Icing Condition.
     */
    @Deprecated
    public void setAltitudeMax(DataValue altitudeMax) {
        this.altitudeMax = altitudeMax;
    }

    /**
     * Retrieves the TAF Icing intensity.
     *
     * @return The TAF Icing Condition intensity.
     */
    public int getIntensity() {
        return intensity;
    }

    /**
     * Retrieves minimum altitude for this condition.
     *
     * @return The minimum altitude for this condition.
     */
    public DataValue getAltitudeMin() {
        return altitudeMin;
    }

    /**
     * Retrieves maximum altitude for this condition.
     *
     * @return The maximum altitude for this condition.
     */
    public DataValue getAltitudeMax() {
        return altitudeMax;
    }
}
