package com.fr.plugin.chart.custom;

import com.fr.plugin.chart.glyph.VanChartPlotGlyph;

public class CustomPlotGlyphFactory {

    public static boolean isAddPlotOption4Series(VanChartPlotGlyph arg) {
        return false;
    }

    public static boolean isToCate4Series(VanChartPlotGlyph arg) {
        return false;
    }
}
