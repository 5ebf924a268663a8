package com.fr.plugin.chart.multilayer;

public class PointAndAngle {

    public PointAndAngle(VanChartMultiPieDataPoint arg0, double arg1) {
    }
}
