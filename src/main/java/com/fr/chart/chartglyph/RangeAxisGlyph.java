package com.fr.chart.chartglyph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A vertical value axis of a range (parallel axes) chart: each series' axis stands in its own
 * column of the plot.
 */
public class RangeAxisGlyph extends ValueAxisGlyph {

    private static final double LABEL_ROOM = 30;

    private Rectangle2D plotZeroBounds;

    /**
     * Axes of this type stand on the left by default.
     */
    public RangeAxisGlyph() {
        setPosition(LEFT);
    }

    /**
     * Keeps room left of the axis for its labels.
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D bounds, int axisCount) {
        double room = isShowAxisLabel() ? LABEL_ROOM : 0;
        // Only the left side gives up room, and the width is clamped at zero.
        bounds.setRect(bounds.getX() + room, bounds.getY(), Math.max(0, bounds.getWidth() - room), bounds.getHeight());
    }

    /**
     * The plot bounds the axis columns are measured in.
     */
    public void setPlotZeroBounds(Rectangle2D plotZeroBounds) {
        this.plotZeroBounds = plotZeroBounds;
    }

    public Rectangle2D getPlotZeroBounds() {
        return plotZeroBounds;
    }

    /**
     * Places the axis: its column is the rectangle, the axis line runs up its left edge, height
     * pixels long.
     */
    public void init(Rectangle2D bounds, double height) {
        // The column is at least one pixel wide. Its height comes from the argument, not from the
        // rectangle.
        setBounds(new Rectangle2D.Double(bounds.getX(), bounds.getY(), Math.max(1, bounds.getWidth()), height));
        // The origin is the bottom-left of the column, so values grow upwards over the full
        // height.
        originPoint = new Point2D.Double(0, height);
        axisLength = height;
        // Grid lines span the column's width.
        setAxisGridLength(bounds.getWidth());
    }

    @Override
    public void calculateAxisLengthUnit() {
        super.calculateAxisLengthUnit();
    }

    public void draw(Graphics2D g2d, int resolution) {
        super.draw(g2d, resolution);
    }

    @Override
    public void drawAxisGrid(Graphics g) {
        super.drawAxisGrid(g);
    }

    @Override
    public String getAxisName() {
        return "RangeAxis";
    }
}
