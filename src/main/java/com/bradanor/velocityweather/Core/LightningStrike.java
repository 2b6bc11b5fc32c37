/*
 * Immutable record of one lightning strike: where and when it struck, and its signed intensity.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * One cloud-to-ground lightning strike; a positive intensity (kA) is a positive strike.
 */
public class LightningStrike {
    private final LatLng coordinate;
    private final Date date;
    private final double intensity;

    /**
     * Stores the values as given; the Date is kept by reference, not copied.
     */
    public LightningStrike(LatLng coordinate, Date date, double intensity) {
        this.coordinate = coordinate;
        this.date = date;
        this.intensity = intensity;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public Date getDate() {
        return date;
    }

    public double getIntensity() {
        return intensity;
    }
}
