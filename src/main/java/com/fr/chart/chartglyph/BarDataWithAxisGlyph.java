package com.fr.chart.chartglyph;

/**
 * Where a bar goes across its category: its index among the bars of the category and the
 * category axis.
 */
public class BarDataWithAxisGlyph {

    /**
     * This is the series index, or 0 when stacked bars share one place.
     */
    protected double barIndex;
    protected AxisGlyph xAxisGlyph;

    public BarDataWithAxisGlyph(double barIndex, AxisGlyph xAxisGlyph) {
        this.barIndex = barIndex;
        this.xAxisGlyph = xAxisGlyph;
    }
}
