package com.fr.plugin.chart.range;

public interface PlotGlyphWithRangeLegendProvider {

    default double[] getRangeMinAndMaxValue(double arg0, double arg1) {
        return null;
    }
}
