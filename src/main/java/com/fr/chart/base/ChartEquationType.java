package com.fr.chart.base;

/**
 * 趋势线的拟合方式. Saved by ordinal, so the order of the constants is fixed.
 */
public enum ChartEquationType {
    /** y = a + b x */
    LINEAR,
    /** y = a0 + a1 x + ... + an x^n */
    POLYNOMIAL,
    /** y = a + b ln x */
    LOG,
    /** y = a e^(b x) */
    EXPONENTIAL,
    /** y = a x^b */
    POWER,
    /** moving average over n points */
    MAVERAGE;

    /**
     * @return the trend line type name of the vancharts options
     */
    public String toVanTrendLineType() {
        switch (this) {
            case LINEAR:
                return "linear";
            case LOG:
                return "logarithmic";
            case EXPONENTIAL:
                return "exponential";
            case POWER:
                return "power";
            case MAVERAGE:
                return "moving_average";
            // Only POLYNOMIAL reaches here, since every other constant has its own case.
            default:
                return "polynomial";
        }
    }

    /**
     * @return the type saved under this ordinal; an unknown ordinal gives POLYNOMIAL, the default
     */
    public static ChartEquationType getEquationByOrdinal(int ordinal) {
        ChartEquationType[] values = values();
        // There are six constants, so ordinals 0 to 5 map back. Reordering the constants would
        // change the type of every saved line.
        if (ordinal < 0 || ordinal >= values.length) {
            return POLYNOMIAL;
        }
        return values[ordinal];
    }
}
