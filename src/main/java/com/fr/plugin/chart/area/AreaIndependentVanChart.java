/*
 * A VanChart that adds only one static, non-final chart array, which starts empty.
 */
package com.fr.plugin.chart.area;

import com.fr.plugin.chart.vanchart.VanChart;
public class AreaIndependentVanChart extends VanChart {


    public static com.fr.chart.chartattr.Chart[] AreaVanChartTypes = new com.fr.chart.chartattr.Chart[0];
}
