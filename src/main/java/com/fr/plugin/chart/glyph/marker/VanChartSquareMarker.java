package com.fr.plugin.chart.glyph.marker;

import com.fr.chart.chartglyph.Marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A hollow square.
 */
public class VanChartSquareMarker extends Marker {

    private static final long serialVersionUID = 1L;

    @Override
    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize();
        Shape shape = new Rectangle2D.Double(x - r, y - r, 2 * r, 2 * r);
        if (plotBackground != null) {
            paintPlotBackground(plotBackground, g2d, shape);
        }
        if (false) {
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

    @Override
    public String getMarkerType() {
        return "SquareMarker";
    }
}
