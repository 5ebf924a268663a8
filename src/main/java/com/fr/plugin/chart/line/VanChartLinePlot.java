package com.fr.plugin.chart.line;

import com.fr.plugin.chart.structure.VanChartStructureDataPoint;
import com.fr.plugin.chart.attr.plot.VanChartRectanglePlot;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.plugin.chart.attr.VanChartLegend;
import com.fr.plugin.chart.attr.axis.VanChartAxis;
import com.fr.plugin.chart.axis.type.AxisPlotType;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.bubble.VanChartBubblePlotGlyph;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartLegendGlyph;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.scatter.VanChartScatterDataPoint;
import com.fr.plugin.chart.scatter.VanChartScatterPlotGlyph;
import com.fr.plugin.chart.type.VanChartPlotType;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class VanChartLinePlot extends VanChartRectanglePlot {

    public VanChartAxis getDefaultYAxis() {
        return null;
    }

    public VanChartAxis getDefaultXAxis() {
        return null;
    }


    public VanChartLinePlot(VanChartPlotType arg) {
    }

    protected VanChartLegend initLegend() {
        return null;
    }

    protected void initXYAxisList() {
        
    }




    protected void addSeries2PlotGlyph(VanChartPlotGlyph arg0, ChartData arg1) {
        
    }

    protected void dealDataPointCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1, VanChartDataSeries arg2) {
        
    }



    protected void dealDataPointAttrLabelCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataPointAttrTooltipCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataSeriesCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    public void dealDataSeriesAttrTrendLineCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }


    public void dealDataSeriesAttrLineCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }



    protected com.fr.plugin.chart.glyph.VanChartDataPoint createDataPoint() {
        return null;
    }




    public void getOldRefreshAttrTooltip(AttrTooltip arg) {
        
    }







    public AttrLabel getAttrLabelFromConditionCollection() {
        return null;
    }

    public DataSeriesCondition getAttrTooltipFromConditionCollection() {
        return null;
    }


    public AttrTooltip getAutoAttrTooltip() {
        return null;
    }





    public void dealLegendItemAndColor(VanChartPlotGlyph arg) {
        
    }




    protected void readPlotXML(XMLableReader arg) {
        
    }









    public VanChartLinePlot() {
    }
}
