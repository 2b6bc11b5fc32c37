/*
 * Holds one AIRMET or SIGMET as a hazard type, decoded from a short code, plus the polygon it
 * covers; a new instance starts as OTHER with an empty polygon.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * An AIRMET or SIGMET: the hazard it warns of and the area (polygon) it covers.
 */
public class AirSigMet {
    public enum HazardType {
        MOUNTAIN_OBSCURATION("mtn_obscn"),
        IFR("ifr"),
        TURBULENCE("turb"),
        ICING("ice"),
        CONVECTIVE("convective"),
        ASH("ash"),
        OTHER("other");

        private final String code;

        HazardType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Compares codes without regard to case; an unknown code, and null (equalsIgnoreCase
         * returns false for it), falls back to OTHER, so the result is never null.
         */
        public static HazardType fromCode(String code) {
            for (HazardType type : values()) {
                if (type.code.equalsIgnoreCase(code)) {
                    return type;
                }
            }
            return OTHER;
        }
    }

    HazardType hazardType = HazardType.OTHER;
    List<LatLng> coordinates = new ArrayList<>();

    public HazardType getHazardType() {
        return hazardType;
    }

    public List<LatLng> getCoordinates() {
        // Returns a copy, so changes made by the caller do not reach the stored polygon.
        return new ArrayList<>(coordinates);
    }
}
