package com.fr.chart.chartdata;

public interface BaseScatterSereisValue {

    default Object getScatterSeriesName() {
        return null;
    }

    default Object getScatterSeriesX() {
        return null;
    }

    default Object getScatterSeriesY() {
        return null;
    }
}
