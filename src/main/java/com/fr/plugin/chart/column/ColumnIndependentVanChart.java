package com.fr.plugin.chart.column;

public class ColumnIndependentVanChart {
    public enum ColumnVanChartTypes {
    }

    public Object getPlot() {
        return null;
    }
}
