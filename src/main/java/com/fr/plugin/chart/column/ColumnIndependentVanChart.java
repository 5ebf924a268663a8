package com.fr.plugin.chart.column;

import com.fr.plugin.chart.vanchart.VanChart;
public class ColumnIndependentVanChart extends VanChart {
    public enum ColumnVanChartTypes {
    }

}
