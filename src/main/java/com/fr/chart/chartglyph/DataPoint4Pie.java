package com.fr.chart.chartglyph;

/**
 * A slice of a pie: a data point whose shape is the slice's arc.
 */
public class DataPoint4Pie extends DataPoint {

    private static final long serialVersionUID = -1869163722745981375L;

    @Override
    public String getType() {
        // This is a fixed type name that matches the simple class name.
        return "DataPoint4Pie";
    }
}
