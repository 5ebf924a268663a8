package com.fr.plugin.chart.glyph.marker;

import com.fr.chart.chartglyph.Marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * A marker drawn as a shape of radius {@link #getSize()} around the point: filled with the
 * background, or outlined in the background's color (black for other backgrounds).
 */
public abstract class VanChartShapeMarker extends Marker {

    private static final long serialVersionUID = 1L;

    private final boolean filled;

    protected VanChartShapeMarker(boolean filled) {
        this.filled = filled;
    }

    /**
     * The marker's outline around (x, y) for the radius r.
     */
    protected abstract Shape createShape(double x, double y, double r);

    @Override
    protected void paintMarker(Graphics2D g2d, double x, double y) {
        // The size is used as a radius, so each shape spans twice the marker size across.
        Shape shape = createShape(x, y, getSize());
        // The plot background is painted first so the marker lies on top of it.
        if (plotBackground != null) {
            paintPlotBackground(plotBackground, g2d, shape);
        }
        if (filled) {
            background.paint(g2d, shape);
        } else {
            // The stroke is saved and put back so later drawing keeps its own width. The paint set
            // below is not restored.
            java.awt.Stroke old = g2d.getStroke();
            g2d.setStroke(new BasicStroke(1.5f));
            g2d.setPaint(background instanceof com.fr.base.background.ColorBackground
                    ? ((com.fr.base.background.ColorBackground) background).getColor() : java.awt.Color.black);
            g2d.draw(shape);
            g2d.setStroke(old);
        }
    }

    /**
     * The xs and ys arrays must be the same length with at least one point. closePath joins the
     * last point back to the first.
     */
    protected static Shape polygon(double[] xs, double[] ys) {
        GeneralPath path = new GeneralPath();
        path.moveTo((float) xs[0], (float) ys[0]);
        for (int i = 1; i < xs.length; i++) {
            path.lineTo((float) xs[i], (float) ys[i]);
        }
        path.closePath();
        return path;
    }
}
