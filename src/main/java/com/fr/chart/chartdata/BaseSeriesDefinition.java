package com.fr.chart.chartdata;

/**
 * A series of cell data: its name and its values (formulas or cells).
 */
public interface BaseSeriesDefinition {

    /**
     * Name and values are returned as defined: formulas or cells.
     */
    Object getSeriesName();

    Object getValue();
}
