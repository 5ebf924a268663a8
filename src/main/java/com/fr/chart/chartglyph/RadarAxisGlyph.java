package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The value axis of a radar chart: one spoke per category from the centre, the values measured
 * outwards along each spoke, with polygon grid lines at the ticks.
 */
public class RadarAxisGlyph extends ValueAxisGlyph {

    private static final double LABEL_ROOM = 20;
    private static final Color DEFAULT_GRID = new Color(0xD0D0D0);

    private int categoryCount = 1;
    private Point2D origin = new Point2D.Double(0, 0);

    /**
     * Keeps room for the category labels round the radar.
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int categoryCount) {
        // At least one category, so angle() never divides by zero and ring() always has a first
        // point to move to.
        this.categoryCount = Math.max(1, categoryCount);
        double room = isShowAxisLabel() ? LABEL_ROOM : 0;
        // Takes the room off every side, clamped at zero. For example, a 200 x 150 plot with
        // labels becomes 160 x 110 at an offset of 20, 20.
        plotBounds.setRect(plotBounds.getX() + room, plotBounds.getY() + room,
                Math.max(0, plotBounds.getWidth() - 2 * room), Math.max(0, plotBounds.getHeight() - 2 * room));
    }

    /**
     * Places the radar in the rectangle: centre in the middle, radius half the shorter side.
     */
    public void init(Rectangle2D bounds) {
        setBounds(new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight()));
        origin = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
        originPoint = origin;
        // The radius is half the shorter side. For example, a 300 x 200 rectangle gives a radius
        // of 100.
        axisLength = Math.min(bounds.getWidth(), bounds.getHeight()) / 2;
    }

    @Override
    public void calculateAxisLengthUnit() {
        double delta = getMaxValue() - getMinValue();
        // An empty or inverted range falls back to one pixel per unit, which avoids dividing by
        // zero or a negative range.
        unitLength = delta <= 0 ? 1 : axisLength / delta;
    }

    public Point2D getOrigin() {
        return origin;
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    private double angle(int categoryIndex) {
        // Category 0 points straight up, and the rest follow clockwise because screen y grows
        // downwards. With 4 categories the spokes point up, right, down and left.
        return -Math.PI / 2 + 2 * Math.PI * categoryIndex / categoryCount;
    }

    /**
     * @return the point of the value on the spoke of the category (values below the minimum sit
     * in the centre, above the maximum on the rim)
     */
    public Point2D getPointInBounds(int categoryIndex, double value) {
        double r = (value - getMinValue()) * unitLength;
        // For example, with a range of 0..100 and a radius of 100, the value 150 gives r = 150,
        // which is clamped to the rim at 100, and -20 is clamped to the centre.
        r = Math.max(0, Math.min(axisLength, r));
        double a = angle(categoryIndex);
        return new Point2D.Double(origin.getX() + r * Math.cos(a), origin.getY() + r * Math.sin(a));
    }

    private GeneralPath ring(double value) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < categoryCount; i++) {
            Point2D p = getPointInBounds(i, value);
            if (i == 0) {
                path.moveTo((float) p.getX(), (float) p.getY());
            } else {
                path.lineTo((float) p.getX(), (float) p.getY());
            }
        }
        path.closePath();
        return path;
    }

    private double step() {
        double unit = getMainUnit();
        double delta = getMaxValue() - getMinValue();
        // Uses the main unit only if it yields at most 100 ticks. Otherwise it uses a fifth of the
        // range, kept above zero so the tick loops always advance. For example, 0..1000 with unit
        // 1 gives a step of 200.
        return unit > 0 && delta / unit <= 100 ? unit : Math.max(delta / 5, 1E-9);
    }

    /**
     * Paints the grid polygons at every tick.
     */
    @Override
    public void drawAxisGrid(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Color old = g2d.getColor();
        g2d.setColor(getMainGridColor() == null ? DEFAULT_GRID : getMainGridColor());
        g2d.setStroke(getMainGridStyle() == 0 ? new BasicStroke(1) : GraphHelper.getStroke(getMainGridStyle()));
        double step = step();
        // Starts one step above the minimum because the ring at the minimum collapses to the
        // centre. The half-step slack still draws the ring at the maximum despite rounding.
        for (double v = getMinValue() + step; v <= getMaxValue() + step / 2; v += step) {
            g2d.draw(ring(v));
        }
        g2d.setColor(old);
    }

    /**
     * Fills every second band between the grid polygons with the colour.
     */
    public void paintRadarBackground(Graphics2D g2d, Color color) {
        Color old = g2d.getColor();
        g2d.setColor(color);
        double step = step();
        int band = 0;
        for (double v = getMinValue() + step; v <= getMaxValue() + step / 2; v += step, band++) {
            if (band % 2 == 0) {
                java.awt.geom.Area area = new java.awt.geom.Area(ring(v));
                // The innermost band has no inner ring, so the whole polygon is filled. Every
                // other band is a ring minus the one inside it.
                if (v - step > getMinValue()) {
                    area.subtract(new java.awt.geom.Area(ring(v - step)));
                }
                g2d.fill(area);
            }
        }
        g2d.setColor(old);
    }

    /**
     * Paints the spokes and the tick values along the first spoke.
     */
    public void draw(Graphics2D g2d, int resolution) {
        Color old = g2d.getColor();
        g2d.setColor(getLineColor() == null ? Color.GRAY : getLineColor());
        g2d.setStroke(new BasicStroke(1));
        for (int i = 0; i < categoryCount; i++) {
            g2d.draw(new Line2D.Double(origin, getPointInBounds(i, getMaxValue())));
        }
        if (isShowAxisLabel()) {
            double step = step();
            // Starts at the minimum, so the centre gets a label too.
            for (double v = getMinValue(); v <= getMaxValue() + step / 2; v += step) {
                Point2D p = getPointInBounds(0, v);
                String text = getFormat() == null ? com.fr.chart.base.ChartBaseUtils.generalFormat(v) : getFormat().format(v);
                g2d.drawString(text, (float) p.getX() + 3, (float) p.getY());
            }
        }
        g2d.setColor(old);
    }

    /**
     * @return whether both the minimum and the maximum are set by the user
     */
    public boolean isAllMaxMin() {
        return isCustomMaxValue() && isCustomMinValue();
    }

    @Override
    public String getAxisName() {
        return "RadarAxis";
    }
}
