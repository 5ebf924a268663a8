/*
 * Holds series-wide VanChart attributes alongside the points kept by DataSeries, and writes the
 * series into the JSON the browser draws from. The setters are filled first and addSeriesJSON
 * reads them afterwards. That method writes the name and type, resolves the colour, merges the
 * line and stack/axis attributes flat into the series object, and finally turns each point into
 * JSON with VanChartDataPoint.toJSONObject to build the data array. The parent glyph link supplies
 * the coordinate system through getAxisPlotType.
 */
package com.fr.plugin.chart.glyph;

import com.fr.base.background.ColorBackground;
import com.fr.plugin.chart.axis.type.AxisPlotType;
import com.fr.chart.chartglyph.DataSeries;

import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.base.AttrSeriesStackAndAxis;
import com.fr.plugin.chart.base.VanChartAttrLine;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.bubble.attr.VanChartAttrBubble;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import java.awt.Color;
import java.util.Iterator;

/**
 * A series of a VanChart: its points, the attributes the conditions gave the whole series
 * (marker, colour, opacity, line, bubble, stack and axis), the colour it gets by default, its
 * chart type in a combined chart and the glyph it belongs to.
 */
public class VanChartDataSeries extends DataSeries<VanChartDataPoint> {

    private VanChartAttrMarker marker;
    private AttrBackground color;
    private AttrAlpha alpha;
    private VanChartAttrLine attrLine;
    private VanChartAttrBubble attrBubble;
    private AttrSeriesStackAndAxis attrSeriesStackAndAxis;
    private com.fr.chart.base.AttrTrendLine attrTrendLine;
    private Color defaultColor;
    /**
     * Only written to the JSON when it is not null.
     */
    private String chartType;
    /**
     * Only stored and returned by this class.
     */
    private int categoryNum;

    public VanChartAttrMarker getMarker() {
        return marker;
    }

    public void setMarker(VanChartAttrMarker marker) {
        this.marker = marker;
    }

    public AttrBackground getColor() {
        return color;
    }

    public void setColor(AttrBackground color) {
        this.color = color;
    }

    public AttrAlpha getAlpha() {
        return alpha;
    }

    public void setAlpha(AttrAlpha alpha) {
        this.alpha = alpha;
    }

    public VanChartAttrLine getAttrLine() {
        return attrLine;
    }

    public void setAttrLine(VanChartAttrLine attrLine) {
        this.attrLine = attrLine;
    }

    public VanChartAttrBubble getAttrBubble() {
        return attrBubble;
    }

    public void setAttrBubble(VanChartAttrBubble attrBubble) {
        this.attrBubble = attrBubble;
    }

    public AttrSeriesStackAndAxis getAttrSeriesStackAndAxis() {
        return attrSeriesStackAndAxis;
    }

    public void setAttrSeriesStackAndAxis(AttrSeriesStackAndAxis attrSeriesStackAndAxis) {
        this.attrSeriesStackAndAxis = attrSeriesStackAndAxis;
    }

    public com.fr.chart.base.AttrTrendLine getAttrTrendLine() {
        return attrTrendLine;
    }

    public void setAttrTrendLine(com.fr.chart.base.AttrTrendLine attrTrendLine) {
        this.attrTrendLine = attrTrendLine;
    }

    public Color getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(Color defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setParentGlyph(VanChartPlotGlyph parentGlyph) {
        this.parentGlyph = parentGlyph;
    }

    /**
     * Marked transient, so Java serialization skips it and a deserialized series has no parent
     * until setParentGlyph is called again.
     */
    private transient VanChartPlotGlyph parentGlyph;

    public VanChartPlotGlyph getParentGlyph() {
        return parentGlyph;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    /**
     * @return the coordinate system of the glyph the series belongs to (null when it belongs to
     * none)
     */
    public AxisPlotType getAxisPlotType() {
        // Returns null when the series has not been attached to a glyph.
        return parentGlyph == null ? null : parentGlyph.getAxisPlotType();
    }

    public int getCategoryNum() {
        return categoryNum;
    }

    /**
     * Sets the number of categories of the chart the series is drawn in.
     */
    public void setCategoryNum(int categoryNum) {
        this.categoryNum = categoryNum;
    }

    /**
     * Puts the series into the JSON: its name, type, colour and the attributes of the whole
     * series, and its points under "data".
     */
    public void addSeriesJSON(JSONObject jo, Repository repository, ChartWebPara para) throws JSONException {
        jo.put("name", getSeriesName());
        if (chartType != null) {
            jo.put("type", chartType);
        }
        // A plain colour background set by the conditions wins; a background of another kind, or
        // no colour attribute, falls back to defaultColor, and when that is null too no color key
        // is written.
        Color seriesColor = color != null && color.getSeriesBackground() instanceof ColorBackground
                ? ((ColorBackground) color.getSeriesBackground()).getColor() : defaultColor;
        if (seriesColor != null) {
            jo.put("color", StableUtils.javaColorToCSSColor(seriesColor));
        }
        if (alpha != null) {
            alpha.putVanJSONConfig(jo, repository);
        }
        if (marker != null) {
            jo.put("marker", marker.toJSONObject(repository, para));
        }
        if (attrLine != null) {
            // The keys of the line attribute go to the top level of the series object instead of
            // under a nested key.
            putAll(jo, attrLine.toJSONObject(repository));
        }
        if (attrBubble != null) {
            // Unlike the line and stack attributes, the bubble attribute writes into the series
            // object itself.
            attrBubble.toJSONObject(jo, repository);
        }
        if (attrSeriesStackAndAxis != null) {
            putAll(jo, attrSeriesStackAndAxis.toJSONObject(repository));
        }
        // An empty trend line adds no trendLine key.
        if (attrTrendLine != null && !attrTrendLine.isEmpty()) {
            jo.put("trendLine", attrTrendLine.toJSONObject(repository));
        }
        JSONArray data = new JSONArray();
        // Points are taken by index through the casting getDataPoint, and points whose JSON comes
        // back null are left out of the array.
        for (int i = 0; i < getDataPointCount(); i++) {
            JSONObject point = getDataPoint(i).toJSONObject(repository, para);
            if (point != null) {
                data.put(point);
            }
        }
        jo.put("data", data);
    }

    /**
     * Copies every key of the source object into the target, one by one.
     */
    private static void putAll(JSONObject to, JSONObject from) throws JSONException {
        for (Iterator it = from.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            to.put(key, from.get(key));
        }
    }

    @Override
    public VanChartDataPoint getDataPoint(int index) {
        // Throws ClassCastException if the base class holds a point that is not a
        // VanChartDataPoint.
        return (VanChartDataPoint) super.getDataPoint(index);
    }

    public VanChartDataSeries() {
    }

    /**
     * The series index goes to the DataSeries constructor.
     */
    public VanChartDataSeries(int seriesIndex) {
        super(seriesIndex);
    }
}
