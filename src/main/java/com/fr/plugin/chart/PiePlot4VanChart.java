package com.fr.plugin.chart;

import com.fr.plugin.chart.attr.plot.VanChartPlot;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;

/**
 * A VanChart plot of pie slices: it has no axes and may let the reader turn the pie.
 */
public abstract class PiePlot4VanChart extends VanChartPlot {

    /**
     * Off by default: a new pie stays fixed until setSupportRotation(true) is called.
     */
    private boolean supportRotation = false;

    /**
     * Ties the series to the glyph it is drawn in.
     */
    public void setDataSeriesAttr(VanChartDataSeries series, VanChartPlotGlyph plotGlyph) {
        // Only the parent glyph is set. The other attributes of the series stay as they are.
        series.setParentGlyph(plotGlyph);
    }

    public boolean isSupportRotation() {
        return supportRotation;
    }

    public void setSupportRotation(boolean supportRotation) {
        this.supportRotation = supportRotation;
    }

    /**
     * @return a new, empty data point of this kind of pie
     */
    @Override
    protected abstract com.fr.plugin.chart.pie.VanChartPieDataPoint createDataPoint();
}
