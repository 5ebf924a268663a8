/*
 * Lays out bar and column charts by giving each non-null point a rectangle. Across the category, a
 * point's extent comes from getBarStartPercent and a bar width share; along the value axis it runs
 * from the axis cross value to the value, or, when stacked, from the sum of the earlier series.
 * createBarShape maps the four axis values to plot coordinates and orders them into a rectangle.
 * The isHorizontal flag sets the chart type, label side and JSON, while the rectangle's direction
 * follows the category axis.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Bars (vertical columns, or horizontal bars): per category one bar per series side by side,
 * or stacked on each other.
 */
public abstract class BarPlotGlyph extends CategoryPlotGlyph {

    private static final long serialVersionUID = 6297314751733262716L;

    /**
     * Used for the chart type, the label side and JSON; the rectangle's direction comes from the
     * category axis orientation instead.
     */
    protected boolean isHorizontal = false;

    public void setHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    /**
     * Gives every point its bar: across the category by series index (all in one place when
     * stacked), along the value axis from the cross value, or from the sum of the earlier
     * series when stacked.
     */
    @Override
    public void layoutDataSeriesGlyph(int resolution) {
        AxisGlyph categoryAxis = getxAxisGlyph();
        // Without a category axis, no point gets a new shape.
        if (categoryAxis == null) {
            return;
        }
        int seriesSize = getSeriesSize();
        // When stacked, the whole share goes to one bar width, as if there were one series;
        // otherwise the share is split among seriesSize bars.
        double barPercent = isStacked() ? getBarPercent(1) : getBarPercent(seriesSize);
        Color[] colors = createColors4Series();
        for (int s = 0; s < seriesSize; s++) {
            DataSeries series = getSeries(s);
            AxisGlyph valueAxis = getSeriesAxisGlyph(s);
            // A series with no value axis is skipped, and its points get no shape.
            if (valueAxis == null) {
                continue;
            }
            // Stacked bars all take index 0, so they share one place across the category and
            // differ only in their value range.
            BarDataWithAxisGlyph barData = new BarDataWithAxisGlyph(isStacked() ? 0 : s, categoryAxis);
            for (int c = 0; c < series.getDataPointCount(); c++) {
                DataPoint dataPoint = series.getDataPoint(c);
                if (dataPoint.isValueIsNull()) {
                    continue;
                }
                double value = getDataPointPercentValue(s, c);
                // Stacked: start at the sum of the earlier series with the same sign, so for
                // values 3 then 2 the second bar runs from 3 to 5. Not stacked: from the cross
                // value, e.g. 0 to 4.
                double start = isStacked() ? getPreSum4Bar(s, c, value < 0) : valueAxis.getCrossValueInPlot();
                double end = isStacked() ? start + value : value;
                double catStart = getBarStartPercent(barPercent, c, barData);
                Rectangle2D bar = createBarShape(categoryAxis, valueAxis, catStart, catStart + barPercent, start, end);
                ShapeGlyph shape = new ShapeGlyph(bar);
                shape.dealCondition(getConditionCollection(), dataPoint, colors);
                dataPoint.setDrawImpl(shape);
                dealDataPointLabel(dataPoint, resolution);
            }
        }
        dealLabelBoundsInOrder();
    }

    /**
     * Using min and abs keeps width and height positive when end lies below start, as with
     * negative values, or when the axis runs backwards.
     */
    private Rectangle2D createBarShape(AxisGlyph categoryAxis, AxisGlyph valueAxis,
                                       double catStart, double catEnd, double start, double end) {
        Point2D c1 = toPlot(categoryAxis, categoryAxis.getPoint2D(catStart));
        Point2D c2 = toPlot(categoryAxis, categoryAxis.getPoint2D(catEnd));
        Point2D v1 = toPlot(valueAxis, valueAxis.getPoint2D(start));
        Point2D v2 = toPlot(valueAxis, valueAxis.getPoint2D(end));
        // A horizontal category axis gives vertical columns, where the category sets x and the
        // value sets y; otherwise the roles swap.
        if (categoryAxis.isHorizontal()) {
            double x = Math.min(c1.getX(), c2.getX());
            double y = Math.min(v1.getY(), v2.getY());
            return new Rectangle2D.Double(x, y, Math.abs(c2.getX() - c1.getX()), Math.abs(v2.getY() - v1.getY()));
        }
        double x = Math.min(v1.getX(), v2.getX());
        double y = Math.min(c1.getY(), c2.getY());
        return new Rectangle2D.Double(x, y, Math.abs(v2.getX() - v1.getX()), Math.abs(c2.getY() - c1.getY()));
    }

    /**
     * Axis points are relative to the axis bounds; adding the axis origin puts them in plot
     * coordinates.
     */
    private Point2D toPlot(AxisGlyph axis, Point2D p) {
        Rectangle2D b = axis.getBounds();
        return new Point2D.Double(p.getX() + b.getX(), p.getY() + b.getY());
    }

    /**
     * Labels go above vertical bars and right of horizontal ones, or in the middle when asked.
     */
    @Override
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D size, Rectangle2D bounds, int position) {
        if (position == LABEL_CENTER) {
            return super.getDataPointLabelBoundsWithPosition(size, bounds, position);
        }
        if (isHorizontal) {
            return getDataPointLabelBoundsWithPosition4Line(size, bounds, 4);
        }
        return getDataPointLabelBoundsWithPosition4Line(size, bounds, 1);
    }

    @Override
    public String getChartType() {
        return isHorizontal ? "bar" : "column";
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("isHorizontal", isHorizontal);
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        // Adds orientation to the superclass equality.
        return obj instanceof BarPlotGlyph && super.equals(obj) && ((BarPlotGlyph) obj).isHorizontal == isHorizontal;
    }
}
