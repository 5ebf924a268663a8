package com.fr.plugin.chart.map.combine;

import com.fr.plugin.chart.glyph.VanChartPlotGlyph;

public class VanChartMapScatterPlotGlyph extends VanChartPlotGlyph {

    @Override
    public abstract void layoutAxisGlyph(int resolution) {
        return null;
    }
}
