package com.fr.plugin.chart.bubble.attr;

public class MaxAndMinDisplay {

    public Object getSeriesMaxAndMinMap() {
        return null;
    }

    public Object getMaxAndMin() {
        return null;
    }
}
