/*
 * Lays out a 3-D donut as concentric rings, one per category, each split into sectors by the
 * series' shares of that category. Each sector is a pie wedge with the inner disc cut out; it
 * becomes the data point's drawing, gets a 3-D arc style when its fill is a plain colour, and has
 * its label centred on the sector's middle angle, pulled inward by depth. Label bounds are then
 * settled together by dealLabelBoundsInOrder once every ring is placed.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * 3-D donut: one ring per category, one sector per series, each sector shaded from light to dark
 * for depth.
 */
public class Donut3DPlotGlyph extends DonutPlotGlyph implements Object3D {

    private static final long serialVersionUID = -4512617553309860406L;

    private int depth = 10;
    private Projection projection = new Projection();

    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public Projection getProjection() {
        return projection;
    }

    @Override
    public void setProjection(Projection projection) {
        // A null projection is replaced so getProjection never returns null.
        this.projection = projection == null ? new Projection() : projection;
    }

    @Override
    public void layoutDataSeriesGlyph(int resolution) {
        initArcValues();
        Color[] colors = createColors4Series();
        double cx = centerPoint.getX();
        double cy = centerPoint.getY();
        for (int c = 0; c < getCategoryCount(); c++) {
            double inner = getArcInnerRadius(c);
            double outer = getActOuterRadius(c);
            // Sectors run clockwise from START_ANGLE: Arc2D angles grow counterclockwise, so each
            // extent is negated and start moves down by it; a series with no point in this ring is
            // skipped and leaves start where it is.
            double start = START_ANGLE;
            for (int s = 0; s < getSeriesSize(); s++) {
                DataSeries series = getSeries(s);
                if (c >= series.getDataPointCount()) {
                    continue;
                }
                DataPoint dp = series.getDataPoint(c);
                // A share of 0.25 gives an arc of a quarter of CIRCLE.
                double extent = getPercent(s, c) * CIRCLE;
                Arc2D.Double arc = new Arc2D.Double(cx - outer, cy - outer, 2 * outer, 2 * outer, start, -extent, Arc2D.PIE);
                Area sector = new Area(arc);
                sector.subtract(new Area(new Ellipse2D.Double(cx - inner, cy - inner, 2 * inner, 2 * inner)));
                ShapeGlyph shape = new ShapeGlyph(sector);
                shape.dealCondition(getConditionCollection(), dp, colors);
                dp.setDrawImpl(shape);
                if (shape.getBackground() instanceof ColorBackground) {
                    dp.setDataPointStyle(new ArcPlane3DStyle(((ColorBackground) shape.getBackground()).getColor(),
                            arc, sector, true, getCategoryCount(), radius));
                }
                // E.g. start 90 and extent 60 put the label at 60, the middle of the sector.
                placeLabel(dp, cx, cy, outer, start - extent / 2, resolution);
                start -= extent;
            }
        }
        dealLabelBoundsInOrder();
    }

    private void placeLabel(DataPoint dp, double cx, double cy, double r, double angle, int resolution) {
        TextGlyph label = dp.getDataLabel();
        if (label == null || label.getText() == null || dp.isValueIsNull()) {
            return;
        }
        Dimension2D dim = label.preferredDimension(resolution);
        double rad = Math.toRadians(angle);
        // The sine is subtracted because screen y grows downward; e.g. r 100, depth 10 and angle 0
        // centre the label 90 to the right of the centre.
        double x = cx + (r - depth) * Math.cos(rad) - dim.getWidth() / 2;
        double y = cy - (r - depth) * Math.sin(rad) - dim.getHeight() / 2;
        label.setBounds(new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight()));
    }

    @Override
    public void layoutAxisGlyph(int resolution) {
        // donuts have no axes
    }

    @Override
    public String getPlotGlyphType() {
        return "Donut3DPlotGlyph";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Donut3DPlotGlyph && super.equals(o) && ((Donut3DPlotGlyph) o).depth == depth
                && ComparatorUtils.equals(((Donut3DPlotGlyph) o).projection, projection);
    }
}
