package com.fr.plugin.chart.area;

public class AreaIndependentVanChart {
    public enum AreaVanChartTypes {
    }

    public Object getPlot() {
        return null;
    }
}
