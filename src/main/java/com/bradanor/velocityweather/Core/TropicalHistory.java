package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * This class hold information about a Tropical History object.
 */
public class TropicalHistory {
    private String name;
    /**
     * The list starts empty, keeps insertion order and accepts the same point more than once.
     */
    private List<TropicalPoint> points = new ArrayList<>();

    /**
     * Constructs an empty TropicalHistory object.
     *
     * @param name The name of the storm associated with this history.
     */
    public TropicalHistory(String name) {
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
     * Adds a point into this Tropical History.
     *
     * @param point The point to add.
     */
    public void addPoint(TropicalPoint point) {
        points.add(point);
    }

    /**
     * Removes a point from this Tropical History.
     *
     * @param point The point to remove.
     */
    public void removePoint(TropicalPoint point) {
        // Removes only the first equal point; it does nothing if none matches.
        points.remove(point);
    }

    /**
     * Removes all points from this Tropical History.
     */
    public void removeAllPoints() {
        points.clear();
    }

    /**
     * Retrieves a list of the points inside this Tropical History.
     *
     * @return a list of points.
     */
    public List<TropicalPoint> getPoints() {
        // Returns the live list, not a copy, so adding or removing through it changes this
        // history.
        return points;
    }
}
