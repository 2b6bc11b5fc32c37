package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class hold information about a Tropical Point object.
 */
public class TropicalPoint {
    /**
     * Only the coordinate is set by the constructor. Every other field, including endPoints, is
     * null until its setter runs.
     */
    private String name;
    private LatLng coordinate;
    private Date time;
    private String classificationText;
    private String classificationValue;
    private DataValue windGust;
    private DataValue windMaxSustained;
    private DataValue coneRadius;
    private List<LatLng> endPoints;

    /**
     * Constructs an empty TropicalPoint object.
     *
     * @param coordinate The coordinate where this point is.
     */
    public TropicalPoint(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Retrieves the name.
     *
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param name The name that matches the name.
     */
    @Deprecated
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Retrieves the coordinate.
     *
     * @return the coordinate.
     */
    public LatLng getCoordinate() {
        return coordinate;
    }

    /**
     * Retrieves the time.
     *
     * @return the time.
     */
    public Date getTime() {
        return time;
    }

    /**
     * Sets the time.
     *
     * @param time The value that matches the time.
     */
    @Deprecated
    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Retrieves the classification text.
     *
     * @return the classification text.
     */
    public String getClassificationText() {
        return classificationText;
    }

    /**
     * Sets the classification text.
     *
     * @param classificationText The text that matches the classification text.
     */
    @Deprecated
    public void setClassificationText(String classificationText) {
        this.classificationText = classificationText;
    }

    /**
     * Retrieves the classification value.
     *
     * @return the classification value.
     */
    public String getClassificationValue() {
        return classificationValue;
    }

    /**
     * Sets the classification value.
     *
     * @param classificationValue The text that matches the classification value.
     */
    @Deprecated
    public void setClassificationValue(String classificationValue) {
        this.classificationValue = classificationValue;
    }

    /**
     * Retrieves the wind gust.
     *
     * @return the wind gust.
     */
    public DataValue getWindGust() {
        return windGust;
    }

    /**
     * Sets the wind gust.
     *
     * @param windGust The value that matches the wind gust.
     */
    @Deprecated
    public void setWindGust(DataValue windGust) {
        this.windGust = windGust;
    }

    /**
     * Retrieves the wind max sustained.
     *
     * @return the wind max sustained.
     */
    public DataValue getWindMaxSustained() {
        return windMaxSustained;
    }

    /**
     * Sets the wind max sustained.
     *
     * @param windMaxSustained The value that matches the wind max sustained.
     */
    @Deprecated
    public void setWindMaxSustained(DataValue windMaxSustained) {
        this.windMaxSustained = windMaxSustained;
    }

    /**
     * Retrieves the cone radius.
     *
     * @return the cone radius.
     */
    public DataValue getConeRadius() {
        return coneRadius;
    }

    /**
     * Sets the cone radius.
     *
     * @param coneRadius The value that matches the cone radius.
     */
    @Deprecated
    public void setConeRadius(DataValue coneRadius) {
        this.coneRadius = coneRadius;
    }

    /**
     * Retrieves the end points.
     *
     * @return the end points.
     */
    public List<LatLng> getEndPoints() {
        return endPoints;
    }

    /**
     * Sets the end points.
     *
     * @param endPoints The list that contains the end points.
     */
    @Deprecated
    public void setEndPoints(List<LatLng> endPoints) {
        // The caller's list itself is stored, not copied. Later changes to that list show through
        // getEndPoints, which returns the same reference.
        this.endPoints = endPoints;
    }

    /**
     * Retrieves the time in the following format: E h:mm aa.
     *
     * @return the time.
     */
    public String getStringDate() {
        // Returns null rather than an empty string when no time has been set.
        String strDate = null;
        if (time != null) {
            // A new formatter is built per call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps day and AM/PM names in English on any device locale. The default
            // time zone applies, so one Date prints differently across zones. For example, a
            // Tuesday at 15:05 local time gives "Tue 3:05 PM".
            SimpleDateFormat sdf = new SimpleDateFormat("E h:mm aa", Locale.US);
            strDate = sdf.format(time);
        }

        return strDate;
    }
}
