/*
 * Declares no methods, so a plot implementing it only marks itself by type.
 */
package com.fr.plugin.chart.attr.plot;

public interface VanChartLabelPositionPlot {
}
