package com.fr.plugin.chart.map.combine;

import com.fr.plugin.chart.glyph.VanChartPlotGlyph;

public class VanChartMapBubblePlotGlyph extends VanChartPlotGlyph {


    @Override
    public void layoutDataSeriesGlyph(int resolution) {
        
    }

    @Override
    public void layoutAxisGlyph(int resolution) {
        
    }
}
