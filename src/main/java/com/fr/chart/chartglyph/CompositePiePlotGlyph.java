/*
 * Lays out one composite pie per category. Points whose percent value is under smallPercent, other
 * than those of the composite series, go to a second chart beside the main pie: a stacked bar when
 * the sub type is 3, and a smaller pie for any other sub type. All other points share the main
 * pie. Each point gets its shape as its draw implementation, and pie slices also get a placed
 * label; the label bounds are settled once all categories are laid out.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 复合饼图: the slices below the small percent are drawn as one "other" slice (the composite
 * series) in the main pie, and shown again in a second pie (sub type 2) or a stacked bar (sub
 * type 3) beside it.
 */
public class CompositePiePlotGlyph extends PiePlotGlyph {

    private static final long serialVersionUID = -6770012002569807612L;
    private static final double SECOND_SHARE = 0.5;

    /**
     * 3 selects the stacked bar; every other value selects the second pie.
     */
    private int subType = 2;
    /**
     * A point is small when its percent value is strictly below this threshold.
     */
    private double smallPercent = 0.05;

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setSmallPercent(double smallPercent) {
        this.smallPercent = smallPercent;
    }

    /**
     * Points of the composite series are never small, so that series always stays in the main pie.
     */
    private boolean isSmall(DataSeries series, DataPoint dp) {
        return !series.isCompositeSeries() && dp.getPercentValue() < smallPercent;
    }

    @Override
    public void layoutDataSeriesGlyph(int resolution) {
        layoutPies();
        Color[] colors = createColors4Series();
        Rectangle2D b = getBounds();
        // Each category gets an equal cell. The main pie sits a quarter cell left of the category
        // centre and the second chart a quarter cell right. Math.max keeps the divisor at least 1.
        double cellWidth = b.getWidth() / Math.max(1, centers.length);
        // The main radius is 0.75 of the plot radius (0.5 * 1.5).
        double mainRadius = radius * SECOND_SHARE * 1.5;
        for (int c = 0; c < centers.length; c++) {
            Point2D mainCenter = new Point2D.Double(centers[c].getX() - cellWidth / 4, centers[c].getY());
            Point2D secondCenter = new Point2D.Double(centers[c].getX() + cellWidth / 4, centers[c].getY());
            // The first pass sums the absolute values of non-null points, separately for small and
            // main points, so the second pass can turn each value into a share.
            double mainTotal = 0;
            double smallTotal = 0;
            for (int s = 0; s < getSeriesSize(); s++) {
                DataSeries series = getSeries(s);
                // Categories past the series' point count and null values add nothing to either
                // total.
                if (c >= series.getDataPointCount() || series.getDataPoint(c).isValueIsNull()) {
                    continue;
                }
                double v = Math.abs(series.getDataPoint(c).getValue());
                if (isSmall(series, series.getDataPoint(c))) {
                    smallTotal += v;
                } else {
                    mainTotal += v;
                }
            }
            double mainStart = START_ANGLE;
            double secondStart = START_ANGLE;
            // Bar segments stack downward from the top of a column 2 * mainRadius tall, centred on
            // the second centre's height.
            double barY = secondCenter.getY() - mainRadius;
            for (int s = 0; s < getSeriesSize(); s++) {
                DataSeries series = getSeries(s);
                if (c >= series.getDataPointCount()) {
                    continue;
                }
                DataPoint dp = series.getDataPoint(c);
                // A null point still gets a shape, with zero size, so it still has a draw
                // implementation.
                double v = dp.isValueIsNull() ? 0 : Math.abs(dp.getValue());
                if (isSmall(series, dp)) {
                    // Each small point gets its share of the small total. For example, small
                    // values 2 and 6 give shares 0.25 and 0.75; in bar mode with mainRadius 40,
                    // these become segments 20 and 60 high.
                    double share = smallTotal <= 0 ? 0 : v / smallTotal;
                    if (subType == 3) {
                        double h = share * 2 * mainRadius;
                        // The bar is two thirds of mainRadius wide and centred on the second
                        // centre.
                        ShapeGlyph bar = new ShapeGlyph(new Rectangle2D.Double(secondCenter.getX() - mainRadius / 3, barY, 2 * mainRadius / 3, h));
                        bar.dealCondition(getConditionCollection(), dp, colors);
                        dp.setDrawImpl(bar);
                        barY += h;
                    } else {
                        double extent = share * FULL;
                        // The second pie has half the main radius.
                        double r = mainRadius * SECOND_SHARE;
                        // A negative extent sweeps clockwise from the running start angle. The
                        // label is placed at the slice's middle angle.
                        ShapeGlyph slice = new ShapeGlyph(new Arc2D.Double(secondCenter.getX() - r, secondCenter.getY() - r, 2 * r, 2 * r, secondStart, -extent, Arc2D.PIE));
                        slice.dealCondition(getConditionCollection(), dp, colors);
                        dp.setDrawImpl(slice);
                        placeLabel(dp, secondCenter, r, secondStart - extent / 2, resolution);
                        secondStart -= extent;
                    }
                } else {
                    // Each main slice takes v / mainTotal of FULL; for example, 30 out of a total
                    // of 40 takes three quarters. A zero total gives empty slices instead of
                    // dividing by zero.
                    double extent = mainTotal <= 0 ? 0 : v / mainTotal * FULL;
                    ShapeGlyph slice = new ShapeGlyph(new Arc2D.Double(mainCenter.getX() - mainRadius, mainCenter.getY() - mainRadius,
                            2 * mainRadius, 2 * mainRadius, mainStart, -extent, Arc2D.PIE));
                    slice.dealCondition(getConditionCollection(), dp, colors);
                    dp.setDrawImpl(slice);
                    placeLabel(dp, mainCenter, mainRadius, mainStart - extent / 2, resolution);
                    mainStart -= extent;
                }
            }
        }
        // This runs once, after every category's labels have been placed.
        dealLabelBoundsInOrder();
    }

    @Override
    public String getPlotGlyphType() {
        return "CompositePiePlotGlyph";
    }
}
