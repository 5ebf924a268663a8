package com.fr.plugin.chart.map.combine;

/**
 * The point layer of a map whose points are markers.
 */
public class VanChartMapScatterPlotGlyph extends VanChartMapPointPlotGlyph {
}
