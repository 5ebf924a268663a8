package com.fr.plugin.chart.range;

/**
 * A plot glyph whose values a range legend spans.
 */
public interface PlotGlyphWithRangeLegendProvider {

    /**
     * @return the smallest and the largest value of the plot, widening the given bounds
     */
    double[] getRangeMinAndMaxValue(double min, double max);
}
