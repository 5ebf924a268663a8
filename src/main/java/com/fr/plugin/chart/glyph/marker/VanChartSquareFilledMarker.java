/*
 * A filled square marker: passing true makes VanChartShapeMarker fill the shape with the
 * background.
 */
package com.fr.plugin.chart.glyph.marker;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A filled square.
 */
public class VanChartSquareFilledMarker extends VanChartShapeMarker {

    private static final long serialVersionUID = 1L;

    public VanChartSquareFilledMarker() {
        super(true);
    }

    @Override
    protected Shape createShape(double x, double y, double r) {
        // Each side is 2r long and starts at (x - r, y - r), so r = 3 at (5, 5) spans 2 to 8 on
        // both axes.
        return new Rectangle2D.Double(x - r, y - r, 2 * r, 2 * r);
    }

    @Override
    public String getMarkerType() {
        return "SquareFilledMarker";
    }
}
