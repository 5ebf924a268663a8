package com.fr.plugin.chart.column;

import com.fr.plugin.chart.glyph.VanChartRectanglePlotGlyph;

/**
 * The glyph of a VanChart column plot: its series stand as columns on the categories of the x
 * axis; the browser draws them from the JSON of type "column".
 */
public class VanChartColumnPlotGlyph extends VanChartRectanglePlotGlyph {

    @Override
    public String getChartType() {
        // Must match the chart type name the browser scripts expect.
        return "column";
    }
}
