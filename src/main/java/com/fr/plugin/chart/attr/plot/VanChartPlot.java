package com.fr.plugin.chart.attr.plot;

import java.util.Map;
import com.fr.chart.base.AttrFillStyle;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartattr.Plot;

import com.fr.base.BaseFormula;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chartx.data.ChartDataDefinitionProvider;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.plugin.chart.attr.VanChartLegend;
import com.fr.plugin.chart.attr.VanChartTitle;
import com.fr.plugin.chart.axis.type.AxisPlotType;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartLegendGlyph;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.map.VanChartMapDataPoint;
import com.fr.plugin.chart.structure.VanChartStructureDataPoint;
import com.fr.plugin.chart.structure.VanChartStructurePlotGlyph;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import java.awt.Color;
import java.util.HashMap;

public abstract class VanChartPlot extends Plot {





    protected void addSeries2PlotGlyph(VanChartPlotGlyph arg0, ChartData arg1) {
        
    }


    protected void dealDataSeriesAndPointOtherAttr(VanChartPlotGlyph arg) {
        
    }

    protected com.fr.plugin.chart.glyph.VanChartDataPoint createDataPoint() {
        return new com.fr.plugin.chart.glyph.VanChartDataPoint();
    }

    public AttrLabel getDefaultAttrLabel() {
        return null;
    }

    public AttrTooltip getDefaultAttrTooltip() {
        return null;
    }

    public AttrTooltip getDefaultRefreshAttrTooltip() {
        return null;
    }




    protected void dealDataSeriesCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataSeriesAttrBackgroundCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataPointCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1, VanChartDataSeries arg2) {
        
    }

    protected void dealDataPointAttrBackgroundCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataPointAttrLabelCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataPointAttrTooltipCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataPointAttrFloatColorCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }




    public String[] getLabelLocationNameArray() {
        return null;
    }

    public Integer[] getLabelLocationValueArray() {
        return null;
    }


    protected void readPlotXML(XMLableReader arg) {
        
    }


    public String getMarkType() {
        return null;
    }



    public void setCustomType(String arg) {
        
    }

    public AxisPlotType getAxisPlotType() {
        return null;
    }






    public void addMarkAttrConfig(JSONArray arg0, Repository arg1, ChartDataDefinitionProvider arg2) {
        
    }

    protected VanChartLegend initLegend() {
        return null;
    }

    public VanChartTitle getDefaultTitle() {
        return null;
    }

    protected void dealDataSeriesAttrAlphaCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataSeriesAttrMarkerCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataSeriesAttrBubbleCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataPointAttrAlphaCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataPointAttrMarkerCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataPointAttrBubbleCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1, VanChartDataSeries arg2) {
        
    }

    protected void dealDataPointAttrEffectCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }




    public void dealDataSeriesOtherAttr(VanChartDataSeries arg0, boolean arg1, ConditionCollection arg2) {
        
    }

    public void dealDataPointOtherAttr(VanChartMapDataPoint arg0, boolean arg1, ConditionCollection arg2, Color arg3, VanChartDataSeries arg4) {
        
    }


    protected void readJavaScriptGroupXML(XMLableReader arg) {
        
    }




    protected boolean hasEffect(ConditionAttr arg) {
        return false;
    }

    public Object dealDataPointOtherAttr(VanChartDataPoint arg0, boolean arg1, ConditionCollection arg2, Color arg3, VanChartDataSeries arg4) {
        return null;
    }

    @Override
    protected com.fr.plugin.chart.glyph.VanChartDataSeries createDataSeries(int index) {
        return new com.fr.plugin.chart.glyph.VanChartDataSeries(index);
    }

    private boolean inCustom = false;
    private com.fr.chart.base.TextAttr textAttr = new com.fr.chart.base.TextAttr();

    /**
     * @return whether the plot is a part of a combined (custom) chart
     */
    public boolean isInCustom() {
        return inCustom;
    }

    public void setInCustom(boolean inCustom) {
        this.inCustom = inCustom;
    }

    public com.fr.chart.base.TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(com.fr.chart.base.TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    /**
     * @return whether the other plot is a plot of the same kind
     */
    @Override
    public boolean matchPlotType(com.fr.chart.chartattr.Plot plot) {
        return plot != null && plot.getClass() == getClass();
    }

    @Override
    public com.fr.plugin.chart.glyph.VanChartLegendGlyph createLegendGlyph(com.fr.chart.chartglyph.PlotGlyph glyph) {
        com.fr.chart.chartglyph.LegendGlyph legendGlyph = super.createLegendGlyph(glyph);
        return legendGlyph instanceof com.fr.plugin.chart.glyph.VanChartLegendGlyph ? (com.fr.plugin.chart.glyph.VanChartLegendGlyph) legendGlyph : null;
    }

    /**
     * Puts the data into the plot glyph (VanChart plot glyphs take the same data as classic ones).
     */
    public void install4PlotGlyph(com.fr.plugin.chart.glyph.VanChartPlotGlyph plotGlyph, com.fr.base.chart.chartdata.ChartData chartData) {
        super.install4PlotGlyph(plotGlyph, chartData);
    }
}
