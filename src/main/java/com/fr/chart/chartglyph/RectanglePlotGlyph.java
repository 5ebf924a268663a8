/*
 * Holds up to three axes for a plot (x, y and an optional second value axis) and drives their
 * layout, painting, JSON output and copying. Layout runs in fixed passes over the axes: each axis
 * first gets the full bounds, then the titles and labels of all axes shrink one shared rectangle,
 * value axes adjust it through dealPlotBoundsWithAlert, and only then does each axis compute its
 * scale from the final rectangle, which becomes the plot's own bounds. Painting moves into plot
 * coordinates, then into each axis's bounds, and draws every grid before any axis line. Each
 * series picks its value axis through the AttrAxisPosition condition, and the trend-line helpers
 * both build trend line glyphs and widen the x range to fit their extensions.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ConditionTrendLine;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.LineStyleInfo;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A plot with a category or value x axis and one or two value axes. Lays the axes out around
 * the plot area and paints grids and axis lines behind the series.
 */
public abstract class RectanglePlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = -2246451367221108658L;
    /**
     * Half a pixel of slack on each side of the plot width, so a point rounded to x = -0.3 or to
     * width + 0.3 still counts as inside.
     */
    private static final double BOUNDS_TOLERANCE = 0.5;

    private AxisGlyph xAxisGlyph;
    private AxisGlyph yAxisGlyph;
    /**
     * Optional; while it is null every series is measured on the y axis (see getSeriesAxisGlyph).
     */
    private AxisGlyph secondAxisGlyph;

    public AxisGlyph getxAxisGlyph() {
        return xAxisGlyph;
    }

    public void setxAxisGlyph(AxisGlyph xAxisGlyph) {
        this.xAxisGlyph = xAxisGlyph;
    }

    public AxisGlyph getyAxisGlyph() {
        return yAxisGlyph;
    }

    public void setyAxisGlyph(AxisGlyph yAxisGlyph) {
        this.yAxisGlyph = yAxisGlyph;
    }

    public AxisGlyph getSecondAxisGlyph() {
        return secondAxisGlyph;
    }

    public void setSecondAxisGlyph(AxisGlyph secondAxisGlyph) {
        this.secondAxisGlyph = secondAxisGlyph;
    }

    /**
     * @return the value axis of a series: the second axis for series put on the right, else the
     * y axis
     */
    public AxisGlyph getSeriesAxisGlyph(int seriesIndex) {
        // With no second axis the position condition is never looked up.
        if (secondAxisGlyph == null) {
            return yAxisGlyph;
        }
        // Only an AttrAxisPosition set to AXIS_RIGHT sends the series to the second axis; any
        // other result, including null, falls through to the y axis.
        DataSeriesCondition position = getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, seriesIndex);
        if (position instanceof AttrAxisPosition
                && ComparatorUtils.equals(((AttrAxisPosition) position).getAxisPosition(), ChartAxisPosition.AXIS_RIGHT)) {
            return secondAxisGlyph;
        }
        return yAxisGlyph;
    }

    @Override
    public void layoutAxisGlyph(int resolution) {
        // Rectangle plots pass x, y and second axis in that order; subclasses can call
        // layoutDoubleAxisGlyph with other axes.
        layoutDoubleAxisGlyph(xAxisGlyph, yAxisGlyph, secondAxisGlyph, resolution);
    }

    /**
     * Takes titles and labels of the axes off the bounds, then places the axes around what is
     * left, which becomes the plot area.
     */
    protected void layoutDoubleAxisGlyph(AxisGlyph firstAxisGlyph, AxisGlyph secondAxisGlyph, AxisGlyph thirdAxisGlyph, int resolution) {
        Rectangle2D b = getBounds();
        // Without bounds nothing is laid out and the axes keep their previous sizes and scales.
        if (b == null) {
            return;
        }
        // A copy, so the passes below shrink a working rectangle and the plot's bounds are
        // replaced only once, at the end.
        Rectangle2D plotBounds = new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
        AxisGlyph[] axes = new AxisGlyph[]{firstAxisGlyph, secondAxisGlyph, thirdAxisGlyph};
        // Every axis gets the full, unshrunk rectangle before any title or label takes room from
        // it.
        for (AxisGlyph axis : axes) {
            initAxisGlyphBoundsAndZeroBounds(axis, plotBounds);
        }
        // Titles and labels of all axes come off the same rectangle in array order, so each axis
        // sees only what the earlier ones left.
        for (AxisGlyph axis : axes) {
            dealPlotBoundsWithAxisGlyph(axis, plotBounds, resolution);
        }
        // Only value axes take part in this pass; a category x axis is skipped.
        for (AxisGlyph axis : axes) {
            if (axis instanceof ValueAxisGlyph) {
                ((ValueAxisGlyph) axis).dealPlotBoundsWithAlert(plotBounds, resolution);
            }
        }
        // Clamps to at least 1 by 1, so a plot whose labels took more room than it had (a width of
        // -10, say) is still sized at width 1 rather than zero or negative.
        plotBounds.setRect(plotBounds.getX(), plotBounds.getY(), Math.max(plotBounds.getWidth(), 1), Math.max(plotBounds.getHeight(), 1));
        // Scales are computed only after all room has been taken, since each axis needs the final
        // plot size.
        for (AxisGlyph axis : axes) {
            calculateAxisGlyphAttr(axis, plotBounds);
        }
        // The shrunk rectangle becomes the plot's bounds, which drawInfo later translates to.
        setBounds(plotBounds);
    }

    /**
     * Starts the axis with the whole plot bounds.
     */
    protected void initAxisGlyphBoundsAndZeroBounds(AxisGlyph axisGlyph, Rectangle2D bounds) {
        // A null axis, such as a missing second axis, is skipped.
        if (axisGlyph != null) {
            axisGlyph.setBounds(new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()));
        }
    }

    /**
     * Takes the axis title and labels off the plot bounds.
     */
    protected void dealPlotBoundsWithAxisGlyph(AxisGlyph axisGlyph, Rectangle2D plotBounds, int resolution) {
        if (axisGlyph != null) {
            axisGlyph.dealPlotBoundsWithAxisTitle(plotBounds, resolution);
            axisGlyph.dealPlotBoundsWithLabel(plotBounds, resolution);
        }
    }

    protected void calculateAxisGlyphAttr(AxisGlyph axisGlyph, Rectangle2D plotBounds) {
        if (axisGlyph != null) {
            axisGlyph.calculateAxisGlyphAttr(plotBounds);
        }
    }

    /**
     * Builds the data sheet under the plot; the x axis then shows no labels, as the sheet heads
     * the columns.
     */
    public DataSheetGlyph createSheetGlyphAndNotShowAxisGlyph(DataSheet dataSheet, LegendItem[] legendItems) {
        // This changes the x axis itself, so its labels stay hidden after the sheet is built.
        if (xAxisGlyph != null) {
            xAxisGlyph.setShowAxisLabel(false);
        }
        return new DataSheetGlyph(dataSheet.getFont(), dataSheet.getFormat(), legendItems, this);
    }

    /**
     * Paints the background, then the axes' grids and lines.
     */
    @Override
    public void drawInfo(Graphics g) {
        // The parent paints first, so grids and axis lines lie on top of what it draws.
        super.drawInfo(g);
        Rectangle2D plotBounds = getBounds();
        if (plotBounds == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Axes draw relative to the plot's top-left corner; the translation is undone afterwards
        // so later painting keeps the caller's origin.
        g2d.translate(plotBounds.getX(), plotBounds.getY());
        drawAxisGlyphs(g2d);
        g2d.translate(-plotBounds.getX(), -plotBounds.getY());
    }

    /**
     * Paints the axes' grids and lines, in plot coordinates.
     */
    protected void drawAxisGlyphs(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // Same order as in layout.
        AxisGlyph[] axes = new AxisGlyph[]{xAxisGlyph, yAxisGlyph, secondAxisGlyph};
        // All grids are painted before any axis line, so no axis's grid covers another axis's
        // line.
        for (AxisGlyph axis : axes) {
            if (axis != null && axis.getBounds() != null) {
                Rectangle2D ab = axis.getBounds();
                // Grids are drawn relative to the axis's own bounds, so a second translation is
                // applied and reversed for each axis.
                g2d.translate(ab.getX(), ab.getY());
                axis.drawAxisGrid(g2d);
                g2d.translate(-ab.getX(), -ab.getY());
            }
        }
        for (AxisGlyph axis : axes) {
            if (axis != null) {
                // Axis lines are drawn in plot coordinates with a fixed resolution of 96, since
                // drawInfo receives none.
                axis.draw(g2d, 96);
            }
        }
    }

    /**
     * @return whether a condition of the given class is set for the series or point, by a
     * condition or by default
     */
    public boolean isExistAttrByResult(Result result, Class conditionClass) {
        return getConditionCollection().getExitedDataSeriesCondition(conditionClass, result) != null;
    }

    public boolean isDataPointXNotInPlotBounds(double x) {
        Rectangle2D b = getBounds();
        // Null bounds count as outside; with a width of 200, x from -0.5 up to 200.5 is inside and
        // 200.6 is outside.
        return b == null || x < -BOUNDS_TOLERANCE || x > b.getWidth() + BOUNDS_TOLERANCE;
    }

    /**
     * Turns the collected points into curve segments and sets the curved line as the series'
     * shape.
     */
    public void dealCurveLinePath(GeneralPath path, GeneralPath curvePoints, DataSeries series) {
        // curveTo extends path in place, so the same path object, now curved, becomes the series'
        // shape.
        ChartUtils.curveTo(path, curvePoints);
        dealCommonLinePath(path, series);
    }

    /**
     * Sets the line as the series' shape, styled by the series' conditions.
     */
    public void dealCommonLinePath(GeneralPath path, DataSeries series) {
        FoldLine line = new FoldLine(path);
        LineStyleInfo lineStyleInfo = new LineStyleInfo();
        // The style comes from the series' conditions, with the plot's series colours as the
        // default palette.
        getConditionCollection().changeStyleConditionWithInfo(lineStyleInfo, series, createColors4Series());
        line.setLineStyleInfo(lineStyleInfo);
        series.setDrawImpl(line);
    }

    /**
     * Fits the series' trend lines (AttrTrendLine condition) through the points and adds them to
     * the series.
     */
    public void trendLineFitting(double[] xs, double[] ys, DataSeries series) {
        // Old trend lines are cleared first so repeated layouts do not pile up copies; when the
        // condition is absent the series ends with none.
        series.clearTrendLineGlyph();
        DataSeriesCondition condition = getConditionCollection().getDataSeriesCondition(AttrTrendLine.class, series, new Color[0]);
        if (!(condition instanceof AttrTrendLine)) {
            return;
        }
        AttrTrendLine trendLines = (AttrTrendLine) condition;
        // Forward and backward are counted in x-axis units and turned into pixels by the unit
        // length: forward 2 with a unit of 40 extends the line by 80; with no x axis the counts
        // are used as they are.
        double unit = xAxisGlyph == null ? 1 : xAxisGlyph.getUnitLength();
        for (int i = 0; i < trendLines.size(); i++) {
            ConditionTrendLine conditionTrendLine = trendLines.get(i);
            // Entries without a line are skipped rather than producing an empty trend line.
            if (conditionTrendLine == null || conditionTrendLine.getLine() == null) {
                continue;
            }
            series.addTrendLineGlyph(new TrendLineGlyph(conditionTrendLine.getLine(), xs, ys,
                    conditionTrendLine.getForward() * unit, conditionTrendLine.getBackward() * unit));
        }
    }

    /**
     * Widens the x axis range by the trend lines' forward and backward extensions.
     */
    public void axisExtendsMaxMinValueWithTrendLine(AxisGlyph axisGlyph) {
        if (axisGlyph == null) {
            return;
        }
        // Maxima over every series, since one axis serves them all: series with forward 2 and 3
        // widen the maximum by 3, not 5.
        int forward = 0;
        int backward = 0;
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeriesCondition condition = getConditionCollection().getDataSeriesCondition(AttrTrendLine.class, getSeries(s), new Color[0]);
            if (condition instanceof AttrTrendLine) {
                AttrTrendLine trendLines = (AttrTrendLine) condition;
                for (int i = 0; i < trendLines.size(); i++) {
                    forward = Math.max(forward, trendLines.get(i).getForward());
                    backward = Math.max(backward, trendLines.get(i).getBackward());
                }
            }
        }
        // A maximum or minimum set by the user is left as it is; only a computed one is widened.
        if (forward > 0 && !axisGlyph.isCustomMaxValue()) {
            axisGlyph.setMaxValue(axisGlyph.getMaxValue() + forward);
        }
        if (backward > 0 && !axisGlyph.isCustomMinValue()) {
            axisGlyph.setMinValue(axisGlyph.getMinValue() - backward);
        }
    }

    @Override
    public boolean isSupportZoom() {
        // Zoom follows the x axis; without an x axis there is no zoom.
        return xAxisGlyph != null && xAxisGlyph.isZoom();
    }

    @Override
    public boolean isZoom() {
        return isSupportZoom();
    }

    @Override
    public JSONObject getPlotOptionsJSON(Repository repo, boolean isJSDraw, ChartWebPara para) throws JSONException {
        return super.getPlotOptionsJSON(repo, isJSDraw, para);
    }

    @Override
    public void addOtherJSON(JSONObject jo, Repository repo) throws JSONException {
        // xAxis is a one-element array; yAxis is always written and lists the y axis and then the
        // second axis, and is empty when neither exists.
        if (xAxisGlyph != null) {
            jo.put("xAxis", JSONArray.create().put(xAxisGlyph.toVanJSONObject(repo)));
        }
        JSONArray yAxis = JSONArray.create();
        if (yAxisGlyph != null) {
            yAxis.put(yAxisGlyph.toVanJSONObject(repo));
        }
        if (secondAxisGlyph != null) {
            yAxis.put(secondAxisGlyph.toVanJSONObject(repo));
        }
        jo.put("yAxis", yAxis);
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // Each axis key is written only when that axis exists.
        JSONObject jo = super.toJSONObject(repo);
        if (xAxisGlyph != null) {
            jo.put("xAxisGlyph", xAxisGlyph.toJSONObject(repo));
        }
        if (yAxisGlyph != null) {
            jo.put("yAxisGlyph", yAxisGlyph.toJSONObject(repo));
        }
        if (secondAxisGlyph != null) {
            jo.put("secondAxisGlyph", secondAxisGlyph.toJSONObject(repo));
        }
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        // The three axes take part in equality along with the parent's state.
        return obj instanceof RectanglePlotGlyph && super.equals(obj)
                && ComparatorUtils.equals(((RectanglePlotGlyph) obj).xAxisGlyph, xAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) obj).yAxisGlyph, yAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) obj).secondAxisGlyph, secondAxisGlyph);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each non-null axis is then replaced by its own clone, so laying out the copy does not
        // move this plot's axes.
        RectanglePlotGlyph cloned = (RectanglePlotGlyph) super.clone();
        if (xAxisGlyph != null) {
            cloned.xAxisGlyph = (AxisGlyph) xAxisGlyph.clone();
        }
        if (yAxisGlyph != null) {
            cloned.yAxisGlyph = (AxisGlyph) yAxisGlyph.clone();
        }
        if (secondAxisGlyph != null) {
            cloned.secondAxisGlyph = (AxisGlyph) secondAxisGlyph.clone();
        }
        return cloned;
    }
}
