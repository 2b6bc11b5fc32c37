package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * This class hold information about a Tropical Cone object.
 */
public class TropicalCone {
    /**
     * The name is set only by the constructor and has no setter. Every other scalar field is null
     * until its setter runs.
     */
    private String name;
    private String source;
    private String type;
    private DataValue speed;
    private DataValue direction;
    private DataValue pressure;
    /**
     * Both lists start empty rather than null and keep insertion order; duplicates are allowed.
     */
    private List<TropicalPoint> points = new ArrayList<>();
    private List<LatLng> polygonPoints = new ArrayList<>();

    /**
     * Constructs an empty TropicalCone object.
     *
     * @param name The name of the storm associated with this cone.
     */
    public TropicalCone(String name) {
        this.name = name;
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
     * Retrieves the source.
     *
     * @return the source.
     */
    public String getSource() {
        return source;
    }

    /**
     * Sets the source.
     *
     * @param source The name that matches the source.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Retrieves the type.
     *
     * @return the type.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type.
     *
     * @param type The name that matches the type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Retrieves the speed.
     *
     * @return the speed.
     */
    public DataValue getSpeed() {
        return speed;
    }

    /**
     * Sets the speed.
     *
     * @param speed The value that matches the speed.
     */
    public void setSpeed(DataValue speed) {
        this.speed = speed;
    }

    /**
     * Retrieves the direction.
     *
     * @return the direction.
     */
    public DataValue getDirection() {
        return direction;
    }

    /**
     * Sets the direction.
     *
     * @param direction The value that matches the direction.
     */
    @Deprecated
    public void setDirection(DataValue direction) {
        this.direction = direction;
    }

    /**
     * Retrieves the pressure.
     *
     * @return the pressure.
     */
    public DataValue getPressure() {
        return pressure;
    }

    /**
     * Sets the pressure.
     *
     * @param pressure The value that matches the pressure.
     */
    @Deprecated
    public void setPressure(DataValue pressure) {
        this.pressure = pressure;
    }

    /**
     * Adds a point into this Tropical Cone.
     *
     * @param point The point to add.
     */
    @Deprecated
    public void addPoint(TropicalPoint point) {
        points.add(point);
    }

    /**
     * Removes a point from this Tropical Cone.
     *
     * @param point The point to remove.
     */
    @Deprecated
    public void removePoints(TropicalPoint point) {
        // Removes only the first point equal to the argument by equals; it does nothing if none
        // matches.
        points.remove(point);
    }

    /**
     * Removes all points from this Tropical Cone.
     */
    @Deprecated
    public void removeAllPoints() {
        points.clear();
    }

    /**
     * Retrieves a list of the points inside this Tropical Cone.
     *
     * @return a list of points.
     */
    public List<TropicalPoint> getPoints() {
        // Returns the live list, not a copy as the TAFForecast getters do. Adding or removing
        // through it changes this cone directly and bypasses addPoint and removePoints.
        return points;
    }

    /**
     * Adds a polygon point into this Tropical Cone.
     *
     * @param polygonPoint The point to add.
     */
    @Deprecated
    public void addPolygonPoint(LatLng polygonPoint) {
        polygonPoints.add(polygonPoint);
    }

    /**
     * Removes a polygon point from this Tropical Cone.
     *
     * @param polygonPoint The point to remove.
     */
    @Deprecated
    public void removePolygonPoints(LatLng polygonPoint) {
        // LatLng compares by latitude and longitude, so a different instance with the same
        // coordinates matches. Only the first match is removed.
        polygonPoints.remove(polygonPoint);
    }

    /**
     * Removes all polygon points from this Tropical Cone.
     */
    @Deprecated
    public void removeAllPolygonPoints() {
        polygonPoints.clear();
    }

    /**
     * Retrieves a list of the polygon points inside this Tropical Cone.
     *
     * @return a list of polygon points.
     */
    public List<LatLng> getPolygonPoints() {
        // Returns the live list, so changes made through it alter this cone's polygon.
        return polygonPoints;
    }
}
