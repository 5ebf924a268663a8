package com.fr.plugin.chart.map.combine;

import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;

import java.awt.Color;

/**
 * The glyph of the points (bubbles or markers) drawn over a map.
 */
public interface VanChartCombineMapPlotGlyphInterface {

    /**
     * This takes a series into the glyph that draws the map's points.
     */
    void addSeries(VanChartDataSeries series);

    /**
     * colors are the colours the legend icon of the series may be drawn with.
     */
    LineMarkerIcon getLegendMarkerIcon(VanChartDataSeries series, Color[] colors);

    /**
     * Places the marker and label of the point at (x, y) on the map.
     */
    void dealMarkerAndLabel(VanChartDataSeries series, VanChartDataPoint point, float x, float y, int index, Color color);
}
