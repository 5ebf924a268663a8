/*
 * Lays out a bubble chart, giving each bubble point a circle centred at its x value and y value.
 * The largest absolute size over all series sets the scale, and maxBubblePixel times combinedSize
 * is the diameter of that largest bubble. Each bubble's diameter is then a linear share of that
 * diameter (width mode) or a square-root share (area mode). Null points get no circle, and
 * negative sizes get none when showNegativeBubble is off.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.geom.Ellipse2D;

/**
 * 气泡图: a circle per point at (x, y) whose width (mode 1) or area (mode 2) follows the size
 * value; the largest size gets the maximum bubble size.
 */
public class BubblePlotGlyph extends RectanglePlotGlyph {

    private static final long serialVersionUID = -1413880227998768108L;
    /**
     * Compared with seriesEqualsBubbleType; any other value gives diameters proportional to the
     * size.
     */
    private static final int BUBBLE_AREA = 2;

    private double maxBubblePixel = 100;
    private int seriesEqualsBubbleType = 1;
    private boolean showNegativeBubble = true;
    /**
     * Multiplies the largest diameter, so the bubbles scale with the chart's size.
     */
    private double combinedSize = 1;

    public void setMaxBubblePixel(double maxBubblePixel) {
        this.maxBubblePixel = maxBubblePixel;
    }

    public void setSeriesEqualsBubbleType(int seriesEqualsBubbleType) {
        this.seriesEqualsBubbleType = seriesEqualsBubbleType;
    }

    public void setShowNegativeBubble(boolean showNegativeBubble) {
        this.showNegativeBubble = showNegativeBubble;
    }

    public void setCombinedSize(double combinedSize) {
        this.combinedSize = combinedSize;
    }

    /**
     * Takes the largest absolute size over all non-null bubble points, negative ones included,
     * even when negatives are hidden; the result is 0 if there are none.
     */
    private double maxAbsSize() {
        double max = 0;
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            for (int i = 0; i < series.getDataPointCount(); i++) {
                if (series.getDataPoint(i) instanceof DataPoint4Bubble && !series.getDataPoint(i).isValueIsNull()) {
                    max = Math.max(max, Math.abs(((DataPoint4Bubble) series.getDataPoint(i)).getSizeValue()));
                }
            }
        }
        return max;
    }

    @Override
    public void layoutDataSeriesGlyph(int resolution) {
        AxisGlyph xAxis = getxAxisGlyph();
        AxisGlyph yAxis = getyAxisGlyph();
        if (xAxis == null || yAxis == null) {
            return;
        }
        double maxSize = maxAbsSize();
        double maxDiameter = maxBubblePixel * combinedSize;
        Color[] colors = createColors4Series();
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            for (int i = 0; i < series.getDataPointCount(); i++) {
                if (!(series.getDataPoint(i) instanceof DataPoint4Bubble)) {
                    continue;
                }
                DataPoint4Bubble point = (DataPoint4Bubble) series.getDataPoint(i);
                if (point.isValueIsNull() || (!showNegativeBubble && point.getSizeValue() < 0)) {
                    continue;
                }
                // A zero maximum gives share 0, which avoids dividing by zero and makes every
                // bubble zero-sized.
                double share = maxSize <= 0 ? 0 : Math.abs(point.getSizeValue()) / maxSize;
                // Take maxDiameter 100 and a size of 25 against a maximum of 100, so share is
                // 0.25. Area mode gives 100 × √0.25 = 50, and width mode gives 25.
                double diameter = seriesEqualsBubbleType == BUBBLE_AREA ? maxDiameter * Math.sqrt(share) : maxDiameter * share;
                // Axis points are relative to the axis bounds; adding each axis origin puts the
                // centre in plot coordinates.
                double x = xAxis.getBounds().getX() + xAxis.getPoint2D(point.getX()).getX();
                double y = yAxis.getBounds().getY() + yAxis.getPoint2D(point.getValue()).getY();
                // Offsetting by half the diameter centres the circle on the point.
                ShapeGlyph bubble = new ShapeGlyph(new Ellipse2D.Double(x - diameter / 2, y - diameter / 2, diameter, diameter));
                bubble.dealCondition(getConditionCollection(), point, colors);
                point.setDrawImpl(bubble);
                dealDataPointLabel(point, resolution);
            }
        }
        dealLabelBoundsInOrder();
    }

    @Override
    public String getPlotGlyphType() {
        return "BubblePlotGlyph";
    }

    @Override
    public String getChartType() {
        return "bubble";
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("maxBubblePixel", maxBubblePixel);
        jo.put("bubbleType", seriesEqualsBubbleType);
        jo.put("showNegativeBubble", showNegativeBubble);
        return jo;
    }
}
