/*
 * Lays out one flat pie per category in equal-width cells. Each series value becomes a pie-shaped
 * arc sized by its share of the category's absolute total and styled by the plot's conditions.
 * layoutPies fills the shared centres and radius that the slice, label and 3-D code read, so it
 * must run first. Labels are placed outside the rim at their slice's middle angle, and
 * dealLabelBoundsInOrder then moves or hides the ones that overlap. Drawing paints the slices,
 * then gray lead lines, then the labels.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Pies: one pie per category, side by side, with one slice per series, clockwise from the top.
 * Labels sit outside the pie at the middle of their slice, joined to it by a lead line.
 */
public class PiePlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = -2914000834426432577L;
    protected static final double START_ANGLE = 90;
    protected static final double FULL = 360;
    protected static final double RADIUS_SHARE = 0.8;
    protected static final double LEAD = 10;

    private double combinedSize = 1;
    /**
     * Plot coordinates of the pie centres, together with the radius below. Both are set only by
     * layoutPies and stay empty or zero until the first layout.
     */
    protected transient Point2D[] centers = new Point2D[0];
    protected transient double radius;

    public void setCombinedSize(double combinedSize) {
        this.combinedSize = combinedSize;
    }

    public double getCombinedSize() {
        return combinedSize;
    }

    @Override
    public void layoutAxisGlyph(int resolution) {
        // pies have no axes
    }

    /**
     * @return the sum of the absolute values of a category
     */
    protected double getTotalValue(int categoryIndex) {
        // Null values and series too short to reach this category are skipped, so a category with
        // no values totals 0.
        double total = 0;
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            if (categoryIndex < series.getDataPointCount() && !series.getDataPoint(categoryIndex).isValueIsNull()) {
                total += Math.abs(series.getDataPoint(categoryIndex).getValue());
            }
        }
        return total;
    }

    /**
     * Places the pies in equal cells across the plot and sizes them to fit with room for the
     * labels.
     */
    protected void layoutPies() {
        Rectangle2D b = getBounds();
        // Zero categories still yield one centre.
        int count = Math.max(1, getCategoryCount());
        double cellWidth = b.getWidth() / count;
        // The radius fits the smaller of cell width and height. In a 600 x 200 plot with 3
        // categories the cells are 200 wide, so radius = 200 / 2 * 0.8 * 1 = 80 at combinedSize 1,
        // with centres at x = 100, 300, 500 and y = 100.
        radius = Math.max(1, Math.min(cellWidth, b.getHeight()) / 2 * RADIUS_SHARE * combinedSize);
        centers = new Point2D[count];
        for (int c = 0; c < count; c++) {
            centers[c] = new Point2D.Double(cellWidth * (c + 0.5), b.getHeight() / 2);
        }
    }

    @Override
    public void layoutDataSeriesGlyph(int resolution) {
        layoutPies();
        Color[] colors = createColors4Series();
        for (int c = 0; c < centers.length; c++) {
            double total = getTotalValue(c);
            double start = START_ANGLE;
            for (int s = 0; s < getSeriesSize(); s++) {
                DataSeries series = getSeries(s);
                if (c >= series.getDataPointCount()) {
                    continue;
                }
                DataPoint dataPoint = series.getDataPoint(c);
                // A zero total or a null value gives a zero-degree slice, and a glyph is still
                // made for it.
                double extent = total <= 0 || dataPoint.isValueIsNull() ? 0 : Math.abs(dataPoint.getValue()) / total * FULL;
                // Arc2D angles run counter-clockwise, so the negative extent sweeps clockwise from
                // the top, and the next slice starts where this one ends.
                Arc2D arc = new Arc2D.Double(centers[c].getX() - radius, centers[c].getY() - radius,
                        2 * radius, 2 * radius, start, -extent, Arc2D.PIE);
                ShapeGlyph slice = new ShapeGlyph(arc);
                slice.dealCondition(getConditionCollection(), dataPoint, colors);
                dataPoint.setDrawImpl(slice);
                // The label angle is the middle of the slice: a first slice of 108° is centred at
                // 90 - 54 = 36°.
                placeLabel(dataPoint, centers[c], radius, start - extent / 2, resolution);
                start -= extent;
            }
        }
        // Runs after all slices so that each label is checked against the ones placed before it.
        dealLabelBoundsInOrder();
    }

    /**
     * Puts the label just outside the pie at the given angle.
     */
    protected void placeLabel(DataPoint dataPoint, Point2D center, double r, double angle, int resolution) {
        TextGlyph label = dataPoint.getDataLabel();
        if (label == null || label.getText() == null || dataPoint.isValueIsNull()) {
            return;
        }
        Dimension2D dim = label.preferredDimension(resolution);
        double rad = Math.toRadians(angle);
        double ex = center.getX() + (r + LEAD) * Math.cos(rad);
        // Sine is subtracted because screen y grows downward, so angles above the centre move the
        // label up.
        double ey = center.getY() - (r + LEAD) * Math.sin(rad);
        // Labels on the right half start at the lead end, and labels on the left half end there,
        // so the text grows away from the pie.
        double x = Math.cos(rad) >= 0 ? ex : ex - dim.getWidth();
        label.setBounds(new Rectangle2D.Double(x, ey - dim.getHeight() / 2, dim.getWidth(), dim.getHeight()));
    }

    /**
     * Paints the slices, the lead lines to the labels, then the labels.
     */
    @Override
    protected void drawSeries(Graphics g, int resolution) {
        for (int s = 0; s < getSeriesSize(); s++) {
            getSeries(s).draw(g, resolution);
        }
        drawLeadLines((Graphics2D) g);
        for (int s = 0; s < getSeriesSize(); s++) {
            getSeries(s).drawLabel(g, resolution);
        }
    }

    private void drawLeadLines(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(Color.gray);
        g2d.setStroke(new BasicStroke(1f));
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            for (int c = 0; c < series.getDataPointCount() && c < centers.length; c++) {
                DataPoint dp = series.getDataPoint(c);
                // Labels without bounds, such as those hidden during overlap handling, get no
                // line. Each line runs from the rim to LEAD beyond it at the slice middle, the
                // same point placeLabel uses.
                if (dp.getDataLabel() == null || dp.getDataLabel().getBounds() == null || !(dp.getShape() instanceof Arc2D)) {
                    continue;
                }
                Arc2D arc = (Arc2D) dp.getShape();
                double mid = Math.toRadians(arc.getAngleStart() + arc.getAngleExtent() / 2);
                double r = arc.getWidth() / 2;
                Point2D center = new Point2D.Double(arc.getCenterX(), arc.getCenterY());
                g2d.draw(new Line2D.Double(center.getX() + r * Math.cos(mid), center.getY() - r * Math.sin(mid),
                        center.getX() + (r + LEAD) * Math.cos(mid), center.getY() - (r + LEAD) * Math.sin(mid)));
            }
        }
        // Restores paint and stroke so the labels drawn next keep the caller's settings.
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    @Override
    public String getPlotGlyphType() {
        return "PiePlotGlyph";
    }

    @Override
    public String getChartType() {
        return "pie";
    }

    @Override
    protected String getExtraTooltipValue() {
        // Passed as the extra tooltip value when the tooltip options are built.
        return "${SERIES}";
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("combinedSize", combinedSize);
        return jo;
    }
}
