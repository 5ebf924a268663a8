/*
 * Builds the scatter-chart layer on top of the line plot glyph, turning each data point into a
 * marker glyph whose shape, fill and alpha are resolved from point, series and plot-default
 * settings. An optional range legend, set through its setter, filters which points count as
 * displayed by their size value and supplies a fallback fill color, so it has to be set before
 * markers are built or axis bounds computed for it to have any effect. Value-axis bounds come from
 * the y values of displayed points, category-axis bounds from category names parsed as numbers,
 * and range-legend bounds from size values. Labels are suppressed whenever the data processor mark
 * equals 1.
 */
package com.fr.plugin.chart.scatter;

import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.MarkerFactory;
import com.fr.chart.chartglyph.MarkerGlyph;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.VanChartAttrHelper;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.VanChartAttrLine;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartLineMarkerIcon;
import com.fr.plugin.chart.glyph.axis.VanChartBaseAxisGlyph;
import com.fr.plugin.chart.glyph.marker.CustomImageMarker;
import com.fr.plugin.chart.line.VanChartLinePlotGlyph;
import com.fr.plugin.chart.marker.type.MarkerType;
import com.fr.plugin.chart.range.PlotGlyphWithRangeLegendProvider;
import com.fr.plugin.chart.range.VanChartRangeLegendGlyph;
import com.fr.plugin.chart.scatter.attr.ScatterAttrLabel;
import com.fr.plugin.chart.scatter.attr.ScatterAttrTooltip;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;
import java.util.Set;

@EnableMetrics
public class VanChartScatterPlotGlyph extends VanChartLinePlotGlyph implements PlotGlyphWithRangeLegendProvider {
    /**
     * Inverted starting bounds for min/max scans: any real value replaces them, and a scan that
     * sees no value leaves min greater than max.
     */
    protected static final double DEFAULT_MIN = Double.MAX_VALUE;
    protected static final double DEFAULT_MAX = -Double.MAX_VALUE;
    /**
     * Null means no range legend, so no point is filtered out by it and no legend color is offered
     * as a fill.
     */
    private VanChartRangeLegendGlyph rangeLegendGlyph;

    public VanChartScatterPlotGlyph() {

    }

    public void setRangeLegendGlyph(VanChartRangeLegendGlyph rangeLegendGlyph) {
        this.rangeLegendGlyph = rangeLegendGlyph;
    }

    /**
     * Resolves the marker in three levels: the point's own marker, then its series' marker, then
     * the plot default.
     */
    protected VanChartAttrMarker getAttrMarker(VanChartDataPoint dataPoint) {
        VanChartAttrMarker marker = dataPoint.getAttrMarker();

        if (marker == null) {
            VanChartAttrMarker seriesMarker = getSeries(dataPoint.getSeriesIndex()).getMarker();
            marker = seriesMarker == null ? getDefaultAttrMarker() : seriesMarker;
        }

        return marker;
    }

    /**
     * Same lookup as the point version without the point level, falling back straight to the plot
     * default.
     */
    protected VanChartAttrMarker getAttrMarker(VanChartDataSeries series) {
        VanChartAttrMarker marker = series.getMarker();

        if (marker == null) {
            marker = getDefaultAttrMarker();
        }

        return marker;
    }

    @Focus(id = "preview.com.fr.van.chart.scatter", text = "preview van chart scatter", source = Original.EMBED)
    protected void recordWebPreview() {
    }

    @Override
    protected void initMarkerGlyph(VanChartDataSeries series, VanChartDataPoint dataPoint, float xPos, float yPos, Color seriesColor) {
        MarkerGlyph markerGlyph = createMarkerGlyph();
        VanChartAttrMarker attrMarker = getAttrMarker(dataPoint);
        Marker marker = null;

        // A marker type of MARKER_NULL is replaced by the helper's default type for the point's
        // series index.
        if (attrMarker.getMarkerType() == MarkerType.MARKER_NULL) {
            marker = MarkerFactory.createMarker(VanChartAttrHelper.getDefaultMarkerType(dataPoint.getSeriesIndex()).getType());
        } else {
            marker = Marker.createMarker(attrMarker.getMarkerType());
        }

        dealMarkerShapeAndColor(marker, attrMarker, markerGlyph, dataPoint, seriesColor, xPos, yPos);
        // Must follow the shape-and-color step, which is what puts the final marker on the glyph
        // that this line reads.
        markerGlyph.getMarker().setPlotBackground(getMarkerBackground());
        dealAlpha4MakerGlyph(markerGlyph, dataPoint);
        dataPoint.setDrawImpl(markerGlyph);

    }

    /**
     * The fill is applied first. A common marker keeps it and is sized by radius. An image marker
     * replaces it with a new CustomImageMarker carrying the image background, so the resolved
     * color is dropped. When neither branch runs, the glyph shape is left untouched here.
     */
    protected void dealMarkerShapeAndColor(Marker marker, VanChartAttrMarker attrMarker, MarkerGlyph markerGlyph
            , VanChartDataPoint dataPoint, Color seriesColor, float xPos, float yPos) {

        dealMarkerBackGround(marker, dataPoint, seriesColor);

        if (attrMarker.isCommon()) {
            double size = attrMarker.getRadius();
            marker.setSize(size);
            setMakerGlyphShapeWithDataPoint(markerGlyph, xPos, yPos, size, dataPoint);
        } else if (attrMarker.getImageBackground() != null) {
            double width = attrMarker.getWidth();
            double height = attrMarker.getHeight();
            marker = new CustomImageMarker(width, height);
            marker.setBackground(attrMarker.getImageBackground());
            setCustomMarkerGlyphShape(markerGlyph, xPos, yPos, width, height);
        }

        markerGlyph.setMarker(marker);
    }

    protected void setCustomMarkerGlyphShape(MarkerGlyph markerGlyph, double xPos, double yPos, double width, double height) {
        // Centres the box on the point, e.g. width 20 and height 10 at (100, 50) give the
        // rectangle x 90, y 45, 20 wide, 10 high.
        markerGlyph.setShape(new Rectangle2D.Double(xPos - width / 2, yPos - height / 2, width, height));
    }

    @Override
    public double[] getRangeMinAndMaxValue(double min, double max) {
        int seriesSize = getSeriesSize();
        for (int i = 0; i < seriesSize; i++) {
            VanChartDataSeries ds = getSeries(i);
            int dataPointCount = ds.getDataPointCount();
            for (int j = 0; j < dataPointCount; j++) {
                VanChartDataPoint dp = ds.getDataPoint(j);

                double size = getDataPointValue(dp);

                if (!isDisplayDataPointWithAttrBubble(dp) || isDataPointValueIsNull(dp)) {
                    continue;
                }

                max = Math.max(size, max);
                min = Math.min(size, min);
            }
        }

        // The lower bound is rounded with false and the upper with true.
        min = VanChartAttrHelper.roundValue(min, false);
        max = VanChartAttrHelper.roundValue(max, true);
        return new double[]{min, max};
    }

    public double getDataPointValue(VanChartDataPoint dp) {
        // The size value is the one the range legend both measures and colors by.
        return dp.getSizeValue();
    }

    /**
     * Empty hook that the layout runs after labels are created and before the axis map is built.
     */
    protected void initAllBubbleDataPoint() {

    }

    protected boolean DataPointInRangeLegend(VanChartDataPoint dataPoint) {
        // A point passes when no legend is set or when the legend's range includes its size value.
        return rangeLegendGlyph == null || rangeLegendGlyph.ValueIncludedRange(getDataPointValue(dataPoint));
    }

    protected void dealMarkerBackGround(Marker marker, VanChartDataPoint dataPoint, Color seriesColor) {
        // Fill precedence: point marker color, point color, series marker color, series color,
        // range-legend color, gray for negative points, plot-default marker color, and finally the
        // series color passed in. A point with no color of its own in a series whose marker has a
        // color uses that color even when the legend offers one.
        VanChartAttrMarker pointMarker = dataPoint.getAttrMarker();
        AttrBackground pointSeriesColor = dataPoint.getColor();
        VanChartAttrMarker seriesMarker = getSeries(dataPoint.getSeriesIndex()).getMarker();
        AttrBackground seriesColorAttr = getSeries(dataPoint.getSeriesIndex()).getColor();

        ColorBackground rangeLegendbackground = null;
        // Looked up before the chain, even when a higher-priority color ends up winning.
        Color rangeLegendColor = rangeLegendGlyph == null ? null : rangeLegendGlyph.getColor(getDataPointValue(dataPoint));
        if (rangeLegendColor != null) {
            rangeLegendbackground = ColorBackground.getInstance(rangeLegendColor);
        }

        if (pointMarker != null && pointMarker.getColorBackground() != null) {
            marker.setBackground(pointMarker.getColorBackground());
        } else if (pointSeriesColor != null && pointSeriesColor.getSeriesBackground() != null) {
            marker.setBackground(pointSeriesColor.getSeriesBackground());
        } else if (seriesMarker != null && seriesMarker.getColorBackground() != null) {
            marker.setBackground(seriesMarker.getColorBackground());
        } else if (seriesColorAttr != null && seriesColorAttr.getSeriesBackground() != null){
            marker.setBackground(seriesColorAttr.getSeriesBackground());
        } else if (rangeLegendbackground != null) {
            marker.setBackground(rangeLegendbackground);
            // The legend color is recorded on the point only when it is the fill actually used.
            dataPoint.setRangeLegendColor(rangeLegendbackground.getColor());
        } else if (isNegative(dataPoint)) {
            // Unreachable in this class, because isNegative here always returns false.
            marker.setBackground(ColorBackground.getInstance(new Color(138, 138, 138)));
        }

        else if (getDefaultAttrMarker() != null && getDefaultAttrMarker().getColorBackground() != null) {
            marker.setBackground(getDefaultAttrMarker().getColorBackground());
        } else {
            marker.setBackground(ColorBackground.getInstance(seriesColor));
        }
    }

    protected void setMakerGlyphShapeWithDataPoint(MarkerGlyph markerGlyph, float xPos, float yPos, double size, VanChartDataPoint dataPoint) {
        // Square of side twice the radius centred on the point, e.g. radius 5 at (40, 60) gives
        // the box x 35, y 55, 10 by 10.
        markerGlyph.setShape(new Rectangle2D.Double(xPos - size, yPos - size, size * 2, size * 2));
    }

    @Override
    protected int getMarkerLineStyle() {
        return 0;
    }

    protected Marker createMarkerWithType(MarkerType markerType, VanChartDataSeries series) {
        // Applies the same MARKER_NULL substitution as the point markers before delegating.
        if (markerType == MarkerType.MARKER_NULL) {
            markerType = VanChartAttrHelper.getDefaultMarkerType(series.getSeriesIndex());
        }

        return super.createMarkerWithType(markerType, series);
    }

    public String getChartType() {
        return "scatter";
    }

    protected void dealAlpha4MakerGlyph(MarkerGlyph markerGlyph, VanChartDataPoint dataPoint) {
        // The plot default alpha is set first and is overridden only when the point carries its
        // own alpha. Series alpha is not used for point markers.
        markerGlyph.setAlpha(getDefaultAttrAlpha().getAlpha());
        AttrAlpha pointAlpha = dataPoint.getAlpha();
        if (pointAlpha != null) {
            markerGlyph.setAlpha(pointAlpha.getAlpha());
        }
    }

    protected void dealLegendIconAlpha(VanChartLineMarkerIcon lineMarkerIcon, VanChartDataSeries dataSeries) {
        // Without a series alpha the icon keeps whatever alpha it already had.
        AttrAlpha seriesAlpha = dataSeries.getAlpha();
        if (seriesAlpha != null) {
            lineMarkerIcon.setAlpha(seriesAlpha.getAlpha());
        }
    }

    @Override
    protected AttrLabel getDefaultAttrLabel() {

        // 数据处理标记为 1 时不显示标签
        if (getDataProcessor().getMark() == 1) {
            return null;
        }
        if (defaultAttrLabel != null) {
            return defaultAttrLabel;
        }

        // Stored in the shared field so that later calls skip the lookup.
        defaultAttrLabel = getConditionCollection().getDefaultAttr().getExisted(ScatterAttrLabel.class);

        return defaultAttrLabel;
    }

    @Override
    protected AttrLabel getAttrLabel(VanChartDataPoint dataPoint) {
        // 数据处理标记为 1 时不显示标签
        if (getDataProcessor().getMark() == 1) {
            return null;
        }

        return super.getAttrLabel(dataPoint);
    }

    @Override
    protected AttrTooltip getDefaultAttrTooltip() {
        // Cached in the same way as the default label, but without the mark check.
        if (defaultAttrTooltip != null) {
            return defaultAttrTooltip;
        }

        defaultAttrTooltip = getConditionCollection().getDefaultAttr().getExisted(ScatterAttrTooltip.class);
        return defaultAttrTooltip;

    }

    @Override
    protected String getLabelText(AttrLabel attrLabel, VanChartDataPoint dataPoint) {
        // The text comes from the label content and the point through the scatter-specific helper.
        return VanChartAttrHelper.getScatterLabelText(attrLabel.getContent(), dataPoint);
    }

    @Override
    protected double getPointPresentValue(double x, double y) {
        // On a scatter the x value is the one reported as the point's present value.
        return x;
    }

    @Override
    protected boolean samePoint(double xPos, double yPos, double lastXPos, double lastYPos) {
        // No two positions are ever reported as the same point, even when their coordinates are
        // equal.
        return false;
    }

    @Override
    protected void setSeriesColor(VanChartDataPoint dp, VanChartDataSeries ds) {
    }

    public JSONObject getPlotOptionsJSON(Repository repository, boolean isJSDraw, ChartWebPara para) throws JSONException {
        // Parent plot options with the alpha settings added.
        JSONObject jo = super.getPlotOptionsJSON(repository, isJSDraw, para);
        addAlphaJSON(jo);
        return jo;
    }

    /**
     * Falls back from the series line to the plot default, and finally to a fresh zero-width line,
     * so the width is never read from null.
     */
    protected int getAttrLineWidth(VanChartDataSeries dataSeries) {
        VanChartAttrLine attrLine = dataSeries.getAttrLine();
        if (attrLine == null) {
            attrLine = getDefaultAttrLine();
        }
        // 没有线属性时线宽为 0, 线不显示
        if (attrLine == null) {
            attrLine = new VanChartAttrLine();
            attrLine.setLineWidth(0);
        }
        return attrLine.getLineWidth();
    }

    @Override
    public void layoutDataSeriesGlyph(int layoutType) {
        // Order matters: labels are created after the axis glyphs are installed, the bubble hook
        // runs next, and then each axis's point lists are laid out in turn.
        createDataPointLabelAfterInstallAxisGlyph();
        initAllBubbleDataPoint();
        Map<String, List> axisLineMap = buildAxisMap(false);
        Set<String> axisKeySet = axisLineMap.keySet();
        for (String key : axisKeySet) {
            List<List<VanChartDataPoint>> drawLines = axisLineMap.get(key);

            buildSingleAxisLines(drawLines, layoutType);
        }

    }

    protected boolean isNullValueBreak(VanChartDataSeries ds) {
        // Null values never break the series here.
        return false;
    }

    public boolean isDisplayDataPointWithAttrBubble(VanChartDataPoint dataPoint) {
        // The base scatter treats every point as displayable under the bubble check.
        return true;
    }

    protected boolean isNegative(VanChartDataPoint dp){
        return false;
    }
    @Override
    public double[] getSeriesMinMaxCateValue(VanChartDataSeries series, double[] minMax) {
        // Category names are parsed as numbers and non-numeric ones are skipped. The array is
        // updated in place and returned, e.g. names "3", "x", "7" starting from inverted bounds
        // give [3, 7].
        int dataPointCount = series.getDataPointCount();
        for (int j = 0; j < dataPointCount; j++) {
            VanChartDataPoint dp = series.getDataPoint(j);
            if (!isDisplayDataPoint(dp))
                continue;
            Number categoryNumber = Utils.string2Number(dp.getCategoryName());
            if (categoryNumber == null)
                continue;
            double category = categoryNumber.doubleValue();
            minMax[0] = Math.min(minMax[0], category);
            minMax[1] = Math.max(minMax[1], category);
        }
        return minMax;
    }

    @Override
    protected void initValueAxisGlyphMinMaxValue(int index, VanChartBaseAxisGlyph valueAxis) {
        // A percentage axis is fixed to 0..1 whatever the data.
        if (valueAxis.isPercentage()) {
            valueAxis.initMinMaxValue(0, 1);
            return;
        }
        // Bounds come from y values of displayed points whose value is not null, with 0..100 when
        // no point qualifies.
        boolean hasData = false;
        double min = Double.MAX_VALUE;
        double max = -min;
        int size = getSeriesSize();
        for (int i = 0; i < size; i++) {
            VanChartDataSeries series = getSeries(i);
            int dataPointCount = series.getDataPointCount();
            for (int j = 0; j < dataPointCount; j++) {
                VanChartDataPoint dp = series.getDataPoint(j);
                if (!isDisplayDataPoint(dp)) {
                    continue;
                }

                Number valueNumber = (Number) dp.getValue();
                if (dp.isValueIsNull()) {
                    continue;
                }
                double value = valueNumber.doubleValue();
                min = Math.min(min, value);
                max = Math.max(max, value);
                hasData = true;
            }
        }

        if (hasData) {
            valueAxis.initMinMaxValue(min, max);
        } else {
            valueAxis.initMinMaxValue(0, 100);
        }
    }

    protected boolean isDisplayDataPoint(VanChartDataPoint dp) {

        // All three must hold, so a point outside the range legend is dropped from axis bounds as
        // well.
        return isDisplayDataPointWithAttrBubble(dp) && DataPointInRangeLegend(dp) && isNullDisplay(dp);
    }

    protected boolean isNullDisplay(VanChartDataPoint dp) {
        // The base scatter displays every point under this check.
        return true;
    }

    public boolean isDataPointValueIsNull(VanChartDataPoint dp) {
        // Null-ness is judged on the size value, matching the value the range legend uses.
        return dp.isSizeIsNull();
    }

    /**
     * Key of a point, built from its x and y values.
     */
    public String getPointkey(JSONObject serie) throws JSONException {
        // x "2" and y "5" give "2-5". A null object or a missing x or y gives an empty string.
        if (serie != null && serie.has("x") && serie.has("y")) {
            return serie.getString("x") + "-" + serie.getString("y");
        }
        return "";
    }

    /**
     * Value of a point, taken from its size.
     */
    public String getPointValue(JSONObject serie) throws JSONException {
        // Without a size entry, or with a null object, the value is an empty string.
        if (serie != null && serie.has("size")) {
            return serie.getString("size");
        }
        return "";
    }

}
