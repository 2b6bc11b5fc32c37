package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A storm cell's motion: where it is, where it heads and how fast. The geometry to draw is
 * computed from these: the arrow to the position after {@link #LEAD_TIME_MINUTES} and the cone of
 * ±{@link #CONE_HALF_ANGLE} degrees around the heading up to the same distance.
 */
public class StormVector {
    public static final int LEAD_TIME_MINUTES = 60;
    public static final double CONE_HALF_ANGLE = 20.0;
    private static final double EARTH_RADIUS = 6371008.8;
    private static final double ARC_STEP = 5.0;

    public enum StormVectorType {
        TORNADO("tornado", 0xFFFF0000),
        HAIL("hail", 0xFF00B4FF),
        SEVERE("severe", 0xFFFF8C00),
        STORM("storm", 0xFFFFD700);

        private final String code;
        private final int color;

        StormVectorType(String code, int color) {
            this.code = code;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public static StormVectorType fromCode(String code) {
            for (StormVectorType type : values()) {
                if (type.code.equalsIgnoreCase(code)) {
                    return type;
                }
            }
            return STORM;
        }
    }

    public final LatLng fromPoint;
    public final LatLng toPoint;
    public final LatLng leftConePoint;
    public final LatLng rightConePoint;
    /** Shaft and head of the arrow, as one polyline. */
    public final List<LatLng> arrowPoints;
    /** The cone: the start point, then the arc from the left edge to the right edge. */
    public final List<LatLng> polygonPoints;

    private final String id;
    private final StormVectorType type;
    private final DataValue heading;
    private final DataValue speed;
    private final LatLngBounds bounds;

    /**
     * @param heading direction of motion, degrees clockwise from north
     * @param speed   speed of motion (any speed unit)
     */
    public StormVector(String id, StormVectorType type, LatLng fromPoint, DataValue heading, DataValue speed) {
        this.id = id;
        this.type = type;
        this.fromPoint = fromPoint;
        this.heading = heading;
        this.speed = speed;

        double bearing = heading.getValue(Units.Degree);
        double distance = Math.max(0, speed.getValue(Units.MeterPerSecond)) * LEAD_TIME_MINUTES * 60;

        toPoint = destination(fromPoint, bearing, distance);
        leftConePoint = destination(fromPoint, bearing - CONE_HALF_ANGLE, distance);
        rightConePoint = destination(fromPoint, bearing + CONE_HALF_ANGLE, distance);

        List<LatLng> arrow = new ArrayList<>();
        double headLength = distance * 0.15;
        arrow.add(fromPoint);
        arrow.add(toPoint);
        arrow.add(destination(toPoint, bearing + 180 - 25, headLength));
        arrow.add(toPoint);
        arrow.add(destination(toPoint, bearing + 180 + 25, headLength));
        arrowPoints = Collections.unmodifiableList(arrow);

        List<LatLng> polygon = new ArrayList<>();
        polygon.add(fromPoint);
        for (double angle = -CONE_HALF_ANGLE; angle < CONE_HALF_ANGLE; angle += ARC_STEP) {
            polygon.add(destination(fromPoint, bearing + angle, distance));
        }
        polygon.add(rightConePoint);
        polygonPoints = Collections.unmodifiableList(polygon);

        double south = fromPoint.latitude, north = fromPoint.latitude;
        double west = fromPoint.longitude, east = fromPoint.longitude;
        for (LatLng p : polygon) {
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
        }
        bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    public String getId() {
        return id;
    }

    public StormVectorType getType() {
        return type;
    }

    public DataValue getHeading() {
        return heading;
    }

    public DataValue getSpeed() {
        return speed;
    }

    /**
     * The box around the arrow and the cone.
     */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * The point at the given distance (m) and bearing (degrees) from start, on a sphere.
     */
    static LatLng destination(LatLng start, double bearingDegrees, double distance) {
        double angular = distance / EARTH_RADIUS;
        double bearing = Math.toRadians(bearingDegrees);
        double lat1 = Math.toRadians(start.latitude);
        double lon1 = Math.toRadians(start.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angular) + Math.cos(lat1) * Math.sin(angular) * Math.cos(bearing));
        double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(angular) * Math.cos(lat1),
                Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
        double lon = (Math.toDegrees(lon2) + 540) % 360 - 180;
        return new LatLng(Math.toDegrees(lat2), lon);
    }
}
