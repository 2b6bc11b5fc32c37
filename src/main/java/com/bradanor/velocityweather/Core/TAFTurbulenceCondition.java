package com.bradanor.velocityweather.Core;

/**
 * This class contains all information for turbulence conditions forecasted inside a TAF Forecast.
 */
public class TAFTurbulenceCondition {
    /**
     * The encoded and decoded intensities are separate fields. Setting one never changes the
     * other, so both must be set to stay consistent. All four fields are null until set.
     */
    private String intensityEncoded;
    private String intensityDecoded;
    private DataValue altitudeMin;
    private DataValue altitudeMax;

    /**
     * Constructs an empty TAF Turbulence Condition.
     */
    public TAFTurbulenceCondition() {
    }

    /**
     * Sets the intensity encoded.
     *
     * @param intensityEncoded The value that matches the TAF Turbulence Condition intensity encoded.
     */
    @Deprecated
    public void setIntensityEncoded(String intensityEncoded) {
        this.intensityEncoded = intensityEncoded;
    }

    /**
     * Sets the intensity decoded.
     *
     * @param intensityDecoded The value that matches the TAF Turbulence Condition intensity decoded.
     */
    @Deprecated
    public void setIntensityDecoded(String intensityDecoded) {
        this.intensityDecoded = intensityDecoded;
    }

    /**
     * Sets the minimum altitude.
     *
     * @param altitudeMin The value that matches the minimum altitude of this TAF Turbulence Condition.
     */
    @Deprecated
    public void setAltitudeMin(DataValue altitudeMin) {
        // Minimum and maximum altitudes are stored as given, without checking their order.
        this.altitudeMin = altitudeMin;
    }

    /**
     * Sets the maximum altitude.
     *
     * @param altitudeMax The value that matches the maximum altitude of this TAF Turbulence Condition.
     */
    @Deprecated
    public void setAltitudeMax(DataValue altitudeMax) {
        this.altitudeMax = altitudeMax;
    }

    /**
     * Retrieves the TAF Turbulence intensity encoded.
     *
     * @return The TAF Turbulence Condition intensity encoded.
     */
    public String getIntensityEncoded() {
        return intensityEncoded;
    }

    /**
     * Retrieves the TAF Turbulence intensity decoded.
     *
     * @return The TAF Turbulence Condition intensity decoded.
     */
    public String getIntensityDecoded() {
        return intensityDecoded;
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
