package com.fr.plugin.chart.line;

import com.fr.plugin.chart.vanchart.VanChart;
public class LineIndependentVanChart extends VanChart {
    public enum LineVanChartTypes {
    }

}
