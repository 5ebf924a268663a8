package com.fr.plugin.chart.glyph.marker;

import com.fr.chart.chartglyph.Marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A filled diamond.
 */
public class VanChartDiamondFilledMarker extends Marker {

    private static final long serialVersionUID = 1L;

    @Override
    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize();
        Shape shape = polygon(new double[]{x, x + r, x, x - r}, new double[]{y - r, y, y + r, y});
        if (plotBackground != null) {
            paintPlotBackground(plotBackground, g2d, shape);
        }
        if (true) {
            background.paint(g2d, shape);
        } else {
            java.awt.Stroke old = g2d.getStroke();
            g2d.setStroke(new BasicStroke(1.5f));
            g2d.setPaint(background instanceof com.fr.base.background.ColorBackground
                    ? ((com.fr.base.background.ColorBackground) background).getColor() : java.awt.Color.black);
            g2d.draw(shape);
            g2d.setStroke(old);
        }
    }

    private static Shape polygon(double[] xs, double[] ys) {
        GeneralPath path = new GeneralPath();
        path.moveTo((float) xs[0], (float) ys[0]);
        for (int i = 1; i < xs.length; i++) {
            path.lineTo((float) xs[i], (float) ys[i]);
        }
        path.closePath();
        return path;
    }

    @Override
    public String getMarkerType() {
        return "DiamondFilledMarker";
    }
}
