package com.fr.plugin.chart.column;

import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartattr.Plot;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.plugin.chart.attr.plot.VanChartRectanglePlot;

/**
 * The column plot of VanCharts, a part of combined charts. This tree holds no glyph (nor sample data)
 * of it, so it draws nothing of its own.
 */
public class VanChartColumnPlot extends VanChartRectanglePlot {

    public static final String VAN_CHART_COLUMN_PLOT_ID = "VanChartColumnPlot";

    @Override
    public ChartData defaultChartData() {
        return null;
    }

    @Override
    public boolean matchPlotType(Plot plot) {
        return plot instanceof VanChartColumnPlot;
    }

    @Override
    public String getPlotID() {
        return VAN_CHART_COLUMN_PLOT_ID;
    }

    @Override
    public PlotGlyph createPlotGlyph(ChartData data) {
        return null;
    }
}
