package com.fr.chart.chartglyph;

import com.fr.stable.StringUtils;

import java.math.BigDecimal;

/**
 * Number helpers of value axes: unit divisors, orders of magnitude and "nice" tick increments.
 */
public class AxisHelper {

    private static final double TEN = 10;
    private static final int DEFAULT_TICK_COUNT = 5;

    private AxisHelper() {
    }

    /**
     * @return the divisor of a display unit (hundred, thousand, ten thousand, million, hundred
     * million), 1 for an unknown or blank unit
     */
    public static double getDivideUnit(String unit) {
        if (StringUtils.isBlank(unit)) {
            return 1;
        }
        String u = unit.trim();
        String lower = u.toLowerCase();
        // Order matters, because "hundred million" also contains "million" and "hundred", so it
        // must be tested before both.
        if (u.equals("亿") || lower.contains("hundred_million") || lower.contains("hundred million")) {
            return 1E8;
        }
        if (u.equals("百万") || lower.contains("million")) {
            return 1E6;
        }
        // "ten thousand" also contains "thousand", so it is tested before the thousand branch.
        if (u.equals("万") || lower.contains("ten_thousand") || lower.contains("ten thousand")) {
            return 1E4;
        }
        if (u.equals("千") || lower.contains("thousand")) {
            return 1E3;
        }
        if (u.equals("百") || lower.contains("hundred")) {
            return 1E2;
        }
        try {
            double d = Double.parseDouble(u);
            // A numeric unit of 0 would divide every value by zero, so it falls back to 1.
            return d == 0 ? 1 : d;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * @return the order of magnitude of the (absolute) value: floor(log10), 0 for zero
     */
    public static double getMoveInt(BigDecimal value) {
        if (value == null || value.signum() == 0) {
            return 0;
        }
        // For example, 2500 gives log10 of about 3.4, which is 3, and 0.05 gives -2.
        return Math.floor(Math.log10(value.abs().doubleValue()));
    }

    /**
     * @return a round tick increment (1, 2 or 5 times a power of ten) giving about five ticks
     * between min and max
     */
    public static BigDecimal calculateIncrement(double min, double max) {
        double range = Math.abs(max - min);
        if (range == 0 || Double.isNaN(range) || Double.isInfinite(range)) {
            // A zero or non-finite range falls back to |max|, or to 1, so that log10 below gets a
            // positive argument.
            range = Math.abs(max) > 0 ? Math.abs(max) : 1;
        }
        double raw = range / DEFAULT_TICK_COUNT;
        double magnitude = Math.pow(TEN, Math.floor(Math.log10(raw)));
        // For example, range 37 gives raw 7.4, magnitude 1 and fraction 7.4, so the increment is
        // 10; range 0.8 gives raw 0.16 and fraction 1.6, so the increment is 0.2.
        double fraction = raw / magnitude;
        double nice;
        if (fraction <= 1) {
            nice = 1;
        } else if (fraction <= 2) {
            nice = 2;
        } else if (fraction <= 5) {
            nice = 5;
        } else {
            nice = 10;
        }
        // Going through Double.toString keeps 0.1 as the decimal "0.1" rather than its binary
        // expansion.
        return new BigDecimal(Double.toString(nice)).multiply(new BigDecimal(Double.toString(magnitude))).stripTrailingZeros();
    }
}
