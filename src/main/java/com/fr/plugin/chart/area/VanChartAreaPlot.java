package com.fr.plugin.chart.area;

import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartattr.Plot;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.plugin.chart.attr.plot.VanChartRectanglePlot;

/**
 * The area plot of VanCharts, a part of combined charts. This tree holds no glyph (nor sample data)
 * of it, so it draws nothing of its own.
 */
public class VanChartAreaPlot extends VanChartRectanglePlot {

    public static final String VAN_CHART_AREA_PLOT_ID = "VanChartAreaPlot";

    @Override
    public ChartData defaultChartData() {
        return null;
    }

    @Override
    public boolean matchPlotType(Plot plot) {
        return plot instanceof VanChartAreaPlot;
    }

    @Override
    public String getPlotID() {
        return VAN_CHART_AREA_PLOT_ID;
    }

    @Override
    public PlotGlyph createPlotGlyph(ChartData data) {
        return null;
    }
}
