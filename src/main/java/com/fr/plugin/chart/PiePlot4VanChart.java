package com.fr.plugin.chart;

import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.multilayer.VanChartMultiPieDataPoint;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.pie.VanChartPieDataPoint;

public abstract class PiePlot4VanChart {

    protected void addSeries2PlotGlyph(VanChartPlotGlyph arg0, ChartData arg1) {
        
    }

    public void dealLegendItemAndColor(VanChartPlotGlyph arg) {
        
    }

    public DataSeries createDataSeries(int arg) {
        return null;
    }

    protected VanChartPieDataPoint createDataPoint() {
        return null;
    }

    public ConditionCollection getConditionCollection() {
        return null;
    }

    public void setDataSeriesAttr(VanChartDataSeries arg0, VanChartPlotGlyph arg1) {
        
    }

    protected Object seriesColorMap;

    public void dealDataSeriesOtherAttr(VanChartDataSeries arg0, boolean arg1, ConditionCollection arg2) {
        
    }

    public HyperLinkPara[] hyperLinkParas() {
        return null;
    }

    public String getMarkType() {
        return null;
    }

    public void setSupportRotation(boolean arg) {
        
    }

    public void dealDataPointOtherAttr(VanChartDataPoint arg0, boolean arg1, ConditionCollection arg2, Object arg3, VanChartDataSeries arg4) {
        
    }

    public void dealDataPointOtherAttr(VanChartMultiPieDataPoint arg0, boolean arg1, ConditionCollection arg2, Object arg3, VanChartDataSeries arg4) {
        
    }
}
