package com.fr.plugin.chart.column;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.plugin.chart.attr.plot.VanChartRectanglePlot;

/**
 * The column plot of VanCharts, alone or a part of combined charts: each series of the
 * (category / series / value) data is a row of columns against the x and y axes.
 */
public class VanChartColumnPlot extends VanChartRectanglePlot {

    /**
     * The ID that getPlotID returns for every column plot.
     */
    public static final String VAN_CHART_COLUMN_PLOT_ID = "VanChartColumnPlot";

    /**
     * @return the sample data of a new column chart: that of the classic column chart
     */
    @Override
    public ChartData defaultChartData() {
        // Uses the classic category, series and 2D bar sample values, so a new chart has something
        // to draw.
        return new NormalChartData(ChartUtils.CATEGORY_STRING, ChartUtils.MORE_SERIES, Bar2DPlot.BAR_2D_VALUES);
    }

    @Override
    public boolean matchPlotType(Plot plot) {
        // Uses instanceof, so subclasses of VanChartColumnPlot match as well.
        return plot instanceof VanChartColumnPlot;
    }

    @Override
    public String getPlotID() {
        return VAN_CHART_COLUMN_PLOT_ID;
    }

    @Override
    public PlotGlyph createPlotGlyph(ChartData data) {
        // Plot attributes are installed on the glyph first, then its axes.
        VanChartColumnPlotGlyph glyph = new VanChartColumnPlotGlyph();
        install4PlotGlyph(glyph, data);
        installAxisGlyph(glyph, data);
        return glyph;
    }
}
