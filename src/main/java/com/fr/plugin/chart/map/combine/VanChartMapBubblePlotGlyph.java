package com.fr.plugin.chart.map.combine;

/**
 * The point layer of a map whose points are bubbles.
 */
public class VanChartMapBubblePlotGlyph extends VanChartMapPointPlotGlyph {
}
