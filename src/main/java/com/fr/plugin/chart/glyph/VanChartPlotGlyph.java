package com.fr.plugin.chart.glyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartglyph.PlotGlyph;

import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.extended.chart.ToHyperlinkJSONHelper;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.VanChartAttrHelper;
import com.fr.plugin.chart.axis.type.AxisPlotType;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.stable.web.Repository;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * The glyph of a VanChart plot. Its main output is its JSON: the series with their points and
 * attributes (addSeriesJSON), the plot options with the default label and tooltip
 * (getPlotOptionsJSON), what a kind of plot adds beside the series (addOtherJSON) and its
 * hyperlinks (addHyperlinkJSON). The defaults come from the default attribute of the plot's
 * conditions.
 */
public abstract class VanChartPlotGlyph extends PlotGlyph {

    /**
     * The series of the glyph, as VanChart series (the same series getSeries gives).
     */
    protected List<VanChartDataSeries> seriesList = new java.util.ArrayList<VanChartDataSeries>();

    /**
     * NONE until a kind of plot sets it. Series read it through their parent glyph.
     */
    private AxisPlotType axisPlotType = AxisPlotType.NONE;
    private boolean axisRotation;

    /**
     * @return whether the series are trees (a point holds its children)
     */
    public boolean isTreeSeries() {
        return false;
    }

    protected AttrLabel getDefaultAttrLabel() {
        // Null when the plot has no conditions. These four getters check for that; the defaults
        // further down do not.
        return getConditionCollection() == null ? null : getConditionCollection().getDefaultAttr().getExisted(AttrLabel.class);
    }

    protected AttrTooltip getDefaultAttrTooltip() {
        return getConditionCollection() == null ? null : getConditionCollection().getDefaultAttr().getExisted(AttrTooltip.class);
    }

    public VanChartAttrMarker getDefaultAttrMarker() {
        return getConditionCollection() == null ? null : getConditionCollection().getDefaultAttr().getExisted(VanChartAttrMarker.class);
    }

    protected AttrBorder getDefaultAttrBorder() {
        return getConditionCollection() == null ? null : getConditionCollection().getDefaultAttr().getExisted(AttrBorder.class);
    }

    /**
     * Puts what a kind of plot has beside its series (axes, map layers ...) into the chart's
     * JSON; a plain plot has nothing.
     */
    public void addOtherJSON(JSONObject jo, Repository repository, VanChartGlyph chartGlyph) throws JSONException {
    }

    public AxisPlotType getAxisPlotType() {
        return axisPlotType;
    }

    public void setAxisPlotType(AxisPlotType axisPlotType) {
        this.axisPlotType = axisPlotType;
    }

    public boolean isAxisRotation() {
        return axisRotation;
    }

    /**
     * Sets whether the axes are swapped (categories up the side).
     */
    public void setAxisRotation(boolean axisRotation) {
        this.axisRotation = axisRotation;
    }

    /**
     * Takes the bounds a combined chart gives the plot.
     */
    public void layoutAxisGlyph(Rectangle2D bounds, int xyCalculatePattern) {
        setBounds(bounds);
    }

    /**
     * Draws the series and their labels, without the plot's background and axes (a combined
     * chart has drawn those).
     */
    public void drawWithoutInfo(Graphics g, int resolution) {
        Rectangle2D bounds = getBounds();
        if (bounds == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Draws in the plot's own coordinates, and the translation is undone afterwards. Shapes
        // come before labels, so labels lie on top of them.
        g2d.translate(bounds.getX(), bounds.getY());
        drawShape4Series(g2d, resolution);
        drawLabel4Series(g2d, resolution);
        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    public void drawShape4Series(Graphics g, int resolution) {
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).draw(g, resolution);
        }
    }

    protected void drawLabel4Series(Graphics g, int resolution) {
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).drawLabel(g, resolution);
        }
    }

    /**
     * @return the values a hyperlink of this plot passes on, as the plot names them
     */
    public HyperLinkPara[] getHyperLinkParas() {
        // An empty array, never null, when the general info is not a Plot.
        return getGeneralInfo() instanceof Plot ? ((Plot) getGeneralInfo()).hyperLinkParas() : new HyperLinkPara[0];
    }

    /**
     * Puts the plot's hyperlinks, keyed by its chart type, into the JSON.
     */
    public void addHyperlinkJSON(Repository repository, JSONObject jo) throws JSONException {
        ToHyperlinkJSONHelper.addJSON(repository, getChartType(), jo, getHotHyperLink(), getHyperLinkParas());
    }

    /**
     * @return an item for each series, its icon in the series' colour
     */
    public LegendItem[] createLegendItems() {
        // One colour per series position, cycling through the palette.
        Color[] colors = getDefaultColors(getSeriesSize());
        LegendItem[] items = new LegendItem[getSeriesSize()];
        for (int i = 0; i < items.length; i++) {
            VanChartDataSeries series = getSeries(i);
            items[i] = new LegendItem(series.getSeriesName());
            items[i].setLineMarkerIcon(getLegendMarkerIcon(series, colors));
        }
        return items;
    }

    /**
     * @return the icon of the series in the legend: its colour (its own, else the one it got by
     * default, else the colour of its index)
     */
    public LineMarkerIcon getLegendMarkerIcon(VanChartDataSeries series, Color[] colors) {
        VanChartLineMarkerIcon icon = new VanChartLineMarkerIcon();
        // The series' own background wins, whatever kind it is. Next comes its default colour,
        // then the palette colour of its index.
        if (series.getColor() != null && series.getColor().getSeriesBackground() != null) {
            icon.setBackground(series.getColor().getSeriesBackground());
        } else {
            Color color = series.getDefaultColor();
            if (color == null && colors != null && colors.length > 0) {
                // Math.abs keeps a negative index in range. Index -3 with 5 colours picks
                // colors[3].
                color = colors[Math.abs(series.getSeriesIndex()) % colors.length];
            }
            // The colour can still be null here: no default colour, and no colours passed in.
            icon.setBackground(ColorBackground.getInstance(color));
        }
        if (series.getAlpha() != null) {
            icon.setAlpha(series.getAlpha().getAlpha());
        }
        return icon;
    }

    /**
     * @return count colours of the plot's fill colours (the chart colours when it has none)
     */
    public Color[] getDefaultColors(int count) {
        // A negative count gives an empty array.
        Color[] colors = new Color[Math.max(count, 0)];
        List palette = getPlotFillStyle() != null && !getPlotFillStyle().colorListIsEmpty() ? getPlotFillStyle().getColorList() : null;
        for (int i = 0; i < colors.length; i++) {
            // Colours repeat past the end of the palette. A count of 7 with 5 palette colours
            // gives colours 0 to 4, then 0 and 1.
            colors[i] = palette != null ? (Color) palette.get(i % palette.size())
                    : ChartConstants.CHART_COLOR_ARRAY[i % ChartConstants.CHART_COLOR_ARRAY.length];
        }
        return colors;
    }

    /**
     * @return the label of the point: its own (from a condition), else the plot's default
     */
    protected AttrLabel getAttrLabel(VanChartDataPoint dataPoint) {
        AttrLabel label = dataPoint.getLabel();
        // getLabel falls back to the point's stored default only after it has been set. This
        // covers points whose default has not been set yet.
        return label != null ? label : getDefaultAttrLabel();
    }

    /**
     * Makes the text glyph of every point's label.
     */
    protected void createDataLabel4EverySeries() {
        // The colours are computed once for all series. The default per-point step does not use
        // them.
        Color[] colors = getDefaultColors(getSeriesSize());
        for (int i = 0; i < getSeriesSize(); i++) {
            VanChartDataSeries series = getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                createDataLabel4EveryPoint(series.getDataPoint(j), series, colors, i);
            }
        }
    }

    /**
     * Makes the text glyph of the point's label when the label is on.
     */
    protected void createDataLabel4EveryPoint(VanChartDataPoint dataPoint, VanChartDataSeries series, Color[] colors, int index) {
        createDataLabel4DataPointWithCondition(dataPoint, series);
    }

    /**
     * Makes the text glyph of the point's label, from its label setting, when the label is on.
     */
    public void createDataLabel4DataPointWithCondition(VanChartDataPoint dataPoint, VanChartDataSeries series) {
        AttrLabel label = getAttrLabel(dataPoint);
        // A label that is off, or a null value, clears any label glyph left from an earlier run.
        if (label == null || !label.isEnable() || dataPoint.isValueIsNull()) {
            dataPoint.setDataLabel(null);
            return;
        }
        // The default is stored on the point so that getLabel can fall back to it later.
        dataPoint.setDefaultAttrLabel(getDefaultAttrLabel());
        dataPoint.setDataLabel(new TextGlyph(getLabelText(label, dataPoint), new TextAttr()));
    }

    protected String getLabelText(AttrLabel label, VanChartDataPoint dataPoint) {
        return VanChartAttrHelper.getLabelText(label.getContent(), dataPoint);
    }

    /**
     * @return the smallest and the largest value of the shown points, widened by the given
     * bounds
     */
    public double[] getRangeMinAndMaxValue(double min, double max) {
        // The given bounds start the range, so the result always includes them. Bounds 0 and 0
        // with values 3 and 8 give 0 and 8 before rounding. The minimum is rounded with false, the
        // maximum with true.
        for (int i = 0; i < getSeriesSize(); i++) {
            VanChartDataSeries series = getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                VanChartDataPoint point = series.getDataPoint(j);
                // Null values are skipped. With no values at all, the given bounds come back,
                // rounded.
                if (!point.isValueIsNull()) {
                    min = Math.min(min, point.getValue());
                    max = Math.max(max, point.getValue());
                }
            }
        }
        return new double[]{VanChartAttrHelper.roundValue(min, false), VanChartAttrHelper.roundValue(max, true)};
    }

    /**
     * Marks the web preview of the kind of plot (the annotated overrides are counted).
     */
    protected void recordWebPreview() {
    }

    /**
     * Prepares the images of the conditions' backgrounds for the browser; nothing by default.
     */
    public void createAllConditionImageAttach(ChartWebPara para) {
    }

    /**
     * @return the key of a point of the JSON, by which a refresh finds it again: its x, else
     * its name
     */
    public String getPointkey(JSONObject point) throws JSONException {
        // A null point has the empty key; the same holds for the empty value below.
        if (point == null) {
            return "";
        }
        // x takes precedence over name, even when both keys are present.
        return point.has("x") ? point.getString("x") : point.optString("name");
    }

    /**
     * @return the value of a point of the JSON: its y, else its value
     */
    public String getPointValue(JSONObject point) throws JSONException {
        if (point == null) {
            return "";
        }
        return point.has("y") ? point.getString("y") : point.optString("value");
    }

    /**
     * @return whether the plot is drawn when it has no data
     */
    public boolean isSupportEmptyData() {
        return false;
    }

    /**
     * The VanChart form of the series: see addSeriesJSON(JSONObject, Repository, ChartWebPara).
     */
    @Override
    public void addSeriesJSON(JSONObject jo, ConditionCollection collection, Repository repository) throws JSONException {
        // The collection argument is not used. The points are written with a new ChartWebPara.
        addSeriesJSON(jo, repository, new ChartWebPara());
    }

    /**
     * Puts the series of the plot into the JSON (as "series").
     */
    public void addSeriesJSON(JSONObject jo, Repository repository, ChartWebPara para) throws JSONException {
        addNotNullSeriesJSON(jo, repository, para);
    }

    protected void addNotNullSeriesJSON(JSONObject jo, Repository repository, ChartWebPara para) throws JSONException {
        JSONArray series = new JSONArray();
        for (int i = 0; i < getSeriesSize(); i++) {
            JSONObject one = new JSONObject();
            // Every series is written, including one whose points all give null JSON and so has
            // empty data.
            getSeries(i).addSeriesJSON(one, repository, para);
            series.put(one);
        }
        jo.put("series", series);
    }

    /**
     * The plot options: what every plot has, then the default label and tooltip.
     */
    @Override
    public JSONObject getPlotOptionsJSON(Repository repository, boolean isJSDraw, ChartWebPara para) throws JSONException {
        // The label and tooltip are put after the common options. They replace any entry the super
        // put under the same keys.
        JSONObject jo = super.getPlotOptionsJSON(repository, isJSDraw, para);
        AttrLabel label = getDefaultAttrLabel();
        if (label != null) {
            addLabelJSON(jo, label, repository);
        }
        AttrTooltip tooltip = getDefaultAttrTooltip();
        if (tooltip != null) {
            jo.put("tooltip", tooltip.toJSONObject(repository));
        }
        return jo;
    }

    @Override
    public void addSeries(com.fr.chart.chartglyph.DataSeries series) {
        // Keeps seriesList in step with the super's series. Only VanChartDataSeries may be added.
        super.addSeries(series);
        seriesList.add((VanChartDataSeries) series);
    }

    @Override
    public void removeAllSeries() {
        super.removeAllSeries();
        seriesList.clear();
    }

    /**
     * @return the bounds of the point's label of the given size at its position by the point's
     * bounds
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(java.awt.geom.Dimension2D size, Rectangle2D bounds, int position, com.fr.chart.chartglyph.DataPoint dataPoint) {
        return getDataPointLabelBoundsWithPosition(size, bounds, position);
    }

    @Override
    public VanChartDataSeries getSeries(int index) {
        return (VanChartDataSeries) super.getSeries(index);
    }

    /**
     * @return the share of the point's value in the sum of the absolute values of its series
     */
    public double getPercent(int seriesIndex, int pointIndex) {
        // Values 2, -3 and 5 give a total of 10, so the second point's share is 0.3.
        if (seriesIndex < 0 || seriesIndex >= getSeriesSize()) {
            return 0;
        }
        com.fr.chart.chartglyph.DataSeries series = getSeries(seriesIndex);
        double total = 0;
        for (int i = 0; i < series.getDataPointCount(); i++) {
            // The total is taken before the point index is checked, so every point of the series
            // counts toward it.
            total += Math.abs(series.getDataPoint(i).getValue());
        }
        // A series whose values are all zero gives 0 for every point instead of dividing by zero.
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
        // The marker is chosen by the marker type's own type value.
        return com.fr.chart.chartglyph.MarkerFactory.createMarker(markerType.getType());
    }

    /**
     * @return the alpha set for all series by default, or null
     */
    public com.fr.chart.base.AttrAlpha getDefaultAttrAlpha() {
        // The plot must have a condition collection here; unlike the default getters above, this
        // does not check for one.
        return getConditionCollection().getDefaultAttr().getExisted(com.fr.chart.base.AttrAlpha.class);
    }

    /**
     * @return the border the conditions give the point, or null
     */
    public com.fr.chart.base.AttrBorder getAttrBorder(VanChartDataPoint point) {
        // Same precondition: the plot must have a condition collection.
        return (com.fr.chart.base.AttrBorder) getConditionCollection().getDataSeriesCondition(com.fr.chart.base.AttrBorder.class, point);
    }

    /**
     * @return the alpha the conditions give the point, or null
     */
    public com.fr.chart.base.AttrAlpha getAttrAlpha(VanChartDataPoint point) {
        return (com.fr.chart.base.AttrAlpha) getConditionCollection().getDataSeriesCondition(com.fr.chart.base.AttrAlpha.class, point);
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
        // Same precondition: the plot must have a condition collection.
        return getConditionCollection().getDefaultAttr().getExisted(com.fr.plugin.chart.bubble.attr.VanChartAttrBubble.class);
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
            // The width is derived from the border's line style.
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
        // Opacity 1 when no default alpha is set.
        jo.put("opacity", alpha == null ? 1 : alpha.getAlpha());
    }
}
