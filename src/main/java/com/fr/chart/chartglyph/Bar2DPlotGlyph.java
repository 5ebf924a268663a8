package com.fr.chart.chartglyph;

/**
 * Flat bars; as a small chart on a map area it is drawn at the combined size.
 */
public class Bar2DPlotGlyph extends BarPlotGlyph {

    private static final long serialVersionUID = -4131113226983693451L;

    /**
     * This is 1 until set; the class only stores it and returns it through getCombinedSize.
     */
    private double combinedSize = 1;

    public void setCombinedSize(double combinedSize) {
        this.combinedSize = combinedSize;
    }

    public double getCombinedSize() {
        return combinedSize;
    }

    @Override
    public String getPlotGlyphType() {
        return "Bar2DPlotGlyph";
    }
}
