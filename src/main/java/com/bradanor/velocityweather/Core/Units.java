package com.bradanor.velocityweather.Core;

/**
 * Units of the values the API sends. Each unit belongs to one dimension and converts to that
 * dimension's base unit with base = value * factor + offset (bases: Celsius, metre per second,
 * metre, degree, hectopascal). The code is the unit's name on the wire.
 */
public enum Units {
    Celsius(Dimension.TEMPERATURE, "C", "°C", 1.0, 0.0),
    Fahrenheit(Dimension.TEMPERATURE, "F", "°F", 5.0 / 9.0, -160.0 / 9.0),
    MeterPerSecond(Dimension.SPEED, "m/s", "m/s", 1.0, 0.0),
    KilometerPerHour(Dimension.SPEED, "km/h", "km/h", 1000.0 / 3600.0, 0.0),
    MilePerHour(Dimension.SPEED, "mph", "mph", 0.44704, 0.0),
    Knot(Dimension.SPEED, "kt", "kt", 1852.0 / 3600.0, 0.0),
    Meter(Dimension.LENGTH, "m", "m", 1.0, 0.0),
    Kilometer(Dimension.LENGTH, "km", "km", 1000.0, 0.0),
    Foot(Dimension.LENGTH, "ft", "ft", 0.3048, 0.0),
    Mile(Dimension.LENGTH, "mi", "mi", 1609.344, 0.0),
    NauticalMile(Dimension.LENGTH, "nmi", "nmi", 1852.0, 0.0),
    Degree(Dimension.ANGLE, "deg", "°", 1.0, 0.0),
    Hectopascal(Dimension.PRESSURE, "hPa", "hPa", 1.0, 0.0);

    enum Dimension { TEMPERATURE, SPEED, LENGTH, ANGLE, PRESSURE }

    final Dimension dimension;
    private final String code;
    private final String symbol;
    private final double factor;
    private final double offset;

    Units(Dimension dimension, String code, String symbol, double factor, double offset) {
        this.dimension = dimension;
        this.code = code;
        this.symbol = symbol;
        this.factor = factor;
        this.offset = offset;
    }

    public String getCode() {
        return code;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isConvertibleTo(Units other) {
        return other != null && other.dimension == dimension;
    }

    /**
     * Converts a value in this unit to the given unit of the same dimension.
     */
    public double convert(double value, Units target) {
        if (!isConvertibleTo(target)) {
            throw new IllegalArgumentException(this + " cannot be converted to " + target);
        }
        double base = value * factor + offset;
        return (base - target.offset) / target.factor;
    }

    /**
     * The unit with the given wire code (case-sensitive first, then ignoring case), or null.
     */
    public static Units fromCode(String code) {
        if (code == null) {
            return null;
        }
        for (Units unit : values()) {
            if (unit.code.equals(code)) {
                return unit;
            }
        }
        for (Units unit : values()) {
            if (unit.code.equalsIgnoreCase(code)) {
                return unit;
            }
        }
        return null;
    }
}
