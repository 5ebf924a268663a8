/*
 * A filled five-pointed star marker; VanChartShapeMarker fills its closed ten-point path with the
 * background.
 */
package com.fr.plugin.chart.glyph.marker;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * A filled five-pointed star.
 */
public class VanChartStarFilledMarker extends VanChartShapeMarker {

    private static final long serialVersionUID = 1L;

    public VanChartStarFilledMarker() {
        super(true);
    }

    @Override
    protected Shape createShape(double x, double y, double r) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < 10; i++) {
            // Even steps are the outer tips at r, and odd steps are the inner notches at 45% of r.
            double radius = i % 2 == 0 ? r : r * 0.45;
            // Starting at -π/2 puts the first tip straight up on screen, and each step turns π/5,
            // so ten steps make one full turn.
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
