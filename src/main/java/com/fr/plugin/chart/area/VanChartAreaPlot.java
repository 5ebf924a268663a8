package com.fr.plugin.chart.area;

import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartattr.Plot;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.plugin.chart.attr.plot.VanChartRectanglePlot;

public class VanChartAreaPlot extends VanChartRectanglePlot {



    @Override
    public ChartData defaultChartData() {
        return null;
    }

    @Override
    public boolean matchPlotType(Plot ob) {
        return false;
    }

    @Override
    public String getPlotID() {
        return null;
    }

    @Override
    public PlotGlyph createPlotGlyph(ChartData data) {
        return null;
    }
}
