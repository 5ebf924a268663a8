package com.fr.plugin.chart;

import com.fr.plugin.chart.structure.VanChartStructureDataPoint;
import com.fr.plugin.chart.attr.plot.VanChartPlot;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.multilayer.VanChartMultiPieDataPoint;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.pie.VanChartPieDataPoint;

public abstract class PiePlot4VanChart extends VanChartPlot {

    protected void addSeries2PlotGlyph(VanChartPlotGlyph arg0, ChartData arg1) {
        
    }

    public void dealLegendItemAndColor(VanChartPlotGlyph arg) {
        
    }




    public void setDataSeriesAttr(VanChartDataSeries arg0, VanChartPlotGlyph arg1) {
        
    }

    protected java.util.Map<String, java.awt.Color> seriesColorMap = new java.util.HashMap<String, java.awt.Color>();




    public void setSupportRotation(boolean arg) {
        
    }




    /**
     * @return a new, empty data point of this kind of pie
     */
    @Override
    protected abstract com.fr.plugin.chart.pie.VanChartPieDataPoint createDataPoint();
}
