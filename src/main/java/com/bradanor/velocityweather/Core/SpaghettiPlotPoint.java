/*
 * Pairs a map coordinate with a time and formats that time as short US-English text.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SpaghettiPlotPoint {

    public final LatLng coordinate;
    public final Date time;

    public SpaghettiPlotPoint(LatLng coordinate, Date time) {
        this.coordinate = coordinate;
        this.time = time;
    }

    public String getStringDate() {
        // Creates a new formatter per call because SimpleDateFormat is not thread-safe; output
        // looks like "Mon 3:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("E h:mm aa", Locale.US);
        return sdf.format(time);
    }

    public String getExtendedStringDate() {
        // Adds the abbreviated month and a two-digit day after the weekday.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd h:mm aa", Locale.US);
        return sdf.format(time);
    }
}
