/*
 * A mutable pair of doubles with no check that max is at least min. MaxAndMinDisplay starts one
 * inverted, with max -Double.MAX_VALUE and min Double.MAX_VALUE.
 */
package com.fr.plugin.chart.bubble.utils;

/**
 * A range of values: its largest and smallest.
 */
public class MaxAndMin {

    private double max;
    private double min;

    public MaxAndMin(double max, double min) {
        this.max = max;
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }
}
