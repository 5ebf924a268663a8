package com.fr.plugin.chart.area;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartattr.AreaPlot;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.plugin.chart.attr.plot.VanChartRectanglePlot;

/**
 * The area plot of VanCharts, alone or a part of combined charts: each series of the
 * (category / series / value) data is an area against the x and y axes.
 */
public class VanChartAreaPlot extends VanChartRectanglePlot {

    public static final String VAN_CHART_AREA_PLOT_ID = "VanChartAreaPlot";

    /**
     * @return the sample data of a new area chart: that of the classic area chart
     */
    @Override
    public ChartData defaultChartData() {
        return AreaPlot.AREACHARTDATA;
    }

    @Override
    public boolean matchPlotType(Plot plot) {
        // Uses instanceof, so subclasses of the area plot also match, unlike the exact-class check
        // in VanChartPlot.
        return plot instanceof VanChartAreaPlot;
    }

    @Override
    public String getPlotID() {
        return VAN_CHART_AREA_PLOT_ID;
    }

    @Override
    public PlotGlyph createPlotGlyph(ChartData data) {
        VanChartAreaPlotGlyph glyph = new VanChartAreaPlotGlyph();
        // The series and plot settings go in first, and the axes are then built from the same
        // data.
        install4PlotGlyph(glyph, data);
        installAxisGlyph(glyph, data);
        return glyph;
    }
}
