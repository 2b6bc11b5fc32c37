/*
 * Turns a StormVector's geometry into Google Maps options objects for drawing it: a centred marker
 * at the start point, an arrow polyline, a translucent cone polygon and a V-shaped cone border.
 * Callers add these options to a map themselves; the class keeps only the vector and a scale that
 * sets line widths. It also names the sixteen-point compass direction opposite the vector's
 * heading.
 */
package com.bradanor.velocityweather.Map.StormVectors;

import android.graphics.Color;

import com.bradanor.velocityweather.Core.StormVector;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

@Deprecated
public final class StormVectorModel {
    protected StormVector stormVector;
    /**
     * Multiplier for line widths; each line this class builds is 2 × scale pixels wide.
     */
    private float scale;

    public StormVectorModel(StormVector vector, float scale) {
        this.stormVector = vector;
        this.scale = scale;
    }

    protected MarkerOptions createMarkerOptions() {
        return new MarkerOptions().position(this.stormVector.fromPoint)
                .visible(true)
                .anchor(.5f, .5f);
    }

    /**
     * Traces the vector's arrow points in order, in the colour of the vector's type.
     */
    protected PolylineOptions createArrowOptions(float zIndex) {
        PolylineOptions options = new PolylineOptions()
                .color(this.getColor())
                .width(2 * this.scale)
                .zIndex(zIndex);



        for (LatLng p : this.stormVector.arrowPoints) {
            options.add(p);
        }

        return options;
    }

    /**
     * Fill and stroke are both black at alpha 50 of 255, so the cone shades the map; z-index 1000
     * draws it above lower layers.
     */
    protected PolygonOptions createConePolygoneOptions() {
        PolygonOptions options = new PolygonOptions()
                .zIndex(1000.0F)
                .fillColor(Color.argb(50, 0, 0, 0))
                .strokeColor(Color.argb(50, 0, 0, 0))
                .strokeWidth(2 * this.scale)
                .addAll(this.stormVector.polygonPoints);

        return options;
    }

    /**
     * Draws two edges that meet at the vector's start point, running from the left cone point to
     * the start and on to the right cone point.
     */
    protected PolylineOptions createConeBorderOptions() {
        return new PolylineOptions()
                .color(this.stormVector.getType().getColor())
                .width(2 * this.scale)
                .zIndex(1000.0F)
                .add(this.stormVector.leftConePoint)
                .add(this.stormVector.fromPoint)
                .add(this.stormVector.rightConePoint);
    }

    public StormVector getStormVector() {
        return stormVector;
    }

    /**
     * Falls back to transparent when the vector or its type is missing.
     */
    public int getColor() {
        if (this.stormVector != null && this.stormVector.getType() != null)
            return this.stormVector.getType().getColor();
        else
            return Color.TRANSPARENT;
    }

    public String windDirectionDescription() {
        //Angle division into 22.5 deg segments to suit NOAA cardinal directions (N, NNE, NE ...)
        String direction;

        // Convert to meteorological angle (direction wind comes from)
        double bearing = this.stormVector.getHeading().getSourceValue();
        // Adding 180 flips the heading to the opposite direction, and the int cast drops the
        // fraction before the modulo. Example: a heading of 200.6 gives 380.6, then 380 % 360 =
        // 20, which falls in NNE. A negative result, such as from a heading of −200, stays below
        // 11.25 and reads N.
        double meteorological = 180f + bearing;
        meteorological = (int) meteorological % 360;

        // Each sector spans 22.5 degrees centred on its point, so 90 lands in E because it lies
        // between 78.75 and 101.25.
        if (meteorological < 11.25)
            direction = "N";
        else if (meteorological < 33.75)
            direction = "NNE";
        else if (meteorological < 56.25)
            direction = "NE";
        else if (meteorological < 78.75)
            direction = "ENE";
        else if (meteorological < 101.25)
            direction = "E";
        else if (meteorological < 123.75)
            direction = "ESE";
        else if (meteorological < 146.25)
            direction = "SE";
        else if (meteorological < 168.75)
            direction = "SSE";
        else if (meteorological < 191.25)
            direction = "S";
        else if (meteorological < 213.75)
            direction = "SSW";
        else if (meteorological < 236.25)
            direction = "SW";
        else if (meteorological < 258.75)
            direction = "WSW";
        else if (meteorological < 281.25)
            direction = "W";
        else if (meteorological < 303.75)
            direction = "WNW";
        else if (meteorological < 326.25)
            direction = "NW";
        else if (meteorological < 348.74)
            direction = "NNW";
        else
            direction = "N";

        return direction;
    }
}
