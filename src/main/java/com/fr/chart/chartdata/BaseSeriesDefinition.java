package com.fr.chart.chartdata;

public interface BaseSeriesDefinition {

    default Object getSeriesName() {
        return null;
    }

    default Object getValue() {
        return null;
    }
}
