package com.fr.plugin.chart.line;

import com.fr.general.Background;

import com.fr.plugin.chart.glyph.VanChartRectanglePlotGlyph;
import com.fr.chart.ChartWebPara;
import com.fr.chart.chartglyph.MarkerGlyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.VanChartAttrLine;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.stable.web.Repository;
import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The glyph of a VanChart line plot (and of the scatter plots made from it): points drawn as
 * markers and joined by lines. Its plot options carry the default marker and line.
 */
public class VanChartLinePlotGlyph extends VanChartRectanglePlotGlyph {

    protected AttrLabel defaultAttrLabel;

    protected AttrTooltip defaultAttrTooltip;

    @Override
    public String getChartType() {
        return "line";
    }

    /**
     * Makes the marker glyph of a point at its place; the plots that draw markers make it.
     */
    protected void initMarkerGlyph(VanChartDataSeries series, VanChartDataPoint dataPoint, float xPos, float yPos, Color seriesColor) {
    }

    public MarkerGlyph createMarkerGlyph() {
        return new MarkerGlyph();
    }

    /**
     * @return the background behind the markers (hollow markers are filled with it): the plot's
     */
    protected Background getMarkerBackground() {
        return getBackground();
    }

    /**
     * @return the line style of the markers' outline: none
     */
    protected int getMarkerLineStyle() {
        // Zero stands for no outline.
        return 0;
    }

    /**
     * @return the value a point at (x, y) presents: its y
     */
    protected double getPointPresentValue(double x, double y) {
        return y;
    }

    /**
     * @return whether two following points stand at the same place (and are drawn once)
     */
    protected boolean samePoint(double xPos, double yPos, double lastXPos, double lastYPos) {
        // The doubles are compared exactly, so two positions that differ only by rounding count as
        // separate points.
        return xPos == lastXPos && yPos == lastYPos;
    }

    /**
     * Gives a point without a colour of its own the colour of its series.
     */
    protected void setSeriesColor(VanChartDataPoint dataPoint, VanChartDataSeries series) {
        // Only a missing colour is filled in, so a colour set earlier on the point stays.
        if (dataPoint.getDefaultColor() == null) {
            dataPoint.setDefaultColor(series.getDefaultColor());
        }
    }

    /**
     * @return the line set for all series, or null
     */
    public VanChartAttrLine getDefaultAttrLine() {
        // This gives null when there is no condition collection, or when the default attributes
        // have no line.
        return getConditionCollection() == null ? null : getConditionCollection().getDefaultAttr().getExisted(VanChartAttrLine.class);
    }

    /**
     * @return whether a null value breaks the series' line: its own line's setting, else the
     * default line's (by default it does)
     */
    protected boolean isNullValueBreak(VanChartDataSeries series) {
        // The series' own line wins over the default line. With neither line, the series breaks at
        // null values.
        VanChartAttrLine line = series.getAttrLine() != null ? series.getAttrLine() : getDefaultAttrLine();
        return line == null || line.isNullValueBreak();
    }

    /**
     * Makes the labels of the points once the axes stand.
     */
    public void createDataPointLabelAfterInstallAxisGlyph() {
        createDataLabel4EverySeries();
    }

    /**
     * @return the lines to draw, by the axes they are drawn against ("x-y" axis indexes): each
     * series gives one line, broken at its null values where its line breaks there
     */
    public Map<String, List> buildAxisMap(boolean withNullPoints) {
        // LinkedHashMap keeps each axis pair in the order of the first series drawn against it.
        Map<String, List> map = new LinkedHashMap<String, List>();
        for (int i = 0; i < getSeriesSize(); i++) {
            VanChartDataSeries series = getSeries(i);
            // For a series on category axis 0 and value axis 1, the key is "0-1".
            String key = getCateAxisIndex(series.getAttrSeriesStackAndAxis()) + "-" + getValueAxisIndex(series.getAttrSeriesStackAndAxis());
            List<List<VanChartDataPoint>> lines = map.get(key);
            if (lines == null) {
                lines = new ArrayList<List<VanChartDataPoint>>();
                map.put(key, lines);
            }
            boolean breakAtNull = isNullValueBreak(series);
            List<VanChartDataPoint> line = new ArrayList<VanChartDataPoint>();
            for (int j = 0; j < series.getDataPointCount(); j++) {
                VanChartDataPoint point = series.getDataPoint(j);
                // Example with values 1, null, 3 when the line breaks at nulls: withNullPoints
                // false gives [p0] and [p2]; true gives [p0] and [null, p2]. Without the break and
                // with withNullPoints false, the result is [p0, p2].
                if (point.isValueIsNull()) {
                    // A null before any kept point starts no empty line, so leading nulls never
                    // produce an empty entry.
                    if (breakAtNull && !line.isEmpty()) {
                        lines.add(line);
                        line = new ArrayList<VanChartDataPoint>();
                    }
                    if (!withNullPoints) {
                        continue;
                    }
                }
                line.add(point);
            }
            // A series whose points are all dropped adds no line, but its axis key is still in the
            // map.
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return map;
    }

    /**
     * Builds the glyphs of the lines drawn against one pair of axes; the browser draws VanChart
     * lines, so no glyph is built here.
     */
    public void buildSingleAxisLines(List<List<VanChartDataPoint>> lines, int layoutType) {
    }

    /**
     * @return the range of the series' categories (their indexes), widening minMax
     */
    public double[] getSeriesMinMaxCateValue(VanChartDataSeries series, double[] minMax) {
        if (series.getDataPointCount() > 0) {
            // Categories are the point indexes, so 5 points widen the range to at least [0, 4].
            // minMax must hold two values and is changed in place.
            minMax[0] = Math.min(minMax[0], 0);
            minMax[1] = Math.max(minMax[1], series.getDataPointCount() - 1);
        }
        return minMax;
    }

    /**
     * Puts the default marker into the plot options.
     */
    protected void addMarkerToJSON(JSONObject jo, Repository repository, VanChartAttrMarker attrMarker, ChartWebPara para) throws JSONException {
        if (attrMarker != null) {
            // With no default marker, no "marker" key is written.
            jo.put("marker", attrMarker.toJSONObject(repository, para));
        }
    }

    /**
     * The plot options with the default marker and line.
     */
    @Override
    public JSONObject getPlotOptionsJSON(Repository repository, boolean isJSDraw, ChartWebPara para) throws JSONException {
        // The options from the superclass are extended here, not rebuilt.
        JSONObject jo = super.getPlotOptionsJSON(repository, isJSDraw, para);
        addMarkerToJSON(jo, repository, getDefaultAttrMarker(), para);
        VanChartAttrLine line = getDefaultAttrLine();
        // With no default line, neither "lineWidth" nor "connectNulls" is written.
        if (line != null) {
            jo.put("lineWidth", line.getLineWidth());
            // connectNulls is the inverse of breaking at null values.
            jo.put("connectNulls", !line.isNullValueBreak());
        }
        return jo;
    }
}
