package com.fr.plugin.chart.glyph;

import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.PlotGlyph;

import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.axis.type.AxisPlotType;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.custom.VanChartCustomPlot;
import com.fr.plugin.chart.map.VanChartMapPlot;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.stable.web.Repository;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.List;

public abstract class VanChartPlotGlyph extends PlotGlyph {

    public void addSeries(VanChartDataSeries arg) {
        
    }

    public ConditionCollection getConditionCollection() {
        return null;
    }

    public String getChartType() {
        return null;
    }

    public Color[] createColors4Series() {
        return null;
    }

    public VanChartDataSeries getSeries(int arg) {
        return null;
    }

    public AttrFillStyle getPlotFillStyle() {
        return null;
    }

    public JSONObject getPlotOptionsJSON(Repository arg0, boolean arg1, ChartWebPara arg2) throws JSONException {
        return null;
    }

    public boolean isTreeSeries() {
        return false;
    }

    protected AttrLabel getDefaultAttrLabel() {
        return null;
    }

    protected AttrTooltip getDefaultAttrTooltip() {
        return null;
    }

    public VanChartAttrMarker getDefaultAttrMarker() {
        return null;
    }

    public void addOtherJSON(JSONObject arg0, Repository arg1, VanChartGlyph arg2) throws JSONException {
        
    }

    public int getSeriesSize() {
        return 0;
    }

    public void setGeneralInfo(VanChartCustomPlot arg) {
        
    }

    public void setAxisPlotType(AxisPlotType arg) {
        
    }

    public void layoutAxisGlyph(Rectangle2D arg0, int arg1) {
        
    }

    public void layoutDataSeriesGlyph(int arg) {
        
    }

    public void setBounds(RectangularShape arg) {
        
    }

    public void drawWithoutInfo(Graphics arg0, int arg1) {
        
    }

    public void draw(Graphics arg0, int arg1) {
        
    }

    public int getCategoryCount() {
        return 0;
    }

    public boolean isNeedDealHotHyperlink() {
        return false;
    }

    public void dealPlotHotAttr(Repository arg) {
        
    }

    public Object getHotHyperLink() {
        return null;
    }

    public Object getHyperLinkParas() {
        return null;
    }

    public void setGeneralInfo(VanChartMapPlot arg) {
        
    }

    protected AttrBorder getDefaultAttrBorder() {
        return null;
    }

    public LegendItem[] createLegendItems() {
        return null;
    }

    public Color[] getDefaultColors(int arg) {
        return null;
    }

    protected List<VanChartDataSeries> seriesList;

    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D arg0, Rectangle2D arg1, int arg2, DataPoint arg3) {
        return null;
    }

    protected AttrLabel getAttrLabel(VanChartDataPoint arg) {
        return null;
    }

    public void calculateDataPointPercentValue() {
        
    }

    protected void createDataLabel4EveryPoint(VanChartDataPoint arg0, VanChartDataSeries arg1, Color[] arg2, int arg3) {
        
    }

    protected String getLabelText(AttrLabel arg0, VanChartDataPoint arg1) {
        return null;
    }

    public double[] getRangeMinAndMaxValue(double arg0, double arg1) {
        return null;
    }

    protected void recordWebPreview() {
        
    }

    public void drawShape4Series(Graphics arg0, int arg1) {
        
    }

    public void createAllConditionImageAttach(ChartWebPara arg) {
        
    }

    public String getPointkey(JSONObject arg) throws JSONException {
        return null;
    }

    public String getPointValue(JSONObject arg) throws JSONException {
        return null;
    }

    public boolean isSupportEmptyData() {
        return false;
    }

    public void addHyperlinkJSON(Repository arg0, JSONObject arg1) throws JSONException {
        
    }

    public LineMarkerIcon getLegendMarkerIcon(VanChartDataSeries arg0, Color[] arg1) {
        return null;
    }

    protected void createDataLabel4EverySeries() {
        
    }

    public void createDataLabel4DataPointWithCondition(VanChartDataPoint arg0, VanChartDataSeries arg1) {
        
    }

    protected void drawLabel4Series(Graphics arg0, int arg1) {
        
    }

    public void addSeriesJSON(JSONObject arg0, Repository arg1, ChartWebPara arg2) throws JSONException {
        
    }

    protected void addNotNullSeriesJSON(JSONObject arg0, Repository arg1, ChartWebPara arg2) throws JSONException {
        
    }

    public void setAxisRotation(Object arg) {
        
    }
}
