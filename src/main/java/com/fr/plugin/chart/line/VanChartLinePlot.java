package com.fr.plugin.chart.line;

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

    public Object getDefaultYAxis() {
        return null;
    }

    public VanChartAxis getDefaultXAxis() {
        return null;
    }

    public Object getConditionCollection() {
        return null;
    }

    public VanChartLinePlot(VanChartPlotType arg) {
    }

    protected VanChartLegend initLegend() {
        return null;
    }

    protected void initXYAxisList() {
        
    }

    public PlotGlyph createPlotGlyph(ChartData arg) {
        return null;
    }

    public void install4PlotGlyph(VanChartScatterPlotGlyph arg0, ChartData arg1) {
        
    }

    public void installAxisGlyph(VanChartScatterPlotGlyph arg0, ChartData arg1) {
        
    }

    protected void addSeries2PlotGlyph(VanChartPlotGlyph arg0, ChartData arg1) {
        
    }

    protected void dealDataPointCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1, VanChartDataSeries arg2) {
        
    }

    public void dealDataPointAttrAlphaCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    public void dealDataPointAttrEffectCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataPointAttrLabelCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataPointAttrTooltipCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataSeriesCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    public void dealDataSeriesAttrTrendLineCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    public void dealDataSeriesAttrMarkerCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    public void dealDataSeriesAttrLineCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    public void dealDataSeriesAttrAlphaCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    public VanChartDataSeries createDataSeries(int arg) {
        return null;
    }

    protected VanChartScatterDataPoint createDataPoint() {
        return null;
    }

    public String getPlotID() {
        return null;
    }

    public AttrTooltip getDefaultAttrTooltip() {
        return null;
    }

    public AttrTooltip getDefaultRefreshAttrTooltip() {
        return null;
    }

    public void getOldRefreshAttrTooltip(AttrTooltip arg) {
        
    }

    public AttrLabel getDefaultAttrLabel() {
        return null;
    }

    public ChartData defaultChartData() {
        return null;
    }

    public boolean accept(Class<? extends Plot> arg) {
        return false;
    }

    public String[] getLabelLocationNameArray() {
        return null;
    }

    public Integer[] getLabelLocationValueArray() {
        return null;
    }

    public boolean isSupportTooltipSeriesType() {
        return false;
    }

    public AttrLabel getAttrLabelFromConditionCollection() {
        return null;
    }

    public DataSeriesCondition getAttrTooltipFromConditionCollection() {
        return null;
    }

    public VanChartLegendGlyph createLegendGlyph(PlotGlyph arg) {
        return null;
    }

    public AttrTooltip getAutoAttrTooltip() {
        return null;
    }

    public HyperLinkPara[] hyperLinkParas() {
        return null;
    }

    public String getMarkType() {
        return null;
    }

    public void install4PlotGlyph(VanChartBubblePlotGlyph arg0, ChartData arg1) {
        
    }

    public void installAxisGlyph(VanChartBubblePlotGlyph arg0, ChartData arg1) {
        
    }

    public void dealLegendItemAndColor(VanChartPlotGlyph arg) {
        
    }

    public void dealDataSeriesAndPointOtherAttr(VanChartPlotGlyph arg) {
        
    }

    public int getDetailType() {
        return 0;
    }

    public boolean matchPlotType(Plot arg) {
        return false;
    }

    protected void readPlotXML(XMLableReader arg) {
        
    }

    public void writeXML(XMLPrintWriter arg) {
        
    }

    public boolean isSupportZoomCategoryAxis() {
        return false;
    }

    public boolean isHaveAxis() {
        return false;
    }

    public DataProcessor getDataProcessor() {
        return null;
    }

    public DataProcessor getDataProcessor4Definition() {
        return null;
    }

    public AxisPlotType getAxisPlotType() {
        return null;
    }

    public void setInCustom(boolean arg) {
        
    }

    public void setCustomType(String arg) {
        
    }

    public VanChartLinePlot() {
    }
}
