package com.fr.base.chart.chartdata;

/**
 * Parameters of a chart image request; carries nothing the glyphs read yet.
 */
public class ChartDataParam {
}
