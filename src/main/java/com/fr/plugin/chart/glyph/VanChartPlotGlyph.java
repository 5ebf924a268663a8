package com.fr.plugin.chart.glyph;

import com.fr.js.NameJavaScriptGroup;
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
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.stable.web.Repository;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.List;

public abstract class VanChartPlotGlyph extends PlotGlyph {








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



    public void setAxisPlotType(AxisPlotType arg) {
        
    }

    public void layoutAxisGlyph(Rectangle2D arg0, int arg1) {
        
    }



    public void drawWithoutInfo(Graphics arg0, int arg1) {
        
    }






    public com.fr.extended.chart.HyperLinkPara[] getHyperLinkParas() {
        return new com.fr.extended.chart.HyperLinkPara[0];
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


    protected void addNotNullSeriesJSON(JSONObject arg0, Repository arg1, ChartWebPara arg2) throws JSONException {
        
    }

    public void setAxisRotation(Object arg) {
        
    }

    @Override
    public VanChartDataSeries getSeries(int index) {
        return (VanChartDataSeries) super.getSeries(index);
    }

    /**
     * @return the share of the point's value in the sum of the absolute values of its series
     */
    public double getPercent(int seriesIndex, int pointIndex) {
        if (seriesIndex < 0 || seriesIndex >= getSeriesSize()) {
            return 0;
        }
        com.fr.chart.chartglyph.DataSeries series = getSeries(seriesIndex);
        double total = 0;
        for (int i = 0; i < series.getDataPointCount(); i++) {
            total += Math.abs(series.getDataPoint(i).getValue());
        }
        if (total == 0 || pointIndex < 0 || pointIndex >= series.getDataPointCount()) {
            return 0;
        }
        return Math.abs(series.getDataPoint(pointIndex).getValue()) / total;
    }

    /**
     * VanCharts lay out in the browser; nothing to lay out here unless a plot does.
     */
    @Override
    public void layoutAxisGlyph(int resolution) {
    }

    @Override
    public void layoutDataSeriesGlyph(int resolution) {
    }

    /**
     * Gives the data sheet marker of the series the legend background found for it.
     */
    protected void dealMarkerIconCondition4DataSheet(com.fr.chart.chartglyph.LineMarkerIcon markerIcon, VanChartDataSeries series, com.fr.general.Background background) {
        if (markerIcon != null && background != null) {
            markerIcon.setBackground(background);
        }
    }

    /**
     * @return a marker of the type for the series (null for no marker)
     */
    protected com.fr.chart.chartglyph.Marker createMarkerWithType(com.fr.plugin.chart.marker.type.MarkerType markerType, VanChartDataSeries series) {
        if (markerType == null) {
            return null;
        }
        return com.fr.chart.chartglyph.MarkerFactory.createMarker(markerType.getType());
    }

    /**
     * @return the alpha set for all series by default, or null
     */
    public com.fr.chart.base.AttrAlpha getDefaultAttrAlpha() {
        return (com.fr.chart.base.AttrAlpha) getConditionCollection().getDefaultAttr().getExisted(com.fr.chart.base.AttrAlpha.class);
    }

    /**
     * @return the border the conditions give the point, or null
     */
    public com.fr.chart.base.AttrBorder getAttrBorder(VanChartDataPoint point) {
        return (com.fr.chart.base.AttrBorder) getConditionCollection().getDataSeriesCondition(com.fr.chart.base.AttrBorder.class, point);
    }

    /**
     * @return the alpha the conditions give the point, or null
     */
    public com.fr.chart.base.AttrAlpha getAttrAlpha(VanChartDataPoint point) {
        return (com.fr.chart.base.AttrAlpha) getConditionCollection().getDataSeriesCondition(com.fr.chart.base.AttrAlpha.class, point);
    }

    /**
     * Puts the series of the plot into the JSON (as "series").
     */
    public void addSeriesJSON(com.fr.json.JSONObject jo, com.fr.stable.web.Repository repository, com.fr.chart.ChartWebPara para) throws com.fr.json.JSONException {
        com.fr.json.JSONArray series = new com.fr.json.JSONArray();
        for (int i = 0; i < getSeriesSize(); i++) {
            com.fr.json.JSONObject one = new com.fr.json.JSONObject();
            getSeries(i).addSeriesJSON(one, repository, para);
            series.put(one);
        }
        jo.put("series", series);
    }

    /**
     * Prepares the images of the conditions' backgrounds for the browser; nothing by default.
     */
    protected void createAllConditionImageAttach(com.fr.chart.ChartWebPara para, com.fr.chart.chartglyph.ConditionCollection conditionCollection) {
    }

    /**
     * @return the bubble attribute set for all series, or null
     */
    public com.fr.plugin.chart.bubble.attr.VanChartAttrBubble getDefaultAttrBubble() {
        return (com.fr.plugin.chart.bubble.attr.VanChartAttrBubble) getConditionCollection().getDefaultAttr().getExisted(com.fr.plugin.chart.bubble.attr.VanChartAttrBubble.class);
    }

    /**
     * Puts the label setting into the JSON (as "dataLabels").
     */
    protected void addLabelJSON(com.fr.json.JSONObject jo, com.fr.plugin.chart.base.AttrLabel label, com.fr.stable.web.Repository repository) throws com.fr.json.JSONException {
        if (label != null) {
            jo.put("dataLabels", label.toJSONObject(repository));
        }
    }

    /**
     * Puts the border width, colour and opacity into the JSON.
     */
    protected void addBorderJSON(com.fr.json.JSONObject jo, com.fr.plugin.chart.base.AttrBorderWithAlpha border) throws com.fr.json.JSONException {
        if (border != null) {
            jo.put("borderWidth", com.fr.base.GraphHelper.getLineStyleSize(border.getBorderStyle()));
            if (border.getBorderColor() != null) {
                jo.put("borderColor", com.fr.stable.StableUtils.javaColorToCSSColor(border.getBorderColor()));
            }
        }
    }

    /**
     * Puts the default opacity into the JSON.
     */
    protected void addAlphaJSON(com.fr.json.JSONObject jo) throws com.fr.json.JSONException {
        com.fr.chart.base.AttrAlpha alpha = getDefaultAttrAlpha();
        jo.put("opacity", alpha == null ? 1 : alpha.getAlpha());
    }
}
