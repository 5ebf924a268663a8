package com.fr.plugin.chart.line;

public class LineIndependentVanChart {
    public enum LineVanChartTypes {
    }

    public Object getPlot() {
        return null;
    }
}
