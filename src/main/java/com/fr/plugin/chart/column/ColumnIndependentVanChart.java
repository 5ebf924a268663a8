/*
 * A VanChart subclass with a public static array, ColumnVanChartTypes, that starts empty.
 */
package com.fr.plugin.chart.column;

import com.fr.plugin.chart.vanchart.VanChart;
public class ColumnIndependentVanChart extends VanChart {


    public static com.fr.chart.chartattr.Chart[] ColumnVanChartTypes = new com.fr.chart.chartattr.Chart[0];
}
