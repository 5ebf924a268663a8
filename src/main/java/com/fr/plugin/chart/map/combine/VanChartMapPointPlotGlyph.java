package com.fr.plugin.chart.map.combine;

import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;

/**
 * The glyph of the points of a map's point layer: each point a round marker in its colour.
 */
public abstract class VanChartMapPointPlotGlyph extends VanChartPlotGlyph implements VanChartCombineMapPlotGlyphInterface {


    @Override
    public void dealMarkerAndLabel(com.fr.plugin.chart.glyph.VanChartDataSeries series, com.fr.plugin.chart.glyph.VanChartDataPoint point, float x, float y, int index, java.awt.Color color) {
        com.fr.chart.chartglyph.MarkerGlyph glyph = new com.fr.chart.chartglyph.MarkerGlyph();
        com.fr.chart.chartglyph.Marker marker = com.fr.chart.chartglyph.MarkerFactory.createMarker(com.fr.plugin.chart.marker.type.MarkerType.MARKER_CIRCLE.getType());
        marker.setBackground(com.fr.base.background.ColorBackground.getInstance(color));
        glyph.setMarker(marker);
        // The marker's size is its radius: the glyph's square is centred on (x, y).
        glyph.setShape(new java.awt.geom.Rectangle2D.Double(x - marker.getSize(), y - marker.getSize(), 2 * marker.getSize(), 2 * marker.getSize()));
        point.setDefaultColor(color);
        point.setDrawImpl(glyph);
        dealDataPointLabel(point, index);
    }

    @Override
    public com.fr.chart.chartglyph.LineMarkerIcon getLegendMarkerIcon(com.fr.plugin.chart.glyph.VanChartDataSeries series, java.awt.Color[] colors) {
        return super.getLegendMarkerIcon(series, colors);
    }

    /**
     * Adds a series of the map's point layer.
     */
    @Override
    public void addSeries(VanChartDataSeries series) {
        super.addSeries(series);
    }
}
