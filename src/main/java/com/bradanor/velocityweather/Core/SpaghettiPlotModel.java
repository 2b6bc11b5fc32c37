/*
 * Holds one named, colored track as an ordered list of timed map points, handed out either as
 * points or as bare coordinates for drawing. Points are added and removed in place, and each
 * reader gets a fresh list.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SpaghettiPlotModel {

    public final String name;
    public final int color;

    private List<SpaghettiPlotPoint> points = new ArrayList<>();

    public SpaghettiPlotModel(String name, int color) {
        this.name = name;
        this.color = color;
    }

    /**
     * Name followed by the first point's coordinate text; throws IndexOutOfBoundsException when
     * there are no points.
     */
    public String getCode() {
        return name + points.get(0).coordinate.toString();
    }

    /**
     * Returns a copy, so callers cannot change the model's list.
     */
    public List<SpaghettiPlotPoint> getPoints() {
        return new ArrayList<>(points);
    }

    /**
     * Coordinates in insertion order.
     */
    public List<LatLng> getLatLngPoints() {
        List<LatLng> latLngList = new ArrayList<>();
        for (SpaghettiPlotPoint point : points) {
            latLngList.add(point.coordinate);
        }
        return latLngList;
    }

    @Deprecated
    public void addPoint(SpaghettiPlotPoint point) {
        points.add(point);
    }

    @Deprecated
    public void removePoint(SpaghettiPlotPoint point) {
        points.remove(point);
    }

    @Deprecated
    public void removeAllPoints() {
        points.clear();
    }
}
