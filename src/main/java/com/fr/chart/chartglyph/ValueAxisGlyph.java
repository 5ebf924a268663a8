/*
 * A value axis that labels each tick value, switching to logarithmic ticks and positions whenever
 * isLog() is true, and making room for and painting alert-value glyphs. Tick values feed both the
 * label texts and the grid. In log mode ticks multiply by a base, unitLength becomes pixels per
 * natural-log unit, and getPoint2D turns a value into its log distance from the minimum before
 * handing it to the parent mapping.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

/**
 * 数值轴: labels at every main unit from the minimum to the maximum.
 */
public class ValueAxisGlyph extends NumberAxisGlyph {

    private static final long serialVersionUID = 4052106263856932307L;

    public ValueAxisGlyph() {
        // Value axes start on the left, as vertical axes.
        setPosition(LEFT);
    }

    @Override
    protected String[] getLabelTexts() {
        double[] values = getTickValues();
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // With no format of its own, a percentage axis multiplies by 100 and appends the sign,
            // so 0.256 becomes "25.6%". Other labels go through formatValue.
            if (isPercentage() && format == null) {
                texts[i] = new DecimalFormat("#0.##%").format(values[i]);
            } else {
                texts[i] = formatValue(values[i]);
            }
        }
        return texts;
    }

    @Override
    protected double[] getTickValues() {
        if (!isLog()) {
            return super.getTickValues();
        }
        // The base is the main unit when above 1, else 10. The start is the minimum, or 1 when the
        // minimum is not positive, since a logarithm needs positive input. Example: min 1, max
        // 1000, base 10 gives 1, 10, 100, 1000. The 1e-9 slack admits a last value rounded a hair
        // above max, and the list stops at 100 values.
        double base = getMainUnit() > 1 ? getMainUnit() : 10;
        java.util.List<Double> values = new java.util.ArrayList<Double>();
        for (double v = getMinValue() > 0 ? getMinValue() : 1; v <= getMaxValue() * (1 + 1e-9) && values.size() < 100; v *= base) {
            values.add(v);
        }
        double[] result = new double[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    @Override
    protected void calculateAxisLengthUnit() {
        if (isLog()) {
            // Example: min 1, max 1000 on a 300 pixel axis gives ln 1000 ≈ 6.91, so about 43.4
            // pixels per natural-log unit. A non-positive log range falls back to 1.
            double min = getMinValue() > 0 ? getMinValue() : 1;
            double delta = Math.log(getMaxValue()) - Math.log(min);
            unitLength = delta <= 0 ? 1 : axisLength / delta;
            return;
        }
        super.calculateAxisLengthUnit();
    }

    @Override
    public java.awt.geom.Point2D getPoint2D(double value) {
        if (!isLog()) {
            return super.getPoint2D(value);
        }
        double min = getMinValue() > 0 ? getMinValue() : 1;
        // Values below the minimum are clamped to it. Adding the log distance to the cross value
        // means a mapping that subtracts the cross value, as AxisGlyph.getPoint2D does, measures
        // ln v − ln min. With the numbers above, value 10 lands about 2.303 × 43.4 ≈ 100 pixels
        // from the origin.
        double v = Math.max(value, min);
        double scaled = getCrossValue() + (Math.log(v) - Math.log(min));
        return super.getPoint2D(scaled);
    }

    /**
     * Takes the room the alert labels need off the plot bounds, on the side opposite the axis.
     */
    public void dealPlotBoundsWithAlert(Rectangle2D plotBounds, int resolution) {
        ChartAlertValueGlyph[] alerts = getAlertValues();
        double room = 0;
        for (ChartAlertValueGlyph alert : alerts) {
            Dimension2D dim = alert.preferredDimension(resolution);
            // For each alert the extent across the axis direction counts (height on a horizontal
            // axis, width on a vertical one), and the largest becomes the room.
            room = Math.max(room, isHorizontal() ? dim.getHeight() : dim.getWidth());
        }
        // Both are reset before the early return, so they reflect this layout even when there are
        // no alerts.
        maxLeftAlert = 0;
        maxRightAlert = room;
        if (room <= 0) {
            return;
        }
        // A horizontal axis takes the room off the plot's top; a vertical axis takes it off the
        // plot's right.
        if (isHorizontal()) {
            plotBounds.setRect(plotBounds.getX(), plotBounds.getY() + room, plotBounds.getWidth(), plotBounds.getHeight() - room);
        } else {
            plotBounds.setRect(plotBounds.getX(), plotBounds.getY(), plotBounds.getWidth() - room, plotBounds.getHeight());
        }
    }

    @Override
    public void drawAxisGrid(Graphics g) {
        super.drawAxisGrid(g);
        // Alerts are painted after the grid lines, so they lie on top of them.
        for (ChartAlertValueGlyph alert : getAlertValues()) {
            alert.draw(g, 96);
        }
    }

    @Override
    public String getAxisName() {
        return "ValueAxis";
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        return super.toJSONObject(repo);
    }
}
