package com.fr.plugin.chart.attr.plot;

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

    public int getDetailType() {
        return 0;
    }

    public LegendGlyph createLegendGlyph(PlotGlyph arg) {
        return null;
    }

    public PlotGlyph createPlotGlyph(ChartData arg) {
        return null;
    }

    public void install4PlotGlyph(VanChartStructurePlotGlyph arg0, ChartData arg1) {
        
    }

    protected void addSeries2PlotGlyph(VanChartPlotGlyph arg0, ChartData arg1) {
        
    }

    public VanChartDataSeries createDataSeries(int arg) {
        return null;
    }

    public void dealDataSeriesAndPointOtherAttr(VanChartPlotGlyph arg) {
        
    }

    protected VanChartStructureDataPoint createDataPoint() {
        return null;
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

    public String getPlotID() {
        return null;
    }

    public boolean matchPlotType(Plot arg) {
        return false;
    }

    public ChartData defaultChartData() {
        return null;
    }

    protected void dealDataSeriesCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    public void dealDataSeriesAttrBackgroundCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataPointCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1, VanChartDataSeries arg2) {
        
    }

    public void dealDataPointAttrBackgroundCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    public void dealDataPointAttrLabelCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    public void dealDataPointAttrTooltipCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    public void dealDataPointAttrFloatColorCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    public boolean isSupportLegend() {
        return false;
    }

    public boolean isSupportPlotBackground() {
        return false;
    }

    public boolean isSupportZoomDirection() {
        return false;
    }

    public String[] getLabelLocationNameArray() {
        return null;
    }

    public Integer[] getLabelLocationValueArray() {
        return null;
    }

    public void writeXML(XMLPrintWriter arg) {
        
    }

    protected void readPlotXML(XMLableReader arg) {
        
    }

    public HyperLinkPara[] hyperLinkParas() {
        return null;
    }

    public String getMarkType() {
        return null;
    }

    public DataProcessor getDataProcessor() {
        return null;
    }

    public NameJavaScriptGroup getHotHyperLink() {
        return null;
    }

    public void setCustomType(String arg) {
        
    }

    public AxisPlotType getAxisPlotType() {
        return null;
    }

    public void dealFormula(FormulaProcessor arg) {
        
    }

    public boolean isSupportDataSheet() {
        return false;
    }

    public boolean isHaveAxis() {
        return false;
    }

    public void setInCustom(boolean arg) {
        
    }

    public boolean isSupportDataSeriesCondition() {
        return false;
    }

    public void addMarkAttrConfig(JSONArray arg0, Repository arg1, ChartDataDefinitionProvider arg2) {
        
    }

    protected VanChartLegend initLegend() {
        return null;
    }

    public VanChartTitle getDefaultTitle() {
        return null;
    }

    public void dealDataSeriesAttrAlphaCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    public void dealDataSeriesAttrMarkerCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    public void dealDataSeriesAttrBubbleCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    public void dealDataPointAttrAlphaCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    public void dealDataPointAttrMarkerCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    public void dealDataPointAttrBubbleCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1, VanChartDataSeries arg2) {
        
    }

    public void dealDataPointAttrEffectCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1) {
        
    }

    public NameJavaScriptGroup getHotHyperLink(String arg) {
        return null;
    }

    public Object getPlotFillStyle() {
        return null;
    }

    public ConditionCollection getConditionCollection() {
        return null;
    }

    public void dealDataSeriesOtherAttr(VanChartDataSeries arg0, boolean arg1, ConditionCollection arg2) {
        
    }

    public void dealDataPointOtherAttr(VanChartMapDataPoint arg0, boolean arg1, ConditionCollection arg2, Color arg3, VanChartDataSeries arg4) {
        
    }

    public boolean accept(Class<? extends Plot> arg) {
        return false;
    }

    protected void readJavaScriptGroupXML(XMLableReader arg) {
        
    }

    public boolean isSupportTooltipSeriesType() {
        return false;
    }

    public boolean isValidPlot() {
        return false;
    }

    public HashMap<String, BaseFormula> getHyperLinkEditorMap() {
        return null;
    }

    protected boolean hasEffect(ConditionAttr arg) {
        return false;
    }

    public Object dealDataPointOtherAttr(VanChartDataPoint arg0, boolean arg1, ConditionCollection arg2, Color arg3, VanChartDataSeries arg4) {
        return null;
    }
}
