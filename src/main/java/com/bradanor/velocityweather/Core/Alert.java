package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A watch, warning or advisory: its type (e.g. "Tornado Warning"), validity, text, and for
 * region requests the area it covers with its display colour.
 */
public class Alert {
    String type;
    String text;
    Date validEnd;
    int color;
    List<LatLng> coordinates = new ArrayList<>();

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public Date getValidEnd() {
        return validEnd;
    }

    /**
     * ARGB colour of the alert type.
     */
    public int getColor() {
        return color;
    }

    /**
     * The polygon of the alert area (empty when the answer carried none).
     */
    public List<LatLng> getCoordinates() {
        return new ArrayList<>(coordinates);
    }
}
