package com.fr.plugin.chart.glyph.marker;

import com.fr.chart.chartglyph.Marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A filled five-pointed star.
 */
public class VanChartStarFilledMarker extends Marker {

    private static final long serialVersionUID = 1L;

    @Override
    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize();
        Shape shape = star(x, y, r);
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

    private static Shape star(double x, double y, double r) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < 10; i++) {
            double radius = i % 2 == 0 ? r : r * 0.45;
            double angle = -Math.PI / 2 + i * Math.PI / 5;
            float px = (float) (x + radius * Math.cos(angle));
            float py = (float) (y + radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        path.closePath();
        return path;
    }

    @Override
    public String getMarkerType() {
        return "StarFilledMarker";
    }
}
