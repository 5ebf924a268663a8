package com.fr.plugin.chart.map.combine;

import com.fr.plugin.chart.glyph.VanChartDataPoint;

import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import java.awt.Color;

public class VanChartCombineMapPlotGlyphInterface {

    public void addSeries(VanChartDataSeries arg) {
        
    }

    public LineMarkerIcon getLegendMarkerIcon(VanChartDataSeries arg0, Color[] arg1) {
        return null;
    }

    public void dealMarkerAndLabel(VanChartDataSeries arg0, VanChartDataPoint arg1, float arg2, float arg3, int arg4, Object arg5) {
        
    }
}
