package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains all information for a TAF Forecast.
 */
public class TAFForecast {
    /**
     * The no-arg constructor assigns nothing, so every object-typed field stays null until its
     * setter runs. Callers of the matching getters must handle null.
     */
    private String validBegin;
    private String validEnd;
    private String changeIndicatorTime;
    private DataValue changeIndicatorProbability;
    private ChangeIndicator changeIndicatorValue;
    private DataValue windSpeed;
    private DataValue windDirection;
    /**
     * This is a primitive float, so an unset gust reads as 0.0 and looks the same as a forecast
     * gust of zero. The DataValue fields differ: they are null when unset.
     */
    private float windGust;
    private DataValue windShear;
    private DataValue windShearHeight;
    private DataValue windShearDirection;
    private DataValue visibility;
    private String temperatureTime;
    private DataValue temperatureSurface;
    private DataValue temperatureMin;
    private DataValue temperatureMax;
    private DataValue altimeter;
    /**
     * The raw text is stored separately from the encoded and decoded weather strings. Setting one
     * never updates the others.
     */
    private String undecodedRawText;
    private String weatherEncoded;
    private String weatherDecoded;
    /**
     * The three condition lists start empty rather than null, so their getters never return null.
     * They accept duplicates and null elements, as ArrayList does.
     */
    private List<TAFSkyCondition> skyConditions = new ArrayList<>();
    private List<TAFIcingCondition> icingConditions = new ArrayList<>();
    private List<TAFTurbulenceCondition> turbulenceConditions = new ArrayList<>();

    /**
     * This enumerator represents the different types of change indicators for a TAF Forecast.
     */
    public enum ChangeIndicator {
        /**
         * This change indicator tells a forecaster to expect temporary conditions.
         */
        TEMPO,
        /**
         * This change indicator tells a forecaster to expect a change in conditions.
         */
        BECMG,
        /**
         * This change indicator tells a forecaster to expect conditions from a definite time.
         */
        FM,
        /**
         * This change indicator tells a forecaster to expect conditions with a given probability.
         */
        PROB
    }

    /**
     * Constructs an empty TAF Forecast.
     */
    public TAFForecast() {
    }

    /**
     * Retrieves a list of sky conditions forecasted.
     *
     * @return a list of sky conditions forecasted.
     */
    public List<TAFSkyCondition> getSkyConditions() {
        // Each call returns a new list, so adding to or removing from it leaves this forecast
        // unchanged. The condition objects inside are shared, though, so calling their setters
        // changes what this forecast holds. An empty forecast yields an empty list.
        return new ArrayList<>(skyConditions);
    }

    /**
     * Retrieves a list of icing conditions forecasted.
     *
     * @return a list of icing conditions forecasted.
     */
    public List<TAFIcingCondition> getIcingConditions() {
        // Same copy rule as getSkyConditions: the list is new, but the icing condition objects are
        // shared.
        return new ArrayList<>(icingConditions);
    }

    /**
     * Retrieves a list of turbulence conditions forecasted.
     *
     * @return a list of turbulence conditions forecasted.
     */
    public List<TAFTurbulenceCondition> getTurbulenceConditions() {
        // Same copy rule as getSkyConditions: the list is new, but the turbulence condition
        // objects are shared.
        return new ArrayList<>(turbulenceConditions);
    }

    /**
     * Retrieves the change indicator time.
     *
     * @return the change indicator time.
     */
    public String getChangeIndicatorTime() {
        return changeIndicatorTime;
    }

    /**
     * Retrieves the change indicator probability.
     *
     * @return the change indicator probability.
     */
    public DataValue getChangeIndicatorProbability() {
        return changeIndicatorProbability;
    }

    /**
     * Retrieves the encoded weather.
     *
     * @return the encoded weather.
     */
    public String getWeatherEncoded() {
        return weatherEncoded;
    }

    /**
     * Retrieves the decoded weather.
     *
     * @return the decoded weather.
     */
    public String getWeatherDecoded() {
        return weatherDecoded;
    }

    /**
     * Retrieves the change indicator value.
     *
     * @return the change indicator value.
     */
    public ChangeIndicator getChangeIndicatorValue() {
        return changeIndicatorValue;
    }

    /**
     * Retrieves the wind speed.
     *
     * @return the wind speed.
     */
    public DataValue getWindSpeed() {
        return windSpeed;
    }

    /**
     * Retrieves the wind direction.
     *
     * @return the wind direction.
     */
    public DataValue getWindDirection() {
        return windDirection;
    }

    /**
     * Retrieves the undecoded text.
     *
     * @return the undecoded text.
     */
    public String getUndecodedRawText() {
        return undecodedRawText;
    }

    /**
     * Retrieves the wind gust.
     *
     * @return the wind gust.
     */
    public float getWindGust() {
        // Returns 0.0 when no gust was ever set.
        return windGust;
    }

    /**
     * Retrieves the valid begin time.
     *
     * @return the valid begin time.
     */
    public String getValidBegin() {
        return validBegin;
    }

    /**
     * Retrieves the valid end time.
     *
     * @return the valid end time.
     */
    public String getValidEnd() {
        return validEnd;
    }

    /**
     * Retrieves the wind shear.
     *
     * @return the wind shear.
     */
    public DataValue getWindShear() {
        return windShear;
    }

    /**
     * Retrieves the wind shear height.
     *
     * @return the wind shear height.
     */
    public DataValue getWindShearHeight() {
        return windShearHeight;
    }

    /**
     * Retrieves the wind shear direction.
     *
     * @return the wind shear direction.
     */
    public DataValue getWindShearDirection() {
        return windShearDirection;
    }

    /**
     * Retrieves the visibility.
     *
     * @return the visibility.
     */
    public DataValue getVisibility() {
        return visibility;
    }

    /**
     * Retrieves the temperature time.
     *
     * @return the temperature time.
     */
    public String getTemperatureTime() {
        return temperatureTime;
    }

    /**
     * Retrieves the surface temperature.
     *
     * @return the surface temperature.
     */
    public DataValue getTemperatureSurface() {
        return temperatureSurface;
    }

    /**
     * Retrieves the minimum temperature.
     *
     * @return the minimum temperature.
     */
    public DataValue getTemperatureMin() {
        return temperatureMin;
    }

    /**
     * Retrieves the maximum temperature.
     *
     * @return the maximum temperature.
     */
    public DataValue getTemperatureMax() {
        return temperatureMax;
    }

    /**
     * Retrieves the altimeter.
     *
     * @return the altimeter.
     */
    public DataValue getAltimeter() {
        return altimeter;
    }

    /**
     * Sets the valid begin time.
     *
     * @param validBegin The time that matches the valid begin.
     */
    @Deprecated
    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    /**
     * Sets the valid end time.
     *
     * @param validEnd The time that matches the valid end.
     */
    @Deprecated
    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    /**
     * Sets the change indicator time.
     *
     * @param changeIndicatorTime The time that matches the change indicator.
     */
    @Deprecated
    public void setChangeIndicatorTime(String changeIndicatorTime) {
        this.changeIndicatorTime = changeIndicatorTime;
    }

    /**
     * Sets the change indicator probability.
     *
     * @param changeIndicatorProbability The value that matches the probability of the change indicator.
     */
    @Deprecated
    public void setChangeIndicatorProbability(DataValue changeIndicatorProbability) {
        // The probability is kept apart from the change indicator value. Setting PROB as the
        // indicator does not fill this in, and setting this does not change the indicator.
        this.changeIndicatorProbability = changeIndicatorProbability;
    }

    /**
     * Sets the undecoded text.
     *
     * @param undecodedRawText The text that matches the undecoded text.
     */
    @Deprecated
    public void setUndecodedRawText(String undecodedRawText) {
        this.undecodedRawText = undecodedRawText;
    }

    /**
     * Sets the weather encoded.
     *
     * @param weatherEncoded The text that matches the weather encoded.
     */
    @Deprecated
    public void setWeatherEncoded(String weatherEncoded) {
        this.weatherEncoded = weatherEncoded;
    }

    /**
     * Sets the weather decoded.
     *
     * @param weatherDecoded The text that matches the weather decoded.
     */
    @Deprecated
    public void setWeatherDecoded(String weatherDecoded) {
        this.weatherDecoded = weatherDecoded;
    }

    /**
     * Sets the change indicator value.
     *
     * @param changeIndicatorValue The value that matches the change indicator value.
     */
    @Deprecated
    public void setChangeIndicatorValue(ChangeIndicator changeIndicatorValue) {
        this.changeIndicatorValue = changeIndicatorValue;
    }

    /**
     * Sets the wind speed.
     *
     * @param windSpeed The value that matches the wind speed.
     */
    @Deprecated
    public void setWindSpeed(DataValue windSpeed) {
        this.windSpeed = windSpeed;
    }

    /**
     * Sets the wind direction.
     *
     * @param windDirection The value that matches the wind direction.
     */
    @Deprecated
    public void setWindDirection(DataValue windDirection) {
        this.windDirection = windDirection;
    }

    /**
     * Sets the wind gust.
     *
     * @param windGust The float that matches the wind gust.
     */
    @Deprecated
    public void setWindGust(float windGust) {
        this.windGust = windGust;
    }

    /**
     * Sets the wind shear.
     *
     * @param windShear The value that matches the wind shear.
     */
    @Deprecated
    public void setWindShear(DataValue windShear) {
        this.windShear = windShear;
    }

    /**
     * Sets the wind shear height.
     *
     * @param windShearHeight The value that matches the wind shear height.
     */
    @Deprecated
    public void setWindShearHeight(DataValue windShearHeight) {
        this.windShearHeight = windShearHeight;
    }

    /**
     * Sets the wind shear direction.
     *
     * @param windShearDirection The value that matches the wind shear direction.
     */
    @Deprecated
    public void setWindShearDirection(DataValue windShearDirection) {
        this.windShearDirection = windShearDirection;
    }

    /**
     * Sets the visibility.
     *
     * @param visibility The value that matches the visibility.
     */
    @Deprecated
    public void setVisibility(DataValue visibility) {
        this.visibility = visibility;
    }

    /**
     * Sets the temperature time.
     *
     * @param temperatureTime The time that matches the temperature.
     */
    @Deprecated
    public void setTemperatureTime(String temperatureTime) {
        this.temperatureTime = temperatureTime;
    }

    /**
     * Sets the surface temperature.
     *
     * @param temperatureSurface The value that matches the surface temperature.
     */
    @Deprecated
    public void setTemperatureSurface(DataValue temperatureSurface) {
        this.temperatureSurface = temperatureSurface;
    }

    /**
     * Sets the minimum temperature.
     *
     * @param temperatureMin The value that matches the minimum temperature.
     */
    @Deprecated
    public void setTemperatureMin(DataValue temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    /**
     * Sets the maximum temperature.
     *
     * @param temperatureMax The value that matches the maximum temperature.
     */
    @Deprecated
    public void setTemperatureMax(DataValue temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    /**
     * Sets the altimeter.
     *
     * @param altimeter The value that matches the altimeter.
     */
    @Deprecated
    public void setAltimeter(DataValue altimeter) {
        this.altimeter = altimeter;
    }

    /**
     * Adds a TAF sky condition into this TAF Forecast.
     *
     * @param skyCondition The new sky condition inside this TAF Forecast.
     */
    @Deprecated
    public void addSkyCondition(TAFSkyCondition skyCondition) {
        // The same object added twice is kept twice and appears twice in getSkyConditions.
        skyConditions.add(skyCondition);
    }

    /**
     * Removes a TAF sky condition from this TAF Forecast.
     *
     * @param skyCondition The sky condition inside this TAF Forecast that should be removed.
     */
    @Deprecated
    public void removeSkyCondition(TAFSkyCondition skyCondition) {
        // Removes only the first element equal to the argument by equals, and does nothing if none
        // matches. An object added twice needs two calls.
        skyConditions.remove(skyCondition);
    }

    /**
     * Removes all sky conditions.
     */
    @Deprecated
    public void removeAllSkyConditions() {
        skyConditions.clear();
    }

    /**
     * Adds a TAF turbulence condition into this TAF Forecast.
     *
     * @param turbulenceCondition The new turbulence condition inside this TAF Forecast.
     */
    @Deprecated
    public void addTurbulenceCondition(TAFTurbulenceCondition turbulenceCondition) {
        // Duplicates are kept, as with sky conditions.
        turbulenceConditions.add(turbulenceCondition);
    }

    /**
     * Removes a TAF turbulence condition from this TAF Forecast.
     *
     * @param turbulenceCondition The turbulence condition inside this TAF Forecast that should be removed.
     */
    @Deprecated
    public void removeTurbulenceCondition(TAFTurbulenceCondition turbulenceCondition) {
        // Removes only the first equal element; it does nothing when there is no match.
        turbulenceConditions.remove(turbulenceCondition);
    }

    /**
     * Removes all turbulence conditions.
     */
    @Deprecated
    public void removeAllTurbulenceConditions() {
        turbulenceConditions.clear();
    }

    /**
     * Adds a TAF icing condition into this TAF Forecast.
     *
     * @param icingCondition The new icing condition inside this TAF Forecast.
     */
    @Deprecated
    public void addIcingCondition(TAFIcingCondition icingCondition) {
        // Duplicates are kept, as with sky conditions.
        icingConditions.add(icingCondition);
    }

    /**
     * Removes a TAF icing condition from this TAF Forecast.
     *
     * @param icingCondition The icing condition inside this TAF Forecast that should be removed.
     */
    @Deprecated
    public void removeIcingCondition(TAFIcingCondition icingCondition) {
        // Removes only the first equal element; it does nothing when there is no match.
        icingConditions.remove(icingCondition);
    }

    /**
     * Removes all icing conditions.
     */
    @Deprecated
    public void removeAllIcingConditions() {
        icingConditions.clear();
    }
}
