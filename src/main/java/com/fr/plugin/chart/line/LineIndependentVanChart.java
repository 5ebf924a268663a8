/*
 * A VanChart with a static array of line chart types that starts empty.
 */
package com.fr.plugin.chart.line;

import com.fr.plugin.chart.vanchart.VanChart;
public class LineIndependentVanChart extends VanChart {


    public static com.fr.chart.chartattr.Chart[] LineVanChartTypes = new com.fr.chart.chartattr.Chart[0];
}
