package com.fr.plugin.chart.area;

import com.fr.plugin.chart.vanchart.VanChart;
public class AreaIndependentVanChart extends VanChart {
    public enum AreaVanChartTypes {
    }

}
