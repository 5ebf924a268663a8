package com.fr.plugin.chart.area;

import com.fr.plugin.chart.glyph.VanChartRectanglePlotGlyph;

/**
 * The glyph of a VanChart area plot: each series is an area over the categories of the x axis;
 * the browser draws it from the JSON of type "area".
 */
public class VanChartAreaPlotGlyph extends VanChartRectanglePlotGlyph {

    @Override
    public String getChartType() {
        // The browser chooses its drawing by this name, so area charts depend on the value "area".
        return "area";
    }
}
