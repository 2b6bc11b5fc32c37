package com.bradanor.velocityweather.Core;

import java.util.Locale;

/**
 * A measured or forecast value together with the unit it was sent in.
 */
public class DataValue {
    private final double sourceValue;
    private final Units sourceUnits;

    public DataValue(double sourceValue, Units sourceUnits) {
        this.sourceValue = sourceValue;
        this.sourceUnits = sourceUnits;
    }

    /**
     * The value as sent, in the unit it was sent in.
     */
    public double getSourceValue() {
        return sourceValue;
    }

    /**
     * The value converted to the given unit; the value as sent when it cannot be converted.
     */
    public double getValue(Units units) {
        if (sourceUnits != null && sourceUnits.isConvertibleTo(units)) {
            return sourceUnits.convert(sourceValue, units);
        }
        return sourceValue;
    }

    /**
     * Formats the value in the unit of the current measurement system
     * ({@link APIClient#setMeasurementSystem(int)}: 0 metric takes the first unit, otherwise the
     * second), e.g. "21°C", "70°F", "5.4 m/s", "16 km". Temperatures and values of 10 or more are
     * rounded to whole numbers, smaller ones to one decimal.
     */
    public String getDescription(Units metric, Units imperial) {
        Units target = APIClient.getInstance().getMeasurementSystem() == APIClient.MEASUREMENT_SYSTEM_METRIC ? metric : imperial;
        if (target == null || sourceUnits == null || !sourceUnits.isConvertibleTo(target)) {
            target = sourceUnits;
        }
        double value = target == null ? sourceValue : getValue(target);
        String number;
        if ((target != null && target.dimension == Units.Dimension.TEMPERATURE) || Math.abs(value) >= 10) {
            number = String.valueOf(Math.round(value));
        } else {
            number = String.format(Locale.US, "%.1f", value);
            if (number.endsWith(".0")) {
                number = number.substring(0, number.length() - 2);
            }
        }
        if (target == null) {
            return number;
        }
        String symbol = target.getSymbol();
        return symbol.startsWith("°") || symbol.equals("%") ? number + symbol : number + " " + symbol;
    }

    @Override
    public String toString() {
        return sourceValue + " " + (sourceUnits == null ? "" : sourceUnits.getCode());
    }
}
