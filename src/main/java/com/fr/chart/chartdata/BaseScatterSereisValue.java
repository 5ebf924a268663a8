package com.fr.chart.chartdata;

/**
 * A series of scatter cell data: its name and its x and y values (formulas or cells).
 */
public interface BaseScatterSereisValue {

    /**
     * Name, x and y are returned as defined: formulas or cells.
     */
    Object getScatterSeriesName();

    Object getScatterSeriesX();

    Object getScatterSeriesY();
}
