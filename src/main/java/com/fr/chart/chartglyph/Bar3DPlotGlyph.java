/*
 * Turns the flat bar layout of the superclass into 3-D blocks and paints them.
 * layoutDataSeriesGlyph first lets BarPlotGlyph give each point a rectangle, then swaps each flat
 * shape for a Cubic of the same rectangle with one shared depth and the glyph's projection. draw
 * paints the 3-D frame, shifts to the plot bounds, paints the blocks and then the labels, shifts
 * back, and draws the y axis in 3-D. The projection is held by reference in every block, and clone
 * gives the copy its own.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.general.ComparatorUtils;
import com.fr.general.Background;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Bars as 3-D blocks seen through the projection, on a 3-D base.
 */
public class Bar3DPlotGlyph extends BarPlotGlyph implements Plot3DGlyph {

    private static final long serialVersionUID = 2470700269006112407L;

    /**
     * Passed by reference to every Cubic built in layout, so changing it later also changes blocks
     * already laid out.
     */
    private Projection projection = new Projection();
    /**
     * -1 means the depth is derived from deepBase through the projection instead of taken as is.
     */
    private int deep = -1;
    private int deepBase = -1;
    private boolean horizontalDrawBar = false;

    @Override
    public Projection getProjection() {
        return projection;
    }

    @Override
    public void setProjection(Projection projection) {
        this.projection = projection == null ? new Projection() : projection;
    }

    @Override
    public int getDeep() {
        return deep;
    }

    @Override
    public void setDeep(int deep) {
        this.deep = deep;
    }

    @Override
    public void set3DDeepBase(int deepBase) {
        this.deepBase = deepBase;
    }

    @Override
    public int getDeepBase() {
        return deepBase;
    }

    /**
     * @param horizontalDrawBar whether all bars stand on one base line (series side by side)
     */
    public void setHorizontalDrawBar(boolean horizontalDrawBar) {
        this.horizontalDrawBar = horizontalDrawBar;
    }

    @Override
    public boolean is3DPlotGlyph() {
        return true;
    }

    @Override
    public void layoutAxisGlyph(int resolution) {
        layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), getSecondAxisGlyph(), true, resolution);
    }

    /**
     * Lays the bars out flat, then turns each into a block whose depth is the plot's depth.
     */
    @Override
    public void layoutDataSeriesGlyph(int resolution) {
        super.layoutDataSeriesGlyph(resolution);
        // With deep -1 and deepBase -1 the depth is projecteeDeep(0), since a negative base is
        // raised to 0; with deep 20 every block is 20 deep.
        double blockDeep = deep == -1 ? projection.projecteeDeep(Math.max(deepBase, 0)) : deep;
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            for (int c = 0; c < series.getDataPointCount(); c++) {
                DataPoint dataPoint = series.getDataPoint(c);
                // Points the superclass skipped, such as null values, have no ShapeGlyph or no
                // shape and keep what they had.
                if (!(dataPoint.getDrawImpl() instanceof ShapeGlyph) || dataPoint.getShape() == null) {
                    continue;
                }
                ShapeGlyph flat = (ShapeGlyph) dataPoint.getDrawImpl();
                Rectangle2D r = dataPoint.getShape().getBounds2D();
                Cubic block = new Cubic(r.getX(), r.getY(), r.getWidth(), r.getHeight());
                block.setDeep(blockDeep);
                block.setProjection(projection);
                Background background = flat.getBackground();
                // Only a plain colour background is carried to the block; any other kind leaves
                // the block with a null background.
                block.setBackground(background instanceof ColorBackground ? background : null);
                block.setAlpha(flat.getAlpha());
                dataPoint.setDrawImpl(block);
            }
        }
    }

    @Override
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        draw3DInfo(g, resolution);
        g2d.translate(getBounds().getX(), getBounds().getY());
        // Series are painted from last to first, so series 0 is painted last and lies over the
        // others where they overlap.
        for (int i = getSeriesSize() - 1; i >= 0; i--) {
            getSeries(i).draw(g, resolution);
        }
        // Labels are drawn only after all blocks, so no block is painted over a label.
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).drawLabel(g, resolution);
        }
        // The translation is undone before the axis is drawn, because the axis is drawn in chart
        // coordinates, not plot coordinates.
        g2d.translate(-getBounds().getX(), -getBounds().getY());
        drawAxisGlyph4ThreeD(getyAxisGlyph(), g, resolution);
    }

    @Override
    public String getPlotGlyphType() {
        return "Bar3DPlotGlyph";
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Bar3DPlotGlyph && super.equals(obj)
                && ((Bar3DPlotGlyph) obj).deep == deep
                && ((Bar3DPlotGlyph) obj).horizontalDrawBar == horizontalDrawBar
                && ComparatorUtils.equals(((Bar3DPlotGlyph) obj).projection, projection);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Bar3DPlotGlyph cloned = (Bar3DPlotGlyph) super.clone();
        // The projection is copied so that changing the clone's projection does not reach the
        // original or its blocks.
        cloned.projection = (Projection) projection.clone();
        return cloned;
    }
}
