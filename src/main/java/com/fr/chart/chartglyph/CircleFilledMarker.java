/*
 * Paints a filled circle of radius size around the given centre, filling the plot background first
 * when one is set, then the marker's own background.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * A filled circle.
 */
public class CircleFilledMarker extends Marker {

    private static final long serialVersionUID = 1L;

    @Override
    protected void paintMarker(Graphics2D g2d, double x, double y) {
        // The bounding square is 2 * size wide, so size is the radius; for example, size 4 at (10,
        // 10) gives a box from (6, 6) to (14, 14).
        Shape shape = new Ellipse2D.Double(x - size, y - size, 2 * size, 2 * size);
        if (plotBackground != null) {
            paintPlotBackground(plotBackground, g2d, shape);
        }
        background.paint(g2d, shape);
    }

    @Override
    public String getMarkerType() {
        return "CircleFilledMarker";
    }
}
